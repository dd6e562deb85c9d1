/*
 * Pop-up list dialog whose contents depend on a PullDownParam chosen at construction. onCreate
 * builds the views, then the two managers, then fills the title and list for that type, then
 * passes the dialog to UtilService.setDialogParams; initData needs both views and managers, so
 * that order matters. Tapping a row sends the type and the row text to the registered listener and
 * dismisses the dialog. When the chosen type yields no list or an empty one, the list gets no
 * adapter and nothing can be selected.
 */
package com.quarotra.chemist.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotra.chemist.R;
import com.quarotra.chemist.adapter.PullDownAdapter;
import com.quarotra.chemist.bean.RelateUserCheckBean;
import com.quarotra.chemist.manager.DrugsCheckManager;
import com.quarotra.chemist.manager.HighGradeManager;
import com.quarotra.chemist.util.Mycontants.PullDownParam;
import com.quarotra.chemist.util.UtilService;

import java.util.ArrayList;

/**
 * 下拉对话框
 */
public class PullDownDialog extends Dialog {
	
	private Context context;
	private TextView titleTv;
	private ListView dataLv;
	private HighGradeManager highManager;
	private DrugsCheckManager checkManager;
	private ArrayList<String> dataList;
	private PullDownAdapter adapter;
	private PullDownListener listener;
	/**
	 * Fixed at construction and passed back to the listener, so one listener can tell which list a
	 * name came from.
	 */
	private PullDownParam pullType;
	

	public PullDownDialog(Context context, PullDownParam pullParam) {
		super(context, R.style.MyDialog);
		pullType = pullParam;
		this.context = context;
		// Touching outside closes the dialog without calling the listener.
		this.setCanceledOnTouchOutside(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pull_down_dialog);
		
		initViews();
		initObject();
		initData(pullType);
		
		UtilService.setDialogParams(context, this, 0.7f, 0.8f);
	}
	
	private void initViews(){
		titleTv = (TextView) findViewById(R.id.pull_title);
		dataLv = (ListView) findViewById(R.id.data_lv);
	}
	
	private void initObject(){
		highManager = new HighGradeManager(context);
		checkManager = new DrugsCheckManager(context);
	}
	
	private void initData(PullDownParam pullType){
		
		switch (pullType) {
		case HighObject:
			titleTv.setText(context.getString(R.string.object));
			// String arrays from HighGradeManager are copied into a new list; a null array leaves
			// dataList null.
			dataList = args2List(highManager.searchObjectName());
			break;
		case HighForm:
			titleTv.setText(context.getString(R.string.jixing3));
			dataList = args2List(highManager.searchFormName(6));
			break;
		case HighMethod:
			titleTv.setText(context.getString(R.string.use_method));
			dataList = args2List(highManager.searchFormName(7));
			break;
			
		case CheckObject_male:
			titleTv.setText(context.getString(R.string.object));
			String maleSelection =  checkManager.getObjectSelection(new String[]{"2", "1", "2U1"}, new String[]{"0", "1", "3"}, null);
			dataList = checkManager.searchObject(maleSelection, true);
			// Index 0 gets a fixed entry ahead of the search results, so result rows start at 1
			// and the list always has at least one row; searchObject must return a non-null list
			// for this add to work.
			dataList.add(0, context.getString(R.string.normal));
			break;
		case CheckObject_female:
			titleTv.setText(context.getString(R.string.object));
			// Builds the same selection string as the male case; only the boolean passed to
			// searchObject differs.
			String femaleSelection =  checkManager.getObjectSelection(new String[]{"2", "1", "2U1"}, new String[]{"0", "1", "3"}, null);;
			dataList = checkManager.searchObject(femaleSelection, false);
			dataList.add(0, context.getString(R.string.normal));
			break;
		case CheckLiver:
			titleTv.setText(context.getString(R.string.liver));
			String liverSelection = checkManager.getSelection(context.getString(R.string.liver));
			dataList = checkManager.searchName(liverSelection);
			// Same pattern as the object cases: a fixed first row, then the names matched by the
			// selection; searchName must return a non-null list.
			dataList.add(0, context.getString(R.string.liver_normal));
			break;
		case CheckKidney:
			titleTv.setText(context.getString(R.string.kidney));
			String kindeySelection = checkManager.getSelection(context.getString(R.string.kidney));
			dataList = checkManager.searchName(kindeySelection);
			dataList.add(0, context.getString(R.string.kindey_normal));
			break;
		case CheckRelateUser:
			// This case leaves the title text as the layout set it; a null list here means nothing
			// is shown.
			dataList = getRelateUserName();
			break;
			

		// Any other type leaves dataList null, so showData does nothing.
		default:
			break;
		}
		
		showData();
		
	}
	
	private void showData(){
		// Checking both null and size keeps the adapter and click handler from being set up for an
		// empty list.
		if(dataList != null && dataList.size() >= 1){
			adapter = new PullDownAdapter(dataList, context);
			dataLv.setAdapter(adapter);
			dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(listener != null){
						// position indexes dataList directly. This holds only because the adapter was
						// built from this same list.
						listener.getSelectName(pullType, dataList.get(position));
					}
					dismiss();
				}
			});
		}
	}
	
	private ArrayList<String> getRelateUserName(){
		
		ArrayList<RelateUserCheckBean> userList = checkManager.getRealteUserList();
		ArrayList<String> userNameList= null;
		RelateUserCheckBean userBean;
		String name;
		// Names keep the manager's order; with no users this returns null rather than an empty
		// list, which showData treats the same way.
		if(userList != null && userList.size()>=1){
			userNameList = new ArrayList<String>();
			for(int i=0; i<userList.size(); i++){
				userBean = userList.get(i);
				name = userBean.getUserName();
				userNameList.add(name);
			}
		}
		
		return userNameList;
	}
	
	
	private ArrayList<String> args2List(String[] args){
		
		ArrayList<String> mList = null;
		// Null input gives null and an empty array gives an empty list; showData displays neither.
		if(args != null){
			mList = new ArrayList<String>();
			for(String arg : args){
				mList.add(arg);
			}
		}
		return mList;
	}

	public interface PullDownListener{
		void getSelectName(PullDownParam pulldown, String name);
	}
	
	/**
	 * Can be set before or after the dialog shows, since the click handler reads the field only
	 * when a row is tapped.
	 */
	public void setPullDownLisener(PullDownListener mlistener){
		this.listener = mlistener;
	}
	
}
