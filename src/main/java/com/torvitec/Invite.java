/*
 * Sets up a referral screen from the stored account's user ID: it builds a personal package link
 * from that ID, shows it in a tappable text that copies it to the clipboard, and wires buttons for
 * rebates, a background package request, a guide dialog, sharing and going back. On each creation
 * it also deletes a leftover offline package folder and archive from external storage. The
 * lifecycle callbacks report visibility to a shared flag in Misc: true from start, restart and
 * resume, false from pause.
 */
package com.torvitec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.NameValuePair;

import java.io.File;
import java.util.ArrayList;

public class Invite extends Activity
{
	/**
	 * Stays "1" when the account cursor is null or empty, so the screen still opens; a null comes
	 * only from a null UserID column, which ends the activity.
	 */
	private String mstrMyID = "1";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or the framework throws; this
		// is why these calls come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setProgressBarVisibility(true);
		setContentView(R.layout.invite);

		// Only the first row is read; any further account rows are ignored.
		Cursor cAccountCursor = DbAdapter.FetchAccount();
		if ((cAccountCursor != null) && (cAccountCursor.getCount() != 0))
		{
			cAccountCursor.moveToPosition(0);
			mstrMyID = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("UserID"));
		}
		if (mstrMyID == null)
		{
			finish();
			return;
		}

		// The ID must parse as a long, or this line throws; for example ID "25" gives 25 + 10000 =
		// 10025, so the name ends in "lele10025.apk".
		final String strTGURL = "http://apps.example/apk/lele" + String.valueOf(Long.valueOf(mstrMyID) + 10000L)
		+ ".apk";
		TextView txtMemo5 = (TextView)findViewById(R.id.text_memo5);
		txtMemo5.setText("\t下载你个人专属推广APK包，上传至各大网盘、论坛等，任何用户首次安装你的专属推广包，都自动成为你的推荐用户！申请成功后，你的推广包地址为："
				+ strTGURL + "(点击复制链接)");
		txtMemo5.setClickable(true);
		txtMemo5.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Uses the android.text ClipboardManager, whose setText places the link as plain
				// text.
				ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboardManager.setText(strTGURL);
				Toast.makeText(getApplicationContext(), "推广链接已复制到粘贴板", Toast.LENGTH_SHORT).show();
			}
		});

		TextView txtMemo6 = (TextView)findViewById(R.id.text_memo6);
		txtMemo6.setText("	 建议通过短信、微博、QQ群、QQ空间、贴吧等分享给你的朋友，更可直接到各大应用市场发表评论。邀请越多，奖励越多！");

		Button btnFanli = (Button)findViewById(R.id.btn_fanli);
		btnFanli.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View view)
			{
				Intent i = new Intent(Invite.this, Fanli.class);
				startActivity(i);
			}
		});

		Button ButtonDownload = (Button)this.findViewById(R.id.btn_download);
		ButtonDownload.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View view)
			{
				// Replies: null means the request failed, "ok" means the link will be sent later,
				// "error" means refused, and anything else is taken as the download URL itself.
				// The request runs in the background.
				new AsyncTask<Void, Void, String>()
				{
				@Override
				protected String doInBackground(Void... arg0)
				{
				ArrayList<NameValuePair> vPostData = new ArrayList<NameValuePair>();
				// No form fields are added, so the request carries only the endpoint name given
				// here.
				return MiscNet.getContentbyPost(vPostData, "applyspecialAPK.asp");
				}
				@Override
				protected void onPostExecute(String strXmlRet)
				{
				if (strXmlRet == null)
				{
					Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
				}
				else if (strXmlRet.equalsIgnoreCase("ok"))
				{
					Misc.ShowDialog(Invite.this, "申请成功；推广包的下载地址将于10分钟内发到你的收件箱，请注意查收");
				}
				else if (strXmlRet.equalsIgnoreCase("error"))
				{
					Toast.makeText(getApplicationContext(), "申请失败，请联系管理员", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Misc.ShowDialog(Invite.this, "申请成功，下载地址:\n" + strXmlRet + "\n。为提高推荐用户的下载速度，建议下载到本地再上传到各大网盘或论坛等");
				}
				}
				}.execute();
			}
		});

		Button ButtonTuiguang = (Button)this.findViewById(R.id.btn_tuiguang);
		ButtonTuiguang.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View view)
			{
				Misc.ShowDialog(Invite.this, "		乐赚推广攻略\n" +
						"\n" +
						"	一.普通的方法，无需任何资源：\n" +
						"	1.看到你的朋友是用安卓手机的，就用蓝牙把你的专用推广包发给他，并教他怎么赚乐币，这样他赚多少乐币你也可以得到多少乐币。\n" +
						"	2.把专用推广包上传到论坛，下载网，网盘等。介绍乐赚，吸引大家来下载你的专用推广包和玩乐赚。（大力推荐使用）\n" +
						"	3.和群主/版主合作，发布你的推广包到群共享和群邮箱中，吸引大家来玩乐赚。\n" +
						"	4.在把你推广包上传到网盘，在你的QQ空间微博人人等宣传乐赚，吸引大家的使用。\n" +
						"	5.和手机卖家合作（淘宝或者实体店卖家），将乐赚刷入卖家出售的手机中作为自带的应用，这也是一个很好的方法。（大力推荐使用）\n" +
						"	6. 到淘宝的支付宝悬赏:比如弄100元，然后让大家下载乐赚玩一下，截图给你，你给每人5毛钱。这样你100元就可以发展200个下家。你再教这些下家怎么玩乐赚，这样200个下家给你带来的利润一定远大于100元的。（大力推荐使用）\n" +
						"	7.在百度知道，贴吧或者其他流量大的交流社区分享乐赚，交流赚钱攻略，并且提供你的专用推广包吸引下线玩乐赚。（大力推荐使用）\n" +
						"	二.论坛版主，手机卖家，手机玩家的推广方法：\n" +
						"	1.论坛版主可以直接在你的版块上传专用推广包，发布帖子置顶。这样就能吸引更多用户成为你的下线。\n" +
						"	2.手机卖家，刷机技术员可以直接把专用推广包安装到手机里推广，这样每月所带来的利润是非常巨大的。\n" +
						"	3.手机玩家，可以通过修改手机room将乐赚直接加入刷机包再上传到手机论坛，好一点的刷机包可以吸引大量的下载量，而乐赚加入刷机包对于手机room没有任何的影响。（这个方法其实非常简单，我会上教程到群共享欢迎大家下载使用，大力推荐使用））\n" +
						"	三.开发者，网站管理员的推广方法：\n" +
						"	1.可以直接把乐赚放到你的网站上去宣传，像这样能够赚钱的安卓手机应用一定非常受人欢迎的。\n" +
						"	2.可以在你网站的首页做一个广告宣传，再添加你专用推广包的下载链接，有这样的广告，那一天的下载量是非常巨大的。\n"
						);
			}
		});

		Button ButtonShare= (Button)this.findViewById(R.id.btn_share);
		ButtonShare.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View view)
			{
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				// The link is recomputed from mstrMyID with the same +10000 offset as strTGURL, so
				// both always show the same address.
				intent.putExtra(Intent.EXTRA_TEXT, "今天我下载了一款超给力的手机赚钱应用“乐赚”，通过完成指定任务3分钟就赚了1个Q币，不到一小时就赚了12元。首次登录就送1.2元，推广每月可能领千元奖金，大家赶快来下载吧：http://apps.example/apk/lele" + String.valueOf(Long.valueOf(mstrMyID) + 10000L) + ".apk");
				// The chooser lets the user pick any app that accepts ACTION_SEND plain text,
				// titled with this activity's title.
				startActivity(Intent.createChooser(intent, getTitle()));
			}
		});

		Button ButtonBack = (Button)this.findViewById(R.id.btn_back);
		ButtonBack.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View view)
			{
				// The caller gets RESULT_OK with an empty extras bundle, so only the result code
				// carries meaning.
				Bundle bundle = new Bundle();
				Intent mIntent = new Intent();
				mIntent.putExtras(bundle);
				setResult(RESULT_OK, mIntent);
				Invite.this.finish();
			}
		});

		// Removes a leftover offline package folder each time the screen is created.
		File destDir = new File(Environment.getExternalStorageDirectory() + "/offlinepackage");
		if (destDir.exists())
		{
			try
			{
				File[] files = destDir.listFiles();
				if (files != null)
				{
					int count = files.length;

					// Only direct entries are deleted; File.delete removes a directory only when
					// it is empty, so a non-empty subfolder stays and the folder delete below then
					// fails without an exception.
					for (int i = 0; i < count; i++)
					{
						File file = files[i];
						file.delete();
					}
				}
				destDir.delete();
			}
			catch (Exception ex)
			{
				// The failure is appended to a shared static string in Misc, not thrown, so the
				// screen still finishes loading.
				Misc.mstrExceptionInfo2 += "Invite " + ex.toString();
			}
		}

		// The same variable is reused for the archive file next to the folder, which is deleted on
		// its own.
		destDir = new File(Environment.getExternalStorageDirectory() + "/offlinepackage.lz");
		if (destDir.exists())
		{
			destDir.delete();
		}
	}

	@Override
	protected void onRestart()
	{
		// The flag is set before the superclass call in each visible-state callback, so Misc sees
		// the screen as active from restart, start and resume alike.
		Misc.setAppStatus(true);
		super.onRestart();
	}

	@Override
	protected void onStart()
	{
		Misc.setAppStatus(true);
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		Misc.setAppStatus(true);
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		Misc.setAppStatus(false); // App不可见
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
