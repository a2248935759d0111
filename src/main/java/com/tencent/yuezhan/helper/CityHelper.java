/*
 * Opens a city database copied out of the app's assets and builds a first-letter section index of
 * its cities. A single instance, made on the first getInstance call, opens the database in its
 * constructor. prepareCityList must run before getCityList, getSections, getPositions, getIndexer,
 * getMap or getCityNameById have data, and free drops those results and closes the database.
 * getCityDB reopens the database when it is null or closed.
 */
package com.tencent.yuezhan.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.nostra13.universalimageloader.utils.L;
import com.tencent.yuezhan.bean.City;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.common.AppContext;
import com.tencent.yuezhan.utils.db.CityDB;
import com.tencent.yuezhan.widget.ProgressView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityHelper {
    private static CityHelper instance;
    private Context mContext;
    private AppContext mAppContext;
    private AppConfig mAppConfig;
    private CityDB mCityDB;
    private List<City> mCityList;
    private Map<String, List<City>> mMap;
    //格式的正则表示
    private static final String FORMAT = "^[a-z,A-Z].*$";
    private List<String> mSections;
    private List<Integer> mPositions;
    private Map<String, Integer> mIndexer;
    private Activity mActivity;
    private ProgressView mProgress;

    private CityHelper(Context context){
        this.mContext = context;
        mAppContext = (AppContext) mContext.getApplicationContext();
        mAppConfig = AppConfig.getInstance(context);
        mCityDB = openCityDB();
    }

    public static synchronized CityHelper getInstance(Context context){
        if (instance == null) {

            instance = new CityHelper(context);
        }
        return instance;
    }

    /**
     * The asset is copied when the file is missing or the stored config version is below 0.
     * Afterwards the version is set to 1, so later opens copy again only if the file is gone. An
     * IOException during the copy prints the trace and exits the process.
     */
    private CityDB openCityDB() {
        String path = "/data"
                + Environment.getDataDirectory().getAbsolutePath()
                + File.separator + "com.tencent.yuezhan" + File.separator
                + "databases" + "city.db";
        File database = new File(path);


        if (!database.exists() || mAppConfig.getVersion() < 0) {
            L.d("db is not exists");

            // 从assets复制城市数据库
            try {
                InputStream is = mContext.getAssets().open("city.db");
                FileOutputStream fos = new FileOutputStream(database);
                byte[] buffer = new byte[1024];
                int count = 0;
                while((count = is.read(buffer)) != -1){
                    fos.write(buffer, 0, count);
                    fos.flush();
                }
                fos.close();
                is.close();

                mAppConfig.setVersion(1);
            } catch (IOException e) {
                e.printStackTrace();
                System.exit(0);
            }

        }
        return new CityDB(mContext, path);
    }

    public void free(){
        mCityList = null;
        mSections = null;
        mMap = null;
        mPositions = null;
        mIndexer = null;
        if(mCityDB != null &&mCityDB.isOpen()){
            mCityDB.close();
        }
        System.gc();
    }

    public synchronized CityDB getCityDB() {
        if (mCityDB == null || !mCityDB.isOpen()) {
            mCityDB = openCityDB();
        }
        return mCityDB;
    }

    public List<City> getCityList() {
        return mCityList;
    }

    /**
     * Scans mCityList linearly, comparing each city's number. When none matches, the literal
     * string "null" is returned, not a null reference.
     */
    public String getCityNameById(String cityId){
        String result = "null";
        for (City city : mCityList){
            if (city.getNumber().equals(cityId)){
                result = city.getName();
                break;
            }
        }
        return result;
    }

    public Map<String, Integer> getIndexer() {
        return mIndexer;
    }

    public Map<String, List<City>> getMap() {
        return mMap;
    }

    public List<Integer> getPositions() {
        return mPositions;
    }

    public List<String> getSections() {
        return mSections;
    }

    public boolean prepareCityList() {
        mCityList = new ArrayList<City>();
        mSections = new ArrayList<String>();
        mMap = new HashMap<String, List<City>>();
        mPositions = new ArrayList<Integer>();
        mIndexer = new HashMap<String, Integer>();

        mCityList = mCityDB.getAllCity();

        for (City city : mCityList) {
            // The first character of getPy() is uppercased and used as the section key; any
            // character FORMAT rejects puts the city under "#".
            String firstName = city.getPy().substring(0, 1).toUpperCase();
            if (firstName.matches(FORMAT)) {
                if (mSections.contains(firstName)) {
                    mMap.get(firstName).add(city);
                } else {
                    mSections.add(firstName);
                    List<City> list = new ArrayList<City>();
                    list.add(city);
                    mMap.put(firstName, list);
                }
            } else {
                if (mSections.contains("#")) {
                    mMap.get("#").add(city);
                } else {
                    mSections.add("#");
                    List<City> list = new ArrayList<City>();
                    list.add(city);
                    mMap.put("#", list);
                }
            }
        }
        // String order puts "#" before the letters, since '#' sorts below 'A'.
        Collections.sort(mSections);
        int position = 0;
        // Each section's start position is the running total of the earlier section sizes. For
        // example, # with 1 city, A with 2 and B with 3 give positions 0, 1, 3 and indexer {#=0,
        // A=1, B=3}. These positions count into the sections of mMap laid end to end, not into
        // mCityList, which keeps database order.
        for (int i = 0; i < mSections.size(); i++) {
            mIndexer.put(mSections.get(i), position);
            mPositions.add(position);
            position += mMap.get(mSections.get(i)).size();
        }
        return true;
    }

}
