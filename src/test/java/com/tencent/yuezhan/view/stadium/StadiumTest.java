/*
 * Robolectric tests walking stadium management against the test server: adding, editing, photo
 * picking, opening a game's stadium and favouriting. Each test logs in alice in Beijing and
 * creates stadium 301 with addStadium from ServerTest. Screens are chained with TestEnv.follow,
 * and results flow back with TestEnv.handBack, which lets the manager list refresh. Server state
 * is read back through direct route calls such as favourites().
 */
package com.tencent.yuezhan.view.stadium;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.ServerTest;
import com.tencent.yuezhan.TestEnv;
import com.tencent.yuezhan.bean.Stadium;
import com.tencent.yuezhan.dao.StadiumDao;
import com.tencent.yuezhan.view.game.GameDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StadiumTest extends ServerTest {

    @Before
    public void setUp() {
        app.setLoginUser(register("alice", "13800000001"));
        inBeijing();
    }

    private List<?> favourites() {
        // Lists the login user's stadiums of type 1 straight from the server.
        return (List<?>) data(server.route("/stadium/list", map("type", "1", "userId", app.getLoginUserId())));
    }

    /**
     * Types the text into one edit field, then taps the save button that belongs to it.
     */
    private static void save(Activity activity, int edit, String text, int button) {
        ((EditText) activity.findViewById(edit)).setText(text);
        activity.findViewById(button).performClick();
    }

    /** Opens stadium management and waits for its rows. */
    private static ListView manage(StadiumManagerActivity[] holder, final int rows) throws Exception {
        // The activity goes back through holder[0] because the method returns the list. The wait
        // holds until the adapter exists and has exactly the given number of rows.
        holder[0] = Robolectric.buildActivity(StadiumManagerActivity.class).setup().get();
        final ListView list = (ListView) holder[0].findViewById(R.id.list_stadium);
        TestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /** Saves the add or edit screen, waits for the server's answer and leaves it. */
    private static void saveAndLeave(AddStadiumActivity add, final String toast) throws Exception {
        // Taps save in the header, accepts the confirmation, and waits for the given toast. Only
        // then does it tap back, so the result is not handed back before the server has answered.
        add.findViewById(R.id.btn_header_right).performClick();
        confirm();
        TestEnv.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        add.findViewById(R.id.main_header_left).performClick();
    }

    @Test
    public void anAddedStadiumIsInTheManagersListOnReturn() throws Exception {
        addStadium();
        StadiumManagerActivity[] manager = new StadiumManagerActivity[1];
        ListView list = manage(manager, 1);
        manager[0].findViewById(R.id.btn_header_right).performClick();
        AddStadiumActivity add = TestEnv.follow(manager[0], AddStadiumActivity.class);
        GridView sports = (GridView) add.findViewById(R.id.drag_sport);
        sports.performItemClick(sports.getChildAt(0), 0, 0);
        add.findViewById(R.id.btn_save_sport).performClick();
        save(add, R.id.edit_name, "朝阳公园球场", R.id.btn_save_name);
        save(add, R.id.edit_address, "朝阳公园南门", R.id.btn_save_address);
        saveAndLeave(add, "新增场地成功");
        TestEnv.handBack(manager[0], add);

        // The manager shows the stadium from addStadium plus the new one, which is the second row.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("朝阳公园球场", ((Stadium) list.getAdapter().getItem(1)).getName());
    }

    @Test
    public void editingFromTheManagersRowChangesTheStadiumEverywhere() throws Exception {
        // As at the app's start (SplashActivity), which readies the city list.
        app.getCityName();
        addStadium();
        // The row the app keeps of a stadium added on this device.
        StadiumDao.getInstance(app).saveMyStadium(as(data(server.route("/stadium/detail", map("stadiumId", "301"))),
                Stadium.class));
        StadiumManagerActivity[] manager = new StadiumManagerActivity[1];
        ListView list = manage(manager, 1);
        // Opens the manager's only row, which is stadium 301.
        list.performItemClick(list.getChildAt(0), 0, 0);
        StadiumDetailActivity detail = TestEnv.follow(manager[0], StadiumDetailActivity.class);
        detail.findViewById(R.id.btn_header_right).performClick();
        AddStadiumActivity edit = TestEnv.follow(detail, AddStadiumActivity.class);
        save(edit, R.id.edit_name, "工人体育场", R.id.btn_save_name);
        save(edit, R.id.edit_address, "工人体育场北路", R.id.btn_save_address);
        save(edit, R.id.edit_phone, "010-65016655", R.id.btn_save_phone);
        saveAndLeave(edit, "修改场地成功");
        TestEnv.handBack(detail, edit);
        // The phone line is prefixed with 电话：.
        assertEquals("电话：010-65016655", ((TextView) detail.findViewById(R.id.tx_phone)).getText().toString());

        detail.onBackPressed();
        TestEnv.handBack(manager[0], detail);
        assertEquals("工人体育场", ((Stadium) list.getAdapter().getItem(0)).getName());
        final StadiumDao dao = StadiumDao.getInstance(app);
        // The local DAO row is updated asynchronously, hence the wait. The size check that follows
        // proves the edit replaced the row rather than adding a second one.
        TestEnv.waitFor(() -> "工人体育场".equals(dao.getMyAddStadiums("1001").get(0).getName()));
        assertEquals(1, dao.getMyAddStadiums("1001").size());
    }

    @Test
    public void aPhotoFromDownloadsIsCroppedAndACameraShotWithoutStorageIsDropped() throws Exception {
        addStadium();
        StadiumManagerActivity[] manager = new StadiumManagerActivity[1];
        manage(manager, 1);
        manager[0].findViewById(R.id.btn_header_right).performClick();
        AddStadiumActivity add = TestEnv.follow(manager[0], AddStadiumActivity.class);
        // Clears the manager's pending start from the queue, so the photo steps see only the
        // starts made by this screen.
        shadowOf(add).getNextStartedActivityForResult(); // the manager's start of this screen
        TestEnv.pickFromDownloadsThenCameraWithoutStorage(add);
    }

    /** Opens the game's detail as a push does, then its stadium row. */
    private StadiumDetailActivity stadiumOfGame(String gameId, final String name) throws Exception {
        // Feeds the game id to the app as a push would, using a throwaway activity.
        // GameDetailActivity is then built on its own and loads that game.
        app.goToGameDetailByPush(Robolectric.buildActivity(Activity.class).setup().get(), gameId);
        final GameDetailActivity game = Robolectric.buildActivity(GameDetailActivity.class).setup().get();
        // Waits until the loaded game shows its stadium button.
        TestEnv.waitFor(() -> TestEnv.shown(game, R.id.btn_stadium_detail));
        game.findViewById(R.id.btn_stadium_detail).performClick();
        StadiumDetailActivity detail = TestEnv.follow(game, StadiumDetailActivity.class);
        final TextView title = (TextView) detail.findViewById(R.id.main_title);
        TestEnv.waitFor(() -> title.getText().length() > 0);
        assertEquals(name, title.getText().toString());
        return detail;
    }

    @Test
    public void aGamesStadiumRowOpensThatStadiumToFavourite() throws Exception {
        addStadium();
        // Adds a second stadium 先农坛, so games can be created at 301 and 302; they become games
        // 5001 and 5002.
        server.route("/stadium/add", map("userId", "1001", "cityId", "101010100", "name", "先农坛", "classes", "1"));
        for (String stadium : new String[]{"301", "302"}) {
            server.route("/game/create", map("inviter", "1001", "gameTime", "2099-06-01T18:00:00.000Z", "gameType",
                    "1", "address", stadium, "inviteSum", "3"));
        }
        // Game 5001 lies at 工体 (stadium 301); this screen is closed before game 5002 is opened.
        stadiumOfGame("5001", "工体").onBackPressed();
        StadiumDetailActivity detail = stadiumOfGame("5002", "先农坛");
        detail.findViewById(R.id.btn_favourite).performClick();
        TestEnv.waitFor(() -> favourites().size() == 1);
        assertEquals("先农坛", ((Map<?, ?>) favourites().get(0)).get("name"));
    }

    @Test
    public void aFavouriteIsManagedAndLeavesTheListWhenUnfavourited() throws Exception {
        addStadium();
        // Switches the login to bobby (user 1002), who did not add stadium 301.
        app.setLoginUser(register("bobby", "13900000002"));
        // Bobby only favourites 301, so the manager shows one row whose edit icon is hidden.
        server.route("/stadium/collect", map("userId", "1002", "stadiumId", "301", "favorite", "1"));
        StadiumManagerActivity[] manager = new StadiumManagerActivity[1];
        ListView list = manage(manager, 1);
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.icon_edit).getVisibility());

        list.performItemClick(list.getChildAt(0), 0, 0);
        StadiumDetailActivity detail = TestEnv.follow(manager[0], StadiumDetailActivity.class);
        detail.findViewById(R.id.btn_favourite).performClick();
        // Tapping the favourite button again removes the favourite, and the server then lists
        // none.
        TestEnv.waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, favourites().size());
        detail.onBackPressed();
        TestEnv.handBack(manager[0], detail);
        // On return the unfavourited stadium has left the manager's list.
        assertEquals(0, list.getAdapter().getCount());
    }
}
