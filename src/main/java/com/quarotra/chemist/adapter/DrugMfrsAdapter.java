/*
 * Binds a list of manufacturer drug entries to rows that show an image, name, packaging, price and
 * maker, and gives each row an add-to-cart button. A click turns the row's bean into a
 * DrugDetailedInfoBean and checks the local quantity limit. It then flies an icon from the button
 * toward the top cart button. After that, the drug is either saved locally or, when
 * SharedPrefenceUtil.hasUsedCount is true, sent through a server check whose result comes back in
 * onCheckComplet, followed by an upload that happens directly or after the user confirms a
 * conflict dialog. The fields currentBean, checkUnUesdIds, checkResult and drugConfilt carry state
 * between these steps.
 */
package com.quarotra.chemist.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarotra.chemist.R;
import com.quarotra.chemist.activity.DrugMfrsActivity;
import com.quarotra.chemist.activity.GlobalActivity;
import com.quarotra.chemist.bean.DrugDetailedInfoBean;
import com.quarotra.chemist.bean.MfrsDrugsInfoBean;
import com.quarotra.chemist.bean.UploadDruginfoBean;
import com.quarotra.chemist.loadimg.AsyncImageLoader;
import com.quarotra.chemist.manager.ShoppingCarManager;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.SharedPrefenceUtil;
import com.quarotra.chemist.util.UtilService;
import com.quarotra.chemist.view.ImageUtil;
import com.quarotra.chemist.view.ShoppingBtn;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生产厂家详情listview适配器
 */

public class DrugMfrsAdapter extends BaseAdapter implements ShoppingCarManager.CheckCompletListener{
	private LayoutInflater mInflater;
	private ListView listView;
	private ArrayList<MfrsDrugsInfoBean> dataList;
	private DrugMfrsAdapter.ViewHolder viewHolder;
	private AsyncImageLoader asyncImageLoader;

	/**
	 * The activity supplies the title-bar views, the animated icon and the dialogs, and its
	 * isFinishing state decides whether any dialog is shown.
	 */
	private DrugMfrsActivity context;
	// 加入购物车动画是否空闲
	private boolean isAnimaUsed = true;
	/**
	 * This field is static, so every adapter instance shares it, and each constructor call
	 * replaces it; it is the target the add-to-cart icon flies toward.
	 */
	private static RelativeLayout topShopCarBtn;
	private static Animation mAnimation;
	private TextView goinBoxTv;
	/**
	 * One manager per adapter; the constructor registers this adapter as its check listener, so
	 * server check results arrive in onCheckComplet.
	 */
	ShoppingCarManager manager ;
	/**
	 * Shown during an upload that follows a confirmed conflict, and dismissed by the drug-change
	 * callback.
	 */
	private Dialog progressDialog;

	public DrugMfrsAdapter(DrugMfrsActivity context,
			ArrayList<MfrsDrugsInfoBean> dataList, ListView listView) {
		this.context = context;
		this.dataList = dataList;
		mInflater = LayoutInflater.from(context);
		asyncImageLoader = new AsyncImageLoader();
		manager = new ShoppingCarManager(context);
		manager.setCheckCompletListener(this);
		// Runs once a drug has been stored. It refreshes the cart count, then, only while the
		// activity is alive, closes both loading dialogs, clears isAddingDrugs, sets the global
		// hasAddDrugs flag and shows the short success dialog.
		manager.setDrugChangeListener(new ShoppingCarManager.DrugChangeListener() {

			@Override
			public void onDrugChange(int flag) {
				UtilService.setShoppingNum(context);
				if(context!=null&&!context.isFinishing()){
					UtilService.dismissLoadingDialog(progressDialog);
					UtilService.dismissLoadingDialog(checkingDialog);
					isAddingDrugs = false;
					Mycontants.hasAddDrugs = true;
					showNextStepDialog("");
				}
			}
		});
		this.listView = listView;
		mAnimation = AnimationUtils.loadAnimation(context, R.anim.cart_anim);
		// These views are looked up in the activity's layout, so the activity must already have
		// set a content view that contains these ids.
		topShopCarBtn = (RelativeLayout) context
				.findViewById(R.id.title_right_two);
		goinBoxTv = (TextView) context.findViewById(R.id.gonin_box_tv);
		// Both dialogs are created once here and reused for every add.
		progressDialog = UtilService.createLoadingDialog(context, null);
		checkingDialog = UtilService.createCheckingDialog(context);
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * 用于创建每个位置绑定的自定义视图
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is stored in the row's tag, so findViewById runs only when a new row is
		// inflated.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.drugmfrs_list_item, null);
			viewHolder.drugsPicture = (ImageView) convertView
					.findViewById(R.id.drug_mfrs_picture);
			viewHolder.drugsName = (TextView) convertView
					.findViewById(R.id.drug_name_tv);
			viewHolder.drugPackages = (TextView) convertView
					.findViewById(R.id.drug_packages_tv);
			viewHolder.drugsPrice = (TextView) convertView
					.findViewById(R.id.drugprice_tv);
			viewHolder.drugsMader = (TextView) convertView
					.findViewById(R.id.drug_mader_tv);
			// 购物车按钮
			viewHolder.shoppingCarBtn = (ShoppingBtn) convertView
					.findViewById(R.id.buy_btn);
			// One shared listener serves every button; it finds the row through the index stored
			// on the ShoppingBtn, which is why that index must be refreshed on each bind.
			viewHolder.shoppingCarBtn.setOnClickListener(ShoppingClickListener);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 复用的视图也要更新按钮对应的位置
		viewHolder.shoppingCarBtn.setIndex(position);
		
		String imageUrl = dataList.get(position).getDrugImgPath();
		// Full URL = IMG_URL + size segment + relative path. It is also put on the ImageView as a
		// tag, so the async callback can find the view that still shows this URL.
		imageUrl = Mycontants.URLCLASS.IMG_URL
				+ ImageUtil.getDrugImageSize(context, 1) + imageUrl;
		viewHolder.drugsPicture.setTag(imageUrl);
		Drawable cachedImage = asyncImageLoader.loadDrawable(context, imageUrl,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// If the row has been recycled to another URL, no view carries this tag,
						// so a late image is not put on the wrong row.
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(imageUrl);
						Log.i("test","Drawable cachedImage = asyncImageLoader.loadDrawable( )-->");
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});

