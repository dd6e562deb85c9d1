/*
 * Backs a list of drugs in a drug box, showing each row's name, price, count, warning icon and an
 * image loaded in the background. Tapping a row's delete button opens a confirmation dialog, and
 * tapping its count opens a bottom dialog where the count can be changed. Both paths store the
 * acted-on row in the shared position field and send the change through ShoppingCarManager. When
 * the manager's change listener fires, or when a delete or modify broadcast reaches the inner
 * receiver, the adapter updates drugList from that position and the stored shopBean, and the
 * fragment reloads its data.
 */
package com.quarotra.chemist.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarotra.chemist.R;
import com.quarotra.chemist.bean.DrugboxBean;
import com.quarotra.chemist.bean.DrugboxDrugBean;
import com.quarotra.chemist.bean.UploadDruginfoBean;
import com.quarotra.chemist.fragment.DrugBoxFragment;
import com.quarotra.chemist.loadimg.AsyncImageLoader;
import com.quarotra.chemist.manager.ShoppingCarManager;
import com.quarotra.chemist.util.SharedPrefenceUtil;
import com.quarotra.chemist.util.UtilService;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.view.ImageUtil;
import com.quarotra.chemist.view.MyListView;

import java.util.ArrayList;

public class DrugBoxAdapter extends ArrayAdapter<DrugboxDrugBean>{
	/**
	 * The person id is sent with every delete and count change.
	 */
	private String personId;
	/**
	 * This is the same list object handed to the superclass, so removing from it changes what the
	 * adapter shows.
	 */
	private ArrayList<DrugboxDrugBean> drugList;
	/**
	 * Drug ids in this list get the warning icon, and a null list means no row shows it.
	 */
	private ArrayList<Integer> warningIdList;
	private Activity context;
	private DrugBoxFragment fragment;
	private LayoutInflater mInflater;
	private AsyncImageLoader asyncImageLoader;
	private Dialog shoppingDialog;
	private ShoppingCarManager manager;
	/**
	 * This field is reassigned on every getView call, so it is only meaningful inside that call.
	 */
	private ViewHolder viewHolder;
	private MyBroadcastReceive receiver;
	private IntentFilter intentFilter;
	/**
	 * The row the user last acted on; the receiver uses it to pick which item to remove or update.
	 */
	private int position;
	/**
	 * The bean whose count was last confirmed, and the source of the new count when a modify
	 * broadcast arrives.
	 */
	private DrugboxDrugBean shopBean;
	private MyListView data_lv;
	public DrugBoxAdapter(Activity context,MyListView listView,DrugboxBean drugboxBean,DrugBoxFragment fragment) {
		super(context, 0, drugboxBean.getCartDetailUps());
		this.personId = drugboxBean.getPersonId();
		this.drugList = drugboxBean.getCartDetailUps();
		this.warningIdList = drugboxBean.getIdList();
		this.context = context;
		this.fragment = fragment;
		this.data_lv = listView;
		this.mInflater = LayoutInflater.from(context);
		this.intentFilter = new IntentFilter();
		asyncImageLoader = new AsyncImageLoader();
		// A single dialog instance is created here and reused for every count dialog.
		shoppingDialog = UtilService.createLoadingDialog(context, null);
		manager = new ShoppingCarManager(context);
		
		// Any change the manager reports makes the fragment fetch fresh data.
		manager.setDrugChangeListener(new ShoppingCarManager.DrugChangeListener() {
			@Override
			public void onDrugChange(int confirmFlag) {
				fragment.getData();
			}
		});
	}
	
