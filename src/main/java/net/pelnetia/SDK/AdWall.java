/*
 * Static entry point to the ad wall. init stores the credentials and context, then starts the
 * worker when the network is up and either permission is held or this is the first request. In
 * every other case it starts a network listener. Each request first checks permission through
 * enableSdkWork: with permission the call goes straight to the SdkWorker singleton, and without it
 * most calls are wrapped in an SdkTask and queued through putTask under an ApiPaths path. init
 * should run first, because putTask and setUserActivity read the context it stores.
 */
package net.pelnetia.SDK;

import android.content.Context;

import java.util.List;

import net.pelnetia.SDK.network.NetworkMonitor;
import net.pelnetia.SDK.network.NetworkUtil;
import net.pelnetia.SDK.core.SdkContextManager;
import net.pelnetia.SDK.core.SdkStatus;
import net.pelnetia.SDK.core.SdkWorker;
import net.pelnetia.SDK.task.SdkTask;
import net.pelnetia.SDK.task.TaskQueue;
import net.pelnetia.SDK.config.ApiPaths;
import net.pelnetia.SDK.config.SdkCodeStore;
import net.pelnetia.SDK.config.SdkConfig;
import net.pelnetia.SDK.config.SdkVersion;

public class AdWall {

    /**
     * 奖励用户积分
     *
     * @param points   要奖励的积分数量
     * @param notifier 奖励积分结果的回调函数
     * @return 成功发送请求返回true; 出现网络或其他问题返回false
     */
    public static boolean awardPoints(final int points, final IAdWallAwardPointsNotifier notifier) {
        // Without permission, points go in the task's params slot and the notifier in its notifier
        // slot.
        if (!enableSdkWork()) {
            return putTask(ApiPaths.getInstance().awardPointsPath(), points, notifier);
        } else {
            return SdkWorker.getInstance().awardPoints(points, notifier);
        }
    }

    /**
     * Returns exactly the permission flag; the early return gives the same value as the final one.
     */
    private static boolean enableSdkWork() {
        // 是否有权限
        boolean result = SdkStatus.getInstance().hasPermission();
        if (!result) {
            return false;
        }

        return result;
    }

    /**
     * 获得用户现有积分
     *
     * @param notifier 用户获得积分回调函数
     * @return 成功发送请求返回true; 出现网络或其他问题返回false
     */
    public static boolean getPoints(final IAdWallGetPointsNotifier notifier) {
        if (!enableSdkWork()) {
            // Here the notifier travels as the task's params and its notifier slot is null, unlike
            // in awardPoints and spendPoints.
            return putTask(ApiPaths.getInstance().getPointsPath(), notifier, null);
        } else {
            return SdkWorker.getInstance().getPoints(notifier);
        }

    }

    /**
     * 返回当前 SDK 版本
     *
     * @return sdk version string
     */
    public static String getSdkVersion() {
        return SdkVersion.getVersion();
    }

    /**
     * 客户端初始化广告墙环境
     *
     * @param context Android Context例如 -- yourActivity.this;
     * @param appid   开发者在后台申请的AppId
     * @param appKey  开发者在后台设置的AppKey
     */
    public static void init(final Context context, final String appid, final String appKey) {

        // Credentials and context are stored before the status is initialised and before any
        // network check, so they are saved even when offline.
        SdkConfig.setAppId(context, appid);
        SdkConfig.setAppKey(context, appKey);
        // 初始化context
        SdkContextManager.getInstance().setContext(context);

        // 初始化状态
        SdkStatus.getInstance().init();
        // 网络就绪时尝试启动
        if (SdkStatus.getInstance().isNetworkReady()) {
            // 如果权限有效，直接启动
            if (SdkStatus.getInstance().hasPermission()) {
                // Both branches run the same steps in the same order: mark the request, pass the
                // version, pass the error code if set, then init the worker. Only the condition
                // that leads here differs.
                SdkStatus.getInstance().markRequested();
                SdkWorker.getInstance().setSdkVersion(SdkVersion.getVersion());

                // The stored error code is handed to the worker only when it differs from 8000.
                if (SdkCodeStore.getErrorCode().intValue() != 8000) {
                    SdkWorker.getInstance().setErrorCode(SdkCodeStore.getErrorCode());
                }
                SdkWorker.getInstance().init(context, appid, appKey, false);

            } else {
                // 如果是第一次无权限，直接尝试请求
                if (SdkStatus.getInstance().isFirstRequest()) {
                    SdkStatus.getInstance().markRequested();
                    SdkWorker.getInstance().setSdkVersion(SdkVersion.getVersion());
                    if (SdkCodeStore.getErrorCode().intValue() != 8000) {
                        SdkWorker.getInstance().setErrorCode(SdkCodeStore.getErrorCode());
                    }
                    SdkWorker.getInstance().init(context, appid, appKey, false);
                }

            }
            // Online, the listener starts only when the status asks for it after the start
            // attempt; offline, it always starts.
            if (SdkStatus.getInstance().needsNetworkListener()) {
                // 开启网络监听服务
                SdkStatus.getInstance().startNetworkListener();
            }
        } else {
            // 没有网络,开启网络监听服务
            SdkStatus.getInstance().startNetworkListener();
        }
    }

