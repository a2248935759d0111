/*
 * Stand-in for WeChat's web API (sns/oauth2/access_token and sns/userinfo), part of the stub server.
 * A code names its account before its "."; a token is given for it once the app id and secret are
 * there, and the user info is given for a token it gave, its headimgurl a face/ address that the
 * app resolves against its own server, which the stub server answers.
 */
package stubserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

class WeChatApi {

    private final Map<String, String> tokens = new HashMap<String, String>();

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("errcode", code);
        r.put("errmsg", message);
        return r;
    }

    Object route(String path, Map<String, String> p) {
        if (path.equals("/sns/oauth2/access_token")) {
            String code = p.getOrDefault("code", "");
            int dot = code.indexOf('.');
            if (p.getOrDefault("appid", "").isEmpty() || p.getOrDefault("secret", "").isEmpty()) {
                return error(40013, "invalid appid");
            }
            if (dot <= 0 || !"authorization_code".equals(p.get("grant_type"))) {
                return error(40029, "invalid code");
            }
            String openId = "wx" + code.substring(0, dot);
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, openId);
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put("access_token", token);
            r.put("expires_in", 7200);
            r.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
            r.put("openid", openId);
            r.put("scope", "snsapi_userinfo");
            r.put("unionid", "u" + openId);
            return r;
        }
        if (path.equals("/sns/userinfo")) {
            String openId = tokens.get(p.getOrDefault("access_token", ""));
            if (openId == null || !openId.equals(p.get("openid"))) {
                return error(40001, "invalid credential");
            }
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put("openid", openId);
            r.put("nickname", "微信用户" + openId.substring(openId.length() - 4));
            r.put("sex", 1);
            r.put("province", "");
            r.put("city", "");
            r.put("country", "CN");
            r.put("headimgurl", "face/" + openId + ".png");
            r.put("unionid", "u" + openId);
            return r;
        }
        return null;
    }
}
