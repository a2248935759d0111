package com.tencent.yuezhan.view;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.tencent.yuezhan.TestEnv;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.common.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer server;
    private AppContext app;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        server.start();
        app = (AppContext) RuntimeEnvironment.getApplication();
        TestEnv.beginBehindSignCheck(app, server.getBaseUrl());
        app.getCityName();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void theLatestGamesOfTheCityAreListed() throws Exception {
        server.route("/user/register", map("openId", "alice", "password", "secret", "phone", "13800000001"));
        server.route("/stadium/add", map("userId", "1001", "cityId", "101010100", "name", "工体", "classes", "1"));
        server.route("/game/create", map("inviter", "1001", "gameTime", "2099-06-01T18:00:00.000Z", "gameType", "1",
                "address", "301", "inviteSum", "3", "title", "周末踢球"));
        AppConfig.getInstance(app).setCityName("北京");
        AppConfig.getInstance(app).setCityId("101010100");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(com.tencent.yuezhan.R.id.listview);
        TestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("5001", ((com.tencent.yuezhan.bean.Game) list.getAdapter().getItem(0)).getId());
    }
}
