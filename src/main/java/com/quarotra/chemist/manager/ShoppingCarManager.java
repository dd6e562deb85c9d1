/*
 * Keeps a shopping cart of drugs in two places, a local SQLite table named shopping_car_table and
 * a remote account, and moves entries between them. Local methods insert, merge, count, list and
 * delete rows through DatabaseHelper. Remote methods build a JSON body, wrap it as form fields and
 * hand it to DataRequestControl through operaData or downloadData4Get. Each network callback turns
 * the reply into a Message whose what names the operation and whose arg1 names the outcome.
 * ParseDataHandler then dismisses the shared loading dialog, edits local data, sends broadcasts or
 * calls whichever listener is registered at delivery time.
 */
package com.quarotra.chemist.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.dalrorix.android.exception.CustomHttpException;
import com.dalrorix.android.network.control.DataRequestControl;
import com.dalrorix.android.network.control.RequestObject;
import com.dalrorix.android.network.control.ResultData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarotra.chemist.R;
import com.quarotra.chemist.activity.DrugInfoActivity;
import com.quarotra.chemist.adapter.DrugMfrsAdapter;
import com.quarotra.chemist.bean.CommonResultBean;
import com.quarotra.chemist.bean.DrugDetailedInfoBean;
import com.quarotra.chemist.bean.DrugShoppingBean;
import com.quarotra.chemist.bean.DrugboxBean;
import com.quarotra.chemist.bean.DrugsNumBean;
import com.quarotra.chemist.bean.UploadDruginfoBean;
import com.quarotra.chemist.db.DatabaseHelper;
import com.quarotra.chemist.tables.ShoppingCarTable;
import com.quarotra.chemist.util.DownloadDataService;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.PassParam;
import com.quarotra.chemist.util.SharedPrefenceUtil;
import com.quarotra.chemist.util.UtilService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述:购物车管理类
 */

public class ShoppingCarManager {
	
	/**
	 * Used as the Context for the database helper, toasts, broadcasts, the cart badge and
	 * launching DrugInfoActivity.
	 */
	Activity context;
	/**
	 * Created in the constructor with the no-argument Handler constructor, so it is bound to the
	 * Looper of the constructing thread; every network callback posts its result here.
	 */
	ParseDataHandler mHandler;
	/**
	 * One dialog is shared by every operation. It is shown only by executeDownload in this class,
	 * but it is dismissed by most success branches and by every DOWNLOAD_FAILD reply.
	 */
	Dialog progressDialog;
	DownloadDataListener getDataListener;
	DatabaseHelper dbHelper;
	/**
	 * Operation codes carried in Message.what so the handler can tell which request a reply
	 * belongs to. They share one switch with Mycontants.InterfaceTypeFlag.drugbox_to_druginfo, so
	 * any clash between them would stop the switch compiling.
	 */
	private final int opera_upload = 1;
	private final int opera_download = 2;
	private final int opera_delete = 3;
	private final int opera_addDrugs = 4;   // 保存药品
	private final int opera_modify_num = 5;	// 修改药品数量
	private final int opera_get_num = 6;		// 获取药品总数
	private final int opera_check_drugs = 7; // 检测药品的有效性
	
	/**
	 * Stored by downloadDruginfo and read back when the detail reply reaches the handler; a second
	 * call before that reply arrives replaces both values.
	 */
	String drugId;
	String drugName;
	
	GetNumListener listener;

	public void setGetDataListener(DownloadDataListener getDataListener) {
		this.getDataListener = getDataListener;
	}

	private final String type_add = "1";
	private final String type_modify = "2";
	private final String type_check = "3";
	
	
	/**
	 * Must run on a thread that has a Looper, because the Handler created here binds to the
	 * current thread.
	 */
	public ShoppingCarManager(Activity act){
		context = act;
		progressDialog = UtilService.createLoadingDialog(act, null);
		mHandler = new ParseDataHandler();
		dbHelper = new DatabaseHelper(context);
	}
	
