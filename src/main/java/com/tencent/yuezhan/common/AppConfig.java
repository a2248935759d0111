/*
 * Holds app-wide constants (broadcast action names, preference keys, activity and network request
 * codes, storage paths) and a process-wide singleton over one private SharedPreferences file.
 * Callers get the shared instance through getInstance, then read and write typed values; each
 * write is committed at once with commit(). User name and password go through EncAdapter: encoded
 * on every write and decoded on read when the stored text is non-empty. Most string getters fall
 * back to the empty string when a key is absent.
 */
package com.tencent.yuezhan.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.yuezhan.adapter.EncAdapter;

public class AppConfig
{
    public static final String TAG = "QQ";
    public static final boolean DEBUG = true;
    /**
     * Evaluated once, when the class loads; the image and update directories add a trailing slash,
     * so callers can append a file name directly.
     */
    public static final String DEFINE_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String DEFINE_PATH_IMG = DEFINE_ROOT_PATH + "/yuezhan/photo/";
    public static final String DEFINE_PATH_UPDATE = DEFINE_ROOT_PATH + "/yuezhan/update/";
    
    // broadcast
    public static final String BC_FINISH_SPLASH_ACTIVITY = "BC_FINISH_SPLASH_ACTIVITY";
    public static final String BC_LOGIN_WX_SUCCEED = "BC_LOGIN_WX_SUCCEED";
    public static final String BC_LOGIN_QQ_SUCCEED = "BC_LOGIN_QQ_SUCCEED";
    public static final String BC_LOGIN_QQ_FAILED = "BC_LOGIN_QQ_FAILED";
    public static final String BC_LOGIN_SERVER_SUCCEED = "BC_LOGIN_SERVER_SUCCEED";
    public static final String BC_LOGOUT_SERVER = "BC_LOGOUT_SERVER";
    public static final String BC_UPDATE_USER_HEAD = "BC_UPDATE_USER_HEAD";
    public static final String BC_UPDATE_SPORT_TAG = "BC_UPDATE_SPORT_TAG";
    public static final String BC_UPDATE_CITY = "BC_UPDATE_CITY";
    public static final String BC_PUSH_ARRIED = "BC_PUSH_ARRIED";
    public static final String BC_PERMISSION = "com.tencent.yuezhan.permission.BROADCAST";
    public static final String BC_UPLOAD_PICTURE_SUCCEED = "BC_UPLOAD_PICTURE_SUCCEED";
    public static final String BC_BAIDU_LOCATION_GOT = "BC_BAIDU_LOCATION_GOT";
    public static final String BC_CITY_LOCATION_GOT = "BC_CITY_LOCATION_GOT";
    public static final String BC_UPDATE_AFTER_RECEIVE_PUSH = "BC_UPDATE_AFTER_RECEIVE_PUSH";
    
    // 定位城市
    private static final String DEFINE_CITY_ID = "DEFINE_CITY_ID";
    
    /**
     * Private keys used only by the named accessors below, so they stay out of the generic
     * getString/setString callers' key space unless passed in by value.
     */
    private static final String VERSION = "version";
    private static final String TIME = "time";
    private static final String DATA_CITY = "_city";
    private static final String BAIDU_CITy = "BAIDU_CITY";
    
    private static final String TIMESAMP = "timesamp";
    private static final String SIMPLE_CLIMATE = "simple_climate";
    private static final String SIMPLE_TEMP = "simple_temp";
    
    // shared preference
    public static final String DEFINE_SP_NAME = "Yuezhan";
    public static final String DEFINE_SP_DEFAULT = "";
    /**
     * Separator for list-like preference values; the two defaults below use it, giving four push
     * flags and eleven sport ids.
     */
    public static final String DEFINE_SPLIT = ";";
    
    // 页面，分页信息
    public static final int DEFINE_PAGE_SIZE = 20;
    public static final int GAME_ORDER_TYPE_LATEST = 0;
    public static final int GAME_ORDER_TYPE_GOING = 1;
    public static final int SHOWING_GAME_ALL = -1;
    public static final String DEFINE_INTENT_TYPE = "INTENT_TYPE";
    public static final String DEFINE_DEFAULT_PUSH_SETTING = "1;1;1;1";
    public static final String DEFINE_DEFAULT_SPROT_SORT = "1;2;3;4;5;6;7;8;9;10;0";
    public static final int DEFINE_SHOW_SPORT_SIZE = 4;
    public static final String DEFINE_UPDATE_MAIN_GAME = "INTENT_UPDATE_MAIN_GAME";
    
