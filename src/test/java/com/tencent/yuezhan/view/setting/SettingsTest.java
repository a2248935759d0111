/*
 * Robolectric tests checking that settings screens send their changes to the test server, and that
 * the suggestion, update-check and Dianping screens react to its replies. Assertions read the
 * server's copy of the user through stored(), not the app's, so each setting is proven to have
 * arrived.
 */
package com.tencent.yuezhan.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.tencent.yuezhan.R;
import com.tencent.yuezhan.ServerTest;
import com.tencent.yuezhan.TestEnv;
import com.tencent.yuezhan.adapter.DragAdapter;
import com.tencent.yuezhan.helper.AsyncHttpHelper;
import com.tencent.yuezhan.view.stadium.DianpingActivity;
import com.tencent.yuezhan.widget.DragGrid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        // Registers alice and logs her in; stored() below assumes she received user id 1001.
        app.setLoginUser(register("alice", "13800000001"));
    }

    /**
     * Calls the server's /user/detail route in-process for user 1001 and returns one key from its
     * data map.
     */
    private Object stored(String key) {
        return ((Map<?, ?>) ((Map<?, ?>) server.route("/user/detail", map("userId", "1001"))).get("data")).get(key);
    }

    @Test
    public void eachSettingReachesTheServer() throws Exception {
        SettingPushActivity push = Robolectric.buildActivity(SettingPushActivity.class).setup().get();
        push.findViewById(R.id.switch_game_push).performClick();
        // After one tap on the game push switch, the server's proppush must read 1;0;1;1.
        TestEnv.waitFor(() -> "1;0;1;1".equals(stored("proppush")));

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.switch_phone).performClick();
        // Tapping the phone switch turns the pub flag off on the server.
        TestEnv.waitFor(() -> "0".equals(stored("pub")));

        SportManagerActivity sports = Robolectric.buildActivity(SportManagerActivity.class).setup().get();
        DragGrid grid = (DragGrid) sports.findViewById(R.id.drag_sport);
        ((DragAdapter) grid.getAdapter()).exchange(0, 1);
        sports.findViewById(R.id.tx_btn_right).performClick();
        // Accepts the confirmation dialog that the save button raises.
        confirm();
        // exchange(0, 1) swaps the first two sports, so the expected order differs from a rising
        // one only in its first pair. The wait is on the app's user, and the next line checks that
        // the server holds the same string.
        TestEnv.waitFor(() -> "2;1;3;4;5;6;7;8;9;10;0".equals(app.getLoginUser().getPropclasses()));
        assertEquals("2;1;3;4;5;6;7;8;9;10;0", stored("propclasses"));
    }

    @Test
    public void aSuggestionIsStoredAndAnEmptyOneRefused() throws Exception {
        SuggestionActivity suggestion = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        // An empty suggestion is refused at once with a toast, before any request.
        suggestion.findViewById(R.id.btn_commit).performClick();
        assertEquals("请填写您的建议！", ShadowToast.getTextOfLatestToast());

        ((EditText) suggestion.findViewById(R.id.ed_suggestion)).setText("希望多些球场");
        suggestion.findViewById(R.id.btn_commit).performClick();
        TestEnv.waitFor(() -> server.suggestionCount() == 1);
    }

    @Test
    public void theUpdateCheckSaysLatestThenOffersANewerVersion() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tx_update).performClick();
        // With no release on the server, the check answers "已是最新版本".
        TestEnv.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // The release notes use ## as a separator, which the dialog shows as a line break, as the
        // wait below expects.
        server.addRelease(20150201, "1.1", "yuezhan_1.1.apk", "修复##优化", false);
        setting.findViewById(R.id.tx_update).performClick();
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tx_content) != null
                && "修复\n优化".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tx_content))
                        .getText().toString()));
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.input_widget_btn_ok).performClick();
        Intent download = shadowOf(setting).getNextStartedActivity();
        // The download URL is built from the release's file name, yuezhan_1.1.apk.
        assertEquals("https://updates.example/yuezhan/share/yuezhan_1.1.apk", download.getDataString());
    }

    @Test
    public void theDianpingRequestGetsTheMatchingBusinesses() throws Exception {
        DianpingActivity dianping = Robolectric.buildActivity(DianpingActivity.class).setup().get();
        // Reflection reaches the activity's mHttper and its AsyncHttpClient, then proxies that
        // client through the test server's port so the Dianping request is answered locally.
        Field helper = DianpingActivity.class.getDeclaredField("mHttper");
        helper.setAccessible(true);
        Field client = AsyncHttpHelper.class.getDeclaredField("mHttpClient");
        client.setAccessible(true);
        ((AsyncHttpClient) client.get(helper.get(dianping))).setProxy("127.0.0.1", server.getPort());

        dianping.findViewById(R.id.btn_request).performClick();
        final TextView result = (TextView) dianping.findViewById(R.id.tx_result);
        TestEnv.waitFor(() -> result.getText().toString().contains("\"status\":\"OK\""));
        assertTrue(result.getText().toString().contains("泰国菜馆(长宁店)"));
        // Only businesses matching the request appear; the 朝阳店 entry must be filtered out.
        assertFalse(result.getText().toString().contains("朝阳店"));
    }
}