	/**
	 * 描述: 将数据插入到数据库中去
	 */
	public void saveData2Local(Activity act, DrugDetailedInfoBean bean, int count){
		// A null bean is ignored without a toast and without a badge refresh.
		if(bean == null){
			return;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put(ShoppingCarTable.drugID, bean.getDrugId());
		contentValues.put(ShoppingCarTable.drugName, bean.getDrugName());
		contentValues.put(ShoppingCarTable.drugDrugCommonName, bean.getPrice());
		contentValues.put(ShoppingCarTable.jixing, bean.getDosageForm());
		contentValues.put(ShoppingCarTable.guige, bean.getSpecification());
		contentValues.put(ShoppingCarTable.drugPrice, bean.getPrice());
		contentValues.put(ShoppingCarTable.imgPath, bean.getImgPath());
		contentValues.put(ShoppingCarTable.drugCount, count);
		// The keyword column records whatever Mycontants.keyWord holds at the moment of saving.
		contentValues.put(ShoppingCarTable.keyword, Mycontants.keyWord);
		
		double singlePrice = bean.getPrice();
		long result = -1;
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// getDrugNum returns -1 only when no row matches, so that value alone selects insert over
		// merge.
		int num = getDrugNum(bean.getDrugId());
		if(num == -1){
			// The line total is stored as text, for example price 12.5 times count 2 gives "25.0".
			contentValues.put(ShoppingCarTable.singleTotal, String.valueOf(singlePrice*count));
			result = database.insert("shopping_car_table", null, contentValues);
		}else{
			// Merging adds the new count to the stored one. For example, a stored 3 plus an added
			// 2 at price 12.5 gives count 5 and singleTotal "62.5". The update overwrites every
			// other column with the bean's current values.
			count += num;
			contentValues.put(ShoppingCarTable.drugCount, count);
			double total = singlePrice*count;
			contentValues.put(ShoppingCarTable.singleTotal, String.valueOf(total));
			StringBuffer buffer = new StringBuffer();
			buffer.append(ShoppingCarTable.drugID).append(" = ?");
			result = database.update("shopping_car_table", contentValues, buffer.toString(), new String[]{String.valueOf(bean.getDrugId())});
		}
		// insert reports failure as -1, while update returns a row count, so only the insert
		// branch can reach this toast.
		if(result == -1){
			UtilService.showToast(context, R.string.insert_faild); 
		}
		UtilService.closeDatabase(database);
		// The badge is refreshed after the database is closed, so it reads the committed count.
		UtilService.setShoppingNum(act);
	}
	
	/**
	 * 描述: 上传数据到服务器中
	 */
	public void executeUpload(){
		// Sends every local row. The opera_upload success branch of the handler then empties the
		// local table, so rows are removed only after the server reports success. An empty table
		// sends nothing.
		String url = getUrl("drug/checks/m/drugssave/1/");
		JSONObject object = getUuloadDrugsinfo();
		if(object != null){
			operaData("uploadShoppingCar", url, getParams(object), opera_upload);
		}
	}
	
	/**
	 * 描述: 从数据库中获取上传的购物车信息
	 */
	private JSONObject getUuloadDrugsinfo(){
		// Returns null when the table is empty, which makes executeUpload skip the request. If
		// Gson output fails to parse as an array, the array stays null, and JSONObject.put with a
		// null value removes the key, so cartDeOns is left out.
		Gson gson = new Gson();
		ArrayList<UploadDruginfoBean> list = getShoppingInfo();
		JSONObject object = null;
		if(list != null && list.size() >= 1){
			JSONArray array = null;
			try {
				array = new JSONArray(gson.toJson(list));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			object = new JSONObject();
				try {
					object.put(Mycontants.NetOperaParam.account.getParam(), SharedPrefenceUtil.getPersonAccount(context));
					object.put("cartDeOns", array);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		return object;
	}
	
	/**
	 * 描述: 获取药品总数
	 */
	public void downloadDrugsNum(){
		// The count query sends only a plain mailbox field through getParams2, not the clintParam
		// wrapper. Its reply is handled under opera_get_num.
		String accountStr = SharedPrefenceUtil.getPersonAccount(context);
		JSONObject requestJson = new JSONObject();
		try {
			requestJson.put("mailbox", accountStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = getUrl("download/manage/m/querydrugnum/");
		downloadData4Get("getDrugsNum", url, getParams2(requestJson), opera_get_num);
	}
	
	/**
	 * Receives the server's total. It gets 0 when the reply list is empty, on DOWNLOAD_FAILD and
	 * on DOWNLOAD_OPERAFAILD.
	 */
	public interface GetNumListener{
		public void getNum(int num);
	}
	
	public void setNumListener(GetNumListener listener){
		this.listener = listener;
	}
	
	/**
	 * 描述: 上传新增加的药品到服务器上
	 */
	public void uploadNewDrug(ArrayList<UploadDruginfoBean> list, String ids, String result){
		// Uses the same path as executeUpload, but the reply is handled as opera_addDrugs, which
		// leaves the local table alone. The person id prefers the in-memory
		// Mycontants.currentPersonId and falls back to the stored value.
		JSONObject object = getNewDrugsinfo(list);
		if(object != null){
			try {
				if(Mycontants.currentPersonId != null){
					object.put(Mycontants.NetOperaParam.personId.getParam(), Mycontants.currentPersonId);
				}else{
					object.put(Mycontants.NetOperaParam.personId.getParam(), SharedPrefenceUtil.getPersonIdInfo(context));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String Url = getUrl("drug/checks/m/drugssave/1/");
			UtilService.showLog("ShoppingCarManger", "uploadNewDrug", "Url = "+Url);
			UtilService.showLog("ShoppingCarManger", "uploadNewDrug", "Params = "+getParams(object));
			operaData("uploadNewDrug", getUrl("drug/checks/m/drugssave/1/"), getParams(object), opera_addDrugs);
		}
	}
	
	/**
	 * 描述: 检测上传的药品是否有效
	 */
	public void executeCheck(ArrayList<UploadDruginfoBean> list){
		// Uses path /3/. A successful reply's data text goes unchanged to checkListener, while a
		// failed reply never reaches it.
		JSONObject object = getNewDrugsinfo(list);
		if (object != null) {
			try {
				if (Mycontants.currentPersonId != null) {
					object.put(Mycontants.NetOperaParam.personId.getParam(),
							Mycontants.currentPersonId);
				} else {
					object.put(Mycontants.NetOperaParam.personId.getParam(),
							SharedPrefenceUtil.getPersonIdInfo(context));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String Url = getUrl("drug/checks/m/drugssave/3/");
			UtilService.showLog("ShoppingCarManger", "executeCheck", "getURL = " + Url);
			UtilService.showLog("ShoppingCarManger", "executeCheck", "getParam = " + getParams(object));
			// Shares the request tag uploadNewDrug with uploadNewDrug and modifyDrugNum. operaData
			// calls removeOneTask with that tag before each new request.
			operaData("uploadNewDrug", getUrl("drug/checks/m/drugssave/3/"), getParams(object), opera_check_drugs);
		}
	}
	
	/**
	 * 检测药品是否有效
	 */
	public interface CheckCompletListener{
		/**
		 * Receives the data field of a successful /3/ reply. DataRequestControl's JSON getString
		 * turns a nested array into its JSON text.
		 */
		void onCheckComplet(String contentStr);
	}
	
	CheckCompletListener checkListener;
	
	public void setCheckCompletListener(CheckCompletListener listener){
		this.checkListener = listener;
	}
	
	/**
	 * 获取上传到服务器的数据
	 */
	public JSONObject getNewDrugsinfo(ArrayList<UploadDruginfoBean> list){
		// Builds the same account plus cartDeOns body as the upload path, but from the caller's
		// list. It returns null for a null or empty list so callers send nothing.
		Gson gson = new Gson();
		JSONObject object = null;
		if(list != null && list.size() >= 1){
			JSONArray array = null;
			try {
				array = new JSONArray(gson.toJson(list));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			object = new JSONObject();
				try {
					object.put(Mycontants.NetOperaParam.account.getParam(), SharedPrefenceUtil.getPersonAccount(context));
					object.put("cartDeOns", array);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		return object;
	}
	
	/**
	 * 修改服务器中药品的数量
	 */
	public void modifyDrugNum(ArrayList<UploadDruginfoBean> list, String personId){
		// Success broadcasts shoppingcar.modify.drugs and passes shop_drug_modify to the change
		// listener. The person id comes only from the caller here.
		JSONObject object = getNewDrugsinfo(list);
		if(object != null){
			try {
				object.put(Mycontants.NetOperaParam.personId.getParam(), personId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			operaData("uploadNewDrug", getUrl("drug/checks/m/drugssave/2/"), getParams(object), opera_modify_num);
		}
	}
	
	/**
	 * 接口: 用于删除本地数据库的某个药品
	 */
	public void deleteLocalDrugs(ArrayList<String> list){
		// Runs one delete per id, and ids with no row delete nothing. A null list throws
		// NullPointerException from the loop.
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		for(String drugID : list){
			StringBuffer buffer = new StringBuffer();
			buffer.append(ShoppingCarTable.drugID).append(" = ?");
			database.delete("shopping_car_table", buffer.toString(), new String[]{String.valueOf(drugID)});
		}
	}
	
	/**
	 * 删除服务器药品
	 */
	public void deleteServiceDrug(ArrayList<String> list, String personId){
		// Only touches the server, because local rows are removed separately by deleteLocalDrugs.
		// Success broadcasts shoppingcar.delete.drugs and passes shop_drug_delete to the change
		// listener.
		JSONObject object = getDeleteDrugsinfo(list, personId);
		if(object != null){
			operaData("deleteDrug", getUrl("drug/checks/m/drugsdelete/"), getParams(object), opera_delete);
		}
	}
	
	/**
	 * 描述: 获取上传到服务器的数据
	 */
	public JSONObject getDeleteDrugsinfo(ArrayList<String> list, String personId){
		// The drugId field is a JSON array of the id strings, for example ["12","15"]. A null or
		// empty list returns null.
		Gson gson = new Gson();
		JSONObject object = null;
		if(list != null && list.size() >= 1){
			JSONArray array = null;
			try {
				array = new JSONArray(gson.toJson(list));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			object = new JSONObject();
				try {
					object.put(Mycontants.NetOperaParam.personId.getParam(), personId);
					object.put("mailbox", SharedPrefenceUtil.getPersonAccount(context));
					object.put("drugId", array);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		return object;
	}
	
	/**
	 * 描述: 从远程服务器中下载数据
	 */
	public void executeDownload(String mailBox){
		// Shows the dialog before the request; it is dismissed on opera_download success or on any
		// DOWNLOAD_FAILD reply.
		UtilService.showLog("ShoppingCarManager********DrugNull", "executeDownload()", "03");
		UtilService.showLoadingDialog(context, progressDialog);
		UtilService.showLog("ShoppingCarManager********DrugNull", "executeDownload()", "04");
		JSONObject object = getDownloadDruginfo(mailBox);
		UtilService.showLog("ShoppingCarManager********DrugNull", "executeDownload()", "05");
		String url = getUrl("download/manage/m/downloadcart/");
		downloadData4Get("downloadShoppingCar", url, getParams(object), opera_download);
	}
	
	/**
	 * 描述:获取用于请求服务器下载数据的Json
	 */
	private JSONObject getDownloadDruginfo(String mailBox){
		// Always returns an object, but a null mailBox removes the account key, because
		// JSONObject.put with a null value drops the key.
		JSONObject object = new JSONObject();
			try {
				object.put(Mycontants.NetOperaParam.account.getParam(), mailBox);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return object;
	}
	
	
	
	/**
	 * 描述: 解析服务器返回的购物车信息
	 */
	public ArrayList<DrugboxBean> parseShoppingCar(String content) throws JSONException{
		// Null content or the exact text "[]" returns null rather than an empty list. Malformed
		// JSON throws JSONException from the JSONArray constructor, while a Gson mapping failure
		// is caught and also yields null.
		ArrayList<DrugboxBean> shoppingcarList = null;
		if(content != null && !"[]".equals(content)){
			JSONArray array = new JSONArray(content);
			List<DrugboxBean> list = null;
			Gson gson = new Gson();
			try {
				list = gson.fromJson(array.toString(), new TypeToken<List<DrugboxBean>>() {}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Gson builds an ArrayList for a List target type by default, which is why this cast
			// holds.
			shoppingcarList = (ArrayList<DrugboxBean>) list;
		}
		return shoppingcarList;
	}
	
	/**
	 * 下载药品详情
	 */
	public void downloadDruginfo(String drugId, String drugName){
		// The handler's drugbox_to_druginfo branch reads these two fields when it builds the
		// DrugInfoActivity intent.
		this.drugId = drugId;
		this.drugName = drugName;
		DownloadDataService doanloadService = new DownloadDataService(context, mHandler);
		JSONObject object = new JSONObject();
			try {
				object.put("drugId", drugId);
				object.put("_spring_security_rfrom", "m");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		doanloadService.searchDrugInfo(object);
	}
	
	/**
	 * 下载购物车数据的回调
	 */
	public interface DownloadDataListener{
		/**
		 * Gets the parsed list, or null when the reply was "[]" or Gson could not map it. It is
		 * not called when the JSONArray parse throws.
		 */
		public void downloadData(ArrayList<DrugboxBean> list);
	}
	
	
	/**
	 * Plain concatenation of the base URL and the given path, for example BASE_USER_URL followed
	 * by "drug/checks/m/drugsdelete/".
	 */
	public String getUrl(String specifyURL){
		StringBuffer buffer = new StringBuffer();
		buffer.append(Mycontants.URLCLASS.BASE_USER_URL);
		buffer.append(specifyURL);
		return buffer.toString();
	}
	
	/********************本地数据库相关的操作******************************/
	/**
	 * 描述: 返回某个药品的数量(正数有效)
	 */
	public int getDrugNum(String drugId){
		// Returns -1 when no row exists; otherwise it returns the first matching row's count. A
		// stored count that is null, empty or not numeric becomes 0 through parseStr2In, so such a
		// row still counts as existing.
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		StringBuffer buffer = new StringBuffer();
		buffer.append(ShoppingCarTable.drugID).append(" = ?");
		Cursor cursor = database.query("shopping_car_table", null, buffer.toString(), new String[]{String.valueOf(drugId)}, null, null, null);
		int result = -1;
		if(cursor != null && cursor.getCount()>0){
			cursor.moveToFirst();
			String num = cursor.getString(cursor.getColumnIndex(ShoppingCarTable.drugCount));
			UtilService.closeCursor(cursor);
			result = parseStr2In(num);
		}else{
			UtilService.closeCursor(cursor);
			String num = "-1";
			result = parseStr2In(num);
		}
		return result;
	}
	
	/**
	 * 描述: 从本地数据库中获取购物车信息
	 */
	private ArrayList<UploadDruginfoBean> getShoppingInfo(){
		ArrayList<UploadDruginfoBean> shoppinfList = null;
		// Uses a fresh local helper that shadows the field. Both the cursor and the database are
		// closed before returning, and the method returns null when the table is empty.
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = database.query("shopping_car_table", null, null, null, null, null, null);
		if(cursor != null && cursor.moveToFirst()){
			shoppinfList = new ArrayList<UploadDruginfoBean>();
			while(!cursor.isAfterLast()){
				UploadDruginfoBean bean = new UploadDruginfoBean();
				String drugId = cursor.getString(cursor.getColumnIndex(ShoppingCarTable.drugID));
				// A non-numeric id becomes 0. Null singleTotal and keyword values are sent as
				// empty strings.
				bean.setDrugId(parseStr2L(drugId));
				String num = cursor.getString(cursor.getColumnIndex(ShoppingCarTable.drugCount));
				bean.setNum(num);
				String single = cursor.getString(cursor.getColumnIndex(ShoppingCarTable.singleTotal));
				if(single == null){
					single = "";
				}
				bean.setSingleTotal(single);
				String keyword = cursor.getString(cursor.getColumnIndex(ShoppingCarTable.keyword));
				if(keyword == null){
					keyword = "";
				}
				bean.setKeyword(keyword);
				shoppinfList.add(bean);
				cursor.moveToNext();
			}
		}
		UtilService.closeCursor(cursor);
		UtilService.closeDatabase(database);
		return shoppinfList;
	}
	
	/**
	 * 描述: 获取购物车的总数量
	 */
	public synchronized int getShoppingNum(){
		int result = 0;
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		Cursor cursor = dbHelper.getReadableDatabase().query("shopping_car_table", null, null, null, null, null, null);
		if(cursor != null && cursor.moveToFirst()){
			while(!cursor.isAfterLast()){
				String num = cursor.getString(cursor.getColumnIndex(ShoppingCarTable.drugCount));
				int Intnum = Integer.valueOf(num);
				result += Intnum;
				cursor.moveToNext();
			}
		}
		UtilService.closeCursor(cursor);
		return result;
	}
	
	/**
	 * 获取某个单独药品的数量
	 */
	public synchronized int getSingleNum(String drugID){
		// Returns 0 for a missing row or an unparseable count, unlike getDrugNum, which returns -1
		// for a missing row.
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		StringBuffer buffer = new StringBuffer();
		buffer.append(ShoppingCarTable.drugID).append(" = ?");
		Cursor cursor = database.query("shopping_car_table", null, buffer.toString(), new String[]{String.valueOf(drugID)}, null, null, null);
		int result = 0;
		if(cursor != null && cursor.moveToFirst()){
			try {
				String num = cursor.getString(cursor.getColumnIndex(ShoppingCarTable.drugCount));
				result = Integer.valueOf(num);
			} catch (Exception e) {
			}
		}
		UtilService.closeCursor(cursor);
		UtilService.closeDatabase(database);
		return result;
	}
	
	
	/*******************类型装换的接口***************************************/
	/**
	 * 描述: 字符转long类型
	 */
	public long parseStr2L(String source){
		// Returns 0 for null, empty or non-numeric text, for example "abc" gives 0 and "42" gives
		// 42.
		long result = 0;
		if(source == null || "".equals(source)){
			return result;
		}
		try {
			result = Long.valueOf(source);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 描述: long转成String类型
	 */
	public String parseL2Str(long source){
		// String.valueOf on a long cannot throw, so the result is always its decimal text.
		String result = "";
		try {
			result = String.valueOf(source);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 描述: 字符转整型
	 */
	public int parseStr2In(String source){
		// Returns 0 for null, empty or non-numeric text, while "-1" parses to -1, which getDrugNum
		// relies on.
		int result = 0;
		if(source == null || "".equals(source)){
			return result;
		}
		try {
			result = Integer.valueOf(source);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 描述: 整型转字符类型
	 */
	public String parseIn2Str(int source){
		String result = "";
		try {
			result = String.valueOf(source);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 描述: 字符转float类型
	 */
	public float parseStr2F(String source){
		// Same fallback as parseStr2In: null, empty or non-numeric text gives 0.
		float result = 0;
		if(source == null || "".equals(source)){
			return result;
		}
		try {
			result = Float.valueOf(source);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/********************web操作接口*********************************/
	private HashMap<String, String> getParams(JSONObject json){
		// The whole JSON body travels as the text of the single form field clintParam.
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("clintParam", json.toString());
		return result;
	}
	
	/**
	 * Copies only mailbox. If that key is missing, the exception is caught and an empty map is
	 * returned.
	 */
	private HashMap<String, String> getParams2(JSONObject json){
		HashMap<String, String> result = new HashMap<String, String>();
		try {
			result.put("mailbox", json.getString("mailbox"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 描述: 在上传成功之后，删除本地数据
	 */
	private void deleteShoppingInfo(){
		// Deletes every row. In this class it is called only from the opera_upload success branch.
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		database.delete("shopping_car_table", null, null);
		UtilService.closeDatabase(database);
	}
	
	/******************web交互操作*************************/
	/**
	 * 本地查询信息
	 */
	public ArrayList<DrugShoppingBean> searchFromLocal(){
	        
			// Returns null for an empty table. Otherwise it returns every row and, as a side
			// effect, writes the formatted cart total into Mycontants.priceCount. The finally
			// block closes the cursor and database on both exits.
			SQLiteDatabase database = dbHelper.getReadableDatabase();
	        Cursor cursor = database.query("shopping_car_table", null, null, null, null, null, null);
	        try {
	            if(cursor != null && cursor.moveToFirst()){
	                ArrayList<DrugShoppingBean> list = new ArrayList<DrugShoppingBean>();
	                float totalCount = 0;
	                while(!cursor.isAfterLast()){
	                    DrugShoppingBean bean = new DrugShoppingBean();
	                    bean.setDrugID(cursor.getString(cursor.getColumnIndex(ShoppingCarTable.drugID)));
	                    bean.setDrugName(cursor.getString(cursor.getColumnIndex(ShoppingCarTable.drugName)));
	                    String drugPrice = cursor.getString(cursor.getColumnIndex(ShoppingCarTable.drugPrice));
	                    if(drugPrice == null){
	                        drugPrice = "";
	                    }
	                    bean.setDrugPrice(drugPrice);
	                    String drugCount = cursor.getString(cursor.getColumnIndex(ShoppingCarTable.drugCount));
	                    bean.setDrugCount(drugCount);
	                    // Accumulated in a float, so each line product is narrowed before it is
	                    // added.
	                    double single = calculatePrice(drugPrice, drugCount);
	                    totalCount += single;
	                    bean.setImgPath(cursor.getString(cursor.getColumnIndex(ShoppingCarTable.imgPath)));
	                    list.add(bean);
	                    cursor.moveToNext();
	                }
	                // With "#.00", 34.999 becomes "35.00" and 0.5 becomes ".50", since # allows no
	                // integer digit. An empty table leaves priceCount unchanged.
	                DecimalFormat format = new DecimalFormat("#.00");
	                Mycontants.priceCount = format.format(totalCount);
	                return list;
	            }
	        } finally {
	            if (cursor != null) {
	            	cursor.close();
				}
	            if (database != null) {
	            	database.close();
				}
	        }

	        return null;
	    }
	
	/**
	 * Any text that does not parse, including the "" used for a null price, gives 0. For example,
	 * "12.5" and "2" give 25.0.
	 */
	private double calculatePrice(String price, String count) {
		double singleCount = 0;
		 try {
			 double singlePrice = Double.valueOf(price);
			 double countDrugs = Double.valueOf(count);
			 singleCount = singlePrice * countDrugs;
		} catch (Exception e) {
		}
		
		return singleCount;
	}
	
	/**
	 * arg1 holds the outcome and picks the outer case; what holds the operation and picks the
	 * inner one.
	 */
	private class ParseDataHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			String contentStr;
			String content;
			int flag = msg.arg1;
			int operaFlag = msg.what;
			switch (flag) {
			case Mycontants.DOWNLOAD_SUCCESS:
				content = msg.obj.toString();
				switch (operaFlag) {
				case opera_upload:
					UtilService.dismissLoadingDialog(progressDialog);
					// The upload has been accepted, so the local copy is cleared.
					deleteShoppingInfo();
					break;
				case opera_download:
					UtilService.dismissLoadingDialog(progressDialog);
					UtilService.showLog("ShoppingCarManager********DrugNull", "ParseDataHandler()", "06");
					try {
						UtilService.showLog("ShoppingCarManager********DrugNull", "ParseDataHandler()", "07");
						ArrayList<DrugboxBean> list = parseShoppingCar(content);
						UtilService.showLog("ShoppingCarManager********DrugNull", "ParseDataHandler()", "08");
		                if(getDataListener != null){
		                	UtilService.showLog("ShoppingCarManager********DrugNull", "ParseDataHandler()", "09");
		                	getDataListener.downloadData(list);
		                }
					} catch (JSONException e) {
						e.printStackTrace();
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				case opera_delete: 
					UtilService.dismissLoadingDialog(progressDialog);
					Intent intent = new Intent("shoppingcar.delete.drugs");
					context.sendBroadcast(intent);
					if(drugChangeListener != null){
						drugChangeListener.onDrugChange(Mycontants.IntegerFlag.shop_drug_delete.getFlag());
					}
					break;
				case opera_addDrugs:
					Intent addDrugIntent = new Intent("shoppingcar.add.drugs");
					if(drugChangeListener != null){
						drugChangeListener.onDrugChange(Mycontants.IntegerFlag.shop_drug_add.getFlag());
					}
					break;
				case opera_modify_num:
					UtilService.dismissLoadingDialog(progressDialog);
					Intent modifyIntent = new Intent("shoppingcar.modify.drugs");
					context.sendBroadcast(modifyIntent);
					if(drugChangeListener != null){
						drugChangeListener.onDrugChange(Mycontants.IntegerFlag.shop_drug_modify.getFlag());
					}
					break;
				case opera_get_num:
					UtilService.dismissLoadingDialog(progressDialog);
					// The reply is parsed as a list of DrugsNumBean, and only the first element's
					// getAllNum value is used. A non-numeric value throws into the catch, so the
					// listener is not called.
					String numInfo = msg.obj.toString();
					Gson gson = new Gson();
						try {
							List<DrugsNumBean> beanList = gson.fromJson(numInfo, new TypeToken<List<DrugsNumBean>>() {}.getType());
							if(beanList != null && beanList.size() != 0){
								DrugsNumBean bean = beanList.get(0);
								String drugNum = bean.getAllNum();
								if(listener != null){
									listener.getNum(Integer.valueOf(drugNum));
								}
							}else {
								if (listener != null) {
									listener.getNum(0);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					break;
				case opera_check_drugs:
					contentStr = msg.obj.toString();
					if(checkListener != null){
						checkListener.onCheckComplet(contentStr);
					}
					break;
				// Opens the detail screen with the id and name saved by downloadDruginfo and the
				// reply text as the drug info.
				case Mycontants.InterfaceTypeFlag.drugbox_to_druginfo:
					// 药品详情下载完成，跳转到详情页
					UtilService.dismissLoadingDialog(progressDialog);
					String drugInfo = msg.obj.toString();
					Intent intent2 = new Intent(context, DrugInfoActivity.class);
					intent2.putExtra(PassParam.DrugInfoParam.DRUGID.getName(), drugId);
					intent2.putExtra(PassParam.DrugInfoParam.DRUGNAME.getName(), drugName);
					intent2.putExtra(PassParam.DrugInfoParam.DRUGINFO.getName(), drugInfo);
					context.startActivity(intent2);
					break;
				}
				break;
			// Clears both isAddingDrugs flags whatever the operation was. A failed add still
			// notifies the change listener with shop_drug_add, and a failed count reports 0.
			case Mycontants.DOWNLOAD_FAILD:
				UtilService.dismissLoadingDialog(progressDialog);
				DrugInfoActivity.isAddingDrugs = false;
				DrugMfrsAdapter.isAddingDrugs = false;
				if(operaFlag == opera_addDrugs){
					if(drugChangeListener != null){
						drugChangeListener.onDrugChange(Mycontants.IntegerFlag.shop_drug_add.getFlag());
					}
				}
				if(operaFlag == opera_get_num){
					if (listener != null) {
						listener.getNum(0);
					}
				}
				contentStr = (String)msg.obj;
				if(contentStr != null && !"".equals(contentStr)){
				}
				break;
			// Unlike DOWNLOAD_FAILD, this branch leaves the dialog and the isAddingDrugs flags as
			// they are; only the count listener reacts.
			case Mycontants.DOWNLOAD_OPERAFAILD:
				if(operaFlag == opera_get_num){
					if (listener != null) {
						listener.getNum(0);
					}
				}
				contentStr = msg.obj.toString();
				break;
			}
		}
	}
	
	/**
	 * 向网络请求数据
	 */
	protected void operaData(String uploadTag, String url, HashMap<String, String> param, final int typFlag){
		// removeOneTask is called with the same tag before a new request is registered under it.
		// requestData here is passed 2, where downloadData4Get passes 1.
		DataRequestControl.getInstance().removeOneTask(uploadTag);
		DataRequestControl.getInstance().requestData(new RequestObject() {
			
			@Override
			public void onSuccess(ResultData result) {
				String content = result.content;
				Message msg = new Message();
				try {
					// The envelope must hold result, itself JSON text mapped into
					// CommonResultBean, and data. A missing key throws JSONException and the reply
					// is posted as DOWNLOAD_FAILD with no obj.
					JSONObject msgjson = new JSONObject(content);
					String resultInfo = msgjson.getString("result");
					String backData = msgjson.getString("data");
					Gson gson = new Gson();
					CommonResultBean resultBean = gson.fromJson(resultInfo, CommonResultBean.class);
					msg.what = typFlag;
					if(resultBean.getFlag() == Mycontants.DOWNLOAD_SUCCESS){
						msg.arg1 = Mycontants.DOWNLOAD_SUCCESS;
						if(backData == null){
							backData = "";
						}
						msg.obj = backData;
					}else if(resultBean.getFlag() == Mycontants.DOWNLOAD_FAILD){
						msg.arg1 = Mycontants.DOWNLOAD_FAILD;
						String remark = resultBean.getRemark();
						if(remark == null){
							remark = "";
						}
						msg.obj = remark;
					}else{
						msg.arg1 = Mycontants.DOWNLOAD_FAILD;
						String name = resultBean.getName();
						if(name == null){
							name = "";
						}
						msg.obj = name;
					}
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = typFlag;
					msg.arg1 = Mycontants.DOWNLOAD_FAILD;
					mHandler.sendMessage(msg);
				}catch(Exception e){
					msg.what = typFlag;
					msg.arg1 = Mycontants.DOWNLOAD_FAILD;
					mHandler.sendMessage(msg);
				}
			}
			
			@Override
			public void onFailure(CustomHttpException customHttpException, String failInfo) {
				// obtainMessage(0) leaves both what and arg1 at 0, so the handler acts on it only
				// if an outcome constant equals 0.
				Message message  = mHandler.obtainMessage(0);
				message.sendToTarget();
			}
		}, uploadTag, url, 2, null, param);
	}
	
	/**
	 * 向网络请求数据(GET)
	 */
	protected void downloadData4Get(String uploadTag, String url, HashMap<String, String> param, final int typFlag){
		// Uses the same envelope parsing and flag mapping as operaData.
		DataRequestControl.getInstance().removeOneTask(uploadTag);
		DataRequestControl.getInstance().requestData(new RequestObject() {
			
			@Override
			public void onSuccess(ResultData result) {
				String content = result.content;
				Message msg = new Message();
				try {
					JSONObject msgjson = new JSONObject(content);
					String resultInfo = msgjson.getString("result");
					String backData = msgjson.getString("data");
					Gson gson = new Gson();
					CommonResultBean resultBean = gson.fromJson(resultInfo, CommonResultBean.class);
					msg.what = typFlag;
					if(resultBean.getFlag() == Mycontants.DOWNLOAD_SUCCESS){
						msg.arg1 = Mycontants.DOWNLOAD_SUCCESS;
						if(backData == null){
							backData = "";
						}
						msg.obj = backData;
					}else if(resultBean.getFlag() == Mycontants.DOWNLOAD_FAILD){
						msg.arg1 = Mycontants.DOWNLOAD_FAILD;
						String remark = resultBean.getRemark();
						if(remark == null){
							remark = "";
						}
						msg.obj = remark;
					}else{
						msg.arg1 = Mycontants.DOWNLOAD_FAILD;
						String name = resultBean.getName();
						if(name == null){
							name = "";
						}
						msg.obj = name;
					}
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = Mycontants.DOWNLOAD_FAILD;
					mHandler.sendMessage(msg);
				}catch(Exception e){
					msg.arg1 = Mycontants.DOWNLOAD_FAILD;
					mHandler.sendMessage(msg);
				}
			}
			
			@Override
			public void onFailure(CustomHttpException customHttpException, String failInfo) {
				// Here what is set to the operation code, while arg1 stays 0.
				Message message  = mHandler.obtainMessage(0);
				message.what = typFlag;
				message.sendToTarget();
			}
		}, uploadTag, url, 1, null, param);
	}
	
	private ArrayList<Long> deleteList;
	
	public ArrayList<Long> getDeleteList() {
		return deleteList;
	}

	public void setDeleteList(ArrayList<Long> deleteList) {
		this.deleteList = deleteList;
	}
	
	/**
	 * Receives shop_drug_delete, shop_drug_add or shop_drug_modify after the matching server
	 * reply, including a failed add.
	 */
	DrugChangeListener drugChangeListener;
	
	public void setDrugChangeListener(DrugChangeListener listener){
		this.drugChangeListener = listener;
	}
	
	public interface DrugChangeListener{
		public void onDrugChange(int flag);
	}
	
	  /**
     * 从服务器中获取数量
     */
    public interface getDrugCountListener{
    	public void getDrugCount();
    }
}
