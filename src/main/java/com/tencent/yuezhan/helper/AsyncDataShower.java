/*
 * Callback that hands a typed result T back with its request id and request data.
 */
package com.tencent.yuezhan.helper;

public interface AsyncDataShower<T> {

	public void showData(int reqId, Object reqData, T data);

}
