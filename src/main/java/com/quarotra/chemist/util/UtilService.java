/*
 * Static helpers shared by the app's screens: a wrapper that sends an HTTP request and hands the
 * parsed outcome to a Handler, builders for styled dialogs and their animated show and dismiss
 * steps, title-bar and cart-badge setup, input validators, string and number conversions,
 * animation offsets toward the cart, and builders for the search parameter arrays. Most dialogs
 * are used as a pair: a create method builds the Dialog, and the matching show method shows it and
 * starts the animation that the create method's layout must hold. Some methods share static state
 * with other classes. The title-bar buttons read DrugMfrsAdapter.isAddingDrugs and
 * DrugInfoActivity.isAddingDrugs and set Mycontants.toDrugbox. setFormParam and isScreenSelected
 * both read Mycontants.screenArgs.
 */
package com.quarotra.chemist.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quarotra.chemist.BaseApplication;
import com.quarotra.chemist.R;
import com.quarotra.chemist.activity.DrugInfoActivity;
import com.quarotra.chemist.adapter.DrugMfrsAdapter;
import com.quarotra.chemist.bean.HighSearchBean;
import com.quarotra.chemist.bean.PresetDataBean;
import com.quarotra.chemist.bean.UserNewBean;
import com.quarotra.chemist.manager.HighGradeManager;
import com.quarotra.chemist.manager.RelateManager;
import com.quarotra.chemist.manager.ShoppingCarManager;
import com.quarotra.chemist.manager.UserCreateManager;
import com.quarotra.chemist.view.SymptomTextView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共服务类
 */
public class UtilService {
	
