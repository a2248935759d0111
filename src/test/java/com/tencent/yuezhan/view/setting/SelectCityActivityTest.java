/*
 * Tests the city picker: tapping a row returns the city as the activity result and also stores it
 * in AppConfig, and the search box filters the cities by pinyin. setUp readies the city list
 * through the app before the screen is built, since the screen reads that list when it is created.
 */
package com.tencent.yuezhan.view.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.TestEnv;
import com.tencent.yuezhan.bean.City;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.common.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectCityActivityTest {

    private AppContext app;
    private SelectCityActivity activity;

    @Before
    public void setUp() throws Exception {
        app = (AppContext) RuntimeEnvironment.getApplication();
        TestEnv.beginBehindSignCheck(app, "http://127.0.0.1:1");
        // As at the app's start (SplashActivity), which readies the city list.
        app.getCityName();
        activity = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
    }

    /**
     * Scans the adapter linearly for the city name. A missing city fails the test with an
     * AssertionError carrying that name.
     */
    private static int positionOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((City) list.getAdapter().getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void choosingACityStoresAndReturnsIt() {
        ListView list = (ListView) activity.findViewById(R.id.citys_list);
        int pos = positionOf(list, "上海");
        // The first child is passed only as the clicked view; the listener gets the position and
        // id of the chosen city, for example the index of 上海.
        list.performItemClick(list.getChildAt(0), pos, pos);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("上海", result.getStringExtra("select_city_name"));
        // 101020100 is the id paired with 上海 in the city list, and it must match both in the
        // result intent and in AppConfig.
        assertEquals("101020100", result.getStringExtra("select_city_id"));
        assertEquals("上海", AppConfig.getInstance(app).getCityName());
        assertEquals("101020100", AppConfig.getInstance(app).getCityId());
    }

    @Test
    public void searchFindsByPinyinAndShowsNothingForNoMatch() throws Exception {
        EditText search = (EditText) activity.findViewById(R.id.search_edit);
        final ListView results = (ListView) activity.findViewById(R.id.search_list);
        search.setText("zzz");
        // The search adapter may still be null before the first filter, hence the null check. A
        // pinyin with no match must give an empty list rather than keep old rows.
        TestEnv.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 0);

        search.setText("shang");
        // Only one city matches "shang".
        TestEnv.waitFor(() -> results.getAdapter().getCount() == 1);
        assertEquals("上海", ((City) results.getAdapter().getItem(0)).getName());
    }
}
