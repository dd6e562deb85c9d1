/*
 * Builds SQL selection strings over the preset-data table, runs them to read back decrypted names
 * or an id, and sends network requests whose results reach the caller through a Handler. Callers
 * pass the text from the selection builders to searchName, searchObject or searchId as the WHERE
 * argument. Each of those opens a readable database, reads one column and closes the cursor and
 * database before returning. check, saveResult and getUserinfo wrap a JSON object as form
 * parameters for downloadData, which reports back by a Message whose what is the caller's flag and
 * whose arg1 is success or failure. The network and null-input paths send to handler, so these
 * methods need the two-argument constructor.
 */
package com.quarotra.chemist.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.dalrorix.android.exception.CustomHttpException;
import com.dalrorix.android.network.control.DataRequestControl;
import com.dalrorix.android.network.control.RequestObject;
import com.dalrorix.android.network.control.ResultData;
import com.google.gson.Gson;
import com.quarotra.chemist.R;
import com.quarotra.chemist.bean.CommonResultBean;
import com.quarotra.chemist.bean.RelateUserCheckBean;
import com.quarotra.chemist.db.DatabaseHelper;
import com.quarotra.chemist.tables.PresetDataTables;
import com.quarotra.chemist.util.AESUtil;
import com.quarotra.chemist.util.Mycontants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DrugsCheckManager {

	Context context;
	Handler handler;
	/**
	 * Only read and written through the getter and setter below; no other method here touches it.
	 */
	ArrayList<RelateUserCheckBean> realteUserList;

	public ArrayList<RelateUserCheckBean> getRealteUserList() {
		return realteUserList;
	}

	public void setRealteUserList(ArrayList<RelateUserCheckBean> realteUserList) {
		this.realteUserList = realteUserList;
	}

	public static interface TypeParam {
		String ERROR = "0";
		String OBJECT = "1";
		String DISEASEHIS = "2";
		String DISEASE = "3";
		String SYMPTOM = "4";
		String DURGIRRIT = "5";
		String OTHER = "6";
	}

	public static interface SingParam {
		String GRETER = "0";
		String LESSER = "1";
	}

	public static interface GenderParam {
		String FEMALE = "0";
		String MALE = "1";
		String BOTH = "2";
	}

	public static interface ScopeParam {
		String INDIRA = "0";
		String CONDICA = "1";
		String DRUGS = "2";
        String FIX = "3";
	}

	public static interface ObjectRestrainParam {
		String NEVERAPPEAR = "0";
		String AGEAFFECT = "1";
		String SEXAFFECT = "2";
		String MUSTAPPEAR = "3";
	}

	/**
	 * Values are the form field names and do not always match the constant names, for example
	 * drugId maps to "drudId" and irritateIds to "cureHistory", so refer to the constant and not
	 * the literal.
	 */
	public static interface UploadParam {
		String lifeProcId = "lifeProcId";
		String personId = "personId";
		String personName = "personName";
		String mailbox = "mailbox";
		String gender = "gender";
		String age = "age";
		String kidneyId = "kidneyId";
		String liverId = "liverId";
		String drugId = "drudId";
		String irritateIds = "cureHistory";
		String diseaseIds = "irritablilities";

		String cartDetail = "cartDetail";
		String unitName = "unitName";
		String symptom = "symptom";
		String speciesNum = "speciesNum";
		String num = "num";
		String singleTotal = "singleTotal";
		String cartM = "cartM";
		String total = "total";
	}

	public DrugsCheckManager(Context context) {
		this.context = context;
	}

	/**
	 * Use this constructor before calling check, saveResult or getUserinfo, since their results
	 * and null-input signals go to handler.
	 */
	public DrugsCheckManager(Context context, Handler handler) {
		this.handler = handler;
		this.context = context;
	}

	/**
	 * Returns null unless both arrays are non-null and of equal length; index i pairs type[i] with
	 * scope[i], so type {"1","2"} with scope {"0","0"} gives two AND groups joined by OR inside
	 * outer parentheses.
	 */
	public String getObjectSelection(String[] type, String scope[], String name) {
		String selection = null;
		if (type != null && scope != null && type.length == scope.length) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("(");
			for (int i = 0; i < type.length; i++) {
				buffer.append("(");
				buffer.append(PresetDataTables.type_order +" = '"+type[i]+"'");
				buffer.append(" AND ");
				buffer.append(PresetDataTables.scope +" = '"+scope[i]+"'");
				buffer.append(")");
				if(i!=type.length-1){
					buffer.append(" OR ");
				}
			}
			buffer.append(")");
			if(name!=null){
				// quotes are doubled so the name stays a single SQL literal
				buffer.append(" AND " +"("+ PresetDataTables.name+" = '"+name.replace("'", "''")+"'"+")");
			}
			// The ordering is part of the returned text and travels in query's selection argument,
			// so any further condition must go before this line.
			buffer.append(" order by column3 desc");
			selection = buffer.toString();
		}
		return selection;
	}

	public String getSelection(String keyword) {
		// Stored names are encrypted, as searchName decrypts each one on read, so the keyword is
		// encrypted before it is put into the like pattern.
		String encryptedWord = AESUtil.executeEncrypt(keyword);
		StringBuffer buffer = new StringBuffer();
		buffer.append(PresetDataTables.name + " like '%" + encryptedWord + "%'");
		buffer.append(" AND " + PresetDataTables.scope + " = '"
				+ TypeParam.OBJECT);
		buffer.append("' AND " + PresetDataTables.type_order + " = '"
				+ ScopeParam.INDIRA + "'");
		return buffer.toString();
	}

	/**
	 * Same filter as getSelection but with an exact match on the encrypted name, for use with
	 * searchId.
	 */
	public String getIdSelection(String keyword) {
		String encryptedWord = AESUtil.executeEncrypt(keyword);
		StringBuffer buffer = new StringBuffer();
		buffer.append(PresetDataTables.name + " = '" + encryptedWord + "'");
		buffer.append(" AND " + PresetDataTables.scope + " = '"
				+ TypeParam.OBJECT);
		buffer.append("' AND " + PresetDataTables.type_order + " = '"
				+ ScopeParam.INDIRA + "'");
		return buffer.toString();
	}

	/**
	 * Returns null when the cursor is null or empty, and also when any exception is thrown while
	 * reading, which drops the rows already collected.
	 */
	public ArrayList<String> searchName(String selection) {
		ArrayList<String> objectNames = null;
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase rd = dbHelper.getReadableDatabase();
		Cursor cursor = rd.query(PresetDataTables.TABLE_NAME, new String[] { PresetDataTables.name }, selection, null, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				objectNames = new ArrayList<String>();
				while (!cursor.isAfterLast()) {

					String name = cursor.getString(cursor.getColumnIndex(PresetDataTables.name));
					objectNames.add(AESUtil.executeDecrypt(name));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			objectNames = null;
		}
		if (cursor != null) {
			cursor.close();
		}
		if (rd != null) {
			rd.close();
		}
		return objectNames;
	}

	/**
	 * Decrypted names are kept only if they appear in the gender's string-array resource, with the
	 * premature entry handled separately.
	 */
	public ArrayList<String> searchObject(String selection, boolean isMan) {
		ArrayList<String> objectNames = null;
		String[] namAr = null;
		if (isMan) {
			namAr = context.getResources().getStringArray(R.array.object_man);
		} else {
			namAr = context.getResources().getStringArray(R.array.object_women);
		}
		List<String> normal = Arrays.asList(namAr);

		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase rd = dbHelper.getReadableDatabase();
		Cursor cursor = rd.query(PresetDataTables.TABLE_NAME,
				new String[] { PresetDataTables.name }, selection, null, null,
				null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					objectNames = new ArrayList<String>();
					while (!cursor.isAfterLast()) {
						String name = cursor.getString(cursor
								.getColumnIndex(PresetDataTables.name));
						name = AESUtil.executeDecrypt(name);
						// the premature entry is listed only when enabled
						if (name.equals(context.getString(R.string.prematre))) {
							if (Mycontants.isPrematreShow) {
								objectNames.add(name);
							}
							cursor.moveToNext();
							continue;
						}
						// For men every listed name is kept; for women, when isFemalenessShow is
						// false only the teyi string passes.
						if (normal.contains(name)) {
							if (isMan) {
								objectNames.add(name);
							} else {
								if (Mycontants.isFemalenessShow) {
									objectNames.add(name);
								} else if (name.equals(context
										.getString(R.string.teyi))) {
									objectNames.add(name);
								}
							}

						}
						cursor.moveToNext();
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (rd != null) {
					rd.close();
				}
			}
		}
		return objectNames;
	}

	/**
	 * Returns key_id from the first matching row, or "" when nothing matches.
	 */
	public String searchId(String selection) {
		String id = "";
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase rd = dbHelper.getReadableDatabase();
		Cursor cursor = rd.query(PresetDataTables.TABLE_NAME,
				new String[] { PresetDataTables.key_id }, selection, null,
				null, null, null);
		try {
			if (cursor != null) {
				if (cursor != null && cursor.moveToFirst()) {
					id = cursor.getString(0);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (rd != null) {
				rd.close();
			}
		}
		return id;
	}

	/**
	 * The tag is passed to removeOneTask before the new request is queued under that same tag.
	 */
	protected void downloadData(final String uploadTag, String url,
			HashMap<String, String> params, final int typFlag) {
		DataRequestControl.getInstance().removeOneTask(uploadTag);

		DataRequestControl.getInstance().requestData(new RequestObject() {

			@Override
			public void onSuccess(final ResultData resData) {
				String data = resData.content;
				Message message = new Message();

				try {
					JSONObject json = new JSONObject(data);
					// Both "result" and "data" must be present; if either is missing a
					// JSONException is thrown and the failure branch sends the message.
					String result = json.getString("result");
					String dataJson = json.getString("data");
					Gson gson = new Gson();
					CommonResultBean bean = gson.fromJson(result,
							CommonResultBean.class);
					message.what = typFlag;
					// On success obj carries the data string; on any other flag obj carries the
					// server's remark.
					if (bean.getFlag() == Mycontants.DOWNLOAD_SUCCESS) {
						message.arg1 = Mycontants.DOWNLOAD_SUCCESS;
						message.obj = dataJson == null ? "" : dataJson;
					} else {
						message.arg1 = Mycontants.DOWNLOAD_FAILD;
						message.obj = bean.getRemark();
					}

					handler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();

					// If parsing fails before what is set from typFlag, the message goes out with
					// what 0 and arg1 marked as failure.
					message.arg1 = Mycontants.DOWNLOAD_FAILD;
					handler.sendMessage(message);
				}catch(Exception e){
					message.arg1 = Mycontants.DOWNLOAD_FAILD;
					handler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(CustomHttpException cause, String msg) {
				// A transport failure sends what 0 with no arg1, the same code the null-input path
				// uses, so handlers cannot tell the two apart by what alone.
				Message message = handler.obtainMessage(0);
				message.sendToTarget();
			}

		}, uploadTag, url, 2, null, params);
	}

	public void check(JSONObject json) {

		if (isJSONObjectUsed(json)) {
			// check always reports with flag 1, while saveResult and getUserinfo take the flag
			// from the caller.
			downloadData("check", getDownloadUrl("drug/checks/m/saftyreport/"), getCheckParam(json),
					1);
		}
	}

	public void saveResult(JSONObject json, int flag) {
		if (isJSONObjectUsed(json)) {
			downloadData("saveResult", getDownloadUrl("drug/checks/m/savecart/"), getCheckParam(json), flag);
		}
	}

	public void getUserinfo(JSONObject json, int flag) {

		if (isJSONObjectUsed(json)) {
			// An empty path means the request goes to the base user URL itself.
			downloadData("getUserinfo", getDownloadUrl(""), getCheckParam(json), flag);
		}
	}

	public String getDownloadUrl(String specifyURL) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(Mycontants.URLCLASS.BASE_USER_URL);
		buffer.append(specifyURL);
		return buffer.toString();
	}

	private HashMap<String, String> getCheckParam(JSONObject json) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The whole JSON object is sent serialized as a single form field.
		params.put("clintParam", json.toString());
		params.put("_spring_security_rfrom", "m");
		return params;
	}

	/**
	 * A null object sends empty message 0 and returns false, so the caller skips the request.
	 */
	private boolean isJSONObjectUsed(JSONObject json) {
		boolean isObjectUsed = true;
		if (json == null) {
			isObjectUsed = false;
			handler.sendEmptyMessage(0);
		}
		return isObjectUsed;
	}
}