    /**
     * Returns false only when there is no network. Once past that check it returns true, even if
     * creating or queuing the task throws, because the exception is caught. The queue is processed
     * at once only with permission; otherwise the task waits and a listener is started if the
     * monitor is not running.
     */
    private static boolean putTask(final String code, final Object params, final Object notifier) {
        boolean result = false;

        // 首先获得网络状态
        if (!NetworkUtil.isNetworkAvailable(SdkContextManager.getInstance().getContext())) {
            return result;
        }

        try {
            // 尝试添加任务队列
            final SdkTask sdkTask = new SdkTask(code, params, notifier);

            // 添加队列
            TaskQueue.getInstance().add(sdkTask);

            // 如果已获得权限，直接处理
            if (SdkStatus.getInstance().hasPermission()) {
                // 转到处理线程
                TaskQueue.getInstance().process();
            } else {
                // 如果没有权限且网络监听未运行，开启监听
                if (!NetworkMonitor.getInstance().isRunning()) {
                    SdkStatus.getInstance().startNetworkListener();
                }
            }
        } catch (final Exception e) {
            // 忽略异常，请求仍视为已提交
        }

        // Also reached after a caught exception.
        result = true;
        return result;
    }

    /**
     * 确认用户完成了广告任务
     *
     * @param adid The adid
     * @return 成功发送请求返回true; 出现网络或其他问题返回false
     */
    public static boolean requestAdEffect(final String adid) {
        if (!enableSdkWork()) {
            // The ad id is passed as the task's params and the notifier slot is null.
            return putTask(ApiPaths.getInstance().requestAdEffectPath(), adid, null);
        } else {
            return SdkWorker.getInstance().requestAdEffect(adid);
        }

    }

    /**
     * 获取广告列表
     *
     * @param notifier the notifier
     * @return 成功发送请求返回true; 出现网络或其他问题返回false
     */
    public static boolean requestAdSource(final IAdWallRequestAdSourceNotifier notifier) {
        if (!enableSdkWork()) {
            return putTask(ApiPaths.getInstance().requestAdSourcePath(), notifier, null);
        } else {
            return SdkWorker.getInstance().requestAdSource(notifier);
        }

    }

    /**
     * 获取广告抽取列表,监听获取广告列表的回调函数
     *
     * @param notifier 广告列表获取回调函数
     * @return 成功发送请求返回true; 出现网络或其他问题返回false
     */
    public static boolean requestAdSourceList(final IAdWallRequestAdSourceNotifier notifier) {
        if (!enableSdkWork()) {
            return putTask(ApiPaths.getInstance().requestAdSourceListPath(), notifier, null);
        } else {
            return SdkWorker.getInstance().requestAdSourceList(notifier);
        }

    }

    /**
     * 获取广告墙开关
     *
     * @return 如果广告墙功能开启，返回true; 出现网络或其他问题返回false
     */
    public static boolean requestAdWallToggle() {
        // There is no queued fallback, so without permission this returns false, the same value as
        // a disabled wall.
        if (!enableSdkWork()) {
            return false;
        } else {
            return SdkWorker.getInstance().requestAdWallToggle().booleanValue();
        }

    }

