/*
 * Lets the user pick symptom tags for one person and send them as a drug search. Categories and
 * their tags come from SymptomSelectManager and appear as collapsible sections. Tapping a category
 * tag, picking a search suggestion, or tapping a chosen tag toggles it between the category tags
 * in sympArgs and the row of chosen tags in symptomContainer. That row is what getSymptomList,
 * getExistList and isKeywordExist read, so keywordIndex, isdeling and the strip width held in lp
 * must stay in step with it. onCreate runs its setup steps in a fixed order because each step
 * reads what the one before it set, and the search reply comes back through parseHandler, which
 * opens the result screen.
 */
package com.quarotra.chemist.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.navisdk.util.common.StringUtils;
import com.quarotra.chemist.BaseActivity;
import com.quarotra.chemist.R;
import com.quarotra.chemist.adapter.UserListSymptomAdapter;
import com.quarotra.chemist.bean.UserNewBean;
import com.quarotra.chemist.manager.RelateManager;
import com.quarotra.chemist.manager.SymptomSelectManager;
import com.quarotra.chemist.util.DownloadDataService;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.UtilService;
import com.quarotra.chemist.view.SymptomTextView;
import com.quarotra.chemist.view.SymptomViewGroup;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 新内容:
 * 1.初始化标签
 * 2.初始化列表内容
 */
