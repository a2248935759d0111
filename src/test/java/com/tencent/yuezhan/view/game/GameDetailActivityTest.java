/*
 * Robolectric tests of the game detail screen: joining, quitting and starting a game, replies,
 * pull refresh and its failure, sharing, and the joiner list. setUp registers alice and creates
 * game 5001 with inviteSum 1, which the full-game test relies on. open() reaches the screen the
 * way a push does and waits for the join button as the sign that the game has loaded. partners()
 * and game() read the game back from /game/detail, so assertions check the server's state as well
 * as the screen. Two tests stop the server to reach the failure and not-yet-loaded paths; one of
 * them also lowers the HTTP client's retries through reflection.
 */
package com.tencent.yuezhan.view.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.tencent.yuezhan.R;
import com.tencent.yuezhan.ServerTest;
import com.tencent.yuezhan.TestEnv;
import com.tencent.yuezhan.bean.Reply;
import com.tencent.yuezhan.bean.User;
import com.tencent.yuezhan.helper.AsyncHttpHelper;
import com.tencent.yuezhan.view.setting.HomeActivity;
import com.tencent.yuezhan.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GameDetailActivityTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        register("alice", "13800000001");
        addStadium();
        server.route("/game/create", map("inviter", "1001", "gameTime", "2099-06-01T18:00:00.000Z", "gameType", "1",
                "address", "301", "inviteSum", "1", "title", "周末踢球"));
    }

    /** Opens the game the way a push does, and waits for it to load. */
    private GameDetailActivity open() throws Exception {
        // The detail activity is built without an intent, so it relies on this push call, made
        // from a throwaway activity, for the game id.
        app.goToGameDetailByPush(Robolectric.buildActivity(Activity.class).setup().get(), "5001");
        final GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class).setup().get();
        TestEnv.waitFor(() -> TestEnv.shown(detail, R.id.btn_join));
        return detail;
    }

    private List<?> partners() {
        return (List<?>) game("partners");
    }

    @Test
    public void joiningTheGameAddsTheUserToItsJoiners() throws Exception {
        app.setLoginUser(register("bobby", "13900000002"));
        GameDetailActivity detail = open();
        detail.findViewById(R.id.btn_join).performClick();
        confirm();
        TestEnv.waitFor(() -> partners().size() == 2);
    }

    @Test
    public void aFullGameRefusesAnotherJoiner() throws Exception {
        // bobby joins on the server directly. With inviteSum 1, the game then has two partners,
        // counting alice, and carol's join through the screen is refused with "名额已满" while the
        // count stays at 2.
        server.route("/game/join", map("userId", register("bobby", "13900000002").getUserId(), "gameId", "5001"));
        app.setLoginUser(register("carol", "13700000003"));
        GameDetailActivity detail = open();
        detail.findViewById(R.id.btn_join).performClick();
        confirm();
        TestEnv.waitFor(() -> "名额已满".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, partners().size());
    }

    private void confirm(GameDetailActivity detail, int button) {
        detail.findViewById(button).performClick();
        // The click alone does not send the request; confirm() follows each of these buttons.
        confirm();
    }

    private Object game(String key) {
        // data() takes the payload out of the route's reply before the key is looked up.
        return ((Map<?, ?>) data(server.route("/game/detail", map("gameId", "5001")))).get(key);
    }

    /** alice's reply on her game, shown to bobby on the game's screen. */
    private ListView showReply(GameDetailActivity[] holder) throws Exception {
        // alice's reply is stored before bobby opens the game, so it arrives with the first load.
        // holder hands the opened activity back alongside the list.
        server.route("/reply/add", map("gameId", "5001", "userId", "1001", "content", "谁来？"));
        app.setLoginUser(register("bobby", "13900000002"));
        holder[0] = open();
        final ListView list = (ListView) holder[0].findViewById(R.id.listview);
        // Header and footer views are counted by the adapter, so they are subtracted to count
        // replies only.
        TestEnv.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        return list;
    }

    @Test
    public void repliesAreShownAndAReplyIsAdded() throws Exception {
        GameDetailActivity[] holder = new GameDetailActivity[1];
        final ListView list = showReply(holder);
        GameDetailActivity detail = holder[0];
        // The extra-row count is taken once here and then reused in the poll.
        final int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();

        ((EditText) detail.findViewById(R.id.ed_reply)).setText("我来");
        detail.findViewById(R.id.btn_reply).performClick();
        TestEnv.waitFor(() -> list.getAdapter().getCount() - extra == 2);
        // The new reply is expected right after alice's, at adapter position header count + 1.
        assertEquals("我来", ((Reply) list.getAdapter().getItem(list.getHeaderViewsCount() + 1)).getContent());
    }

    @Test
    public void aReplyAuthorsFaceOpensTheirHomePageWithTheirPublicPhone() throws Exception {
        GameDetailActivity[] holder = new GameDetailActivity[1];
        ListView list = showReply(holder);
        GameDetailActivity detail = holder[0];
        // Pulls upward until the first reply row, at adapter position equal to the header count,
        // is on screen, with at most 10 pulls.
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getHeaderViewsCount(); i++) {
            TestEnv.pull(detail, list.getChildAt(0), -200);
        }
        // Child indexes count from the first visible position. For example, with 2 headers and
        // first visible position 1, the reply is child 1.
        int row = list.getHeaderViewsCount() - list.getFirstVisiblePosition();
        list.getChildAt(row).findViewById(R.id.face_widget).performClick();

        HomeActivity home = TestEnv.follow(detail, HomeActivity.class);
        final TextView phone = (TextView) home.findViewById(R.id.tx_phone);
        TestEnv.waitFor(() -> phone.isShown());
        // alice's phone is expected in full on her home page.
        assertEquals("13800000001", phone.getText().toString());
        assertEquals("alice", ((TextView) home.findViewById(R.id.tx_name)).getText().toString());
    }

    /** The "正在刷新..." line a pull shows at the top of the game's screen. */
    private static View spinner(GameDetailActivity detail) {
        // Child 0 of frame_listview is the refresh indicator, checked after each pull.
        return ((ViewGroup) detail.findViewById(R.id.frame_listview)).getChildAt(0);
    }

    /** A finger pull down from the top of the game's screen. */
    private static void pullDown(GameDetailActivity detail) {
        ListView list = (ListView) detail.findViewById(R.id.listview);
        // A positive distance drags downward from the first row, which starts a refresh.
        TestEnv.pull(detail, list.getChildAt(0), 200);
    }

    @Test
    public void aFailedRefreshStopsItsSpinner() throws Exception {
        app.setLoginUser(register("bobby", "13900000002"));
        final GameDetailActivity detail = open();
        Field helper = GameDetailActivity.class.getDeclaredField("mHttpClient");
        helper.setAccessible(true);
        Field client = AsyncHttpHelper.class.getDeclaredField("mHttpClient");
        client.setAccessible(true);
        ((AsyncHttpClient) client.get(helper.get(detail))).setMaxRetriesAndTimeout(0, 1000);
        server.stop();

        pullDown(detail);
        TestEnv.waitFor(() -> "操作失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the toast must appear and the refresh indicator must be hidden again.
        assertFalse(spinner(detail).isShown());
    }

    @Test
    public void aRefreshOfACancelledGameKeepsTheGameShown() throws Exception {
        app.setLoginUser(register("bobby", "13900000002"));
        final GameDetailActivity detail = open();
        // The creator quits with quitType 2 while bobby is viewing. After the refresh the game
        // must still be shown, with its join button.
        server.route("/game/quit", map("userId", "1001", "gameId", "5001", "quitType", "2"));
        pullDown(detail);
        TestEnv.waitFor(() -> !spinner(detail).isShown());
        assertTrue(TestEnv.shown(detail, R.id.btn_join));
    }

    @Test
    public void sharingBeforeTheGameHasLoadedOffersTheWaysToShare() throws Exception {
        // With the server down the game never loads. Tapping share must still open the dialog with
        // the list of ways to share.
        server.stop();
        app.goToGameDetailByPush(Robolectric.buildActivity(Activity.class).setup().get(), "5001");
        GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class).setup().get();
        detail.findViewById(R.id.btn_header_right).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.list_view));
    }

    @Test
    public void theJoinerListShowsEveryPublicPhone() throws Exception {
        // A second game, 5002, with room for 20.
        server.route("/game/create", map("inviter", "1001", "gameTime", "2099-06-01T18:00:00.000Z", "gameType", "1",
                "address", "301", "inviteSum", "20"));
        for (int i = 10; i < 25; i++) {
            String id = register("user" + i, "139000000" + i).getUserId();
            // 15 users, user10 to user24, join game 5002. Only user24's pub flag is "1", and that
            // user's phone number is the one checked.
            server.route("/user/updatePub", map("userId", id, "pub", i < 24 ? "0" : "1"));
            server.route("/game/join", map("userId", id, "gameId", "5002"));
        }
        app.goToGameDetailByPush(Robolectric.buildActivity(Activity.class).setup().get(), "5002");
        final GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class).setup().get();
        TestEnv.waitFor(() -> TestEnv.shown(detail, R.id.btn_join));
        detail.findViewById(R.id.layout_joiner).performClick();
        JoinerDetailActivity joiners = TestEnv.follow(detail, JoinerDetailActivity.class);
        ListView list = (ListView) joiners.findViewById(R.id.listview);
        shadowOf(Looper.getMainLooper()).idle();
        // Pulls upward until position 14 is visible, with at most 20 pulls, then reads the last
        // row on screen.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < 14; i++) {
            TestEnv.pull(joiners, list.getChildAt(list.getChildCount() / 2), -200);
        }
        TextView phone = (TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tx_phone);
        assertTrue(phone.isShown());
        assertEquals("TEL：13900000024", phone.getText().toString());
    }

    @Test
    public void aJoinerCanQuitAgain() throws Exception {
        app.setLoginUser(register("bobby", "13900000002"));
        final GameDetailActivity detail = open();
        confirm(detail, R.id.btn_join);
        // Polls until both the server shows two partners and the screen has switched to the quit
        // button before quitting.
        TestEnv.waitFor(() -> partners().size() == 2 && TestEnv.shown(detail, R.id.btn_quit));
        confirm(detail, R.id.btn_quit);
        TestEnv.waitFor(() -> partners().size() == 1);
    }

    @Test
    public void theCreatorStartsTheGame() throws Exception {
        server.route("/game/join", map("userId", register("bobby", "13900000002").getUserId(), "gameId", "5001"));
        // alice logs in through the server's login route rather than register, and the payload is
        // converted to User; the start button is expected only for her as creator.
        app.setLoginUser(as(data(server.route("/user/login", map("userName", "alice", "password", "secret"))),
                User.class));
        app.goToGameDetailByPush(Robolectric.buildActivity(Activity.class).setup().get(), "5001");
        final GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class).setup().get();
        TestEnv.waitFor(() -> TestEnv.shown(detail, R.id.btn_start));
        confirm(detail, R.id.btn_start);
        // After the start, the server reports the game's status as 2.
        TestEnv.waitFor(() -> Integer.valueOf(2).equals(game("status")));
    }

    @Test
    public void sharingToWeChatMomentsIsAnswered() throws Exception {
        app.setLoginUser(register("bobby", "13900000002"));
        final GameDetailActivity detail = open();
        // Emptying the started-activity queue ensures that the next started activity checked is
        // the share's.
        while (shadowOf(detail).getNextStartedActivity() != null) {
            // drops the start of this screen itself
        }
        detail.findViewById(R.id.btn_header_right).performClick();
        ListView ways = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // Way 1 leads to WXEntryActivity, as the assertion on the started intent checks.
        ways.performItemClick(ways.getChildAt(1), 1, 1);
        TestEnv.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent toWeChatEntry = shadowOf(detail).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), toWeChatEntry.getComponent().getClassName());
        // Building WXEntryActivity with that intent stands for the reply coming back, and the
        // "分享成功！" toast is expected.
        Robolectric.buildActivity(WXEntryActivity.class, toWeChatEntry).setup();
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
    }
}
