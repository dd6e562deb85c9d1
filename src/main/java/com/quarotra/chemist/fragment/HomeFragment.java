/*
 * Shows a symptom picker: category rows that expand into tag lists, a search box that suggests
 * symptoms as the user types, and a horizontal bar of chosen symptom tags that is submitted as a
 * drug search for the currently selected person. onActivityCreated runs initTools, initViews,
 * initListDatas and downloadUser in that order, because each step sizes or fills arrays the next
 * one reads. The children of symptomContainer are the single record of what is selected:
 * keywordIndex counts them, sympArgs mirrors them through tag backgrounds, and lp.width is resized
 * as they come and go. Results come back through parseHandler, and the chosen person through the
 * download callback, the user dialog or onResume.
 */
package com.quarotra.chemist.fragment;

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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.quarotra.chemist.R;
import com.quarotra.chemist.activity.SearchRsultActivity;
import com.quarotra.chemist.activity.UserCreateActivity;
import com.quarotra.chemist.adapter.UserListSymptomAdapter;
import com.quarotra.chemist.bean.UserNewBean;
import com.quarotra.chemist.manager.RelateManager;
import com.quarotra.chemist.manager.SymptomSelectManager;
import com.quarotra.chemist.util.DownloadDataService;
import com.quarotra.chemist.util.LogShow;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.Mycontants.ActivityPassParam;
import com.quarotra.chemist.util.UtilService;
import com.quarotra.chemist.view.SymptomTextView;
import com.quarotra.chemist.view.SymptomViewGroup;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Registered with RelateManager in downloadUser and onResume, so a finished user-list refresh
 * lands in downloadComplete.
 */
public class HomeFragment extends BaseFragment implements RelateManager.UserDownloadListener {

	@ViewInject(R.id.search_et)
	private EditText searchEt;
	@ViewInject(R.id.search_tv)
	private TextView searchTv;
	@ViewInject(R.id.user_select_btn)
	private TextView userSelecter;
	@ViewInject(R.id.search_layout)
	private RelativeLayout searchBarLayout;
	@ViewInject(R.id.symptom_layout)
	private LinearLayout symptomContainer;
	@ViewInject(R.id.all_symptom_lv)
	private ListView dataLv;
	@ViewInject(R.id.scrollview)
	private ScrollView scrollview;
	@ViewInject(R.id.symptom_hsv)
	private HorizontalScrollView symptomHsv;
	@ViewInject(R.id.no_matching_container)
	private LinearLayout noMatchingContainer;
	@ViewInject(R.id.symptom_select_title)
	private LinearLayout selectLayout;

	private SearchAdapter mAdapter;
	/**
	 * Number of tags in the bar, raised in addKeyword and lowered in deleteKeyword; at 0 the hint
	 * and search button go back to their idle look.
	 */
	private int keywordIndex = 0;
	/**
	 * Time of the last tag removal by the delete key; together with delTexttime it gates the key
	 * listener with a 500 ms window.
	 */
	private long delTime;
	private long delTexttime;
	/**
	 * Two-step delete state: 0 means the next delete key only highlights the last tag, 1 means the
	 * next one removes it.
	 */
	private int isdeling = 0;
	/**
	 * The live layout params of symptomHsv; assigning width only shows after a layout pass, which
	 * is why layout requests are posted after each change.
	 */
	private ViewGroup.LayoutParams lp;
	/**
	 * Height of selectLayout, captured once after the first layout and passed on to size the user
	 * dialog.
	 */
	private int tilteHeight;
	private int screenWidth;
	private Dialog searchingDialog;
	private RelateManager realteManager;
	private DownloadDataService downloadService;

	private UserNewBean userBean;
	private Dialog userDialog;
	private SymptomSelectManager symptomManager;
	private ArrayList<String> titleList;
	private ArrayList<String> secondTitleList;

	/**
	 * Count of categories from titleList; stays 0 when that list is null, leaving every
	 * per-category array empty. It must not exceed 16, the length of each id array below.
	 */
	private int allTypeNum;

	private LinearLayout titleTvList[];
	private SymptomViewGroup contentTvList[];
	private LinearLayout itemDetailList[];
	private UserListSymptomAdapter userAdapter;

	/**
	 * Four parallel tables indexed by category position i: the row, its selected and normal icons,
	 * its tag group and its collapsible detail panel.
	 */
	int titleSourceIdArgs[] = new int[] { R.id.title1, R.id.title2, R.id.title3,
			R.id.title4, R.id.title5, R.id.title6, R.id.title7, R.id.title8,
			R.id.title9, R.id.title10, R.id.title11, R.id.title12,				
			R.id.title13, R.id.title14,R.id.title15,R.id.title16, 
			};
	
