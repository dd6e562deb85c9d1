/*
 * Wraps the app's server calls. Most public request methods check their JSONObject, turn it into a
 * string-to-string parameter map, build a URL by appending a path to
 * Mycontants.URLCLASS.BASE_USER_URL, and pass it to one of two request helpers. Both helpers
 * register an anonymous RequestObject with the DataRequestControl singleton and report back
 * through the Handler given to the constructor. In that message, what carries the caller's flag,
 * arg1 the DOWNLOAD_SUCCESS or DOWNLOAD_FAILD code, and obj the response's "data" text or the
 * server's message. Clinical-search ids are expanded through the preset-data SQLite table before
 * sending, and health-record saves cut such composite ids back to their first part.
 */
package com.quarotra.chemist.util;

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
import com.quarotra.chemist.bean.CommonResultBean;
import com.quarotra.chemist.db.DatabaseHelper;
import com.quarotra.chemist.tables.PresetDataTables;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载数据服务
 */
public class DownloadDataService {

    /**
     * Target of every result message, from both request callbacks and from isJSONObjectUsed on
     * null input.
     */
    private Handler mHandler;
    /**
     * Used only to open DatabaseHelper for id lookups and to read the stored account in
     * deleteUserParam.
     */
    private Context context;

    /**
     * Both arguments are kept for the object's lifetime; the handler must be non-null because
     * every request path and the null-input check post to it.
     */
    public DownloadDataService(Context context, Handler handler) {
        this.mHandler = handler;
        this.context = context;
    }

    /**
     * 执行数据下载
     */
    protected void downloadData4Get(final String uploadTag, String url, HashMap<String, String> map, final int typFlag) {
        // removeOneTask receives the tag before requestData is handed the same tag, so the
        // controller gets the tag to drop before the new request is registered under it.
        DataRequestControl.getInstance().removeOneTask(uploadTag);
        // The arguments after the callback are the tag, the full URL, request mode 1 (downloadData
        // passes 2), null, and the parameter map.
        DataRequestControl.getInstance().requestData(new RequestObject() {
            @Override
            public void onSuccess(ResultData resultData) {
                // "result" must be present, and "data" may be missing. If "result" is missing,
                // parsing fails and the handler gets what = typFlag with arg1 = 0.
                String dataResult = resultData.content;
                // A fresh Message with what = typFlag is built up front, so every branch,
                // including both catch blocks, reports under the caller's flag.
                Message msg = new Message();
                msg.what = typFlag;
                try {
                    JSONObject reJson = new JSONObject(dataResult);
                    dataResult = reJson.getString("result");
                    // The null fallback lets a missing "data" key be detected here; it is sent on
                    // as an empty string rather than null.
                    String paramData = reJson.optString("data", null);
                    Gson gson = new Gson();
                    // If the "result" text is JSON null, fromJson gives null and getFlag throws,
                    // which lands in the generic catch below.
                    CommonResultBean resultBean = gson.fromJson(dataResult, CommonResultBean.class);
                    if (resultBean.getFlag() == Mycontants.DOWNLOAD_SUCCESS) {
                        msg.arg1 = Mycontants.DOWNLOAD_SUCCESS;
                        msg.obj = paramData == null ? "" : paramData;
                    } else {
                        msg.arg1 = Mycontants.DOWNLOAD_FAILD;
                        msg.obj = resultBean.getRemark();
                    }
                    mHandler.sendMessage(msg);
                } catch (JSONException e) {
                    // A malformed body or a missing "result" reports DOWNLOAD_FAILD with obj left
                    // null, so obj is not guaranteed to be a String on failure.
                    e.printStackTrace();
                    msg.arg1 = Mycontants.DOWNLOAD_FAILD;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    // Any other runtime failure while parsing, such as a null bean, also reports
                    // DOWNLOAD_FAILD with no obj.
                    msg.arg1 = Mycontants.DOWNLOAD_FAILD;
                    mHandler.sendMessage(msg);
                }

            }

            @Override
            public void onFailure(CustomHttpException customHttpException, String failInfo) {
                // On a network-level failure the message carries only what = typFlag, with arg1
                // left at 0 and obj null; failInfo and the exception are not passed on.
                Message msg = mHandler.obtainMessage(typFlag);
                msg.sendToTarget();
            }
        }, uploadTag, url, 1, null, map);
    }