	/**
	 * @param activity 当前页面
	 * @param url 网络地址
	 * @param handler 处理Handler
	 * @param operFlag 标识
	 * @param params 封装的参数
	 * @param mHttpUtils 网络服务类
	 * @param getDataMethod 请求方式
	 */
	public static void commenNetConnect(final Activity activity, String url, final Handler handler, final int operFlag, RequestParams params, HttpUtils mHttpUtils, HttpRequest.HttpMethod getDataMethod){
		// The request is sent through the caller's HttpUtils and the method returns at once. Every
		// outcome comes back to the handler as a Message, so callers switch on what (operFlag) and
		// then check arg1 for DOWNLOAD_SUCCESS or DOWNLOAD_FAILD.
		mHttpUtils.send(getDataMethod, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				showToast(activity, R.string.getDataFaild);
				Message message = new Message();
				// Network failures reach the handler with arg1 0 and what operFlag.
				message.arg1 = Mycontants.DOWNLOAD_FAILD;
				message.what = operFlag;
				handler.sendMessage(message);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				// A successful body must be a JSON object with an int "result" field and, when
				// result equals DOWNLOAD_SUCCESS, a "data" field. Only the text of "data" is
				// passed on, and the handler parses it itself.
				String dataResult = responseInfo.result;
				
				// An empty body shows a toast and reaches the handler as a failure, arg1 0 and what
				// operFlag.
				if(TextUtils.isEmpty(dataResult)){
					showToast(activity, R.string.getDataFaild);
					handler.sendEmptyMessage(operFlag);
				}else{
					Message message = new Message();
					try {
						JSONObject jsonObject = new JSONObject(dataResult);
						// getInt throws JSONException when "result" is missing or not a number.
						// Control then jumps to the catch below, before what is assigned.
						int resultCode = jsonObject.getInt("result");
						if (resultCode == Mycontants.DOWNLOAD_SUCCESS) {
							message.arg1 = Mycontants.DOWNLOAD_SUCCESS;
							// Android's getString coerces a nested array or object to its JSON
							// text, so obj holds a String on success. A missing "data" field
							// throws and ends in the catch instead.
							message.obj = jsonObject.getString("data");
							
						}else{
							message.arg1 = Mycontants.DOWNLOAD_FAILD;
						}
						// what is set here and on network failure or an empty body. On an
						// exception, what stays 0, so handlers must check arg1 before trusting what.
						message.what = operFlag;
						handler.sendMessage(message);
					} catch (JSONException e) {
						// Unlike the network-failure and empty-body paths, these two branches show
						// no toast.
						message.arg1 = Mycontants.DOWNLOAD_FAILD;
						handler.sendMessage(message);
						e.printStackTrace();
					}catch (Exception e) {
						message.arg1 = Mycontants.DOWNLOAD_FAILD;
						handler.sendMessage(message);
					}
				} 
			}
		});
	}
	
	/**
	 * 判断当前网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		// getActiveNetworkInfo returns null when no network is active, and that case counts as
		// unavailable here. The result only reflects isAvailable; a network that is available but
		// not yet connected still returns true.
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info == null || !info.isAvailable()) {
			return false;
		} else
			return true;
	}

	/**
	 * Null is accepted, so callers may pass a cursor whose query never ran. closeDatabase below
	 * follows the same rule.
	 */
	public static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
	
	public static void closeDatabase(SQLiteDatabase database) {
		if (database != null) {
			database.close();
		}
	}
	
	/**
	 * 判断网络状态，显示提示信息
	 * @param activity
	 */
	public static void checkNetWork(Activity activity)
	{
		// The dialog only informs the user. The OK button has an empty listener, so pressing it
		// just closes the dialog, and the method returns nothing to the caller.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle("网络异常").setMessage("请开启数据连接或WIFI网络连接");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).show();
	}
	
	/**
	 * 公用头部赋值
	 * @param activity
	 * @param title
	 * @param listener
	 * @param isShow 按钮是否显示
	 */
	@SuppressWarnings("deprecation")
	public static void initTitle(final Activity activity, String title, View.OnClickListener listener,boolean[] isShow){
		// Each view is looked up by id in the current activity's layout. The title text is
		// replaced only when the view exists and title is non-empty, so an empty title keeps the
		// text from the layout.
		TextView title_tv = (TextView)activity.findViewById(R.id.title_tv);
		if(title_tv!=null&&!TextUtils.isEmpty(title)){
			title_tv.setText(title);
		}
		
		// The right-hand buttons are wired only inside this block, so a layout without title_left
		// gets no cart behaviour. With no listener given, the left button finishes the activity.
		TextView btn_exit =(TextView)activity.findViewById(R.id.title_left);
		if(btn_exit!=null){
			btn_exit.setVisibility(View.VISIBLE);
			if(listener!=null){
				btn_exit.setOnClickListener(listener);
			}
			else{
				btn_exit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.finish();
					}
				});
			}
			
			TextView btn_right1 = (TextView)activity.findViewById(R.id.title_right_one);
			RelativeLayout btn_right2 = (RelativeLayout)activity.findViewById(R.id.title_right_two);
			// While either static isAddingDrugs flag is set, a tap only shows a reminder toast.
			// Otherwise it sets Mycontants.toDrugbox and calls exitDruginfo on the application.
			btn_right2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (DrugMfrsAdapter.isAddingDrugs||DrugInfoActivity.isAddingDrugs) {
						UtilService.showToast(activity, R.string.add_reminder);
					} else {
						Mycontants.toDrugbox = true;
						BaseApplication.getInstance().exitDruginfo();
					}
	
				}
			});
			TextView num_tv = (TextView)activity.findViewById(R.id.title_right_num);
			// The count badge gets the same tap behaviour as the cart icon, so tapping either one
			// does the same thing.
			num_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (DrugMfrsAdapter.isAddingDrugs||DrugInfoActivity.isAddingDrugs) {
						UtilService.showToast(activity, R.string.add_reminder);
					} else {
						Mycontants.toDrugbox = true;
						BaseApplication.getInstance().exitDruginfo();
					}
	
				}
			});
			TextView btn_right3 = (TextView)activity.findViewById(R.id.title_right_three);

			// Visibility changes only when isShow has at least three entries. Only isShow[1] is
			// read, and it controls the cart icon and the badge together. The first and third
			// right buttons are always hidden. With null or a shorter array, the layout's own
			// visibility stays.
			if(isShow!=null&&isShow.length>=3){
				showView(btn_right1,false);
				showView(btn_right2,isShow[1]);
				showView(num_tv,isShow[1]);
				showView(btn_right3,false);
			}
		}
	}
	
	/**
	 * 显示隐藏按钮
	 * @param textView 按钮
	 * @param isShow 是否显示
	 */
	private static void showView(ViewGroup textView,boolean isShow){
		// GONE rather than INVISIBLE is used, so a hidden button also gives up its space in the
		// title bar. The two overloads below do the same for ImageView and TextView.
		if(isShow){
			textView.setVisibility(View.VISIBLE);
		}else{
			textView.setVisibility(View.GONE);
		}
	}
	/**
	 * 显示隐藏按钮
	 * @param textView 按钮
	 * @param isShow 是否显示
	 */
	private static void showView(ImageView textView,boolean isShow){
		if(isShow){
			textView.setVisibility(View.VISIBLE);
		}else{
			textView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示隐藏按钮
	 * @param textView 按钮
	 * @param isShow 是否显示
	 */
	private  static void showView(TextView textView,boolean isShow){
		if(isShow){
			textView.setVisibility(View.VISIBLE);
		}else{
			textView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 获取需要显示的字符串
	 * @param info
	 * @return 为null时返回""
	 */
	public static String getUsedData(String info){
		// This gives the same result as dealNullStr: null becomes "" and any other string is
		// returned unchanged.
		String infoStr = "";
		if(info==null)
		{
			infoStr = "";
		}
		else {
			infoStr = info;
		}
		return infoStr;
	}
	
	/**
	 * 打印log信息
	 * @param className 类名
	 * @param methodName 方法名
	 * @param showInfo 信息
	 */
	public static void showLog(String className,String methodName,String showInfo){
		boolean isShow = false;
		if(isShow){
			Log.i("lwt2", "■"+className+"■"+"---"+"■"+methodName+"■"+"---"+"■"+showInfo+"■");
		}
	}
	
	/**
	 * The resource id is resolved through the activity, so the id must name a string resource.
	 */
	public static void showToast(Activity activity,int sourceid){
		Toast.makeText(activity, activity.getString(sourceid), Toast.LENGTH_SHORT)
		.show();
	}
	public static void showToast(Activity activity,String source){
		Toast.makeText(activity, source, Toast.LENGTH_SHORT)
		.show();
	}
	@SuppressWarnings("deprecation")
	public static void showToast2(Activity activity,String source){
		Toast.makeText(activity, source, Toast.LENGTH_SHORT)
		.show();
	}
	
	/**
	 * Only null or a length of 0 count as empty. A string of spaces such as " " returns false.
	 */
	public static boolean isStrNull(String str) {
		if (str == null || str.length() < 1) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * 首次加载数据显示的进度条
	 * @param context
	 * @param progressDialog
	 */
	public static void showFirstProgressDialog(Context context, ProgressDialog progressDialog)
	{
		// Nothing happens when the dialog is null or already showing, so repeated calls do not
		// restart it. The title and message are set again on each show.
		if(progressDialog !=null && !progressDialog.isShowing()) {
			progressDialog.setTitle(context.getString(R.string.loading_first));
			progressDialog.setMessage(context.getString(R.string.waiting));
			progressDialog.show();
		}

	}

	/**
	 * 得到自定义的progressDialog
	 */
	public static Dialog createLoadingDialog(Context context, String msg)
	{

		// Only null falls back to R.string.loading. An empty string is kept and shows a blank tip.
		if(msg == null)
		{
			msg = context.getResources().getString(R.string.loading);
		}

		// 首先得到整个View
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog,
				null);
		// 获取整个布局
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		tipTextView.setText(msg);

		// 创建Dialog
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

		// The content view is the inner dialog_view layout, not the inflated root. loading_dialog
		// must hold dialog_view, tipTextView and the loadding_show_img that showLoadingDialog
		// animates.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 自定义dialog

		return loadingDialog;
	}

	/**
	 * 显示加载进度条
	 * @param context
	 * @param dialog
	 */
	public static void showLoadingDialog(Context context, Dialog dialog)	{
		// Use this only with a dialog from createLoadingDialog, because it looks up
		// loadding_show_img inside that dialog. Any exception is swallowed, so the dialog may be
		// showing without its animation, or not be shown at all, and the caller is not told.
		try {
			if (dialog != null) {
				dialog.show();
				ImageView spaceshipImage = (ImageView) dialog
						.findViewById(R.id.loadding_show_img);
				Animation hyperspaceJumpAnimation = AnimationUtils
						.loadAnimation(context, R.anim.loading_animation);
				spaceshipImage.startAnimation(hyperspaceJumpAnimation);
			}
		} catch(Exception e) {}
	}

	/**
	 * 关闭进度条
	 * @param dialog
	 */
	public static void dismissLoadingDialog(Dialog dialog) {
		// The isShowing check and the swallowed exception let this be called even when the dialog
		// was never shown.
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		catch (Exception e) {

		}
	}

	/**
	 * 得到添加成功的Dialog
	 */
	public static Dialog createSuccessDialog(Context context)
	{
		// 首先得到整个View
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_adddrug_success,null);
		// 获取整个布局
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);

		// 创建Dialog
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

		// This uses the same inner-layout pattern as createLoadingDialog, with no tip text. There
		// is no matching show helper, so the caller shows it directly.
		loadingDialog.setContentView(layout,new android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.FILL_PARENT));// 自定义dialog

		return loadingDialog;
	}

	/**
	 * 创建登陆校验Dialog
	 * @param context
	 * @return
	 */
	public static Dialog createCheckingDialog(Context context)
	{
		// 首先得到整个View
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_checking_layout,null);
		// 获取整个布局
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_viewss);

		// 创建Dialog
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

		// The checking layout's container id is dialog_viewss. showCheckingDialog expects
		// checking_dialog_img inside it.
		loadingDialog.setContentView(layout,new android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.FILL_PARENT));// 自定义dialog

		return loadingDialog;
	}

	/**
	 * 显示自定义Dialog
	 * @param context
	 * @param dialog
	 */
	public static void showCheckingDialog(Context context, Dialog dialog)
	{
		try {
			if (dialog != null) {
				dialog.show();
				ImageView imageView = (ImageView)dialog.findViewById(R.id.checking_dialog_img);
				// The image background must be an AnimationDrawable. If the cast or the lookup
				// fails, the catch swallows it after show() has already run. setOneShot(false)
				// makes the frames loop until the dialog closes.
				AnimationDrawable animationDrawable = (AnimationDrawable)imageView.getBackground();
				animationDrawable.setOneShot(false);
				animationDrawable.start();
			}
		} catch(Exception e) {}
	}

	/**
	 * 得到自定义的搜索dialog
	 * @param context
	 * @return
	 */
	public static Dialog createSearchingDialog(Context context)
	{
		// 首先得到整个View
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_searching_layout,null);
		// 获取整个布局
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_searching_view);

		// 创建Dialog
		Dialog searchingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

		// This pairs with showSearchingDialog, which needs searching_dialog_img with an
		// AnimationDrawable background in this layout.
		searchingDialog.setContentView(layout,new android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.FILL_PARENT));// 自定义dialog

		return searchingDialog;
	}

	/**
	 * 显示搜索dialog
	 * @param context
	 * @param dialog
	 */
	public static void showSearchingDialog(Context context, Dialog dialog)
	{
		try {
			if (dialog != null) {
				dialog.show();
				// This works like showCheckingDialog: the frame animation loops, and a failed
				// lookup or cast is swallowed after the dialog is shown.
				ImageView imageView = (ImageView)dialog.findViewById(R.id.searching_dialog_img);
				AnimationDrawable animationDrawable = (AnimationDrawable)imageView.getBackground();
				animationDrawable.setOneShot(false);
				animationDrawable.start();
			}
		} catch(Exception e) {}
	}


	/**
	 * 获取屏幕的高度，设置Dialog的宽度
	 * @param activity
	 * @param dialog
	 */
	public static void setDialogParams(Context activity, Dialog dialog, float heightScale, float widthScale){

		// Width uses the shorter screen side and height the longer one, so the result does not
		// depend on orientation. For example, a 1080×1920 screen with widthScale 0.8 and
		// heightScale 0.5 gives 864 px wide and 960 px high, and 1920×1080 gives the same values.
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int minWidth = (int) ( Math.min(height, width) * widthScale);
		int suitHeight = (int) ( Math.max(height, width) * heightScale);

		WindowManager.LayoutParams params =    dialog.getWindow().getAttributes();

		// 高度设置为屏幕的heightScale%
		params.height = suitHeight;
		// 宽度设置为屏幕的widthScale%
		params.width = minWidth;
		dialog.getWindow().setAttributes(params);
	}


	/**
	 * 获取屏幕的宽度，设置Dialog的宽度
	 */
	public static void setDialogWidth(Context activity, Dialog dialog, float scale, boolean isTop){

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		// With scale 0.9 on a 1080 px wide screen, the dialog is 972 px wide and its height wraps
		// its content. Gravity is changed only when isTop is true; otherwise the window's existing
		// gravity stays.
		int minWidth = (int) (width * scale);

		WindowManager.LayoutParams params =    dialog.getWindow().getAttributes();
		if (isTop)
		{
			params.gravity = Gravity.TOP;
		}

		// wrap_content
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 宽度设置为屏幕的scale*100%
		params.width = minWidth;
		dialog.getWindow().setAttributes(params);
	}

	/**
	 * 设置Dialog的出现位置和大小
	 * @param activity
	 * @param dialog
	 */
	public static void setUserDialogParams(Context activity, Dialog dialog, int tilteHeight, int dialogHeight)
	{
		DisplayMetrics displayMetrics= activity.getResources().getDisplayMetrics();
		int widthPixels= displayMetrics.widthPixels;
		int height=displayMetrics.heightPixels;

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		// The dialog is anchored to the top-right corner, so x 20 is measured from the right edge
		// and y from the top. y is tilteHeight minus 10, which places the dialog 10 px above the
		// given title height.
		dialogWindow.setGravity(Gravity.RIGHT|Gravity.TOP);
		lp.x = 20; // 新位置X坐标
		lp.y = tilteHeight - 10; // 新位置Y坐标
		// The height is capped only when dialogHeight is more than 60% of the screen height. On a
		// 1920 px screen, a dialogHeight of 1300 exceeds 1152 and lp.height becomes 1152;
		// otherwise lp.height is left as it was.
		if (dialogHeight > height * 0.6)
		{
			lp.height = (int) (height * 0.6); // 高度
		}

	}


	/**
	 * 验证邮箱输入是否合法
	 *
	 * @param mail
	 * @return
	 */
	public static boolean isMailNormal(Context context, String mail) {
		try {
			String strPattern = "^([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)*@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$";
			Pattern p = Pattern.compile(strPattern);
			Matcher m = p.matcher(mail);
			return m.matches();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 获取TextView的长度
	 * @param view
	 * @return
	 */
	@SuppressWarnings("static-access")
	public static int getWidgetWidth(View view){
		// A size of 0 with UNSPECIFIED lets the view measure its own preferred width with no
		// parent limit. This works before layout, but the result can differ from the width the
		// view gets once it is laid out.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		return view.getMeasuredWidth();
	}


	/**
	 * 检查输入是否正常
	 * @param context
	 * @param objectName
	 * @param objectValue
	 * @return
	 */
	public static boolean isInputNormal(Context context, String objectName, String objectValue)
	{
		boolean isNormal = true;
		// Because only isStrNull is checked, input made of spaces passes. The toast text is
		// objectName followed by the not_be_null string, shown for the long duration.
		if (isStrNull(objectValue))
		{
			String notNullReminder = context.getString(R.string.not_be_null);
			Toast.makeText(context, objectName + notNullReminder, Toast.LENGTH_LONG).show();
			isNormal = false;
		}
		return isNormal;
	}

	/**
	 * 获取对应数组的内容
	 *
	 * @param numStr
	 * @param nameArgs
	 * @return
	 */
	public static String getNameByNum(String numStr, String[] nameArgs) {
		// A null or non-numeric numStr becomes 0 and picks the first element. A number at or past
		// the array length returns "".
		int num = str2Integer(numStr);
		if(nameArgs == null)
		{
			return "";
		} else if(nameArgs.length <= num)
		{
			return "";
		} else
		{
			return nameArgs[num];
		}
	}

	/**
	 * <lqw>是指在数据库中回车换行标识,因有的方法不能识别,所以统一转换
	 *
	 * @param loadContent
	 * @return
	 */
	public static String getNormalTag(String loadContent)
	{
		if (loadContent == null)
		{
			return "";
		} else
		{
			String existTag = "<lqw>";
			String normalTag = "<br>";
			// replaceAll reads the tag as a regex, but "<lqw>" has no special characters, so it
			// matches literally. For example, "a<lqw>b" becomes "a<br>b".
			return loadContent.replaceAll(existTag, normalTag);
		}
	}

	/**
	 * 检查手机号码
	 * @param phone
	 * @return
	 */
	public static boolean isMobile(String phone) {
		// Exactly 11 digits are required, starting with 1 and then 3 to 9. "13812345678" passes
		// and "12812345678" fails. Null input is not handled and throws.
		return Pattern.compile("^[1][3-9][0-9]{9}$").matcher(phone)
				.matches();
	}

	/**
	 * 检查电话号码
	 * @param phone
	 * @return
	 */
	public static boolean isPhone(String phone) {
		Pattern p1 = Pattern.compile("^[0][1-9][0-9]{1,2}-[0-9]{5,10}$");
		Pattern p2 = Pattern.compile("^[1-9]{1}[0-9]{5,8}$");
		boolean matches;
		// Strings of 9 characters or fewer are checked only as local numbers (6 to 9 digits, no
		// leading 0). Longer ones must have the form 0 + 2 or 3 digits (the first not 0) + "-" +
		// 5 to 10 digits, such as "0755-1234567" or "010-62345678".
		if (phone.length() > 9) {
			matches = p1.matcher(phone).matches();
		} else {
			matches = p2.matcher(phone).matches();
		}
		return matches;
	}

	/**
	 * 检查电话号码
	 * @param phone
	 * @return
	 */
	public static boolean isPhoneNormal(String phone) {
		// Only the mobile form from isMobile is accepted; landline numbers that isPhone allows are
		// rejected.
		return isMobile(phone);
	}

	/**
	 * 经查询，返回的是否有数据
	 * @param returnData
	 * @return
	 */
	public static boolean isDataExist(String returnData)
	{
		// The literal texts "null" and "[]" are treated as no data, as a JSON response may return
		// them. "{}" or whitespace still count as data.
		if (returnData == null || "".equals(returnData) || "[]".equals(returnData) || "null".equals(returnData))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * 根据姓名获取数字
	 * @param context
	 * @param sourceId
	 * @param name
	 * @return
	 */
	public static String setStr2Num(Context context, int sourceId, String name) {
		if (name == null || "".equals(name))
		{
			return "";
		}
		else
		{
			// The string array is read as pairs, with each name directly after its number, and the
			// element before the match is returned. For example, with ["1","Male","2","Female"],
			// the name "Female" returns "2", and a name not found returns "".
			String[] nameArgs = context.getResources().getStringArray(sourceId);
			for (int i = 0; i < nameArgs.length; i++)
			{
				if (name.equals(nameArgs[i]))
				{
					return nameArgs[i - 1];
				}
			}
			return "";
		}
	}

	/**
	 * 判断是否是数字
	 * @param text
	 * @return
	 */
	public static boolean isNumeric(String text) {
		// The "*" quantifier lets the empty string match, so "" returns true. Only ASCII digits
		// pass, so "-1" and "1.5" return false.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(text).matches();
	}

	/**
	 * 把string转换成int
	 * @param count
	 * @return
	 */
	public static int str2Integer(String count) {
		if (count == null || "".equals(count)) {
			return 0;
		} else {
			try {
				// Integer.valueOf accepts a leading sign, so "-3" gives -3. Values outside the int
				// range, or text with spaces or decimals, throw NumberFormatException and give 0.
				return Integer.valueOf(count);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	/**
	 * 把字符串的价格转换成float
	 * @param price
	 * @return
	 */
	public static float getFloatPrice(String price) {
		// A missing price and a price of zero both give 0, so callers cannot tell them apart from
		// the result.
		if (price == null || "".equals(price)) {
			return 0;
		} else {
			try {
				// "12" gives 12.0 and "12.5" gives 12.5. Text that is no number yields 0.
				return Float.valueOf(price);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	/**
	 * 设置要显示的数据
	 *
	 * @param keyword
	 * @param showList
	 * @return
	 */
	public static ArrayList<PresetDataBean> getNeedShowData(String keyword, ArrayList<PresetDataBean> showList)
	{

		if (!TextUtils.isEmpty(keyword))
		{
			// Parts of the comma-separated keyword are trimmed before they are compared. For
			// example, the keyword "a, b" matches the names "a" and "b".
			String[] keywordArgs = keyword.split(",");
			if (keywordArgs != null && showList != null)
			{
				for (int j = 0; j < showList.size(); j++)
				{
					for (int i = 0; i < keywordArgs.length; i++)
					{
						// Matching beans are renamed to Mycontants.unUsedData in place, so the
						// caller's beans are changed. A bean whose name already equals unUsedData
						// is also left out of the new list.
						if (showList.get(j).getName().equals(keywordArgs[i].trim()))
						{
							showList.get(j).setName(Mycontants.unUsedData);
							break;
						}
					}
				}
				ArrayList<PresetDataBean> newList = new ArrayList<PresetDataBean>();
				for (PresetDataBean bean : showList)
				{
					if (!Mycontants.unUsedData.equals(bean.getName()))
					{
						newList.add(bean);
					}
				}
				// For example, with keyword "a, b" and names [a, c, b], the result is [c], while
				// showList still holds all three beans with a and b renamed. An empty keyword or a
				// null list returns showList itself.
				return newList;
			}
		}
		return showList;
	}

	/**
	 * 当传入的字符串为空时，设置成""
	 * @param content
	 * @return
	 */
	public static String dealNullStr(String content)
	{
		return content == null ? "": content;
	}
	/**
	 * 设置推荐的参数
	 */
	public static JSONArray setFormParam() {

		JSONArray jsonArray = new JSONArray();
		// Each int of Mycontants.screenArgs is stored as a string at the same index. For example,
		// {0, 3} becomes ["0","3"].
		for (int i = 0; i < Mycontants.screenArgs.length; i++)
		{
			try {
				jsonArray.put(i, String.valueOf(Mycontants.screenArgs[i]));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonArray;
	}

	/**
	 * 判断是否有值被选中
	 *
	 * @return
	 */
	public static boolean isScreenSelected()
	{
		boolean isSelected = false;
		int[] screenArgs = Mycontants.screenArgs;
		// The result is true as soon as any entry differs from Mycontants.unUsedIndex. An empty
		// array gives false.
		for (int i : screenArgs)
		{
			if (i != Mycontants.unUsedIndex)
			{
				isSelected = true;
				break;
			}
		}
		return isSelected;
	}

	/**
	 * 判断设置的生日是否能用,不能大于当前日期
	 * @param selectedDate
	 * @return
	 */
	public static boolean isBirthdayUsed(String selectedDate)
	{
		boolean canBeUsed = false;
		// Slashes are turned into dashes, so both separators are accepted. A parsed date is
		// midnight of that day, so today's date passes. Unparseable text returns false.
		selectedDate = selectedDate.replace("/", "-");
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		try
		{
			Date selectDate = sdf.parse(selectedDate);
			long selectDateMillons = selectDate.getTime();

			Date nowDateTime = new Date();
			long nowDate = nowDateTime.getTime();

			if (selectDateMillons <= nowDate)
			{
				canBeUsed = true;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return canBeUsed;
	}
	/**
	 * 设置购物车数量标记
	 */
	public static void setShoppingNum(final Activity context) {
		// With the hasUsedCount preference set, the count is fetched over the network and the
		// badge updates later in the listener. Otherwise it is read from the local database right
		// away. A count of 0 or less hides the badge, 1 to 99 shows the number, and larger counts
		// show "99+", so 150 shows "99+".
		final ShoppingCarManager manager = new ShoppingCarManager(context);
		final TextView num_tv = (TextView) context
				.findViewById(R.id.title_right_num);
		if (num_tv != null) {

			if (SharedPrefenceUtil.hasUsedCount(context)) {

				// 设置获取数量成功后的监听
				manager.setNumListener(new ShoppingCarManager.GetNumListener() {
					@Override
					public void getNum(int num) {
						if (num <= 0) {
							num_tv.setVisibility(View.GONE);
						} else {
							if (num > 0 && num <= 99) {
								num_tv.setVisibility(View.VISIBLE);
								num_tv.setText(String.valueOf(num));
							} else {
								num_tv.setVisibility(View.VISIBLE);
								num_tv.setText("99+");
							}
						}
					}
				});
				// 请求网络获取
				manager.downloadDrugsNum();
			} else {
				// 加载本地数据库
				int count = manager.getShoppingNum();
				if (count <= 0) {
					num_tv.setVisibility(View.GONE);
				} else {
					if (count > 0 && count <= 99) {
						num_tv.setVisibility(View.VISIBLE);
						num_tv.setText(String.valueOf(count));
					} else {
						num_tv.setVisibility(View.VISIBLE);
						num_tv.setText("99+");
					}
				}
			}
		}

	}

	/**
	 * 设置购物车数量标记
	 */
	public static void setDrugNumForMain(final Activity context, final TextView num_tv) {
		// This works the same way as setShoppingNum, except that the badge view comes from the
		// caller instead of the title_right_num lookup.
		final ShoppingCarManager manager = new ShoppingCarManager(context);
		if (num_tv != null) {

			if (SharedPrefenceUtil.hasUsedCount(context)) {

				// 设置获取数量成功后的监听
				manager.setNumListener(new ShoppingCarManager.GetNumListener() {
					@Override
					public void getNum(int num) {
						if (num <= 0) {
							num_tv.setVisibility(View.GONE);
						} else {
							if (num > 0 && num <= 99) {
								num_tv.setVisibility(View.VISIBLE);
								num_tv.setText(String.valueOf(num));
							} else {
								num_tv.setVisibility(View.VISIBLE);
								num_tv.setText("99+");
							}
						}
					}
				});
				// 请求网络获取
				manager.downloadDrugsNum();
			} else {
				// 加载本地数据库
				int count = manager.getShoppingNum();
				if (count <= 0) {
					num_tv.setVisibility(View.GONE);
				} else {
					if (count > 0 && count <= 99) {
						num_tv.setVisibility(View.VISIBLE);
						num_tv.setText(String.valueOf(count));
					} else {
						num_tv.setVisibility(View.VISIBLE);
						num_tv.setText("99+");
					}
				}
			}
		}

	}


	/**
	 * 获取购物车位置，以屏幕中心到控件中心为动画位移位置
	 * 
	 * @param context
	 * @return
	 */
	@SuppressWarnings({ "static-access", "deprecation", "unused" })
	public static float[] getToPosition(Activity context, RelativeLayout tv) {

		// 购物车相对不动，获取其绝对位置
		int[] location = new int[2];
		// getLocationOnScreen gives the top-left corner, so half the measured size is added to
		// reach the centre. With UNSPECIFIED the measured size is the view's preferred size. For
		// example, a screen 1080 px wide, tvX 1000 and width 80 give (1000 + 40 - 540) / 540 * 0.5
		// ≈ 0.463, which equals 500 / 1080.
		tv.getLocationOnScreen(location);
		int tvX = location[0];
		int tvY = location[1];
		// 获取meta中总宽度和总高度
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// 获取控件在屏幕上的宽高
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		tv.measure(w, h);
		int tvHeight = tv.getMeasuredHeight();
		float halfTvHeight = (float) (tvHeight * 0.5);
		int tvWidth = tv.getMeasuredWidth();
		float halfTvWidth = (float) (tvWidth * 0.5);
		float halfScreenWidth = (float) (screenWidth * 0.5);
		float toX = tvX + halfTvWidth - halfScreenWidth;
		float finalToX = (float) (toX / halfScreenWidth * 0.5);
		float halfScreenHeight = (float) (screenHeight * 0.5);
		// The vertical offset runs from the screen centre to the view's centre. The result is again
		// toY / screenHeight: with a 1920 px screen, tvY 60 and a 100 px tall view, (60 + 50 -
		// 960) / 960 * 0.5 ≈ -0.44.
		float toY = tvY + halfTvHeight - halfScreenHeight;
		float finalToY = (float) (toY / halfScreenHeight * 0.5);
		return new float[] { finalToX, finalToY };
	}

	/**
	 * 获取购物车位置，以起始控件到控件中间
	 * 
	 * @param context
	 * @return
	 */
	@SuppressWarnings({ "static-access", "deprecation", "unused" })
	public static float[] getToPosition2(Activity context, TextView fromTv,
			RelativeLayout toTv) {

		// 起始控件，获取其绝对位置
		int[] fromLocation = new int[2];
		// Both positions are top-left corners on screen, and the target is raised by half of
		// toTv's measured height. For example, with a screen 1080 px wide, fromX 200 and toX 980,
		// finalToX is (780 + 8) / 1080 ≈ 0.730.
		fromTv.getLocationOnScreen(fromLocation);
		float fromTvX = fromLocation[0];
		float fromTvY = fromLocation[1];
		// 目标控件，获取其绝对位置
		int[] toLocation = new int[2];
		toTv.getLocationOnScreen(toLocation);
		float toTvX = toLocation[0];
		float toTvY = toLocation[1];
		// 获取meta中总宽度和总高度
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// 获取控件在屏幕上的宽高
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		toTv.measure(w, h);
		int tvHeight = toTv.getMeasuredHeight();
		float halfTvHeight = (float) (tvHeight * 0.5);
		int tvWidth = toTv.getMeasuredWidth();
		float f = (float) (tvWidth * 0.15);
		// 获取移动的位置（final To）
		float finalToX = ((toTvX - fromTvX) + 8) / screenWidth;
		float finalToY = (toTvY - halfTvHeight - fromTvY) / screenHeight;
		// The vertical fraction is then raised by 3% of (1 + finalToY). With a 1920 px screen,
		// fromTvY 1500, toTvY 60 and a 100 px tall target, (60 - 50 - 1500) / 1920 ≈ -0.776, and
		// adding (1 - 0.776) * 0.03 gives ≈ -0.769.
		finalToY += (1 + finalToY) * 0.03;
		return new float[] { finalToX, finalToY };
	}


	/**
	 * 设置要传的参数
	 *
	 * @param context
	 * @param userNewBean
	 * @param highSearchBean
	 * @return
	 */
	public static JSONArray getSearchNameList(Context context, UserNewBean userNewBean, HighSearchBean highSearchBean)
	{
		HighGradeManager highManager = new HighGradeManager(context);
		Gson gson = new Gson();
		JSONArray array = null;
		// The ten entries sit in a fixed order: object name, HighGradeManager parameters 1 to 3,
		// liver, kidney, disease history, irritation, sex, and female disease. getSearchIdList
		// uses the same order, so the two arrays line up index by index. A JSONException leaves
		// the result null.
		ArrayList<String> nameList = new ArrayList<String>();
		try {
			nameList.add(userNewBean.getObjectName());
			nameList.add(highManager.getSqmParam(1, highSearchBean));
			nameList.add(highManager.getSqmParam(2, highSearchBean));
			nameList.add(highManager.getSqmParam(3, highSearchBean));

			nameList.add(userNewBean.getLiverName());
			nameList.add(userNewBean.getKidneyName());
			nameList.add(userNewBean.getDiseaseHisName());
			nameList.add(userNewBean.getIrriName());
			nameList.add(userNewBean.getSexName());
			nameList.add(userNewBean.getFemaleDiseaseName());
			array = new JSONArray(gson.toJson(nameList));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}


	/**
	 * 设置要传的id参数
	 * @param context
	 * @param userNewBean
	 * @param highSearchBean
	 * @return
	 */
	public static JSONArray getSearchIdList(Context context, UserNewBean userNewBean, HighSearchBean highSearchBean)
	{
		HighGradeManager highManager = new HighGradeManager(context);
		RelateManager relateManager = new RelateManager(context);
		Gson gson = new Gson();
		JSONArray array = null;
		ArrayList<String> IdList = new ArrayList<String>();
		try {
			// The object, sex and female-disease ids are mapped through RelateManager.getSearchId.
			// Liver and kidney use getSearchLiverId with both the id and the name. Disease history
			// and irritation ids are added unchanged.
			IdList.add(relateManager.getSearchId(userNewBean.getObjectId()));

			IdList.add(highManager.getSqlVParam(1, highSearchBean));
			IdList.add(highManager.getSqlVParam(2, highSearchBean));
			IdList.add(highManager.getSqlVParam(3, highSearchBean));

			IdList.add(relateManager.getSearchLiverId(userNewBean.getLiverId(), userNewBean.getLiverName()));
			IdList.add(relateManager.getSearchLiverId(userNewBean.getKidneyId(), userNewBean.getKidneyName()));
			IdList.add(userNewBean.getDiseaseHisId());
			IdList.add(userNewBean.getIrriId());
			IdList.add(relateManager.getSearchId(userNewBean.getSexId()));
			IdList.add(relateManager.getSearchId(userNewBean.getFemaleDiseaseId()));
			array = new JSONArray(gson.toJson(IdList));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * 获取显示症状的TextView
	 *
	 * @param context
	 * @return
	 */
	@SuppressLint("ResourceAsColor")
	public static SymptomTextView getKeywordTv(Context context)
	{
		// A new tag view is built on each call, with the sel_tag background, white 14-unit text
		// and centred gravity. The margins are row_padding on top and main_tag_margin_left_side on
		// the right. The params are LinearLayout ones, so the view is meant for a LinearLayout
		// parent.
		SymptomTextView keywordTv = new SymptomTextView(context);
		keywordTv.setBackgroundResource(R.drawable.sel_tag);
		keywordTv.setTextSize(14);
		keywordTv.setTextColor(context.getResources().getColor(R.color.white));

		keywordTv.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int marginLen = (int)context.getResources().getDimension(R.dimen.row_padding);
		int marginLeft = (int)context.getResources().getDimension(R.dimen.main_tag_margin_left_side);
		lp1.setMargins(0, marginLen, marginLeft, 0);
		keywordTv.setLayoutParams(lp1);
		return keywordTv;
	}

	/**
	 * 验证昵称是否合法
	 * @param name
	 * @param minNum
	 * @param maxNum
	 * @return
	 */
	public static boolean isNameLawful(String name, int minNum, int maxNum)
	{
		// Each character outside 0x00 to 0xFF counts as two and every other character as one, and
		// both bounds are inclusive. For example, two ASCII letters plus two CJK characters
		// measure 2 + 4 = 6, which passes for minNum 4 and maxNum 16.
		return name.replaceAll("[^\\x00-\\xff]", "**").length() >= minNum && name.replaceAll("[^\\x00-\\xff]", "**").length() <= maxNum;
	}

	/**
	 * 根据生日获取年龄
	 * @param context
	 * @param birthdayStr
	 * @return
	 */
	public static int getAge(Context context, String birthdayStr)
	{
		UserCreateManager userManager = new UserCreateManager(context);

				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		int age = 0;
			// A null or unparseable birthday is caught and returns 0.
			try {
				Date birthday = sdf.parse(birthdayStr);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(birthday);
				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based and getAgeByBirthday takes 1 to 12, so one is added.
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				age = userManager.getAgeByBirthday(year, month, day);
			}catch (Exception e){}
		return age;

	}

    public static void showBeanInfo(Context context, String methodName, UserNewBean userNewBean)
    {
    }

    /**
     * This is an inner, non-static class, so an instance needs an enclosing UtilService object.
     */
    class DrugBoxListener implements View.OnClickListener {

		Activity context = null;

		public DrugBoxListener(Activity context) {
			this.context = context;
		}

		@Override
		public void onClick(View v) {
		}
	}
}
