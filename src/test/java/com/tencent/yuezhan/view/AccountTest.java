/*
 * Drives the account screens under Robolectric against the stub server: each test registers users
 * on the server directly, operates login, register, splash and settings screens, and waits for
 * async replies with TestEnv.waitFor. The expected user ids follow registration order, starting at
 * 1001. Assertions check the app's login state, saved preferences, toasts, dialogs and which
 * screen was started next.
 */
package com.tencent.yuezhan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.EditText;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.ServerTest;
import com.tencent.yuezhan.TestEnv;
import com.tencent.yuezhan.bean.User;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.utils.DateUtil;
import com.tencent.yuezhan.view.login.LoginActivity;
import com.tencent.yuezhan.view.login.RegisterActivity;
import com.tencent.yuezhan.view.setting.SettingActivity;
import com.tencent.yuezhan.widget.ProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {

    /**
     * Sets the text directly without key events, the same as pasting it in.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static boolean startedMain(Activity activity) {
        // Peeks rather than polls, so repeated checks from waitFor leave the started intent in
        // place for later assertions.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
    }

    /** alice logs in with her password on the login screen, which goes on to the main screen. */
    private static void logInAsAlice() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.input_account, "alice");
        type(login, R.id.input_password, "secret");
        login.findViewById(R.id.btn_login).performClick();
        // The login reply arrives asynchronously, so the looper runs until the main screen has
        // been started.
        TestEnv.waitFor(() -> startedMain(login));
    }

    @Test
    public void accountLoginRemembersTheUserAndGoesToMain() throws Exception {
        register("alice", "13800000001");
        logInAsAlice();

        // alice is the first registration in this test, hence 1001.
        assertEquals("1001", app.getLoginUserId());
        AppConfig config = AppConfig.getInstance(app);
        assertTrue(config.getBoolean(AppConfig.SP_AUTO_LOGIN, false));
        assertEquals("alice", config.getUserName());
        assertEquals("secret", config.getPassword());
        // getPassword returns the plain password while the raw preference holds something else, so
        // the password is stored transformed.
        assertNotEquals("secret", app.getSharedPreferences(AppConfig.DEFINE_SP_NAME, Context.MODE_PRIVATE)
                .getString(AppConfig.SP_PASSWORD, ""));
    }

    @Test
    public void loginRefusesAWrongPasswordAndAnEmptyField() throws Exception {
        register("alice", "13800000001");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        // An empty account field is refused at once, with no server round trip, so no wait is
        // needed.
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());

        type(login, R.id.input_account, "alice");
        type(login, R.id.input_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        TestEnv.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(app.isLogin(false));
        // A refused login must not start any next screen.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void registerThenUseLogsTheNewUserIn() throws Exception {
        // The user looked around the main screen before registering.
        inBeijing();
        // The main screen is opened before registering, as in the situation the comment above
        // describes.
        Robolectric.buildActivity(MainActivity.class).setup();
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.input_account, "bobby");
        type(register, R.id.input_password, "pass1");
        type(register, R.id.input_phone, "13900000002");
        register.findViewById(R.id.btn_register_commit).performClick();
        // The OK button is looked up only after a dialog exists and is showing, so confirm() does
        // not tap a null view.
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.input_widget_btn_ok) != null
                && ShadowDialog.getLatestDialog().isShowing());
        confirm();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ProgressView) {
                // Any progress dialog shown must belong to the register screen itself, checked
                // through its wrapped base context.
                assertEquals(register, ((ContextWrapper) shown.getContext()).getBaseContext());
            }
        }
        TestEnv.waitFor(() -> startedMain(register));

        assertEquals("bobby", app.getLoginUser().getOpenId());
        assertEquals("13900000002", app.getLoginUser().getPhone());
    }

    @Test
    public void registerRefusesAPhoneAlreadyBound() throws Exception {
        register("alice", "13800000001");
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.input_account, "carol");
        type(register, R.id.input_password, "pass1");
        type(register, R.id.input_phone, "13800000001");
        register.findViewById(R.id.btn_register_commit).performClick();
        TestEnv.waitFor(() -> "该手机号已被注册".equals(ShadowToast.getTextOfLatestToast()));
        // Checks on the server side, not only in the app's UI, what the refused registration left
        // behind for carol.
        assertEquals(0, ((Map<?, ?>) server.route("/user/login", map("userName", "carol", "password", "pass1")))
                .get("status"));
        assertFalse(app.isLogin(false));
    }

    /** alice, registered, is the user the app remembers for its auto-login. */
    private AppConfig rememberAlice() {
        register("alice", "13800000001");
        AppConfig config = AppConfig.getInstance(app);
        config.setUserName("alice");
        config.setPassword("secret");
        config.setBoolean(AppConfig.SP_AUTO_LOGIN, true);
        return config;
    }

    @Test
    public void splashLogsTheSavedUserInAndGoesToMain() throws Exception {
        rememberAlice();
        waitForMain(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals("1001", app.getLoginUserId());
    }

    @Test
    public void logoutClearsTheLoginAndTheAutoLogin() throws Exception {
        register("alice", "13800000001");
        User user = new User();
        user.setUserId("1001");
        user.setOpenId("alice");
        user.setPub("1");
        // Logs alice in straight through the application, with a plain throwaway activity, so the
        // test starts at the settings screen.
        app.loginSucceed(Robolectric.buildActivity(Activity.class).setup().get(), user, "secret", 0, false);

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tx_logoff).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.input_widget_btn_ok).performClick();
        TestEnv.waitFor(() -> !app.isLogin(false));
        // The default here is true, so the assertion only passes if false was actually written.
        assertFalse(AppConfig.getInstance(app).getBoolean(AppConfig.SP_AUTO_LOGIN, true));
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSplashLeftWhileTheAutoLoginIsPendingOpensNothing() throws Exception {
        // Opened a moment ago, so this start shows no opening animation.
        rememberAlice().setString(AppConfig.SP_LAST_SHOW_SPLASH_TIME, DateUtil.date2Str(new Date()));

        ActivityController<SplashActivity> started = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = started.get();
        // Leaving and destroying the splash before the auto-login reply arrives is the case under
        // test.
        splash.onBackPressed();
        started.pause().stop().destroy();
        // The login itself still completes in the background.
        TestEnv.waitFor(() -> "1001".equals(app.getLoginUserId()));
        // Extra looper time lets any delayed navigation fire before asserting that none happened.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(startedMain(splash));
    }

    /** Starts the app anew: nobody is logged in until the splash logs the saved user in. */
    private SplashActivity restart() {
        // Clearing only the in-memory user mimics a fresh process, while the saved auto-login
        // preferences remain.
        app.setLoginUser(null);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static void waitForMain(final Activity activity) throws Exception {
        TestEnv.waitFor(() -> {
            // Each poll advances the looper clock by 200 ms, so delayed posts from the splash get
            // to run.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return startedMain(activity);
        });
    }

    @Test
    public void aSavedUserWithoutPhoneBindsAFreeOneAtStartAndIsNotAskedAgain() throws Exception {
        register("bobby", "13900000002");
        // alice is registered without a phone, and after bobby, so she becomes user 1002.
        server.route("/user/register", map("openId", "alice", "password", "secret"));
        logInAsAlice();

        SplashActivity splash = restart();
        // The phone-binding dialog is recognised by its phone field.
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ed_phone) != null);
        final Dialog bind = ShadowDialog.getLatestDialog();
        ((EditText) bind.findViewById(R.id.ed_phone)).setText("13900000002");
        // bobby's number is already bound, so the server refuses it and the same dialog stays
        // open.
        bind.findViewById(R.id.input_widget_btn_ok).performClick();
        TestEnv.waitFor(() -> "该手机号已被绑定".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) bind.findViewById(R.id.ed_phone)).setText("13700000003");
        bind.findViewById(R.id.input_widget_btn_ok).performClick();
        // A free number succeeds, and a new dialog replaces the binding one; confirm() taps its
        // OK.
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != bind);
        confirm();
        waitForMain(splash);
        // The bound phone is read back from the server for alice, id 1002.
        assertEquals("13700000003", ((Map<?, ?>) data(server.route("/user/detail", map("userId", "1002"))))
                .get("phone"));

        final Dialog last = ShadowDialog.getLatestDialog();
        waitForMain(restart());
        // The second start shows no new dialog, so alice, who now has a phone, is not asked again.
        assertEquals(last, ShadowDialog.getLatestDialog());
        assertEquals("13700000003", app.getLoginUser().getPhone());
    }
}
