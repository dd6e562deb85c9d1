/*
 * Shows one drug's detailed description and handles adding that drug to the shopping cart.
 * onCreate reads a JSON drug list from the launching intent, keeps its first entry, loads the
 * picture and appends one titled row for each non-empty field. Tapping the add button plays a
 * fly-to-cart animation. When the animation ends, the drug is either saved locally or, if
 * SharedPrefenceUtil.hasUsedCount is true, checked by the server through ShoppingCarManager. The
 * check result arrives at onCheckComplet, which either uploads at once or first asks the user to
 * confirm a reported conflict. A finished cart change reaches the DrugChangeListener, which clears
 * the dialogs and the static isAddingDrugs flag and briefly shows a success dialog.
 */
package com.quarotra.chemist.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.quarotra.chemist.BaseActivity;
import com.quarotra.chemist.BaseApplication;
import com.quarotra.chemist.R;
import com.quarotra.chemist.bean.DrugDetailedInfoBean;
import com.quarotra.chemist.bean.UploadDruginfoBean;
import com.quarotra.chemist.loadimg.AsyncImageLoader;
import com.quarotra.chemist.manager.ShoppingCarManager;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.PassParam;
import com.quarotra.chemist.util.SharedPrefenceUtil;
import com.quarotra.chemist.util.UtilService;
import com.quarotra.chemist.view.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品目详细信息页面
 */
