/*
 * Robolectric tests of the game-creation screen, AddGameNewActivity: its option grids, time
 * selector, stadium picker round trip, photo cropping, start-time check and sport/tag editing.
 * setUp logs alice in, selects Beijing and adds one stadium, so every test starts from that server
 * state. fill drives the whole form and submits it with the header button; callers then confirm()
 * and read the stored game back through latestGames and the /game/list route. The helpers pick,
 * drag and labels synthesize clicks and touches on GridViews and idle the main looper so adapter
 * and layout changes are applied before reading.
 */
package com.tencent.yuezhan.view.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.ServerTest;
import com.tencent.yuezhan.TestEnv;
import com.tencent.yuezhan.adapter.EncAdapter;
import com.tencent.yuezhan.view.MainActivity;
import com.tencent.yuezhan.view.setting.HomeActivity;
import com.tencent.yuezhan.view.setting.SportManagerActivity;
import com.tencent.yuezhan.view.stadium.SelectStadiumActivity;
import com.tencent.yuezhan.view.stadium.StadiumDetailActivity;
import com.tencent.yuezhan.widget.TimeSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AddGameNewActivityTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        app.setLoginUser(register("alice", "13800000001"));
        inBeijing();
        addStadium();
    }

    private static void pick(AddGameNewActivity add, int grid, int position) {
        GridView view = (GridView) add.findViewById(grid);
        // The child at position is passed as the clicked view, with position used both as position
        // and as id; the tile must already be laid out or getChildAt returns null.
        view.performItemClick(view.getChildAt(position), position, position);
    }

    /**
     * Picks football, the user's stadium, the first charge type, 3 hours, a start minutes from now, a
     * photo.
     */
    private AddGameNewActivity fill(int minutesAhead, boolean withPhoto) throws Exception {
        final AddGameNewActivity add = Robolectric.buildActivity(AddGameNewActivity.class).setup().get();
        pick(add, R.id.drag_sport, 0);
        final GridView stadiums = (GridView) add.findViewById(R.id.drag_stadium);
        TestEnv.waitFor(() -> stadiums.isShown());
        add.findViewById(R.id.layout_charge_type).performClick();
        pick(add, R.id.drag_charge_type, 0);
        TestEnv.waitFor(() -> stadiums.isShown());
        // Two tiles are expected: the stadium from setUp and, at index 1, the tile that opens the
        // stadium picker.
        assertEquals(2, stadiums.getAdapter().getCount());
        chooseStadium(add);
        add.findViewById(R.id.layout_phone).performClick();
        // Tile 2 is the length that aCreatedGameIsInTheLatestList reads back as 180 minutes.
        pick(add, R.id.drag_game_time, 2);

        // The start is computed in the device's default time zone. Calendar months are zero-based,
        // like DatePicker.updateDate's month argument, so they pass through unchanged. For
        // example, at 10:00 with minutesAhead 90 the pickers are set to 11:30 the same day.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MINUTE, minutesAhead);
        TimeSelector time = (TimeSelector) add.findViewById(R.id.time_selector);
        ((DatePicker) time.getChildAt(1)).updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
                start.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) time.getChildAt(2)).setHour(start.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) time.getChildAt(2)).setMinute(start.get(Calendar.MINUTE));
        ((ViewGroup) time.getChildAt(3)).getChildAt(1).performClick();
        if (withPhoto) {
            addPhoto(add);
        }
        // Submitting stops short of confirm(), so a test can observe a refusal, as with the
        // too-soon toast, before any dialog is answered.
        add.findViewById(R.id.btn_header_right).performClick();
        return add;
    }

    /**
     * Taps the "选择其他场地" tile, looks at the picker's first stadium and goes back, then chooses
     * it.
     */
    private static void chooseStadium(AddGameNewActivity add) throws Exception {
        // Tile 1 opens the picker, and the picker's title shows that it was opened for football.
        pick(add, R.id.drag_stadium, 1);
        SelectStadiumActivity picker = TestEnv.follow(add, SelectStadiumActivity.class);
        assertEquals("选择足球场地", picker.getTitle().toString());
        final ListView list = (ListView) picker.findViewById(R.id.list_stadium);
        TestEnv.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        StadiumDetailActivity looked = TestEnv.follow(picker, StadiumDetailActivity.class);
        // Viewing a stadium and pressing back must not select it: after the result is handed back,
        // the picker is still open.
        looked.onBackPressed();
        TestEnv.handBack(picker, looked);
        assertFalse(picker.isFinishing());
        list.performItemClick(list.getChildAt(0), 0, 0);
        StadiumDetailActivity detail = TestEnv.follow(picker, StadiumDetailActivity.class);
        detail.findViewById(R.id.btn_select).performClick();
        // Results are handed back innermost first, detail to picker and then picker to the form.
        // Reversing the order would give the form an empty result.
        TestEnv.handBack(picker, detail);
        TestEnv.handBack(add, picker);
    }

    private List<?> latestGames() {
        // Reads the first page of the server's Beijing-city list directly and returns its data
        // array.
        return (List<?>) ((Map<?, ?>) server.route("/game/list", map("dataType", "0", "orderType", "0", "cityId",
                "101010100", "sportType", "-1"))).get("data");
    }

    /** Adds a photo from the album: the crop's output is uploaded to the server. */
    private void addPhoto(final AddGameNewActivity add) throws Exception {
        // External storage is marked mounted before choosing, because the photo flow depends on
        // the storage state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestEnv.choosePhotoFrom(add, 0);
        ShadowActivity shadow = shadowOf(add);
        File original = File.createTempFile("album", ".jpg");
        Files.write(original.toPath(), new byte[]{1, 2, 3});
        // The album returns a three-byte file. The app answers by starting a crop whose output
        // extra names the file it will read.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(original)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        // The crop's target directory may not exist on the test machine, so it is created before
        // the cropped bytes are written.
        cropped.getParentFile().mkdirs();
        Files.write(cropped.toPath(), new byte[]{4, 5, 6});
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        final GridView photos = (GridView) add.findViewById(R.id.drag_img);
        // Two entries are expected in the photo grid once the cropped image has been added.
        TestEnv.waitFor(() -> photos.getAdapter().getCount() == 2);
        add.findViewById(R.id.btn_save_image).performClick();
    }

    @Test
    public void aPhotoFromDownloadsIsCroppedAndACameraShotWithoutStorageIsDropped() throws Exception {
        // The shared TestEnv scenario picks from Downloads, expects a crop, then tries the camera
        // with storage unavailable and expects nothing added.
        TestEnv.pickFromDownloadsThenCameraWithoutStorage(
                Robolectric.buildActivity(AddGameNewActivity.class).setup().get());
    }

    @Test
    public void aStartPickedOnADeviceBehindUtcIsStoredAsPicked() throws Exception {
        TimeZone device = TimeZone.getDefault();
        // New York is behind UTC, so a wrong conversion of the picked local time could push the
        // start under the one-hour limit and get it refused. With 90 minutes ahead, the game must
        // still be created.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            fill(90, false);
            confirm();
            TestEnv.waitFor(() -> latestGames().size() == 1);
        } finally {
            // The default zone is process-wide and is restored even on failure so later tests see
            // the original zone.
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void aCreatedGameIsInTheLatestList() throws Exception {
        fill(24 * 60, true);
        confirm();
        TestEnv.waitFor(() -> latestGames().size() == 1);
        Map<?, ?> game = (Map<?, ?>) latestGames().get(0);
        assertEquals(1, game.get("sportType"));
        assertEquals("工体", game.get("stadiumName"));
        // The server stores the length as minutes: tile 2 gives 180.
        assertEquals(180, game.get("gameTime"));
        String photo = (String) ((List<?>) game.get("photos")).get(0);
        // The photo as the game's screens load it, from the app's server.
        try (InputStream in = new URL(EncAdapter.getInstance(app).getOldUrl() + "/" + photo).openStream()) {
            // The bytes are the crop's 4,5,6, not the album's 1,2,3, which shows that the cropped
            // file is the one uploaded.
            assertArrayEquals(new byte[]{4, 5, 6}, in.readAllBytes());
        }
    }

    @Test
    public void theUsersHomePageCountsTheGamesCreatedAndJoined() throws Exception {
        // Main is built first so that, after the games are made, its menu can open alice's home
        // page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        fill(24 * 60, false);
        confirm();
        TestEnv.waitFor(() -> latestGames().size() == 1);
        register("bobby", "13900000002");
        // bobby's game becomes 5002. alice, who is still the app's user, joins it through the
        // detail screen, so she has one created game and one joined game.
        server.route("/game/create", map("inviter", "1002", "gameTime", "2099-06-01T18:00:00.000Z", "gameType", "1",
                "address", "301", "inviteSum", "3"));
        // GameDetailActivity is built without an intent, so the game id reaches it through this
        // push call from a throwaway activity.
        app.goToGameDetailByPush(Robolectric.buildActivity(Activity.class).setup().get(), "5002");
        final GameDetailActivity game = Robolectric.buildActivity(GameDetailActivity.class).setup().get();
        TestEnv.waitFor(() -> TestEnv.shown(game, R.id.btn_join));
        game.findViewById(R.id.btn_join).performClick();
        confirm();
        TestEnv.waitFor(() -> TestEnv.shown(game, R.id.btn_quit));

        main.findViewById(R.id.main_header_left).performClick();
        main.findViewById(R.id.face_widget).performClick();
        HomeActivity home = TestEnv.follow(main, HomeActivity.class);
        final TextView counts = (TextView) home.findViewById(R.id.tx_counts);
        // Polls until the home page's summary line shows one created game, one joined game and
        // zero favourite stadiums.
        TestEnv.waitFor(() -> "发起 1  参加 1  收藏场地 0".equals(counts.getText().toString()));
    }

    @Test
    public void aStartTooSoonIsRefused() throws Exception {
        // A start 30 minutes ahead is under the one-hour minimum. The form must show the toast and
        // open no confirmation dialog.
        fill(30, false);
        assertEquals("活动时间必须在1小时之后", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void editedSportsAndTagsShowAndPickInTheirNewOrder() throws Exception {
        AddGameNewActivity add = Robolectric.buildActivity(AddGameNewActivity.class).setup().get();
        // Opening the sport section and idling lays out its grids, so the tag grid has children to
        // click.
        add.findViewById(R.id.layout_city).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick(add, R.id.drag_tag, 0);
        SportManagerActivity manager = TestEnv.follow(add, SportManagerActivity.class);
        // Dragging tile 0 onto tile 2 moves football from first to third place, which is the order
        // asserted for the sport grid afterwards.
        drag((GridView) manager.findViewById(R.id.drag_sport), 0, 2);
        ((EditText) manager.findViewById(R.id.ed_tag)).setText("夜场");
        manager.findViewById(R.id.btn_add_tag).performClick();
        manager.findViewById(R.id.tx_btn_right).performClick();
        confirm();
        // The manager saves and finishes asynchronously after the confirmation, so handBack waits
        // until it is finishing.
        TestEnv.waitFor(() -> manager.isFinishing());
        TestEnv.handBack(add, manager);

        assertEquals("篮球,羽毛球,足球,桌球,跑步,游泳,健身,自驾游,爬山,骑行,其他", labels(add, R.id.drag_sport));
        assertEquals("夜场,+", labels(add, R.id.drag_tag));
        pick(add, R.id.drag_sport, 0);
        // With the new order, tile 0 is basketball, and the form shows that name in its tx_city
        // field.
        assertEquals("篮球", ((TextView) add.findViewById(R.id.tx_city)).getText().toString());
    }

    private static String labels(AddGameNewActivity add, int grid) {
        GridView view = (GridView) add.findViewById(grid);
        // Idling first lets a pending adapter change lay out new children. Only children on screen
        // are read, joined with commas in position order.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < view.getChildCount(); i++) {
            text.append(i == 0 ? "" : ",").append(((TextView) view.getChildAt(i).findViewById(R.id.tx_title)).getText());
        }
        return text.toString();
    }

    /** A finger holds the tile at from and moves it in small steps onto the tile at to. */
    private static void drag(GridView grid, int from, int to) {
        View a = grid.getChildAt(from);
        View b = grid.getChildAt(to);
        // The finger moves horizontally from the centre of the from tile to the centre of the to
        // tile, keeping the from tile's y.
        float x = a.getLeft() + a.getWidth() / 2f;
        float y = a.getTop() + a.getHeight() / 2f;
        float toX = b.getLeft() + b.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        int steps = 20;
        // Twenty moves 16 ms apart split the distance evenly. From x=60 to x=300, each step is 12
        // pixels, ending at 300.
        for (int i = 1; i <= steps; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + (toX - x) * i / steps, y, 0));
        }
        // One simulated second passes while the finger is still down, so the grid's delayed
        // callbacks run before the release at t+2000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
