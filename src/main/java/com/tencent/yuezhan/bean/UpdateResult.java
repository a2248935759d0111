/*
 * Wraps an update-check response as a status value and a list of UpdateLog entries.
 */
package com.tencent.yuezhan.bean;

import java.io.Serializable;
import java.util.List;

public class UpdateResult implements Serializable {

    private static final long serialVersionUID = 1L;
    private int status;//服务器响应状态
    private List<UpdateLog> data;

    public List<UpdateLog> getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setData(List<UpdateLog> data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
