package com.dalrorix.android.network.control;

import com.dalrorix.android.exception.CustomHttpException;

/**
 * 请求回调：DataRequestTask在主线程上调用
 */
public interface RequestObject {
	/**
	 * 请求成功
	 * @param resultData 返回的数据
	 */
	void onSuccess(ResultData resultData);

	/**
	 * 请求失败
	 * @param customHttpException 异常
	 * @param failInfo 异常信息
	 */
	void onFailure(CustomHttpException customHttpException, String failInfo);
}
