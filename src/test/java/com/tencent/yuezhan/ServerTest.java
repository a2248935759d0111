package com.tencent.yuezhan;

import com.google.gson.Gson;
import com.tencent.yuezhan.bean.User;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.common.AppContext;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/**
 * A test against the stub server, started on a free port, with the app begun behind the
 * signature check and pointed at it.
 */
public abstract class ServerTest {

    protected StubServer server;
    protected AppContext app;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0);
        server.start();
        app = (AppContext) RuntimeEnvironment.getApplication();
        TestEnv.beginBehindSignCheck(app, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The data of a reply of the server. */
    protected static Object data(Object reply) {
        return ((Map<?, ?>) reply).get("data");
    }

    protected static <T> T as(Object json, Class<T> type) {
        return new Gson().fromJson(new Gson().toJson(json), type);
    }

    /** Registers an account, password "secret", on the server. */
    protected User register(String name, String phone) {
        return as(data(server.route("/user/register", map("openId", name, "password", "secret", "phone", phone))),
                User.class);
    }

    /** Chooses Beijing as the app's city. */
    protected void inBeijing() {
        AppConfig.getInstance(app).setCityName("北京");
        AppConfig.getInstance(app).setCityId("101010100");
    }

    /** Adds alice's stadium in Beijing, id 301; alice is user 1001. */
    protected void addStadium() {
        server.route("/stadium/add", map("userId", "1001", "cityId", "101010100", "name", "工体", "classes", "1"));
    }

    /** Taps the latest dialog's OK. */
    protected static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.input_widget_btn_ok).performClick();
    }
}
