/*
 * Carries a push message: the id of the game it refers to, a scene string, display text and a
 * numeric push id. It is Serializable with a fixed serialVersionUID, so it can be stored or passed
 * as one object.
 */
package com.tencent.yuezhan.bean;

import java.io.Serializable;

public class Push implements Serializable {

    private static final long serialVersionUID = 1716940023315926417L;
    private String gameId;
    private String scene;
    private String text;
    private long pushId;

    public String getGameId() {
        return gameId;
    }

    public long getPushId() {
        return pushId;
    }

    public String getScene() {
        return scene;
    }

    public String getText() {
        return text;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setPushId(long pushId) {
        this.pushId = pushId;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setText(String text) {
        this.text = text;
    }

}
