/*
 * Application object set up before any screen. onCreate prepares the image loader with three
 * display styles and starts a one-time network location whose city name goes to AppConfig. At run
 * time it holds the logged-in user, falling back to an empty User. It also holds two hand-off
 * slots that screens use to pass values: a keyed map and a single page object. Login methods store
 * the user in memory, in UserDao and in AppConfig, then broadcast so other screens refresh. It
 * also builds sport and tag lists from the user's settings, shows notifications and loads images
 * with the prepared options.
 */
package com.tencent.yuezhan.common;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.yuezhan.R;
import com.tencent.yuezhan.bean.DragItem;
import com.tencent.yuezhan.bean.UploadResult;
import com.tencent.yuezhan.bean.User;
import com.tencent.yuezhan.dao.SportDao;
import com.tencent.yuezhan.dao.UserDao;
import com.tencent.yuezhan.helper.CityHelper;
import com.tencent.yuezhan.helper.UiHelper;
import com.tencent.yuezhan.view.MainActivity;
import com.tencent.yuezhan.view.game.GameDetailActivity;
import com.tencent.yuezhan.view.login.LoginActivity;
import com.tencent.yuezhan.xg.NotifyReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The application: the login user, data handed between screens, images and notifications.
 */
public class AppContext extends Application {

    private static final String CHANNEL_ID = "yuezhan";

