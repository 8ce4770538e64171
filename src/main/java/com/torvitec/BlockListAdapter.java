/*
 * Binds rows to list item views for several screens, reading each row either from a database
 * Cursor or from a list of string-keyed maps, depending on which constructor was used. getCount
 * and getItemId read the cursor when one is set. getView picks a rendering path by layout id and
 * data source: a fixed map layout, a generic map path, two fixed cursor layouts, and a generic
 * cursor path driven by the parallel column-name and view-id arrays. Thumbnails go through
 * AsyncImageLoader and GetScaleBitmap, which rescales by screen width and recycles its input.
 * Night mode is read from the default shared preferences on each call.
 */
package com.torvitec;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

/**
 * The data source is fixed at construction: exactly one of CurCursor and mList is set, and the
 * other stays null.
 */
public class BlockListAdapter extends BaseAdapter {
	/**
	 * Set only by the cursor constructor; when non-null it takes precedence in getCount and
	 * getItemId.
	 */
	Cursor CurCursor = null;
	int mLayout = 0;
	/**
	 * Source keys, used as map keys in the generic map path and as column names in the generic
	 * cursor path; index i pairs with Elements[i], so this array must be at least as long as
	 * Elements.
	 */
	String[] DbColums;
	int[] Elements;
	Context mcontext;
	/**
	 * Created once per adapter; its replace result is what the generic cursor path sets as text
	 * for content and most other columns.
	 */
	SmileyParser parser = null;
	/**
	 * Set only by the list constructor; when non-null, getView takes a map path before it checks
	 * any cursor layout.
	 */
	List<Map<String, Object>> mList = null;
	
	LayoutInflater layoutInflater;
	
