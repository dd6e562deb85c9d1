/*
 * Lets the user pick symptoms, diseases, effects, irritants or past diseases from a searchable
 * preset list and returns the picks by broadcast. Intent extras supply the user's age, sex and
 * list type. getInitData builds a selection through HighGradeManager, runs it through
 * UserPhysicalManager, screens some types by sex and age, and feeds the ListView adapter. Every
 * text change posts a message to dataChangeHandler, which queries again with the typed text.
 * Tapping a row toggles its name in selecterNameArgs and adds or removes a tag TextView in
 * symptomLayout, whose scroll view width is adjusted through the shared lp params; OK broadcasts
 * the picks and closes.
 */
package com.quarotra.chemist.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarotra.chemist.BaseActivity;
import com.quarotra.chemist.R;
import com.quarotra.chemist.manager.HighGradeManager;
import com.quarotra.chemist.manager.UserPhysicalManager;
import com.quarotra.chemist.util.AESUtil;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.UtilService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class UserCreatePhysicalActivity extends BaseActivity {

	@ViewInject(R.id.symptom_hsv)
	private HorizontalScrollView symptomHsv;
	@ViewInject(R.id.search_et)
	private EditText searchEt;
	@ViewInject(R.id.ok_btn)
	private Button okBtn;
	@ViewInject(R.id.dataList)
	private ListView dataLv;
	@ViewInject(R.id.symptom_layout)
	private LinearLayout symptomLayout;
	@ViewInject(R.id.no_matching_container)
	// 没有匹配的疾病
	private LinearLayout noMatchingContainer;
	/**
	 * Replaced by a new adapter each time showData runs.
	 */
	private SearchAdapter mAdapter;
	/**
	 * Count of tags added to symptomLayout; incremented in addKeyword and decremented in
	 * deleteKeyword.
	 */
	private int keywordCount;
	/**
	 * Rows on screen; reassigned on each query, so the item click listener reads whatever list
	 * dataChangeHandler stored last.
	 */
	private ArrayList<String> dataList;
	private HighGradeManager highManager;
	private UserPhysicalManager userManager;
	private int hsVwidth, screenWidth;
	/**
	 * The same LayoutParams object that symptomHsv holds, so setting lp.width resizes the scroll
	 * view at its next layout pass.
	 */
	private ViewGroup.LayoutParams lp;
	private int typeFlag;
	private LayoutInflater inflater;
	/**
	 * Selected names in the order they were picked; the adapter colours rows by membership and
	 * finishCurrent sends it.
	 */
	ArrayList<String> selecterNameArgs;
	/**
	 * Time of the last backspace that marked or removed a tag.
	 */
	private long delTime;
	private final int maxCount = 5; // 最大输入关键词个数
	@ViewInject(R.id.search_bar_container)
	private RelativeLayout searchbarContainer;
	// 用户年龄
	private int age;
	// 用户性别
	private String sexStr;
	private int isdeling = 0; // 为1时最后一个关键词已标记为待删除
	/**
	 * Length of the search text, updated in onTextChanged; the key listener works on tags only
	 * while it is 0.
	 */
	private int searchEtLen = 0;
	/**
	 * Time of the last text change, also set when a backspace marks or removes a tag.
	 */
	private long delTexttime;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercreate_physical_layout);
		// Injection must run first because initViews and initTools use the injected views;
		// initTools and getPassData must run before initData, which needs the managers and
		// typeFlag.
		ViewUtils.inject(this);
		initViews();
		initTools();
		getPassData();
		initData();
		// Tapping anywhere in the search bar focuses the EditText and opens the soft keyboard.
		searchbarContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				searchEt.setFocusable(true);
				searchEt.setFocusableInTouchMode(true);
				searchEt.requestFocus();
				searchEt.requestFocusFromTouch();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEt, 0);

			}
		});

	}

	@Override
	public void initViews() {
		super.initViews();
		searchEt.addTextChangedListener(new OnTextChangeListener());
		searchEt.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// With the field empty, backspace works on tags in two presses: the first marks
				// the last tag with sel_del_tag and sets isdeling to 1, the second removes that
				// tag.
				if (searchEtLen == 0) {

					// Both timestamps must be over 1000 ms old, so a backspace right after the
					// last character was erased, or right after a tag was marked, is ignored; e.g.
					// text erased at t=0 and DEL at t=600 does nothing.
					if (System.currentTimeMillis() - delTime > 1000
							&& System.currentTimeMillis() - delTexttime > 1000) {

						if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
							TextView nameTv = null;
							if (searchEt.getText() != null && keywordCount > 0) {
								if (searchEt.getText().toString().length() - 1 <= 1) {
									delTime = System.currentTimeMillis();
									delTexttime = System.currentTimeMillis();
									if (isdeling == 1) {
										nameTv = (TextView) symptomLayout.getChildAt(symptomLayout
												.getChildCount() - 1);
										deleteKeyword(nameTv.getText().toString());
									} else {
										isdeling++;
										nameTv = (TextView) symptomLayout.getChildAt(symptomLayout
												.getChildCount() - 1);
										int w = View.MeasureSpec.makeMeasureSpec(0,
												View.MeasureSpec.UNSPECIFIED);
										int h = View.MeasureSpec.makeMeasureSpec(0,
												View.MeasureSpec.UNSPECIFIED);
										nameTv.measure(w, h);
										nameTv.setBackgroundResource(R.drawable.sel_del_tag);
										// Relayout is posted 5 ms later so both the tag row and
										// the scroll view redraw with the new background.
										new Handler().postDelayed(new Runnable() {
											public void run() {
												symptomLayout.requestLayout();
												symptomLayout.invalidate();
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
				// Returning false lets the EditText still handle the key itself.
				return false;
			}
		});

	}

	private void initTools() {
		highManager = new HighGradeManager(this);
		userManager = new UserPhysicalManager(this);
		inflater = LayoutInflater.from(this);
		selecterNameArgs = new ArrayList<String>();
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Screen width in pixels, the budget for the tag row beside the search box.
		screenWidth = wm.getDefaultDisplay().getWidth();
		lp = symptomHsv.getLayoutParams();
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	private void getPassData() {
		Intent intent = getIntent();
		// Age defaults to 20 and the type to symptomFlag when the extras are missing.
		age = intent.getIntExtra(Mycontants.ActivityPassParam.userPhyAge.getPassParam(), 20);
		sexStr = intent.getStringExtra(Mycontants.ActivityPassParam.userPhySex.getPassParam());
		typeFlag = intent.getIntExtra(Mycontants.ActivityPassParam.userOperaType.getPassParam(),
				Mycontants.InterfaceTypeFlag.symptomFlag);

		// Only the past-disease and irritant types get a title; other types pass null.
		String titleStr = null;
		if (typeFlag == Mycontants.InterfaceTypeFlag.diseaseHisFlag) {
			titleStr = getString(R.string.disease_select);
		} else if (typeFlag == Mycontants.InterfaceTypeFlag.irriFlag) {
			titleStr = getString(R.string.irri_select);
		}
		UtilService.initTitle(this, titleStr, null, null);
	}

	private void initData() {
		dataList = getInitData(typeFlag, null);
		showData();
	}

	private void showData() {
		mAdapter = new SearchAdapter(dataList);
		dataLv.setAdapter(mAdapter);
		dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String name = dataList.get(position);
				TextView tv = (TextView) view.findViewById(R.id.search_list_item);
				// A selected row is deselected, given its plain background and its tag removed;
				// any other row is selected and gets a tag.
				if (selecterNameArgs.contains(name)) {
					modifyNameList(dataList.get(position), false);
					tv.setBackgroundResource(R.drawable.list_item_tag);
					deleteKeyword(name);
				} else {
					modifyNameList(dataList.get(position), true);
					tv.setBackgroundResource(R.drawable.sel_tag);
					addKeyword(name);
				}

			}
		});
	}

	/**
	 * Adding appends only names not yet present and shows a toast for a duplicate; removing scans
	 * the whole list for equal entries. A null name does nothing.
	 */
	private void modifyNameList(String name, boolean add) {
		if (name != null) {
			if (add) {// 执行添加操作
				if (!selecterNameArgs.contains(name)) {
					selecterNameArgs.add(name);
				} else {// 已经存在
					UtilService.showToast(this, R.string.equalscontnt_not_allow);
					return;
				}
			} else {// 执行删除操作
				for (int i = 0; i < selecterNameArgs.size(); i++) {
					if (name.equals(selecterNameArgs.get(i))) {
						selecterNameArgs.remove(i);
					}
				}
			}
		}

	}

	@OnClick(R.id.ok_btn)
	public void onOkClick(View v) {
		finishCurrent(true);
	}

	public ArrayList<String> getInitData(int mFlag, String keyWord) {
		ArrayList<String> resultList = null;
		// The keyword is encrypted before it reaches the selection builder and the length test
		// below; setMateWordFirst reads the plain text from searchEt instead.
		keyWord = AESUtil.executeEncrypt(keyWord);
		/*** 根据flag查询需要的结果列表 ***/
		String selection = null;
		// Each type passes its own code pair, a second pair and a boolean to getSelection; a flag
		// not listed here leaves resultList null, which ends as an empty list.
		switch (mFlag) {
		case Mycontants.InterfaceTypeFlag.symptomFlag:
			selection = highManager.getSelection(new String[] { "0", "0U" },
					new String[] { "0", "3" }, keyWord, false);
			resultList = userManager.searchPresetData(selection);
			break;
		case Mycontants.InterfaceTypeFlag.diseaseFlag:

			selection = highManager.getSelection(new String[] { "1", "1U" },
					new String[] { "0", "3" }, keyWord, false);
			resultList = userManager.searchPresetData(selection);
			break;
		case Mycontants.InterfaceTypeFlag.effectFlag:

			selection = highManager.getSelection(new String[] { "3", "3U" },
					new String[] { "0", "3" }, keyWord, false);
			resultList = userManager.searchPresetData(selection);
			break;
		case Mycontants.InterfaceTypeFlag.irriFlag:

			selection = highManager.getSelection(new String[] { "5" },
					new String[] { "1", "3" }, keyWord, true);
			resultList = userManager.searchPresetData(selection);
			break;
		case Mycontants.InterfaceTypeFlag.diseaseHisFlag:

			selection = highManager.getSelection(new String[] { "2", "U2" },
					new String[] { "1", "3" }, keyWord, true);
			resultList = userManager.searchPresetData(selection);
			break;
		}

		try {
			// Screening tests the field typeFlag, not mFlag; every call shown passes typeFlag, so
			// the two agree.
			if (typeFlag == Mycontants.InterfaceTypeFlag.symptomFlag || typeFlag == Mycontants.InterfaceTypeFlag.diseaseFlag || typeFlag == Mycontants.InterfaceTypeFlag.effectFlag) {
				/*** 是否需要根据用户信息进行筛选 **/
				resultList = userManager.getScreenedList(resultList, sexStr, age);
			}

			if (keyWord != null && keyWord.length() > 1) {// 如果有关键字，根据关键字将特定的列表调整到前面显示
				resultList = setMateWordFirst(resultList);
			}

		} catch (Exception e) {
			return new ArrayList<String>();
		}
		if (resultList == null) {
			return new ArrayList<String>();
		} else {
			return resultList;
		}
	}

	// 如果有关键字，根据关键字将特定的列表调整到前面显示
	private ArrayList<String> setMateWordFirst(ArrayList<String> resultList) {
		// Moves an entry exactly equal to the typed text to the front; e.g. text "cough" and list
		// [a, cough, b] gives [cough, a, b]. Partial matches keep their order.
		if (resultList != null && resultList.size() >= 1) {
			String keyWords = searchEt.getText().toString();
			if (!keyWords.equals("")) {
				int dataSize = resultList.size();
				for (int i = 0; i < dataSize; i++) {
					String diseaseName = resultList.get(i);
					if (keyWords.equals(diseaseName)) {
						resultList.remove(i);
						resultList.add(0, keyWords);
					}
				}
			}
		}
		return resultList;
	}

	Paint mTextPaint;
	Handler dataChangeHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The old rows are cleared and shown as gone before the query. If no results come
			// back, the no-match view replaces the list; otherwise showData binds a new adapter to
			// the new list.
			dataList.clear();
			mAdapter.notifyDataSetChanged();
			dataList = getInitData(typeFlag, searchEt.getText().toString());
			mAdapter.notifyDataSetChanged();
			if (dataList.size() == 0) {
				dataLv.setVisibility(View.GONE);
				noMatchingContainer.setVisibility(View.VISIBLE);
			} else {
				noMatchingContainer.setVisibility(View.GONE);
				dataLv.setVisibility(View.VISIBLE);
				showData();
			}
		}
	};

	class OnTextChangeListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

			// Stamping the time here blocks the tag backspace logic for one second after any edit.
			delTexttime = System.currentTimeMillis();
			dataChangeHandler.sendEmptyMessage(0);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.e("tag", "before");

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String keyWord = searchEt.getText().toString();
			searchEtLen = keyWord.length();
			Log.e("tag", "change");
		}
	}

	public class SearchAdapter extends BaseAdapter {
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
			ViewHolder viewHolder;
			// Rows are recycled through the ViewHolder tag; the background is set on every bind
			// because a recycled view keeps the previous row's background.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.drugs_check_searchlist, null);
				viewHolder = new ViewHolder();
				viewHolder.contentTv = (TextView) convertView.findViewById(R.id.search_list_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.contentTv.setText(mList.get(position));
			if (selecterNameArgs.contains(mList.get(position))) {// 已被选中的关键词
				viewHolder.contentTv.setBackgroundResource(R.drawable.sel_tag);
			} else {
				viewHolder.contentTv.setBackgroundResource(R.drawable.list_item_tag);
			}
			return convertView;
		}

		public class ViewHolder {
			TextView contentTv;
		}
	}

	// 添加的症状名称
	private void addKeyword(String content) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				searchEt.requestFocus();
				// A new tag unmarks the previous last tag: isdeling goes back to 0 and its
				// background back to sel_tag.
				if (keywordCount > 0) {
					isdeling = 0;
					symptomLayout.getChildAt(symptomLayout.getChildCount() - 1)
							.setBackgroundResource(R.drawable.sel_tag);
				}
				keywordCount++;
				final TextView nameTv = new TextView(UserCreatePhysicalActivity.this);
				nameTv.setText(content);
				nameTv.setTextSize(14);
				nameTv.setPadding(0, 20, 0, 20);
				nameTv.setGravity(Gravity.CENTER);
				nameTv.setBackgroundResource(R.drawable.sel_tag);
				nameTv.setTextColor(getResources().getColor(R.color.white));
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				lp1.setMargins(10, 0, 0, 0);
				nameTv.setLayoutParams(lp1);

				// The tag is measured before it is added because it has no layout yet.
				int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				nameTv.measure(w, h);
				float tagWidth = nameTv.getMeasuredWidth();

				symptomLayout.addView(nameTv);
				// 在添加了控件后刷新了界面
				symptomLayout.refreshDrawableState();

				// 测量输入框的长度
				searchEt.measure(w, h);
				float searchEtWidth = searchEt.getMeasuredWidth();
				// The room for tags is the screen width minus the search box width minus 15 px;
				// e.g. 1080 and 300 give 765.
				int maxContranerLen = (int) (screenWidth - searchEtWidth - 10 * 1 - 5f);

				// With 765 room, a row 700 wide plus an 80 px tag plus 15 overflows, so the width
				// is capped at 765 and the view scrolls to the end; a 500 row would instead grow
				// to 500 + 80 + 10 = 590.
				if ((symptomLayout.getWidth() + tagWidth + 10 + 5f) > maxContranerLen) {
					if (lp.width != maxContranerLen) {
						lp.width = maxContranerLen;
					}
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {

							// A large x moves the scroll view to its right end once the posted
							// layout has run.
							symptomHsv.scrollTo(30000, 0);
						}
					}, 5);
				} else {
					lp.width = (int) (symptomLayout.getWidth() + tagWidth + 10);
				}
				// Tapping a tag removes it and its selection.
				nameTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteKeyword(nameTv.getText().toString());
					}
				});
			}
		});
	}

	/***
	 * 删除选中的关键词
	 * 
	 * @param keywordStr
	 */
	private void deleteKeyword(String keywordStr) {
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// Uses the laid-out width of searchEt, whereas addKeyword uses its measured width.
		int maxContranerLen = screenWidth - searchEt.getWidth() - 10;

		isdeling = 0;
		// The count and isdeling change before the search, whether or not a tag matches.
		keywordCount--;
		searchEt.requestFocus();
		if (keywordStr != null && symptomLayout != null) {
			float tagWidth = 0;
			// tagWidth ends as the width of the removed tag, or of the last child if none matched.
			for (int i = 0; i < symptomLayout.getChildCount(); i++) {
				TextView tv = (TextView) symptomLayout.getChildAt(i);
				tv.measure(w, h);
				tagWidth = tv.getMeasuredWidth();

				String selectedKeyword = tv.getText().toString();
				if (keywordStr.equals(selectedKeyword)) {
					symptomLayout.removeViewAt(i);
					break;
				}
			}
			// The row shrinks only when the result fits; e.g. width 600 and tag 90 give 500.
			if (symptomLayout.getWidth() - tagWidth - 10 <= maxContranerLen) {
				lp.width = (int) (symptomLayout.getWidth() - tagWidth - 10);
				// When the last tag goes, a relayout is posted so the empty row and scroll view
				// redraw.
				if (keywordCount == 0) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							symptomLayout.requestLayout();
							symptomLayout.invalidate();
							symptomHsv.requestLayout();
							symptomHsv.invalidate();
						}
					}, 5);
				}
			}
			deleteKwFromSelectedList(keywordStr);
			symptomLayout.refreshDrawableState();
			// Refreshes the list so the removed name's row loses its selected background.
			mAdapter.notifyDataSetChanged();
		}
	}

	/***
	 * 将已选的关键词列表中的值删除
	 * 
	 * @param keyword
	 */
	private void deleteKwFromSelectedList(String keyword) {
		// Removes only the first equal entry.
		if (keyword != null && selecterNameArgs != null) {
			for (int i = 0; i < selecterNameArgs.size(); i++) {
				String selectedName = selecterNameArgs.get(i);
				if (selectedName != null && selectedName.equals(keyword)) {
					selecterNameArgs.remove(i);
					break;
				}
			}
		}
	}

	// 结束当前界面
	private void finishCurrent(boolean saveSelected) {
		// Results leave as a broadcast carrying the save flag, the selected names and typeFlag,
		// and then the activity finishes.
		Intent intent = new Intent("symtom_select_finish");
		intent.putExtra(Mycontants.ActivityPassParam.savePhysiclasInfo.getPassParam(),
				saveSelected);
		intent.putStringArrayListExtra(
				Mycontants.ActivityPassParam.userPhySelectKeyword.getPassParam(), selecterNameArgs);
		intent.putExtra(Mycontants.ActivityPassParam.userOperaType.getPassParam(), typeFlag);
		UtilService.showLog("UserCreatePhysicalActivity", "finishCurrent", "selecterNameArgs.size() ="
				+ selecterNameArgs.size());
		sendBroadcast(intent);
		finish();
	}

	// 隐藏软键盘
	private void hideKeyboard() {
		// peekDecorView gives null if the window has no decor view yet, and then nothing is
		// hidden.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
