/*
 * Robolectric tests of the main screen, run against the test server that ServerTest provides. Each
 * test first fills the server through server.route calls (users, a stadium, games) and picks
 * Beijing with inBeijing(). It then builds MainActivity and polls with TestEnv.waitFor until the
 * asynchronous loads reach the list adapters. The helpers showCityGame, page and menu hold the
 * shared steps: one listed game, the ListView inside a page of main_scroll, and a menu pick
 * followed by a clock advance so the menu can close. Assertions read Game and Menu beans back out
 * of adapters, or ask the server again through its routes.
 */
package com.tencent.yuezhan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.ServerTest;
import com.tencent.yuezhan.TestEnv;
import com.tencent.yuezhan.bean.Game;
import com.tencent.yuezhan.bean.Menu;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.common.AppContext;
import com.tencent.yuezhan.view.setting.SelectCityActivity;
import com.tencent.yuezhan.view.stadium.StadiumManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        app.getCityName();
    }

    /** alice's game at a Beijing stadium, listed on the main screen. */
    private ActivityController<MainActivity> showCityGame() throws Exception {
        // Server data is seeded before the activity is built, so its first load already sees the
        // game. The tests expect alice to get id 1001 and her first game 5001, and /game/create
        // uses address 301 as the stadium.
        register("alice", "13800000001");
        addStadium();
        server.route("/game/create", map("inviter", "1001", "gameTime", "2099-06-01T18:00:00.000Z", "gameType", "1",
                "address", "301", "inviteSum", "3", "title", "周末踢球"));
        inBeijing();

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final ListView list = page(main.get(), 0);
        // The adapter is set asynchronously, so the null check must come before getCount. The
        // count must be exactly 1, the single seeded game.
        TestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        return main;
    }

    @Test
    public void theFirstCityAskedForCanBeTheLocatedOne() throws Exception {
        Address hangzhou = new Address(Locale.CHINA);
        hangzhou.setLocality("杭州市");
        // The shadow is configured on AppContext's own private mGeocoder instance read through
        // reflection, so the app's lookup returns the Hangzhou address for any coordinates.
        Field geocoder = AppContext.class.getDeclaredField("mGeocoder");
        geocoder.setAccessible(true);
        shadowOf((Geocoder) geocoder.get(app)).setFromLocation(Arrays.asList(hangzhou));
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(30.27);
        here.setLongitude(120.16);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The network provider must be enabled or the simulated fix below would not be delivered
        // to listeners on that provider.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SelectCityActivity cities = TestEnv.follow(main, SelectCityActivity.class);
        final TextView located = (TextView) cities.findViewById(R.id.btn_get_location);
        // The fix is simulated only after the city picker is open, so the picker's location button
        // is what receives it; the locality "杭州市" is expected on the button as "杭州".
        shadowOf(location).simulateLocation(here);
        TestEnv.waitFor(() -> "杭州".equals(located.getText().toString()));
        located.performClick();
        // handBack delivers the picker's result to main; only then are the stored city id and the
        // "<city>约战" title checked.
        TestEnv.handBack(main, cities);
        assertEquals("101210101", AppConfig.getInstance(app).getCityId());
        assertEquals("杭州约战", ((TextView) main.findViewById(R.id.main_title)).getText().toString());
    }

    @Test
    public void theLatestGamesOfTheCityAreListed() throws Exception {
        ListView list = page(showCityGame().get(), 0);
        assertEquals("5001", ((Game) list.getAdapter().getItem(0)).getId());
    }

    @Test
    public void swipingAGameRowJoinsIt() throws Exception {
        final ListView list = page(showCityGame().get(), 0);
        // bobby becomes the logged-in user after alice's game is listed, and idling the main
        // looper runs any work that the login change queued.
        app.setLoginUser(register("bobby", "13900000002"));
        shadowOf(Looper.getMainLooper()).idle();

        View row = list.getChildAt(0);
        // The gesture starts at x=10 on the row's vertical middle and moves right in 30-pixel
        // steps up to 10 pixels from the right edge, with event times t+x. For a 480-pixel list
        // that is moves at 30, 60, …, 450 (15 events), then the finger lifts at 470, 1000 ms after
        // going down.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 30; x <= list.getWidth() - 10; x += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, list.getWidth() - 10, y, 0));
        confirm();

        // A successful join leaves two partners, creator alice first and bobby (id 1002) at index
        // 1.
        TestEnv.waitFor(() -> ((Game) list.getAdapter().getItem(0)).getPartners().size() == 2);
        assertEquals("1002", ((Game) list.getAdapter().getItem(0)).getPartners().get(1).getUserId());
    }

    @Test
    public void aPullOnAPageShownFromCacheFetchesItAnew() throws Exception {
        ActivityController<MainActivity> main = showCityGame();
        // Pausing and resuming makes the page come back from cache. The second game is created
        // only afterwards, so it can appear only if the pull really fetches again.
        main.pause().resume();
        server.route("/game/create", map("inviter", "1001", "gameTime", "2099-07-01T18:00:00.000Z", "gameType", "1",
                "address", "301", "inviteSum", "3"));
        final ListView latest = page(main.get(), 0);
        // A short pull, just past the distance that starts a refresh.
        TestEnv.pull(main.get(), latest.getChildAt(0), ViewConfiguration.get(app).getScaledTouchSlop() * 4 + 4);
        TestEnv.waitFor(() -> latest.getAdapter().getCount() == 2);
    }

    /** The list on the main screen's page i. */
    private static ListView page(MainActivity main, int i) {
        // Child i of the main_scroll container is one page, and each page holds its own view with
        // id listview.
        return (ListView) ((ViewGroup) main.findViewById(R.id.main_scroll)).getChildAt(i).findViewById(R.id.listview);
    }

    @Test
    public void theMenuIsBackWhenTheScreenIsRecreated() throws Exception {
        inBeijing();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate destroys the activity and builds a new one, so the menu adapter must be filled
        // again; the first row is expected to be "首页".
        main.recreate();
        ListView menu = (ListView) main.get().findViewById(R.id.menu_listview);
        assertEquals("首页", ((Menu) menu.getAdapter().getItem(0)).getName());
    }

    @Test
    public void anEmptyPageSaysSoAndPagingAppends() throws Exception {
        register("alice", "13800000001");
        addStadium();
        inBeijing();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView hint = (TextView) main.findViewById(R.id.tx_hint_page);
        // No games exist yet, so the page shows its empty hint instead of rows.
        TestEnv.waitFor(() -> hint.isShown());
        assertEquals("暂无数据，点击重新获取", hint.getText().toString());

        // 21 games are one more than the 20 the first load returns, so the last one can only
        // arrive by paging.
        for (int i = 0; i < 21; i++) {
            server.route("/game/create", map("inviter", "1001", "gameTime", "2099-06-01T18:00:00.000Z", "gameType",
                    "1", "address", "301", "inviteSum", "3"));
        }
        hint.performClick();
        final ListView list = (ListView) main.findViewById(R.id.listview);
        TestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        // Each pull of -200 drags upward from the middle row. This repeats until adapter position
        // 19 is visible, with at most 40 pulls so a list that stops moving cannot loop forever.
        for (int i = 0; i < 40 && list.getLastVisiblePosition() < 19; i++) {
            TestEnv.pull(main, list.getChildAt(list.getChildCount() / 2), -200);
        }
        // A final pull on the last visible row triggers the next-page load, which appends the 21st
        // game.
        TestEnv.pull(main, list.getChildAt(list.getChildCount() - 1), -200);
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 21);
    }

    @Test
    public void theMyGamesMenuListsTheUsersGames() throws Exception {
        app.setLoginUser(register("alice", "13800000001"));
        // The stadium is added with city id 101020100 rather than through addStadium. The Beijing
        // page therefore shows its empty hint, even though alice owns a game.
        server.route("/stadium/add", map("userId", "1001", "cityId", "101020100", "name", "虹口足球场"));
        server.route("/game/create", map("inviter", "1001", "gameTime", "2099-06-01T18:00:00.000Z", "gameType", "1",
                "address", "301", "inviteSum", "3"));
        inBeijing();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.listview);
        final TextView hint = (TextView) main.findViewById(R.id.tx_hint_page);
        TestEnv.waitFor(() -> hint.isShown());

        main.findViewById(R.id.main_header_left).performClick();
        ListView menu = (ListView) main.findViewById(R.id.menu_listview);
        // Row 1 is the my-games entry. Each poll advances the main looper clock by 100 ms, so
        // delayed work such as closing the menu gets to run while waiting.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        TestEnv.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAdapter() != null && list.getAdapter().getCount() == 1;
        });
        assertEquals("5001", ((Game) list.getAdapter().getItem(0)).getId());
        // Choosing my games also relabels the first footer tab.
        assertEquals(main.getString(R.string.my_game_doing),
                ((TextView) main.findViewById(R.id.main_footbar_page1)).getText().toString());
    }

    @Test
    public void myGamesKeepTheirPagesAfterStadiumManagement() throws Exception {
        app.setLoginUser(register("alice", "13800000001"));
        addStadium();
        // The future start becomes game 5001 and the past one 5002. The first page lists only
        // 5001, and page 4 is expected to show 5002.
        for (String time : new String[]{"2099-06-01T18:00:00.000Z", "2020-06-01T18:00:00.000Z"}) {
            server.route("/game/create", map("inviter", "1001", "gameTime", time, "gameType", "1", "address", "301",
                    "inviteSum", "3"));
        }
        inBeijing();
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = started.get();
        menu(main, 1);
        TestEnv.waitFor(() -> page(main, 0).getAdapter().getCount() == 1);
        menu(main, 2);
        // Row 2 opens StadiumManagerActivity. Leaving it and pausing/resuming main checks that the
        // my-games pages survive the round trip.
        TestEnv.follow(main, StadiumManagerActivity.class).onBackPressed();
        started.pause().resume();

        main.findViewById(R.id.main_footbar_page4).performClick();
        final ListView failed = page(main, 3);
        // Index 3 is the fourth page, the one the footbar_page4 tab selects.
        TestEnv.waitFor(() -> failed.getAdapter().getCount() == 1);
        assertEquals("5002", ((Game) failed.getAdapter().getItem(0)).getId());
    }

    /** Picks the sliding menu's row and lets the menu close. */
    private static void menu(MainActivity main, int row) {
        main.findViewById(R.id.main_header_left).performClick();
        ListView menu = (ListView) main.findViewById(R.id.menu_listview);
        // The child at row is passed as the clicked view, with row used both as position and as
        // id.
        menu.performItemClick(menu.getChildAt(row), row, row);
        // A full simulated second lets the menu finish closing before the caller touches the
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theDevicePushTokenReachesTheServer() throws Exception {
        app.setLoginUser(register("alice", "13800000001"));
        inBeijing();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The token is read from AppConfig after setup and must be non-empty for the server
        // comparison below to mean anything.
        final String token = AppConfig.getInstance(app).getXgToken();
        assertFalse(token.isEmpty());
        // Polls alice's /user/detail until the server reports the same xgToken that the device
        // stored.
        TestEnv.waitFor(() -> token.equals(((Map<?, ?>) data(server.route("/user/detail", map("userId", "1001"))))
                .get("xgToken")));
    }
}