    // sharedpreference keys
    public static final String SP_USER_OPENID = "SP2003";
    public static final String SP_PASSWORD = "SP2002";
    public static final String SP_USERTYPE = "SP2004";
    public static final String SP_LAST_UPDATE_CHECK_TIME = "SP2028";
    public static final String SP_PUSH_GAME_ID = "SP2029";
    public static final String SP_PUSH_GAME_TEXT = "SP2030";
    public static final String SP_AUTO_LOGIN = "SP2031";
    public static final String SP_FORCE_UPDATE = "SP2032";
    public static final String SP_XG_TOKEN = "SP2033";
    public static final String SP_PUSH_AUTO_RUN = "SP2034";
    public static final String SP_APP_LAUNCH_TIME = "SP2035";
    public static final String SP_APP_COMMENT_DISPLAY = "SP2036";
    public static final String SP_LAST_SHOW_SPLASH_TIME = "SP20288";
    
    // def for activiy res
    public static final int INTENT_EDIT_STADIUM = 203;
    public static final int INTENT_STADIUM_DETAIL = 204;
    public static final int INTENT_SELECT_CITY = 206;
    public static final String DEFINE_IS_SHARE_GAME = "DEFINE_IS_SHARE_GAME";
    public static final String DEFINE_NEW_GAME_ID = "DEFINE_NEW_GAME_ID";
    public static final String MAP_POSITION = "MAP_POSITION";
    public static final String MAP_PAGE = "MAP_PAGE";
    public static final String MAP_GAME_ID = "MAP_GAME_ID";
    
    // request code
    public static final int REQ_ADD_REPLY = 501;
    public static final int REQ_GET_STADIUM = 502;
    public static final int REQ_GET_PERSON = 503;
    public static final int REQ_GET_REPLY = 500;
    public static final int REQ_LOGIN_SERVER = 101;
    public static final int REQ_REGISTER_SERVER = 102;
    public static final int REQ_UPDATE_PROFILE = 307;
    public static final int REQ_STADIUM_LIST = 306;
    public static final int REQ_STADIUM_MY_LIST = 3061;
    public static final int REQ_POST_SUGGESTION = 308;
    public static final int REQ_UPDATE_CLASSES = 309;
    public static final int REQ_UPDATE_CONTACT_PUB = 310;
    public static final int REQ_UPDATE_PUSH = 311;
    public static final int REQ_ADD_STADIUM = 312;
    public static final int REQ_ADD_STADIUM_COLLECTION = 314;
    public static final int REQ_EDIT_STADIUM = 313;
    public static final int REQ_LOGOFF_SERVER = 316;
    public static final int REQ_UPDATE_TOKEN = 315;
    
    public static final int REQ_GAME_LIST = 202;
    
    public static final int REQ_GAME_DETAIL = 208;
    
    public static final int REQ_CHECK_UPDATE = 209;
    
    public final static int REQ_JOIN_GAME = 203;
    
    public final static int REQ_QUIT_GAME = 204;
    
    public final static int REQ_START_GAME = 205;
    
    public final static int REQ_UPDATE_PHONE = 206;
    public final static int REQ_CREATE_GAME = 207;
    
    public static final int REQ_CHECK_PHONE = 210;
    
    public static final int REQ_DIANPING_DATA_TEST = 400;
    
    /**
     * Context from the first getInstance call only; the singleton keeps it for its whole life.
     */
    private Context mContext;
    private SharedPreferences mPrefs;
    private static AppConfig instance;
    /**
     * Shared codec for the user name and password values; obtained once in the constructor with
     * the same context.
     */
    private EncAdapter enc;
    
    /**
     * Opens the file named by DEFINE_SP_NAME in MODE_PRIVATE, so every accessor below works on the
     * same preference set.
     */
    private AppConfig(Context context)
    {
        this.mContext = context;
        mPrefs = this.mContext.getSharedPreferences(DEFINE_SP_NAME, Context.MODE_PRIVATE);
        enc = EncAdapter.getInstance(context);
    }
    
