package com.tencent.yuezhan.helper;

/**
 * On a failed request, response is null, with the same reqId and reqData as the request.
 */
public interface AsyncDataParser {

    /**
     *
     * @param reqId
     * @param reqData 可选的请求参数
     * @param response 原始的返回数据
     */
    public void parseData (int reqId, Object reqData, String response);

}
