/*
 * Builds every request to the app server and turns its JSON replies into beans and toasts. Request
 * methods hand form parameters to the caller's AsyncHttpHelper, tagged with a request id. The
 * matching handle method later takes the reply text and parses the status envelope. It then either
 * returns a value or passes one to an AsyncDataShower with the same id and request data. Failures
 * are shown as toasts through the application context that the single instance holds. uploadImg
 * works on its own: it posts a file itself and reports through AppContext and a broadcast.
 */
package com.tencent.yuezhan.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.yuezhan.adapter.EncAdapter;
import com.tencent.yuezhan.bean.Game;
import com.tencent.yuezhan.bean.Reply;
import com.tencent.yuezhan.bean.Stadium;
import com.tencent.yuezhan.bean.UploadResult;
import com.tencent.yuezhan.bean.User;
import com.tencent.yuezhan.helper.AsyncDataShower;
import com.tencent.yuezhan.helper.AsyncHttpHelper;
import com.tencent.yuezhan.helper.UiHelper;

import org.apache.http.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every request to the app's server and the reading of its replies. Replies are
 * {"status":1,"message":"","data":...}: status 1 is success, 2 an account not registered yet.
 */
public class ApiClient {

    private static final String HOST = "http://www.qq.com/";
    /**
     * Envelope status values; any other value, including -1 for none, counts as failure.
     */
    private static final int STATUS_OK = 1;
    private static final int STATUS_NOT_REGISTERED = 2;

    /**
     * Created on the first getInstance call; later calls ignore their context.
     */
    private static ApiClient instance;

    private final Context mContext;
    private final Gson mGson = new Gson();

    private ApiClient(Context context) {
        // Keeps the application context, never the caller's Activity, so the singleton cannot keep
        // a screen alive; handleLoginData relies on it being AppContext.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that threads racing on the first call still share one instance.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    private static String url(String path) {
        return HOST + "/" + path;
    }

    /**
     * Takes keys and values in alternating pairs and drops any pair whose value is null, so
     * optional fields are simply not sent: params("userId", "7", "phone", null) sends only userId.
     */
    private static RequestParams params(String... keyValues) {
        RequestParams params = new RequestParams();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return params;
    }

