package com.tencent.yuezhan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.yuezhan.view.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/**
 * Starts the app's launcher activity in Robolectric as a user would (README: mvn test -Dtest=StartApp).
 * Nothing is put behind the signature check, so a build not signed by the genuine certificate ends
 * the process at EncAdapter.checkApkSign. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        new File("/data/data/com.tencent.yuezhan").mkdirs();
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }
}