public class DrugInfoActivity extends BaseActivity implements View.OnClickListener,
		ShoppingCarManager.CheckCompletListener {
	ImageView pictureImg;
	TextView countTv;
	LinearLayout contentLayout;
	TextView shopCarBtn;// 加入购物车按钮
	private ShoppingCarManager manager;
	/**
	 * Quantity sent in every upload and multiplied into its line total; nothing here changes it
	 * from 1.
	 */
	private int currentCount = 1;
	private IntentFilter intentFilter;
	private MyBroadcastReceive receiver;
	/**
	 * Set by parseCheckResult; when true, an upload also shows the loading dialog, because the
	 * checking dialog was already dismissed to show the conflict report.
	 */
	private boolean drugConfilt = false;// 药品是否冲突标志
	/**
	 * Public and static, so it is shared with other code. It is set when an add starts and cleared
	 * on upload completion, on conflict cancel and in onDestroy.
	 */
	public static boolean isAddingDrugs = false;// 是否正在添加药品至购物车标识
	/** 被添加的药品品目信息 */
	private DrugDetailedInfoBean mBean;
	/** 当前添加药品的数量 */
	private int mCurrentCount;
	private Dialog shoppingDialog;
	private Dialog checkingDialog;
	/**
	 * Filled by showInfo and zero until then (or if the drug failed to parse); up2Server
	 * multiplies it by currentCount.
	 */
	private double drugPrice;
	/** 校验返回的唯一标识 */
	private String checkUnUesdIds;
	/** 校验返回的结果报告 */
	private String checkResult;
	Dialog checkResultDialog;// 校验返回结果对话框
	private AsyncImageLoader asyncImageLoader;
	private DrugDetailedInfoBean drugDetailBean;// 当前显示的药品信息
	/**
	 * Only read and written through getUpDrugJson and setUpDrugJson.
	 */
	private JSONObject upDrugJson;
	private Dialog nextStepDialog;
	private RelativeLayout topShopCarBtn;
	private TextView mAnimImageView;/* 动画效果使用到的控件 */
	private Animation mAnimation;
	private boolean isAnimaUsed = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.drugs_detailinfo_layout);
		BaseApplication.getInstance().addActivity(this);
		BaseApplication.getInstance().addDrugActivity(this);
		// The order matters: initViews binds pictureImg and initObject creates asyncImageLoader
		// before getPassData calls showImg, and getPassData must set drugDetailBean before
		// showInfo reads it.
		initViews();
		initObject();
		getPassData();
		showInfo(drugDetailBean);
	}

	@Override
	public void initViews() {
		contentLayout = (LinearLayout) this
				.findViewById(R.id.druginfo_content_layout);
		pictureImg = (ImageView) this.findViewById(R.id.picture_img);
		shopCarBtn = (TextView) this.findViewById(R.id.input_shopping_car);
		shopCarBtn.setOnClickListener(this);
		goinBoxTv = (TextView) this.findViewById(R.id.gonin_box_tv);
		topShopCarBtn = (RelativeLayout) this.findViewById(R.id.title_right_two);
		mAnimImageView = (TextView) this.findViewById(R.id.cart_anim_icon);
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.cart_anim);
		// Both dialogs are created up front so later show and dismiss calls always have an
		// instance to work on.
		progressDialog = UtilService.createLoadingDialog(this, null);
		checkingDialog = UtilService.createCheckingDialog(this);
		super.initViews();
	}

	private void initObject() {
		// The filter must exist before addDrugReceiver adds its action to it.
		intentFilter = new IntentFilter();
		asyncImageLoader = new AsyncImageLoader();
		shoppingDialog = new ProgressDialog(this);
		addDrugReceiver();
		manager = new ShoppingCarManager(this);
		// Server check results come back through onCheckComplet, which continues the add flow in
		// parseCheckResult.
		manager.setCheckCompletListener(this);
		manager.setDrugChangeListener(new ShoppingCarManager.DrugChangeListener() {

			@Override
			public void onDrugChange(int flag) {
				UtilService.setShoppingNum(DrugInfoActivity.this);
				// A cart change can finish after the user has left; the guard avoids touching
				// dialogs of a finishing activity.
				if (!isFinishing()) {
					UtilService
							.dismissLoadingDialog(DrugInfoActivity.this.progressDialog);
					UtilService
							.dismissLoadingDialog(DrugInfoActivity.this.checkingDialog);
					Mycontants.hasAddDrugs = true;
					isAddingDrugs = false;
					// The argument is ignored by showNextStepDialog; it always shows the standard
					// success dialog.
					showNextStepDialog("");
				}
			}

		});
	}

	private void showNextStepDialog(String reminderStr) {
		// Only one success dialog at a time: a second completion while it is still visible shows
		// nothing new.
		if ((nextStepDialog == null || !nextStepDialog.isShowing())
				&& !isFinishing()) {
			nextStepDialog = UtilService.createSuccessDialog(this);
			nextStepDialog.show();
			// The Timer fires once after 1300 ms on its own background thread. The dismiss error
			// is swallowed, and cancel ends that thread.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					try {
						nextStepDialog.dismiss();
						timer.cancel();
					} catch (Exception e) {
					}
				}
			}, 1300);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The cart may have changed on another screen, so the badge count is refreshed every time
		// the page returns to the foreground.
		UtilService.setShoppingNum(DrugInfoActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** 获取传递过来的数据 */
	private void getPassData() {
		// 接收传递过来的信息
		Intent intent = getIntent();
		// The drug id and name come as separate extras and overwrite whatever the parsed JSON held
		// for those two fields.
		String mDrugId = intent
				.getStringExtra(PassParam.DrugInfoParam.DRUGID.getName());
		String mDrugName = intent
				.getStringExtra(PassParam.DrugInfoParam.DRUGNAME.getName());
		String drugInfo = intent
				.getStringExtra(PassParam.DrugInfoParam.DRUGINFO.getName());
		// Null when the extra is missing, malformed or an empty list; the picture and title are
		// then skipped, and showInfo draws nothing.
		drugDetailBean = parseData(drugInfo);
		if (drugDetailBean != null) {
			drugDetailBean.setDrugId(mDrugId);
			drugDetailBean.setDrugName(mDrugName);
			if (drugDetailBean != null) {
				showImg(drugDetailBean.getImgPath());
			}
			// The title is only set when a drug was parsed.
			UtilService.initTitle(this, getString(R.string.druginfo_show), null,
					Mycontants.isShow);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.input_shopping_car:
			// isAnimaUsed blocks a second add while the fly-to-cart animation runs. It is cleared
			// here and set back in onAnimationEnd, or right away when the count check fails. A page
			// whose drug payload was missing or unparseable has no drug to add.
			if (isAnimaUsed && drugDetailBean != null) {
				if (isDrugNumSuit(drugDetailBean)) {
					isAnimaUsed = false;
					isAddingDrugs = true;
					executeAddDrug(drugDetailBean);
				} else {
					UtilService.showToast(this, R.string.single_num_reminder);
					isAnimaUsed = true;
				}
			}
			break;
		}
	}

	/**
	 * When hasUsedCount is true the limit is not applied, and the method returns true.
	 */
	private boolean isDrugNumSuit(DrugDetailedInfoBean infoBean) {
		boolean isNumSuit = true;
		if (!SharedPrefenceUtil.hasUsedCount(this)) {
			// The count already in the local cart for this id is compared with
			// Mycontants.singleDrugMaxNum; reaching the maximum, not only exceeding it, blocks the
			// add.
			if (manager.getSingleNum(infoBean.getDrugId()) >= Mycontants.singleDrugMaxNum) {
				isNumSuit = false;
			} else {
				isNumSuit = true;
			}
		}
		return isNumSuit;
	}

	/**
	 * 解析数据
	 * 
	 * @param drugInfo
	 */
	private DrugDetailedInfoBean parseData(String drugInfo) {
		// The payload must be a JSON array of drug objects; only element 0 is used, and further
		// elements are ignored.
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(Double.class, new DoubleTypeAdapter());
		Gson gson = builder.create();
		List<DrugDetailedInfoBean> drugList = null;
		try {
			// An anonymous TypeToken subclass keeps the generic List element type that erasure
			// would otherwise lose, so Gson builds DrugDetailedInfoBean objects instead of maps.
			Type listType = new TypeToken<List<DrugDetailedInfoBean>>() {
			}.getType();
			drugList = gson.fromJson(drugInfo,
					listType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (drugList != null && drugList.size() > 0) {
			return drugList.get(0);
		}
		return null;
	}

	/**
	 * A Gson serializer that writes a Double as a two-decimal JSON string instead of a number.
	 */
	class DoubleTypeAdapter implements JsonSerializer<Double> {

		@Override
		public JsonElement serialize(Double d, Type type,
				JsonSerializationContext context) {
			// The pattern always keeps two decimals and at least one integer digit, with no
			// grouping: 3.5 becomes "3.50" and 1234.5 becomes "1234.50".
			DecimalFormat format = new DecimalFormat("##0.00");
			String temp = format.format(d);
			System.out.println(temp);
			return new JsonPrimitive(temp);
		}

	}

	/**
	 * 显示药品图片
	 * 
	 * @param imgUrl
	 */
	private void showImg(String imgUrl) {
		// The full URL is the image base URL, then a size segment chosen for this screen, then the
		// drug's relative path.
		String imgPath = Mycontants.URLCLASS.IMG_URL
				+ ImageUtil.getDrugImageSize(DrugInfoActivity.this, 0) + imgUrl;
		// loadDrawable returns a cached drawable at once if it has one; otherwise it returns null
		// and later delivers the image through the callback.
		Drawable cacheImage = asyncImageLoader.loadDrawable(this, imgPath,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						if (imageDrawable != null)
							pictureImg.setImageDrawable(imageDrawable);
					}
				});
		// While the download is pending the default drug image is shown; the callback replaces it
		// only when a non-null drawable arrives.
		if (cacheImage == null)
			pictureImg.setImageResource(R.drawable.drug_img_default);
		else
			pictureImg.setImageDrawable(cacheImage);
	}

	public JSONObject getUpDrugJson() {
		return upDrugJson;
	}

	public void setUpDrugJson(JSONObject upDrugJson) {
		this.upDrugJson = upDrugJson;
	}

	/** 执行添加药品 */
	private void executeAddDrug(DrugDetailedInfoBean bean) {
		// 开始动画,移向顶部购物车按钮
		TranslateAnimation translateAni = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				UtilService.getToPosition(this, topShopCarBtn)[0],
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				UtilService.getToPosition(this, topShopCarBtn)[1]);
		// The add only proceeds when the animation ends, so the button stays blocked for the whole
		// flight.
		translateAni.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mAnimImageView.setVisibility(View.GONE);
				isAnimaUsed = true;
				try {
					// The server path stores the bean and count 1 and then starts a check; the
					// local path saves count 1 straight to the cart. Any exception is swallowed,
					// so neither path reports a failure here.
					if (SharedPrefenceUtil.hasUsedCount(getApplicationContext())) {
						up2Server(Mycontants.IntegerFlag.shopping_check.getFlag());
						mCurrentCount = 1;
						setmBean(bean);
					} else {
						manager.saveData2Local(DrugInfoActivity.this, bean, 1);
					}
				} catch (Exception e) {
				}
			}
		});
		// The translation runs from the icon's start position to fractions of the parent given by
		// UtilService.getToPosition for the top cart button; it is combined with the cart_anim
		// resource.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.cart_anim);
		// With true, every animation in the set shares the set's interpolator.
		AnimationSet animation_set = new AnimationSet(true);
		translateAni.setDuration(1000);
		animation_set.addAnimation(animation);
		animation_set.addAnimation(translateAni);
		// The icon is made visible before the animation starts and is hidden again in
		// onAnimationEnd.
		mAnimImageView.setVisibility(View.VISIBLE); // 显示动画图标并开始动画
		mAnimImageView.startAnimation(animation_set);
		UtilService.dismissLoadingDialog(shoppingDialog);
	}

	private void addDrugReceiver() {
		// The null check registers the receiver once per activity; onDestroy unregisters it.
		if (receiver == null) {
			receiver = new MyBroadcastReceive();
			intentFilter.addAction("shoppingcar.add.drugs");
			registerReceiver(receiver, intentFilter);
		}
	}

	@Override
	public void onCheckComplet(String checkResult) {
		parseCheckResult(checkResult);
	}

	private void parseCheckResult(String result) {
		// An empty response means no conflict, so the drug is uploaded at once with no
		// confirmation step.
		if (!UtilService.isDataExist(result)) {
			drugConfilt = false;
			up2Server(Mycontants.IntegerFlag.shopping_upload.getFlag());
		} else {
			// The checking dialog is closed so the conflict report dialog can replace it.
			UtilService.dismissLoadingDialog(checkingDialog);
			drugConfilt = true;
			try {
				// Only the first array element is read. Its affected ids and report are kept for
				// the upload that follows if the user confirms; a JSON error is only printed, and
				// no dialog appears.
				JSONArray array = new JSONArray(result);
				JSONObject jsonObject = array.getJSONObject(0);
				String affectID = jsonObject
						.getString(Mycontants.NetOperaParam.affectSellIds
								.getParam());
				String resultReport = jsonObject
						.getString(Mycontants.NetOperaParam.resultReport
								.getParam());
				checkUnUesdIds = affectID;
				checkResult = resultReport;
				showCheckedDialog(checkResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 显示校验结果 */
	private void showCheckedDialog(String reminderStr) {
		// A new dialog is built each time unless one is already showing, in which case this call
		// does nothing.
		if (checkResultDialog == null || !checkResultDialog.isShowing()) {
			View layout = inflater
					.inflate(R.layout.dialog_drugcheck_reminder, null);
			TextView reminderTv = (TextView) layout
					.findViewById(R.id.reminder_tv);
			// The server report is rendered as HTML.
			reminderTv.setText(Html.fromHtml(reminderStr));
			Button ok_btn = (Button) layout.findViewById(R.id.ok_btn);
			ok_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Confirming uploads the drug along with the conflict ids and report stored by
					// parseCheckResult.
					up2Server(Mycontants.IntegerFlag.shopping_upload.getFlag());
					try {
						checkResultDialog.dismiss();
					} catch (Exception e) {
					}
				}
			});
			Button cancel_btn = (Button) layout.findViewById(R.id.cancel_btn);
			cancel_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancel drops the add entirely and clears the in-progress flag, since no
					// upload will finish it.
					try {
						checkResultDialog.dismiss();
						isAddingDrugs = false;
					} catch (Exception e) {
					}
				}
			});
			checkResultDialog = new Dialog(this, R.style.MyDialog);
			checkResultDialog.setContentView(layout);
			// The dialog takes 90% of the screen width.
			UtilService.setDialogWidth(this, checkResultDialog, 0.9f, false);
			checkResultDialog.show();
		}
	}

	/** 上传至服务器 */
	private void up2Server(int flag) {
		// Builds a one-item upload list from drugDetailBean, so it needs a parsed drug.
		ArrayList<UploadDruginfoBean> mList = new ArrayList<UploadDruginfoBean>();
		UploadDruginfoBean bean = new UploadDruginfoBean();
		bean.setDrugId(manager.parseStr2L(drugDetailBean.getDrugId()));
		bean.setNum(manager.parseIn2Str(currentCount));
		bean.setKeyword(Mycontants.keyWord);
		// The line total is price times quantity in plain Double text: a price of 12.5 with count
		// 1 gives "12.5".
		bean.setSingleTotal(String.valueOf(drugPrice * currentCount));
		mList.add(bean);
		// The check flag starts the server check and shows the checking dialog; the upload flag
		// sends the drug.
		if (flag == Mycontants.IntegerFlag.shopping_check.getFlag()) {
			manager.executeCheck(mList);
			UtilService.showCheckingDialog(this, checkingDialog);
		} else if (flag == Mycontants.IntegerFlag.shopping_upload.getFlag()) {
			// Passes the ids and report stored by parseCheckResult along with the list.
			manager.uploadNewDrug(mList, checkUnUesdIds, checkResult);
			if (drugConfilt)
				UtilService.showLoadingDialog(this, progressDialog);
		}
	}

	/**
	 * Hidden by goinBoxHandler when it receives a message.
	 */
	private TextView goinBoxTv;// 放入货物架提示

	/** 显示药品详细信息内容 */
	private void showDetailInfo(int titleSourceId, String contentStr) {
		// Inflates one title-and-content row and appends it to contentLayout, so rows appear in
		// the order of the calls.
		View druginfoView = inflater.inflate(
				R.layout.drugs_detailinfo_content_new, null);
		TextView titleTv = (TextView) druginfoView
				.findViewById(R.id.drug_detail_title);
		TextView contentTv = (TextView) druginfoView
				.findViewById(R.id.drug_detail_content);
		titleTv.setText(titleSourceId);
		// The content is passed through UtilService.getNormalTag before being rendered as HTML.
		contentTv.setText(Html.fromHtml(UtilService.getNormalTag(contentStr)));
		contentLayout.addView(druginfoView);
	}

	/**
	 * 显示信息
	 * 
	 * @param bean
	 */
	private void showInfo(DrugDetailedInfoBean bean) {
		// A null bean leaves the content area empty and drugPrice at zero.
		if (bean == null)
			return;
		// 名称
		String nameStr = bean.getDrugName();
		if (!UtilService.isStrNull(nameStr))
			showDetailInfo(R.string.druginfo_mingcheng, nameStr);
		// 价格
		drugPrice = bean.getPrice();
		// A price of zero is treated as absent, so no price row is shown.
		if (drugPrice != 0) {
			// Two decimals are always shown: 12.5 becomes "￥12.50".
			DecimalFormat df = new DecimalFormat("#.00");
			String priceStr = df.format(drugPrice);

			showDetailInfo(R.string.druginfo_jiage, "￥" + priceStr);
		}
		// 主要成分
		String chengfenStr = bean.getIngredient();
		if (!UtilService.isStrNull(chengfenStr))
			showDetailInfo(R.string.druginfo_chengfen, chengfenStr);
		// 性状
		String xingzhuangStr = bean.getTrait();
		if (!UtilService.isStrNull(xingzhuangStr))
			showDetailInfo(R.string.druginfo_xingzhuang, xingzhuangStr);
		// 适应症
		String shiyingStr = bean.getIndication();
		if (!UtilService.isStrNull(shiyingStr))
			showDetailInfo(R.string.druginfo_shiyingzheng, shiyingStr);
		// 用法
		String yongfaStr = bean.getUsage();
		if (!UtilService.isStrNull(yongfaStr))
			showDetailInfo(R.string.druginfo_yongfa, yongfaStr);
		// 规格
		String guigeStr = bean.getSpecification();
		if (!UtilService.isStrNull(guigeStr))
			showDetailInfo(R.string.druginfo_guige, guigeStr);
		// 禁忌
		String jinjiStr = bean.getContraindication();
		if (!UtilService.isStrNull(jinjiStr))
			showDetailInfo(R.string.druginfo_jinji, jinjiStr);
		// 注意事项
		String zhuyiStr = bean.getAnnouncements();
		if (!UtilService.isStrNull(zhuyiStr))
			showDetailInfo(R.string.druginfo_zhuyi, zhuyiStr);
		// 不良反应(副反应)
		String buliangStr = bean.getUntowardEffect();
		if (!UtilService.isStrNull(buliangStr))
			showDetailInfo(R.string.druginfo_buliang, buliangStr);
		// 相互作用
		String xianghuStr = bean.getInteraction();
		if (!UtilService.isStrNull(xianghuStr))
			showDetailInfo(R.string.druginfo_xianghu, xianghuStr);
		// 服药和饮食
		String fuyaoStr = bean.getMedicineFood();
		if (!UtilService.isStrNull(fuyaoStr))
			showDetailInfo(R.string.druginfo_fuyao, fuyaoStr);
		// 剂型
		String jixingStr = bean.getDosageForm();
		if (!UtilService.isStrNull(jixingStr))
			showDetailInfo(R.string.druginfo_jixing, jixingStr);
		// 警告
		String jinggaoStr = bean.getWarining();
		if (!UtilService.isStrNull(jinggaoStr))
			showDetailInfo(R.string.druginfo_jinggao, jinggaoStr);
		// 用药提示
		String yongyaoStr = bean.getMedicationTips();
		if (!UtilService.isStrNull(yongyaoStr))
			showDetailInfo(R.string.druginfo_yongyao, yongyaoStr);
		// 妊娠分类
		String fdaStr = bean.getFdaClass();
		if (!UtilService.isStrNull(fdaStr))
			showDetailInfo(R.string.druginfo_renshen, fdaStr);
		// 孕妇用药
		String yunfuStr = bean.getWomenDrug();
		if (!UtilService.isStrNull(yunfuStr))
			showDetailInfo(R.string.druginfo_yunfu, yunfuStr);
		// 儿童用药
		String ertongStr = bean.getKidDrug();
		if (!UtilService.isStrNull(ertongStr))
			showDetailInfo(R.string.druginfo_ertong, ertongStr);
		// 老人用药
		String laorenStr = bean.getOldDrug();
		if (!UtilService.isStrNull(laorenStr))
			showDetailInfo(R.string.druginfo_laoren, laorenStr);
		// 药物过量
		String yaowuguoliangStr = bean.getOverdose();
		if (!UtilService.isStrNull(yaowuguoliangStr))
			showDetailInfo(R.string.druginfo_yaowuguoliang, yaowuguoliangStr);
		// 药理作用
		String yaolizuoyongStr = bean.getPharmacology();
		if (!UtilService.isStrNull(yaolizuoyongStr))
			showDetailInfo(R.string.druginfo_yaolizuoyong, yaolizuoyongStr);
		// 药理毒理
		String yaoliduliStr = bean.getToxicology();
		if (!UtilService.isStrNull(yaoliduliStr))
			showDetailInfo(R.string.druginfo_yaoliduli, yaoliduliStr);
		// 药代
		String yaodaiStr = bean.getPharmacokinetics();
		if (!UtilService.isStrNull(yaodaiStr))
			showDetailInfo(R.string.druginfo_yaodai, yaodaiStr);
		// 化学成分
		String huaxueStr = bean.getChemical();
		if (!UtilService.isStrNull(huaxueStr))
			showDetailInfo(R.string.druginfo_huaxue, huaxueStr);
		// 储藏
		String chucangStr = bean.getStore();
		if (!UtilService.isStrNull(chucangStr))
			showDetailInfo(R.string.druginfo_chucang, chucangStr);
		// 包装
		String baozhuangStr = bean.getPack();
		if (!UtilService.isStrNull(baozhuangStr))
			showDetailInfo(R.string.druginfo_baozhuang, baozhuangStr);
		// 有效期
		String youxiaoStr = bean.getValidityDate();
		if (!UtilService.isStrNull(youxiaoStr))
			showDetailInfo(R.string.druginfo_youxiaoqi, youxiaoStr);
		// 批准文号
		String pizhunStr = bean.getApprovalNum();
		if (!UtilService.isStrNull(pizhunStr))
			showDetailInfo(R.string.druginfo_pizhun, pizhunStr);
		// 厂家
		String changjiaStr = bean.getEnterprise();
		// The manufacturer row is the last one; any new field row should be placed in this
		// sequence where it should appear on screen.
		if (!UtilService.isStrNull(changjiaStr))
			showDetailInfo(R.string.druginfo_changjia, changjiaStr);
	}

	/**
	 * The bean stored by the server path in onAnimationEnd, read through these accessors.
	 */
	public DrugDetailedInfoBean getmBean() {
		return mBean;
	}

	public void setmBean(DrugDetailedInfoBean mBean) {
		this.mBean = mBean;
	}

	@Override
	public void onDestroy() {
		// The static flag is cleared here so an add abandoned by leaving the page does not stay
		// marked as in progress.
		UtilService.dismissLoadingDialog(progressDialog);
		isAddingDrugs = false;
		// This pairs with the registration in addDrugReceiver, which always runs from onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Refreshes the cart badge when the "shoppingcar.add.drugs" broadcast arrives; other actions
	 * are ignored.
	 */
	private class MyBroadcastReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("shoppingcar.add.drugs".equals(action)) {
				UtilService.setShoppingNum(DrugInfoActivity.this);
			}
		}
	}

	/**
	 * The handler is created when the activity is built on the main thread, so it runs on that
	 * thread's looper and may touch views.
	 */
	Handler goinBoxHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			goinBoxTv.setVisibility(View.GONE);
			// Any message hides the hint and clears the global Mycontants.druginfoGoinBoxReminder
			// flag; the message content is not read.
			Mycontants.druginfoGoinBoxReminder = false;
		};
	};

}
