/*
 * Backs the screen for a user's related people: it builds JSON request bodies from the stored
 * account and parses the server's user and drug-history JSON with Gson. Parsed users are kept in
 * the static userList, which getSpecifyRelateInfo and isNicenameExist search. refreshUserList
 * sends the account through DownloadDataService, and the reply reaches parseHandler. On success
 * the handler reparses userList and calls the listener from setUserDownListener, so that listener
 * must be set before the reply arrives. Short ids from the search page are expanded into composite
 * keyId-type-scope-id strings by querying the preset data table, and getIdFromInfo cuts such
 * strings back to their last part.
 */
package com.quarotra.chemist.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarotra.chemist.bean.RelateDrugInfoBean;
import com.quarotra.chemist.bean.UserNewBean;
import com.quarotra.chemist.db.DatabaseHelper;
import com.quarotra.chemist.tables.PresetDataTables;
import com.quarotra.chemist.util.AESUtil;
import com.quarotra.chemist.util.DownloadDataService;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.SharedPrefenceUtil;
import com.quarotra.chemist.util.UtilService;
import com.quarotra.chemist.view.TypePopwindow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1、与相关性界面对应的逻辑处理类
 * 2、包含对用户编辑部分的相关操作（如增删改该操作）
 */

public class RelateManager {
	/**
	 * Request keys; userName maps to the key "mailbox", so getDeleteParam sends the stored account
	 * under mailbox.
	 */
	public static interface UserParam{
		String userName = "mailbox";
		String niceName = "niceName";
		String sex = "sex";
	}
	
	/**个人修改后界面刷新监听接口*/
	public interface UserDownloadListener{
		public void downloadComplete();
	}
	
	/**
	 * Field keys for a person record; each value is spelled exactly like its constant name.
	 */
	public interface UserInfoParam{
		String personName = "personName";
		String personId = "personId";
		String type = "type";
		String gender = "gender";
		String birthday = "birthday";
		String lastModifiedDate = "lastModifiedDate";
		String isPrimary = "isPrimary";
		String siCard = "siCard";
		String mobilePhone = "mobilePhone";
		String attchPersonInfos = "attchPersonInfos";
		String mailbox = "mailbox";
	}
	
	/**
	 * Operation codes used as the Message.what flag; parseHandler acts only on modifyBaseinfo.
	 */
	public interface OperaFlag{
		/**下载注册人基本信息*/
		int downloadBaseinfo = 1;
		/**下载用药史*/
		int downlaodDruginfo = 2;
		/**删除用户信息*/
		int deleteUser = 3;
		int addUser = 4;
		/**修改用户基本信息*/
		int modifyBaseinfo = 5;
	}
	
	Context context;
	/**
	 * Static, so every RelateManager shares one list; parseUserinfo and parseHandler replace it,
	 * and it can become null when the server data parses to null.
	 */
	public static ArrayList<UserNewBean> userList = new ArrayList<UserNewBean>();
	Gson gson;
	
	/**完成任务后刷新用户列表监听*/
	UserDownloadListener userDownload;
	/**用户选择对象*/
	public static String selectUserName = null;
	public static UserNewBean userNewBean = null;  //选择的前用户信息
	
	/**
	 * Written by SexPopClickListener's constructor rather than by this class.
	 */
	private TypePopwindow sexWindow;
	
	/**
	 * The context is used for shared preferences and for opening DatabaseHelper in the lookup
	 * methods.
	 */
	public RelateManager(Context context){
		this.context = context;
		gson = new Gson();
	}
	