	/**
	 * A null bean leaves the current fields untouched, and nothing here refreshes the list view.
	 */
	private void initDatas(DrugboxBean drugboxBean){
		if(drugboxBean != null){
			this.personId = drugboxBean.getPersonId();
			this.drugList = drugboxBean.getCartDetailUps();
			this.warningIdList = drugboxBean.getIdList();
		}
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shoppingcar_item, null);
			viewHolder.imgIv = (ImageView) convertView.findViewById(R.id.drug_picture);
			viewHolder.drugNameTv = (TextView) convertView.findViewById(R.id.drug_name_tv);
			viewHolder.warningImg = (ImageView) convertView.findViewById(R.id.drug_warning_tv);
			viewHolder.drugPriceTv = (TextView) convertView.findViewById(R.id.drug_price_tv);
			viewHolder.drugCountTv = (TextView) convertView.findViewById(R.id.drug_count_tv);
			viewHolder.deleteTv = (TextView) convertView.findViewById(R.id.delete_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// rebind on every call so recycled rows delete their current item
		viewHolder.deleteTv.setOnClickListener(new DeleteListener(position));
		viewHolder.drugNameTv.setText(drugList.get(position).getTradeName());
		
		// A non-empty price gets a currency prefix, so "12.5" shows as "￥12.5", while null or ""
		// is shown unchanged.
		String price = drugList.get(position).getPrice();
		if(price != null && !"".equals(price)){
			price = "￥" + price;
		} 
		viewHolder.drugPriceTv.setText(price);
		viewHolder.drugCountTv.setText(drugList.get(position).getNum());
		viewHolder.drugCountTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is recorded before the dialog opens so that a later broadcast
				// updates this row.
				setPosition(position);
				shoppingReminderDialog(position);
			}
		});
		int drugId = drugList.get(position).getDrugId();
		// The int id is boxed to Integer, so contains compares by value rather than by index.
		if(warningIdList != null && warningIdList.contains(drugId)){
			viewHolder.warningImg.setVisibility(View.VISIBLE);
			viewHolder.warningImg.setImageResource(R.drawable.drug_warning_img);
		}else{
			viewHolder.warningImg.setVisibility(View.GONE);
		}
		
		// getItem reads the list given to the superclass, which is the same object as drugList
		// unless initDatas has replaced it.
		DrugboxDrugBean drugBean = getItem(position);
		String imageUrl = drugBean.getDrugImgPath();
		// The full URL is the image base URL, then a size segment for this context, then the
		// drug's stored path.
		imageUrl = Mycontants.URLCLASS.IMG_URL
				+ ImageUtil.getDrugImageSize(context, 1) + imageUrl;
		// The URL tag lets the callback find the view that still shows this URL; if the row has
		// been recycled for another drug, the lookup fails and the late image is dropped.
		viewHolder.imgIv.setTag(imageUrl);
		Drawable cachedImage = asyncImageLoader.loadDrawable(context, imageUrl,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) data_lv
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		// A null result means the image is not cached yet, so the placeholder shows until the
		// callback sets the real image.
		if (cachedImage == null) {
			viewHolder.imgIv.setImageResource(R.drawable.drug_img_default);
		} else {
			viewHolder.imgIv.setImageDrawable(cachedImage);
		}
		return convertView;
	}
	
	public class ViewHolder {
		ImageView imgIv;
		TextView drugNameTv;
		ImageView warningImg;
		TextView drugPriceTv;
		TextView deleteTv;
		TextView drugCountTv;
	}
	private Dialog deleteDialog;
	/**
	 * Captures the row index at bind time, so the dialog acts on the row that was tapped.
	 */
	public class DeleteListener implements View.OnClickListener {
		int position;
		public DeleteListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			deleteDialog = new AlertDialog.Builder(context)
					.setTitle("确定删除？").setMessage("您确定删除该药品吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String drugId = String.valueOf(drugList.get(position).getDrugId());
							// The server delete and receiver registration happen only when this
							// preference check passes, but the fragment reloads in both cases.
							if (SharedPrefenceUtil.hasUsedCount(context)) {
								registerDeleteReceiver();
								ArrayList<String> dataList = new ArrayList<String>();
								dataList.add(drugId);
								manager.deleteServiceDrug(dataList, personId);
								setPosition(position);
							}
							fragment.getData();
							deleteDialog.dismiss();
						}
					})
					.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											deleteDialog.dismiss();
										}
									})
					.create();

			deleteDialog.show();
		}
	}
	/**
	 * Creates and registers a receiver only when none exists, and any exception thrown while
	 * registering is swallowed.
	 */
	private void registerDeleteReceiver() {
		if (receiver == null) {
			receiver = new MyBroadcastReceive();
			intentFilter.addAction("shoppingcar.delete.drugs");
			intentFilter.addAction("shoppingcar.modify.drugs");
			try {
				context.registerReceiver(receiver, intentFilter);
			} catch (Exception e) {
			}
		}
	}
	
	public int getPosition() {
		return position;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public DrugboxDrugBean getShopBean() {
		return shopBean;
	}
	
	public void setShopBean(DrugboxDrugBean shopBean) {
		this.shopBean = shopBean;
	}

	/**
	 * Does nothing while the dialog is already showing, which stops the same dialog from being
	 * stacked twice.
	 */
	public void shoppingReminderDialog(int position) {
		if (shoppingDialog == null || !shoppingDialog.isShowing()) {
			View layout = mInflater.inflate(R.layout.shopping_car_reminder, null);
			TextView drug_name_tv = (TextView) layout
					.findViewById(R.id.drug_name_tv);
			drug_name_tv.setText(drugList.get(position).getTradeName());

			TextView countTv = (TextView) layout
					.findViewById(R.id.count_tv);
			countTv.setText(drugList.get(position).getNum());

			// One listener handles all four buttons and shares the count text view, so the buttons
			// and the label stay in step.
			DrugCountListener countListener = new DrugCountListener(drugList.get(position), countTv);

			TextView addBtn = (TextView) layout.findViewById(R.id.add_btn);
			TextView subBtn = (TextView) layout.findViewById(R.id.sub_btn);

			addBtn.setOnClickListener(countListener);
			subBtn.setOnClickListener(countListener);

			Button okBtn = (Button) layout.findViewById(R.id.ok_btn);
			Button cancelBtn = (Button) layout.findViewById(R.id.cancel_btn);

			okBtn.setOnClickListener(countListener);
			cancelBtn.setOnClickListener(countListener);

			Window window = shoppingDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mystyle); // 添加动画
			shoppingDialog.setTitle(context.getString(R.string.shopping_makesure));
			// The content view is set after show, then the window is forced to a height of 400
			// pixels and full width at the bottom of the screen.
			shoppingDialog.show();
			shoppingDialog.setContentView(layout);
			WindowManager.LayoutParams params = shoppingDialog.getWindow().getAttributes();
			params.height = 400;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			shoppingDialog.getWindow().setAttributes(params);
		}
	}

	/**
	 * Keeps a working count that starts from the bean's stored count, and the bean itself changes
	 * only when OK is pressed.
	 */
	public class DrugCountListener implements View.OnClickListener {
		DrugboxDrugBean bean = null;
		TextView count_tv = null;
		int currentCount = 1;
		public DrugCountListener(DrugboxDrugBean bean, TextView count_tv) {
			this.bean = bean;
			this.count_tv = count_tv;
			currentCount = manager.parseStr2In(bean
					.getNum());
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ok_btn:
				// The add button can push the count past the maximum, so it is clamped back to the
				// maximum here before upload.
				if (currentCount > Mycontants.singleDrugMaxNum) {
					currentCount = Mycontants.singleDrugMaxNum;
					UtilService.showToast(context,
							R.string.single_num_reminder);
				}

				if (SharedPrefenceUtil.hasUsedCount(context)) {
					ArrayList<UploadDruginfoBean> mList = new ArrayList<UploadDruginfoBean>();
					UploadDruginfoBean uploadBean = new UploadDruginfoBean();
					uploadBean.setDrugId(bean.getDrugId());
					uploadBean
							.setNum(manager.parseIn2Str(currentCount));
					String singlePrice = bean.getPrice();
					float singlePriceF = manager.parseStr2F(singlePrice);
					// The line total is count times unit price, for example 3 × 2.5 gives "7.5".
					uploadBean.setSingleTotal(String
							.valueOf(currentCount * singlePriceF));
					mList.add(uploadBean);
					manager.modifyDrugNum(mList, personId);
					// The bean is updated locally and kept as shopBean so the modify broadcast can
					// copy its count into the list.
					bean.setNum(manager.parseIn2Str(currentCount));
					setShopBean(bean);
				}

				UtilService.dismissLoadingDialog(shoppingDialog);
				break;
			case R.id.cancel_btn:
				UtilService.dismissLoadingDialog(shoppingDialog);
				break;
			case R.id.sub_btn:
				// The count never drops below 1.
				if (currentCount > 1) {
					count_tv.setText(String.valueOf(--currentCount));
				}
				break;
			case R.id.add_btn:
				// At or above the maximum this only shows a reminder, and the count is still
				// incremented.
				if (currentCount >= Mycontants.singleDrugMaxNum) {
					UtilService.showToast(context,
							R.string.single_num_reminder);
				}
				count_tv.setText(String.valueOf(++currentCount));
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Handles both the delete and the modify action, but it is registered only when a delete is
	 * confirmed.
	 */
	private class MyBroadcastReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context mContext, Intent intent) {
			// 获取BroadcastReceiver中intent的Action
			String action = intent.getAction();
			try {
				// 如果Action是我们定义的Identification，说明是我们想要的Broadcast
				if ("shoppingcar.delete.drugs".equals(action)) {
					// 从list中移除被删除的Item
					drugList.remove(getPosition());
					notifyDataSetChanged();
				} else if ("shoppingcar.modify.drugs".equals(action)) {
					drugList.get(getPosition()).setNum(
							getShopBean().getNum());
					notifyDataSetChanged();
				}
				// The receiver unregisters after one handled broadcast, so the next delete
				// registers a new one.
				context.unregisterReceiver(receiver);
				// Clearing the field lets registerDeleteReceiver create a fresh receiver next
				// time.
				receiver = null;
			} catch (IllegalArgumentException e) {
				// thrown when the receiver is not registered
			} catch (Exception e) {
			}
			// The fragment reloads even when handling the broadcast threw an exception.
			fragment.getData();
		}
	}

}
