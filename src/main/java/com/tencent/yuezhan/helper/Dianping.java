/*
 * Builds signed query strings for a web API and sends one fixed sample search through
 * AsyncHttpHelper. signKey computes the signature, and getQueryString puts appkey, sign and the
 * parameters into one string. getRealUrl uses this class's own key and secret and URL-encodes the
 * result as UTF-8. requestTestApi chains these and issues a GET with the progress view shown; the
 * response reaches whatever parser the given helper was built with.
 */
package com.tencent.yuezhan.helper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;

/**
 * 客户端SDK
 */
public class Dianping {


    private final static String appKey = "YOUR_APP_KEY";
    private final static String secret = "YOUR_APP_SECRET";

    private static Dianping instance;

    private Dianping(){

    }

    public static synchronized Dianping getInstance(){
        if (instance == null){
            instance = new Dianping();
        }
        return instance;
    }

    /**
     * 生成带签名的请求参数串
     *
     * @param appKey
     * @param secret
     * @param params
     * @return
     */
    public static String getQueryString(String appKey, String secret, Map<String, String> params) {
        final String signKey = signKey(appKey, secret, params);

        final StringBuilder queryString = new StringBuilder();
        queryString.append("appkey=").append(appKey).append("&sign=").append(signKey);

        // Parameters follow the map's iteration order and are appended unencoded. The order does
        // not affect the signature, which signKey computes over sorted names.
        for (Map.Entry<String, String> param : params.entrySet()) {
            queryString.append('&').append(param.getKey()).append('=').append(param.getValue());
        }

        return queryString.toString();
    }

    /**
     * 获取编码后的请求参数串
     *
     * @param url
     * @param params
     * @return
     */
    private  String getRealUrl(String url, Map<String, String> params) {
        // On a URIException the result stays empty, so requestTestApi then sends the base URL
        // followed only by "?".
        final String queryString = getQueryString(appKey, secret, params);
        String actualUrl = "";
        try {
            actualUrl = URIUtil.encodeQuery(queryString, "UTF-8");
        } catch (URIException e) {
        }

        return actualUrl;
    }

    /**
     * 算法sha1签名
     *
     * @param appKey
     * @param secret
     * @param params
     * @return
     */
    public static String signKey(String appKey, String secret, Map<String, String> params) {
        // Names are sorted so the signature does not depend on map order. For example, appKey k,
        // secret s and params {b=2, a=1} give the string ka1b2s, whose SHA-1 digest is returned as
        // uppercase hex.
        final String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);

        final StringBuilder paramsString = new StringBuilder();
        paramsString.append(appKey);
        for (final String key : keys) {
            paramsString.append(key).append(params.get(key));
        }
        paramsString.append(secret);

        return new String(Hex.encodeHex(DigestUtils.sha(paramsString.toString()))).toUpperCase();
    }

    /**
     * 请求客户端接口
     * @param dataHelper
     * @param requestId
     */
    public void requestTestApi(AsyncHttpHelper dataHelper, int requestId){
        final String url = "http://api.dianping.com/v1/business/find_businesses";

        //请求数据
        final Map<String, String> params = new HashMap<String, String>();
        params.put("city", "上海");
        params.put("latitude", "31.21524");
        params.put("longitude", "121.420033");
        params.put("category", "美食");
        params.put("region", "长宁区");
        params.put("limit", "20");
        params.put("radius", "2000");
        params.put("offset_type", "0");
        params.put("has_coupon", "1");
        params.put("has_deal", "1");
        params.put("keyword", "泰国菜");
        params.put("sort", "7");
        params.put("format", "json");

        String actualUrl = url+"?"+getRealUrl(url, params);

        //http请求
        dataHelper.getDataByGet(actualUrl, null, requestId, null, true);
    }
}
