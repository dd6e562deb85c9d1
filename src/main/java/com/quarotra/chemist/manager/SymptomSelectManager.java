/*
 * Loads symptom categories and names from the local classify table, decrypts them, and caches the
 * full list, its size, the distinct category titles and a short preview string per category. The
 * cached fields are only filled by searchClassify, so their getters return null or zero until it
 * has run. The class also looks users up in the shared RelateManager.userList. It builds the JSON
 * search request for a user and a symptom list by pairing display names with composite preset ids
 * produced by UserCreateManager. Keyword searches over preset data go through HighGradeManager and
 * UserPhysicalManager, then are screened by sex and age and stripped of already chosen items.
 */
package com.quarotra.chemist.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.navisdk.util.common.StringUtils;
import com.google.gson.Gson;
import com.quarotra.chemist.bean.ClassifyBean;
import com.quarotra.chemist.bean.UserNewBean;
import com.quarotra.chemist.db.DatabaseHelper;
import com.quarotra.chemist.tables.ClassifyTablse;
import com.quarotra.chemist.util.AESUtil;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.SharedPrefenceUtil;
import com.quarotra.chemist.util.UtilService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SymptomSelectManager  {
    /**
     * Rows in the order the table query returned them; getClassfiList and getSecondNameList depend
     * on that order.
     */
    private ArrayList<ClassifyBean>  allInfoList;
    private int allSymptomSize;
    /**
     * One category name per run of consecutive rows sharing a category.
     */
    private ArrayList<String> titleList;
    /**
     * Parallel to titleList: entry i previews the names of category i, because both lists are
     * built with the same run detection.
     */
    private ArrayList<String> seconTitleList;
    Context context;
    private Gson gson;
    private HighGradeManager highManager;
    private UserCreateManager userManger;
    private UserPhysicalManager userPhyManager;

    public SymptomSelectManager(Context context) {
        this.context = context;
        gson = new Gson();
        highManager = new HighGradeManager(context);
        userManger = new UserCreateManager(context);
        userPhyManager = new UserPhysicalManager(context);
    }
    /**
     * The category and symptom names are stored encrypted, so each one is decrypted before it is
     * kept. An empty table gives empty lists.
     */
    public void searchClassify(){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        Cursor cursor = sqlDB.query(ClassifyTablse.TABLE_NAME, null, null,
                null, null, null, null);
        ArrayList<ClassifyBean> mList = new ArrayList<ClassifyBean>();
        // moveToFirst is false on an empty table, so the loop is skipped and every cached list
        // ends up empty rather than null.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                ClassifyBean infoBean = new ClassifyBean();
                String classfiyName = cursor.getString(cursor.getColumnIndex(ClassifyTablse.classifyName));
                classfiyName = AESUtil.executeDecrypt(classfiyName);
                infoBean.setClassfiyName(classfiyName);

                String symptomName = cursor.getString(cursor.getColumnIndex(ClassifyTablse.name));
                symptomName = AESUtil.executeDecrypt(symptomName);
                infoBean.setName(symptomName);
                mList.add(infoBean);
                cursor.moveToNext();
            }
        }
        // Cursor and database are closed before the cached fields are set, so the lists hold only
        // plain beans, not live cursor data.
        closeCursor(cursor);
        closeDatabase(sqlDB);
        allInfoList = mList;
        allSymptomSize = mList.size();
        setTitleList(getClassfiList(mList));
        setSeconTitleList(getSecondNameList(mList));
    }
    /**根据分类条件进行分类
     */
    public ArrayList<String> getClassifyContent(String classifyName, ArrayList<ClassifyBean> mList) {
        ArrayList<String> contentList = new ArrayList<String>();
        for (ClassifyBean bean : mList) {
            if (classifyName.equals(bean.getClassfiyName())) {
                contentList.add(bean.getName());
            }
        }
        return contentList;
    }
    /**
     * 获得所有分类名称列表
     * @param sList
     * @return
     */
    private ArrayList<String> getClassfiList(ArrayList<ClassifyBean> sList){
        ArrayList<String>classifyList = new ArrayList<String>();
        String currentName;
        String preName = "";
        for(ClassifyBean bean : sList){
            currentName = bean.getClassfiyName();
            if(!(preName.equals(currentName))){
                classifyList.add(currentName);
                UtilService.showLog("SymptoSelectManger","getClassfiList","currentName="+currentName);
            }
            preName = currentName;
        }
        return classifyList;
    }

    /**
     * 获得每个分类对应的前几个名称，以逗号拼接
     */
    private ArrayList<String> getSecondNameList(ArrayList<ClassifyBean>sList){
        ArrayList<String> allSecondList = new ArrayList<>();
        StringBuffer sb = null;
        String curClassifyName = "";
        String preName = "";
        int count = 0;
        int maxCount = 4;
        for(ClassifyBean bean : sList){
            curClassifyName = bean.getClassfiyName();
            // A change of category closes the previous run's buffer before starting a new one
            // seeded with the current name.
            if(!(preName.equals(curClassifyName))){
                if(sb!=null) {
                    allSecondList.add(sb.toString());
                }
                sb = new StringBuffer();
                sb.append(bean.getName()).append(",");
                count = 1;
            }else{
                if(count<maxCount) {
                    sb.append(bean.getName()).append(",");
                    count++;
                }
            }
            preName = curClassifyName;
        }
        // Flushes the last run, which the loop never closes; an empty list has none.
        if(sb!=null) {
            allSecondList.add(sb.toString());
        }
        return allSecondList;
    }
    /**获得默认用户信息
     */
    public UserNewBean getDefaultUser(){
        String mainPersonId;

        if(RelateManager.userList!=null&&RelateManager.userList.size()>=1) {
            mainPersonId = SharedPrefenceUtil.getPersonIdInfo(context);
            if(mainPersonId!=null) {
                UtilService.showLog("RelateManager","getDefaultUser","mainPersonId="+mainPersonId);
                for (UserNewBean bean : RelateManager.userList) {
                    UtilService.showLog("RelateManager", "niceId", "bean.getUserId()=" + bean.getUserId());
                    if (bean.getUserId().equals(mainPersonId)) {
                        return bean;
                    }
                }
            }
        }
        return null;
    }
    /**
     * 获得指定名称的用户信息
     * @param name
     * @return
     */
    public UserNewBean getSpecifyUser(String name){
        if(RelateManager.userList!=null&&RelateManager.userList.size()>=1) {
            for (UserNewBean bean : RelateManager.userList) {
                UtilService.showLog("RelateManager","niceId","bean.getUserId()="+bean.getUserId());
                if (bean.getUserName().equals(name)) {
                    return bean;
                }

            }
        }
        return null;
    }

    /**
     * Same scan as getSpecifyUser but matching on user id; null when the list is empty or no id
     * matches.
     */
    public UserNewBean getSpecifyUserId(String userId){
        if(RelateManager.userList!=null&&RelateManager.userList.size()>=1) {
            for (UserNewBean bean : RelateManager.userList) {
                UtilService.showLog("RelateManager","niceId","bean.getUserId()="+bean.getUserId());
                if (bean.getUserId().equals(userId)) {
                    return bean;
                }

            }
        }
        return null;
    }

    /**
     * Builds a seven-element array: the symptoms joined with commas, then six profile names from
     * userBean. Its positions line up with getSearchIdList, which resolves the same fields in the
     * same order. It returns null if the JSON conversion fails.
     */
    private JSONArray getSearchNameList(UserNewBean userBean,ArrayList<String> symptomList){
        ArrayList<String>nameList = new ArrayList<>();
        JSONArray array = null;
        try {
            nameList.add(userManger.getListToStr(symptomList));
            nameList.add(userBean.getLiverName());
            nameList.add(userBean.getKidneyName());
            nameList.add(userBean.getDiseaseHisName());
            nameList.add(userBean.getIrriName());
            nameList.add(userBean.getSexName());
            nameList.add(userBean.getFemaleDiseaseName());
            // Gson turns the list into JSON text, which is parsed back into an org.json array so
            // it can be put into a JSONObject.
            array = new JSONArray(gson.toJson(nameList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Resolves the same seven fields as getSearchNameList into preset id strings. The symptom list
     * and the comma-separated irritation names go through getPresetMixId2. Disease history goes
     * through getHisDisId. The other fields are looked up as single names.
     */
    private JSONArray getSearchIdList(UserNewBean userNewBean,ArrayList<String> symptomList){
        ArrayList<String>IdList = new ArrayList<>();
        JSONArray array = null;
        try {
            IdList.add(userManger.getPresetMixId2(symptomList));
            IdList.add(userManger.getPresetMixId(userNewBean.getLiverName()));
            IdList.add(userManger.getPresetMixId(userNewBean.getKidneyName()));
            IdList.add(userManger.getHisDisId(strToList(userNewBean.getDiseaseHisName())));
            IdList.add(userManger.getPresetMixId2(strToList(userNewBean.getIrriName())));
            IdList.add(userManger.getPresetMixId(userNewBean.getSexName()));
            IdList.add(userManger.getPresetMixId(userNewBean.getFemaleDiseaseName()));
            array = new JSONArray(gson.toJson(IdList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }
    /**
     * Splits on commas, so "a,b" gives [a, b]; a null or empty string gives null, which the
     * UserCreateManager list methods turn into "".
     */
    private ArrayList<String> strToList(String strName){
        ArrayList<String> mList = null;
        if(strName!=null&&strName.length()>=1){
            String[] mArgs = strName.split(",");
            mList = new ArrayList<String>();
            for(String mName:mArgs){
                mList.add(mName);
            }
            return mList;
        }else{
            return mList;
        }
    }
    /**查询列表组合参数
     * @param bean
     * @return
     */
    public JSONObject getSearchParams(UserNewBean bean,ArrayList<String> symptomList){
        JSONObject jsonObject = new JSONObject();
        try {
            String personId = bean.getUserId();
            if(StringUtils.isEmpty(personId)){
                jsonObject.put(Mycontants.RelateUpdateParam.personId,SharedPrefenceUtil.getPersonIdInfo(context));
            }else{
                jsonObject.put(Mycontants.RelateUpdateParam.personId,personId);
            }
            jsonObject.put("birthday",bean.getBirthday());
            jsonObject.put("sq_m",getSearchNameList(bean,symptomList));
            jsonObject.put("sq_m_val",getSearchIdList(bean,symptomList));
            jsonObject.put("screen_val", UtilService.setFormParam());
            jsonObject.put("sq_m_extval","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 显示搜索列表
     * @param keyWord 搜索关键字
     * @param userAge 用户年龄
     * @return
     */
    public ArrayList<String> searchWidthKeywrod(String keyWord,int userAge,String userSex,ArrayList<String>existList){
        //1.获得查询语句
        String name = AESUtil.executeEncrypt(keyWord);
        String symptomSelection = highManager.getSelection(new String[]{"0", "0U", "1", "1U", "3", "3U", "4"}, new String[]{"0", "3"}, name, false);
        ArrayList<String> scrPresetList = userPhyManager.searchPresetData(symptomSelection);
        //2.对关键字进行筛选
        try {
            scrPresetList = userPhyManager.getScreenedList(scrPresetList, userSex, userAge);
            //3.对数据列表进行排序
            if(name!=null&&name.length()>1){
                // Reordering runs only when the encrypted keyword is longer than one character.
                scrPresetList = setMateWordFirst(scrPresetList,name);
            }
        }catch (Exception e){
            // Any exception while screening or reordering yields an empty list rather than a
            // partial result.
            return new ArrayList<String>();
        }
        //4.去重复元素
        if(scrPresetList==null){
            scrPresetList = new ArrayList<String>();
        }else{
            // Removes every entry equal to one already in existList, so previously chosen items
            // are not offered again.
            scrPresetList.removeAll(existList);
        }
        return scrPresetList;
    }
    /**
     * 首位设置关键字
     */
    private ArrayList<String> setMateWordFirst(ArrayList<String>resultList,String keyWords){
        if(resultList!=null&&resultList.size()>=1&&!(keyWords.equals(""))){
            int dataSize = resultList.size();
            for(int i=0;i<dataSize;i++){
                if(keyWords.equals(resultList.get(i))){
                    resultList.remove(i);
                    resultList.add(0,keyWords);
                }

            }
        }
        return resultList;
    }
    public ArrayList<ClassifyBean> getAllInfoList() {
        return allInfoList;
    }

    public void setAllInfoList(ArrayList<ClassifyBean> allInfoList) {
        this.allInfoList = allInfoList;
    }

    public int getAllSymptomSize() {
        return allSymptomSize;
    }

    public void setAllSymptomSize(int allSymptomSize) {
        this.allSymptomSize = allSymptomSize;
    }

    public ArrayList<String> getTitleList() {
        return titleList;
    }

    public void setTitleList(ArrayList<String> titleList) {
        this.titleList = titleList;
    }

    public ArrayList<String> getSeconTitleList() {
        return seconTitleList;
    }

    public void setSeconTitleList(ArrayList<String> seconTitleList) {
        this.seconTitleList = seconTitleList;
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