		// A null result means the image is still loading; the placeholder stops a recycled row
		// from keeping the previous drug's picture.
		if (cachedImage == null) {
			viewHolder.drugsPicture.setImageResource(R.drawable.drug_img_default);
		} else {
			viewHolder.drugsPicture.setImageDrawable(cachedImage);
		}

		viewHolder.drugsName.setText(dataList.get(position).getTradeName());
		String packageName = dataList.get(position).getPackages();
		viewHolder.drugPackages.setText(Html.fromHtml(packageName==null?"":packageName));
		String price = dataList.get(position).getPrice();
		// Only a non-empty price gets the currency sign, e.g. "12.5" becomes "￥12.5"; a null or
		// empty price is passed through unchanged.
		if(price != null && !"".equals(price)){
			price = "￥"+price;
		}
		viewHolder.drugsPrice.setText(price);
		viewHolder.drugsMader.setText(dataList.get(position).getMader());

		return convertView;
	}

	/**
	 * Caches one row's child views between getView calls.
	 */
	public class ViewHolder {
		public ImageView drugsPicture;
		public TextView drugsName;
		public TextView drugPackages;
		public TextView drugsPrice;
		public TextView drugsMader;
		public ShoppingBtn shoppingCarBtn;
	}
	View.OnClickListener ShoppingClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// Only one add-to-cart animation runs at a time. The flag is cleared when the
				// animation ends, when the quantity check rejects the add, or when the drug cannot
				// be read (a price that does not parse).
				if (isAnimaUsed)
				{
					isAnimaUsed = false;
					int index = ((ShoppingBtn) v).getIndex();
					DrugDetailedInfoBean beanInfo = getBeinInfo(dataList.get(index));
					// When this is false, a toast is shown and the lock is released at once, so no
					// animation runs.
					Boolean isSuit = isDrugNumSuit( beanInfo);
					if(isSuit)
					{
						// Set before the animation starts. It is cleared by the drug-change
						// callback or by Cancel in the conflict dialog, and while it is set the
						// title listener blocks opening the cart.
						isAddingDrugs = true;
						shoppingDrugs(v,beanInfo);
					}
					else{
						UtilService.showToast(context, R.string.single_num_reminder);
						isAnimaUsed = true;
					}
						
				}
			} catch (Exception e) {
				isAnimaUsed = true;
			}
		}

	};
	/**
	 * Checks the quantity only when hasUsedCount is false: with a maximum of 5 and 5 already saved
	 * locally it returns false, with 4 saved it returns true. When hasUsedCount is true it returns
	 * true, and the server check decides instead.
	 */
	private boolean isDrugNumSuit(DrugDetailedInfoBean beanInfo)
	{
		boolean isSuit = true;
		if(!SharedPrefenceUtil.hasUsedCount(context)){
			int localnum = manager.getSingleNum(beanInfo.getDrugId());
			if( localnum >= Mycontants.singleDrugMaxNum)
				isSuit = false;
			else 
				isSuit = true;
		}
		return isSuit;		
	}
	/**
	 * Copies the list bean into the detailed bean used by the cart. Double.valueOf throws on a
	 * null or non-numeric price, which the click listener catches.
	 */
	private static DrugDetailedInfoBean getBeinInfo(MfrsDrugsInfoBean bean)
	{
		DrugDetailedInfoBean beanInfo = new DrugDetailedInfoBean();
		beanInfo.setDrugId(bean.getDrugId());
		beanInfo.setDrugName(bean.getTradeName());
		beanInfo.setPack(bean.getPackages());
		beanInfo.setDosageForm(bean.getDrugForm());
		beanInfo.setPrice(Double.valueOf(bean.getPrice()));
		beanInfo.setImgPath(bean.getDrugImgPath());
		return beanInfo;
	}
	/**
	 * Static, so the flag is shared by every adapter instance and survives a new adapter being
	 * built.
	 */
	public static boolean isAddingDrugs = false;
	private Dialog checkingDialog;
	/**
	 * Filled from the last conflicting check result and passed to uploadNewDrug when the user
	 * confirms.
	 */
	private String checkUnUesdIds;
	private String checkResult;
	/**
	 * Places the animated icon over the pressed button and moves it toward the top cart button.
	 */
	private void shoppingDrugs(View v,DrugDetailedInfoBean beanInfo) {

		TextView aniTv = (TextView) context.findViewById(R.id.mfrs_anim_icon);

		int[] start_location = new int[2];
		// These are screen coordinates, used below as margins for the icon.
		v.getLocationOnScreen(start_location);
		int fromTvX = start_location[0];
		int fromTvY = start_location[1];
		// 计算上下名字的TextView的高度
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// Measuring with UNSPECIFIED gives the button's natural size, even before the view has
		// been laid out.
		v.measure(w, h);// 重新计算控件的宽高
		int tvHeight = v.getMeasuredHeight();
		// For example, a 40 px high, 80 px wide button gives 10 and 20, so the icon starts 20 px
		// right of the button's left edge and 10 px above its top.
		int halfTvHeight = (int) (tvHeight * 0.25);// 获得高度的变化范围，让动画的起点和结束点更好看
		int tvWidth = v.getMeasuredWidth();
		int halfTvWidth = (int) (tvWidth * 0.25);

		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(v.getLayoutParams());
		margin.setMargins(fromTvX + halfTvWidth, fromTvY - halfTvHeight, 0, 0);// 让它出现到textview的上方
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(margin);
		aniTv.setLayoutParams(layoutParams);
		//动画执行位置
		TranslateAnimation translateAni = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				UtilService.getToPosition2(context, (TextView) v,
						topShopCarBtn)[0], Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT,
				UtilService.getToPosition2(context, (TextView) v,
						topShopCarBtn)[1]);
		// On end the icon is hidden and the lock is released. With hasUsedCount
		// the drug goes through the server duplicate check; otherwise one unit is saved locally.
		translateAni.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				aniTv.setVisibility(View.GONE);
				isAnimaUsed = true;
				if (SharedPrefenceUtil.hasUsedCount(context)) {
					up2Server(beanInfo,Mycontants.IntegerFlag.shopping_check.getFlag());
					// Saved so that parseCheckResult and the conflict dialog's OK button can
					// upload the same drug.
					currentBean = beanInfo;
				} else {
					manager.saveData2Local(context, beanInfo, 1);
				}
			}
		});

		// 加小图标动画
		AnimationSet animation_set = new AnimationSet(true);
		translateAni.setDuration(1000);
		animation_set.addAnimation(mAnimation);// 从父到子
		animation_set.addAnimation(translateAni);

		// The icon is made visible before the animation starts so that the movement can be seen.
		aniTv.setVisibility(View.VISIBLE);// 触发动画

		aniTv.startAnimation(animation_set);
	}

	private DrugDetailedInfoBean currentBean;
	/**
	 * Sends one drug with a quantity of 1, and singleTotal is 1 × price as a string, e.g. 12.5
	 * gives "12.5". The flag chooses between the check request and the upload. The upload reuses
	 * the stored conflict ids and report, and shows the progress dialog only after a conflict was
	 * confirmed.
	 */
	private void up2Server(DrugDetailedInfoBean beanInfo,int flag) {
		int num = 1;
		ArrayList<UploadDruginfoBean> mList = new ArrayList<UploadDruginfoBean>();
		UploadDruginfoBean bean = new UploadDruginfoBean();
		bean.setDrugId(manager.parseStr2L(beanInfo.getDrugId()));
		bean.setNum(manager.parseIn2Str(num));
		bean.setKeyword(Mycontants.keyWord);
		double singlePrice = beanInfo.getPrice();
		bean.setSingleTotal(String.valueOf(num * singlePrice));
		mList.add(bean);
		if(flag == Mycontants.IntegerFlag.shopping_check.getFlag()){
			manager.executeCheck(mList);
			UtilService.showCheckingDialog(context, checkingDialog);
		}
		else if(flag == Mycontants.IntegerFlag.shopping_upload.getFlag()){
			manager.uploadNewDrug(mList,checkUnUesdIds,checkResult);
			if(drugConfilt){
				UtilService.showLoadingDialog(context, progressDialog);
			}
		}
		}
	@Override
	public void onCheckComplet(String checkResult) {
		parseCheckResult(checkResult);
		
	}
	private boolean drugConfilt = false;
	Dialog checkResultDialog ;
	/**
	 * Empty data means no conflict, so the drug is uploaded at once while the checking dialog
	 * stays up until the change callback closes it. Otherwise the first JSON object's affected ids
	 * and report are stored and the user is asked. A JSON error is only printed, and no dialog
	 * appears.
	 */
	private void parseCheckResult(String result)
	{
		if(!UtilService.isDataExist(result)){
			drugConfilt = false;
			up2Server(currentBean,Mycontants.IntegerFlag.shopping_upload.getFlag());
		}else{
			UtilService.dismissLoadingDialog(checkingDialog);
			drugConfilt = true;
			try {
				JSONArray jsonArray = new JSONArray(result);
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				String idStr = jsonObject.getString(Mycontants.NetOperaParam.affectSellIds.getParam());
				String resultStr = jsonObject.getString(Mycontants.NetOperaParam.resultReport.getParam());
				checkUnUesdIds = idStr;
				//保存冲突结果
				checkResult = resultStr;
				showCheckedDialog(checkResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	//显示查重提示对话框，选择是否覆盖已有数据
	private void showCheckedDialog(String reminderStr)
	{
		// At most one conflict dialog is shown at a time, and only while the activity is alive.
		if((checkResultDialog == null|| !checkResultDialog.isShowing())&&context!=null &&!context.isFinishing()){
		View layout = mInflater.inflate(R.layout.dialog_drugcheck_reminder, null);
		TextView reminderTv = (TextView)layout. findViewById(R.id.reminder_tv);
		// The report text is rendered as HTML.
		reminderTv.setText(Html.fromHtml(reminderStr));
		Button ok_btn = (Button) layout   
				.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Confirming uploads the stored drug with the conflict ids and report; drugConfilt
				// is true here, so the progress dialog appears.
				up2Server(currentBean, Mycontants.IntegerFlag.shopping_upload.getFlag());
				try{
					checkResultDialog.dismiss();
				}catch(Exception e){}
			}
		});
		Button cancel_btn = (Button) layout   
				.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Cancelling uploads nothing and clears isAddingDrugs, so the cart can be opened
				// again.
				isAddingDrugs = false;
				try{
					checkResultDialog.dismiss();
				}catch(Exception e){}
			}
		});
		checkResultDialog = new Dialog(context, R.style.MyDialog);
		checkResultDialog.setContentView(layout);
		UtilService.setDialogWidth(context, checkResultDialog,
				0.9f, false);
		checkResultDialog.show();
		}
	}
	
	Dialog nextStepDialog ;
	private void showNextStepDialog(String reminderStr)
	{
		// The success dialog closes itself after 1300 ms, and the Timer cancels itself afterwards
		// so its thread ends.
		if((nextStepDialog == null|| !nextStepDialog.isShowing())&&context!=null &&!context.isFinishing()){
		nextStepDialog = UtilService.createSuccessDialog(context);
		nextStepDialog.show();
		
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try{
				nextStepDialog.dismiss();
				timer.cancel();
				}catch(Exception e){}
			}
		}, 1300);
		}
	}
	 /**
	  * While an add is in progress, a reminder toast is shown; otherwise GlobalActivity opens with
	  * the flag that asks for the shopping cart.
	  */
	 View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(isAddingDrugs)
					UtilService.showToast(context, R.string.add_reminder);
				else{
					 Intent intent = new Intent(context,GlobalActivity.class);
					 intent.putExtra(Mycontants.ActivityPassParam.isToShoppingActivity.getPassParam(), true);
					 context.startActivity(intent);
				}
			}
		};		private void initTitleListener() {
			TextView titleView = (TextView) context.findViewById(R.id.title_tv);
			if (titleView != null) {
				titleView.setText(context.getResources().getString(R.string.drug_list));
			}
		    // The cart button and the count label both use the same guarded listener.
		    RelativeLayout btn_right2 = (RelativeLayout)context.findViewById(R.id.title_right_two);
		    btn_right2.setOnClickListener(listener);
		    // 数量
			TextView num_tv = (TextView) context.findViewById(R.id.title_right_num);
			num_tv.setOnClickListener(listener);
		}
}