	/**
	 * Produces {"mailbox": stored account, "niceName": niceName}; on a JSONException the partly
	 * filled object is still returned.
	 */
	public JSONObject getDeleteParam(String niceName){
		SharedPrefenceUtil.getPersonAccount(context);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(UserParam.userName, SharedPrefenceUtil.getPersonAccount(context));
			jsonObject.put(UserParam.niceName, niceName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * Produces a single-entry object holding the stored account under the account key, or an empty
	 * object if the put fails.
	 */
	public JSONObject getUserBaseinfoParam(){
		String userAccount = SharedPrefenceUtil.getPersonAccount(context);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(Mycontants.NetOperaParam.account.getParam(), userAccount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * 解析服务器传送过来的用户信息数据
	 * @param resultData
	 * @return
	 */
	public ArrayList<UserNewBean> parseUserinfo(String resultData){
		Gson mGson = new Gson();
		try {
			Type type = new TypeToken<List<UserNewBean>>(){}.getType();
			// Replaces the shared list; if fromJson throws, the old list stays and savePersonId is
			// skipped.
			userList = mGson.fromJson(resultData, type);
			savePersonId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Combined fields arrive as "id;name", e.g. "12;Asthma" becomes id "12" and name "Asthma";
		// values without exactly one ';' are left unchanged.
		for(int i=0;userList!=null && i<userList.size();++i){
			String disInfo = userList.get(i).getDiseaseHisName();
			if(disInfo!=null && !"".equals(disInfo)){
				String[] disInfoArgs = disInfo.split(";");
				if(disInfoArgs!=null && disInfoArgs.length==2){
					userList.get(i).setDiseaseHisId(disInfoArgs[0]);
					userList.get(i).setDiseaseHisName(disInfoArgs[1]);
				}
			}
			String irriInfo = userList.get(i).getIrriName();
			if(irriInfo!=null && !"".equals(irriInfo)){
				String[] irriInfoArgs = irriInfo.split(";");
				if(irriInfoArgs!=null && irriInfoArgs.length==2){
					userList.get(i).setIrriId(irriInfoArgs[0]);
					userList.get(i).setIrriName(irriInfoArgs[1]);
				}
			}
		}
		
		return userList;
	}
	
	/**保存主个人账户信息*/
	private void savePersonId(){
		// Runs only until a person id is stored; once saved, later parses never overwrite it.
		String savedPersonId = SharedPrefenceUtil.getPersonIdInfo(context);
		if(savedPersonId!=null && savedPersonId.length()>0){
			return;
		}
		
		if(userList==null || userList.size()<1){
			return;
		}
		
		for(UserNewBean bean:userList){
			String isPrimary = bean.getIsPrimary();
			// Only beans whose isPrimary is the exact string "true" are saved; with several such
			// beans, the last one's id and name end up stored.
			if(!"true".equals(isPrimary)){
				continue;
			}
			
			String personId = bean.getUserId();
			if(personId!=null && personId.length()>0){
				SharedPrefenceUtil.savePersonId(context, personId);
			}
			
			String personName = bean.getUserName();
			if(personName!=null && personName.length()>0){
				SharedPrefenceUtil.savePersonName(context, personName);
			}
		}
	}
	
	/**
	 * 解析用药史格式
	 * @return
	 */
	public ArrayList<RelateDrugInfoBean> parseDrugHistory(String resultData){
		// Returns null when parsing fails or the input is null.
		ArrayList<RelateDrugInfoBean> drugList = null;
		try {
			Type type = new TypeToken<List<RelateDrugInfoBean>>(){}.getType();
			drugList = gson.fromJson(resultData, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drugList;
	}
	
	/**
	 * 获取标准格式的数字形式
	 * @param num
	 * @return
	 */
	private String getFormatNum(String num){
		// Pads single characters to two, e.g. "5" gives "05"; null gives "" and longer strings are
		// returned as they are.
		String tempNum = num;
		if(num==null){
			tempNum ="";
		}else if(num.length()==1){
			tempNum = "0"+num;
		}
		
		return tempNum;
		
	}
	
	/**
	 * 解析用户信息
	 * @param resultData
	 * @return
	 */
	public ArrayList<UserNewBean> parseUserInfo(String resultData){
		// Unlike parseUserinfo, this leaves the static userList alone and does not split the
		// "id;name" fields.
		ArrayList<UserNewBean> userList = null;
		try {
			Type type = new TypeToken<List<UserNewBean>>(){}.getType();
			userList = gson.fromJson(resultData, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userList;
	}
	
	/**
	 * 获取指定用户信息
	 * @param selectNiceName
	 * @return
	 */
	public static UserNewBean getSpecifyRelateInfo(String selectNiceName){
		// Never returns null: an empty list, a null name or no match all yield a fresh empty
		// UserNewBean; otherwise the first bean whose userName equals the argument.
		UserNewBean bean = null;
		if(userList==null || userList.size()<1 || userList==null){
			return new UserNewBean();
		}else{
			if(selectNiceName==null){
				return new UserNewBean();
			}
		}
		
		for(int i=0;i<userList.size();i++){
			String niceName = userList.get(i).getUserName();
			if(niceName==null){
				continue;
			}
			if(selectNiceName.equals(niceName)){
				bean = userList.get(i);
				break;
			}
		}
		
		if(bean==null){
			bean = new UserNewBean();
		}
		return bean;
	}
	
	/**
	 * 判断该昵称是否已经存在
	 * @param niceName
	 * @return
	 */
	public boolean isNicenameExist(String niceName){
		// niceName must not be null, since equals is called on it; a null userList counts as no
		// match.
		boolean exist = false;
		if(userList==null){
			return exist;
		}
		for(UserNewBean bean:userList){
			if(niceName.equals(bean.getUserName())){
				exist = true;
				break;
			}
		}
		return exist;
	}
	
	/**解析登录所返回的用户account信息*/
	public String parseLoginedInfo(String dataInfo){
		try {
			// Reads only the first array element. The account is saved before personId is read, so
			// a missing personId key leaves the account stored but returns null.
			JSONArray dataArray = new JSONArray(dataInfo);
			JSONObject userObject = dataArray.getJSONObject(0);
			String account = userObject.getString(Mycontants.NetOperaParam.account.getParam());
			SharedPrefenceUtil.savePersonAccount(context,account);
			String niceId = userObject.getString(Mycontants.NetOperaParam.personId.getParam());
			SharedPrefenceUtil.savePersonId(context,niceId);
			return account;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**获取用户名列表对象字符串*/
	public JSONArray getLoginNameList(UserNewBean userNewBean){
		Gson gson = new Gson();
		JSONArray jArray = null;
		// The seven entries must stay in this order, matching getLoginIdList and
		// getIdListModifyUser position by position.
		ArrayList<String> infoList = new ArrayList<String>();
		try{
			infoList.add(userNewBean.getObjectName());
			infoList.add(userNewBean.getLiverName());
			infoList.add(userNewBean.getKidneyName());
			infoList.add(userNewBean.getDiseaseHisName());
			infoList.add(userNewBean.getIrriName());
			infoList.add(userNewBean.getSexName());
			infoList.add(userNewBean.getFemaleDiseaseName());
			jArray = new JSONArray(gson.toJson(infoList));
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jArray;
	}
	
	/**获取用户id列表对象字符串*/
	public JSONArray getLoginIdList(UserNewBean userNewBean){
		Gson gson = new Gson();
		JSONArray jArray = null;
		ArrayList<String> infoList = new ArrayList<String>();
		try{
			// Object, sex and female-disease ids are cut to their last segment here, while
			// getIdListModifyUser sends them whole.
			infoList.add(getIdFromInfo(userNewBean.getObjectId()));
			infoList.add(userNewBean.getLiverId());
			infoList.add(userNewBean.getKidneyId());
			infoList.add(userNewBean.getDiseaseHisId());
			infoList.add(userNewBean.getIrriId());
			infoList.add(getIdFromInfo(userNewBean.getSexId()));
			infoList.add(getIdFromInfo(userNewBean.getFemaleDiseaseId()));
			jArray = new JSONArray(gson.toJson(infoList));
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jArray;
	}
	
	/**获取更改用户时需要用到的组合id数组*/
	public JSONArray getIdListModifyUser(UserNewBean userNewBean){
		Gson gson = new Gson();
		JSONArray jArray = null;
		ArrayList<String> infoList = new ArrayList<String>();
		try{
			infoList.add(userNewBean.getObjectId());
			infoList.add(userNewBean.getLiverId());
			infoList.add(userNewBean.getKidneyId());
			infoList.add(userNewBean.getDiseaseHisId());
			infoList.add(userNewBean.getIrriId());
			infoList.add(userNewBean.getSexId());
			infoList.add(userNewBean.getFemaleDiseaseId());
			jArray = new JSONArray(gson.toJson(infoList));
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jArray;
	}
	
	/**获取组合id信息中最后一段的id*/
	public String getIdFromInfo(String entireId){
		// With four or more dash-separated parts the last one is returned, e.g. "3-1-2-17" gives
		// "17"; "3-17" is returned whole, and null or empty gives "".
		if(entireId == null || entireId.length()<1){
			return "";
		}
		String[] idArgs = entireId.split("-");
		if(idArgs.length<4){
			return entireId;
		}else{
			return idArgs[idArgs.length-1];
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this manager, so
	 * construction needs a thread with a Looper.
	 */
	Handler parseHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int arg1 = msg.arg1;
			int operaFlag = msg.what;
			// Replies other than DOWNLOAD_SUCCESS, and flags other than modifyBaseinfo, are
			// ignored.
			if(arg1==Mycontants.DOWNLOAD_SUCCESS){
				String resultData = msg.obj.toString();
				switch(operaFlag){
					case OperaFlag.modifyBaseinfo:
						// parseUserinfo already sets userList; this assignment stores the same
						// result again.
						userList = parseUserinfo(resultData);
						UtilService.showLog("RelateMangager", "parseHandler", "execute 01 ");
						if(userDownload!=null){
							UtilService.showLog("RelateMangager", "parseHandler", "execute 02");
							userDownload.downloadComplete();
						}
						break;
				}
			}
		}
	};
	
	private DownloadDataService downloadService;
	/**
	 * The service is created once with the first context passed and reused on later calls; with no
	 * stored account no request is sent.
	 */
	public void refreshUserList(Context context){
		if(downloadService==null){
			downloadService = new DownloadDataService(context,parseHandler);
		}
		
		String account = SharedPrefenceUtil.getPersonAccount(context);
		if(account==null || "".equals(account)){
			return;
		}
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(Mycontants.NetOperaParam.account.getParam(), account);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// modifyBaseinfo is the flag parseHandler waits for, so changing it stops the refresh
		// callback.
		downloadService.downloadUserInfo(jsonObject, OperaFlag.modifyBaseinfo);
	}
	
	
	/**
	 * The popup passed in is the one a click closes; contentArray must hold the same items in the
	 * same order as the popup's adapter.
	 */
	public class SexPopClickListener implements AdapterView.OnItemClickListener{
	
		TextView sexTv;
		ArrayList<String> contentArray;
		
		public SexPopClickListener(ArrayList<String> contentArray,TextView sexTv,TypePopwindow sexWindow){
			this.contentArray = contentArray;
			this.sexTv = sexTv;
			// The popup goes into the outer manager's field, which all listeners of one manager
			// share; the most recently built listener's popup is the one every click dismisses.
			RelateManager.this.sexWindow = sexWindow;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			sexWindow.dismiss();
			String clickItem = contentArray.get(position);
			sexTv.setText(clickItem);
		}
		
	}
	
	/**获取临时用户Id信息*/
	public String getUserId(String info){
		// Returns the first element's personId, or "" if the text is not a JSON array or the key
		// is missing.
		String userId = "";
		JSONArray jArray;
		try {
			jArray = new JSONArray(info);
			JSONObject object = jArray.getJSONObject(0);
			userId = object.getString(Mycontants.NetOperaParam.personId.getParam());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userId;
	}
	
	/**获取搜索页面传送过来的id值*/
	public String getSearchId(String keyId){
		// Ids without '-' are treated as plain ids and expanded from the database; ids containing
		// '-' are taken to be composite already and returned as they are.
		if(keyId==null){
			return "";
		}else if(!keyId.contains("-")){
			return searchSearchId(keyId);
		}else{
			return keyId;
		}
	}
	
	
	/**
	 * Both arguments are required; a plain id is resolved by matching the id together with the
	 * name.
	 */
	public String getSearchLiverId(String keyId,String keyName){
		if(keyId==null || keyName==null){
			return "";
		}
		if(!keyId.contains("-")){
			return searchSearchLiverId(keyId,keyName);
		}else{
			return keyId;
		}
	}
	
	/**通过id和名称确定相关性肝功能的属性*/
	public String searchSearchLiverId(String keysId,String keyName){
		// Names are matched in their AES-encrypted form, so the plain keyName is encrypted before
		// it is bound.
		String encyName = AESUtil.executeEncrypt(keyName);
		StringBuilder selection = new StringBuilder();
		selection.append(PresetDataTables.key_id).append(" = ?");
		selection.append(" AND ").append(PresetDataTables.name).append(" = ?");
		String[] selectionArgs = new String[]{String.valueOf(keysId), String.valueOf(encyName)};
		
		StringBuffer sb = new StringBuffer();
		
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		Cursor cursor = sqlDB.query(PresetDataTables.TABLE_NAME, null, selection.toString(), selectionArgs, null, null, null);
		if(cursor!=null && cursor.moveToFirst()){
			String keyId = cursor.getString(cursor.getColumnIndex(PresetDataTables.key_id));
			String type = cursor.getString(cursor.getColumnIndex(PresetDataTables.type_order));
			String scope = cursor.getString(cursor.getColumnIndex(PresetDataTables.scope));
			String id = cursor.getString(cursor.getColumnIndex(PresetDataTables.id));
			// Builds keyId-type-scope-id from the first matching row, e.g. 3, 1, 2, 17 gives
			// "3-1-2-17"; with no match the result is "".
			sb.append(keyId).append("-");
			sb.append(type).append("-");
			sb.append(scope).append("-");
			sb.append(id);
		}
		// A new helper is opened per call, so the cursor and database are closed before returning.
		UtilService.closeCursor(cursor);
		UtilService.closeDatabase(sqlDB);
		return sb.toString();
	}
	/**通过id确定定的状态属性*/
	public String searchSearchId(String keyword){
		StringBuilder selection = new StringBuilder();
		selection.append(PresetDataTables.id).append(" = ?");
		String[] selectionArgs = new String[]{String.valueOf(keyword)};
		
		StringBuffer sb = new StringBuffer();
		
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		Cursor cursor = sqlDB.query(PresetDataTables.TABLE_NAME, null, selection.toString(), selectionArgs, null, null, null);
		if(cursor!=null && cursor.moveToFirst()){
			String keyId = cursor.getString(cursor.getColumnIndex(PresetDataTables.key_id));
			String type = cursor.getString(cursor.getColumnIndex(PresetDataTables.type_order));
			String scope = cursor.getString(cursor.getColumnIndex(PresetDataTables.scope));
			String id = cursor.getString(cursor.getColumnIndex(PresetDataTables.id));
			sb.append(keyId).append("-");
			sb.append(type).append("-");
			sb.append(scope).append("-");
			sb.append(id);
		}
		UtilService.closeCursor(cursor);
		UtilService.closeDatabase(sqlDB);
		return sb.toString();
	}
	
	/**
	 * Replaces any earlier listener; only one is notified per refresh.
	 */
	public void setUserDownListener(UserDownloadListener userDownload){
		this.userDownload = userDownload;
		UtilService.showLog("RelateManager", "setUserDownListener", "userDownload"+userDownload);
	}
	
}
