/*
 * Robolectric tests that drive the login screen's QQ and WeChat sign-in against the test server
 * that ServerTest provides. A first QQ login leads to ThirdPartyRegisterActivity, and a QQ openId
 * already known to the server leads straight to MainActivity. WeChat sign-in needs its two
 * endpoint URLs pointed at the server first. Each step waits with TestEnv.waitFor on the next
 * started activity, because the requests complete asynchronously.
 */
package com.tencent.yuezhan.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.ServerTest;
import com.tencent.yuezhan.TestEnv;
import com.tencent.yuezhan.bean.User;
import com.tencent.yuezhan.view.MainActivity;
import com.tencent.yuezhan.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ServerTest {

    /**
     * Peeks at the next started activity without consuming it and returns it only when its
     * component is the given class, otherwise null. Because nothing is consumed, the waitFor and
     * the call right after it both see the same intent.
     */
    private static Intent next(Activity activity, Class<?> type) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next != null && type.getName().equals(next.getComponent().getClassName()) ? next : null;
    }

    @Test
    public void aNewQQUserRegistersWithAPhoneAndIsLoggedIn() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_qq).performClick();
        TestEnv.waitFor(() -> next(login, ThirdPartyRegisterActivity.class) != null);
        Intent toRegister = next(login, ThirdPartyRegisterActivity.class);
        // The extra key "tmep_user" is spelled as the app spells it; the openId kept here is later
        // compared against the logged-in user.
        String openId = ((User) toRegister.getSerializableExtra("tmep_user")).getOpenId();
        // A QQ login carries user_type 3, while the WeChat test below expects 2.
        assertEquals(3, toRegister.getIntExtra("user_type", 0));

        final ThirdPartyRegisterActivity register = Robolectric.buildActivity(ThirdPartyRegisterActivity.class,
                toRegister).setup().get();
        ((EditText) register.findViewById(R.id.input_password)).setText("pass1");
        ((EditText) register.findViewById(R.id.input_phone)).setText("13600000004");
        register.findViewById(R.id.input_phone).requestFocus();
        register.findViewById(R.id.btn_register_commit).performClick();
        TestEnv.waitFor(() -> next(register, MainActivity.class) != null);
        // Registration must leave the QQ openId from the intent and the typed phone on the app's
        // login user.
        assertEquals(openId, app.getLoginUser().getOpenId());
        assertEquals("13600000004", app.getLoginUser().getPhone());
    }

    /**
     * Each pair names a static field of WXEntryActivity and a path. Reflection with a null
     * receiver overwrites the static URL so that the token and user-info lookups hit the test
     * server's base URL.
     */
    private void pointWeChatAtTheServer() throws Exception {
        for (String[] field : new String[][]{{"GET_ACCESS_URL", "/sns/oauth2/access_token"},
                {"GET_USER_INFO_URL", "/sns/userinfo"}}) {
            Field url = WXEntryActivity.class.getDeclaredField(field[0]);
            url.setAccessible(true);
            url.set(null, server.getBaseUrl() + field[1]);
        }
    }

    @Test
    public void aWeChatUserIsAskedToRegisterWithItsWeChatProfile() throws Exception {
        pointWeChatAtTheServer();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_wx).performClick();
        Intent toWeChatEntry = next(login, WXEntryActivity.class);
        // Builds WXEntryActivity from the intent the login screen sent, which replays the WeChat
        // hand-off. The register screen's intent then appears on the login activity's queue.
        Robolectric.buildActivity(WXEntryActivity.class, toWeChatEntry).setup();
        TestEnv.waitFor(() -> next(login, ThirdPartyRegisterActivity.class) != null);

        Intent toRegister = next(login, ThirdPartyRegisterActivity.class);
        User weChatUser = (User) toRegister.getSerializableExtra("tmep_user");
        assertEquals(2, toRegister.getIntExtra("user_type", 0));
        // The server's WeChat profile yields a name starting with 微信用户 and an openId starting with
        // uwx.
        assertTrue(weChatUser.getName().startsWith("微信用户"));
        assertTrue(weChatUser.getOpenId().startsWith("uwx"));
    }

    @Test
    public void aKnownQQUserIsLoggedInDirectly() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_qq).performClick();
        TestEnv.waitFor(() -> next(login, ThirdPartyRegisterActivity.class) != null);
        // getNextStartedActivity consumes the register intent, unlike next(), so the later wait
        // for MainActivity is not answered by this stale entry.
        User qqUser = (User) shadowOf(login).getNextStartedActivity().getSerializableExtra("tmep_user");
        // Registers the same openId directly on the server with userType 3, which makes the second
        // QQ login a known user.
        server.route("/user/register", map("openId", qqUser.getOpenId(), "userType", "3", "phone", "13500000005"));

        final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.btn_login_qq).performClick();
        TestEnv.waitFor(() -> next(again, MainActivity.class) != null);
        assertEquals(qqUser.getOpenId(), app.getLoginUser().getOpenId());
    }

    @Test
    public void aWeChatSignInDeniedByTheUserOrRefusedByWeChatSaysWhy() throws Exception {
        // WeChat's answers when the user refuses the sign-in, and with a code it does not know, as
        // the stand-in's intent carries them.
        Intent denied = new Intent(app, WXEntryActivity.class).putExtra("wx_resp_type", 1)
                .putExtra("wx_resp_err_code", -4);
        // The toast and isFinishing are checked right after setup with no wait, so a denied answer
        // (err code -4) is handled without any network call.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, denied).setup().get();
        assertEquals("授权失败，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());

        pointWeChatAtTheServer();
        Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class)
                .putExtra("wx_resp_type", 1).putExtra("wx_resp_err_code", 0).putExtra("wx_resp_code", "unknown")
                .putExtra("wx_resp_state", "tencent_yuezhan"))
                .setup();
        // An unknown code does reach the server, so this waits for the asynchronous reply. The
        // toast ends with the server's error text.
        TestEnv.waitFor(() -> "登录失败，错误原因：invalid code".equals(ShadowToast.getTextOfLatestToast()));
    }
}
