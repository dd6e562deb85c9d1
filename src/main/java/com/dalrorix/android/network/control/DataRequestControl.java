package com.dalrorix.android.network.control;

import com.dalrorix.android.network.connection.DataRequestTask;

import java.util.HashMap;

/**
 * 请求管理：按标签保存并执行请求任务
 */
public class DataRequestControl {

	private static DataRequestControl instance;

	private HashMap<String, DataRequestTask> mTaskMap = new HashMap<String, DataRequestTask>();

	private DataRequestControl() {
	}

	public static synchronized DataRequestControl getInstance() {
		if (instance == null) {
			instance = new DataRequestControl();
		}
		return instance;
	}

	/**
	 * 发起请求
	 * @param cb 回调
	 * @param tag 任务标签
	 * @param url 请求URL
	 * @param type 1 GET, 2 POST
	 * @param head 请求头信息
	 * @param params 请求参数
	 */
	public void requestData(RequestObject cb, String tag, String url, int type, HashMap<String, String> head, HashMap<String, String> params) {
		DataRequestTask task = new DataRequestTask(cb, tag);
		mTaskMap.put(tag, task);
		task.execute(url, Integer.valueOf(type), head, params);
	}

	/**
	 * 取消并移除标签对应的任务
	 * @param tag 任务标签
	 */
	public void removeOneTask(String tag) {
		DataRequestTask task = mTaskMap.remove(tag);
		if (task != null) {
			task.cancel(true);
		}
	}
}
