/*
 * Tests the push path by calling XGReceiver directly with a text message intent. Each message
 * posts one notification and stores the game id in AppConfig. A dialog offered over the foreground
 * screen opens GameDetailActivity, and tapping the notification goes through NotifyReceiver to the
 * same screen.
 */
package com.tencent.yuezhan.xg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.TestEnv;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.common.AppContext;
import com.tencent.yuezhan.view.game.GameDetailActivity;
import com.tencent.yuezhan.view.setting.AboutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private AppContext app;

    @Before
    public void setUp() throws Exception {
        app = (AppContext) RuntimeEnvironment.getApplication();
        TestEnv.beginBehindSignCheck(app, "http://127.0.0.1:1");
    }

    /** The intent the push service hands the app's receiver for a text message. */
    private void push(String content, String customContent) {
        Intent intent = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE");
        intent.putExtra("content", content);
        intent.putExtra("custom_content", customContent);
        new XGReceiver().onReceive(app, intent);
    }

    /**
     * Asserts that exactly one notification was posted and returns it.
     */
    private Notification onlyNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void aPushShowsTheNotificationAndTheDialogThatOpensTheGame() {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        push("有人应战了", "{\"gameId\":\"5001\",\"pushId\":1}");
        assertEquals("有人应战了", shadowOf(onlyNotification()).getContentText());

        // Runs the main looper's pending tasks so that the dialog posted for the push is showing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.input_widget_btn_ok).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), next.getComponent().getClassName());
        // Confirming the dialog stores the game id under MAP_GAME_ID for GameDetailActivity to
        // read.
        assertEquals("5001", app.getData(AppConfig.MAP_GAME_ID, false));
    }

    @Test
    public void tappingTheNotificationOpensTheGame() throws Exception {
        push("比赛要开始了", "{\"gameId\":\"5002\",\"pushId\":2}");
        assertEquals("5002", AppConfig.getInstance(app).getString(AppConfig.SP_PUSH_GAME_ID));

        // The notification's PendingIntent is not fired; its saved intent is handed to
        // NotifyReceiver by hand, as a tap would deliver it.
        PendingIntent tap = onlyNotification().contentIntent;
        Intent delivered = shadowOf(tap).getSavedIntent();
        new NotifyReceiver().onReceive(app, delivered);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), started.getComponent().getClassName());
        // Opening from the notification sets SP_PUSH_AUTO_RUN in AppConfig.
        assertTrue(AppConfig.getInstance(app).getBoolean(AppConfig.SP_PUSH_AUTO_RUN, false));
    }
}