public class SymptomSelectActivity extends BaseActivity implements
		RelateManager.UserDownloadListener {

	/**
	 * Supplies the categories, tag texts, keyword suggestions, default and specific persons, and
	 * the JSON for the search request.
	 */
	private SymptomSelectManager symptomManager;
	/**
	 * Reloads the person list and reports back through downloadComplete.
	 */
	private RelateManager realteManager;

	/**
	 * Person the search is for. It is null until downloadComplete, the person dialog or onResume
	 * sets it, and onOkClick and the suggestion search stop early while it is null.
	 */
	private UserNewBean userBean;

	/**
	 * Shown while a search request is running; parseHandler dismisses it on any reply message.
	 */
	private Dialog searchingDialog;

	// 状态变量
	private int sympIndex = 0;

	/**
	 * Pending-delete flag. It is 0 normally and 1 after a backspace on an empty search box has
	 * marked the last chosen tag, so the next such backspace removes that tag. Adding or deleting
	 * a tag sets it back to 0.
	 */
	private int isdeling = 0;

	// 搜索
	@ViewInject(R.id.search_et)
	private EditText searchEt;
	@ViewInject(R.id.search_tv)
	private TextView searchTv;
	@ViewInject(R.id.search_layout)
	private RelativeLayout searchBarLayout;
	@ViewInject(R.id.scrollview)
	private ScrollView scrollview;
	@ViewInject(R.id.no_matching_container)
	private LinearLayout noMatchingContainer;

	// 搜索内容容器
	@ViewInject(R.id.all_symptom_lv)
	private ListView dataLv;

	// 用户设置
	private ViewGroup.LayoutParams lp;
	/**
	 * Number of chosen tags. addKeyword raises it, deleteKeyword lowers it, and it is set to 0
	 * when the tags are cleared. At 0 the search box shows its default hint and the plain search
	 * icon.
	 */
	private int keywordIndex;
	@ViewInject(R.id.symptom_hsv)
	private HorizontalScrollView symptomHsv;
	@ViewInject(R.id.symptom_layout)
	private LinearLayout symptomContainer;
	@ViewInject(R.id.user_select_btn)
	private TextView userSelecter;

	// { 症状标签列表

	// 所有的大类标题数量
	private int allTypeNum;
	// 标题
	private LinearLayout[] titleTvList;

	// 点击标题后 显示
	private SymptomViewGroup[] contentTvList;
	/**
	 * Category titles; the index of a title is the category index used by every per-category
	 * array.
	 */
	private ArrayList<String> titleList;
	/**
	 * One subtitle per category, at the same index as its title.
	 */
	private ArrayList<String> secondTitleList;
	// 所有标签
	private SymptomTextView[] sympArgs;

	/**
	 * Collapsible section for each category, holding that category's tag group; titleClickListener
	 * keeps at most one open.
	 */
	private LinearLayout[] itemDetailList;

	private UserListSymptomAdapter userAdapter;

	// 显示所有列表框
	private Dialog userDialog;

	/**
	 * Screen width in pixels, read once and used by addKeyword and deleteKeyword to cap the width
	 * of the chosen-tag strip.
	 */
	private int screenWidth;

	@ViewInject(R.id.symptom_select_title)
	private LinearLayout selectLayout;

	// 标题高度
	private int tilteHeight;

	// ////////////////////////////////////////////////////////////////////////////////

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.symptom_select_layout);
		ViewUtils.inject(this);
		// initTools must come first: initViews sizes its arrays from allTypeNum and the manager,
		// and initListDatas then fills those arrays.
		this.initTools();
		this.initViews();
		this.initListDatas();
		// Runs last, after the views exist, because downloadComplete writes the person's name into
		// userSelecter.
		this.downloadUser();

	}

	/**
	 * Allocates the per-category arrays and the array of all tags, keeps a reference to the
	 * strip's layout params, and wires the search box, the two-step backspace delete and the
	 * keyboard hiding.
	 */
	public void initViews() {
		super.initViews();
		this.titleTvList = new LinearLayout[this.allTypeNum];
		this.contentTvList = new SymptomViewGroup[this.allTypeNum];
		this.itemDetailList = new LinearLayout[this.allTypeNum];

		// One slot for each symptom across all categories; initListDatas fills the slots in order
		// using sympIndex.
		this.sympArgs = new SymptomTextView[this.symptomManager
				.getAllSymptomSize()];

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// Read once here and reused by addKeyword and deleteKeyword for their width limits.
		this.screenWidth = wm.getDefaultDisplay().getWidth();
		// 设置强引用
		this.lp = symptomHsv.getLayoutParams();
		// 设置进度条
		this.progressDialog = UtilService.createLoadingDialog(this,
				null);

		this.searchingDialog = UtilService.createSearchingDialog(this);

		// 设置搜索监听器
		searchEt.addTextChangedListener(new OnTextChangeListener());

		// 计算标题的高度 用于之后用户框的高度匹配
		// 设置标题。不能直接使用linerlayout.getHeight();
		ViewTreeObserver vto2 = this.selectLayout.getViewTreeObserver();
		// The listener removes itself on its first call, so the height is recorded once and not
		// read again on later layout passes; showUserDialog passes this height when placing the
		// person dialog.
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				selectLayout.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				tilteHeight = selectLayout.getHeight();
			}
		});

		// Any touch on the search bar focuses the box and opens the keyboard; returning false lets
		// the touch carry on to the child views.
		this.searchBarLayout.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				searchEt.setFocusable(true);
				searchEt.setFocusableInTouchMode(true);
				searchEt.requestFocus();
				searchEt.requestFocusFromTouch();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEt, 0);
				return false;
			}
		});

		// Backspace on an empty search box deletes chosen tags in two presses: the first gives the
		// last tag the delete background and sets isdeling, and the second removes it. The
		// listener always returns false, so the key still reaches the EditText.
		searchEt.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (searchEtLen == 0) {
					// Presses within 500 ms of the last tag delete or the last text change are
					// ignored, so the backspace that erased the last typed character, or a
					// repeating key, does not also mark or remove a tag.
					if (System.currentTimeMillis() - delTime <= 500
							|| System.currentTimeMillis() - delTexttime <= 500) {
						return false;
					}
					if (event == null) {
						return false;
					}
					if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
						if (searchEt.getText() == null) {
							return false;
						}
						// keywordIndex == 0 没有标签
						if (keywordIndex > 0) {
							// Holds for text of up to 2 characters; with an empty box the length
							// is 0, so it passes.
							if (searchEt.getText().toString().length() - 1 <= 1) {// 删除的时候检查
								delTime = System.currentTimeMillis();
								delTexttime = System.currentTimeMillis();
								// Second press: the last tag was already marked, so its category
								// tag gets back its normal background and the chosen tag is
								// removed.
								if (isdeling == 1) {

									TextView nameTv = (TextView) symptomContainer
											.getChildAt(symptomContainer
													.getChildCount() - 1);
									SymptomTextView tv = (SymptomTextView) nameTv;
									String clickName = tv.getText().toString();
									// The tag is in the chosen row, so this is true and
									// setSympStatus gives the category tag its normal background.
									boolean isKeywordExist = isKeywordExist(clickName);
									// 点击键值
									setSympStatus(clickName, isKeywordExist);
									deleteKeyword(nameTv.getText().toString());
								} else {
									// First press only marks the last tag. The relayout posted 5
									// ms later makes the strip show the new background.
									int w = View.MeasureSpec.makeMeasureSpec(0,
											View.MeasureSpec.UNSPECIFIED);
									int h = View.MeasureSpec.makeMeasureSpec(0,
											View.MeasureSpec.UNSPECIFIED);
									// 删除
									isdeling++;
									TextView nameTv = (TextView) symptomContainer
											.getChildAt(symptomContainer
													.getChildCount() - 1);
									nameTv.measure(w, h);
									nameTv.setBackgroundResource(R.drawable.sel_del_tag);
									new Handler()
											.postDelayed(
													new Runnable() {
														public void run() {
															symptomContainer
																	.requestLayout();
															symptomContainer
																	.invalidate();
															symptomHsv
																	.requestLayout();
															symptomHsv
																	.invalidate();
														}
													}, 5);
									return false;
								}
							}
						}
					}
				}

				return false;
			}
		});

		// A click or a touch on the scroll area hides the keyboard; the touch listener returns
		// false so that scrolling still works.
		scrollview.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SymptomSelectActivity.this.hideKeyboard();
			}
		});

		scrollview.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				SymptomSelectActivity.this.hideKeyboard();
				return false;
			}
		});
	}

	/**
	 * Loads the categories before any view work. If titleList is null, allTypeNum stays 0, the
	 * per-category arrays are empty and initListDatas returns at once.
	 */
	private void initTools() {
		this.symptomManager = new SymptomSelectManager(this);

		// 搜索分类
		this.symptomManager.searchClassify();

		// 分类列表 查询数据库
		this.titleList = symptomManager.getTitleList();
		this.secondTitleList = symptomManager.getSeconTitleList();

		this.realteManager = new RelateManager(this);
		// Replies to search requests sent through this service arrive on parseHandler.
		this.downloadService = new DownloadDataService(this, parseHandler);
		if (this.titleList != null) {
			this.allTypeNum = this.titleList.size();
		}
	}

	/**
	 * Each of these five tables has 16 entries. Category i uses entry i of each, which ties
	 * together its title row, its two icons, its tag group and its section.
	 */
	int[] titleSourceIdArgs = { R.id.title1, R.id.title2, R.id.title3,
			R.id.title4, R.id.title5, R.id.title6, R.id.title7, R.id.title8,
			R.id.title9, R.id.title10, R.id.title11, R.id.title12, R.id.title13,
			R.id.title14, R.id.title15, R.id.title16 };

	int[] titleImgSelectArgs = { R.drawable.symptom_type1_selected,
			R.drawable.symptom_type2_selected,
			R.drawable.symptom_type3_selected,
			R.drawable.symptom_type4_selected,
			R.drawable.symptom_type5_selected,
			R.drawable.symptom_type6_selected,
			R.drawable.symptom_type7_selected,
			R.drawable.symptom_type8_selected,
			R.drawable.symptom_type9_selected,
			R.drawable.symptom_type10_selected,
			R.drawable.symptom_type11_selected,
			R.drawable.symptom_type12_selected,
			R.drawable.symptom_type13_selected,
			R.drawable.symptom_type14_selected,
			R.drawable.symptom_type15_selected,
			R.drawable.symptom_type16_selected };
	int[] titleImgUnSelectArgs = { R.drawable.symptom_type1_normal,
			R.drawable.symptom_type2_normal,
			R.drawable.symptom_type3_normal,
			R.drawable.symptom_type4_normal,
			R.drawable.symptom_type5_normal,
			R.drawable.symptom_type6_normal,
			R.drawable.symptom_type7_normal,
			R.drawable.symptom_type8_normal,
			R.drawable.symptom_type9_normal,
			R.drawable.symptom_type10_normal,
			R.drawable.symptom_type11_normal,
			R.drawable.symptom_type12_normal,
			R.drawable.symptom_type13_normal,
			R.drawable.symptom_type14_normal,
			R.drawable.symptom_type15_normal,
			R.drawable.symptom_type16_normal };

	int[] ContentSourceIdArgs = { R.id.content1, R.id.content2, R.id.content3,
			R.id.content4, R.id.content5, R.id.content6, R.id.content7,
			R.id.content8, R.id.content9, R.id.content10, R.id.content11,
			R.id.content12, R.id.content13, R.id.content14, R.id.content15,
			R.id.content16 };

	int[] itemDetailIdArgs = { R.id.itemDetail1, R.id.itemDetail2,
			R.id.itemDetail3, R.id.itemDetail4, R.id.itemDetail5,
			R.id.itemDetail6, R.id.itemDetail7, R.id.itemDetail8,
			R.id.itemDetail9, R.id.itemDetail10, R.id.itemDetail11,
			R.id.itemDetail12, R.id.itemDetail13, R.id.itemDetail14,
			R.id.itemDetail15, R.id.itemDetail16 };

	/**
	 * 初始化数据
	 */
	private void initListDatas() {
		// Stops if either list is missing or there are fewer subtitles than titles, since the loop
		// below reads both lists at every category index.
		if (this.titleList == null || this.secondTitleList == null
				|| this.secondTitleList.size() < this.allTypeNum) {
			return;
		}
		for (int i = 0; i < this.allTypeNum; i++) {
			// 动态加View
			// 给每个标题设置标题布局
			this.titleTvList[i] = (LinearLayout) findViewById(titleSourceIdArgs[i]);

			ImageView img = (ImageView) titleTvList[i]
					.findViewById(R.id.symptom_title_img);
			img.setImageResource(titleImgUnSelectArgs[i]);

			TextView nameTv = (TextView) titleTvList[i]
					.findViewById(R.id.symptom_title_name);
			nameTv.setText(titleList.get(i));

			TextView introTv = (TextView) titleTvList[i]
					.findViewById(R.id.symptom_title_intro);
			String introStr = secondTitleList.get(i);
			// Shows the subtitle without its last character; for example, a 5-character string
			// shows its first 4.
			introTv.setText(introStr.substring(0, introStr.length() - 1));
			// 设置标题点击事件
			this.titleTvList[i].setOnClickListener(titleClickListener);
			// The tag holds the category index, which titleClickListener reads back.
			this.titleTvList[i].setTag(i);
			// 设置标题的内容
			this.contentTvList[i] = (SymptomViewGroup) findViewById(ContentSourceIdArgs[i]);
			// 内容的父Layout
			this.itemDetailList[i] = (LinearLayout) findViewById(itemDetailIdArgs[i]);
			// Every section starts collapsed.
			this.itemDetailList[i].setVisibility(View.GONE);
			// 标签
			ArrayList<String> contetnList = this.symptomManager
					.getClassifyContent(titleList.get(i),
							this.symptomManager.getAllInfoList());
			for (int j = 0; j < contetnList.size(); j++) {
				// Tags go into sympArgs in category order and sympIndex is never reset, so for two
				// categories with 3 and 4 tags the slots used are 0 to 2 and then 3 to 6.
				this.sympArgs[sympIndex] = new SymptomTextView(this);
				this.sympArgs[sympIndex].setText(contetnList.get(j));
				this.sympArgs[sympIndex]
						.setBackgroundResource(R.drawable.list_item_tag);
				this.sympArgs[sympIndex].setTextSize(14);
				this.sympArgs[sympIndex]
						.setTextColor(this.getResources().getColor(R.color.white));
				this.sympArgs[sympIndex].setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				int marginLen = (int) this.getResources().getDimension(R.dimen.row_padding);
				int marginLeft = (int) this.getResources().getDimension(R.dimen.main_tag_margin_left_side);
				lp.setMargins(0, marginLen, marginLeft, 0);
				this.sympArgs[sympIndex].setLayoutParams(lp);
				this.sympArgs[sympIndex]
						.setOnClickListener(symptomClickListener);
				this.contentTvList[i].addView(sympArgs[sympIndex]);
				this.sympIndex++;
			}
			// 设置参数
			Message msg = new Message();
			// vgParamHandler gives each category group full-width params 200 ms later, after this
			// pass has built the views.
			msg.obj = this.contentTvList[i];
			this.vgParamHandler.sendMessageDelayed(msg, 200);
		}
	}

	/**
	 * A new adapter replaces the list on each text change that finds matches.
	 */
	private void showSearchData(ArrayList<String> dataList) {
		this.mAdapter = new SearchAdapter(dataList);
		dataLv.setAdapter(mAdapter);

		dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a suggestion hides the list, marks the matching category tag, adds the
				// tag to the chosen row and clears the box. Clearing the box calls
				// afterTextChanged with empty text, which also hides the no-match view.
				dataLv.setVisibility(View.GONE);
				String name = dataList.get(position);
				boolean isKeywordExist = isKeywordExist(name);
				setSympStatus(name, isKeywordExist);
				addKeyword(name);
				searchEt.setText(null);
			}
		});
	}

	/**
	 * Texts of the chosen tags in row order, passed with the typed text to searchWidthKeywrod.
	 */
	private ArrayList<String> getExistList() {
		// 获取已经选择的列表
		int selectedCount = this.symptomContainer.getChildCount();
		ArrayList<String> existList = new ArrayList<String>();
		for (int i = 0; i < selectedCount; i++) {
			SymptomTextView stv = (SymptomTextView) this.symptomContainer
					.getChildAt(i);
			String selectedKeyword = stv.getText().toString();
			existList.add(selectedKeyword);
		}
		return existList;
	}

	@OnClick({ R.id.user_select, R.id.user_select_btn })
	public void onUserClick(View v) {
		showUserDialog();
	}

	/**
	 * Needs a network, at least one chosen tag and a person, checked in that order; if a check
	 * fails, nothing is sent.
	 */
	@OnClick(R.id.search_ok)
	public void onOkClick(View v) {
		if (!UtilService.isNetworkAvailable(this.getApplication())) {
			UtilService.checkNetWork(this);
			return;
		}

		// 检测用户关键词列表
		ArrayList<String> symptomList = getSymptomList();
		if (symptomList == null || symptomList.size() < 1) {
			return;
		}
		if (userBean == null) {
			UtilService.showToast(SymptomSelectActivity.this,
					R.string.object_qrestion);
			return;
		}

		// The request is sent without waiting for a reply; the reply reaches parseHandler, which
		// closes the searching dialog.
		JSONObject uploadJson = this.symptomManager.getSearchParams(userBean,
				symptomList);

		try {
			UtilService
					.showSearchingDialog(this, searchingDialog);
			this.downloadService.searchDrugs(uploadJson, Mycontants.InterfaceTypeFlag.searchDrugs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		UtilService.showLog("SymptomSelectActivity", "onOkClick",
				"uploadJson.toString =" + uploadJson.toString());
	}

	/**
	 * Reads the chosen tags from the row. It is called when building the request and again when
	 * the reply arrives, so the result screen gets the row as it is at that later moment.
	 */
	private ArrayList<String> getSymptomList() {
		ArrayList<String> symptomList = new ArrayList<String>();
		int symptompNum = this.symptomContainer.getChildCount();
		for (int i = 0; i < symptompNum; i++) {
			SymptomTextView stv = (SymptomTextView) this.symptomContainer.getChildAt(i);
			symptomList.add(stv.getText().toString());
		}
		return symptomList;
	}

	/**
	 * Changes the background of every category tag whose text matches clickName. Callers pass the
	 * state before the toggle: true (already chosen) restores the normal background and false
	 * marks the tag as chosen. Empty names are ignored.
	 */
	private void setSympStatus(String clickName, boolean isKeywordExist) {
		if (StringUtils.isEmpty(clickName)) {
			return;
		}
		for (int i = 0; i < this.sympArgs.length; i++) {
			String symptomWord = this.sympArgs[i].getText().toString();
			if (isKeywordExist && symptomWord.equals(clickName)) {
				this.sympArgs[i].setBackgroundResource(R.drawable.list_item_tag);

			} else if (!isKeywordExist && symptomWord.equals(clickName)) {
				this.sympArgs[i].setBackgroundResource(R.drawable.sel_tag);

			}
		}
	}

	/**
	 * 判断某个关键词是否存在
	 */
	private boolean isKeywordExist(String keywordStr) {
		// Scans the chosen row for an exact text match; it returns false when the row is empty.
		boolean exists = false;
		// 获取已经选择的列表
		int selectedCount = this.symptomContainer.getChildCount();
		for (int i = 0; i < selectedCount; i++) {
			SymptomTextView stv = (SymptomTextView) this.symptomContainer.getChildAt(i);
			String selectedKeyword = stv.getText().toString();
			if (keywordStr.equals(selectedKeyword)) {
				exists = true;
				break;
			}
		}
		return exists;
	}

	/**
	 * 删除关键词
	 * 
	 * @param keywordStr
	 */
	private void deleteKeyword(String keywordStr) {
		// Lowers keywordIndex, resets the hint and the search icon, removes the tag, gives the new
		// last tag the chosen background and narrows the strip. The limit is the screen width
		// minus the search box width minus 10.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int maxContranerLen = this.screenWidth - searchEt.getWidth()
				- 10;

		isdeling = 0;
		// 索引自减
		keywordIndex--;

		if (keywordIndex == 0) {
			// 设置搜索栏默认提示
			this.searchEt.setHint(R.string.main_search_hint);
			this.searchTv.setBackgroundResource(R.drawable.search_btn_icon);
		} else {
			this.searchEt.setHint(R.string.search);
			this.searchTv.setBackgroundResource(R.drawable.search_btn_icon_pressed);
		}
		this.searchEt.requestFocus();
		// 获取已经选择的列表
		if (keywordStr == null || this.symptomContainer == null) {
			return;
		}
		float tagWidth = 0;
		// After the loop, tagWidth is the measured width of the matching tag, or of the last tag
		// if none matched.
		for (int i = 0; i < this.symptomContainer.getChildCount(); i++) {
			TextView nameTv = (TextView) this.symptomContainer.getChildAt(i);
			nameTv.measure(w, h);
			tagWidth = nameTv.getMeasuredWidth();
			String selectedKeyword = nameTv.getText().toString();
			if (keywordStr.equals(selectedKeyword)) {
				this.symptomContainer.removeViewAt(i);
				break;
			}
		}

		// The new last tag gets the chosen background, which clears any delete mark, and isdeling
		// returns to 0.
		if (this.symptomContainer.getChildCount() > 0) {
			// 设置
			isdeling = 0;
			symptomContainer.getChildAt(symptomContainer.getChildCount() - 1)
					.setBackgroundResource(R.drawable.sel_tag);
		}
		// For example, with a 1080 screen and a 400 search box the limit is 670; a 600-wide row
		// losing a 90-wide tag gives 600 − 90 − 10 = 500, which is within the limit, so lp.width
		// becomes 500.
		if (this.symptomContainer.getWidth() - tagWidth - 10 <= maxContranerLen) {
			this.lp.width = (int) (this.symptomContainer.getWidth() - tagWidth - 10);
			// A relayout is forced 5 ms later only when the last tag has gone.
			if (keywordIndex == 0) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						symptomContainer.requestLayout();
						symptomContainer.invalidate();
						symptomHsv.requestLayout();
						symptomHsv.invalidate();
					}
				}, 5);
			}
		}
		// 删除当前LinearLayout 中的值
		this.deleteKwFromContainer(keywordStr);

	}

	/**
	 * Runs on the UI thread. Appends one chosen tag to the row and widens the strip to fit it, up
	 * to a limit set by the space beside the search box and button.
	 */
	private void addKeyword(final String content) {
		this.runOnUiThread(new Runnable() {

			public void run() {
				// 索引自加
				keywordIndex++;
				// 搜索按钮
				searchTv.setBackgroundResource(R.drawable.search_btn_icon_pressed);
				// 关键词增加
				if (symptomContainer.getChildCount() > 0) {
					// The previous last tag gets the chosen background, which clears a pending
					// delete mark.
					isdeling = 0;
					symptomContainer.getChildAt(
							symptomContainer.getChildCount() - 1)
							.setBackgroundResource(R.drawable.sel_tag);
				} else {
					// This is the first tag, so the box switches from its default hint.
					searchEt.setHint(R.string.search);
					searchEt.requestFocus();
				}
				// 添加标签
				SymptomTextView nameTv = getKeywordTv();
				nameTv.setText(content);

				int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

				nameTv.measure(w, h);
				symptomContainer.addView(nameTv);
				symptomContainer.refreshDrawableState();
				// 获取宽度
				float tagWidth = nameTv.getMeasuredWidth();
				searchEt.measure(w, h);
				float searchEtWidth = searchEt.getMeasuredWidth();
				searchTv.measure(w, h);
				float searchBtnWidth = searchTv.getMeasuredWidth();
				// The limit is the screen width minus the measured search box and button, minus
				// 15; for example, 1080 − 400 − 100 − 15 = 565.
				int maxContranerLen = (int) (screenWidth - searchEtWidth
						- searchBtnWidth - 10 - 5);

				// 留出5的冗余
				if (symptomContainer.getWidth() + tagWidth + 10 + 5 > maxContranerLen) {
					// The row width read here does not yet include the new tag. For example, 500 +
					// 80 + 15 = 595 is more than 565, so the strip is capped at 565 and scrolled
					// to its right end.
					if (lp.width != maxContranerLen) {
						lp.width = maxContranerLen;
					}
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// 30000 only means past the right edge; the scroll view stops at its
							// last position, so the newest tag is in view.
							symptomHsv.scrollTo(30000, 0);
						}
					}, 5);

				} else {
					// Otherwise the strip grows by the tag width plus the 10-pixel left margin
					// from getKeywordTv; for example, 300 + 80 + 10 = 390.
					lp.width = (int) (symptomContainer.getWidth() + tagWidth + 10);// 设定宽度
				}
				// Tapping a chosen tag removes it. isKeywordExist is true here, so its category
				// tag gets its normal background.
				nameTv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SymptomTextView tv = (SymptomTextView) v;
						// 已有数据
						boolean isKeywordExist = isKeywordExist(tv.getText()
								.toString());
						// 点击键值
						setSympStatus(tv.getText().toString(), isKeywordExist);
						deleteKeyword(tv.getText().toString());
					}
				});

			}
		});
	}

	/**
	 * 默认的TextView样式
	 * 
	 * @return
	 */
	private SymptomTextView getKeywordTv() {
		// Style for tags in the chosen row: white 14sp text, 20 pixels of top and bottom padding,
		// layout weight 1 and a 10-pixel left margin, which addKeyword counts in its width.
		SymptomTextView nameTv = new SymptomTextView(this);
		nameTv.setTextSize(14);
		nameTv.setPadding(0, 20, 0, 20);
		nameTv.setGravity(Gravity.CENTER);
		nameTv.setBackgroundResource(R.drawable.sel_tag);
		nameTv.setTextColor(getResources().getColor(R.color.white));

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lp.setMargins(10, 0, 0, 0);
		nameTv.setLayoutParams(lp);
		return nameTv;
	}

	/**
	 * 关键词列表移除某个关键词
	 */
	private void deleteKwFromContainer(String keywordStr) {
		// Removes the first child whose text equals keywordStr; nothing happens if no child
		// matches.
		if (keywordStr == null || this.symptomContainer == null) {
			return;
		}
		int selectedCount = this.symptomContainer.getChildCount();
		for (int i = 0; i < selectedCount; i++) {
			TextView stv = (TextView) this.symptomContainer.getChildAt(i);
			String selectedKeyword = stv.getText().toString();
			if (keywordStr.equals(selectedKeyword)) {
				this.symptomContainer.removeViewAt(i);
				break;
			}
		}
	}

	/**
	 * Toggles the tag: removes it if it is already chosen and adds it otherwise. Returns true only
	 * when it adds.
	 */
	private boolean symtpmClick(String contentStr, boolean isKeywordExist) {
		boolean added = false;
		if (isKeywordExist) {
			this.deleteKeyword(contentStr);
		} else {
			this.addKeyword(contentStr);
			added = true;
		}
		return added;
	}

	private void showUserDialog() {
		// Builds and shows a new dialog unless one is already on screen, so the list and its
		// adapter reflect RelateManager.userList at each opening.
		if (this.userDialog == null || !userDialog.isShowing()) {

			View layout = this.getLayoutInflater().inflate(
					R.layout.symptom_select_userlist, null);
			ListView userLv = (ListView) layout
					.findViewById(R.id.user_sympt_lv);
			this.userAdapter = new UserListSymptomAdapter(this,
					RelateManager.userList);
			userLv.setAdapter(userAdapter);
			userLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					boolean isCleanSymptom = false;
					
					UserNewBean lastuserBean = RelateManager.userList.get(position);
					
					// Tags are cleared only when a different person, by user ID, is picked; with no
					// person chosen yet, the tags stay for the one picked now.
					if (SymptomSelectActivity.this.userBean != null
							&& !SymptomSelectActivity.this.userBean.getUserId().equals(lastuserBean.getUserId())) {
						isCleanSymptom = true;
					}
					SymptomSelectActivity.this.userBean = RelateManager.userList.get(position);
					String userName = SymptomSelectActivity.this.userBean.getUserName();
					SymptomSelectActivity.this.userSelecter.setText(userName);
					
					// Switching person resets each chosen tag's category tag before the row is
					// emptied, because isKeywordExist reads the row. It then zeroes keywordIndex
					// and the strip width and posts a relayout 5 ms later.
					if (isCleanSymptom) {
						// 已有数据
						for (int i = 0; i < symptomContainer.getChildCount(); i++) {
							TextView nameTv = (TextView) symptomContainer
									.getChildAt(i);
							String clickName = nameTv.getText().toString();
							boolean isKeywordExist = isKeywordExist(clickName);
							// 点击键值
							setSympStatus(clickName, isKeywordExist);
						}
						keywordIndex = 0;
						symptomContainer.removeAllViews();
						
						lp.width = 0;
						if (keywordIndex == 0) {
							// 设置搜索栏默认提示
							searchEt.setHint(R.string.main_search_hint);
							searchTv.setBackgroundResource(R.drawable.search_btn_icon);
						}
						new Handler().postDelayed(new Runnable() {
							public void run() {
								symptomContainer.requestLayout();
								symptomContainer.invalidate();
								symptomHsv.requestLayout();
								symptomHsv.invalidate();
							}
						}, 5);
					}
					
					// Shared current person id, also set by downloadComplete and onResume.
					Mycontants.currentPersonId = SymptomSelectActivity.this.userBean.getUserId();
					SymptomSelectActivity.this.userDialog.dismiss();
				}
			});

			LinearLayout addBtn = (LinearLayout) layout
					.findViewById(R.id.add_user_symptom);
			addBtn.setOnClickListener(new View.OnClickListener() {

				// Refuses when there are already 10 or more persons. Otherwise it opens
				// UserCreateActivity, flagged as an add started from this screen, and closes the
				// dialog.
				public void onClick(View v) {
					// 检测用户是否已经达到10个
					if (RelateManager.userList != null
							&& RelateManager.userList.size() >= 10) {
						UtilService.showToast(SymptomSelectActivity.this,
										R.string.user_max_reimder);
						return;
					}
					Intent mIntent = new Intent(SymptomSelectActivity.this,
							UserCreateActivity.class);
					mIntent.putExtra(
							Mycontants.ActivityPassParam.userCrateOperaFlag
									.getPassParam(), Mycontants.RelatePassParam.relateCountAdd);
					mIntent.putExtra(
							Mycontants.ActivityPassParam.userCreateSymptom
									.getPassParam(),
							true);
					startActivity(mIntent);
					SymptomSelectActivity.this.userDialog.dismiss();

				}
			});

			userDialog = new Dialog(this, R.style.MyDialog);

			userDialog.setContentView(layout); // 添加设置到dialog

			userDialog.setCanceledOnTouchOutside(true);

			// 设置内容高度
			int listHeight = 0;
			// The dialog height is the sum of every row's height plus the add button, each
			// measured with no size limit; for example, three 120-pixel rows and a 100-pixel
			// button give 460.
			for (int i = 0; i < userAdapter.getCount(); i++) {
				View mView = userAdapter.getView(i, null, userLv);
				mView.measure(View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
						0, View.MeasureSpec.UNSPECIFIED));
				listHeight += mView.getMeasuredHeight();
			}

			addBtn.measure(
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int addHeight = addBtn.getMeasuredHeight();
			UtilService.setUserDialogParams(this, userDialog,
					this.tilteHeight, listHeight + addHeight);
			// 显示选择框
			userDialog.show();
		}
	}

	/**
	 * Without a network it only shows the network prompt. Otherwise it shows progress and asks
	 * RelateManager to reload, which ends in downloadComplete.
	 */
	private void downloadUser() {
		if (!UtilService.isNetworkAvailable(this.getApplication())) {
			UtilService.checkNetWork(this);
		} else {
			UtilService.showLoadingDialog(this, progressDialog);
			this.realteManager.setUserDownListener(this);
			this.realteManager.refreshUserList(this);
		}
	}

	/**
	 * Listener callback: closes the progress dialog and takes the manager's default person. If
	 * there is none, userBean becomes null and the person label stays as it was.
	 */
	public void downloadComplete() {
		UtilService.dismissLoadingDialog(progressDialog);
		this.userBean = this.symptomManager.getDefaultUser();
		Log.i("lwt","SymptomSelectActivity downloadComplete userBean = "+userBean);
		if (userBean != null) {
			userSelecter.setText(userBean.getUserName());
			Log.i("lwt","SymptomSelectActivity downloadComplete");
			Mycontants.currentPersonId = userBean.getUserId();
		}
	}

	private DownloadDataService downloadService;

	// 设置高度的Handler
	Handler vgParamHandler = new Handler() {
		// Gives a category tag group full-width, wrap-content params; initListDatas sends each
		// group here with a 200 ms delay.
		public void handleMessage(Message msg) {
			SymptomViewGroup sympVg = (SymptomViewGroup) msg.obj;
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			sympVg.setLayoutParams(lp2);
		}
	};

	/**
	 * 标题点击事件
	 */
	View.OnClickListener titleClickListener = new View.OnClickListener() {
		// Works as an accordion: the tapped section opens or closes with the matching icon, and
		// every other section closes with its unselected icon.
		public void onClick(View v) {
			SymptomSelectActivity.this.hideKeyboard();
			int index = (Integer) v.getTag();
			for (int i = 0; i < itemDetailList.length; i++) {
				ImageView iconView = (ImageView) titleTvList[i].getChildAt(0)
						.findViewById(R.id.symptom_title_img);
				if (index == i) {
					if (itemDetailList[i].isShown()) {
						itemDetailList[i].setVisibility(View.GONE);
						iconView.setImageResource(titleImgUnSelectArgs[i]);
					} else {
						itemDetailList[i].setVisibility(View.VISIBLE);
						iconView.setImageResource(titleImgSelectArgs[i]);
					}
				} else {
					itemDetailList[i].setVisibility(View.GONE);
					iconView.setImageResource(titleImgUnSelectArgs[i]);
				}

			}

		}
	};
	View.OnClickListener symptomClickListener = new View.OnClickListener() {
		// The state is read once before the toggle, so the background change and the add or remove
		// both follow from the same value.
		public void onClick(View v) {

			SymptomTextView clickTv = (SymptomTextView) v;
			String clickStr = clickTv.getText().toString();

			boolean isKeywordExist = isKeywordExist(clickStr);
			// 点击键值
			setSympStatus(clickStr, isKeywordExist);

			symtpmClick(clickStr, isKeywordExist);
		}
	};

	/**
	 * The searching dialog closes on every message. Only a success flagged searchDrugs opens
	 * SearchRsultActivity, with the raw reply string and the current chosen tags; any other
	 * message only closes the dialog.
	 */
	Handler parseHandler = new Handler() {
		public void handleMessage(Message msg) {

			int operaFlag = 0;
			String resultData = null;
			UtilService.dismissLoadingDialog(SymptomSelectActivity.this.searchingDialog);
			switch (msg.arg1) {
			case Mycontants.DOWNLOAD_SUCCESS:
				operaFlag = msg.what;
				resultData = msg.obj.toString();
				switch (operaFlag) {

				case Mycontants.InterfaceTypeFlag.searchDrugs:
					// 跳转至查询详情
					Intent toMainIntent = new Intent(
							SymptomSelectActivity.this, SearchRsultActivity.class);
					toMainIntent.putExtra(
							Mycontants.ActivityPassParam.searchResult
									.getPassParam(), resultData);
					// 列表
					ArrayList<String> sympList = getSymptomList();
					toMainIntent
							.putStringArrayListExtra(
									Mycontants.ActivityPassParam.userPhySelectKeyword
											.getPassParam(), sympList);
					SymptomSelectActivity.this
							.startActivity(toMainIntent);

					break;
				}
				break;
			}
		}
	};

	/**
	 * onTextChanged stores the text length in searchEtLen for the backspace handler.
	 * afterTextChanged records delTexttime and runs the suggestion search.
	 */
	class OnTextChangeListener implements TextWatcher {

		public void afterTextChanged(Editable s) {
			delTexttime = System.currentTimeMillis();
			String keyWord = searchEt.getText().toString();
			if (keyWord.length() == 0) {
				dataLv.setVisibility(View.GONE);
				noMatchingContainer.setVisibility(View.GONE);
			} else {
				// No suggestions are shown without a person, because the search needs the person's
				// age and sex; the list and no-match views keep their current visibility.
				if (SymptomSelectActivity.this.userBean == null) {
					return;
				}
				int age = UtilService.getAge(SymptomSelectActivity.this,
						SymptomSelectActivity.this.userBean.getBirthday());
				String sexStr = SymptomSelectActivity.this.userBean.getSexName();
				ArrayList<String> searchList = SymptomSelectActivity.this.symptomManager
						.searchWidthKeywrod(keyWord, age, sexStr,
								getExistList());
				// Shows either the suggestion list or the no-match view, never both.
				if (searchList != null && searchList.size() > 0) {
					// 显示列表
					SymptomSelectActivity.this.showSearchData(searchList);
					dataLv.setVisibility(View.VISIBLE);
					noMatchingContainer.setVisibility(View.GONE);
				} else {
					dataLv.setVisibility(View.GONE);
					noMatchingContainer.setVisibility(View.VISIBLE);
				}
			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String keyWord = searchEt.getText().toString();
			searchEtLen = keyWord.length();
		}
	};

	/**
	 * Length of the search text after the latest change; the backspace handler runs only while it
	 * is 0.
	 */
	private int searchEtLen = 0;

	/**
	 * List of suggestion strings. Rows reuse convertView, with a ViewHolder kept in the view's
	 * tag, and a null list counts as empty.
	 */
	public class SearchAdapter extends BaseAdapter {

		ArrayList<String> mList;

		public SearchAdapter(ArrayList<String> mList) {
			this.mList = mList;
		}

		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		ViewHolder viewHolder;

		public class ViewHolder {
			TextView contentTv;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = SymptomSelectActivity.this.inflater.inflate(
						R.layout.drugs_check_searchlist, null);
				viewHolder = new ViewHolder();
				viewHolder.contentTv = (TextView) convertView
						.findViewById(R.id.search_list_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.contentTv.setText(mList.get(position));
			return convertView;
		}

	}

	private SearchAdapter mAdapter;

	/**
	 * Time of the last tag delete; the backspace handler ignores presses within 500 ms of it.
	 */
	private long delTime;

	/**
	 * Time of the last text change, used with the same 500 ms window.
	 */
	private long delTexttime;

	/**
	 * False until the first onResume, so the resume right after onCreate does not reload the
	 * person.
	 */
	private boolean isNeedRefreshUser = false;

	/**
	 * True only until the first onResume finishes; the person list is reloaded only on later
	 * resumes.
	 */
	private boolean firstShow = true;

	/**
	 * If a newly created person is waiting in Mycontants.selectNewUser, that person is selected,
	 * the field is cleared and all tags are cleared. Otherwise, from the second resume on, the
	 * person is reloaded by the current id, falling back to the default. Any exception in this
	 * block is dropped.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			if (Mycontants.selectNewUser != null) {
				this.userBean = this.symptomManager.getSpecifyUser(Mycontants.selectNewUser);
				this.userSelecter.setText(userBean.getUserName());
				Mycontants.currentPersonId = this.userBean.getUserId();
				Mycontants.selectNewUser = null;
				// 清空关键词
				for (int i = 0; i < symptomContainer.getChildCount(); i++) {
					TextView nameTv = (TextView) symptomContainer
							.getChildAt(i);
					String clickName = nameTv.getText().toString();
					boolean isKeywordExist = isKeywordExist(clickName);
					setSympStatus(clickName, isKeywordExist);
				}
				keywordIndex = 0;
				symptomContainer.removeAllViews();
				
				lp.width = 0;
				if (keywordIndex == 0) {
					// 设置搜索栏默认提示
					searchEt.setHint(R.string.main_search_hint);
					searchTv.setBackgroundResource(R.drawable.search_btn_icon);
				}
				new Handler().postDelayed(new Runnable() {
					public void run() {
						symptomContainer.requestLayout();
						symptomContainer.invalidate();
						symptomHsv.requestLayout();
						symptomHsv.invalidate();
					}
				}, 5);
				symptomContainer.removeAllViews();
				lp.width = 0;
			} else {
				if (this.isNeedRefreshUser) {
					this.userBean = this.symptomManager.getSpecifyUserId(Mycontants.currentPersonId);
					if (this.userBean == null) {
						this.userBean = this.symptomManager.getDefaultUser();
					}
					this.userSelecter.setText(userBean.getUserName());
					Mycontants.currentPersonId = this.userBean.getUserId();
				} else {
					// 第一次不刷新
					this.isNeedRefreshUser = true;
				}
			}

		} catch (Exception e) {

		}
		// 非首次显示且用户列表为空时刷新用户列表
		if (!this.firstShow && (RelateManager.userList == null || RelateManager.userList.size() == 0)) {
			// From the second resume on, a missing or empty person list is reloaded, which ends in
			// downloadComplete.
			this.realteManager.setUserDownListener(this);
			this.realteManager.refreshUserList(this);
		}
		this.firstShow = false;
	}

	// 隐藏键盘
	private void hideKeyboard() {
		// Clears focus, then hides the soft keyboard using the decor view's window token; this
		// step is skipped if the window has no decor view yet.
		searchEt.clearFocus();
		View view = this.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
