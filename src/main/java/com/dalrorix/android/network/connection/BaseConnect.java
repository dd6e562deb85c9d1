package com.dalrorix.android.network.connection;

import com.dalrorix.android.exception.CustomHttpException;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public abstract class BaseConnect {
	/**
	 * Shared by every connection in the process. An empty or null value means no session cookie is
	 * held, and HttpPostConnect then captures one from the next reply.
	 */
	protected static String sCookie = "";
	
	/**
	 * 请求数据
	 * @param url 请求URL路径
	 * @param head 请求头信息
	 * @param params 请求附带参数
	 * @return InputStream　输入流
	 * @throws CustomHttpException
	 */
	public abstract InputStream requestData(String url, HashMap<String, String> head, HashMap<String, String> params)throws CustomHttpException;
	
	/**
	 * 上传数据
	 * @param url
	 * @param head
	 * @param params
	 * @param filePaths
	 * @return InputStream
	 * @throws CustomHttpException
	 */
	public InputStream uploadData(String url, HashMap<String, String> head, HashMap<String, String> params, List<String> filePaths)throws CustomHttpException{
		// The default returns null. DataRequestTask.parseData turns a null stream into
		// CustomHttpException, so a subclass must override this to support upload.
		return null;
	}
	
	/**
	 * 设置头信息
	 * @param head
	 */
	public abstract void setHead(HashMap<String, String> head);
	
	/**
	 * 断开连接
	 */
	public abstract void disConnect();
	/**
	 * 保存Cookie值
	 * @param cookie
	 */
	public static void setCookie(String cookie){
		sCookie = cookie;
	}

}
