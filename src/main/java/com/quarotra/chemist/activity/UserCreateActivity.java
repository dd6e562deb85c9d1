/*
 * Runs a form for entering one person's profile (name, birthday, gender, liver and kidney status,
 * disease and allergy history, female physiology) and sends it to the server, either as a
 * self-registration or as adding or editing a related user. onCreate injects the views, reads the
 * mode from the intent, builds the managers and registers a broadcast receiver, in that order.
 * Click handlers keep the chosen values in fields such as userAge, userGender, userLiver,
 * userKidney, userPhysiology, diseaseHisList and irriList, and move the white row highlight
 * through handleRowView. onOkClick turns those fields into JSON through getUploadParams and hands
 * it to DownloadDataService, whose replies arrive in parseHandler; the add or edit path ends in
 * downloadComplete, which closes the page.
 */
package com.quarotra.chemist.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.navisdk.util.common.StringUtils;
import com.google.gson.Gson;
import com.quarotra.chemist.BaseActivity;
import com.quarotra.chemist.R;
import com.quarotra.chemist.bean.DateBean;
import com.quarotra.chemist.bean.UserNewBean;
import com.quarotra.chemist.manager.RelateManager;
import com.quarotra.chemist.manager.UserCreateManager;
import com.quarotra.chemist.util.DownloadDataService;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.SharedPrefenceUtil;
import com.quarotra.chemist.util.UtilService;
import com.quarotra.chemist.view.ChooseBirthDayDialog;
import com.quarotra.chemist.view.MyGridView;
import com.quarotra.chemist.view.SymptomTextView;
import com.quarotra.chemist.view.SymptomViewGroup;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建用户的页面
 */
public class UserCreateActivity extends BaseActivity implements RelateManager.UserDownloadListener{

	/**
	 * -1 means no birthday has been accepted yet; getUploadParams refuses to upload while it is
	 * -1, and isPhysiologyShow keeps the female section hidden.
	 */
	private int userAge = -1;
	@ViewInject(R.id.err_info_container)private LinearLayout errInfoContainer;//错误的信息的显示的容器
	@ViewInject(R.id.err_info_tv)private TextView errInfoTv;//错误信息的提示
	@ViewInject(R.id.person_name_et)private EditText personNameEt;//用户的昵称
	/**
	 * Shows the birthday with slashes, e.g. 1990/05/07; getUploadParams turns the slashes back
	 * into dashes before sending.
	 */
	@ViewInject(R.id.person_age_tv)private TextView birthdayBtn;//用户的生日
	@ViewInject(R.id.person_age_imgBtn)private TextView ageImgBtn;//年龄的提示
	@ViewInject(R.id.gender_male)private RadioButton maleBtan; //男
	@ViewInject(R.id.gender_female)private RadioButton femaleBtan;//女
	@ViewInject(R.id.ok_usercreate_btn)private Button okBtn;
	
	@ViewInject(R.id.liver_imgBtn)private TextView liverBtn;//肝的提示的显示
	@ViewInject(R.id.irri_imgBtn)private TextView irriImgBtn;//过敏史的提示的显示
	
	@ViewInject(R.id.kidney_imgBtn)private TextView kidneyBtn;//肾的提示的显示
	@ViewInject(R.id.kidney_item_container)private LinearLayout kidneyItemContainer;//肾功能选项的容器
	@ViewInject(R.id.kidney_container)private LinearLayout kidneyContainer;//肾功能的容器
	
	@ViewInject(R.id.kidney1)private TextView kidney1;//肾功能的选项
	@ViewInject(R.id.kidney2)private TextView kidney2;//肾功能的选项
	@ViewInject(R.id.kidney3)private TextView kidney3;//肾功能的选项
	@ViewInject(R.id.kidney4)private TextView kidney4;//肾功能的选项
	@ViewInject(R.id.liver_container)private LinearLayout liverContainer;//肝功能的容器
	@ViewInject(R.id.liver_item_container)private LinearLayout liverItemContainer;//肝功能选项的容器
	@ViewInject(R.id.liver1)private TextView liver1;//肝功能的选项
	@ViewInject(R.id.liver2)private TextView liver2;//肝功能的选项
	@ViewInject(R.id.liver3)private TextView liver3;//肝功能的选项
	@ViewInject(R.id.liver4)private TextView liver4;//肝功能的选项
	
	@ViewInject(R.id.disease_container)private LinearLayout diseaseContainer;//疾病史的容器
	@ViewInject(R.id.allergy_container)private LinearLayout allergyContainer;//过敏史的容器
	
	@ViewInject(R.id.scrollview)private ScrollView scrollView;//rootview
	@ViewInject(R.id.nicename_container)private LinearLayout nicenameContainer;
	@ViewInject(R.id.disease_tips)private LinearLayout diseaseTipsContailner;
	@ViewInject(R.id.allergy_tips)private LinearLayout allergyTipsContailner;
	@ViewInject(R.id.person_age_container)private LinearLayout personAgeContainer;
	
	
	@ViewInject(R.id.sex_container)private LinearLayout sexContainer;
	@ViewInject(R.id.myserf_default_tv)private TextView mysefTv;//默认的用户名称
	
	@ViewInject(R.id.diseae_null)private TextView diseaenull;//没有选择疾病的提示
	@ViewInject(R.id.diseae_his_imgBtn)private TextView disImgBtn;//疾病史的提示
	@ViewInject(R.id.allergy_null)private TextView allergynull;//没有过敏史的提示
	@ViewInject(R.id.disease_his_sgv)private SymptomViewGroup disSgv;//疾与病的提示的显示
	@ViewInject(R.id.irri_sgv)private SymptomViewGroup irriSgv;//过敏史的提示的显示
	@ViewInject(R.id.physiology_layout)private LinearLayout physiologyLayout;//生理的布局容器
	
	@ViewInject(R.id.liver_gv)private MyGridView liverGv;//肝功能的网格
	@ViewInject(R.id.kidney_gv)private MyGridView kidneyGv;//肾功能的网格
	
	@ViewInject(R.id.encyesis_tv)private TextView encyesisTv;//怀孕的
	@ViewInject(R.id.breast_tv)private TextView breastTv;//哺乳期的
	@ViewInject(R.id.emmenia_tv)private TextView emmenaiTv;//月经期的

