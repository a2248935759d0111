/*
 * Sends HTTP requests through AsyncHttpClient and hands each raw response to one AsyncDataParser,
 * together with the caller's request id and data. Every URL first passes through
 * EncAdapter.getNewUrl. Each call creates a ResponseHandler whose callbacks call the parser, with
 * null on failure and the body as a string on success, and then dismiss the progress view if it
 * was requested. The showProgressView flag lives on the helper, so the callbacks read the value
 * set by the most recent call.
 */
package com.tencent.yuezhan.helper;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.yuezhan.adapter.EncAdapter;
import com.tencent.yuezhan.widget.ProgressView;

import org.apache.http.Header;

public class AsyncHttpHelper {

    boolean showProgressView = false;
    private AsyncHttpClient mHttpClient;
    private Context mContext;
    private AsyncDataParser mParser;
    ProgressView mProgressView;
    private EncAdapter enc;

    public AsyncHttpHelper(Context context, AsyncDataParser parser) {
        mContext = context;
        mParser = parser;
        mHttpClient = new AsyncHttpClient();
        mProgressView = new ProgressView(mContext);
        enc = EncAdapter.getInstance(mContext);
    }

    public void getData(String url, RequestParams params, int reqId) {
        getData(url, params, reqId, null, false);
    }

    public void getData(String url, RequestParams params, int reqId, Object reqData) {
        getData(url, params, reqId, reqData, false);
    }

    /**
     * Despite its name this overload sends a POST; getDataByGet is the GET variant. A failure to
     * show the progress view is ignored, so the request still goes out.
     */
    public void getData(String url, RequestParams params, int reqId, Object reqData, boolean showProgressView) {
        this.showProgressView = showProgressView;
        try {
            if (this.showProgressView)
                mProgressView.show();
        } catch (Exception e) {

        }
        url = enc.getNewUrl(url);
        ResponseHandler handler = new ResponseHandler(reqId, reqData, mParser);
        mHttpClient.post(url, params, handler.getHandler());
    }


    public void getDataByGet(String url, RequestParams params, int reqId, Object reqData, boolean showProgressView) {
        this.showProgressView = showProgressView;
        try {
            if (this.showProgressView)
                mProgressView.show();
        } catch (Exception e) {

        }
        String newUrl = enc.getNewUrl(url);

        // The log line shows the URL from before getNewUrl rewrote it.
        if (params != null)
            Log.d("QQ", "http request: " + url + "?" + params.toString());
        else
            Log.d("QQ", "http request: " + url);

        ResponseHandler handler = new ResponseHandler(reqId, reqData, mParser);
        mHttpClient.get(newUrl, params, handler.getHandler());
    }

    /**
     * 用于包装请求业务数据
     */
    public class ResponseHandler {

        private int reqId;
        private Object reqData;
        AsyncDataParser myResponser;

        private AsyncHttpResponseHandler responser;

        /**
         * With this constructor responser stays null, so getHandler returns null.
         */
        public ResponseHandler() {    }

        public ResponseHandler(int reqId, Object reqData, AsyncDataParser myResponser) {
            this.reqId = reqId;
            this.reqData = reqData;
            this.myResponser = myResponser;
            // The callbacks capture the constructor arguments, so setReqId and setReqData change
            // only what the getters return, not what reaches the parser.
            responser = new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Parsers must accept a null response, which is how a failure reaches them.
                    if (myResponser != null)
                        myResponser.parseData(reqId, reqData, null);

                    try {
                        if (showProgressView) {
                            mProgressView.dismiss();
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The body is decoded with the platform default charset, both here and in the
                    // parser call.
                    Log.w("QQ", "http response: " + new String(responseBody));

                    if (myResponser != null)
                        myResponser.parseData(reqId, reqData, new String(responseBody));

                    // The parser runs before the progress view is dismissed.
                    try {
                        if (showProgressView) {
                            mProgressView.dismiss();
                        }
                    } catch (Exception e) {

                    }
                }
            };
        }

        public AsyncHttpResponseHandler getHandler() {
            return responser;
        }

        public Object getReqData() {
            return reqData;
        }

        public int getReqId() {
            return reqId;
        }

        public void setReqData(Object reqData) {
            this.reqData = reqData;
        }

        public void setReqId(int reqId) {
            this.reqId = reqId;
        }

    }

}