	/**
	 * Cursor-backed constructor that leaves mList null; getView and getItemId move this cursor
	 * freely, so it must stay open while the adapter is in use.
	 */
	public BlockListAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayout = layout;
		CurCursor = c;
		DbColums = from;
		Elements = to;
		parser = new SmileyParser(context);
		mcontext = context;
	}
	
	/**
	 * List-backed constructor that leaves CurCursor null, so getItemId returns 0 for every row and
	 * getView uses only the map paths.
	 */
	public BlockListAdapter(Context context, int layout, List<Map<String, Object>> list, String[] from, int[] to) {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayout = layout;
		mList = list;
		DbColums = from;
		Elements = to;
		parser = new SmileyParser(context);
		mcontext = context;
	}
	
	@Override
	public int getCount() {
		// The cursor count wins when a cursor was given; otherwise the list size is used, so the
		// list must be non-null when no cursor is set.
		if (CurCursor != null)
			return CurCursor.getCount();
		else
			return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for both data sources.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Stays 0 with the list constructor, so every list row reports the same id.
		long id = 0;
		
		if (CurCursor != null) {
			// Moves the shared cursor, but every cursor path in getView repositions it before
			// reading, so the two calls can come in any order.
			CurCursor.moveToPosition(position);
			// Requires an "_id" column; getColumnIndexOrThrow raises IllegalArgumentException if
			// it is absent.
			id = CurCursor.getLong(CurCursor.getColumnIndexOrThrow("_id"));
		}
		
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call with no parent, and the passed convertView is
		// replaced rather than refilled.
		convertView = layoutInflater.inflate(mLayout, null, false);
		// Set true only in the MiniPic case of the generic cursor loop, so it shortens Content
		// text only when MiniPic comes before Content in Elements.
		boolean bHasPic = false;
		
		// Checked before mList, so this layout always reads the map at position and needs the list
		// constructor.
		if (mLayout == R.layout.adxtestbugs_item) {
			Map<String, Object> AdBugDetail = mList.get(position);
			
			String InfoID = (String) AdBugDetail.get("InfoID");
			TextView txtFloor = (TextView) convertView.findViewById(R.id.floor_text);
			txtFloor.setText(InfoID);
			
			String strContent = (String) AdBugDetail.get("Value");
			TextView txtContent = (TextView) convertView.findViewById(R.id.ItemContent);
			txtContent.setText(strContent);
			
			String strDate = (String) AdBugDetail.get("DatePosted");
			TextView txtDate = (TextView) convertView.findViewById(R.id.publish_date);
			txtDate.setText(strDate);
			
			String strTime = (String) AdBugDetail.get("Timestamp");
			TextView txtTime = (TextView) convertView.findViewById(R.id.publish_time);
			txtTime.setText(strTime);
			
			// The thumbnail URL is the MiscNet website base, then the path, then the name; for
			// example, path "pics/" and name "a.jpg" give base + "pics/a.jpg".
			String PostPicsPath = (String) AdBugDetail.get("CapturePicPath");
			String PostPicsName = (String) AdBugDetail.get("CapturePicName");
			// An absent or empty name skips image loading and leaves MiniPic as the layout defines
			// it.
			if (PostPicsName != null && !PostPicsName.equalsIgnoreCase("")) {
				String strLocalImageUrl = MiscNet.getWebsite() + PostPicsPath + PostPicsName;
				
				ImageView iv =(ImageView) convertView.findViewById(R.id.MiniPic);
				ProgressBar pBar =(ProgressBar)convertView.findViewById(R.id.MiniPicProgressBar);
				// The bar is shown before the load call so it is visible while the loader works.
				pBar.setIndeterminate(true);
				pBar.setVisibility(View.VISIBLE);
				AsyncImageLoader imageLoader = new AsyncImageLoader();
				// The callback handles a bitmap delivered later; passing true selects the fixed
				// 0.1 scale in GetScaleBitmap.
				Bitmap cachedImage = imageLoader.downloadDrawableFromPID(strLocalImageUrl, pBar, iv, new AsyncImageLoader.ImageDownloadCallBack() {
							public void downloaded(ProgressBar pBar, Bitmap bmp, ImageView imageView) {
								Bitmap resizedImage1 = null;
								if (bmp != null) {
									resizedImage1 = GetScaleBitmap(bmp, true);
									imageView.setImageBitmap(resizedImage1);
									imageView.setVisibility(View.VISIBLE);
								} 
								pBar.setVisibility(View.GONE);
					}
				});
				
				// A bitmap returned directly by the loader is scaled and shown at once, without
				// waiting for the callback.
				if (cachedImage != null) {
					Bitmap resizedImage = GetScaleBitmap(cachedImage, true);
					iv.setImageBitmap(resizedImage);
					iv.setVisibility(View.VISIBLE);
				}
				
				// The bar is hidden as soon as the load call returns, whether or not a bitmap came
				// back.
				pBar.setVisibility(View.GONE);
			}
		} else if (mList != null) {
			// Generic map path: each Elements[i] view is filled from the value under key
			// DbColums[i], and every value is cast to String.
			Map<String, Object> map = mList.get(position);
			for (int i=0; i < Elements.length; i++) {
				String strValue = (String) map.get(DbColums[i]);
				// The icon value is passed to the loader as the image source; false selects
				// screen-width scaling.
				if (Elements[i] == R.id.AppIcon) {
					ImageView iv =(ImageView) convertView.findViewById(Elements[i]);
					ProgressBar pBar =(ProgressBar)convertView.findViewById(R.id.MiniPicProgressBar);
					pBar.setIndeterminate(true);
					pBar.setVisibility(View.VISIBLE);
					AsyncImageLoader imageLoader = new AsyncImageLoader();
					Bitmap cachedImage = imageLoader.downloadDrawableFromPID(strValue, pBar, iv, new AsyncImageLoader.ImageDownloadCallBack() {
								public void downloaded(ProgressBar pBar, Bitmap bmp, ImageView imageView) {
									Bitmap resizedImage1 = null;
									if (bmp != null) {
										resizedImage1 = GetScaleBitmap(bmp, false);
										imageView.setImageBitmap(resizedImage1);
										imageView.setVisibility(View.VISIBLE);
									} 
									pBar.setVisibility(View.GONE);
							      }
							   });
					
					if (cachedImage != null) {
						Bitmap resizedImage = GetScaleBitmap(cachedImage, false);
						iv.setImageBitmap(resizedImage);
						iv.setVisibility(View.VISIBLE);
					}
					
					pBar.setVisibility(View.GONE);
				} else if (Elements[i] == R.id.AppSize) {
					// The AppSize value must be an integer string, or Integer.valueOf throws
					// NumberFormatException; a value of 0 leaves the text view untouched.
					TextView Info = (TextView) convertView.findViewById(Elements[i]);
					int iFileSize = Integer.valueOf(strValue).intValue();
					if (iFileSize != 0) {
						String strNewFileSize;
						float fFileSizeByKB;
						fFileSizeByKB = (float) (iFileSize / 1024.0);
						// Sizes above 102400 bytes show in MB, others in KB, with one decimal.
						// For example, 153600 bytes gives 150
						// KB, then 0.146484375 MB, shown as "0.1MB". A size of 2048 bytes shows
						// "2.0KB".
						if (iFileSize > 100 * 1024) {
							strNewFileSize = String.valueOf((float)(fFileSizeByKB / 1024.0));
							BigDecimal bd = new BigDecimal(strNewFileSize);
							bd = bd.setScale(1, RoundingMode.HALF_UP);
							Info.setText(bd + "MB");
						} else {
							strNewFileSize = String.valueOf(fFileSizeByKB);
							BigDecimal bd = new BigDecimal(strNewFileSize);
							bd = bd.setScale(1, RoundingMode.HALF_UP);
							Info.setText(bd + "KB");
						}
					}	
				} else if (Elements[i] == R.id.AppCostToday) {
					// This one element fills four cost views from fixed map keys instead of
					// DbColums[i]; AdType and the status keys read in each branch must be
					// non-null, or equalsIgnoreCase throws.
					TextView txtCostToday = (TextView) convertView.findViewById(R.id.AppCostToday);
					TextView txtCostNextday = (TextView) convertView.findViewById(R.id.AppCostNextday);
					TextView txtCostNextweek = (TextView) convertView.findViewById(R.id.AppCostNextweek);
					TextView txtCostNextMonth = (TextView) convertView.findViewById(R.id.AppCostNextmonth);
					
					String strAppCostToday = (String) map.get("AppCostToday");
					String strAppCostNextday = (String) map.get("AppCostNextday");
					String strAppCostNextweek = (String) map.get("AppCostNextweek");
					String strAppCostNextMonth = (String) map.get("AppCostNextMonth");
					String strAdType = (String) map.get("AdType");
					
					// The match is case-insensitive, so "XTEST" also takes this path.
					if (strAdType.equalsIgnoreCase("xtest")) {
						// Admins also see the info id and a status label for codes 0 to 3; any
						// other code makes the status view visible with its layout text.
						if (Misc.IsAdminUser()) {
							TextView tvInfoId = (TextView) convertView.findViewById(R.id.AdInfoid);
							strValue = (String) map.get("InfoID");
							tvInfoId.setText("id:" + strValue);
							tvInfoId.setVisibility(View.VISIBLE);
							
							TextView tvStatus = (TextView) convertView.findViewById(R.id.adstatus);
							tvStatus.setVisibility(View.VISIBLE);
							String Status = (String) map.get("Status");
							if (Status.equalsIgnoreCase("0")) {
								tvStatus.setText("状态：创建");
							}
							else if (Status.equalsIgnoreCase("1")) {
								tvStatus.setText("状态：上线");
							}
							else if (Status.equalsIgnoreCase("2")) {
								tvStatus.setText("状态：暂停");
							}
							else if (Status.equalsIgnoreCase("3")) {
								tvStatus.setText("状态：下线");
							}
						}
						
						txtCostToday.setVisibility(View.VISIBLE);
						txtCostNextday.setVisibility(View.VISIBLE);
						
						String strXTestedStatus = (String) map.get("XTestedStatus");
						String strPostedRepoterStatus = (String) map.get("PostedRepoterStatus");
						
						// An XTestedStatus of "0" shows today's reward in red; otherwise today
						// turns grey and the next-day line becomes a prompt, red when
						// PostedRepoterStatus is "0" and blue otherwise.
						if (strXTestedStatus.equalsIgnoreCase("0")) {
							txtCostToday.setText("激活+" + strAppCostToday);
							txtCostToday.setTextColor(Color.RED);
							txtCostNextday.setText("审核通过后+" + strAppCostNextday);
							txtCostNextday.setTextColor(Color.GRAY);
						} else {
							txtCostToday.setText("激活+" + strAppCostToday);
							txtCostToday.setTextColor(Color.GRAY);
							
							if (strPostedRepoterStatus.equalsIgnoreCase("0")) {
								txtCostNextday.setText("点击提交审核...");
								txtCostNextday.setTextColor(Color.RED);
							} else {
								txtCostNextday.setText("审核中...");
								txtCostNextday.setTextColor(Color.BLUE);
							}
						}
					} else {
						// Other ad types use UserNextOperation to choose which reward tier is red:
						// 1 for today, 2 for next day, 3 for next week, and anything else for next
						// month.
						String strUserNextOperation = (String) map.get("UserNextOperation");
						String strDateWaiting = (String) map.get("DateWaiting");
						if (strUserNextOperation.equalsIgnoreCase("1")) {
							txtCostToday.setText("首次激活+" + strAppCostToday);
							txtCostToday.setVisibility(View.VISIBLE);
							txtCostToday.setTextColor(Color.RED);
							
							// Tiers cascade, so a later tier is shown only if every earlier one is
							// not "0". For example, Nextday "5", Nextweek "0" and NextMonth "3"
							// show only today and next day.
							if (!strAppCostNextday.equalsIgnoreCase("0")) {
								txtCostNextday.setText("次日+" + strAppCostNextday);
								txtCostNextday.setVisibility(View.VISIBLE);
								txtCostNextday.setTextColor(Color.GRAY);
								
								if (!strAppCostNextweek.equalsIgnoreCase("0")) {
									txtCostNextweek.setText("次周+" + strAppCostNextweek);
									txtCostNextweek.setVisibility(View.VISIBLE);
									txtCostNextweek.setTextColor(Color.GRAY);
									
									if (!strAppCostNextMonth.equalsIgnoreCase("0")) {
										txtCostNextMonth.setText("次月+" + strAppCostNextMonth);
										txtCostNextMonth.setVisibility(View.VISIBLE);
										txtCostNextMonth.setTextColor(Color.GRAY);
									}
								}
							}
						} 
						else if (strUserNextOperation.equalsIgnoreCase("2")) {// 等待下次签到
							txtCostToday.setText("首次+" + strAppCostToday);
							txtCostToday.setVisibility(View.VISIBLE);
							txtCostToday.setTextColor(Color.GRAY);
							
							// A DateWaiting of "1" picks the next-day wording; any other value
							// picks the immediate check-in wording.
							if (strDateWaiting.equalsIgnoreCase("1")) {
								txtCostNextday.setText("次日签到+" + strAppCostNextday);
							} else {
								txtCostNextday.setText("立刻签到+" + strAppCostNextday);
							}
							txtCostNextday.setVisibility(View.VISIBLE);
							txtCostNextday.setTextColor(Color.RED);
							
							if (!strAppCostNextweek.equalsIgnoreCase("0")) {
								txtCostNextweek.setText("次周+" + strAppCostNextweek);
								txtCostNextweek.setVisibility(View.VISIBLE);
								txtCostNextweek.setTextColor(Color.GRAY);
								
								if (!strAppCostNextMonth.equalsIgnoreCase("0")) {
									txtCostNextMonth.setText("次月+" + strAppCostNextMonth);
									txtCostNextMonth.setVisibility(View.VISIBLE);
									txtCostNextMonth.setTextColor(Color.GRAY);
								}
							}
						}
						
						else if (strUserNextOperation.equalsIgnoreCase("3")) {
							// Today and next day are fixed grey here, and the next-week line
							// carries the red prompt.
							txtCostToday.setText("首次+" + strAppCostToday);
							txtCostToday.setVisibility(View.VISIBLE);
							txtCostToday.setTextColor(Color.GRAY);
							
							txtCostNextday.setText("次日+" + strAppCostNextday);
							txtCostNextday.setVisibility(View.VISIBLE);
							txtCostNextday.setTextColor(Color.GRAY);
							
							// A DateWaiting of "0" means check in now; any other value is placed
							// before the days-later wording, so "3" yields text starting with
							// "3日后".
							if (strDateWaiting.equalsIgnoreCase("0")) {
								txtCostNextweek.setText("立刻签到+" + strAppCostNextweek);
							} else {
								txtCostNextweek.setText(strDateWaiting + "日后签到+" + strAppCostNextweek);
							}
							txtCostNextweek.setVisibility(View.VISIBLE);
							txtCostNextweek.setTextColor(Color.RED);
							
							if (!strAppCostNextMonth.equalsIgnoreCase("0")) {
								txtCostNextMonth.setText("次月+" + strAppCostNextMonth);
								txtCostNextMonth.setVisibility(View.VISIBLE);
								txtCostNextMonth.setTextColor(Color.GRAY);
							}
						}
						
						else {
							// This fallback also covers codes above 3 and shows every tier, even
							// when an amount is "0", unlike the earlier branches.
							txtCostToday.setText("首次+" + strAppCostToday);
							txtCostToday.setVisibility(View.VISIBLE);
							txtCostToday.setTextColor(Color.GRAY);
							
							txtCostNextday.setText("次日+" + strAppCostNextday);
							txtCostNextday.setVisibility(View.VISIBLE);
							txtCostNextday.setTextColor(Color.GRAY);
							
							txtCostNextweek.setText("次周+" + strAppCostNextweek);
							txtCostNextweek.setVisibility(View.VISIBLE);
							txtCostNextweek.setTextColor(Color.GRAY);
							
							if (strDateWaiting.equalsIgnoreCase("0")) {
								txtCostNextMonth.setText("立刻签到+" + strAppCostNextMonth);
							} else {
								txtCostNextMonth.setText(strDateWaiting + "日后签到+" + strAppCostNextMonth);
							}
							txtCostNextMonth.setVisibility(View.VISIBLE);
							txtCostNextMonth.setTextColor(Color.RED);
						}
					}
				} else {
					// Any other element gets the map value as plain text.
					TextView Info = (TextView) convertView.findViewById(Elements[i]);
					Info.setText(strValue);
				}
			}
		} else if (mLayout == R.layout.xtestattender_item) {
			// Reached only when mList is null, that is, with the cursor constructor. Column names
			// here are fixed, so DbColums and Elements are not read, and every read below comes
			// from this one row position.
			CurCursor.moveToPosition(position);
			String strValue = CurCursor.getString(CurCursor.getColumnIndexOrThrow("UserName"));
			TextView Info = (TextView) convertView.findViewById(R.id.UserName);
			Info.setText(strValue);
				
			strValue = CurCursor.getString(CurCursor.getColumnIndexOrThrow("DatePosted"));
			TextView tv = (TextView) convertView.findViewById(R.id.publish_date);
			tv.setText(strValue);
			
			strValue = CurCursor.getString(CurCursor.getColumnIndexOrThrow("Timestamp"));
			tv = (TextView) convertView.findViewById(R.id.publish_time);
			tv.setText(strValue);
			
			strValue = CurCursor.getString(CurCursor.getColumnIndexOrThrow("InfoID"));
			tv = (TextView) convertView.findViewById(R.id.floor_text);
			tv.setText(strValue);
			
			strValue = CurCursor.getString(CurCursor.getColumnIndexOrThrow("UserIp"));
			tv = (TextView) convertView.findViewById(R.id.txt_userip);
			tv.setText(strValue);
					
			strValue = CurCursor.getString(CurCursor.getColumnIndexOrThrow("IMSI"));
			tv = (TextView) convertView.findViewById(R.id.txt_imsi);
			tv.setText(strValue);
			
			strValue = CurCursor.getString(CurCursor.getColumnIndexOrThrow("IMSICount"));
			tv = (TextView) convertView.findViewById(R.id.txt_imsi_count);
			tv.setText("(" + strValue + ")");
			
			strValue = CurCursor.getString(CurCursor.getColumnIndexOrThrow("brand")); 
			tv = (TextView) convertView.findViewById(R.id.DeviceBrand);
			tv.setText(strValue);
			strValue = CurCursor.getString(CurCursor.getColumnIndexOrThrow("Model")); 
			tv = (TextView) convertView.findViewById(R.id.DeviceModel);
			tv.setText(strValue);
					
			// 游戏体验用户，服务器返回的内置到数据库里的状态标记 规则：由后向前
			String PostPicsPath = CurCursor.getString(CurCursor.getColumnIndexOrThrow("CapturePicPath"));
			// CapturePicName must be non-null, because it is compared with "" both for the status
			// label and for loading the thumbnail.
			String PostPicsName = CurCursor.getString(CurCursor.getColumnIndexOrThrow("CapturePicName"));
			String strXTestedStatus = CurCursor.getString(CurCursor.getColumnIndexOrThrow("XTestedStatus"));
			String strPostedAnswersStatus = CurCursor.getString(CurCursor.getColumnIndexOrThrow("PostedAnswersStatus"));
			String strPostedRepoterStatus = CurCursor.getString(CurCursor.getColumnIndexOrThrow("PostedRepoterStatus"));
			String strPassedReporterStatus = CurCursor.getString(CurCursor.getColumnIndexOrThrow("PassedReporterStatus"));
					
			// 在此直接显示当前状态，不检测用户有无登陆，有无权限
			// 当前阶段：1，下载运行体验程序 2，提交周评截图 3，提交答卷 4, 等待审核 5，审核通过
			TextView txtCurStatus = (TextView) convertView.findViewById(R.id.txt_CurStatus);
			// For example, PostedAnswersStatus "1" with both reporter flags "0" shows the
			// submitted-answers label in blue, even when a picture name is present.
			if (strPassedReporterStatus.equalsIgnoreCase("1")) {
				txtCurStatus.setText("审核通过");
				txtCurStatus.setTextColor(Color.GREEN);
			}
			else if (strPostedRepoterStatus.equalsIgnoreCase("1")) {
				txtCurStatus.setText("等待审核");
				txtCurStatus.setTextColor(Color.RED);
			}
			else if (strPostedAnswersStatus.equalsIgnoreCase("1")) {
				txtCurStatus.setText("已提交答卷");
				txtCurStatus.setTextColor(Color.BLUE);
			} else if (!PostPicsName.equalsIgnoreCase(""))  {
				txtCurStatus.setText("已提交规定截图");
				txtCurStatus.setTextColor(Color.DKGRAY);
			} else if (strXTestedStatus.equalsIgnoreCase("1")) {
				txtCurStatus.setText("已下载运行体验");
				txtCurStatus.setTextColor(Color.GRAY);
			} else {
				txtCurStatus.setText("未知");
				txtCurStatus.setTextColor(Color.LTGRAY);
			}
					
			// Same thumbnail flow as the first layout: base URL plus path plus name, scaled by the
			// fixed 0.1 factor.
			if (!PostPicsName.equalsIgnoreCase(""))  {
				String strLocalImageUrl = MiscNet.getWebsite() + PostPicsPath + PostPicsName;
						
				ImageView iv =(ImageView) convertView.findViewById(R.id.MiniPic);
				ProgressBar pBar =(ProgressBar)convertView.findViewById(R.id.MiniPicProgressBar);
				pBar.setIndeterminate(true);
				pBar.setVisibility(View.VISIBLE);
				AsyncImageLoader imageLoader = new AsyncImageLoader();
				Bitmap cachedImage = imageLoader.downloadDrawableFromPID(strLocalImageUrl, pBar, iv, new AsyncImageLoader.ImageDownloadCallBack() {
							public void downloaded(ProgressBar pBar, Bitmap bmp, ImageView imageView) {
								Bitmap resizedImage1 = null;
								if (bmp != null) {
									resizedImage1 = GetScaleBitmap(bmp, true);
									imageView.setImageBitmap(resizedImage1);
									imageView.setVisibility(View.VISIBLE);
								} 
								pBar.setVisibility(View.GONE);
					}
				});
						
				if (cachedImage != null) {
					Bitmap resizedImage = GetScaleBitmap(cachedImage, true);
					iv.setImageBitmap(resizedImage);
					iv.setVisibility(View.VISIBLE);
				}
						
				pBar.setVisibility(View.GONE);
			}
		} else if (mLayout == R.layout.lotterylist_item) {
			// Cursor path for the lottery layout, with columns read by fixed name.
			CurCursor.moveToPosition(position);
			String strValue;
			
			// 当前抽奖状态
			strValue = CurCursor.getString(CurCursor.getColumnIndexOrThrow("Status"));
			TextView txtStatus = (TextView) convertView.findViewById(R.id.LotteryStatus);
			// Only four status strings are mapped; any other value leaves the layout's text.
			if (strValue.equalsIgnoreCase("preparing")) {
				txtStatus.setText("尚未开始");
			} else if (strValue.equalsIgnoreCase("running")) {
				txtStatus.setText("正在进行");
			} else if (strValue.equalsIgnoreCase("finishing")) {
				txtStatus.setText("等待开奖");
			} else if (strValue.equalsIgnoreCase("finish")) {
				txtStatus.setText("已结束");
			}
			
			// 抽奖信息ID
			strValue = CurCursor.getString(CurCursor.getColumnIndexOrThrow("InfoID"));
			TextView txtInfoID = (TextView) convertView.findViewById(R.id.LotteryInfoID);
			txtInfoID.setText(strValue);
			
			// 实物奖励
			strValue = CurCursor.getString(CurCursor.getColumnIndexOrThrow("BonusThings"));
			TextView txtBonusThings = (TextView) convertView.findViewById(R.id.Bonus);
			// A null BonusThings leaves the Bonus view with its layout text.
			if (strValue != null) {
				txtBonusThings.setText(strValue);
			}
			
			// Q币
			strValue = CurCursor.getString(CurCursor.getColumnIndexOrThrow("BonusRMB"));
			// BonusRMB must be an integer string. A non-zero value replaces the Bonus text set
			// above and picks the unit label: below 10 one label, 10 or more the other, so "20"
			// shows 20 with the second label.
			Integer iBonusRMB = Integer.valueOf(strValue);
			if (iBonusRMB != 0) {
				txtBonusThings = (TextView) convertView.findViewById(R.id.Bonus);
        		txtBonusThings.setText(strValue);
        		
        		TextView txtBonusType = (TextView) convertView.findViewById(R.id.BonusType);
				if (iBonusRMB < 10) {  // Q币
					txtBonusType.setText("个Q币");
				} else {
					txtBonusType.setText("元话费");
				}
			} 

			// 虚拟币
			strValue = CurCursor.getString(CurCursor.getColumnIndexOrThrow("BonusGold"));
			// This check runs after BonusRMB, so a gold amount other than "0" overwrites both the
			// Bonus text and the unit label set earlier.
			if (!strValue.equalsIgnoreCase("0")) {
				txtBonusThings = (TextView) convertView.findViewById(R.id.Bonus);
        		txtBonusThings.setText(strValue);
        		
        		TextView txtBonusType = (TextView) convertView.findViewById(R.id.BonusType);
        		txtBonusType.setText("个乐币");
			} 
			
			// 得奖者人数
			strValue = CurCursor.getString(CurCursor.getColumnIndexOrThrow("WinnerCount"));
			txtStatus = (TextView) convertView.findViewById(R.id.WinnerCount);
			// A winner count of "0" shows the all-winners label instead of a number.
			if (strValue.equalsIgnoreCase("0")) {
				txtStatus.setText("全部");
			} else {
				txtStatus.setText(strValue);
			}
			
			// 结束时间
			String strDateEnd = CurCursor.getString(CurCursor.getColumnIndexOrThrow("DateEnd"));
			String strTimeEnd = CurCursor.getString(CurCursor.getColumnIndexOrThrow("TimeEnd"));
			TextView txtDateEnd = (TextView) convertView.findViewById(R.id.Datetime);
			// Date and time are joined with one space; a null part appears as "null" through
			// string concatenation.
			txtDateEnd.setText(strDateEnd + " " + strTimeEnd);
        						
			// 参与者人数
			strValue = CurCursor.getString(CurCursor.getColumnIndexOrThrow("AttenderCount"));
			// txtStatus is reused here only to hold another view.
			txtStatus = (TextView) convertView.findViewById(R.id.AttenderCount);
			txtStatus.setText(strValue);
		} else {
			// Generic cursor path for any other layout: the background follows night mode, then
			// each Elements[i] is filled from column DbColums[i] or, for special ids, from fixed
			// columns.
			if (IsNightMode()) {
				convertView.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.list_selector_night));
			} else {
				convertView.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.list_selector));
			}
					
			CurCursor.moveToPosition(position);
			// These are read once per row for the UserName, MiniPic, filesize and filetype cases;
			// PostPicsSize must be non-null, and for filesize it must be an integer string.
			String strAuthor = CurCursor.getString(CurCursor.getColumnIndexOrThrow("Author"));
			String strPicFileSize = CurCursor.getString(CurCursor.getColumnIndexOrThrow("PostPicsSize"));
			
			for (int i=0; i < Elements.length; i++) {
				// Content is matched by column name, case-insensitively, not by view id.
				if (DbColums[i].equalsIgnoreCase("Content")) {
					TextView Info = (TextView) convertView.findViewById(Elements[i]);
					
					String strSingleLine = CurCursor.getString(CurCursor.getColumnIndexOrThrow(DbColums[i]));
					int iSingleLineSize = strSingleLine.length();
					
					String newContent="";
					// Preview length in characters: 26, or 12 when a picture was found earlier in
					// this loop.
					int iContentLen = 26;
					if (bHasPic) {
						iContentLen = 12;
					}
					
					String strParaTemp[];
					strParaTemp = strSingleLine.split("\n");
				
					// A first paragraph shorter than 3 characters is treated as a preamble, so the
					// whole text is cut instead. For example, "Hi\n" followed by 40 characters
					// gives the first 26 characters plus " …". Empty content splits to one empty
					// part, takes this path and yields "".
					if (strParaTemp[0].length() < 3) { //有前言无意义
						if (iSingleLineSize > iContentLen) {
							// replace keeps the length the same, so substring bounds checked
							// against the original length stay valid.
							newContent = strSingleLine.replace("\n", " ").substring(0, iContentLen) + " …";
						} else {
							newContent = strSingleLine.replace("\n", " ").substring(0, iSingleLineSize);
						}
					} else {//直接取得第一段长度
						// Otherwise only the first paragraph is used. For example, "Hello
						// world\nmore" yields "Hello world …" because the full text is longer than
						// the paragraph.
						if (strParaTemp[0].length() > iContentLen) {
							newContent = strParaTemp[0].substring(0, iContentLen) + " …";
						} else {
							newContent = strParaTemp[0];
							if (iSingleLineSize > newContent.length()) {
								newContent += " …";
							}
						}
					}
					
					Info.setText(parser.replace(newContent));
					// The text color is set on every row because each view is freshly inflated and
					// night mode may have changed.
					if (IsNightMode()) {
						Info.setTextColor(Config.miTextColorInNightMode);
					} else {
						Info.setTextColor(Color.BLACK);
					}
				} else if (Elements[i] == R.id.MiniPic)  {
					ImageView iv =(ImageView) convertView.findViewById(Elements[i]);
					// A size of "0" means there is no picture, so the view stays as inflated and
					// bHasPic stays false.
					if (!strPicFileSize.equalsIgnoreCase("0"))  {   //存在图片
						bHasPic = true;
						ProgressBar pBar =(ProgressBar)convertView.findViewById(R.id.MiniPicProgressBar);
						pBar.setIndeterminate(true);
						pBar.setVisibility(View.VISIBLE);
						// PostPicID1 is passed to the loader as its source; false selects
						// screen-width scaling.
						String strLocalImageUrl = CurCursor.getString(CurCursor.getColumnIndexOrThrow("PostPicID1"));
						AsyncImageLoader imageLoader = new AsyncImageLoader();
						Bitmap cachedImage = imageLoader.downloadDrawableFromPID(strLocalImageUrl, pBar, iv, new AsyncImageLoader.ImageDownloadCallBack() {
									public void downloaded(ProgressBar pBar, Bitmap bmp, ImageView imageView) {
										Bitmap resizedImage1 = null;
										if (bmp != null) {
											resizedImage1 = GetScaleBitmap(bmp, false);
											imageView.setImageBitmap(resizedImage1);
											imageView.setVisibility(View.VISIBLE);
										} 
										pBar.setVisibility(View.GONE);
							      }
							   });
						
						if (cachedImage != null) {
							Bitmap resizedImage = GetScaleBitmap(cachedImage, false);
							iv.setImageBitmap(resizedImage);
							iv.setVisibility(View.VISIBLE);
						}
						
						pBar.setVisibility(View.GONE);
					}
				} else if (Elements[i] == R.id.filesize) {
					// Same KB/MB rule as AppSize but with a trailing comma and space: 1048576
					// bytes shows "1.0MB, " and 51200 shows "50.0KB, ".
					TextView Info = (TextView) convertView.findViewById(Elements[i]);
					int iFileSize = Integer.valueOf(strPicFileSize).intValue();
					if (iFileSize != 0) {
						String strNewFileSize;
						float fFileSizeByKB;
						fFileSizeByKB = (float) (iFileSize / 1024.0);
						if (iFileSize > 100 * 1024) {
							strNewFileSize = String.valueOf((float)(fFileSizeByKB / 1024.0));
							BigDecimal bd = new BigDecimal(strNewFileSize);
							bd = bd.setScale(1, RoundingMode.HALF_UP);
							Info.setText(bd + "MB, ");
						} else {
							strNewFileSize = String.valueOf(fFileSizeByKB);
							BigDecimal bd = new BigDecimal(strNewFileSize);
							bd = bd.setScale(1, RoundingMode.HALF_UP);
							Info.setText(bd + "KB, ");
						}
					}	
				}  else if (Elements[i] == R.id.filetype) {
					TextView Info = (TextView) convertView.findViewById(Elements[i]);
					if (!strPicFileSize.equalsIgnoreCase("0"))  {   //存在图片
						// The extension comes from a DbAdapter lookup by PostPicID1 and is shown
						// only when a picture exists.
						String strPicID = CurCursor.getString(CurCursor.getColumnIndexOrThrow("PostPicID1"));
						String strFileName = DbAdapter.FetchFileExtByID(strPicID);
						Info.setText(strFileName);
					}
				} else if (Elements[i] == R.id.publish_date || Elements[i] == R.id.publish_time) {
					// 左右两个时间列： 单行或双行显示
					// 当天显示‘时间’列，否则显示‘日期’列
					String strValue = CurCursor.getString(CurCursor.getColumnIndexOrThrow("DatePosted"));
					// Either time id triggers the same work, so if both are in Elements the chosen
					// view is set twice with the same value. Rows posted on Misc.mstrCurDate fill
					// publish_time with the timestamp; others fill publish_date.
					if (strValue.equalsIgnoreCase(Misc.mstrCurDate)) {
						strValue = CurCursor.getString(CurCursor.getColumnIndexOrThrow("Timestamp"));
						TextView tv = (TextView) convertView.findViewById(R.id.publish_time);
						tv.setText(strValue);
					} else {
						TextView tv = (TextView) convertView.findViewById(R.id.publish_date);
						tv.setText(strValue);
					}
				} else if (Elements[i] == R.id.UserName) {
					// Rows whose author is "admin", in any case, keep the layout's user name text.
					if (!strAuthor.equalsIgnoreCase("admin")) {
						TextView Info = (TextView) convertView.findViewById(Elements[i]);
						Info.setText(parser.replace(CurCursor.getString(CurCursor.getColumnIndexOrThrow(DbColums[i]))));
					}
				} else {
					// Any other column is read by its DbColums name and passed through the parser
					// before being shown.
					TextView Info = (TextView) convertView.findViewById(Elements[i]);
					Info.setText(parser.replace(CurCursor.getString(CurCursor.getColumnIndexOrThrow(DbColums[i]))));
				}
			}
		}
		
		return convertView;
	}
	
	/**
	 * Returns a new bitmap scaled the same on both axes and recycles the input, so callers must
	 * not use bmap afterwards. The scale comes from Misc.getScreenWidth(): up to 320 gives 1.1, up
	 * to 480 gives 1.6, and wider gives 2. bIsAdZoomin forces 0.1 instead. For example, a 100x80
	 * bitmap at width 480 becomes 160x128, and with bIsAdZoomin a 1000x600 bitmap becomes 100x60.
	 */
	public static Bitmap GetScaleBitmap(Bitmap bmap, boolean bIsAdZoomin){  
	      // 响应变化大小的位图应根据屏幕的分辨率  
	      int bmpWidth=bmap.getWidth();   
	      int bmpHeight=bmap.getHeight();  
	      float scaleWidth=1;  
	      float scaleHeight=1;  
	      double scale;
	      if(Misc.getScreenWidth()<=320){  
	         scale = 1.1;  
	      }  
	      else if (Misc.getScreenWidth()<=480){  
	    	  scale = 1.6;
	      }  
	      else {  
	    	  scale = 2;
	      }
	      
	      // This overrides the screen-based choice, so the width checks above matter only when the
	      // flag is false.
	      if (bIsAdZoomin) {
	    	  scale = 0.1;
	      }
	      
	      // 获取缩放比列  
	      scaleWidth=(float) (scaleWidth*scale);  
	      scaleHeight=(float) (scaleHeight*scale);  
	      
	      Matrix matrix= new Matrix();  
	    //缩放位图  
	      matrix.postScale(scaleWidth,scaleHeight);  
	    //创建位图  
	      Bitmap newbmap =Bitmap.createBitmap(bmap, 0, 0, bmpWidth,bmpHeight, matrix, true);  
	      // Frees the source pixels right after the copy; the returned bitmap is the only usable
	      // result.
	      bmap.recycle();  
	      
	      return newbmap;  
	}  
	
	/**
	 * Read on every call, so a preference change affects rows drawn afterwards; a missing key
	 * means day mode.
	 */
	Boolean IsNightMode() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mcontext);
		return settings.getBoolean(mcontext.getResources().getString(R.string.night_mode_key), false);
	}
}
