package com.tencent.yuezhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.tencent.yuezhan.adapter.EncAdapter;
import com.tencent.yuezhan.common.ApiClient;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.dao.SportDao;
import com.tencent.yuezhan.dao.StadiumDao;
import com.tencent.yuezhan.dao.UserDao;
import com.tencent.yuezhan.helper.CityHelper;
import com.tencent.yuezhan.helper.QQHelper;
import com.tencent.yuezhan.helper.ShareHelper;
import com.tencent.yuezhan.helper.UiHelper;
import com.tencent.yuezhan.helper.UpdateHelper;
import com.tencent.yuezhan.utils.db.util.DatabaseManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Tests begin behind EncAdapter's signature check: a ready EncAdapter is put in place before the
 * app first asks for it, allocated without running its constructor. The app's singletons are
 * cleared, since each test has an application of its own.
 */
public final class TestEnv {

    private TestEnv() {
    }

    public static EncAdapter beginBehindSignCheck(Context context, String url) throws Exception {
        // The app's data directory, which Android makes at install; CityHelper copies city.db there.
        new File("/data/data/" + context.getPackageName()).mkdirs();
        for (Class<?> type : new Class<?>[]{AppConfig.class, ApiClient.class, UiHelper.class, CityHelper.class,
                QQHelper.class, ShareHelper.class, UpdateHelper.class}) {
            set(type, null, "instance", null);
        }
        for (Class<?> type : new Class<?>[]{UserDao.class, SportDao.class, StadiumDao.class}) {
            set(type, null, "mDao", null);
        }
        Field managers = DatabaseManager.class.getDeclaredField("instances");
        managers.setAccessible(true);
        ((Map<?, ?>) managers.get(null)).clear();

        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        EncAdapter enc = (EncAdapter) unsafe.getClass().getMethod("allocateInstance", Class.class)
                .invoke(unsafe, EncAdapter.class);
        set(EncAdapter.class, enc, "context", context);
        set(EncAdapter.class, enc, "KEY", "test123456");
        set(EncAdapter.class, enc, "url", url);
        set(EncAdapter.class, null, "instance", enc);
        return enc;
    }

    /** Runs the main looper until the condition holds; async replies are posted there. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Whether the screen shows the view of that id; false while the view is not on it at all. */
    public static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** Opens the screen that the activity started last, as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    public static void handBack(Activity to, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** A finger put on the row and moved dy pixels in 4 px steps, sent to the screen. */
    public static void pull(Activity activity, View row, int dy) {
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float x = at[0] + row.getWidth() / 2f;
        float y = at[1] + row.getHeight() / 2f;
        View screen = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int d = 4; d <= Math.abs(dy); d += 4) {
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + d * 4, MotionEvent.ACTION_MOVE, x,
                    y + Math.signum(dy) * d, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + Math.abs(dy) * 4 + 4, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the screen's add-photo tile and chooses the album (0) or the camera (1). */
    public static void choosePhotoFrom(Activity activity, int way) {
        GridView photos = (GridView) activity.findViewById(R.id.drag_img);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        choices.performItemClick(choices.getChildAt(way), way, way);
    }

    /**
     * Picks a photo from the downloads provider, which goes to the crop as it is, then takes a
     * camera shot with no storage mounted, which is dropped.
     */
    public static void pickFromDownloadsThenCameraWithoutStorage(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        choosePhotoFrom(activity, 0);
        Uri download = Uri.parse("content://com.android.providers.downloads.documents/document/12");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(download));
        assertEquals(download, shadow.getNextStartedActivityForResult().intent.getData());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        choosePhotoFrom(activity, 1);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertNull(shadow.getNextStartedActivityForResult());
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