    /**
     * Creates the instance lazily on the first call; any context passed on later calls is ignored.
     */
    public static AppConfig getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AppConfig(context);
        }
        return instance;
    }
    
    /**
     * Removal does not depend on the stored type, so this and delString behave the same for any
     * key.
     */
    public void delBoolean(String key)
    {
        mPrefs.edit().remove(key).commit();
    }
    
    public void delString(String key)
    {
        mPrefs.edit().remove(key).commit();
    }

    public String getBaiduCityName()
    {
        return mPrefs.getString(BAIDU_CITy, DEFINE_SP_DEFAULT);
    }

    public boolean getBoolean(String key, boolean defValue)
    {
        return mPrefs.getBoolean(key, defValue);
    }

    public String getCityId()
    {
        return mPrefs.getString(DEFINE_CITY_ID, DEFINE_SP_DEFAULT);
    }

    public String getCityName()
    {
        return mPrefs.getString(DATA_CITY, DEFINE_SP_DEFAULT);
    }

    public int getInt(String key)
    {
        return mPrefs.getInt(key, 0);
    }
    
    /**
     * An empty stored value, including a key that was never written, is returned as "" without
     * calling decode; anything else is decoded before it is returned.
     */
    public String getPassword()
    {
        String pwd = mPrefs.getString(SP_PASSWORD, DEFINE_SP_DEFAULT);
        if (!TextUtils.isEmpty(pwd)) {
            pwd = enc.decode(pwd);
        }
        return pwd;
    }

    /**
     * Unlike the other string getters, the fallback here is "N/A" rather than the empty string.
     */
    public String getSimpleClimate()
    {
        return mPrefs.getString(SIMPLE_CLIMATE, "N/A");
    }

    public String getSimpleTemp()
    {
        return mPrefs.getString(SIMPLE_TEMP, DEFINE_SP_DEFAULT);
    }

    /**
     * Returns the raw stored text, so reading SP_USER_OPENID or SP_PASSWORD here gives the encoded
     * form, not the value getUserName or getPassword would return.
     */
    public String getString(String key)
    {
        return mPrefs.getString(key, DEFINE_SP_DEFAULT);
    }

    public String getTime()
    {
        return mPrefs.getString(TIME, DEFINE_SP_DEFAULT);
    }

    /**
     * When nothing has been saved, the current time is returned, so a first read gives "now"
     * rather than 0.
     */
    public long getTimeSamp()
    {
        return mPrefs.getLong(TIMESAMP, System.currentTimeMillis());
    }
    
    /**
     * Mirrors getPassword: an empty stored value skips decoding; otherwise the encoded open id is
     * decoded.
     */
    public String getUserName()
    {
        String userName = mPrefs.getString(SP_USER_OPENID, DEFINE_SP_DEFAULT);
        if (!TextUtils.isEmpty(userName)) {
            userName = enc.decode(userName);
        }
        return userName;
    }

    /**
     * Returns 0 when no user type has been saved.
     */
    public int getUserType()
    {
        return mPrefs.getInt(SP_USERTYPE, 0);
    }

    public int getVersion()
    {
        // Returns -1 when no version has been saved.
        return mPrefs.getInt(VERSION, -1);
    }

    public String getXgToken()
    {
        return mPrefs.getString(SP_XG_TOKEN, DEFINE_SP_DEFAULT);
    }

    public void setBaiduCityName(String value)
    {
        mPrefs.edit().putString(BAIDU_CITy, value).commit();
    }

    /**
     * commit() writes synchronously and returns a success flag, which every setter here discards.
     */
    public void setBoolean(String key, boolean value)
    {
        mPrefs.edit().putBoolean(key, value).commit();
    }

    public void setCityId(String value)
    {
        mPrefs.edit().putString(DEFINE_CITY_ID, value).commit();
    }

    public void setCityName(String value)
    {
        mPrefs.edit().putString(DATA_CITY, value).commit();
    }

    public void setInt(String key, int value)
    {
        mPrefs.edit().putInt(key, value).commit();
    }
    
    /**
     * The value is always encoded before it is stored, even when it is empty; getPassword decodes
     * only when the stored text is non-empty.
     */
    public void setPassword(String value)
    {
        mPrefs.edit().putString(SP_PASSWORD, enc.encode(value)).commit();
    }

    public void setSimpleClimate(String climate)
    {
        mPrefs.edit().putString(SIMPLE_CLIMATE, climate).commit();
    }

    public void setSimpleTemp(String temp)
    {
        mPrefs.edit().putString(SIMPLE_TEMP, temp).commit();
    }

    /**
     * Stores the value as given; writing SP_USER_OPENID or SP_PASSWORD here skips encoding, and
     * the matching getter would then decode plain text.
     */
    public void setString(String key, String value)
    {
        mPrefs.edit().putString(key, value).commit();
    }

    public void setTime(String time)
    {
        mPrefs.edit().putString(TIME, time).commit();
    }

    /**
     * Once set, getTimeSamp returns this value instead of the current time.
     */
    public void setTimeSamp(long timeSamp)
    {
        mPrefs.edit().putLong(TIMESAMP, timeSamp).commit();
    }
    
    /**
     * Encoded with the same codec as the password; getUserName reverses it.
     */
    public void setUserName(String value)
    {
        mPrefs.edit().putString(SP_USER_OPENID, enc.encode(value)).commit();
    }

    public void setUserType(int userType)
    {
        mPrefs.edit().putInt(SP_USERTYPE, userType).commit();
    }

    public void setVersion(int version)
    {
        mPrefs.edit().putInt(VERSION, version).commit();
    }

    /**
     * A null or empty token is ignored and the earlier token stays stored; delString(SP_XG_TOKEN)
     * is the way to clear it.
     */
    public void setXgToken(String token)
    {
        if (!TextUtils.isEmpty(token)) {
            mPrefs.edit().putString(SP_XG_TOKEN, token).commit();
        }
    }
}
