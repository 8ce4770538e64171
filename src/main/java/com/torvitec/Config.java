/*
 * Holds static settings shared across the app: the Chinese tip texts shown to users, the lowercase
 * identifier strings for each supported ad platform, offline package paths, the list of task
 * sources and a night-mode text colour. It also keeps an alias table in mAdPlatList.
 * InitAdPlatName must run before getAdPlatByName, because the list stays null until then and the
 * lookup would throw a NullPointerException.
 */
package com.torvitec;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Config {
    /**
     * User-facing lottery instructions, with leading tabs and trailing newlines so the lines
     * display as an indented list.
     */
    public static final String mstrLotteryTips = "\t如何参加抽奖：\n" +
                                                 "\t1. 进入某期正在进行的抽奖，点击我要参与按钮，获得抽奖号；\n" +
                                                 "\t2. 抽奖活动结束时根据中奖规则进行抽奖；\n" +
                                                 "\t3. 可在历史抽奖中进入该期抽奖，查看中奖名单；\n";
    
    /**
     * Rules for earning coins from recommended apps. They include the cap of 30 coins per earning,
     * which the text says the system enforces by deducting the excess.
     */
    public static final String mstrTaskTips = "\t正常获取乐币须知：\n" + 
                                              "\t1. 首次实际使用推荐应用的时间一般1分钟为宜，才能确保你返回到乐赚时能够获得乐币；\n" +
                                              "\t2. 强烈要求每下载体验完或签到一个应用后，应一直返回到乐赚的当前界面；\n" +
                                              "\t3. 一个人物每次获得的乐币数量不允许超过30，否则系统自动扣除多余部分，亦即不能在同一人物内一次下载多个应用；\n" +
                                              "\t4. 有时退出下载的应用后还会再次安装，此时无需再次打开，直接点击“完成”按钮返回即可。\n";
       
    /**
     * A shorter reminder of the task rules. Unlike mstrTaskTips, its last line has no trailing
     * newline.
     */
    public static final String mstrTaskTipsAgain = "\t再次提示：\n\n" +
                                                   "\t1. 首次实际使用推荐应用的时间不低于1分钟，不宜超过2分钟；\n" +
                                                   "\t2. 每下载体验完或签到一个应用后，应一直返回到乐赚的当前界面；\n" +
                                                   "\t3. 一个人物每次获得的乐币数量不允许超过30，否则系统自动扣除多余部分。";
    
    /**
     * A long promotion guide made of headed sections and numbered steps, joined with tabs and
     * newlines for display.
     */
    public static final String mstrTuiguan = "\t\t乐赚推广攻略\n\n"+
                                             "\t一.普通的方法，无需任何资源：\n" +
                                             "\t1.看到你的朋友是用安卓手机的，就用蓝牙把你的专用推广包发给他，并教他怎么赚乐币，这样他赚多少乐币你也可以得到多少乐币。\n"+
                                             "\t2.把专用推广包上传到论坛，下载网，网盘等。介绍乐赚，吸引大家来下载你的专用推广包和玩乐赚。（大力推荐使用）\n"+
                                             "\t3.和群主/版主合作，发布你的推广包到群共享和群邮箱中，吸引大家来玩乐赚。\n"+
                                             "\t4.在把你推广包上传到网盘，在你的QQ空间微博人人等宣传乐赚，吸引大家的使用。\n"+
                                             "\t5.和手机卖家合作（淘宝或者实体店卖家），将乐赚刷入卖家出售的手机中作为自带的应用，这也是一个很好的方法。（大力推荐使用）\n"+
                                             "\t6. 到淘宝的支付宝悬赏:比如弄100元，然后让大家下载乐赚玩一下，截图给你，你给每人5毛钱。这样你100元就可以发展200个下家。你再教这些下家怎么玩乐赚，这样200个下家给你带来的利润一定远大于100元的。（大力推荐使用）\n"+
                                             "\t7.在百度知道，贴吧或者其他流量大的交流社区分享乐赚，交流赚钱攻略，并且提供你的专用推广包吸引下线玩乐赚。（大力推荐使用）\n"+
                                             "\t二.论坛版主，手机卖家，手机玩家的推广方法：\n"+
                                             "\t1.论坛版主可以直接在你的版块上传专用推广包，发布帖子置顶。这样就能吸引更多用户成为你的下线。\n"+
                                             "\t2.手机卖家，刷机技术员可以直接把专用推广包安装到手机里推广，这样每月所带来的利润是非常巨大的。\n"+
                                             "\t3.手机玩家，可以通过修改手机room将乐赚直接加入刷机包再上传到手机论坛，好一点的刷机包可以吸引大量的下载量，而乐赚加入刷机包对于手机room没有任何的影响。（这个方法其实非常简单，我会上教程到群共享欢迎大家下载使用，大力推荐使用））\n"+
                                             "\t三.开发者，网站管理员的推广方法：\n"+
                                             "\t1.可以直接把乐赚放到你的网站上去宣传，像这样能够赚钱的安卓手机应用一定非常受人欢迎的。\n"+
                                             "\t2.可以在你网站的首页做一个广告宣传，再添加你专用推广包的下载链接，有这样的广告，那一天的下载量是非常巨大的。\n";
    
    // 支持的广告平台的名字
    public static final String mstrGUOJING = "guojing";
    /**
     * Each constant's value is the lowercase identifier compared against platform names. Some
     * values differ from their field names, as here where mstrSYDEDOR holds "sydedor".
     */
    public static final String mstrSYDEDOR = "sydedor";
    public static final String mstrHUANGRONG = "huangrong";
    public static final String mstrYANGGUO = "yangguo";
    public static final String mstrADWAYS = "adways";
    public static final String mstrAPPDRIVER = "appdriver";
    public static final String mstrADWO = "adwo";
    public static final String mstrBAIDU = "baidu";
    public static final String mstrDIANJOY = "dianjoy";
    public static final String mstrDOMOB = "domob";
    /**
     * The value is "winads", not the spelling in the field name, so comparisons must use this
     * constant.
     */
    public static final String mstrWINDADS = "winads";
    public static final String mstrWAPS = "waps";
    public static final String mstrYOUMI = "youmi";
    public static final String mstrBEIGAI = "beigai";
    public static final String mstrKUGUO = "kuguo";
    public static final String mstrNANDI = "nandi";
    public static final String mstrYIJIFEN = "yijifen";
    public static final String mstrWIYUN = "wiyun";
    public static final String mstrJUZI = "juzi";
    /**
     * The value carries a trailing "2", so code matching this platform must use the constant
     * rather than retyping "miidi".
     */
    public static final String mstrMIIDI = "miidi2";
    public static final String mstrXIDU = "xidu";
    public static final String mstrQUMI = "qumi";
    public static final String mstrTAPJOY = "tapjoy";
    public static final String mstrDAOYOUDAO = "daoyoudao";
    public static final String mstrAPPJOY = "appjoy";
    public static final String mstrDIANJIN = "dianjin";
    public static final String mstrYANGKANG = "yangkang";
    public static final String mstrLEYUANAD = "leyuanad";
    public static final String mstrXIAOMAI = "xiaomai";
    public static final String mstrDONGXIE = "dongxie";
    public static final String mstrZHIMENG = "zhimeng";
    public static final String mstrZHONGTONG = "zhongtong";
    public static final String mstrTIANMA = "tianma";
    public static final String mstrMUNIANCI = "munianci";
    public static final String mstrUMENG = "umeng";
    public static final String mstrZHIDIAN = "zhidian";
    public static final String mstrXIAOLONGNV = "xiaolongnv";
    public static final String mstrTEWELVE = "tewelve";
    public static final String mstrTHIRTEEN = "thirteen";
    public static final String mstrTALROZO = "talrozo";
    public static final String mstrWIFISSIDPREFIX = "freewifi_"; // freewifi的名称前缀

    public static final String mstrAllAdplat = "ALL"; // 所有的广告平台
    /**
     * Resolves to "ALL", so by default every platform is targeted rather than one.
     */
    public static final String mstrTagetAdPlat = mstrAllAdplat; //要使用的广告平台
    /**
     * Null until InitAdPlatName runs. After that it holds a single map at index 0.
     */
    public static List<Map<String, Object>> mAdPlatList = null;
    public static final String mstrOFFLINEDIR = "/offlinepackage";
    /**
     * Derived by appending ".lz" to the directory name, giving "/offlinepackage.lz". The leading
     * slash lets it be appended directly to a directory path.
     */
    public static final String mstrOFFLINEZIPNAME = mstrOFFLINEDIR + ".lz";
    
    /**
     * Eleven platform identifiers, each taken from the constants above so the spellings stay
     * consistent. Only the array reference is final; its elements can still be reassigned.
     */
    public static final String[] TaskSrcArray = new String[]{mstrWAPS, 
                                                            mstrDIANJOY, 
                                                            mstrAPPJOY, 
                                                            mstrWIYUN, 
                                                            mstrMIIDI, 
                                                            mstrYOUMI, 
                                                            mstrSYDEDOR,
                                                            mstrZHIDIAN,
                                                            mstrWINDADS,
                                                            mstrAPPDRIVER,
                                                            mstrUMENG
                                                            };
   
    /**
     * Not final, so other code can change this colour at runtime. It starts as Color.DKGRAY.
     */
    public static int miTextColorInNightMode = Color.DKGRAY;
    
    // 别名到实际广告平台名的映射
    public static void InitAdPlatName()
    {
        // Each call builds a fresh list and drops the previous one, so repeated calls replace the
        // table instead of adding to it.
        mAdPlatList = new ArrayList<Map<String, Object>>();
        // The keys are string literals that equal the alias constants' values, such as "guojing"
        // for mstrGUOJING. Renaming a constant's value without changing the key here would break
        // the lookup.
        Map<String, Object> map =  new HashMap<String, Object>();
        map.put("guojing", mstrSYDEDOR);
        map.put("huangrong", mstrYOUMI);
        map.put("yangguo", mstrWAPS);
        // Several aliases share one target. "yangkang" and "munianci" both map to mstrWINDADS, and
        // "yangguo" and "thirteen" both map to mstrWAPS, so a reverse lookup from a platform to a
        // single alias is not unique.
        map.put("yangkang", mstrWINDADS);
        map.put("dongxie", mstrTIANMA);
        map.put("xidu", mstrXIAOMAI);
        map.put("munianci", mstrWINDADS);
        map.put("nandi", mstrADWO);
        map.put("beigai", mstrQUMI);
        map.put("xiaolongnv",mstrBAIDU);
        map.put("zhongtong",mstrMIIDI);
        map.put("tewelve",mstrTALROZO);
        map.put("thirteen",mstrWAPS);
        // Only this one map is ever added, which is why the lookup reads index 0.
        mAdPlatList.add(map);
    }
    
    /**
     * Requires InitAdPlatName to have run first, since it reads mAdPlatList.get(0) with no null
     * check.
     */
    public static String getAdPlatByName(String strName)
    {
        // A name that is not an alias key, including a real platform name or null, returns null
        // rather than being passed through unchanged. For example, "guojing" gives "sydedor",
        // but "sydedor" gives null.
        return (String)(mAdPlatList.get(0).get(strName));
    }
}
