/*
 * Downloads two reference datasets over HTTP, the form/usage list and the preset list, parses each
 * JSON reply with Gson and inserts the rows into local SQLite tables. getFromData or getPresetData
 * starts a GET through downloadData4Get. Its callback turns the reply into a Message tagged with
 * the dataset flag and sends it to the ParseHandler built in the constructor. The handler parses
 * the payload, saves form rows on its own thread and preset rows on a new SavePresetThread, and
 * sets a preference flag after a save with no failed insert. The registered listener is called
 * only after the preset save, from that worker thread.
 */
package com.quarotra.chemist.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.dalrorix.android.exception.CustomHttpException;
import com.dalrorix.android.network.control.DataRequestControl;
import com.dalrorix.android.network.control.RequestObject;
import com.dalrorix.android.network.control.ResultData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarotra.chemist.bean.CommonResultBean;
import com.quarotra.chemist.bean.FormBean;
import com.quarotra.chemist.bean.PresetDataBean;
import com.quarotra.chemist.db.DatabaseHelper;
import com.quarotra.chemist.tables.FormTable;
import com.quarotra.chemist.tables.PresetDataTables;
import com.quarotra.chemist.util.Mycontants.DownloadParam;
import com.quarotra.chemist.util.Mycontants.URLCLASS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadPresetDataService {
	
	private Context context;
	
	private SaveCompelteListener listener;
	
	private ParseHandler handler;
	
	/**
	 * DOWNLOAD_FORM, DOWNLOAD_PRESET and DATASAVE_COMPLEMTE are Message.what codes that pick the
	 * branch in ParseHandler; they must stay distinct because they are case labels of one switch.
	 */
	private final int DOWNLOAD_FORM = 4;
	
	private final int DOWNLOAD_PRESET = 5;
	
	private final int DATASAVE_COMPLEMTE = 6;
	

	/**
	 * Equals what SQLiteDatabase.insert returns on failure, so it is compared with each insert
	 * result and with the save methods' return value.
	 */
	private final long SAVE_FALID = -1L;
	
	public DownloadPresetDataService(Context context){
		this.context = context;
		// Handler() binds to the Looper of the thread running this constructor, so the service
		// must be built on a thread that has one, and handleMessage, including the form save, runs
		// on that thread.
		handler = new ParseHandler();
	}
	
	/**
	 * 获取下载访问路径
	 * @param specifyURL
	 * @return
	 */
	public String getDownloadUrl(String specifyURL) {
		// Plain concatenation with no separator: the default base ends in a slash and the URLCLASS
		// paths don't start with one, so base + "download/manage/m/downloadksys/" gives exactly
		// one slash between them.
		StringBuffer sb = new StringBuffer(
				URLCLASS.BASE_USER_URL);
		sb.append(specifyURL);
		return sb.toString();
	}
	
	/**
	 * 下载请求参数
	 * 
	 * @return
	 */
	private HashMap<String, String> getDownloadParam() {
		// Both downloads send an empty parameter map, built fresh on each call.
		return new HashMap<String, String>();
	}
	
	/**
	 * 预设数据下载
	 */
	public void getPresetData(){
		downloadData4Get("downloadPreset", getDownloadUrl(URLCLASS.DOWNLOAD_PRESET), getDownloadParam(), DOWNLOAD_PRESET);
	}
	
	/**
	 * 预设数据处理
	 * @param objectData
	 * @return
	 */
	private ArrayList<PresetDataBean> parsePresetData(String objectData){
		ArrayList<PresetDataBean> array = null;
		// Null, empty text and an empty JSON array all give null rather than an empty list, so
		// callers treat them like a parse failure.
		if(objectData != null && !"".equals(objectData) && !"[]".equals(objectData)){
			Gson gson = new Gson();
			List<PresetDataBean> formList = null;
			try{
				formList = gson.fromJson(objectData,new TypeToken<List<PresetDataBean>>(){ }.getType());
			}catch(Exception e){
				e.printStackTrace();
			}
			if(formList == null){
				return null;
			}
			// Gson builds an ArrayList when the target type is List, which is what lets this cast
			// succeed.
			array = (ArrayList<PresetDataBean>) formList;
		}
		return array;
	}
	
	/**
	 * 预设数据保存
	 * @return
	 */
	private long savePresetData(ArrayList<PresetDataBean> array){
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The result is -1 for an empty list or when any row failed to insert. Otherwise it is the
		// last insert's row id.
		long id = SAVE_FALID;
		boolean failed = false;
		db.beginTransaction();
		for(PresetDataBean bean : array){
			ContentValues contentValues = new ContentValues();
			contentValues.put(PresetDataTables.id, bean.getId());
			contentValues.put(PresetDataTables.key_id, bean.getKeyid());
			contentValues.put(PresetDataTables.name, bean.getName());
			contentValues.put(PresetDataTables.scope, bean.getScope());
			contentValues.put(PresetDataTables.visit_freq, bean.getVisit_freq());
			contentValues.put(PresetDataTables.type_order, bean.getTypeOrder());
			id = db.insert(PresetDataTables.TABLE_NAME, null, contentValues);
			failed = failed || id == SAVE_FALID;
		}
		// setTransactionSuccessful runs whatever the insert results were, so rows that did insert
		// are committed even when the method returns -1.
		db.setTransactionSuccessful();
		db.endTransaction();
		closeDatabase(db);
		return failed ? SAVE_FALID : id;
	}
	
	
	/**
	 * 剂型用法数据下载
	 */
	public void getFromData(){
		downloadData4Get("downloadDrugs", getDownloadUrl(URLCLASS.DOWNLOAD_FROM), getDownloadParam(), DOWNLOAD_FORM);
	}
	
	/**
	 * 数据解析
	 * @param objectData
	 * @return
	 */
	private ArrayList<FormBean> parseFromData(String objectData){
		ArrayList<FormBean> array = null;
		if(objectData != null && !"".equals(objectData) && !"[]".equals(objectData)){
			Gson gson = new Gson();
			List<FormBean> formList = null;
			try{
				formList = gson.fromJson(objectData,new TypeToken<List<FormBean>>(){ }.getType());
			}catch(Exception e){
				e.printStackTrace();
			}
			if(formList == null){
				return null;
			}
			array = (ArrayList<FormBean>) formList;
		}
		return array;
	}
	
	/**
	 * 剂型用法数据保存
	 * @return
	 */
	private long saveFormData(ArrayList<FormBean> array){
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long id = SAVE_FALID;
		boolean failed = false;
		db.beginTransaction();
		for(FormBean bean : array){
			ContentValues contentValues = new ContentValues();
			contentValues.put(FormTable.id, bean.getId());
			contentValues.put(FormTable.name, bean.getName());
			contentValues.put(FormTable.type, bean.getType());
			id = db.insert(FormTable.TABLE_NAME, null, contentValues);
			failed = failed || id == SAVE_FALID;
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		closeDatabase(db);
		// Example: three beans whose inserts return 7, -1 and 9 end with id 9 but failed true, so
		// -1 is returned while rows 7 and 9 stay committed.
		return failed ? SAVE_FALID : id;
	}
	
	public void setSaveCompelteListener(SaveCompelteListener listener){
		this.listener = listener;
	}
	
	/**
	 * 数据下载
	 * 
	 * @param uploadTag
	 * @param url
	 * @param param
	 */
	protected void downloadData4Get(String uploadTag, String url,
			final HashMap<String, String> param, final int typFlag) {
		// The same tag is passed to removeOneTask and then used to queue the new request; each
		// dataset uses its own tag.
		DataRequestControl.getInstance().removeOneTask(uploadTag);
		DataRequestControl.getInstance().requestData(new RequestObject() {
			// Expects a JSON object whose "result" field holds JSON for CommonResultBean and whose
			// "data" field holds the dataset; a missing field throws JSONException and no message
			// is sent.
			public void onSuccess(ResultData result) {
				String dataResult = result.content;
				JSONObject dataObject;
				Message message = new Message();
				try {
					dataObject = new JSONObject(dataResult);
					String resultStr = dataObject
							.getString(DownloadParam.result);
					String attachment = dataObject.getString(DownloadParam.data);
					Gson gson = new Gson();
					CommonResultBean resultBean = gson.fromJson(resultStr,
							CommonResultBean.class);
					// On success the payload string travels in obj; on a server-side failure obj
					// carries the remark and arg1 is DOWNLOAD_FAILD, which ParseHandler ignores.
					message.what = typFlag;
					if (resultBean.getFlag() == Mycontants.DOWNLOAD_SUCCESS) {
						message.arg1 = Mycontants.DOWNLOAD_SUCCESS;
						if (attachment == null) {
							attachment = "";
						}
						message.obj = attachment;
					} else {
						message.arg1 = Mycontants.DOWNLOAD_FAILD;
						message.obj = resultBean.getRemark();
					}
					handler.sendMessage(message);
				} catch (JSONException e) {
					// Any other exception is swallowed by the empty catch below; in both cases no
					// message reaches the handler.
					e.printStackTrace();
				}catch(Exception e){ }
			};

			@Override
			public void onFailure(CustomHttpException customHttpException,
					String failInfo) {
				// obtainMessage(what) leaves arg1 at 0, which equals DOWNLOAD_FAILD, so
				// handleMessage does nothing for transport failures.
				Message message = handler
						.obtainMessage(Mycontants.DOWNLOAD_FAILD);
				message.sendToTarget();
			}
		}, uploadTag, url, 1, null, param);

	}
	
	public interface SaveCompelteListener{
		public void onSaveComplete();
	}
	
	public class ParseHandler extends Handler{

		
		public ParseHandler(){
			
		}

		@Override
		public void handleMessage(Message msg) {
			// Only arg1 == DOWNLOAD_SUCCESS is handled; every failure message falls through
			// without parsing, saving or calling the listener.
			int opeResultCode = msg.arg1;
			int opeTypeFlag = msg.what;
			if (opeResultCode == Mycontants.DOWNLOAD_SUCCESS) {
				String totalResult = msg.obj.toString();
				switch(opeTypeFlag){
				case DOWNLOAD_FORM:
					ArrayList<FormBean> formList = parseFromData(totalResult);
					// An empty or unparsable payload skips the save and leaves the preference flag
					// unset.
					if(formList != null && formList.size() > 0){
						// Form data is saved on this thread. The preference flag is set only when
						// every insert returned a row id.
						if(saveFormData(formList) != SAVE_FALID){
							SharedPrefenceUtil.saveFormDrugs(context);
						}
					}
					break;
				case DOWNLOAD_PRESET:
					ArrayList<PresetDataBean> presetList = parsePresetData(totalResult);
					if(presetList != null && presetList.size() > 0){
						try{
							// Preset rows are saved off the handler thread, so onSaveComplete is
							// invoked on that worker thread.
							new SavePresetThread(presetList).start();
						}catch(Exception e){}
					}
					break;
				case DATASAVE_COMPLEMTE:
					break;
				}
			}
		}
	}
	
	/**
	 * Keeps the parsed list until run, which calls onSaveComplete whether or not the save
	 * succeeded.
	 */
	class SavePresetThread extends Thread{
		
		ArrayList<PresetDataBean> presetList;
		
		public SavePresetThread(ArrayList<PresetDataBean> presetList){
			this.presetList = presetList;
		}
		
		public void run(){
			if(savePresetData(presetList) != SAVE_FALID){
				SharedPrefenceUtil.savePresetData(context);
			}
			if(listener != null){
				listener.onSaveComplete();
			}
		}
		
	}
	
	/**
	 * Closes the connection from getWritableDatabase; each save opens its own helper and closes it
	 * here.
	 */
	private void closeDatabase(SQLiteDatabase db){
		if(db != null){
			db.close();
		}
	}
}
