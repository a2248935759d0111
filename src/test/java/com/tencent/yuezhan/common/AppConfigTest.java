package com.tencent.yuezhan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.tencent.yuezhan.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestEnv.beginBehindSignCheck(context, "http://127.0.0.1:1/");
    }

    @Test
    public void passwordAndUserNameAreStoredEncodedAndReadBack() {
        AppConfig config = AppConfig.getInstance(context);
        config.setPassword("secret-pwd");
        config.setUserName("alice");

        String stored = context.getSharedPreferences(AppConfig.DEFINE_SP_NAME, Context.MODE_PRIVATE)
                .getString(AppConfig.SP_PASSWORD, "");
        assertNotEquals("secret-pwd", stored);
        assertEquals("secret-pwd", config.getPassword());
        assertEquals("alice", config.getUserName());
    }
}