	int titleImgSelectArgs[] = new int[] {
			R.drawable.symptom_type1_selected,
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
			R.drawable.symptom_type16_selected,
	};

	int titleImgUnSelectArgs[] = new int[] {
			R.drawable.symptom_type1_normal, R.drawable.symptom_type2_normal,
			R.drawable.symptom_type3_normal, R.drawable.symptom_type4_normal,
			R.drawable.symptom_type5_normal, R.drawable.symptom_type6_normal,
			R.drawable.symptom_type7_normal, R.drawable.symptom_type8_normal,
			R.drawable.symptom_type9_normal, R.drawable.symptom_type10_normal,
			R.drawable.symptom_type11_normal, R.drawable.symptom_type12_normal,
			R.drawable.symptom_type13_normal, R.drawable.symptom_type14_normal,
			R.drawable.symptom_type15_normal, R.drawable.symptom_type16_normal, };

	int ContentSourceIdArgs[] = new int[] { 
			R.id.content1, R.id.content2,
			R.id.content3, R.id.content4, R.id.content5, R.id.content6,
			R.id.content7, R.id.content8, R.id.content9, R.id.content10,
			R.id.content11, R.id.content12, R.id.content13, R.id.content14,
			R.id.content15, R.id.content16, };
	
	int itemDetailIdArgs[] = new int[] { 
			R.id.itemDetail1,
			R.id.itemDetail2, R.id.itemDetail3, R.id.itemDetail4, R.id.itemDetail5,
			R.id.itemDetail6, R.id.itemDetail7, R.id.itemDetail8, R.id.itemDetail9,
			R.id.itemDetail10, R.id.itemDetail11, R.id.itemDetail12, R.id.itemDetail13,
			R.id.itemDetail14, R.id.itemDetail15, R.id.itemDetail16,
	};
	
