package com.tencent.yuezhan.view.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.TestEnv;
import com.tencent.yuezhan.bean.User;
import com.tencent.yuezhan.common.AppContext;
import com.tencent.yuezhan.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private StubServer server;
    private AppContext app;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        server.start();
        app = (AppContext) RuntimeEnvironment.getApplication();
        TestEnv.beginBehindSignCheck(app, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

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
        String openId = ((User) toRegister.getSerializableExtra("tmep_user")).getOpenId();
        assertEquals(3, toRegister.getIntExtra("user_type", 0));

        final ThirdPartyRegisterActivity register = Robolectric.buildActivity(ThirdPartyRegisterActivity.class,
                toRegister).setup().get();
        ((EditText) register.findViewById(R.id.input_password)).setText("pass1");
        ((EditText) register.findViewById(R.id.input_phone)).setText("13600000004");
        register.findViewById(R.id.input_phone).requestFocus();
        register.findViewById(R.id.btn_register_commit).performClick();
        TestEnv.waitFor(() -> next(register, MainActivity.class) != null);
        assertEquals(openId, app.getLoginUser().getOpenId());
        assertEquals("13600000004", app.getLoginUser().getPhone());
    }
}