    private User loginUser;
    /**
     * Shared by all screens; a value stays until a getData call removes it.
     */
    private final Map<String, Object> mData = new HashMap<String, Object>();
    /**
     * One untyped slot; each putPageData call replaces the last value.
     */
    private Object mPageData;
    private String imgUrl = "";
    private DisplayImageOptions mFaceOptions;
    private DisplayImageOptions mRoundOptions;
    private DisplayImageOptions mRectOptions;
    private Geocoder mGeocoder;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any display method, since they all go through ImageLoader.getInstance().
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The face and round styles differ only in corner radius, 1000 against 12. All three show
        // their default drawable while loading, for an empty URL and on failure.
        mFaceOptions = options(R.drawable.default_stadium_head).displayer(new RoundedBitmapDisplayer(1000)).build();
        mRoundOptions = options(R.drawable.default_stadium_head).displayer(new RoundedBitmapDisplayer(12)).build();
        mRectOptions = options(R.drawable.default_stadium).build();
        locate();
    }

    /**
     * Locates the device once by network and names its city, the located city that SelectCityActivity
     * offers: stored with setBaiduCityName and announced by BC_BAIDU_LOCATION_GOT.
     */
    private void locate() {
        mGeocoder = new Geocoder(this, Locale.CHINA);
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Asks for one fix only, from the network provider; a null looper delivers it on the
        // calling thread's looper, here the main thread.
        manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                // Geocoding may block on network I/O, so it runs on its own thread.
                new Thread() {
                    @Override
                    public void run() {
                        nameCity(location);
                    }
                }.start();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, null);
    }

    private void nameCity(Location location) {
        try {
            // Asks for a single address for the fix.
            List<Address> found = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            String city = found.isEmpty() ? null : found.get(0).getLocality();
            // A missing or empty locality stores nothing and sends no broadcast; "X市" is stored as
            // "X".
            if (!TextUtils.isEmpty(city)) {
                // The bundled city list names a city without its "市".
                AppConfig.getInstance(this).setBaiduCityName(city.endsWith("市") ? city.substring(0, city.length() - 1)
                        : city);
                sendBroadcast(new Intent(AppConfig.BC_BAIDU_LOCATION_GOT));
            }
        } catch (IOException e) {
            // No city is named while the geocoding service cannot be reached.
        }
    }

    private static DisplayImageOptions.Builder options(int defaultImage) {
        return new DisplayImageOptions.Builder().showImageOnLoading(defaultImage).showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage).cacheInMemory(true).cacheOnDisk(true);
    }

    public User getLoginUser() {
        // Never null: when logged out, a fresh empty User is returned and not kept, so changes to
        // it are lost.
        return loginUser != null ? loginUser : new User();
    }

    public void setLoginUser(User user) {
        loginUser = user;
    }

    public String getLoginUserId() {
        // Empty, never null, when there is no user or no id.
        return loginUser == null || loginUser.getUserId() == null ? "" : loginUser.getUserId();
    }

    /**
     * With prompt, a user who is not logged in is told so and offered the login screen.
     */
    public boolean isLogin(boolean prompt) {
        boolean login = !TextUtils.isEmpty(getLoginUserId());
        if (!login && prompt) {
            UiHelper.ToastMessage(this, "请先登录");
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an Activity.
            startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return login;
    }

    /**
     * Keeps the user, remembers it for the next start's auto-login and tells the screens.
     */
    public void loginSucceed(Activity act, User user, String password, int userType, boolean redirect) {
        // The user is set and saved before the broadcast, so receivers read the new login. The
        // openId is stored as the user name, and a null password as empty.
        setLoginUser(user);
        UserDao.getInstance(this).updateUser(user);
        AppConfig config = AppConfig.getInstance(this);
        config.setUserName(user.getOpenId());
        config.setPassword(password == null ? "" : password);
        config.setUserType(userType);
        config.setBoolean(AppConfig.SP_AUTO_LOGIN, true);
        sendBroadcast(new Intent(AppConfig.BC_LOGIN_SERVER_SUCCEED));
        if (redirect) {
            redirectToMain(act);
        }
    }

    public void redirectToMain(Activity act) {
        // CLEAR_TOP reuses a running MainActivity and closes the screens above it. The splash
        // screen is told by broadcast to close, and the caller finishes itself.
        act.startActivity(new Intent(act, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        act.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        sendBroadcast(new Intent(AppConfig.BC_FINISH_SPLASH_ACTIVITY));
        act.finish();
    }

    public void updateUserInfo(User user) {
        // Null is ignored, leaving the current user as it is.
        if (user == null) {
            return;
        }
        setLoginUser(user);
        UserDao.getInstance(this).updateUser(user);
        sendBroadcast(new Intent(AppConfig.BC_UPDATE_USER_HEAD));
    }

    public void putData(String key, Object value) {
        mData.put(key, value);
    }

    public Object getData(String key, boolean remove) {
        // With remove true the value is taken out, so a hand-off is read once.
        return remove ? mData.remove(key) : mData.get(key);
    }

    public void putPageData(Object data) {
        mPageData = data;
    }

    public Object getPageData(boolean remove) {
        Object data = mPageData;
        if (remove) {
            mPageData = null;
        }
        return data;
    }

    public void goToGameDetailByPush(Activity act, String gameId) {
        // Clears any position left by an earlier hand-off, so only the game id travels to the
        // detail screen.
        mData.remove(AppConfig.MAP_POSITION);
        putData(AppConfig.MAP_GAME_ID, gameId);
        act.startActivity(new Intent(act, GameDetailActivity.class));
        act.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * The user's sports in their order, "其他" last; a new list on every call.
     */
    public List<DragItem> getClasses() {
        // An empty or missing setting falls back to the default sort string.
        String order = loginUser == null || TextUtils.isEmpty(loginUser.getPropclasses())
                ? AppConfig.DEFINE_DEFAULT_SPROT_SORT : loginUser.getPropclasses();
        Map<Integer, String> names = new HashMap<Integer, String>();
        for (DragItem item : SportDao.initDefaultSport(getLoginUserId())) {
            names.put(item.getId(), item.getName());
        }
        List<DragItem> list = new ArrayList<DragItem>();
        boolean other = false;
        // Id 0 is held back and appended last; unknown ids and non-numbers are skipped, and a
        // repeated id is added again. Sort is the 1-based place in the list, and only the first
        // DEFINE_SHOW_SPORT_SIZE get show flag 1. With known ids 3, 0, 5 and a size of 1, 3 gets
        // sort 1 and is shown, 5 gets sort 2 and is hidden, and 0 gets sort 3 and is hidden.
        for (String id : order.split(AppConfig.DEFINE_SPLIT)) {
            try {
                int sport = Integer.parseInt(id.trim());
                if (sport == 0) {
                    other = true;
                } else if (names.containsKey(sport)) {
                    list.add(new DragItem(sport, getLoginUserId(), 0, names.get(sport), list.size() + 1,
                            list.size() < AppConfig.DEFINE_SHOW_SPORT_SIZE ? 1 : 0));
                }
            } catch (NumberFormatException e) {
                // skips what is no sport id
            }
        }
        // The other entry is added whenever any sport was found or 0 appeared, so only an order
        // with no usable id gives an empty list.
        if (other || !list.isEmpty()) {
            list.add(new DragItem(0, getLoginUserId(), 0, names.get(0), list.size() + 1, 0));
        }
        return list;
    }

    /**
     * The user's own tags; a new list on every call.
     */
    public List<DragItem> getTags() {
        List<DragItem> list = new ArrayList<DragItem>();
        if (loginUser != null && !TextUtils.isEmpty(loginUser.getPropcustom())) {
            String[] tags = loginUser.getPropcustom().split(AppConfig.DEFINE_SPLIT);
            for (int i = 0; i < tags.length; i++) {
                if (!TextUtils.isEmpty(tags[i])) {
                    // Id and sort are the index after splitting plus one, so skipped empty entries
                    // leave gaps: entries a, empty, b give ids 1 and 3.
                    list.add(new DragItem(i + 1, getLoginUserId(), 1, tags[i], i + 1, 1));
                }
            }
        }
        return list;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        // Null is stored as empty, so getImgUrl never returns null.
        this.imgUrl = imgUrl == null ? "" : imgUrl;
    }

    /**
     * The chosen city; the city list is made ready for the screens that show it.
     */
    public String getCityName() {
        CityHelper helper = CityHelper.getInstance(this);
        // Loads the city list once, on the first call that finds none; the name itself comes from
        // AppConfig either way.
        if (helper.getCityList() == null) {
            helper.prepareCityList();
        }
        return AppConfig.getInstance(this).getCityName();
    }

    public void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // A 50 ms pulse; when no vibrator service is returned, nothing happens.
            vibrator.vibrate(50);
        }
    }

    /**
     * A status-bar notification; tapping it hands realIntent to NotifyReceiver.
     */
    public void showNotification(Intent realIntent, String title, String text, int notificationId, int notiType) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, NotifyReceiver.class);
        // The real intent rides as an extra, and notiType goes under the key "notiId".
        intent.putExtra("realIntent", realIntent);
        intent.putExtra("notiId", notiType);
        // notificationId is both the request code and the notification id, so each id keeps its
        // own PendingIntent. A repeated id replaces the shown notification and, through
        // FLAG_UPDATE_CURRENT, its extras. FLAG_IMMUTABLE meets newer Android's rule that a
        // mutability flag be given.
        PendingIntent pending = PendingIntent.getBroadcast(this, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        // Channels exist from API 26 on; the channel's visible name is taken from this
        // notification's title.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText(text)
                .setContentIntent(pending).setAutoCancel(true);
        manager.notify(notificationId, builder.build());
    }

    public void displayFaceSmall(String url, ImageView view) {
        // Small, normal and big faces all load the same way, with the round face options.
        displayFaceNormal(url, view);
    }

    public void displayFaceNormal(String url, ImageView view) {
        // The stored value is turned into a loadable URL by UploadResult.getImgUrl first.
        ImageLoader.getInstance().displayImage(UploadResult.getImgUrl(this, url), view, mFaceOptions);
    }

    public void displayFaceBig(String url, ImageView view) {
        displayFaceNormal(url, view);
    }

    public void displayLoginUserFace(ImageView view) {
        displayFaceNormal(getLoginUser().getProfile(), view);
    }

    public void displayRectImg(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(UploadResult.getImgUrl(this, url), view, mRectOptions);
    }

    public void displayRoundScaleImg(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(UploadResult.getImgUrl(this, url), view, mRoundOptions);
    }
}
