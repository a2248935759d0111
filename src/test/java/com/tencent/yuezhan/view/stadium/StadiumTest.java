package com.tencent.yuezhan.view.stadium;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.ServerTest;
import com.tencent.yuezhan.TestEnv;
import com.tencent.yuezhan.bean.Stadium;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StadiumTest extends ServerTest {

    @Before
    public void setUp() {
        app.setLoginUser(register("alice", "13800000001"));
        inBeijing();
    }

    private int favourites() {
        return ((List<?>) data(server.route("/stadium/list", map("type", "1", "userId", "1001")))).size();
    }

    private Stadium serverStadium() {
        addStadium();
        return as(data(server.route("/stadium/detail", map("stadiumId", "301"))), Stadium.class);
    }

    private static void save(Activity activity, int edit, String text, int button) {
        ((EditText) activity.findViewById(edit)).setText(text);
        activity.findViewById(button).performClick();
    }

    @Test
    public void anAddedStadiumIsInTheUsersList() throws Exception {
        AddStadiumActivity add = Robolectric.buildActivity(AddStadiumActivity.class).setup().get();
        GridView sports = (GridView) add.findViewById(R.id.drag_sport);
        sports.performItemClick(sports.getChildAt(0), 0, 0);
        add.findViewById(R.id.btn_save_sport).performClick();
        save(add, R.id.edit_name, "朝阳公园球场", R.id.btn_save_name);
        save(add, R.id.edit_address, "朝阳公园南门", R.id.btn_save_address);
        add.findViewById(R.id.btn_header_right).performClick();
        confirm();

        StadiumManagerActivity manager = Robolectric.buildActivity(StadiumManagerActivity.class).setup().get();
        final ListView list = (ListView) manager.findViewById(R.id.list_stadium);
        TestEnv.waitFor(() -> {
            if (list.getAdapter() == null || list.getAdapter().getCount() == 0) {
                manager.findViewById(R.id.tx_hint_page).performClick();
                return false;
            }
            return true;
        });
        assertEquals("朝阳公园球场", ((Stadium) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void favouritingAndUnfavouriting() throws Exception {
        app.putPageData(serverStadium());
        StadiumDetailActivity detail = Robolectric.buildActivity(StadiumDetailActivity.class).setup().get();
        detail.findViewById(R.id.btn_favourite).performClick();
        TestEnv.waitFor(() -> favourites() == 1);
        detail.findViewById(R.id.btn_favourite).performClick();
        TestEnv.waitFor(() -> favourites() == 0);
    }

    @Test
    public void choosingFromTheDetailScreenReturnsTheStadium() {
        app.putPageData(serverStadium());
        Intent intent = new Intent(app, StadiumDetailActivity.class).putExtra("operation_type", 102);
        StadiumDetailActivity detail = Robolectric.buildActivity(StadiumDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.btn_select).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("工体", ((Stadium) shadowOf(detail).getResultIntent().getSerializableExtra("stadium")).getName());
    }

    @Test
    public void editingFromTheDetailScreenChangesTheStadium() throws Exception {
        // As at the app's start (SplashActivity), which readies the city list.
        app.getCityName();
        app.putPageData(serverStadium());
        StadiumDetailActivity detail = Robolectric.buildActivity(StadiumDetailActivity.class).setup().get();
        detail.findViewById(R.id.btn_header_right).performClick();
        Intent toEdit = shadowOf(detail).getNextStartedActivity();
        AddStadiumActivity edit = Robolectric.buildActivity(AddStadiumActivity.class, toEdit).setup().get();
        save(edit, R.id.edit_name, "工人体育场", R.id.btn_save_name);
        save(edit, R.id.edit_address, "工人体育场北路", R.id.btn_save_address);
        edit.findViewById(R.id.btn_header_right).performClick();
        confirm();
        TestEnv.waitFor(() -> "工人体育场".equals(((Map<?, ?>) data(server.route("/stadium/detail",
                map("stadiumId", "301")))).get("name")));
        assertEquals(1, ((List<?>) data(server.route("/stadium/list", map("type", "2", "userId", "1001")))).size());
    }
}