	/**
	 * Each of the first four entries is the value that liver1 to liver4 store in userLiver, by
	 * position; initLiverKidneyStr maps a stored name back to its position.
	 */
	@ResInject(id = R.array.liver_userd_array,type = ResType.StringArray)private String[] liverUsedArgs;
	/**
	 * Same role as liverUsedArgs, for kidney1 to kidney4 and userKidney.
	 */
	@ResInject(id = R.array.kidney_userd_array,type = ResType.StringArray)private String[] kidneyUsedArgs;
	
	
	private Gson gson;
	private Context currentContext;
	private DownloadDataService downloadService;
	private RelateManager relateManager;
	private UserCreateManager userManager;
	/**
	 * Mode taken from the intent: relateCountAdd and relateCountEdit upload through addRelateUser,
	 * and any other value, including the userLogin default, goes through register.
	 */
	private int operaUserFlag;
	/**
	 * When true, downloadComplete records the uploaded name in Mycontants.selectNewUser before
	 * closing.
	 */
	private boolean createForSymptom;
	private Dialog loginedDialog;
	private String userGender;
	/**
	 * Starts as the R.string.normal text, so the upload carries that text when no kidney option is
	 * ever chosen; userLiver below works the same way.
	 */
	@ResInject(id = R.string.normal,type = ResType.String)private String userKidney;
	@ResInject(id = R.string.normal,type = ResType.String)private String userLiver;
	/**
	 * null when the female section was hidden or never set, "" after the chosen option was tapped
	 * again to clear it, otherwise the label text of the chosen option.
	 */
	private String userPhysiology;
	/**
	 * Filled only by showIrriDisContent; null until then, which getUploadParams sends as empty
	 * entries.
	 */
	private ArrayList<String> irriList;
	private ArrayList<String> diseaseHisList;
	
	/**
	 * Together with minPhysiology, an inclusive age range: 13 and 65 both count, 12 and 66 do not.
	 */
	private final int maxPhysiology = 65;//女性生理的最大值
	private final int minPhysiology = 13;//女性生理的最小值
	
