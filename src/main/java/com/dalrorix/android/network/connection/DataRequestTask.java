/*
 * Runs one HTTP request on a background thread and reports the result on the main thread.
 * doInBackground reads its settings from positional arguments, picks a GET or POST connection, and
 * turns the response stream into text stored in a ResultData. onPostExecute then calls the
 * RequestObject's onSuccess or onFailure, depending on whether a CustomHttpException was caught.
 * The connection is kept in a field so onCancelled can close it while the request is still
 * running.
 */
package com.dalrorix.android.network.connection;

import android.os.AsyncTask;

import com.dalrorix.android.exception.CustomHttpException;
import com.dalrorix.android.network.control.RequestObject;
import com.dalrorix.android.network.control.ResultData;
import com.dalrorix.android.utils.CustomLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataRequestTask extends AsyncTask<Object, Void, Void>{
	
	public String url;// 基础请求URL
	
	public HashMap<String, String> head; // header
	
	public HashMap<String, String> url_params; // URL String后面的参数
	
	public RequestObject requestCallBack = null;
	
	private ResultData mResultData; // 查询结果
	
	private boolean isSuccess;
	
	private String msg;
	
	private int httpType;
	
	private BaseConnect connect = null;
	
	public List<String> filePaths = null;
	
	private CustomHttpException mCustomHttpException;
	
	public String taskName;
	
	/**
	 * isSuccess starts true and only a caught CustomHttpException clears it, so a run that takes
	 * the default branch still reports success with mResultData untouched.
	 */
	public DataRequestTask(RequestObject cb, String taskname){
		requestCallBack = cb;
		taskName = taskname;
		mResultData = new ResultData();
		isSuccess = true;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	 
	}

	@Override
	protected Void doInBackground(Object... params) {
		// Argument positions are 0 url, 1 type, 2 headers, 3 params, and 4 a file list for uploads
		// only. Slots 0 to 3 must be present, even as null. A null or wrongly typed argument
		// leaves the field as it was.
		if(params[0] != null && params[0] instanceof String){
			url = (String)params[0];
		}
		if(params[1] != null && params[1] instanceof Integer){
			httpType = (Integer)params[1];
		}
		if(params[2] != null && params[2] instanceof Map){
			head = (HashMap<String, String>)params[2];
		}
		if(params[3] != null && params[3] instanceof Map){
			url_params = (HashMap<String, String>)params[3];
		}
		
		
			try {
                // 1 selects GET, 2 form POST and 3 multipart upload. An unset type stays 0 and
                // sends nothing.
                switch (httpType) {
                    case 1: // GET
                        connect = new HttpGetConnect();
                        mResultData.content = parseData(connect.requestData(url, head, url_params));
                        CustomLog.d("lwt", "DataRequestTask doInBackground() Post URL = " + mResultData.content);
                        break;
                    case 2: // POST
                        connect = new HttpPostConnect();
                        mResultData.content = parseData(connect.requestData(url, head, url_params));
                        CustomLog.d("lwt", "DataRequestTask doInBackground() GET URL  = " + mResultData.content);
                        break;
                    case 3: // upload
                        if (params[4] != null && params[4] instanceof List) {
                            filePaths = (List<String>) params[4];
                        }
                        connect = new HttpPostConnect();
                        mResultData.content = parseData(connect.uploadData(url, head, url_params, filePaths));
                        break;
                    default:
                        break;
                }
			} catch (CustomHttpException e) {
				e.printStackTrace();
				isSuccess = false;
				msg = e.toString();
				mCustomHttpException = e;
			}
		
		return null;
	}
	
	
	@Override
	protected void onPostExecute(Void result) {
		// requestCallBack must be non-null. AsyncTask calls onCancelled instead of this method
		// when the task is cancelled, so neither callback fires in that case.
		if(isSuccess){
			requestCallBack.onSuccess(mResultData);
		}else{
			requestCallBack.onFailure(mCustomHttpException, msg);
		}
		super.onPostExecute(result);
	}

	/**
	 * Http 请求返回 InputStream输入流转换为String
	 * @param is
	 * @return String
	 * @throws CustomHttpException
	 */
	private String parseData(InputStream is) throws CustomHttpException {
		// readLine strips line terminators and the lines are appended with no separator, so a body
		// of "a\nb" becomes "ab". A null stream is turned into a failure instead of a
		// NullPointerException. The finally block closes the stream on every path and only prints
		// errors from closing it.
		BufferedReader mBufferedReader;
		try {
			if(is == null){
				throw new CustomHttpException("parse data, inputStream is null");
			}
			mBufferedReader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			StringBuffer sb = new StringBuffer();
			String tempData = null;
				while ((tempData = mBufferedReader.readLine()) != null) {
					sb.append(tempData);				
				}
				return sb.toString();				
		} catch (IOException e) {
			e.printStackTrace();
			throw new CustomHttpException(e);
		}finally{
			if(is != null){
				// 释放流对象
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(connect != null){
			connect.disConnect();
			connect = null;
		}
	}

}
