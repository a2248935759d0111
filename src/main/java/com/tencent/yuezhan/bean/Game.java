/*
 * Holds one game: its schedule, people counts, cost, venue and list of partners. The partners list
 * is ordered, with its first element read as the hoster and the rest as joiners; getHoster,
 * getJoiners, getCreatorName and getCreatorPhone all depend on that order. Sport labels come from
 * the string array resource R.array.sports, indexed by sportType.
 */
package com.tencent.yuezhan.bean;

import android.content.Context;

import com.tencent.yuezhan.R;

import java.util.ArrayList;
import java.util.List;

public class Game {

    private int status;
    private String title;
    private List<String> photos;
    private int sportType;//项目
    private int point;//约战积分（发起人积分）
    private int chargeType;//AA制
    private int peopleCountMore;//活动总人数
    private int peopleCountLess;//活动缺人数
    private String remark;//备注
    private String createTime;//创建活动时间
    private String beginTime;//活动开始时间
    private int gameTime;//活动时长（分钟）
    private int deadLine;//离截报名时间 （分钟）
    private float costTotal;//总费用
    private String id;
    private String openId;//创建者openId
    private String userId;//创建者userId
    private int stadiumId;//场馆id
    private String stadiumName;//场馆名字
    private Stadium stadium;//场馆
    private String alertTime;//提醒时间
    private String isAlert;//是否提醒
    private int isTop;//是否置顶
    /**
     * Starts empty, but setPartners may set null; getHoster, getJoiners and getCreatorName accept
     * null, and getCreatorPhone does not.
     */
    private List<User> partners = new ArrayList<>();
    private boolean isOperating = false;//正在操作
    public String getAlertTime() {
        return alertTime;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public int getChargeType() {
        return chargeType;
    }

    public float getCostTotal() {
        return costTotal;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * The hoster's name, or "" for a game without partners.
     */
    public String getCreatorName() {
        return getHoster() == null ? "" : getHoster().getName();
    }

    public String getCreatorPhone() {
        // Reads position 0 directly, so the list needs at least one element; an empty list makes
        // get(0) throw IndexOutOfBoundsException, where getHoster would return null.
        return partners.get(0).getPhone();
    }

    public int getDeadLine() {
        return deadLine;
    }

    public int getGameTime() {
        return gameTime;
    }

    public User getHoster() {
        // Returns null for a null or empty list, and getCreatorName turns that null into "".
        return partners != null && partners.size() > 0 ? partners.get(0) : null;
    }

    public String getId() {
        return id;
    }

    public String getIsAlert() {
        return isAlert;
    }

    public int getIsTop() {
        return isTop;
    }

    public List<User> getJoiners() {
        // Returns a subList view starting at index 1, so writes to it reach partners, and
        // structural changes to partners afterwards invalidate it. For example, [A, B, C] gives
        // [B, C]. With zero or one partner, a new empty list comes back that is not connected to
        // partners.
        return partners != null && partners.size() > 1 ? partners.subList(1, partners.size()) : new ArrayList<>();
    }

    public String getOpenId() {
        return openId;
    }

    public List<User> getPartners() {
        return partners;
    }

    public int getPeopleCountLess() {
        return peopleCountLess;
    }

    public int getPeopleCountMore() {
        return peopleCountMore;
    }

    /**
     * The context is not used; returns the stored list, which stays null until setPhotos is
     * called.
     */
    public List<String> getPhotos(Context context) {
        return photos;
    }

    public int getPoint() {
        return point;
    }

    public String getRemark() {
        return remark;
    }

    public String getSportName(Context context) {
        // The resource array is loaded again on every call.
        String[] sports = context.getResources().getStringArray(R.array.sports);
        // For example, sportType 2 gives "[" + sports[2] + "]", and any value above 3 gives the
        // fixed "[其他]" label.
        return sportType > 3 ? "[其他]" : "[" + sports[sportType] + "]";
    }

    public String getSportNameWhite(Context context) {
        String[] sports = context.getResources().getStringArray(R.array.sports);
        // Uses the same range rule as getSportName with "白" inside the brackets, so sportType 1
        // gives "[" + sports[1] + "白]".
        return sportType > 3 ? "[其他白]" : "[" + sports[sportType] + "白]";
    }

    public int getSportType() {
        return sportType;
    }

    public String getSportTypeName(Context context) {
        // There is no range check here, unlike getSportName, so sportType must be a valid index
        // into the resource array.
        String[] sports = context.getResources().getStringArray(R.array.sports);
        return sports[sportType];
    }

    public Stadium getStadium() {
        return stadium;
    }

    public int getStadiumId() {
        return stadiumId;
    }

    public String getStadiumName() {
        return stadiumName;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle(Context context) {
        // Ignores both the context and the title field. It joins the stadium name, the
        // missing-people count and a fixed suffix, so name "Gym" with peopleCountLess 3 gives
        // "Gym3人约战".
        return getStadiumName() + peopleCountLess + "人约战";
    }

    public String getUserId() {
        return userId;
    }

    public boolean isOperating() {
        return isOperating;
    }

    public void setAlertTime(String alertTime) {
        this.alertTime = alertTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public void setCostTotal(float costTotal) {
        this.costTotal = costTotal;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDeadLine(int deadLine) {
        this.deadLine = deadLine;
    }

    public void setGameTime(int gameTime) {
        this.gameTime = gameTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsAlert(String isAlert) {
        this.isAlert = isAlert;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setOperating(boolean operating) {
        isOperating = operating;
    }

    public void setPartners(List<User> partners) {
        // Stores the caller's list reference, so the hoster and joiner order comes from it and
        // later changes to it show here.
        this.partners = partners;
    }

    public void setPeopleCountLess(int peopleCountLess) {
        this.peopleCountLess = peopleCountLess;
    }

    public void setPeopleCountMore(int peopleCountMore) {
        this.peopleCountMore = peopleCountMore;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public void setStadium(Stadium stadium) {
        this.stadium = stadium;
    }

    public void setStadiumId(int stadiumId) {
        this.stadiumId = stadiumId;
    }

    public void setStadiumName(String stadiumName) {
        this.stadiumName = stadiumName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