    /**
     * 执行数据下载
     */
    protected void downloadData(final String uploadTag, String url, HashMap<String, String> map, final int typFlag) {
        // Tag handling matches downloadData4Get; the differences are request mode 2, the logging,
        // and the remark fallback below.
        DataRequestControl.getInstance().removeOneTask(uploadTag);
        DataRequestControl.getInstance().requestData(new RequestObject() {
            @Override
            public void onSuccess(ResultData resultData) {
                UtilService.showLog("DownloadDataService", "downloadData", "Download SUCCESS");
                String dataResult = resultData.content;
                Message msg = new Message();
                msg.what = typFlag;
                try {
                    JSONObject reJson = new JSONObject(dataResult);
                    dataResult = reJson.getString("result");
                    String paramData = reJson.optString("data", null);
                    UtilService.showLog("DownloadDataService", "downloadData", "data = " + paramData);
                    Gson gson = new Gson();
                    CommonResultBean resultBean = gson.fromJson(dataResult, CommonResultBean.class);
                    if (resultBean.getFlag() == Mycontants.DOWNLOAD_SUCCESS) {
                        msg.arg1 = Mycontants.DOWNLOAD_SUCCESS;
                        msg.obj = paramData == null ? "" : paramData;
                    } else {
                        msg.arg1 = Mycontants.DOWNLOAD_FAILD;
                        String remark = resultBean.getRemark();
                        // When the server gives an empty or missing remark, the bean's name is
                        // sent instead, so obj can still be null if both are absent.
                        if (remark == null || ("").equals(remark)) {
                            remark = resultBean.getName();
                        }
                        msg.obj = remark;
                    }
                    mHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.arg1 = Mycontants.DOWNLOAD_FAILD;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    msg.arg1 = Mycontants.DOWNLOAD_FAILD;
                    mHandler.sendMessage(msg);
                }

            }

            @Override
            public void onFailure(CustomHttpException customHttpException, String failInfo) {
                UtilService.showLog("DownloadDataService", "downloadData", "Download FAILD");
                // Calling obtainMessage(0) and then setting what to typFlag gives the same message
                // as downloadData4Get's failure path: what set, arg1 0, obj null.
                Message msg = mHandler.obtainMessage(0);
                msg.what = typFlag;
                msg.sendToTarget();
            }
        }, uploadTag, url, 2, null, map);
    }

    /**
     * 检索高额药品参数
     * 
     * @param mObj
     * @param typeFlag
     *            返回结果的标志位
     */

    public void searchDrugs(JSONObject mObj, int typeFlag) {

        // When mObj is null, isJSONObjectUsed has already posted what = 0, so the caller's
        // typeFlag is never used in that case.
        if (isJSONObjectUsed(mObj)) {
            try {
                // getFirstQueryParams runs twice, once for the log line below and once for the
                // request, and each run may write into mObj and open the database.
                UtilService.showLog("DonwloadDataService", "searchDrugs", "URL   = " + getDownloadUrl("drug/visits/m/query/pioneer"));
                UtilService.showLog("DonwloadDataService", "searchDrugs", "PARAM = " + getFirstQueryParams(mObj));
                this.downloadData("downloadHighDrugs", getDownloadUrl("drug/visits/m/query/pioneer"), getFirstQueryParams(mObj), typeFlag);
            } catch (JSONException e) {
                // Reached when the id or name lists cannot be read or parsed; no request is made
                // and no message reaches the handler.
                e.printStackTrace();
            }

        }
    }
    