	/**
	 * Every category tag from every category, in creation order, so setSympStatus can find tags by
	 * text; sympIndex is the next free slot while filling.
	 */
	SymptomTextView sympArgs[];
	private int sympIndex = 0;
	/**
	 * Length of the search text as of the last onTextChanged; the key listener sees the length
	 * before the pressed key is applied, so 0 means the box was already empty.
	 */
	private int searchEtLen = 0;
	/**
	 * False until the first onResume, so the first resume only arms it and later resumes reload
	 * the current person.
	 */
	private boolean isNeedRefreshUser = false;
	/**
	 * Lets the first onResume skip the user-list refresh, since onActivityCreated already started
	 * one.
	 */
	private boolean firstShow = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogShow.i("execute");
		View view = inflater.inflate(R.layout.symptom_select_layout, container,
				false);
		// Fills every @ViewInject field and binds the @OnClick methods; nothing may touch those
		// fields before this call.
		ViewUtils.inject(this, view);
		// 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogShow.i("execute");
		// mContext has to be set first, as every init step below reads it; initTools must precede
		// initViews because it sets allTypeNum and symptomManager, which size the arrays.
		mContext = getActivity();
		initTools();
		initViews();
		initListDatas();
		downloadUser();
	}

	public void initViews() {
		titleTvList = new LinearLayout[allTypeNum];
		contentTvList = new SymptomViewGroup[allTypeNum];
		itemDetailList = new LinearLayout[allTypeNum];
		// Sized from the manager's total, so the per-category lists filled in initListDatas must
		// not add up to more entries than this.
		sympArgs = new SymptomTextView[symptomManager.getAllSymptomSize()];
		sympIndex = 0;
		
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		LogShow.i("symptomHsv =" + symptomHsv);
		lp = symptomHsv.getLayoutParams();
		progressDialog = UtilService.createLoadingDialog(mContext, null);
		searchingDialog = UtilService.createSearchingDialog(mContext);

		searchEt.addTextChangedListener(new OnTextChangeListener());
		
		// Before the first layout the height reads 0, so it is taken in the first global layout
		// callback, and the listener removes itself to read only once.
		selectLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				selectLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				tilteHeight = selectLayout.getHeight();
			}
		});

		// Any touch on the bar forces focus into the search box and opens the keyboard; returning
		// false lets the touch carry on to the children.
		searchBarLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				searchEt.setFocusable(true);
				searchEt.setFocusableInTouchMode(true);
				searchEt.requestFocus();
				searchEt.requestFocusFromTouch();
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEt, 0);
				return false;
			}
		});

		searchEt.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Delete on an empty box works on tags instead of text. Key down and key up both
				// arrive here; the first one stamps delTime, so the second, within 500 ms, is
				// ignored.
				if (searchEtLen == 0) {
					if (System.currentTimeMillis() - delTime > 500
							&& System.currentTimeMillis() - delTexttime > 500) {
						// The listener returns false for every key, so
						// the EditText still handles the key itself.
						if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_DEL)) {
							if (searchEt.getText() != null) {
								if (keywordIndex > 0) {
									/*************** 根据当前输入框中的字数决定是否需要删除标签 ***************/
									int length = searchEt.getText().toString().length()-1;
									if(length<=1){
										delTime = System.currentTimeMillis();
										delTexttime = System.currentTimeMillis();
										// Second press: the highlighted last tag goes. It is in
										// the bar, so isKeywordExist is true and setSympStatus
										// returns its category tag to the unselected background.
										if (isdeling == 1) {
											TextView nameTv = (TextView) symptomContainer
													.getChildAt(symptomContainer
															.getChildCount() - 1);
											SymptomTextView tv = (SymptomTextView) nameTv;
											String clickName = tv.getText()
													.toString();
											boolean isKeywordExist = isKeywordExist(clickName);
											setSympStatus(clickName,
													isKeywordExist);
											deleteKeyword(nameTv.getText()
													.toString());
										} else {
											// First press: the last tag is only marked with the
											// delete background and isdeling becomes 1, then a
											// layout pass is posted 5 ms later to redraw the bar.
											int w = MeasureSpec.makeMeasureSpec(
													0,
													MeasureSpec.UNSPECIFIED);
											int h = MeasureSpec.makeMeasureSpec(
													0,
													MeasureSpec.UNSPECIFIED);
											isdeling++;
											TextView nameTv = (TextView) symptomContainer
													.getChildAt(symptomContainer
															.getChildCount() - 1);
											nameTv.measure(w, h);
											nameTv.setBackgroundResource(R.drawable.sel_del_tag);
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													symptomContainer.requestLayout();
													symptomContainer.invalidate();
													symptomHsv.requestLayout();
													symptomHsv.invalidate();
												}
											}, 5);
										}
									}
								}
							}
						}
					}
				}
				return false;
			}
		});
		
		// Tapping or dragging the category area closes the keyboard; the touch listener returns
		// false so scrolling still works.
		scrollview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
			}
		});

		scrollview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});
	}

	/**
	 * Creates the helpers and pulls the category titles and subtitles; searchClassify is called
	 * before the list getters are read. parseHandler is handed to DownloadDataService here, so the
	 * search results arrive there.
	 */
	private void initTools() {
		symptomManager = new SymptomSelectManager(mContext);
		symptomManager.searchClassify();
		inflater = LayoutInflater.from(mContext);
		titleList = symptomManager.getTitleList();
		secondTitleList = symptomManager.getSeconTitleList();
		realteManager = new RelateManager(mContext);
		downloadService = new DownloadDataService(mContext, parseHandler);
		if (titleList != null) {
			allTypeNum = titleList.size();
		}
	}

	/**
	 * Binds each category row and builds its tags; it does nothing when either list is missing or
	 * has fewer subtitles than titles.
	 */
	private void initListDatas() {
		if (titleList == null || secondTitleList == null
				|| secondTitleList.size() < allTypeNum) {
			return;
		}

		for (int i = 0; i < allTypeNum; i++) {
			// Rows are found in the activity's hierarchy, so the fragment view must already be
			// attached, which holds in onActivityCreated.
			titleTvList[i] = (LinearLayout) mContext
					.findViewById(titleSourceIdArgs[i]);
			ImageView img = (ImageView) titleTvList[i]
					.findViewById(R.id.symptom_title_img);
			img.setImageResource(titleImgUnSelectArgs[i]);
			TextView nameTv = (TextView) titleTvList[i]
					.findViewById(R.id.symptom_title_name);
			nameTv.setText(titleList.get(i));
			TextView introTv = (TextView) titleTvList[i]
					.findViewById(R.id.symptom_title_intro);
			// Each subtitle must be non-empty: substring with an end of -1 would throw.
			String introStr = secondTitleList.get(i);
			introTv.setText(introStr.substring(0, introStr.length() - 1));// 去掉最后一个、
			titleTvList[i].setOnClickListener(titleClickListener);
			// The position stored here is what titleClickListener reads back as the index.
			titleTvList[i].setTag(i);
			contentTvList[i] = (SymptomViewGroup) mContext
					.findViewById(ContentSourceIdArgs[i]);
			itemDetailList[i] = (LinearLayout) mContext
					.findViewById(itemDetailIdArgs[i]);
			itemDetailList[i].setVisibility(View.GONE);

			// Tags for category i are appended to sympArgs right after those of i-1, e.g. 5 tags
			// in category 0 fill slots 0 to 4 and category 1 starts at slot 5.
			ArrayList<String> contetnList = symptomManager.getClassifyContent(
					titleList.get(i), symptomManager.getAllInfoList());
			for (int j = 0; j < contetnList.size(); j++) {
				sympArgs[sympIndex] = new SymptomTextView(mContext);
				sympArgs[sympIndex].setText(contetnList.get(j));
				sympArgs[sympIndex].setBackgroundResource(R.drawable.list_item_tag);
				sympArgs[sympIndex].setTextSize(14);
				sympArgs[sympIndex]
						.setTextColor(getResources().getColor(R.color.white));
				sympArgs[sympIndex].setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				int marginLen = (int) mContext.getResources().getDimension(R.dimen.row_padding);
				int marginLeft = (int) mContext.getResources().getDimension(R.dimen.main_tag_margin_left_side);
				lp1.setMargins(0, marginLen, marginLeft, 0);
				sympArgs[sympIndex].setLayoutParams(lp1);
				sympArgs[sympIndex].setOnClickListener(symptomClickListener);
				contentTvList[i].addView(sympArgs[sympIndex]);
				sympIndex++;
			}
			// Each group gets MATCH_PARENT width 200 ms later through vgParamHandler.
			Message msg = new Message();
			msg.obj = contentTvList[i];
			vgParamHandler.sendMessageDelayed(msg, 200);
		}

	}

	/**
	 * Receives a SymptomViewGroup in msg.obj and gives it full-width, wrap-height params.
	 */
	Handler vgParamHandler = new Handler() {
		public void handleMessage(Message msg) {
			SymptomViewGroup sympVg = (SymptomViewGroup) msg.obj;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			sympVg.setLayoutParams(lp);
		};
	};

	/**
	 * Accordion behavior: at most one detail panel is open. With panel 3 open, tapping row 5
	 * closes 3 and opens 5; tapping 5 again closes it. The icon must sit under the row's first
	 * child.
	 */
	View.OnClickListener titleClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			hideKeyboard();
			int index = (Integer) v.getTag();
			for (int i = 0; i < itemDetailList.length; i++) {
				ImageView iconView = (ImageView) titleTvList[i].getChildAt(0).findViewById(R.id.symptom_title_img);
				if (index == i) {
					// isShown is also false when an ancestor is hidden, and in that case the panel
					// is opened.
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

	View.OnClickListener symptomClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SymptomTextView clickTv = (SymptomTextView) v;
			String clickStr = clickTv.getText().toString();
			boolean isKeywordExist = isKeywordExist(clickStr);
			setSympStatus(clickStr, isKeywordExist);
			symtpmClick(clickStr, isKeywordExist);
		}
	};

	/**
	 * The searching dialog closes on every message. Only a successful reply with what 2, the code
	 * passed to searchDrugs in onOkClick, opens the result screen, carrying the raw reply and the
	 * tags as they are now.
	 */
	Handler parseHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			UtilService.dismissLoadingDialog(searchingDialog);
			int flag = msg.arg1;
			switch (flag) {
			case Mycontants.DOWNLOAD_SUCCESS:
				int operaFlag = msg.what;
				String resultData = msg.obj.toString();
				switch (operaFlag) {
				case 2:
					Intent toMainIntent = new Intent(mContext,
							SearchRsultActivity.class);
					toMainIntent.putExtra(
							ActivityPassParam.searchResult.getPassParam(),
							resultData);
					ArrayList<String> sympList = getSymptomList();
					toMainIntent.putStringArrayListExtra(
							ActivityPassParam.userPhySelectKeyword
									.getPassParam(), sympList);
					startActivity(toMainIntent);
					break;
				}
				break;
			}
		};
	};

	/**
	 * A fresh adapter is made for each query. Picking a row hides the list, marks the category
	 * tag, adds it to the bar and clears the box, which in turn hides the suggestions through
	 * afterTextChanged.
	 */
	private void showSearchData(final ArrayList<String> dataList) {
		mAdapter = new SearchAdapter(dataList);
		dataLv.setAdapter(mAdapter);
		dataLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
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
	 * Plain string list adapter; rows are reused through the ViewHolder stored as the row's tag.
	 */
	public class SearchAdapter extends BaseAdapter {
		ViewHolder viewHolder;
		ArrayList<String> mList;

		public SearchAdapter(ArrayList<String> mList) {
			this.mList = mList;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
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

		public class ViewHolder {
			TextView contentTv;
		}
	}

	/**
	 * Texts of the tags in the bar, in order; passed to the keyword search along with the query.
	 */
	private ArrayList<String> getExistList() {
		int selectedCount = symptomContainer.getChildCount();
		ArrayList<String> existList = new ArrayList<String>();
		for (int i = 0; i < selectedCount; i++) {
			SymptomTextView stv = (SymptomTextView) symptomContainer
					.getChildAt(i);
			String selectedKeyword = stv.getText().toString();
			existList.add(selectedKeyword);
		}
		return existList;
	}

	/**
	 * onTextChanged records the length for the key listener. afterTextChanged stamps delTexttime,
	 * so a delete that empties the box cannot also remove a tag within 500 ms, then shows matches
	 * for the person's age and sex.
	 */
	class OnTextChangeListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String keyWord = searchEt.getText().toString();
			searchEtLen = keyWord.length();
		}

		@Override
		public void afterTextChanged(Editable s) {
			delTexttime = System.currentTimeMillis();
			String keyWord = searchEt.getText().toString();
			if (keyWord.length() == 0) {
				dataLv.setVisibility(View.GONE);
				noMatchingContainer.setVisibility(View.GONE);
			} else {
				// With no person chosen nothing is searched, and the list and the no-match view
				// stay as they were.
				if (userBean != null) {
					int age = UtilService.getAge(mContext, userBean.getBirthday());
					String sexStr = userBean.getSexName();
					ArrayList<String> searchList = symptomManager.searchWidthKeywrod(
							keyWord, age, sexStr,getExistList());
					if (searchList != null && searchList.size() > 0) {
						showSearchData(searchList);
						dataLv.setVisibility(View.VISIBLE);
						noMatchingContainer.setVisibility(View.GONE);
					} else {
						dataLv.setVisibility(View.GONE);
						noMatchingContainer.setVisibility(View.VISIBLE);
					}
				}
			}

		}

	}

	@OnClick({ R.id.user_select_btn, R.id.user_select_img })
	public void onUserClick(View v) {
		showUserDialog();
	}

	/**
	 * Submits the bar's tags. Without a network only checkNetWork runs; with no tags it returns
	 * silently; with no person it shows a toast. Otherwise the request goes out with code 2 and
	 * the reply is handled in parseHandler.
	 */
	@OnClick(R.id.search_tv)
	public void onOkClick(View v) {
		if (!UtilService.isNetworkAvailable(mContext)) {
			UtilService.checkNetWork(mContext);
		} else {
			ArrayList<String> symptomList = getSymptomList();
			if (symptomList == null || symptomList.size() < 1) {
				return;
			}
			if (userBean == null) {
				UtilService.showToast(mContext, R.string.object_qrestion);
			} else {
				JSONObject uploadJson = symptomManager.getSearchParams(userBean,
						symptomList);
				LogShow.i("searchParams() = " + uploadJson.toString());
				try {
					UtilService.showSearchingDialog(mContext, searchingDialog);
					downloadService.searchDrugs(uploadJson, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same walk as getExistList; the order of the bar is the order sent.
	 */
	private ArrayList<String> getSymptomList() {
		ArrayList<String> symptomList = new ArrayList<String>();
		int symptompNum = symptomContainer.getChildCount();
		for (int i = 0; i < symptompNum; i++) {
			SymptomTextView stv = (SymptomTextView) symptomContainer
					.getChildAt(i);
			symptomList.add(stv.getText().toString());
		}
		return symptomList;
	}

	/**
	 * isKeywordExist means the tag was selected before this action, so it goes back to
	 * list_item_tag, otherwise it gets sel_tag. Every category tag with the same text is updated;
	 * an empty name changes nothing.
	 */
	private void setSympStatus(String clickName, boolean isKeywordExist) {
		if (!StringUtils.isEmpty(clickName)) {
			for (int i = 0; i < sympArgs.length; i++) {
				String symptomWord = sympArgs[i].getText().toString();
				if (isKeywordExist && symptomWord.equals(clickName)) {
					sympArgs[i].setBackgroundResource(R.drawable.list_item_tag);
				} else if (!isKeywordExist && symptomWord.equals(clickName)) {
					sympArgs[i].setBackgroundResource(R.drawable.sel_tag);
				}
			}
		}
	}

	/**
	 * Linear scan with exact, case-sensitive matching against the bar's tags.
	 */
	private boolean isKeywordExist(String keywordStr) {
		int selectedCount = symptomContainer.getChildCount();
		boolean isExist = false;
		for (int i = 0; i < selectedCount; i++) {
			SymptomTextView stv = (SymptomTextView) symptomContainer
					.getChildAt(i);
			String selectedKeyword = stv.getText().toString();
			if (keywordStr.equals(selectedKeyword)) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * Removes one tag and shrinks the bar. The loop measures each tag until the match, so tagWidth
	 * is the removed tag's natural width, or the last tag's if none matched.
	 */
	private void deleteKeyword(String keywordStr) {
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		float tagWidth = 0;
		int maxContranerLen;
		isdeling = 0;
		// Counter and hint are updated before the null check, so they change even when nothing is
		// removed.
		keywordIndex--;
		if (keywordIndex == 0) {
			searchEt.setHint(R.string.main_search_hint);
			searchTv.setBackgroundResource(R.drawable.search_btn_icon);
		} else {
			searchEt.setHint(R.string.search);
			searchTv.setBackgroundResource(R.drawable.search_btn_icon_pressed);
		}

		searchEt.requestFocus();
		if (keywordStr == null || symptomContainer == null) {
			return;
		}

		for (int i = 0; i < symptomContainer.getChildCount(); i++) {
			TextView nameTv = (TextView) symptomContainer.getChildAt(i);
			nameTv.measure(w, h);
			tagWidth = nameTv.getMeasuredWidth();
			String selectedKeyword = nameTv.getText().toString();
			if (keywordStr.equals(selectedKeyword)) {
				symptomContainer.removeViewAt(i);
				break;
			}
		}
		// Widest the bar may be: screen width minus search box width minus 10.
		maxContranerLen = screenWidth - searchEt.getWidth() - 10;
		// The new last tag gets the normal background and isdeling resets, so the delete-key
		// sequence starts over.
		if (symptomContainer.getChildCount() > 0) {
			isdeling = 0;
			symptomContainer.getChildAt(symptomContainer.getChildCount() - 1)
					.setBackgroundResource(R.drawable.sel_tag);
		}

		// Container width is still the pre-removal layout value. For example width 400 and tag 80
		// give 310, which is applied only if it is at most maxContranerLen.
		if (symptomContainer.getWidth() - tagWidth - 10 <= maxContranerLen) {
			lp.width = (int) (symptomContainer.getWidth() - tagWidth - 10);
			if (keywordIndex == 0) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						symptomContainer.requestLayout();
						symptomContainer.invalidate();
						symptomHsv.requestLayout();
						symptomHsv.invalidate();
					}
				}, 5);
			}
		}

		// Removes a second tag with the same text, if one is still there after the loop above.
		deleteKwFromContainer(keywordStr);

	}

	/**
	 * Called from the UI thread, where runOnUiThread runs the block at once. The previous last tag
	 * loses any delete highlight and isdeling resets.
	 */
	private void addKeyword(final String content) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				keywordIndex++;
				searchTv.setBackgroundResource(R.drawable.search_btn_icon_pressed);
				if (symptomContainer.getChildCount() > 0) {
					isdeling = 0;
					symptomContainer.getChildAt(
							symptomContainer.getChildCount() - 1)
							.setBackgroundResource(R.drawable.sel_tag);
				} else {
					searchEt.setHint(R.string.search);
					searchEt.requestFocus();
				}

				SymptomTextView nameTv = getKeywordTv();
				nameTv.setText(content);
				int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				// UNSPECIFIED specs give the tag's natural width before it has ever been laid out.
				nameTv.measure(w, h);
				symptomContainer.addView(nameTv);

				symptomContainer.refreshDrawableState();
				float tagWidth = nameTv.getMeasuredWidth();
				int maxContranerLen;
				searchEt.measure(w, h);
				float searchEtWidth = searchEt.getMeasuredWidth();
				searchTv.measure(w, h);
				float searchBtnWidth = searchTv.getMeasuredWidth();
				int TAG_MARGIN = 10;
				int LEFT_LAYOUT_PADDING = 5;
				// For example screen 1080, box 400 and button 100 give 1080 - 400 - 100 - 10 - 5 =
				// 565.
				maxContranerLen = (int) (screenWidth - searchEtWidth - searchBtnWidth
						- TAG_MARGIN - LEFT_LAYOUT_PADDING);
				// Past the limit the bar is capped and scrolled to its far end;
				// HorizontalScrollView clamps 30000 to the real maximum. Otherwise it grows, e.g.
				// container 200 and tag 120 give 330.
				if (symptomContainer.getWidth() + tagWidth + TAG_MARGIN
						+ LEFT_LAYOUT_PADDING > maxContranerLen) {
					if (lp.width != maxContranerLen) {
						lp.width = maxContranerLen;
					}
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							symptomHsv.scrollTo(30000, 0);
						}
					}, 5);
				} else {
					lp.width = (int) (symptomContainer.getWidth() + tagWidth + TAG_MARGIN);
				}

				// Tapping a tag in the bar removes it and resets its category tag.
				nameTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SymptomTextView tv = (SymptomTextView) v;
						boolean isKeywordExist = isKeywordExist(tv.getText()
								.toString());
						setSympStatus(tv.getText().toString(), isKeywordExist);
						deleteKeyword(tv.getText().toString());
					}
				});
			}
		});

	}

	/**
	 * Builds a bar tag: 14sp text, 20px vertical padding, 10px left margin, weight 1.
	 */
	private SymptomTextView getKeywordTv() {
		SymptomTextView nameTv = new SymptomTextView(mContext);
		nameTv.setTextSize(14);
		nameTv.setPadding(0, 20, 0, 20);
		nameTv.setGravity(Gravity.CENTER);
		nameTv.setBackgroundResource(R.drawable.sel_tag);
		nameTv.setTextColor(getResources().getColor(R.color.white));
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
		lp1.setMargins(10, 0, 0, 0);
		nameTv.setLayoutParams(lp1);
		return nameTv;
	}

	/**
	 * Removes only the first child whose text matches; null input does nothing.
	 */
	private void deleteKwFromContainer(final String keywordStr) {
		if (keywordStr != null && symptomContainer != null) {
			int selectedCount = symptomContainer.getChildCount();
			for (int i = 0; i < selectedCount; i++) {
				TextView stv = (TextView) symptomContainer.getChildAt(i);
				String selectedKeyword = stv.getText().toString();
				if (keywordStr.equals(selectedKeyword)) {
					symptomContainer.removeViewAt(i);
					break;
				}
			}
		}
	}

	/**
	 * Returns true when the tag was added and false when it was removed.
	 */
	private boolean symtpmClick(String contentStr, boolean isKeywordExist) {
		boolean isCheck = true;
		if (isKeywordExist) {
			deleteKeyword(contentStr);
			isCheck = false;
		} else {
			addKeyword(contentStr);
			isCheck = true;
		}
		return isCheck;
	}

	/**
	 * Builds the person picker from RelateManager.userList each time, unless one is already
	 * showing. Its height is the sum of each measured row plus the add button, e.g. three 120px
	 * rows and a 100px button give 460, placed using tilteHeight.
	 */
	private void showUserDialog() {
		if (userDialog != null && userDialog.isShowing()) {
			return;
		} else {
			View layout = mContext.getLayoutInflater().inflate(
					R.layout.symptom_select_userlist, null);
			ListView userLv = (ListView) layout.findViewById(R.id.user_sympt_lv);
			userAdapter = new UserListSymptomAdapter(mContext,
					RelateManager.userList);
			userLv.setAdapter(userAdapter);
			userLv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					try {						
						boolean isCleanSymptom = false;
						UserNewBean lastuserBean = RelateManager.userList.get(position);
						
						// Tags are cleared only when a different user is picked; with no user
						// chosen yet they are kept. Any exception here is swallowed and the dialog
						// stays open.
						if (userBean != null && !userBean.getUserId().equals(lastuserBean.getUserId())) {
							isCleanSymptom = true;
						}
						userBean = RelateManager.userList.get(position);
						String userName = userBean.getUserName();
						userSelecter.setText(userName);
						if(isCleanSymptom){
							// Every tag checked here is in the bar, so each matching category tag
							// returns to unselected before the bar is emptied.
							for (int i = 0; i < symptomContainer.getChildCount(); i++) {
								TextView nameTv = (TextView) symptomContainer.getChildAt(i);
								String clickName = nameTv.getText().toString();
								boolean isKeywordExist = isKeywordExist(clickName);
								setSympStatus(clickName,isKeywordExist);
							}
							keywordIndex = 0;
							symptomContainer.removeAllViews();
							// Collapses the bar to zero width until the next tag is added.
							lp.width = 0;
							if (keywordIndex == 0) {
								searchEt.setHint(R.string.main_search_hint);
								searchTv.setBackgroundResource(R.drawable.search_btn_icon);
							}
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									symptomContainer.requestLayout();
									symptomContainer.invalidate();
									symptomHsv.requestLayout();
									symptomHsv.invalidate();
								}
							}, 5);
						}
						Mycontants.currentPersonId = userBean.getUserId();
						userDialog.dismiss();
					} catch (Exception e) {

					}
				}
			});
			LinearLayout addBtn = (LinearLayout) layout
					.findViewById(R.id.add_user_symptom);
			addBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// New people can be added only below 10; at 10 or more a toast is shown
					// instead.
					if (RelateManager.userList != null
							&& RelateManager.userList.size() >= 10) {
						UtilService.showToast(mContext,
								R.string.user_max_reimder);
					} else {
						Intent mIntent = new Intent(mContext,
								UserCreateActivity.class);
						mIntent.putExtra(
								ActivityPassParam.userCrateOperaFlag
										.getPassParam(),
								Mycontants.RelatePassParam.relateCountAdd);
						mIntent.putExtra(
								ActivityPassParam.userCreateSymptom
										.getPassParam(),
								true);
						startActivity(mIntent);
						userDialog.dismiss();
					}
				}
			});

			userDialog = new Dialog(mContext, R.style.MyDialog);
			userDialog.setContentView(layout);
			userDialog.setCanceledOnTouchOutside(true);

			int listHeight = 0;
			int addHeight = 0;
			for (int i = 0; i < userAdapter.getCount(); i++) {
				View mView = userAdapter.getView(i, null, userLv);
				mView.measure(
						View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED));
				listHeight += mView.getMeasuredHeight();
			}
			addBtn.measure(
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED));
			addHeight = addBtn.getMeasuredHeight();
			UtilService.setUserDialogParams(mContext, userDialog, tilteHeight,
					listHeight + addHeight);
			userDialog.show();
		}
	}

	/**
	 * Without a network the download is skipped, so downloadComplete never runs and userBean stays
	 * null until onResume sets it. The listener is set before the refresh so the callback reaches
	 * this fragment.
	 */
	private void downloadUser() {
		if (!UtilService.isNetworkAvailable(mContext)) {
			UtilService.checkNetWork(mContext);
		} else {
			UtilService.showLoadingDialog(mContext, progressDialog);
			realteManager.setUserDownListener(this);
			realteManager.refreshUserList(mContext);
		}
	}

	@Override
	public void downloadComplete() {
		UtilService.dismissLoadingDialog(progressDialog);
		// The default person becomes the active one; when it is null the label and currentPersonId
		// are left unchanged.
		userBean = symptomManager.getDefaultUser();
		Log.i("lwt", "SymptomSelectActivity downloadComplete userBean = " + userBean);
		if (userBean != null) {
			userSelecter.setText(userBean.getUserName());
			Log.i("lwt", "SymptomSelectActivity downloadComplete");
			Mycontants.currentPersonId = userBean.getUserId();
		}

	}

	/**
	 * A pending Mycontants.selectNewUser wins: it is loaded, cleared so it applies once, and the
	 * bar is emptied. Otherwise later resumes reload the person by currentPersonId, falling back
	 * to the default. Any exception, such as a null person, is swallowed and the label stays as it
	 * was.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LogShow.i("execute");
		try {				
			if (Mycontants.selectNewUser != null) {
				userBean = symptomManager
						.getSpecifyUser(Mycontants.selectNewUser);
				userSelecter.setText(userBean.getUserName());
				Mycontants.currentPersonId= userBean.getUserId();
				Mycontants.selectNewUser = null;
				
				for (int i = 0; i < symptomContainer.getChildCount(); i++) {
					TextView nameTv = (TextView) symptomContainer.getChildAt(i);
					String clickName = nameTv.getText().toString();
					boolean isKeywordExist = isKeywordExist(clickName);
					setSympStatus(clickName,isKeywordExist);
				}
				keywordIndex = 0;
				symptomContainer.removeAllViews();
				lp.width = 0;
				if (keywordIndex == 0) {
					searchEt.setHint(R.string.main_search_hint);
					searchTv.setBackgroundResource(R.drawable.search_btn_icon);
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						symptomContainer.requestLayout();
						symptomContainer.invalidate();
						symptomHsv.requestLayout();
						symptomHsv.invalidate();
					}
				}, 5);
				
				
				symptomContainer.removeAllViews();
				lp.width = 0;
			} else if (isNeedRefreshUser) {
				userBean = symptomManager
						.getSpecifyUserId(Mycontants.currentPersonId);
				if (userBean == null) {
					userBean = symptomManager.getDefaultUser();
				}
				userSelecter.setText(userBean.getUserName());
				Mycontants.currentPersonId = userBean.getUserId();
			} else {
				isNeedRefreshUser = true;
			}
		} catch (Exception e) {

		}

		// After the first showing, an empty or missing user list is fetched again.
		if (!firstShow && (RelateManager.userList == null || RelateManager.userList.size() == 0)) {
			realteManager.setUserDownListener(this);
			realteManager.refreshUserList(mContext);
		}
		firstShow = false;
	}

	/**
	 * Clears focus and hides the keyboard using the decor view's token; when the window has no
	 * decor yet, only the focus is cleared.
	 */
	private void hideKeyboard() {
		searchEt.clearFocus();
		View view = mContext.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
