/*
 * Serializable comment on a game, with its author as a nested User; only the author, the text and
 * the creation time have getters, and the three id fields have none.
 */
package com.tencent.yuezhan.bean;

import java.io.Serializable;

/**
 * A comment on a game.
 */
public class Reply implements Serializable {

    private String id;
    private String gameId;
    private String userId;
    private String content;
    private String createTime;
    private User user;

    public User getUser() {
        return user;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