    /**
     * 请求临床数据的快捷词汇
     * @param mObj
     * @param typeFlag
     */
    public void searchShortcutWords(JSONObject mObj , int typeFlag){
    	if(isJSONObjectUsed(mObj)){
    		this.downloadData("searchShortcutWords", getDownloadUrl("download/manage/m/guidewords/"), getShortcutParams(mObj), typeFlag);
    	}
    }
    
    /**
     * mObj is ignored, so the shortcut-word request always goes out with an empty parameter map.
     */
    private HashMap<String, String> getShortcutParams(JSONObject mObj){
    	return new HashMap<String, String>();
    }
    
    /**
     * 查询病史和既往史下的映射id。
     * 
     * @param mObj
     * @return
     * @throws JSONException
     */
    private HashMap<String, String> getFirstQueryParams(JSONObject mObj) throws JSONException {
        HashMap<String, String> paramsHashMap = new HashMap<String, String>();
        // Both keys must be present, or getString throws. Each holds JSON array text, with ids in
        // sq_m_val and the matching names in sq_m, paired by position.
        String idListStr = mObj.getString("sq_m_val");
        String nameListStr = mObj.getString("sq_m");
        JSONArray idArray = new JSONArray(idListStr);
        JSONArray nameArray = new JSONArray(nameListStr);
        // Rewriting happens only when both arrays have at least 10 entries; shorter arrays are
        // sent unchanged, and only positions 6 and 7 are looked up.
        if (idArray.length() >= 10 && nameArray.length() >= 10) {

            String disHisId = idArray.getString(6);
            String irriId = idArray.getString(7);
            // An entry already containing '-' is left alone. Otherwise its comma-separated ids and
            // names are matched against the preset table, e.g. ids "12,15" with names "A,B" may
            // become "12-3-1-88,15-2-1-90"; no match or unequal counts give "".
            if (!disHisId.contains("-")) {
                String disHisName = nameArray.getString(6);
                String usedDisId = getUsedSearchId(disHisId, disHisName);
                idArray.put(6, usedDisId);
            }

            if (!irriId.contains("-")) {
                String irriName = nameArray.getString(7);
                String usedIrriId = getUsedSearchId(irriId, irriName);
                idArray.put(7, usedIrriId);
            }

            // Puts the array back into the caller's object as a JSONArray, replacing the original
            // string value, so mObj stays changed after this returns.
            mObj.put("sq_m_val", idArray);
        }

        // The whole object, rewritten or not, goes as one JSON string under clintParam, with the
        // fixed _spring_security_rfrom value "m".
        paramsHashMap.put("clintParam", mObj.toString());
        paramsHashMap.put("_spring_security_rfrom", "m");
        return paramsHashMap;
    }

    /**
     * 临床检索检索无id的数据内容
     * 
     * @param idStr
     * @param nameStr
     * @return
     */
    private String getUsedSearchId(String idStr, String nameStr) {
        String searchId = "";

        if (idStr != null && nameStr != null) {
            String[] idList = idStr.split(",");
            String[] nameList = nameStr.split(",");
            // Ids and names are paired by position, so "1,2" with "x" returns "" without touching
            // the database; a null argument also yields "".
            if (idList.length != nameList.length) {
                return searchId;
            }
            searchId = searchIdWidthKeyId(idList, nameList);
        }
        return searchId;
    }

