/*
 * Holds a stadium record mapped by the Table and Column annotations to table t_stadium, plus views
 * derived on demand. Photos are kept in two forms: photoString, a ";"-joined column value, and
 * photos, a list with no column. getPhotos(Context) builds the list from the string once,
 * setPhotos rebuilds the string from a list, and getFace turns the first entry into an image url.
 * getSportName(Context) maps the ";"-joined indices in classes, or in propclasses when classes is
 * empty, to names from R.array.sports.
 */
package com.tencent.yuezhan.bean;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.adapter.EncAdapter;
import com.tencent.yuezhan.utils.db.annotation.Column;
import com.tencent.yuezhan.utils.db.annotation.Id;
import com.tencent.yuezhan.utils.db.annotation.Table;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

@Table(name = "t_stadium")
public class Stadium implements Serializable {

    @Column(name = "id", length = 4, type = "Integer")
    private int id;
    @Column(name = "stadiumId", length = 4, type = "Integer")
    private int stadiumId;
    @Column(name = "type", length = 4, type = "Integer")
    private int type = 0;
    @Column(name = "user_id", length = 20, type = "String")
    private String userId;
    @Column(name = "city_id", length = 20, type = "String")
    private String city_id;
    @Column(name = "district_id", length = 10, type = "Integer")
    private int districtId;
    @Column(name = "name", length = 50, type = "String")
    private String name;
    @Column(name = "propclasses", length = 50, type = "String")
    private String propclasses; //运动类型
    @Column(name = "classes", length = 50, type = "String")
    private String classes; //运动类型
    @Column(name = "sport_name", length = 20, type = "String")
    private String sportName;
    @Column(name = "photos", length = 200, type = "String")
    private String photoString;
    private List<String> photos; //场馆图片
    @Column(name = "address", length = 50, type = "String")
    private String address;
    @Column(name = "grade", length = 10, type = "String")
    private String grade;  //评分
    @Column(name = "intro", length = 1000, type = "String")
    private String intro;  //简介
    @Column(name = "traffic", length = 200, type = "String")
    private String traffic;  //交通
    @Column(name = "phone", length = 15, type = "String")
    private String phone;  //电话
    @Column(name = "longitude", length = 10, type = "String")
    private String longitude;  //经纬度
    @Column(name = "latitude", length = 10, type = "String")
    private String latitude;  //经纬度
    @Column(name = "price", length = 10, type = "String")
    private String price;  //价格
    @Column(name = "favorite", length = 4, type = "Integer")
    private String favorite;  //是否收藏
    @Column(name = "_index", length = 10, type = "")
    @Id
    private int index;

    /**
     * Each new instance starts with favorite "0" and grade "10", and every other string field
     * starts as null.
     */
    public Stadium() {
        super();
        this.favorite = "0";
        this.grade = "10";
    }

    public String getAddress() {
        return address;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getClasses() {
        return classes;
    }

    public int getDistrictId() {
        return districtId;
    }

    public String getFace(Context context) {
        // Runs the lazy build, so a stadium that has only photoString set still yields a face
        // image.
        if (photos == null) {
            getPhotos(context);
        }
        // The first photo goes through UploadResult.getImgUrl, which keeps values containing
        // "http:" or "https:" and prefixes the rest; when there are no photos the result is "".
        return photos != null && photos.size() > 0 ? UploadResult.getImgUrl(context, photos.get(0)) : "";
    }

    public String getFavorite() {
        return favorite;
    }

    /**
     * Reads the same field as getFavorite, and setFavourite writes the same field as setFavorite.
     */
    public String getFavourite() {
        return favorite;
    }

    public String getGrade() {
        return grade;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getIntro() {
        return intro;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhotoString() {
        return photoString;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public List<String> getPhotos(Context context) {
        // Builds the list only once. After photos is set, by this method or by setPhotos, later
        // calls return it unchanged and do not read photoString again.
        if (photos == null && !TextUtils.isEmpty(photoString)) {
            String[] strs = photoString.split(";");
            // Arrays.asList gives a fixed-size list backed by strs, so the set calls below work in
            // place, while add or remove would throw.
            photos = Arrays.asList(strs);
            String url = EncAdapter.getInstance(context).getOldUrl();
            if (photos != null) {
                for (int i = 0; i < photos.size(); i++) {
                    // For example, photoString "a.jpg;b.jpg" with base url B gives [B/a.jpg,
                    // B/b.jpg].
                    photos.set(i, url + "/" + photos.get(i));
                }
            }
        }
        return photos;
    }

    public String getPrice() {
        return price;
    }

    public String getPropclasses() {
        return propclasses;
    }

    public String getSportName() {
        return sportName;
    }

    public String getSportName(Context context) {
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(classes)) {
            // Copies propclasses into classes for good, so later calls and getClasses see the
            // copied value.
            classes = propclasses;
        }
        if (!TextUtils.isEmpty(classes)) {
            String[] strs = classes.split(";");
            String[] sports = context.getResources().getStringArray(R.array.sports);
            for (String str : strs) {
                // Each part must be a decimal integer, or Integer.parseInt throws
                // NumberFormatException; an index at or past the array length is skipped.
                int index = Integer.parseInt(str);
                if (sports.length > index) {
                    sb.append(sports[index] + "/");
                }
            }
        }
        String sport = sb.toString();
        if (!TextUtils.isEmpty(sport)) {
            // Drops the trailing "/". For example, classes "0;2;9" with a four-entry array yields
            // sports[0] + "/" + sports[2], and no matches give "".
            sport = sport.substring(0, sport.length() - 1);
        }
        return sport;
    }

    public int getStadiumId() {
        // The first read with stadiumId 0 copies id into stadiumId, and that copy is kept.
        if (stadiumId == 0) {
            stadiumId = id;
        }
        return stadiumId;
    }

    public String getTraffic() {
        return traffic;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setClasses(String classes) {
        this.classes = classes;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public void setFavourite(String favorite) {
        this.favorite = favorite;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhotoString(String photoString) {
        this.photoString = photoString;
    }

    /**
     * photos must be non-null, and an empty list leaves photoString unchanged. For example,
     * [a.jpg, b.jpg] gives "a.jpg;b.jpg". The list is stored as given, without the base-url prefix
     * that getPhotos(Context) adds.
     */
    public void setPhotos(List<String> photos) {
        this.photos = photos;
        StringBuilder sb = new StringBuilder();
        for (String str : photos) {
            sb.append(str + ";");
        }
        String photos2 = sb.toString();
        if (!TextUtils.isEmpty(photos2) && photos2.length() >= 1) {
            photoString = photos2.substring(0, photos2.length() - 1);
        }
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPropclasses(String propclasses) {
        this.propclasses = propclasses;
    }

    public void setSportName(String sportName) {
        this.sportName = sportName;
    }

    public void setStadiumId(int stadiumId) {
        this.stadiumId = stadiumId;
    }

    public void setTraffic(String traffic) {
        this.traffic = traffic;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
