/*
 * Holds the response of an upload call: a code, a message and a nested body with the stored
 * filename. It can turn that filename into a full image url. The static getImgUrl is also used by
 * Stadium.getFace, and the instance getImgUrl passes it the body's filename, or null when there is
 * no body. toString writes the whole object, body included, as JSON with Gson.
 */
package com.tencent.yuezhan.bean;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.yuezhan.adapter.EncAdapter;

import java.io.Serializable;

public class UploadResult implements Serializable {
    private static final long serialVersionUID = -2242613810074069865L;
    private String      code;
    private DataBody    data;
    private String      message;

    /**
     * A private inner, non-static class, so each instance belongs to an enclosing UploadResult.
     */
    private class DataBody implements Serializable {
        private static final long serialVersionUID = -2903805202964816260L;
        public String filename;

        public DataBody() {}

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

    }

    public String getCode() {
        return code;
    }

    public DataBody getData() {
        return data;
    }

    public String getImg() {
        // Returns "" only when data is null; a body whose filename is null returns null here,
        // while getImgUrl turns the same case into "".
        return null != data? data.getFilename(): "";
    }

    public String getImgUrl(Context context) {
        return getImgUrl(context, null != data ? data.getFilename() : null);
    }

    /**
     * Relative file names are prefixed with the server base url.
     */
    public static String getImgUrl(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            // Any value containing "http:" or "https:" is kept; others, e.g. "a.jpg", become base +
            // "/a.jpg".
            if (!url.contains("http:") && !url.contains("https:")) {
                url = EncAdapter.getInstance(context).getOldUrl() + "/" + url;
            }
            return url;
        }
        // Returned when there is no data or the filename is empty.
        return "";
    }

    public String getMessage() {
        return message;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(DataBody data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Creates a new Gson on each call; Gson reads the fields by reflection, so the nested
        // filename appears under "data".
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