    /**
     * 搜索Name相同的miss id
     * 
     * @param idList
     * @param nameList
     * @return
     */
    private String searchIdWidthKeyId(String[] idList, String[] nameList) {
        StringBuffer selection = new StringBuffer();
        int idLen = idList.length;
        // Two bind arguments per pair, filled in the order the placeholders are appended: index 2i
        // for the key id and 2i+1 for the name.
        String[] selectionArgs = new String[idLen * 2];
        for (int i = 0; i < idLen; i++) {
        	selection.append("(" + PresetDataTables.key_id + " = ? AND " + PresetDataTables.name + " = ?)");
        	selectionArgs[i * 2] = idList[i];
        	// Names are compared in encrypted form, so executeEncrypt must produce exactly what
        	// the name column stores for a row to match.
        	selectionArgs[i * 2 + 1] = String.valueOf(AESUtil.executeEncrypt(nameList[i]));
        	// Clauses are joined with OR; for two pairs the selection reads (key_id = ? AND name =
        	// ?) OR (key_id = ? AND name = ?).
        	if(i != idLen -1){
        		selection.append(" OR ");
        	}
        }

        // A new helper and readable database are opened on every call and closed in the finally
        // block, so no connection is kept between calls.
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor searchCursor = db.query(PresetDataTables.TABLE_NAME, null, selection.toString(), selectionArgs, null, null, null);

        try {
            // Rows come back in the query's order, not the input order, and their count follows
            // the matches, so one input pair can yield no id or several.
            if (searchCursor != null && searchCursor.moveToFirst()) {

                StringBuffer idBufferStr = new StringBuffer();

                while (!searchCursor.isAfterLast()) {
                    String keyId = searchCursor.getString(searchCursor.getColumnIndex(PresetDataTables.key_id));
                    String typeOrder = searchCursor.getString(searchCursor.getColumnIndex(PresetDataTables.type_order));
                    String scope = searchCursor.getString(searchCursor.getColumnIndex(PresetDataTables.scope));
                    String id = searchCursor.getString(searchCursor.getColumnIndex(PresetDataTables.id));
                    // Each row becomes keyId-typeOrder-scope-id; getIdFromInfo later recovers
                    // keyId by taking the first of at least four '-' parts.
                    idBufferStr.append(keyId + "-");
                    idBufferStr.append(typeOrder + "-");
                    idBufferStr.append(scope + "-");
                    idBufferStr.append(id);
                    // isLast is checked before moving on, so commas go only between rows; two rows
                    // give "a-b-c-d,e-f-g-h".
                    if (!searchCursor.isLast()) {
                        idBufferStr.append(",");
                    }
                    searchCursor.moveToNext();
                }
                // Returning from inside try still runs the finally block, so the cursor and
                // database are closed on this path too.
                return idBufferStr.toString();
            }
        } finally {
            if (searchCursor != null) {
                searchCursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        // Reached when there is no cursor or no matching row, so the looked-up entry becomes an
        // empty string.
        return "";
    }


    /**
     * 转换检索的Json对象
     * 
     * @param mObj
     * @return
     */
    private HashMap<String, String> getQueryParams(JSONObject mObj) {
        HashMap<String, String> paramsHashMap = new HashMap<String, String>();
        try {
            // A missing "s_c" is logged and skipped, leaving only p_n with the configured page
            // size.
            paramsHashMap.put("s_c", mObj.getString("s_c"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        paramsHashMap.put("p_n", String.valueOf(Mycontants.pageSize));
        return paramsHashMap;

    }

    /**
     * 检索厂家
     * 
     * @param mObj
     * @param typeFlag
     */
    public void searchDrugsMader(JSONObject mObj, int typeFlag) {
        if (isJSONObjectUsed(mObj)) {

            this.downloadData4Get("downloadDrugsMader", getDownloadUrl("drug/visits/m/tradedrugs/"), getMaderParams(mObj), typeFlag);
        }
    }

    /**
     * Shared by searchDrugsMader and searchDrugInfo; a missing drugId leaves the map empty, but
     * the request still goes out.
     */
    private HashMap<String, String> getMaderParams(JSONObject mObj) {
        HashMap<String, String> paramsHashMap = new HashMap<String, String>();
        try {
            paramsHashMap.put("drugId", mObj.getString("drugId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramsHashMap;
    }

    /**
     * 药品详细检索
     * @param mObj
     */
    public void searchDrugInfo(JSONObject mObj) {
        if (isJSONObjectUsed(mObj)) {
            // Results always arrive under Mycontants.InterfaceTypeFlag.drugbox_to_druginfo, since
            // there is no flag parameter; the tag is the same one downloadDrugInfo uses for a
            // different path.
            this.downloadData4Get("downloadDrugInfo", getDownloadUrl("drug/visits/m/tradedrugdetail/"), getMaderParams(mObj), Mycontants.InterfaceTypeFlag.drugbox_to_druginfo);
        }
    }
    /**
     * 注册操作前验证邮箱是否已经使用
     * @param mObj
     * @param typeFlag
     */
    public void getRegisterStatus(JSONObject mObj,int typeFlag) {
        if (isJSONObjectUsed(mObj)) {
            this.downloadData4Get("registerStatus", getUserUrl("user/manage/m/isunique/mail/"), getRegisterStatusParams(mObj), typeFlag);
        }
    }
    
    private HashMap<String, String> getRegisterStatusParams(JSONObject mObj){
        HashMap<String, String> paramsHashMap = new HashMap<String, String>();
        try {
            // A missing mailbox is only logged, so the uniqueness check is sent with no
            // parameters.
            paramsHashMap.put("mailbox", mObj.getString("mailbox"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramsHashMap;
    }


    /**
     * 注册账号
     * @param mObj
     * @param typeFlag
     */
    public void register(JSONObject mObj,int typeFlag) {
        if (isJSONObjectUsed(mObj)) {
            this.downloadData("register", getUserUrl("user/manage/m/autoRegister/"), getRegisterParams(mObj), typeFlag);
        }
    }
    /**
     * 注册，
     * @param mObj
     * @return
     */
    private HashMap<String, String> getRegisterParams(JSONObject mObj) {
        HashMap<String, String> paramsHashMap = new HashMap<String, String>();
        // The full object goes as a JSON string under clintParam with the fixed "m" value, the
        // same pair getFirstQueryParams adds.
        paramsHashMap.put("clintParam", mObj.toString());
        paramsHashMap.put("_spring_security_rfrom", "m");
        return paramsHashMap;
    }

    /**
     * 登录
     */
    public void login(JSONObject mObj,int typeFlag) {
        if (isJSONObjectUsed(mObj)) {
            HashMap<String, String> paramsHashMap = new HashMap<String, String>();
            try {
                // Keys are added in order, and any exception is swallowed: a missing username
                // sends only an empty map, and a missing password sends only username, but the
                // request still goes out.
                paramsHashMap.put("username", mObj.getString("username"));
                paramsHashMap.put("password", mObj.getString("password"));
                paramsHashMap.put("_spring_security_rfrom", "m");
            }catch (Exception e){
                
                
            }
            this.downloadData("login", getUserUrl("loginn/"), paramsHashMap, typeFlag);
        }
    }
    private HashMap<String, String> getLoginParams(JSONObject mObj) {
        HashMap<String, String> paramsHashMap = new HashMap<String, String>();
        try {
            // Sends the object as clintParam only, without the _spring_security_rfrom entry that
            // getRegisterParams adds.
            paramsHashMap.put("clintParam", mObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramsHashMap;
    }

    /**
     * 获取用户信息
     * @param mObj
     * @param typeFlag
     */
    public void getUserInfo(JSONObject mObj,int typeFlag) {
        if (isJSONObjectUsed(mObj)) {
            // The empty path makes the request URL the base URL itself.
            this.downloadData("getUserInfo", getUserUrl(""), getUserInfoParam(mObj), typeFlag);
        }
    }
    
    private HashMap<String, String> getUserInfoParam(JSONObject mObj){
        HashMap<String, String> paramsHashMap = new HashMap<String, String>();
        paramsHashMap.put("clintParam", mObj.toString());
        return paramsHashMap;
    }

    /**
     * 修改密码
     */

    public void passwordModify(JSONObject mObj, int typeFlag) {
        if (isJSONObjectUsed(mObj)) {
            this.downloadData("passwordModify", getUserUrl("user/manage/m/psdupdate/"), getPsdModifyParams(mObj), typeFlag);
        }
    }

    /**
     * 对修改密码的数据进行处理
     * @param mObj
     * @return
     */
    private HashMap<String, String> getPsdModifyParams(JSONObject mObj) {
        HashMap<String, String> paramsHashMap = new HashMap<String, String>();
        paramsHashMap.put("clintParam", mObj.toString());
        return paramsHashMap;
    }

    /**
     * 找回密码
     */

    public void forgetPsd(JSONObject mObj, int typeFlag) {
        if (isJSONObjectUsed(mObj)) {
            this.downloadData("forgetPsd", getUserUrl("user/manage/m/findpwd/"), getPsdForgetParams(mObj), typeFlag);
        }
    }
    
    private HashMap<String, String> getPsdForgetParams(JSONObject mObj){
        HashMap<String, String> paramsHashMap = new HashMap<String, String>();
        try {
            paramsHashMap.put("mailbox", mObj.getString("mailbox"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramsHashMap;
    }

    /**
     * 检查传过来的数据是否为空
     * @param mObj
     * @return 是否能使用
     */
    private boolean isJSONObjectUsed(JSONObject mObj) {
        if (mObj == null) {
            // This empty message has what = 0, not the caller's flag, with arg1 0 and no obj;
            // callers get no request and this is their only signal.
            mHandler.sendEmptyMessage(0);
            return false;
        } else {
            return true;
        }

    }

    /**
     * 获取请求的地址
     * 
     * @param specifyURL
     * @return
     */
    public String getDownloadUrl(String specifyURL) {
        // Plain concatenation, e.g. base + "drug/visits/m/tradedrugs/"; no slash is added or
        // removed, and getUserUrl builds from the same base.
        StringBuffer sb = new StringBuffer(Mycontants.URLCLASS.BASE_USER_URL);
        sb.append(specifyURL);
        return sb.toString();
    }
    
    /**
     * 获取请求的地址
     * 
     * @param specifyURL
     * @return
     */
    public String getUserUrl(String specifyURL) {
        StringBuffer sb = new StringBuffer(Mycontants.URLCLASS.BASE_USER_URL);
        sb.append(specifyURL);
        return sb.toString();
    }

    public void downloadUserInfo(JSONObject mObj, int typeFlag) {
        if (isJSONObjectUsed(mObj)) {
            // Sends the whole object under clintParam through the mode-1 helper, with results
            // under the caller's flag.
            this.downloadData4Get("downloadUserInfo", getUserUrl("person/manages/m/health/"), downlaodUserParam(mObj), typeFlag);
        }

    }

    public void modifyUserInfo(JSONObject mObj, int typeFlag) {
        if (isJSONObjectUsed(mObj)) {
            this.downloadData("modifyUserInfo", getUserUrl("person/manages/m/healthsave/"), getUserModifyParam(mObj), typeFlag);
        }
    }

    private HashMap<String, String> getUserModifyParam(JSONObject mObj) {
        HashMap<String, String> paramsHashMap = new HashMap<String, String>();
        try {
            String idListStr = mObj.getString("sq_m_val");
            JSONArray array = new JSONArray(idListStr);
            // Only arrays with at least 7 entries are touched; at positions 3 and 4 each composite
            // id is cut back to its first part, e.g. "12-3-1-88,15" becomes "12,15".
            if (array.length() >= 7) {
                String disHisId = array.getString(3);
                disHisId = getUsedIdinfo(disHisId);

                String irriId = array.getString(4);
                irriId = getUsedIdinfo(irriId);

                array.put(3, disHisId);
                array.put(4, irriId);

                // Stores the array back into mObj, so the caller's object is changed before it is
                // serialized below.
                mObj.put("sq_m_val", array);
            }
        } catch (Exception e) {
            // Any read or parse error leaves mObj as it stood at that point, and the request still
            // goes out with it.
            e.printStackTrace();
        }
        paramsHashMap.put("clintParam", mObj.toString());
        return paramsHashMap;
    }

    private String getUsedIdinfo(String idStr) {
        StringBuffer sb = new StringBuffer();
        if (idStr != null) {
            try {
                // Null or empty input gives ""; otherwise each comma-separated part goes through
                // getIdFromInfo and the parts are rejoined with commas.
                if (idStr.length() < 1) {
                    return "";
                }
                String[] idArgs = idStr.split(",");
                for (int i = 0; i < idArgs.length; i++) {
                    String id = idArgs[i];
                    id = getIdFromInfo(id);
                    sb.append(id);
                    if (i != (idArgs.length - 1)) {
                        sb.append(",");
                    }
                }
            } catch (Exception e) {
            }
            // If an exception interrupts the loop, the ids built so far are returned.
            return sb.toString();
        }
        return "";
    }

    /**
     * 从新的id中获取原来的id
     * @param entireId
     * @return
     */
    public String getIdFromInfo(String entireId) {
        if (entireId != null && entireId.length() >= 1) {
            String[] idArgs = entireId.split("-");
            // Only strings with at least four '-' parts are cut to the first part; "12-3" stays
            // "12-3", a plain "12" is returned as is, and null or empty gives "".
            if (idArgs.length >= 4) {
                entireId = idArgs[0];
            }

        } else {
            entireId = "";
        }

        return entireId;
    }

    public void downloadDrugInfo(JSONObject mObj, int typeFlag) {
        if (isJSONObjectUsed(mObj)) {
            this.downloadData4Get("downloadDrugInfo", getUserUrl("person/manages/m/historylist/"), downlaodUserParam(mObj), typeFlag);
        }
    }

    public void deleteRealteUser(JSONObject mObj, int typeFlag) {
        // This method does not go through isJSONObjectUsed, so mObj is serialized straight away.
        this.downloadData("deleteRealteUser", getUserUrl("person/manages/m/centerdel/"), downlaodUserParam(mObj), typeFlag);
    }

    /**
     * Builds personId plus the account that SharedPrefenceUtil reads for context; any exception is
     * logged and the partial map returned.
     */
    private HashMap<String, String> deleteUserParam(String personId) {
        HashMap<String, String> paramsHashMap = new HashMap<String, String>();
        try {
            paramsHashMap.put("personId", personId);
            paramsHashMap.put("mailbox", SharedPrefenceUtil.getPersonAccount(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramsHashMap;

    }

    public void addRelateUser(JSONObject mObj, int typeFlag) {
        if (isJSONObjectUsed(mObj)) {
            // Same endpoint and parameter rewrite as modifyUserInfo, registered under its own tag.
            this.downloadData("addRealteUser", getUserUrl("person/manages/m/healthsave/"), getUserModifyParam(mObj), typeFlag);
        }
    }

    public void register(JSONObject mObj) {
        if (isJSONObjectUsed(mObj)) {
            // Results arrive with what = 0, the same value isJSONObjectUsed posts for a null
            // object, so a handler cannot tell the two apart by what alone.
            this.downloadData("register", getUserUrl("user/manage/m/autoRegister/"), getRegisterParams(mObj), 0);
        }
    }

    private HashMap<String, String> downlaodUserParam(JSONObject mObj) {
        HashMap<String, String> paramsHashMap = new HashMap<String, String>();
        paramsHashMap.put("clintParam", mObj.toString());
        return paramsHashMap;
    }

    /**
     * 提交反馈信息
     * @param mObj
     * @param flag
     */
    public void feedbackSubmit(JSONObject mObj, int flag) {
        if (isJSONObjectUsed(mObj)) {
            // Sends the object as clintParam through the mode-2 helper, so a failure's obj carries
            // the server remark or, failing that, its name.
            this.downloadData("feedback", getUserUrl("communication/m/addFeedback/"), downlaodUserParam(mObj), flag);
        }
        
    }

}
