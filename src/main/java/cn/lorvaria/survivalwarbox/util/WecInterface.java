/*
 * Callback with two outcomes, success and failure, neither taking arguments.
 */
package cn.lorvaria.survivalwarbox.util;

/**
 * 网络请求结果回调
 */
public interface WecInterface {
	void success();

	void failed();
}
