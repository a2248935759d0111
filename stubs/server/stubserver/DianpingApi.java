/*
 * Stand-in for Dianping's business search web API (v1/business/find_businesses), part of the stub
 * server. It checks the appkey and the SHA-1 sign the way the app's helper makes them, then answers
 * the businesses of its small list that match the city, the category and the keyword.
 */
package stubserver;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class DianpingApi {

    private final Map<String, String> secrets = new LinkedHashMap<String, String>();
    private final List<Map<String, Object>> businesses = new ArrayList<Map<String, Object>>();

    DianpingApi() {
        // Only this one placeholder key and secret pass the checks below, unlike the public API,
        // where each registered app has its own pair.
        secrets.put("YOUR_APP_KEY", "YOUR_APP_SECRET");
        business(1, "泰国菜馆(长宁店)", "上海", "长宁区", "美食", "泰国菜");
        business(2, "湘菜馆", "上海", "长宁区", "美食", "湘菜");
        business(3, "泰式按摩", "上海", "静安区", "休闲娱乐", "泰式");
        business(4, "泰国菜馆(朝阳店)", "北京", "朝阳区", "美食", "泰国菜");
    }

    private void business(int id, String name, String city, String region, String category, String tag) {
        Map<String, Object> b = new LinkedHashMap<String, Object>();
        b.put("business_id", id);
        b.put("name", name);
        b.put("city", city);
        b.put("regions", Arrays.asList(region));
        b.put("categories", Arrays.asList(category, tag));
        businesses.add(b);
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> e = new LinkedHashMap<String, Object>();
        e.put("errorCode", code);
        e.put("errorMessage", message);
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("status", "ERROR");
        r.put("error", e);
        return r;
    }

    Object route(String path, Map<String, String> p) {
        if (!path.equals("/v1/business/find_businesses")) {
            return null;
        }
        String secret = secrets.get(p.get("appkey"));
        if (secret == null) {
            return error(10001, "invalid appkey");
        }
        Map<String, String> signed = new TreeMap<String, String>(p);
        signed.remove("appkey");
        signed.remove("sign");
        StringBuilder text = new StringBuilder(p.get("appkey"));
        for (Map.Entry<String, String> e : signed.entrySet()) {
            text.append(e.getKey()).append(e.getValue());
        }
        text.append(secret);
        if (!new String(Hex.encodeHex(DigestUtils.sha(text.toString()))).toUpperCase().equals(p.get("sign"))) {
            return error(10002, "invalid signature");
        }
        // Every match comes back at once because paging, sorting and region parameters are
        // ignored, so count always equals total_count, whereas the public API's count is one
        // page's size.
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        String keyword = p.containsKey("keyword") ? p.get("keyword") : "";
        for (Map<String, Object> b : businesses) {
            if (p.containsKey("city") && !p.get("city").equals(b.get("city"))) {
                continue;
            }
            List<?> categories = (List<?>) b.get("categories");
            if (p.containsKey("category") && !categories.contains(p.get("category"))) {
                continue;
            }
            if (!keyword.isEmpty() && !((String) b.get("name")).contains(keyword) && !categories.contains(keyword)) {
                continue;
            }
            found.add(b);
        }
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("status", "OK");
        r.put("total_count", found.size());
        r.put("count", found.size());
        r.put("businesses", found);
        return r;
    }
}
