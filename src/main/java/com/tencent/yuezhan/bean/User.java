/*
 * Holds a user profile mapped by the Table and Column annotations to table t_user with _index as
 * the id column. Counts of created games, joined games, saved stadiums and posts are kept as
 * strings. joinTime and isShowPhone carry no column annotation and change only through their
 * setters. Game keeps its partners as a list of these objects and reads name and phone from them.
 */
package com.tencent.yuezhan.bean;

import com.tencent.yuezhan.utils.db.annotation.Column;
import com.tencent.yuezhan.utils.db.annotation.Id;
import com.tencent.yuezhan.utils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "t_user")
public class User implements Serializable {

    @Column(name = "userId", length = 4, type = "Integer")
    private String userId;
    @Column(name = "id", length = 20, type = "Integer")
    private String id;
    @Column(name = "openId", length = 50, type = "String")
    private String openId;
    @Column(name = "name", length = 50, type = "String")
    private String name;
    @Column(name = "phone", length = 20, type = "String")
    private String phone;
    @Column(name = "sex", length = 4, type = "String")
    private String sex;
    @Column(name = "proppush", length = 10, type = "String")
    private String proppush;
    @Column(name = "propclasses", length = 50, type = "String")
    private String propclasses; //运动类型
    @Column(name = "propcustom", length = 50, type = "String")
    private String propcustom; //发起信息定制
    @Column(name = "profile", length = 100, type = "String")
    private String profile; //个人描述
    @Column(name = "mobile", length = 20, type = "String")
    private String mobile;

    @Column(name = "createGameCount", length = 5, type = "String")
    private String createGameCount; //创建的活动数
    @Column(name = "joinGameCount", length = 5, type = "String")
    private String joinGameCount; //参加的活动数
    @Column(name = "stadiumCount", length = 5, type = "String")
    private String stadiumCount; //场馆收藏数
    @Column(name = "pub", length = 5, type = "String")
    private String pub; //动态数
    private String joinTime; //入队时间

    @Column(name = "_index", length = 10, type = "")
    @Id
    private int index;

    /**
     * Defaults to false and has no column annotation; only setShowPhone changes it.
     */
    private boolean isShowPhone = false; // 展示手机号

    /**
     * userId, id and openId start as "" instead of null, so a new object has non-null values for
     * these three; every other string starts null, and the setters can still store null.
     */
    public User() {
        super();
        this.userId = "";
        this.id = "";
        this.openId = "";
    }

    public String getCreateGameCount() {
        return createGameCount;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getJoinGameCount() {
        return joinGameCount;
    }

    public String getJoinTime() {
        return joinTime;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPhone() {
        return phone;
    }

    public String getProfile() {
        return profile;
    }

    public String getPropclasses() {
        return propclasses;
    }

    public String getPropcustom() {
        return propcustom;
    }

    public String getProppush() {
        return proppush;
    }

    public String getPub() {
        return pub;
    }

    public String getSex() {
        return sex;
    }

    public String getStadiumCount() {
        return stadiumCount;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isShowPhone() {
        return isShowPhone;
    }

    public void setCreateGameCount(String createGameCount) {
        this.createGameCount = createGameCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setJoinGameCount(String joinGameCount) {
        this.joinGameCount = joinGameCount;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setPropclasses(String propclasses) {
        this.propclasses = propclasses;
    }

    public void setPropcustom(String propcustom) {
        this.propcustom = propcustom;
    }

    public void setProppush(String proppush) {
        this.proppush = proppush;
    }

    public void setPub(String pub) {
        this.pub = pub;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setShowPhone(boolean isShowPhone) {
        this.isShowPhone = isShowPhone;
    }

    public void setStadiumCount(String stadiumCount) {
        this.stadiumCount = stadiumCount;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