    public static boolean requestAppSignInEffect(final String adID) {
        if (!enableSdkWork()) {
            return putTask(ApiPaths.getInstance().requestAppSignInEffectPath(), adID, null);
        } else {
            return SdkWorker.getInstance().requestAppSignInEffect(adID);
        }

    }

    public static List requestAppSignInList() {
        if (!enableSdkWork()) {
            // Returns null without permission, so callers must check for null before using the
            // list.
            return null;
        } else {
            return SdkWorker.getInstance().requestAppSignInList();
        }
    }

    /**
     * 抽取积分名称
     */
    public static String requestCreditTitle() {
        // Goes to the worker whether or not permission is held.
        return SdkWorker.getInstance().requestCreditTitle();
    }

    /**
     * 监听用户积分变化，用户每次积分发生变化时调用
     *
     * @param notifier 用户积分发生变化时回调函数
     */
    public static void setEarnPointsListener(final IAdWallEarnPointsNotifier notifier) {
        if (!enableSdkWork()) {
            // putTask's result is discarded, so a dropped offline call is silent.
            putTask(ApiPaths.getInstance().setEarnPointsListenerPath(), notifier, null);
        } else {
            SdkWorker.getInstance().setEarnPointsListener(notifier);
        }

    }

    /**
     * 设置用户信息
     *
     * @param context  Android Context上下文对象
     * @param userHash 用户数据
     */
    public static void setUserActivity(Context context, final String userHash) {

        // The user data is always saved. It is forwarded to the worker only when a context is set
        // and permission is held; otherwise nothing is queued.
        SdkConfig.saveUserActivity(context, userHash);

        // 上下文未初始化时不处理
        if (SdkContextManager.getInstance().getContext() == null) {
            return;
        }

        // 已获得权限，直接处理
        if (SdkStatus.getInstance().hasPermission()) {
            SdkWorker.getInstance().setUserActivity(context, userHash);
        }

    }

    /**
     * 设置用户参数
     *
     * @param user 用户数据
     */
    public static void setUserParam(final String user) {
        if (!enableSdkWork()) {
            putTask(ApiPaths.getInstance().setUserParamPath(), user, null);
        } else {
            SdkWorker.getInstance().setUserParam(user);
        }

    }

    /**
     * 显示任务墙，用户可通过试用推广的应用获得积分<br>
     *
     * @param notifier 显示任务墙回调函数
     * @return 成功发送请求返回true; 出现网络或其他问题返回false
     */
    public static boolean showAppOffers(final IAdWallShowAppsNotifier notifier) {
        if (!enableSdkWork()) {
            return putTask(ApiPaths.getInstance().showAppOffersPath(), notifier, null);
        } else {
            return SdkWorker.getInstance().showAppOffers(notifier);
        }

    }

    /**
     * 显示积分墙,用户可通过试用推广的应用获得积分<br>
     *
     * @param notifier 显示任务墙回调函数
     * @return 成功发送请求返回true; 出现网络或其他问题返回false
     */
    public static boolean showAppOffersNoScore(final IAdWallShowAppsNotifier notifier) {
        if (!enableSdkWork()) {
            // Queues under the same path as showAppOffers, so without permission the two calls
            // cannot be told apart by path.
            return putTask(ApiPaths.getInstance().showAppOffersPath(), notifier, null);
        } else {
            return SdkWorker.getInstance().showAppOffersNoScore(notifier);
        }
    }

    /**
     * 使用积分，如果要购买游戏内的宝石、道具、功能、英雄、武器、账号等功能
     *
     * @param points   要消耗的积分数量
     * @param notifier 消耗积分结果的回调函数
     * @return 成功发送请求返回true; 出现网络或其他问题返回false
     */
    public static boolean spendPoints(final int points, final IAdWallSpendPointsNotifier notifier) {
        if (!enableSdkWork()) {
            // Points go in the params slot and the notifier in the notifier slot, as in
            // awardPoints.
            return putTask(ApiPaths.getInstance().spendPointsPath(), points, notifier);
        } else {
            return SdkWorker.getInstance().spendPoints(points, notifier);
        }
    }

}