	private boolean isLiverChanged = false;
	private boolean iskidneyChanged = false;
	private ChooseBirthDayDialog birthDayDialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_create_layout);
		// Fills every @ViewInject and @ResInject field and binds the @OnClick methods; the steps
		// below read those fields, so this has to come first.
		ViewUtils.inject(this);
		
		initViews();
		// getPassData also creates progressDialog, and in edit mode fills the form from the passed
		// bean before the tools exist; none of that reads userManager.
		getPassData();
		initTools();
		registerBoradcastReceiver();
		
		// handleRowView reads lastSelectedView and lastHideLineView[0] without a null check, so
		// both are seeded with the name row and its hidden divider before any touch or click can
		// call it.
		lastSelectedView = nicenameContainer;
		this.findViewById(R.id.nicename_container_line).setVisibility(View.INVISIBLE);
		lastHideLineView[0] = this.findViewById(R.id.nicename_container_line);
		
		// Touching the name field highlights its parent row; passing null as the second line id
		// leaves slot 1 of lastHideLineView as it was.
		personNameEt.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handleRowView((View) v.getParent(), R.id.nicename_container_line, null);
				// Returning false lets the EditText still handle the touch, so it gains focus and
				// places the cursor.
				return false;
			}
		});
		
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the scroll view hides the keyboard; returning false keeps scrolling
				// working.
				hideKeyboard();
				return false;
			}
		});
	}
	
	@Override
	public void initViews(){
		// Only sets the page title; the two null arguments pass nothing else to the title bar.
		UtilService.initTitle(this, getString(R.string.relateuser_status), null, null);
	}
	
	
	private void getPassData(){
		Intent intent = getIntent();
		// With no flag extra the page runs in userLogin mode.
		operaUserFlag = intent.getIntExtra(Mycontants.ActivityPassParam.userCrateOperaFlag.getPassParam(), Mycontants.RelatePassParam.userLogin);
		createForSymptom = intent.getBooleanExtra(Mycontants.ActivityPassParam.userCreateSymptom.getPassParam(), false);
		UtilService.showLog("UserCreateActivity", "getPassData", "operaFlag = " + operaUserFlag);
		currentContext = this;
		// Add mode starts from the empty form, with only the button text changed.
		if(operaUserFlag == Mycontants.RelatePassParam.relateCountAdd){
			okBtn.setText(R.string.ok);
			
		}else if(operaUserFlag == Mycontants.RelatePassParam.relateCountEdit){
			// Edit mode replaces the default empty userBean with the one passed under "passInfo"
			// and fills the form from it.
			userBean = (UserNewBean) intent.getSerializableExtra("passInfo");
			initUserinfo();
			okBtn.setText(R.string.ok);
			
		}else{
			// Login mode shows the default "myself" label in place of a hint, and the watcher and
			// focus listener below switch between the two; the disease and allergy tips are shown
			// only in this mode.
			mysefTv.setVisibility(View.VISIBLE);
			personNameEt.setHint(null);
			personNameEt.addTextChangedListener(new OnTextChangeListener());
			diseaseTipsContailner.setVisibility(View.VISIBLE);
			allergyTipsContailner.setVisibility(View.VISIBLE);
			personNameEt.setOnFocusChangeListener(nameChangeListener);
		}
		// Created for every mode; onOkClick shows it, and parseHandler or downloadComplete
		// dismisses it.
		progressDialog = UtilService.createLoadingDialog(currentContext, null);
	}
	
	//初始化用户信息
	private void initUserinfo(){
		// userBean is null only when edit mode got no "passInfo" extra; the form then stays empty.
		if(userBean != null){
			personNameEt.setText(userBean.getUserName());
			birthdayBtn.setText(userBean.getBirthday());
			// The age comes from the stored birthday text, which is also shown unchanged in
			// birthdayBtn.
			userAge = UtilService.getAge(this, userBean.getBirthday());
			ageImgBtn.setVisibility(View.GONE);
			
			String sexStr = userBean.getSexName();
			// getUsedData normalizes the stored sex name before the comparison; any value other
			// than the male one checks the female button, including an empty one.
			if(UtilService.getUsedData(sexStr).equals(getString(R.string.man_used))){
				maleBtan.setChecked(true);
			}else{
				femaleBtan.setChecked(true);
			}
			// userGender keeps the raw bean value, not the normalized one, and that raw value is
			// what is uploaded.
			userGender = userBean.getSexName();
			
			// When the stored value matches one of the three options, that option is highlighted
			// and the section shown; otherwise the section keeps its layout default.
			String physiologyStr = UtilService.getUsedData(userBean.getFemaleDiseaseName());
			if(physiologyStr.equals(getString(R.string.gravida_used))){
				encyesisTv.setBackgroundResource(R.drawable.group_bar_left_selected);
				encyesisTv.setTextColor(getResources().getColor(R.color.white));
				physiologyLayout.setVisibility(View.VISIBLE);
			}else if(physiologyStr.equals(getString(R.string.breast))){
				breastTv.setBackgroundResource(R.drawable.group_bar_center_selected);
				breastTv.setTextColor(getResources().getColor(R.color.white));
				physiologyLayout.setVisibility(View.VISIBLE);
			}else if(physiologyStr.equals(getString(R.string.catamenia))){
				emmenaiTv.setBackgroundResource(R.drawable.group_bar_right_selected);
				emmenaiTv.setTextColor(getResources().getColor(R.color.white));
				physiologyLayout.setVisibility(View.VISIBLE);
			}
			userPhysiology = userBean.getFemaleDiseaseName();
			
			String liverStr = userBean.getLiverName();
			// An empty stored liver name is displayed as the liver_normal text, but userLiver
			// keeps the raw value, which may be empty, and that is what gets uploaded.
			initLiverKidneyStr(Mycontants.LiverKidneyFlag.liver.getFlag(), StringUtils.isEmpty(liverStr)?getString(R.string.liver_normal):liverStr);
			liverContainer.setVisibility(View.VISIBLE);
			userLiver = liverStr;
			
			String kidneyStr = userBean.getKidneyName();
			// Same as the liver step: an empty name is displayed as kindey_normal while userKidney
			// keeps the raw value.
			initLiverKidneyStr(Mycontants.LiverKidneyFlag.kidney.getFlag(), StringUtils.isEmpty(kidneyStr)?getString(R.string.kindey_normal):kidneyStr);
			kidneyContainer.setVisibility(View.VISIBLE);
			userKidney = kidneyStr;
			
			String diseaseHisStr = userBean.getDiseaseHisName();
			// getIrriDiseaseInfo returns null for a null or empty string, so an empty history
			// leaves its chips and "none" label untouched.
			ArrayList<String> diseaseList = getIrriDiseaseInfo(diseaseHisStr);
			if(diseaseList != null){
				showIrriDisContent(Mycontants.InterfaceTypeFlag.diseaseHisFlag, diseaseList);
			}
			
			String irriStr = userBean.getIrriName();
			ArrayList<String> irriList = getIrriDiseaseInfo(irriStr);
			if(irriList != null){
				showIrriDisContent(Mycontants.InterfaceTypeFlag.irriFlag, irriList);
			}
		}
	}
	
	//初始化肾肝功能指数的显示
	private void initLiverKidneyStr(int flag, String name){
		// An empty or null name changes nothing. For a name not found in the array, index stays 0,
		// so option 1 is highlighted with the normal label; e.g. an unknown "x" is shown the same
		// as entry 0.
		if(name != null && !"".equals(name)){
			String[] sourceName;
			int index = 0;
			if(flag == Mycontants.LiverKidneyFlag.liver.getFlag()){
				sourceName = liverUsedArgs;
			}else{
				sourceName = kidneyUsedArgs;
			}
			// The first match wins, so if the array held the same text twice the lower position
			// would be used.
			for(int i = 0;i < sourceName.length;i++){
				if(name.equals(sourceName[i])){
					index = i;
					break;
				}
			}
			switch(index){
			case 0:
				if(flag == Mycontants.LiverKidneyFlag.liver.getFlag()){
					liver1.setBackgroundResource(R.drawable.group_bar_left_selected);
					liver1.setTextColor(getResources().getColor(R.color.white));
					liverBtn.setText(getString(R.string.normal));
				}else{
					kidney1.setBackgroundResource(R.drawable.group_bar_left_selected);
					kidney1.setTextColor(getResources().getColor(R.color.white));
					kidneyBtn.setText(getString(R.string.normal));
				}
				break;
			case 1:
				// Positions 1 to 3 first put option 1 back to its normal style, since the XML may
				// show it selected, then highlight the matching option and set the summary label.
				if(flag == Mycontants.LiverKidneyFlag.liver.getFlag()){
					liver1.setBackgroundResource(R.drawable.group_bar_left_normal);
					liver1.setTextColor(getResources().getColor(R.color.main_color));
					liver2.setBackgroundResource(R.drawable.group_bar_left_selected);
					liver2.setTextColor(getResources().getColor(R.color.white));
					liverBtn.setText(getString(R.string.flaw));
				}else{
					kidney1.setBackgroundResource(R.drawable.group_bar_left_normal);
					kidney1.setTextColor(getResources().getColor(R.color.main_color));
					kidney2.setBackgroundResource(R.drawable.group_bar_left_selected);
					kidney2.setTextColor(getResources().getColor(R.color.white));
					kidneyBtn.setText(getString(R.string.flaw));
				}
				break;
			case 2:
				if(flag == Mycontants.LiverKidneyFlag.liver.getFlag()){
					liver1.setBackgroundResource(R.drawable.group_bar_left_normal);
					liver1.setTextColor(getResources().getColor(R.color.main_color));
					liver3.setBackgroundResource(R.drawable.group_bar_left_selected);
					liver3.setTextColor(getResources().getColor(R.color.white));
					liverBtn.setText(getString(R.string.abnormal));
				}else{
					kidney1.setBackgroundResource(R.drawable.group_bar_left_normal);
					kidney1.setTextColor(getResources().getColor(R.color.main_color));
					kidney3.setBackgroundResource(R.drawable.group_bar_left_selected);
					kidney3.setTextColor(getResources().getColor(R.color.white));
					kidneyBtn.setText(getString(R.string.abnormal));
				}
				break;
			case 3:
				if(flag == Mycontants.LiverKidneyFlag.liver.getFlag()){
					liver1.setBackgroundResource(R.drawable.group_bar_left_normal);
					liver1.setTextColor(getResources().getColor(R.color.main_color));
					liver4.setBackgroundResource(R.drawable.group_bar_left_selected);
					liver4.setTextColor(getResources().getColor(R.color.white));
					liverBtn.setText(getString(R.string.failure));
				}else{
					kidney1.setBackgroundResource(R.drawable.group_bar_left_normal);
					kidney1.setTextColor(getResources().getColor(R.color.main_color));
					kidney4.setBackgroundResource(R.drawable.group_bar_left_selected);
					kidney4.setTextColor(getResources().getColor(R.color.white));
					kidneyBtn.setText(getString(R.string.failure));
				}
				break;
			}
		}
	}
	
	//获取过敏史与病史并按逗号分割
	private ArrayList<String> getIrriDiseaseInfo(String content){
		ArrayList<String> infoList;
		// split drops trailing empty strings, so "a,b," gives [a, b], while ",a" gives ["", a]
		// with an empty first chip.
		if(content == null || content.length() == 0){
			infoList = null;
		}else{
			infoList = new ArrayList<String>();
			String[] infoArgs = content.split(",");
			for(String name:infoArgs){
				infoList.add(name);
			}
		}
		return infoList;
	}
	
	//判断生理功能是否显示
	private boolean isPhysiologyShow(){
		// Example: gender female and age 30 gives true; age 12, age 66, the male gender, no gender
		// or no birthday gives false.
		return userAge != -1 && userGender != null && !userGender.equals(getString(R.string.man_used)) && userAge >= minPhysiology && userAge <= maxPhysiology;
	}
		
	/**
	 * Hiding the section also sets userPhysiology to null, so a switch to male or to an age out of
	 * range drops any earlier choice; showing it restores nothing.
	 */
	private void executePhysiologyVisiable(boolean isShow){
		if(isShow){
			physiologyLayout.setVisibility(View.VISIBLE);
		}else{
			physiologyLayout.setVisibility(View.GONE);
			userPhysiology = null;
		}
	}
	
	//女性生理点击事件处理
	@OnClick(value = {R.id.encyesis_tv, R.id.breast_tv, R.id.emmenia_tv})
	public void onPhysiologyClick(View v){
		// Each option is a toggle compared by its label text: tapping the current choice sets
		// userPhysiology to "" and unhighlights only it, and tapping another stores its label and
		// restyles all three.
		switch(v.getId()){
		case R.id.encyesis_tv:
			if(encyesisTv.getText().toString().equals(userPhysiology)){
				userPhysiology = "";
				encyesisTv.setBackgroundResource(R.drawable.group_bar_left_normal);
				encyesisTv.setTextColor(getResources().getColor(R.color.main_color));
			}else{
				userPhysiology = encyesisTv.getText().toString();
				encyesisTv.setBackgroundResource(R.drawable.group_bar_left_selected);
				breastTv.setBackgroundResource(R.drawable.group_bar_center_normal);
				emmenaiTv.setBackgroundResource(R.drawable.group_bar_right_normal);
				encyesisTv.setTextColor(getResources().getColor(R.color.white));
				breastTv.setTextColor(getResources().getColor(R.color.main_color));
				emmenaiTv.setTextColor(getResources().getColor(R.color.main_color));
			}
			break;
		case R.id.breast_tv:
			if(breastTv.getText().toString().equals(userPhysiology)){
				userPhysiology = "";
				breastTv.setBackgroundResource(R.drawable.group_bar_center_normal);
				breastTv.setTextColor(getResources().getColor(R.color.main_color));
			}else{
				userPhysiology = breastTv.getText().toString();
				encyesisTv.setBackgroundResource(R.drawable.group_bar_left_normal);
				breastTv.setBackgroundResource(R.drawable.group_bar_center_selected);
				emmenaiTv.setBackgroundResource(R.drawable.group_bar_right_normal);
				encyesisTv.setTextColor(getResources().getColor(R.color.main_color));
				breastTv.setTextColor(getResources().getColor(R.color.white));
				emmenaiTv.setTextColor(getResources().getColor(R.color.main_color));
			}
			break;
		case R.id.emmenia_tv:
			if(emmenaiTv.getText().toString().equals(userPhysiology)){
				userPhysiology = "";
				emmenaiTv.setBackgroundResource(R.drawable.group_bar_right_normal);
				emmenaiTv.setTextColor(getResources().getColor(R.color.main_color));
			}else{
				userPhysiology = emmenaiTv.getText().toString();
				encyesisTv.setBackgroundResource(R.drawable.group_bar_left_normal);
				breastTv.setBackgroundResource(R.drawable.group_bar_center_normal);
				emmenaiTv.setBackgroundResource(R.drawable.group_bar_right_selected);
				encyesisTv.setTextColor(getResources().getColor(R.color.main_color));
				breastTv.setTextColor(getResources().getColor(R.color.main_color));
				emmenaiTv.setTextColor(getResources().getColor(R.color.white));
			}
			break;
		}
	}
	
	
	//设置用户生日或与年龄的点击事件
	@OnClick(value = {R.id.person_age_container, R.id.person_age_tv})
	public void onAgeContainerClick(View v){
		hideKeyboard();
		// A tap on the inner text walks up to its parent row; the age divider and the name divider
		// are hidden under the highlight.
		handleRowView(v.getId() != R.id.person_age_container ? (View)v.getParent() : v, R.id.person_age_container_line, R.id.nicename_container_line);
		personAgeContainer.setBackgroundColor(getResources().getColor(R.color.white));
		// A new dialog is built on every tap; the chosen date is applied in its onPositive
		// callback.
		showBirthDayDialog();
	}
	
	
	//设置用户的性别 点击事件
	@OnClick(value = {R.id.gender_male, R.id.gender_female, R.id.sex_container})
	public void onGenderClick(View v){
		hideKeyboard();
		// Any gender tap clears an error that was shown earlier.
		errInfoContainer.setVisibility(View.GONE);
		if(v.getId() == R.id.gender_male){
			// The radio buttons sit three levels below their row, so the walk up reaches the row
			// to highlight; a tap on the row itself leaves userGender as it was.
			v = (View) v.getParent().getParent().getParent();
			this.userGender = getString(R.string.man_used);
		}else if(v.getId() == R.id.gender_female){
			v = (View) v.getParent().getParent().getParent();
			this.userGender = getString(R.string.femeal_used);
		}
		// Visibility is recomputed after the gender changes, so switching to male hides the
		// section and sets userPhysiology to null.
		executePhysiologyVisiable(isPhysiologyShow());
		handleRowView(v, R.id.person_age_container_line, R.id.sex_container_line);
	}
	
	
	//肝功能的选项的点击事件
	@OnClick(value = {R.id.liver_imgBtn, R.id.liver_container})
	public void onLiverClick(View v){
		hideKeyboard();
		// A tap on the summary text walks up two levels to the row; a tap on the row itself uses
		// it directly.
		View view = v.getId() == R.id.liver_imgBtn || v.getId() == R.id.kidney_imgBtn ? (View) v.getParent().getParent() : v;
		// Opens the four options and hides the summary label in their place.
		liverItemContainer.setVisibility(View.VISIBLE);
		liverBtn.setVisibility(View.GONE);
		handleRowView(view, R.id.liver_container_line, R.id.sex_container_line);
	}
	
	//肝功能的选项的点击事件 处理
	@OnClick(value = {R.id.liver1, R.id.liver2, R.id.liver3, R.id.liver4})
	public void onLiverItemClick(View v){
		switch(v.getId()){
		case R.id.liver1:
			// Each case stores the array entry at its own position (0 to 3) in userLiver, then
			// styles the chosen button white and the other three back to normal.
			setLiverKidney(Mycontants.LiverKidneyFlag.liver.getFlag(), liverUsedArgs[0]);
			liver1.setBackgroundResource(R.drawable.group_bar_left_selected);
			liver2.setBackgroundResource(R.drawable.group_bar_center_normal);
			liver3.setBackgroundResource(R.drawable.group_bar_center_normal);
			liver4.setBackgroundResource(R.drawable.group_bar_right_normal);
			liver1.setTextColor(this.getResources().getColor(R.color.white));
			liver2.setTextColor(this.getResources().getColor(R.color.main_color));
			liver3.setTextColor(this.getResources().getColor(R.color.main_color));
			liver4.setTextColor(this.getResources().getColor(R.color.main_color));
			break;
		case R.id.liver2:
			setLiverKidney(Mycontants.LiverKidneyFlag.liver.getFlag(), liverUsedArgs[1]);
			liver1.setBackgroundResource(R.drawable.group_bar_left_normal);
			liver2.setBackgroundResource(R.drawable.group_bar_center_selected);
			liver3.setBackgroundResource(R.drawable.group_bar_center_normal);
			liver4.setBackgroundResource(R.drawable.group_bar_right_normal);
			liver1.setTextColor(this.getResources().getColor(R.color.main_color));
			liver2.setTextColor(this.getResources().getColor(R.color.white));
			liver3.setTextColor(this.getResources().getColor(R.color.main_color));
			liver4.setTextColor(this.getResources().getColor(R.color.main_color));
			break;
		case R.id.liver3:
			setLiverKidney(Mycontants.LiverKidneyFlag.liver.getFlag(), liverUsedArgs[2]);
			liver1.setBackgroundResource(R.drawable.group_bar_left_normal);
			liver2.setBackgroundResource(R.drawable.group_bar_center_normal);
			liver3.setBackgroundResource(R.drawable.group_bar_center_selected);
			liver4.setBackgroundResource(R.drawable.group_bar_right_normal);
			liver1.setTextColor(this.getResources().getColor(R.color.main_color));
			liver2.setTextColor(this.getResources().getColor(R.color.main_color));
			liver3.setTextColor(this.getResources().getColor(R.color.white));
			liver4.setTextColor(this.getResources().getColor(R.color.main_color));
			break;
		case R.id.liver4:
			setLiverKidney(Mycontants.LiverKidneyFlag.liver.getFlag(), liverUsedArgs[3]);
			liver1.setBackgroundResource(R.drawable.group_bar_left_normal);
			liver2.setBackgroundResource(R.drawable.group_bar_center_normal);
			liver3.setBackgroundResource(R.drawable.group_bar_center_normal);
			liver4.setBackgroundResource(R.drawable.group_bar_right_selected);
			liver1.setTextColor(this.getResources().getColor(R.color.main_color));
			liver2.setTextColor(this.getResources().getColor(R.color.main_color));
			liver3.setTextColor(this.getResources().getColor(R.color.main_color));
			liver4.setTextColor(this.getResources().getColor(R.color.white));
			break;
		}
		
		// Option buttons sit two levels below the row, so the grandparent is highlighted.
		View v1 = (View) v.getParent().getParent();
		handleRowView(v1, R.id.liver_container_line, R.id.sex_container_line);
	}
	
	/**
	 * A flag that is neither liver nor kidney changes nothing.
	 */
	private void setLiverKidney(int flag, String content){
		if(flag == Mycontants.LiverKidneyFlag.liver.getFlag()){
			userLiver = content;
			isLiverChanged = true;
			liverBtn.setVisibility(View.GONE);
		}else if(flag == Mycontants.LiverKidneyFlag.kidney.getFlag()){
			userKidney = content;
			iskidneyChanged = true;
			kidneyBtn.setVisibility(View.GONE);
		}
	}
	
	//肾功能的选项的点击事件
	@OnClick(value = {R.id.kidney_imgBtn, R.id.kidney_container})
	public void onKidneyClick(View v){
		hideKeyboard();
		// The summary text walks up two levels to the row, as in onLiverClick.
		View view = v.getId() == R.id.kidney_container ? v : (View) v.getParent().getParent();
		kidneyItemContainer.setVisibility(View.VISIBLE);
		kidneyBtn.setVisibility(View.GONE);
		handleRowView(view, R.id.liver_container_line, R.id.kidney_container_line);
	}
	
	//肾功能的选项的点击事件 处理
	@OnClick(value = {R.id.kidney1, R.id.kidney2, R.id.kidney3, R.id.kidney4})
	public void onKidneyItemClick(View v){
		switch(v.getId()){
		case R.id.kidney1:
			// Mirrors the liver cases: entry 0 to 3 of kidneyUsedArgs goes into userKidney.
			setLiverKidney(Mycontants.LiverKidneyFlag.kidney.getFlag(), kidneyUsedArgs[0]);
			kidney1.setBackgroundResource(R.drawable.group_bar_left_selected);
			kidney2.setBackgroundResource(R.drawable.group_bar_center_normal);
			kidney3.setBackgroundResource(R.drawable.group_bar_center_normal);
			kidney4.setBackgroundResource(R.drawable.group_bar_right_normal);
			kidney1.setTextColor(this.getResources().getColor(R.color.white));
			kidney2.setTextColor(this.getResources().getColor(R.color.main_color));
			kidney3.setTextColor(this.getResources().getColor(R.color.main_color));
			kidney4.setTextColor(this.getResources().getColor(R.color.main_color));
			break;
		case R.id.kidney2:
			setLiverKidney(Mycontants.LiverKidneyFlag.kidney.getFlag(), kidneyUsedArgs[1]);
			kidney1.setBackgroundResource(R.drawable.group_bar_left_normal);
			kidney2.setBackgroundResource(R.drawable.group_bar_center_selected);
			kidney3.setBackgroundResource(R.drawable.group_bar_center_normal);
			kidney4.setBackgroundResource(R.drawable.group_bar_right_normal);
			kidney1.setTextColor(this.getResources().getColor(R.color.main_color));
			kidney2.setTextColor(this.getResources().getColor(R.color.white));
			kidney3.setTextColor(this.getResources().getColor(R.color.main_color));
			kidney4.setTextColor(this.getResources().getColor(R.color.main_color));
			break;
		case R.id.kidney3:
			setLiverKidney(Mycontants.LiverKidneyFlag.kidney.getFlag(), kidneyUsedArgs[2]);
			kidney1.setBackgroundResource(R.drawable.group_bar_left_normal);
			kidney2.setBackgroundResource(R.drawable.group_bar_center_normal);
			kidney3.setBackgroundResource(R.drawable.group_bar_center_selected);
			kidney4.setBackgroundResource(R.drawable.group_bar_right_normal);
			kidney1.setTextColor(this.getResources().getColor(R.color.main_color));
			kidney2.setTextColor(this.getResources().getColor(R.color.main_color));
			kidney3.setTextColor(this.getResources().getColor(R.color.white));
			kidney4.setTextColor(this.getResources().getColor(R.color.main_color));
			break;
		case R.id.kidney4:
			setLiverKidney(Mycontants.LiverKidneyFlag.kidney.getFlag(), kidneyUsedArgs[3]);
			kidney1.setBackgroundResource(R.drawable.group_bar_left_normal);
			kidney2.setBackgroundResource(R.drawable.group_bar_center_normal);
			kidney3.setBackgroundResource(R.drawable.group_bar_center_normal);
			kidney4.setBackgroundResource(R.drawable.group_bar_right_selected);
			kidney1.setTextColor(this.getResources().getColor(R.color.main_color));
			kidney2.setTextColor(this.getResources().getColor(R.color.main_color));
			kidney3.setTextColor(this.getResources().getColor(R.color.main_color));
			kidney4.setTextColor(this.getResources().getColor(R.color.white));
			break;
		}
		View v1 = (View) v.getParent().getParent();
		handleRowView(v1, R.id.liver_container_line, R.id.kidney_container_line);
	}
	
	
	//过敏史的点击事件
	@OnClick(value = {R.id.irri_imgBtn, R.id.allergy_container})
	public void onAllergyClick(View v){
		hideKeyboard();
		// Tapping the row hides the allergy tip for good, as its own tip click does.
		allergyTipsContailner.setVisibility(View.GONE);
		View v1 = v.getId() == R.id.allergy_container ? v : (View) v.getParent().getParent();
		handleRowView(v1, R.id.disease_container_line, R.id.allergy_container_line);
		// The chosen allergies come back through the "symtom_select_finish" broadcast handled by
		// symptomSelectReceiver.
		toUserPhyActivity(Mycontants.InterfaceTypeFlag.irriFlag);
	}
	
	
	//疾病史的点击事件
	@OnClick(value = {R.id.diseae_his_imgBtn, R.id.disease_container})
	public void onDiseaseClick(View v){
		hideKeyboard();
		diseaseTipsContailner.setVisibility(View.GONE);
		View view = v.getId() != R.id.disease_container ? (View) v.getParent().getParent() : v;
		// The disease list comes back through the same broadcast, with diseaseHisFlag as its type.
		toUserPhyActivity(Mycontants.InterfaceTypeFlag.diseaseHisFlag);
		handleRowView(view, R.id.disease_container_line, R.id.kidney_container_line);
	}
	
	@OnClick(value = {R.id.disease_tips})
	public void onDiseaeTipsClick(View v){
		// Each tip hides itself on tap and nothing else changes.
		v.setVisibility(View.GONE);
	}
	
	@OnClick(value = {R.id.allergy_tips})
	public void onAllergyTipsClick(View v){
		v.setVisibility(View.GONE);
	}
	
	//提交用户的信息到服务器
	@OnClick(value = {R.id.ok_usercreate_btn})
	public void onOkClick(View v){
		// null means a check failed and the error row is already showing, so nothing is sent and
		// no loading dialog appears.
		JSONObject uploadJson = getUploadParams();
		if(uploadJson != null){
			UtilService.showLoadingDialog(currentContext, progressDialog);
			// Add and edit also put the stored account under the literal key "account" and send
			// with the addUser flag, so the reply takes the addUser branch in parseHandler; login
			// mode registers instead.
			if(operaUserFlag == Mycontants.RelatePassParam.relateCountAdd || operaUserFlag == Mycontants.RelatePassParam.relateCountEdit){
				try {
					uploadJson.put("account", SharedPrefenceUtil.getPersonAccount(this));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				downloadService.addRelateUser(uploadJson, Mycontants.InterfaceTypeFlag.addUser);
			}else{
				downloadService.register(uploadJson);
			}
		}
	}
	
	
	//获取用户上传的参数
	private JSONObject getUploadParams(){
		// Hides the previous error so only the first failing check below is shown.
		errInfoContainer.setVisibility(View.GONE);
		String personName = personNameEt.getText().toString();
		
		// In login mode an empty field with the default label still shown becomes the
		// R.string.myself text.
		if(operaUserFlag == Mycontants.RelatePassParam.userLogin && mysefTv.isShown() && personName.length() == 0){
			personName = this.getString(R.string.myself);
		}
		personName = personName.trim();
		
		JSONObject uploadJson;
		// The trimmed name is validated for length 2 to 10, checked for duplicates and uploaded.
		if(!UtilService.isNameLawful(personName, 2, 10)){
			errInfoContainer.setVisibility(View.VISIBLE);
			errInfoTv.setText(this.getResources().getString(R.string.nicename_lawful));
			uploadJson = null;
		}else if(operaUserFlag != Mycontants.RelatePassParam.relateCountEdit && userManager.isNameExist(personName)){
			errInfoContainer.setVisibility(View.VISIBLE);
			errInfoTv.setText(this.getResources().getString(R.string.user_exist_reminder));
			uploadJson = null;
		}else if(userAge == -1){
			errInfoContainer.setVisibility(View.VISIBLE);
			errInfoTv.setText(this.getResources().getString(R.string.input_age));
			uploadJson = null;
		}else if(userGender == null){
			errInfoContainer.setVisibility(View.VISIBLE);
			errInfoTv.setText(this.getResources().getString(R.string.input_sex));
			uploadJson = null;
		}else{
			// sq_m and sq_m_val are parallel arrays of seven entries in a fixed order: birthday,
			// liver, kidney, disease history, allergy, gender, physiology; e.g. birthday
			// 1990/05/07 becomes "1990-05-07" with an empty id.
			uploadJson = new JSONObject();
			ArrayList<String> nameList = new ArrayList<String>();
			ArrayList<String> idList = new ArrayList<String>();
			nameList.add(birthdayBtn.getText().toString().replaceAll("/", "-"));//生日
			idList.add("");
			nameList.add(userLiver);//肝功能,
			idList.add(userManager.getPresetKeyid(userLiver));
			nameList.add(userKidney);//肾功能,
			idList.add(userManager.getPresetKeyid(userKidney));
			// A null or empty list is sent as an empty name with an empty id, keeping the seven
			// positions in step.
			if(diseaseHisList == null || diseaseHisList.size() < 1){//疾病史
				nameList.add("");
				idList.add("");
			}else{
				// Several entries are joined into one string by getListToStr, with their ids
				// produced by getPresetKeyid2.
				nameList.add(userManager.getListToStr(diseaseHisList));
				idList.add(userManager.getPresetKeyid2(diseaseHisList));
			}
			if(irriList == null || irriList.size() < 1){//过敏史
				nameList.add("");
				idList.add("");
			}else{
				nameList.add(userManager.getListToStr(irriList));
				idList.add(userManager.getPresetKeyid2(irriList));
			}
			nameList.add(userGender);//性别
			idList.add(userManager.getPresetId(userGender));
			//女性生理
			if(userPhysiology == null){
				nameList.add("");
				idList.add("");
			}else{
				// The gravida label is swapped for the gravida_used text before its id is looked
				// up; the field itself is overwritten too.
				if(userPhysiology.equals(this.getString(R.string.gravida))){
					userPhysiology = this.getString(R.string.gravida_used);
				}
				nameList.add(userPhysiology);
				idList.add(userManager.getPresetId(userPhysiology));
			}
			try {
				
				// The lists go through Gson to a JSON string and are parsed back, so they can be
				// placed in the org.json object.
				JSONArray nameArray = new JSONArray(gson.toJson(nameList));
				JSONArray idArray = new JSONArray(gson.toJson(idList));
			
				if(operaUserFlag != Mycontants.RelatePassParam.userLogin){
					// Add and edit both read personId from userBean; in add mode that is the
					// default empty bean.
					uploadJson.put(Mycontants.NetOperaParam.account.getParam(), SharedPrefenceUtil.getPersonAccount(this));
					uploadJson.put(Mycontants.NetOperaParam.personId.getParam(), userBean.getUserId() != null ? userBean.getUserId() : null);
				}
				uploadJson.put(Mycontants.NetOperaParam.personName.getParam(), personName);
				uploadJson.put(Mycontants.NetOperaParam.birthday.getParam(), birthdayBtn.getText().toString().replaceAll("/", "-"));
				uploadJson.put("sq_m", nameArray);
				uploadJson.put("sq_m_val", idArray);
			} catch (JSONException e) {
				// A JSONException is only printed, and the object is returned with whatever keys
				// were already put.
				e.printStackTrace();
			}
			UtilService.showLog("UserCreateActivity", "getUploadParams", "uploadJson.toString = " + uploadJson.toString());
		}
		return uploadJson;
	}
	
	
	
	private void initTools(){
		// DownloadDataService reports to parseHandler, and RelateManager calls downloadComplete on
		// this activity once its user list refresh ends.
		userManager = new UserCreateManager(this);
		downloadService = new DownloadDataService(this, parseHandler);
		relateManager = new RelateManager(this);
		relateManager.setUserDownListener(this);
		gson = new Gson();
	}
	
	
	
	//跳转到过敏史与病史的页面
	private void toUserPhyActivity(int flag){
		// The current age, gender and list type are passed so the next page can filter its
		// choices; it is started without a request code.
		Intent intent = new Intent(this, UserCreatePhysicalActivity.class);
		intent.putExtra(Mycontants.ActivityPassParam.userPhyAge.getPassParam(), userAge);
		intent.putExtra(Mycontants.ActivityPassParam.userPhySex.getPassParam(), userGender);
		intent.putExtra(Mycontants.ActivityPassParam.userOperaType.getPassParam(), flag);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		// Reads the same extras as the broadcast receiver; unless the save flag is true, the reply
		// is ignored.
		if(resultCode == Mycontants.IntegerFlag.requestcode_physiclal.getFlag()){
			boolean isSave = intent.getBooleanExtra(Mycontants.ActivityPassParam.savePhysiclasInfo.getPassParam(), false);
			ArrayList<String> infoStr = intent.getStringArrayListExtra(Mycontants.ActivityPassParam.userPhySelectKeyword.getPassParam());
			
			int opreraFlag = intent.getIntExtra(Mycontants.ActivityPassParam.userOperaType.getPassParam(), 0);
			if(isSave){
				showIrriDisContent(opreraFlag, infoStr);
			}
		}
	}
	
	
	
	private void showLoginedDialog(String accountName){
		// A new dialog is built only when none is showing, so repeated calls do not stack dialogs.
		if(loginedDialog == null || !loginedDialog.isShowing()){
			View layout = getLayoutInflater().inflate(R.layout.dialog_search_logined, null);
			TextView reminderTv = (TextView) layout.findViewById(R.id.logined_content);
			// The "xxx" placeholder in the reminder text is replaced with the account name.
			String reminderStr = this.getResources().getString(R.string.logined_reminder).replace("xxx", accountName);
			reminderTv.setText(reminderStr);
			
			Button ok_btn = (Button) layout.findViewById(R.id.logined_ok_btn);
			ok_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button dismisses the dialog and moves on to GlobalActivity only while
					// the dialog is still showing.
					if(loginedDialog != null && loginedDialog.isShowing()){
						loginedDialog.dismiss();
						toNextActivity();
					}
				}
			});
			
			loginedDialog = new Dialog(this, R.style.MyDialog);
			loginedDialog.setContentView(layout);
			UtilService.setDialogWidth(this, loginedDialog, 0.9f, false);
			loginedDialog.show();
			
			// The global user status is switched to the self status as soon as the dialog appears.
			Mycontants.userStatus = Mycontants.IntegerFlag.status_myself.getFlag();
		}
	}
	
	private void showIrriDisContent(int operaFlag, ArrayList<String> nameList){
		// A type of 0, which is the default when the extra is missing, or a null list is ignored;
		// an empty list shows the "none" label with no chips.
		if(operaFlag != 0 && nameList != null){
			Message msg = new Message();
			if(operaFlag == Mycontants.InterfaceTypeFlag.diseaseHisFlag){
				if(nameList.size() == 0){
					diseaenull.setVisibility(View.VISIBLE);
				}else{
					diseaenull.setVisibility(View.GONE);
				}
				disImgBtn.setVisibility(View.GONE);
				diseaseHisList = nameList;
				// Old chips are removed first, so the group always shows exactly the latest list,
				// which is also kept as the field that is uploaded.
				disSgv.removeAllViews();
				
				for(String name:nameList){
					SymptomTextView keywordTv = UtilService.getKeywordTv(currentContext);
					keywordTv.setText(name);
					disSgv.addView(keywordTv);
				}
				msg.obj = disSgv;
			}else if(operaFlag == Mycontants.InterfaceTypeFlag.irriFlag){
				if(nameList.size() == 0){
					allergynull.setVisibility(View.VISIBLE);
				}else{
					allergynull.setVisibility(View.GONE);
				}
				irriImgBtn.setVisibility(View.GONE);
				irriList = nameList;
				irriSgv.removeAllViews();
				
				for(String name:nameList){
					SymptomTextView keywordTv = UtilService.getKeywordTv(currentContext);
					keywordTv.setText(name);
					irriSgv.addView(keywordTv);
				}
				
				msg.obj = irriSgv;
			}
			// The layout params of the chip group are applied 200 ms later through vgParamHandler.
			vgParamHandler.sendMessageDelayed(msg, 200l);
		}
	}
	
	//设置生日
	private void showBirthDayDialog(){
		if(operaUserFlag == Mycontants.RelatePassParam.relateCountAdd){
			birthDayDialog = new ChooseBirthDayDialog(this);
		}else{
			birthDayDialog = new ChooseBirthDayDialog(this);
		}
		// The current birthday text is handed to the dialog as its starting value.
		birthDayDialog.setParamBirthday(birthdayBtn.getText().toString());
		birthDayDialog.setTitle(this.getString(R.string.birthDay));
		birthDayDialog.setChooseDateListener(new ChooseBirthDayDialog.ChooseBirthDayListener() {
			
			@Override
			public void onPositive(DateBean date) {
				String monthStr = date.getMonth(), dayStr = date.getDay();
				// A date with a missing month or day only shows a toast and keeps the old
				// birthday.
				if(dayStr == null || monthStr == null){
					UtilService.showToast(UserCreateActivity.this, R.string.date_check);
				}else{
					// Month and day are padded to two digits: year 1990, month "5", day "7" gives
					// "1990-05-07", displayed as "1990/05/07".
					String selectTime = new StringBuilder(String.valueOf(date.getYear())).append("-").append(monthStr.length() == 1 ? "0" + monthStr : monthStr).append("-").append(dayStr.length() == 1 ? "0" + dayStr : dayStr).toString();
					// A date that isBirthdayUsed rejects shows the birthday error and keeps
					// userAge as it was.
					if(UtilService.isBirthdayUsed(selectTime)){
						ageImgBtn.setVisibility(View.GONE);
						errInfoContainer.setVisibility(View.GONE);
						birthdayBtn.setText(selectTime.replaceAll("-", "/"));
						try {
							userAge = UtilService.getAge(UserCreateActivity.this, selectTime);
						} catch (Exception e) {
							// If getAge throws, userAge keeps its previous value, possibly -1,
							// while the new date is already displayed.
							e.printStackTrace();
						}
						executePhysiologyVisiable(isPhysiologyShow());
					}else{
						errInfoContainer.setVisibility(View.VISIBLE);
						errInfoTv.setText(UserCreateActivity.this.getResources().getString(R.string.birthday_reminder));
					}
				}
			}
			
			@Override
			public void onNegative() {
				
			}
		});
		birthDayDialog.show();
	}

	private void hideKeyboard(){
		// Clearing focus fires nameChangeListener, so in login mode an empty name brings back the
		// default label.
		personNameEt.clearFocus();
		// peekDecorView returns null before the window's decor exists, and then there is no token
		// to hide the keyboard with.
		View view = getWindow().peekDecorView();
		if(view != null){
			InputMethodManager inputmanger = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
		}
	}
	
	/**
	 * lastSelectedView is the row currently white; lastHideLineView holds the one or two divider
	 * views currently hidden, restored on the next call.
	 */
	private View lastSelectedView = null, lastHideLineView[] = new View[2];
	//选中行的背景与分隔线的处理
	private void handleRowView(View v, Integer lineId, Integer secondLineId){
		lastSelectedView.setBackgroundColor(getResources().getColor(R.color.inside_page_color));
		v.setBackgroundColor(getResources().getColor(R.color.white));
		lastSelectedView = v;
		
		
		lastHideLineView[0].setVisibility(View.VISIBLE);
		if(lastHideLineView[1] != null){
			lastHideLineView[1].setVisibility(View.VISIBLE);
		}
		
		View HideView1 = findViewById(lineId);
		lastHideLineView[0] = HideView1;
		HideView1.setVisibility(View.INVISIBLE);
		
		// With secondLineId null, slot 1 keeps the view it already held. That view was just made
		// visible, and it is made visible again on the next call.
		if(secondLineId != null){
			View HideView2 = findViewById(secondLineId);
			lastHideLineView[1] = HideView2;
			HideView2.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * A default empty bean, replaced only in edit mode; add mode reads its user id when building
	 * the upload.
	 */
	UserNewBean userBean = new UserNewBean();
	
	//检测新昵称的长度
	class OnTextChangeListener implements TextWatcher{
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			String keyWord = personNameEt.getText().toString();
			if(keyWord.length() >= 2){
				errInfoContainer.setVisibility(View.GONE);
			}
		}
	}
	
	//跳转到GlobalActivity
	private void toNextActivity(){
		startActivity(new Intent(this, GlobalActivity.class));
		// finish removes this page, so going back from GlobalActivity does not return to the form.
		this.finish();
	}
	
	//设置关键字布局的参数
	Handler vgParamHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			SymptomViewGroup sympVg = (SymptomViewGroup) msg.obj;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 10);
			sympVg.setLayoutParams(params);
		}
	};
	
	private int currentErrInfoTag = 0;
	
	//解析相关
	Handler parseHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// arg1 == 1 is a success, and msg.obj must then be non-null. In that case what 0 closes
			// the dialog and goes to the next page only for a non-empty parsed account, and what 3
			// refreshes the user list, whose downloadComplete closes the dialog. Any other arg1 only
			// closes the dialog.
			int flag = msg.arg1;
			switch (flag) {
			case Mycontants.DOWNLOAD_SUCCESS:
				int operaFlag = msg.what;
				// msg.obj carries the server reply, read through toString.
				String resultData = msg.obj.toString();
				switch(operaFlag){
				case Mycontants.InterfaceTypeFlag.register:
					UtilService.dismissLoadingDialog(progressDialog);
					// For an empty or null parsed account the dialog is closed but the form stays
					// open.
					String account = relateManager.parseLoginedInfo(resultData);
					if(account != null && !"".equals(account)){
						toNextActivity();
					}
					break;
				case Mycontants.InterfaceTypeFlag.addUser:
					// The loading dialog stays up until the refresh calls downloadComplete.
					relateManager.refreshUserList(UserCreateActivity.this);
					break;
				}
				break;
			default:
				// A failed request leaves the form open for another try.
				UtilService.dismissLoadingDialog(progressDialog);
				break;
			}
		};
	};
	
	//接收选定的关键字
	private BroadcastReceiver symptomSelectReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter admits only this action, so the check matches every delivered intent.
			if(intent.getAction().equals("symtom_select_finish")){
				boolean isSave = intent.getBooleanExtra(Mycontants.ActivityPassParam.savePhysiclasInfo.getPassParam(), false);
				ArrayList<String> infoStr = intent.getStringArrayListExtra(Mycontants.ActivityPassParam.userPhySelectKeyword.getPassParam());
				
				int opreraFlag = intent.getIntExtra(Mycontants.ActivityPassParam.userOperaType.getPassParam(), 0);
				// With the save flag false, the selection is dropped and the current chips stay.
				if(isSave){
					showIrriDisContent(opreraFlag, infoStr);
				}
			}
		}
	};
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// The field is set in its initializer and registered in onCreate, so this pairs each
		// registration with one unregistration.
		if(symptomSelectReceiver != null){
			this.unregisterReceiver(symptomSelectReceiver);
		}
	}
	
	/**
	 * Called once from onCreate; the action string has to match the one the selection page
	 * broadcasts.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("symtom_select_finish");
		registerReceiver(symptomSelectReceiver, myIntentFilter);
	}

	@Override
	public void downloadComplete() {
		UtilService.showLog("UserCrateActivity", "downloadComplete", "execute 00");
		UtilService.dismissLoadingDialog(progressDialog);
		UtilService.showLog("UserCrateActivity", "downloadComplete", "execute");
		// The trimmed EditText text, the name that was uploaded, is stored as the selected user, and
		// only when this page was opened for symptoms.
		if(createForSymptom){
			Mycontants.selectNewUser = personNameEt.getText().toString().trim();
		}
		// The page closes whether or not the name was recorded.
		finish();
	}
	
	/**
	 * Acts only in login mode: gaining focus replaces the default label with the input hint, and
	 * losing focus with an empty field brings the label back, which makes getUploadParams use the
	 * myself name.
	 */
	View.OnFocusChangeListener nameChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(operaUserFlag == Mycontants.RelatePassParam.userLogin){
				if(hasFocus){
					personNameEt.setHint(R.string.input_nicename);
					mysefTv.setVisibility(View.GONE);
				}else{
					personNameEt.setHint(null);
					if(StringUtils.isEmpty(personNameEt.getText().toString())){
						mysefTv.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};
	
}
