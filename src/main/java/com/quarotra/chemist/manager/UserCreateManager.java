/*
 * Maps user-facing preset names to ids and composite id strings by querying the preset data table,
 * whose names are stored encrypted, so every lookup encrypts the name before matching. Single-name
 * lookups read only the first matching row and return "" when nothing matches. The list variants
 * call them per name and join the results with commas. A composite "mix id" is
 * keyId-typeOrder-scope-id, and the disease-history form appends "-2". Each query creates a new
 * DatabaseHelper in the dbHelper field and closes the cursor and database before returning. The
 * class also computes an age from a birthday and checks a name against RelateManager.userList.
 */
package com.quarotra.chemist.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarotra.chemist.bean.UserNewBean;
import com.quarotra.chemist.db.DatabaseHelper;
import com.quarotra.chemist.tables.PresetDataTables;
import com.quarotra.chemist.util.AESUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class UserCreateManager  {
    private Context context;
    /**
     * Overwritten by every query method, so it refers only to the most recently created helper.
     */
    private DatabaseHelper dbHelper;
    public UserCreateManager(Context context) {
        this.context = context;
    }
    /**
     * 根据生日获取年龄
     *
     * @param yearBirth
     * @param monthBirth
     * @param dayOfMonthBirth
     * @return
     */
    public int getAgeByBirthday(int yearBirth, int monthBirth, int dayOfMonthBirth) {
        Calendar cal = Calendar.getInstance();
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        int age = yearNow - yearBirth;
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth)
                    age--;
            } else {
                age--;
            }
        }
        return age;
    }
    /**
     * 根据名称查找Id
     *
     * @param nameStr
     * @return
     */
    public String getPresetId(String nameStr) {
        nameStr = AESUtil.executeEncrypt(nameStr);
        dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String idStr = null;
        String selection = getPresetSelection(nameStr);
        Cursor cursor = db.query(PresetDataTables.TABLE_NAME, new String[]{PresetDataTables.id}, selection,
                null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            idStr = cursor.getString(cursor.getColumnIndex(PresetDataTables.id));
        }
        closeCursor(cursor);
        closeDatabase(db);
        if (idStr == null) {
            idStr = "";
        }
        return idStr;
    }
    /**
     * 根据名称查找keyId
     *
     * @param nameStr
     * @return
     */
    public String getPresetKeyid(String nameStr) {
        nameStr = AESUtil.executeEncrypt(nameStr);
        dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String keyid = null;
        String selection = getPresetSelection(nameStr);
        Cursor cursor = db.query(PresetDataTables.TABLE_NAME, new String[]{PresetDataTables.key_id}, selection,
                null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            keyid = cursor.getString(cursor.getColumnIndex(PresetDataTables.key_id));
        }
        closeCursor(cursor);
        closeDatabase(db);
        if (keyid == null) {
            keyid = "";
        }
        return keyid;
    }
    /**
     * 使用类型的字符串列表转掉一个参数字符串
     */
    public String getPresetKeyid2(ArrayList<String> nameList) {
        if (nameList != null && nameList.size() >= 1) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < nameList.size(); i++) {
                sb.append(getPresetId(nameList.get(i)));
                if (i != nameList.size() - 1) {
                    sb.append(",");
                }
            }
            if (sb.toString() == null) {
                return "";
            }
            return sb.toString();
        } else {
            return "";
        }
    }
    /**
     * 根据名称列表查找MixId，多个结果以逗号隔开
     * @param nameList
     * @return
     */
    public String getPresetMixId(ArrayList<String> nameList) {
        if (nameList != null && nameList.size() >= 1) {
            dbHelper = new DatabaseHelper(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String selection = getMixIdSelection(nameList);
            Cursor cursor = db.query(PresetDataTables.TABLE_NAME, null, selection,
                    null, null, null, null);
            StringBuffer sb = new StringBuffer();
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String keyId = cursor.getString(cursor.getColumnIndex(PresetDataTables.key_id));
                    sb.append(keyId).append("-");
                    String typeOrder = cursor.getString(cursor.getColumnIndex(PresetDataTables.type_order));
                    sb.append(typeOrder).append("-");
                    String scope = cursor.getString(cursor.getColumnIndex(PresetDataTables.scope));
                    sb.append(scope).append("-");
                    String id = cursor.getString(cursor.getColumnIndex(PresetDataTables.id));
                    sb.append(id).append(",");
                    cursor.moveToNext();
                }
            }
            closeCursor(cursor);
            closeDatabase(db);
            // With no rows, the trailing-comma trim would call substring(0, -1), so an empty
            // result returns "" first.
            if (sb.length() == 0) {
                return "";
            }
            return sb.toString().substring(0, sb.length() - 1);
        } else {
            return "";
        }
    }

    /**
     * 使用类型的字符串列表转掉一个参数字符串
     */
    public String getPresetMixId2(ArrayList<String> nameList) {
        if (nameList != null && nameList.size() >= 1) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < nameList.size(); i++) {
                sb.append(getPresetMixId(nameList.get(i)));
                if (i != nameList.size() - 1) {
                    sb.append(",");
                }
            }
            if (sb.toString() == null) {
                return "";
            }
            return sb.toString();
        } else {
            return "";
        }
    }
    /**
     * 使用类型的字符串列表转掉一个参数字符串
     */
    public String getHisDisId(ArrayList<String> nameList) {
        if (nameList != null && nameList.size() >= 1) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < nameList.size(); i++) {
                sb.append(getDisHisMixId(nameList.get(i)));
                if (i != nameList.size() - 1) {
                    sb.append(",");
                }
            }
            if (sb.toString() == null) {
                return "";
            }
            return sb.toString();
        } else {
            return "";
        }
    }
    /**查询到疾病名称ID字符串
     * @param nameStr 疾病名称
     */
    public String getDisHisMixId(String nameStr){
        if (nameStr != null && nameStr.length() >= 1) {
            dbHelper = new DatabaseHelper(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            String selection = PresetDataTables.name + " = '" + AESUtil.executeEncrypt(nameStr) + "'";
            Cursor cursor = db.query(PresetDataTables.TABLE_NAME, null, selection,
                    null, null, null, null);
            StringBuffer sb = new StringBuffer();
            if (cursor != null && cursor.moveToFirst()) {
                String keyId = cursor.getString(cursor.getColumnIndex(PresetDataTables.key_id));
                sb.append(keyId).append("-");
                String typeOrder = cursor.getString(cursor.getColumnIndex(PresetDataTables.type_order));
                sb.append(typeOrder).append("-");
                String scope = cursor.getString(cursor.getColumnIndex(PresetDataTables.scope));
                sb.append(scope).append("-");
                String id = cursor.getString(cursor.getColumnIndex(PresetDataTables.id));
                sb.append(id).append("-");
                sb.append("2");
            }
            closeCursor(cursor);
            closeDatabase(db);
            if (sb.toString() == null) {
                return "";
            } else {
                return sb.toString();
            }
        } else {
            return "";
        }
    }
    /**
     * 根据名称查找MixId
     *
     * @param nameStr
     * @return
     */
    public String getPresetMixId(String nameStr) {
        if (nameStr != null && nameStr.length() >= 1) {
            dbHelper = new DatabaseHelper(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            String selection = PresetDataTables.name + " = '" + AESUtil.executeEncrypt(nameStr) + "'";
            Cursor cursor = db.query(PresetDataTables.TABLE_NAME, null, selection,
                    null, null, null, null);
            StringBuffer sb = new StringBuffer();
            if (cursor != null && cursor.moveToFirst()) {
                String keyId = cursor.getString(cursor.getColumnIndex(PresetDataTables.key_id));
                sb.append(keyId).append("-");
                String typeOrder = cursor.getString(cursor.getColumnIndex(PresetDataTables.type_order));
                sb.append(typeOrder).append("-");
                String scope = cursor.getString(cursor.getColumnIndex(PresetDataTables.scope));
                sb.append(scope).append("-");
                String id = cursor.getString(cursor.getColumnIndex(PresetDataTables.id));
                sb.append(id);
            }
            closeCursor(cursor);
            closeDatabase(db);
            if (sb.toString() == null) {
                return "";
            } else {
                return sb.toString();
            }
        } else {
            return "";
        }
    }
    /**
     * Expects nameStr already encrypted; callers encrypt before calling.
     */
    private String getPresetSelection(String nameStr) {
        StringBuffer sb = new StringBuffer();
        sb.append(PresetDataTables.name);
        sb.append(" = '");
        sb.append(nameStr);
        sb.append("'");
        return sb.toString();
    }
    /**
     * 拼接按名称查询的条件语句
     *
     * @param nameList
     * @return
     */
    private String getMixIdSelection(ArrayList<String> nameList) {
        if (nameList != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < nameList.size(); i++) {
                String nameStr = nameList.get(i);
                nameStr = AESUtil.executeEncrypt(nameStr);
                sb.append(PresetDataTables.name);
                sb.append(" = '");
                sb.append(nameStr);
                sb.append("'");
                if (i != nameList.size() - 1) {
                    sb.append(" OR ");
                }
            }
            return sb.toString();
        } else {
            return null;
        }
    }
    /**
     * 把字符串列表以逗号隔开的方式构造成一个字符串
     * @param nameList
     * @return
     */
    public String getListToStr(ArrayList<String> nameList){
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<nameList.size();i++){
            sb.append(nameList.get(i));
            if(i!=nameList.size()-1){
                sb.append(",");
            }
        }
        return sb.toString();
    }
    /**
     * 同一账号下人员姓名不重复
     * @param userName
     * @return
     */
    public boolean isNameExist(String userName){
        if(RelateManager.userList==null||RelateManager.userList.size()==0){
            return false;
        }else{
            for(UserNewBean bean:RelateManager.userList){
                if(userName.equals(bean.getUserName())){
                    return true;
                }
            }
            return false;
        }
    }
    /**
     * Null-safe so it can be called even when the query returned no cursor.
     */
    protected void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    protected void closeDatabase(SQLiteDatabase database) {
        if (database != null) {
            database.close();
        }
    }
}
