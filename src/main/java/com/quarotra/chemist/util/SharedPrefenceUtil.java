/*
 * Stores login details, a guide-page flag, the app version and download-success flags in
 * SharedPreferences, each value in its own private preferences file. Save methods write with
 * commit, which is synchronous, and most return its result; getters return a default when the key
 * is absent. Most methods skip storage and return false or an empty string when context is null,
 * but getPersonIdInfo, getPersonName, hasUsedCount and getCurrentVersion call it directly.
 * cleanCurrentCount empties the account, id, name and password files together, leaving the guide,
 * version and download flags in place.
 */
package com.quarotra.chemist.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPrefenceUtil {
	
	
	/**********---用户账号信息---********/
	public interface SharedDatas{
		
		/**
		 * Every method here passes the same constant to getSharedPreferences and to get/put, so
		 * each key also names the file it lives in and that file holds one entry.
		 */
		public final String USERACCOUNT = "userAccount" ;
		public final String PERSON_ID = "personId" ;
		public final String PERSON_NAME = "person_name" ;
		public final String PASSWORD = "password" ;
		public final String GUIDEPAGE = "guidePage";
		public final String CURRENT_VERSION = "current_version" ;
	
	}
	
	/**********---数据下载---********/
	
	public interface DataDownloadParam{
		
		/**
		 * DOWNLOAD_FORM and DOWNLOAD_PRESET name separate files that both store their flag under
		 * isSaveSuccess, so the two flags never overwrite each other.
		 */
		public final String DOWNLOAD_FORM = "download_form" ;
		public final String DOWNLOAD_PRESET = "download_preset" ;
		public final String GUIDE_PAGE = "guide_page";
		public final String isSaveSuccess = "isSaveSuccess" ;
		public final String guidePage = "guidePage" ;
		
	}
	
	/**
	 * 保存引导页已显示的标记
	 */
	public static boolean savedGuidePage(Context context){
		// Stays false when context is null or when commit fails to write.
		boolean result = false ;
		if(context != null){
			SharedPreferences flagFile = 
					context.getSharedPreferences(SharedDatas.GUIDEPAGE, Context.MODE_PRIVATE);
			Editor flagEditor = flagFile.edit();
			flagEditor.putBoolean(SharedDatas.GUIDEPAGE, true);
			result = flagEditor.commit();
		}
		return result ;
	}
	
	/**
	 * False until savedGuidePage has succeeded once; no method here resets it, cleanCurrentCount
	 * included.
	 */
	public static boolean getGuidePageStatus(Context context){
		boolean result = false ;
		if(context != null){
			SharedPreferences flagFile = 
					context.getSharedPreferences(SharedDatas.GUIDEPAGE, Context.MODE_PRIVATE);
			
			result = flagFile.getBoolean(SharedDatas.GUIDEPAGE, false);
		}
		return result ;
	}
	
	/**
	 * 登陆账号名称
	 */
	public static String getPersonAccount(Context context){
		String userName = "";
		if(context != null){
			SharedPreferences flagFile = 
					context.getSharedPreferences(SharedDatas.USERACCOUNT, Context.MODE_PRIVATE);
			
			// The getString default is null, so this returns null when no account is stored; the
			// empty string comes back only when context is null.
			userName = flagFile.getString(SharedDatas.USERACCOUNT, null);
		}
		return userName ;
	}

	public static boolean savePersonAccount(Context context, String userName) {
		boolean result = false ;
		// A null name is rejected with false; savePersonId and savePersonName have no such check
		// on their value.
		if(context != null && userName != null){
			SharedPreferences flagFile = 
					context.getSharedPreferences(SharedDatas.USERACCOUNT, Context.MODE_PRIVATE);
			Editor flagEditor = flagFile.edit();
			flagEditor.putString(SharedDatas.USERACCOUNT, userName);
			result = flagEditor.commit();
		}
		return result ;
	}
	
	/***
	 * 存储用户ID
	 */
	public static boolean savePersonId(Context context,
			String personId) {
		boolean result = false ;
		if(context != null ){
			SharedPreferences flagFile = 
					context.getSharedPreferences(SharedDatas.PERSON_ID, Context.MODE_PRIVATE);
			Editor flagEditor = flagFile.edit();
			flagEditor.putString(SharedDatas.PERSON_ID, personId);
			result = flagEditor.commit();
		}
		return result ;
	}
	
	/**
	 * 得到Person_id
	 */
	public static String getPersonIdInfo(Context context){
		String personId = "";
		// Context must be non-null here; a missing id yields the empty string.
		SharedPreferences flagFile = 
				context.getSharedPreferences(SharedDatas.PERSON_ID, Context.MODE_PRIVATE);
		personId = flagFile.getString(SharedDatas.PERSON_ID, "");
		
		return personId;
	}
	
	/**
	 * 存储用户姓名
	 */
	public static boolean savePersonName(Context context, String name) {
		boolean result = false ;
		if(context != null){
			SharedPreferences flagFile = 
					context.getSharedPreferences(SharedDatas.PERSON_NAME , Context.MODE_PRIVATE);
			Editor flagEditor = flagFile.edit();
			flagEditor.putString(SharedDatas.PERSON_NAME, name);
			result = flagEditor.commit();
		}
		return result ;
	}
	
	/**
	 * 得到用户名
	 */
	public static String getPersonName(Context context) {
		String personName = "";
		// Same contract as getPersonIdInfo: non-null context required, empty string when no name
		// is stored.
		SharedPreferences flagFile = 
				context.getSharedPreferences(SharedDatas.PERSON_NAME, Context.MODE_PRIVATE);
		personName = flagFile.getString(SharedDatas.PERSON_NAME, "");
		
		return personName;
	}

	/**
	 * 是否已登陆
	 */
	public static boolean hasUsedCount(Context context) {
		SharedPreferences flagFile = context.getSharedPreferences(
				SharedDatas.USERACCOUNT, Context.MODE_PRIVATE);
		// True whenever any account string is stored, even an empty one, because only null counts
		// as absent; this is the same file and key getPersonAccount reads.
		String strAccount = flagFile.getString(SharedDatas.USERACCOUNT, null);
		boolean result = false;
		if (strAccount != null) {
			result = true;
		}
		return result;
	}
	
	/**
	 * 设置昵称密码成功
	 */
	public static boolean setPsdSuccess(Context context){
		// Only ever records true; the flag reads false again only after cleanCurrentCount clears
		// the password file.
		boolean result = false ;
		if(context != null){
			SharedPreferences flagFile = 
					context.getSharedPreferences(SharedDatas.PASSWORD, Context.MODE_PRIVATE);
			Editor flagEditor = flagFile.edit();
			flagEditor.putBoolean(SharedDatas.PASSWORD, true);
			result = flagEditor.commit();
		}
		return result ;
	}

	/**
	 * 昵称密码设置状态
	 */
	public static boolean getPsdStatus(Context context) {
		boolean result = false ;  
		if(context != null){
			SharedPreferences flagFile = 
					context.getSharedPreferences(SharedDatas.PASSWORD, Context.MODE_PRIVATE);
			result = flagFile.getBoolean(SharedDatas.PASSWORD, false);
		}
		return result ;
	}
	
	public static void cleanCurrentCount(Context context){
		if(context != null){
			SharedPreferences flagFile;
			Editor flag;
			
			// Each file is cleared with its own editor and commit, and none of the commit results
			// reach the caller.
			flagFile = context.getSharedPreferences(SharedDatas.USERACCOUNT, Context.MODE_PRIVATE);
			flag = flagFile.edit();
			flag.clear().commit();
			
			flagFile = context.getSharedPreferences(SharedDatas.PERSON_ID, Context.MODE_PRIVATE);
			flag = flagFile.edit();
			flag.clear().commit();
			
			flagFile = context.getSharedPreferences(SharedDatas.PERSON_NAME, Context.MODE_PRIVATE);
			flag = flagFile.edit();
			flag.clear().commit();
			
			flagFile = context.getSharedPreferences(SharedDatas.PASSWORD, Context.MODE_PRIVATE);
			flag = flagFile.edit();
			flag.clear().commit();
		}
	}
	
	
	/**
	 * 存储药品知识库下载成功
	 */
	public static boolean saveFormDrugs(Context context) {
		boolean result = false ;
		if(context != null){
			SharedPreferences flagFile = 
					context.getSharedPreferences(DataDownloadParam.DOWNLOAD_FORM, Context.MODE_PRIVATE);
			Editor flagEditor = flagFile.edit();
			// Only ever sets true; getDownloadFormSuccess reads back this same file and key.
			flagEditor.putBoolean(DataDownloadParam.isSaveSuccess, true);
			result = flagEditor.commit();
		}
		return result ;
	}
	
	public static boolean getDownloadFormSuccess(Context context) {
		boolean result = false ;
		if(context != null){
			SharedPreferences flagFile = 
					context.getSharedPreferences(DataDownloadParam.DOWNLOAD_FORM, Context.MODE_PRIVATE);
			result = flagFile.getBoolean(DataDownloadParam.isSaveSuccess, false);
		}
		return result ;
	}
	
	/**
	 * 存储预制方案下载成功
	 */
	public static boolean savePresetData(Context context) {
		boolean result = false ;
		if(context != null){
			SharedPreferences flagFile = 
					context.getSharedPreferences(DataDownloadParam.DOWNLOAD_PRESET, Context.MODE_PRIVATE);
			Editor flagEditor = flagFile.edit();
			// Only ever sets true; getDownloadPreset reads back this same file and key.
			flagEditor.putBoolean(DataDownloadParam.isSaveSuccess, true);
			result = flagEditor.commit();
		}
		return result ;
	}
	
	public static boolean getDownloadPreset(Context context){
		boolean result = false ;
		if(context != null){
			SharedPreferences flagFile = 
					context.getSharedPreferences(DataDownloadParam.DOWNLOAD_PRESET, Context.MODE_PRIVATE);
			result = flagFile.getBoolean(DataDownloadParam.isSaveSuccess, false);
		}
		return result ;
	}

	/**
	 *存储当前版本 
	 */
	public static void saveCurrentVersion(Context context, String version) {
		if(context != null){
			SharedPreferences flagFile = 
					context.getSharedPreferences(SharedDatas.CURRENT_VERSION , Context.MODE_PRIVATE);
			Editor flagEditor = flagFile.edit();
			flagEditor.putString(SharedDatas.CURRENT_VERSION, version);
			// The commit result is dropped, so callers cannot tell whether the version was stored.
			flagEditor.commit() ;
		}
	}
	
	/**
	 * 得到当前版本
	 */
	public static String getCurrentVersion(Context context){
		String version = "";
		SharedPreferences flagFile = 
				context.getSharedPreferences(SharedDatas.CURRENT_VERSION, Context.MODE_PRIVATE);
		// Empty string when no version has been saved yet; context must be non-null.
		version = flagFile.getString(SharedDatas.CURRENT_VERSION, "");
		
		return version;
	}

}