    /**
     * Null for an empty reply, one that is not JSON, or JSON that is not an object, so callers
     * have one missing case to handle.
     */
    private JsonObject envelope(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int status(JsonObject env) {
        // -1 stands for no usable status: no envelope, no status key, or a JSON null.
        return env != null && env.has("status") && !env.get("status").isJsonNull() ? env.get("status").getAsInt() : -1;
    }

    private static String message(JsonObject env, String fallback) {
        // Falls back when the message is missing, null or empty.
        if (env != null && env.has("message") && !env.get("message").isJsonNull()
                && !TextUtils.isEmpty(env.get("message").getAsString())) {
            return env.get("message").getAsString();
        }
        return fallback;
    }

    private <T> T data(JsonObject env, Type type) {
        // The status check comes first, so a null envelope returns here before env is touched. A
        // failing reply or absent data gives null, as does data that Gson cannot map to the type.
        if (status(env) != STATUS_OK || !env.has("data") || env.get("data").isJsonNull()) {
            return null;
        }
        try {
            return mGson.fromJson(env.get("data"), type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * True on status 1; otherwise the server's message, or a network hint, is shown.
     */
    private boolean succeeded(String json, String failHint) {
        JsonObject env = envelope(json);
        if (status(env) == STATUS_OK) {
            return true;
        }
        // A null envelope means there is no readable reply, so a fixed network hint replaces the
        // server message.
        UiHelper.ToastMessage(mContext, env == null ? "网络错误，请重试" : message(env, failHint));
        return false;
    }

    public void loginServer(AsyncHttpHelper helper, String userName, String password, String xgToken, int userType,
            int reqId) {
        helper.getData(url("user/login"), params("userName", userName, "password", password, "xgToken", xgToken,
                "userType", String.valueOf(userType)), reqId, null, true);
    }

    public void registerServer(AsyncHttpHelper helper, String openId, String password, int userType, String name,
            String phone, String sex, String profile, int reqId) {
        helper.getData(url("user/register"), params("openId", openId, "password", password, "userType",
                String.valueOf(userType), "name", name, "phone", phone, "sex", sex, "profile", profile), reqId);
    }

    public void checkPhone(AsyncHttpHelper helper, String phone, int reqId) {
        helper.getData(url("user/checkPhone"), params("phone", phone), reqId);
    }

    public void updatePhone(AsyncHttpHelper helper, String userId, String phone, int reqId) {
        helper.getData(url("user/updatePhone"), params("userId", userId, "phone", phone), reqId);
    }

    public void updateToken(AsyncHttpHelper helper, String userId, String xgToken, int reqId) {
        helper.getData(url("user/updateToken"), params("userId", userId, "xgToken", xgToken), reqId);
    }

    public void logoffServer(AsyncHttpHelper helper, String userId, int reqId) {
        helper.getData(url("user/logoff"), params("userId", userId), reqId);
    }

    public void updateContactPub(AsyncHttpHelper helper, String userId, String pub, int reqId) {
        helper.getData(url("user/updatePub"), params("userId", userId, "pub", pub), reqId);
    }

    public void updatePush(AsyncHttpHelper helper, String userId, String proppush, int reqId) {
        helper.getData(url("user/updatePush"), params("userId", userId, "proppush", proppush), reqId);
    }

    public void updateClasses(AsyncHttpHelper helper, String userId, String propclasses, String propcustom,
            int reqId) {
        helper.getData(url("user/updateClasses"), params("userId", userId, "propclasses", propclasses,
                "propcustom", propcustom), reqId);
    }

    public void getPerson(AsyncHttpHelper helper, String userId, int reqId) {
        helper.getData(url("user/detail"), params("userId", userId), reqId);
    }

    public void postSuggestion(AsyncHttpHelper helper, String userId, String content, int reqId) {
        helper.getData(url("suggestion/add"), params("userId", userId, "content", content), reqId);
    }

    public void checkUpdate(AsyncHttpHelper helper, int versionCode, int reqId) {
        helper.getData(url("app/checkUpdate"), params("versionCode", String.valueOf(versionCode)), reqId);
    }

    /**
     * 1 on success; 2 when an openid account is not registered yet, told to no one; anything else
     * after showing why.
     */
    public int handleLoginBaseResult(String json, int userType) {
        JsonObject env = envelope(json);
        // An empty or unreadable reply gives -1 and the network toast. Status 2 for a user type
        // other than 2 or 3 is treated as a failure and toasted.
        int status = status(env);
        if (status == STATUS_NOT_REGISTERED && (userType == 2 || userType == 3)) {
            return status;
        }
        if (status != STATUS_OK) {
            UiHelper.ToastMessage(mContext, env == null ? "网络错误，请重试" : message(env, "登录失败"));
        }
        return status;
    }

    public void handleLoginData(int reqId, Object reqData, String json, AsyncDataShower shower) {
        User user = data(envelope(json), User.class);
        // The user is stored in AppContext before the shower runs, so screens that read the login
        // user see the new one; a reply without a user reaches no shower.
        if (user != null) {
            ((AppContext) mContext).setLoginUser(user);
            shower.showData(reqId, reqData, user);
        }
    }

    public User handleUser(String json) {
        return data(envelope(json), User.class);
    }

    public boolean handleRegisterBaseResult(String json, boolean toastOnSuccess) {
        boolean ok = succeeded(json, "注册失败");
        if (ok && toastOnSuccess) {
            UiHelper.ToastMessage(mContext, "注册成功");
        }
        return ok;
    }

    public boolean handleIsInputPhoneOK(int reqId, Object reqData, String json) {
        return succeeded(json, "该手机号已被绑定");
    }

    public boolean handleUpdatePhone(int reqId, Object reqData, String json) {
        return succeeded(json, "修改手机号码失败");
    }

    public boolean handleUpdateContactPub(int reqId, Object reqData, String json) {
        // Unlike the other update handlers, a failure here is silent.
        return status(envelope(json)) == STATUS_OK;
    }

    public boolean handleUpdateClasses(int reqId, Object reqData, String json) {
        return succeeded(json, "保存失败");
    }

    public boolean handlePostSuggestion(int reqId, Object reqData, String json) {
        return succeeded(json, "提交失败，请重试");
    }

    public boolean handleLogOff(int reqId, Object reqData, String json) {
        return succeeded(json, "注销失败");
    }

    public void getGameList(AsyncHttpHelper helper, RequestParams params, HashMap<String, Object> reqData,
            int reqId) {
        // Caller-built params and reqData go through unchanged; reqData is passed on with the
        // request id.
        helper.getData(url("game/list"), params, reqId, reqData);
    }

    public void getGameDetail(AsyncHttpHelper helper, String gameId, HashMap<String, Object> reqData, int reqId) {
        helper.getData(url("game/detail"), params("gameId", gameId), reqId, reqData);
    }

    public void joinGame(AsyncHttpHelper helper, String userId, String gameId, int reqId) {
        helper.getData(url("game/join"), params("userId", userId, "gameId", gameId), reqId, null, true);
    }

    public void quitGame(AsyncHttpHelper helper, String userId, String gameId, String quitType, int reqId) {
        helper.getData(url("game/quit"), params("userId", userId, "gameId", gameId, "quitType", quitType), reqId,
                null, true);
    }

    public void startGame(AsyncHttpHelper helper, String userId, String openId, String gameId, String status,
            int reqId) {
        helper.getData(url("game/start"), params("userId", userId, "openId", openId, "gameId", gameId, "status",
                status), reqId, null, true);
    }

    public void createGame(AsyncHttpHelper helper, RequestParams params, String title, Context context, int reqId) {
        // Adds the title to the caller's own params object, so the caller sees it afterwards.
        params.put("title", title);
        helper.getData(url("game/create"), params, reqId, null, true);
    }

    public void createGame(AsyncHttpHelper helper, String userId, String beginTime, int gameTime, String alertTime,
            String deadLine, int sportType, int peopleCountMore, int point, String costTotal, int stadiumId,
            String remark, String title, String photos, String isAlert, int reqId) {
        // Argument names differ from the server keys: userId goes as inviter, beginTime as
        // gameTime, gameTime as duration, sportType as gameType, stadiumId as address and remark
        // as inviterDesc.
        helper.getData(url("game/create"), params("inviter", userId, "gameTime", beginTime, "duration",
                String.valueOf(gameTime), "alertTime", alertTime, "deadLine", deadLine, "gameType",
                String.valueOf(sportType), "peopleCountMore", String.valueOf(peopleCountMore), "point",
                String.valueOf(point), "costTotal", costTotal, "address", String.valueOf(stadiumId), "inviterDesc",
                remark, "title", title, "photos", photos, "isAlert", isAlert), reqId, null, true);
    }

    public void handleGameList(int reqId, Object reqData, String json, AsyncDataShower shower) {
        // A failed reply gives a null list, which is still passed to the shower.
        List<Game> list = data(envelope(json), new TypeToken<ArrayList<Game>>() {
        }.getType());
        shower.showData(reqId, reqData, list);
    }

    public void handleGameDetail(int reqId, Object reqData, String json, AsyncDataShower shower) {
        // A failed reply passes null as the game.
        shower.showData(reqId, reqData, data(envelope(json), Game.class));
    }

    private void handlePartners(int reqId, Object reqData, String json, AsyncDataShower shower, String failHint) {
        // On failure the toast is the only outcome and the shower is not called; on success,
        // missing data becomes an empty list.
        if (succeeded(json, failHint)) {
            List<User> partners = data(envelope(json), new TypeToken<ArrayList<User>>() {
            }.getType());
            shower.showData(reqId, reqData, partners != null ? partners : new ArrayList<User>());
        }
    }

    public void handleJoinGame(int reqId, Object reqData, String json, AsyncDataShower shower) {
        handlePartners(reqId, reqData, json, shower, "应战失败");
    }

    public void handleQuitGame(int reqId, Object reqData, String json, AsyncDataShower shower) {
        handlePartners(reqId, reqData, json, shower, "退出失败");
    }

    public void handleStartGame(int reqId, Object reqData, String json, AsyncDataShower shower) {
        // Always reports, as Boolean true only for status 1, and never toasts.
        shower.showData(reqId, reqData, Boolean.valueOf(status(envelope(json)) == STATUS_OK));
    }

    /**
     * Passes the new game's id, or the literal "" that callers compare by reference.
     */
    public void handleCreateGame(int reqId, Object reqData, String json, AsyncDataShower shower) {
        JsonObject env = envelope(json);
        String id = "";
        // With status 1, data must be an object with an id: data {"id": 42} passes "42". Status 1
        // without an id falls to the toast branch. A null envelope gives no toast and the empty
        // id.
        if (status(env) == STATUS_OK && env.has("data") && env.get("data").isJsonObject()
                && env.getAsJsonObject("data").has("id")) {
            id = env.getAsJsonObject("data").get("id").getAsString();
        } else if (env != null) {
            UiHelper.ToastMessage(mContext, message(env, "发起失败"));
        }
        shower.showData(reqId, reqData, id);
    }

    public void getReply(AsyncHttpHelper helper, String gameId, int reqId) {
        helper.getData(url("reply/list"), params("gameId", gameId), reqId);
    }

    public void addReply(AsyncHttpHelper helper, String gameId, String userId, String content, int reqId) {
        helper.getData(url("reply/add"), params("gameId", gameId, "userId", userId, "content", content), reqId);
    }

    public void handleReplyList(int reqId, Object reqData, String json, AsyncDataShower shower) {
        // As with the game list, a failure passes null.
        List<Reply> list = data(envelope(json), new TypeToken<ArrayList<Reply>>() {
        }.getType());
        shower.showData(reqId, reqData, list);
    }

    public void getStadiumList(AsyncHttpHelper helper, RequestParams params, HashMap<String, Object> reqData,
            int reqId) {
        helper.getData(url("stadium/list"), params, reqId, reqData);
    }

    public void getStadium(AsyncHttpHelper helper, String stadiumId, String userId, int reqId) {
        helper.getData(url("stadium/detail"), params("stadiumId", stadiumId, "userId", userId), reqId);
    }

    public void collectStadium(AsyncHttpHelper helper, String userId, String stadiumId, boolean favourite,
            int reqId) {
        // The flag goes as "1" or "0" under the key "favorite".
        helper.getData(url("stadium/collect"), params("userId", userId, "stadiumId", stadiumId, "favorite",
                favourite ? "1" : "0"), reqId, null, true);
    }

    public void addStadium(AsyncHttpHelper helper, String userId, String cityId, String name, String classes,
            String address, String phone, String price, String photos, String intro, int reqId) {
        // A null stadiumId selects the add endpoint and, being null, is left out of the
        // parameters.
        editStadium(helper, null, userId, cityId, name, classes, address, phone, price, photos, intro, reqId);
    }

    public void editStadium(AsyncHttpHelper helper, String stadiumId, String userId, String cityId, String name,
            String classes, String address, String phone, String price, String photos, String intro, int reqId) {
        // Add and edit share one parameter set; stadiumId is sent only when editing.
        helper.getData(url(stadiumId == null ? "stadium/add" : "stadium/edit"), params("stadiumId", stadiumId,
                "userId", userId, "cityId", cityId, "name", name, "classes", classes, "address", address, "phone",
                phone, "price", price, "photos", photos, "intro", intro), reqId, null, true);
    }

    public void handleStadiumList(int reqId, Object reqData, String json, AsyncDataShower shower) {
        List<Stadium> list = data(envelope(json), new TypeToken<ArrayList<Stadium>>() {
        }.getType());
        shower.showData(reqId, reqData, list);
    }

    public Stadium handleStadium(String json, String failHint) {
        // Null after a failure toast, or when a successful reply has no readable stadium.
        return succeeded(json, failHint) ? (Stadium) data(envelope(json), Stadium.class) : null;
    }

    public void handleAddStadium(int reqId, Object reqData, String json, AsyncDataShower shower) {
        // The shower always runs, with null after a failure.
        shower.showData(reqId, reqData, handleStadium(json, "保存失败"));
    }

    /**
     * Uploads a photo; on success its server name is kept in AppContext and broadcast as
     * BC_UPLOAD_PICTURE_SUCCEED with NEW_PICTURE_URL.
     */
    public static void uploadImg(final Context context, File file) {
        final AppContext app = (AppContext) context.getApplicationContext();
        // Cleared before the upload, so a failed or pending upload never leaves the previous image
        // name in place.
        app.setImgUrl("");
        RequestParams params = new RequestParams();
        try {
            // The file must exist at this point; a missing file is reported and nothing is sent.
            params.put("file", file);
        } catch (FileNotFoundException e) {
            UiHelper.ToastMessage(context, "图片不存在");
            return;
        }
        // The URL is rewritten by EncAdapter.getNewUrl before the post.
        String url = EncAdapter.getInstance(context).getNewUrl(url("upload/image"));
        // A new client is made on each call, and nothing of the singleton instance is used.
        new AsyncHttpClient().post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                UploadResult result = null;
                try {
                    result = new Gson().fromJson(new String(body), UploadResult.class);
                } catch (RuntimeException e) {
                    result = null;
                }
                // Success needs code "1" and a non-empty image name; a body that Gson cannot read
                // counts as a failure.
                if (result == null || !"1".equals(result.getCode()) || TextUtils.isEmpty(result.getImg())) {
                    UiHelper.ToastMessage(context, "上传图片失败");
                    return;
                }
                // Stored before the broadcast, so receivers can also read it from AppContext.
                app.setImgUrl(result.getImg());
                context.sendBroadcast(new Intent(AppConfig.BC_UPLOAD_PICTURE_SUCCEED)
                        .putExtra("NEW_PICTURE_URL", result.getImg()));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                UiHelper.ToastMessage(context, "上传图片失败");
            }
        });
    }
}
