/*
 * Part of the stand-in for the app's own server (see StubServer): games, their joiners and replies,
 * stadiums and favourites, kept in memory.
 */
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class GameStore {

    private static final SimpleDateFormat FULL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private final StubServer server;
    final List<Map<String, Object>> games = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> stadiums = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
    private final Map<String, Set<Object>> favourites = new LinkedHashMap<String, Set<Object>>();
    private int nextGameId = 5001;
    private int nextStadiumId = 301;
    private int nextReplyId = 9001;

    GameStore(StubServer server) {
        this.server = server;
    }

    private static String now() {
        return FULL.format(new Date());
    }

    private static int num(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static List<String> split(String s) {
        List<String> list = new ArrayList<String>();
        if (s != null) {
            for (String part : s.split(";")) {
                String name = part.startsWith("/") ? part.substring(1) : part;
                if (!name.isEmpty()) {
                    list.add(name);
                }
            }
        }
        return list;
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> all, Map<String, String> p) {
        int size = num(p, "pageSize", 20);
        int from = (num(p, "pageIndex", 1) - 1) * size;
        return new ArrayList<Map<String, Object>>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }

    Map<String, Object> game(String id) {
        for (Map<String, Object> g : games) {
            if (g.get("id").equals(id)) {
                return g;
            }
        }
        return null;
    }

    Map<String, Object> stadium(Object id) {
        for (Map<String, Object> s : stadiums) {
            if (String.valueOf(s.get("id")).equals(String.valueOf(id))) {
                return s;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> partners(Map<String, Object> g) {
        return (List<Map<String, Object>>) g.get("partners");
    }

    private static boolean started(Map<String, Object> g) {
        try {
            return FULL.parse((String) g.get("beginTime")).getTime() < System.currentTimeMillis();
        } catch (ParseException e) {
            return true;
        }
    }

    Object route(String path, Map<String, String> p) {
        String userId = p.getOrDefault("userId", "");
        switch (path) {
        case "/game/create":
            return createGame(p);
        case "/game/list":
            return gameList(p);
        case "/game/detail":
            Map<String, Object> g = game(p.getOrDefault("gameId", ""));
            return g == null ? StubServer.fail(0, "活动不存在") : StubServer.ok(g);
        case "/game/join":
            return join(userId, p.getOrDefault("gameId", ""));
        case "/game/quit":
            return quit(userId, p.getOrDefault("gameId", ""), p.getOrDefault("quitType", "1"));
        case "/game/start":
            g = game(p.getOrDefault("gameId", ""));
            if (g == null || !userId.equals(g.get("userId"))) {
                return StubServer.fail(0, "只有发起人才能开战");
            }
            g.put("status", 2);
            return StubServer.ok(null);
        case "/reply/list":
            return StubServer.ok(repliesOf(p.getOrDefault("gameId", "")));
        case "/reply/add":
            return addReply(p);
        case "/stadium/add":
        case "/stadium/edit":
            return saveStadium(p, path.endsWith("edit"));
        case "/stadium/list":
            return stadiumList(p);
        case "/stadium/detail":
            Map<String, Object> s = stadium(p.get("stadiumId"));
            return s == null ? StubServer.fail(0, "场地不存在") : StubServer.ok(withFavourite(s, userId));
        case "/stadium/collect":
            return collect(userId, p.get("stadiumId"), "1".equals(p.get("favorite")));
        default:
            return null;
        }
    }

    private Object createGame(Map<String, String> p) {
        Map<String, Object> creator = server.userById(p.getOrDefault("inviter", ""));
        if (creator == null) {
            return StubServer.fail(0, "请先登录");
        }
        String begin;
        try {
            begin = FULL.format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").parse(p.getOrDefault("gameTime", "")));
        } catch (ParseException e) {
            return StubServer.fail(0, "活动时间不对");
        }
        Map<String, Object> stadium = stadium(p.get("address"));
        int duration = num(p, "duration", 120);
        Map<String, Object> g = new LinkedHashMap<String, Object>();
        g.put("id", String.valueOf(nextGameId++));
        g.put("userId", creator.get("userId"));
        g.put("openId", creator.get("openId"));
        g.put("title", p.getOrDefault("title", ""));
        g.put("photos", split(p.get("photos")));
        g.put("sportType", num(p, "gameType", 0));
        g.put("chargeType", num(p, "chargeType", 0));
        g.put("peopleCountMore", num(p, "inviteSum", 1));
        g.put("peopleCountLess", num(p, "inviteSum", 1));
        g.put("remark", p.getOrDefault("inviterDesc", ""));
        g.put("createTime", now());
        g.put("beginTime", begin);
        g.put("gameTime", duration);
        g.put("stadiumId", stadium == null ? 0 : stadium.get("id"));
        g.put("stadiumName", stadium == null ? "" : stadium.get("name"));
        g.put("stadium", stadium);
        g.put("cityId", stadium == null ? "" : stadium.get("city_id"));
        g.put("status", 1);
        g.put("isTop", 0);
        List<Map<String, Object>> partners = new ArrayList<Map<String, Object>>();
        partners.add(creator);
        g.put("partners", partners);
        games.add(g);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("id", g.get("id"));
        return StubServer.ok(data);
    }

    private boolean involves(Map<String, Object> g, String userId) {
        for (Map<String, Object> u : partners(g)) {
            if (u.get("userId").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the user's counts, worked out from what is held, into the user: games created and
     * joined, stadiums favourited.
     */
    Map<String, Object> withCounts(Map<String, Object> user) {
        String userId = (String) user.get("userId");
        int created = 0;
        int joined = 0;
        for (Map<String, Object> g : games) {
            if (userId.equals(g.get("userId"))) {
                created++;
            } else if (involves(g, userId)) {
                joined++;
            }
        }
        Set<Object> mine = favourites.get(userId);
        user.put("createGameCount", String.valueOf(created));
        user.put("joinGameCount", String.valueOf(joined));
        user.put("stadiumCount", String.valueOf(mine == null ? 0 : mine.size()));
        return user;
    }

    private Object gameList(Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        int sport = num(p, "sportType", -1);
        boolean mine = "1".equals(p.get("dataType"));
        int status = num(p, "gameStatus", 1);
        for (Map<String, Object> g : games) {
            if (sport != -1 && !Integer.valueOf(sport).equals(g.get("sportType"))) {
                continue;
            }
            if (mine) {
                boolean begun = Integer.valueOf(2).equals(g.get("status"));
                boolean past = started(g);
                int state = past ? (begun ? 3 : 4) : (begun ? 2 : 1);
                if (involves(g, p.getOrDefault("userId", "")) && state == status) {
                    list.add(g);
                }
            } else if (p.getOrDefault("cityId", "").equals(g.get("cityId")) && !started(g)) {
                list.add(g);
            }
        }
        final boolean soonest = "1".equals(p.get("orderType"));
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                String key = soonest ? "beginTime" : "createTime";
                int c = ((String) a.get(key)).compareTo((String) b.get(key));
                return soonest ? c : -c;
            }
        });
        return StubServer.ok(page(list, p));
    }

    private Object join(String userId, String gameId) {
        Map<String, Object> g = game(gameId);
        Map<String, Object> user = server.userById(userId);
        if (g == null || user == null) {
            return StubServer.fail(0, g == null ? "活动不存在" : "请先登录");
        }
        if (involves(g, userId)) {
            return StubServer.fail(0, "你已经应战了");
        }
        int joiners = partners(g).size() - 1;
        if (joiners >= (Integer) g.get("peopleCountMore")) {
            return StubServer.fail(0, "名额已满");
        }
        if (started(g)) {
            return StubServer.fail(0, "活动已开始");
        }
        Map<String, Object> joiner = new LinkedHashMap<String, Object>(user);
        joiner.put("joinTime", now());
        partners(g).add(joiner);
        g.put("peopleCountLess", (Integer) g.get("peopleCountMore") - joiners - 1);
        return StubServer.ok(partners(g));
    }

    private Object quit(String userId, String gameId, String quitType) {
        Map<String, Object> g = game(gameId);
        if (g == null) {
            return StubServer.fail(0, "活动不存在");
        }
        if (userId.equals(g.get("userId"))) {
            if (!"2".equals(quitType)) {
                return StubServer.fail(0, "发起人不能退出");
            }
            games.remove(g);
            return StubServer.ok(new ArrayList<Object>());
        }
        for (Map<String, Object> u : partners(g)) {
            if (u.get("userId").equals(userId)) {
                partners(g).remove(u);
                g.put("peopleCountLess", (Integer) g.get("peopleCountLess") + 1);
                return StubServer.ok(partners(g));
            }
        }
        return StubServer.fail(0, "你没有参加该活动");
    }

    private List<Map<String, Object>> repliesOf(String gameId) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : replies) {
            if (r.get("gameId").equals(gameId)) {
                list.add(r);
            }
        }
        return list;
    }

    private Object addReply(Map<String, String> p) {
        Map<String, Object> user = server.userById(p.getOrDefault("userId", ""));
        String content = p.getOrDefault("content", "").trim();
        if (user == null || game(p.getOrDefault("gameId", "")) == null || content.isEmpty()) {
            return StubServer.fail(0, "评论失败");
        }
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("id", String.valueOf(nextReplyId++));
        r.put("gameId", p.get("gameId"));
        r.put("userId", user.get("userId"));
        r.put("content", content);
        r.put("createTime", now());
        r.put("user", user);
        replies.add(r);
        List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
        added.add(r);
        return StubServer.ok(added);
    }

    private Object saveStadium(Map<String, String> p, boolean edit) {
        String userId = p.getOrDefault("userId", "");
        if (server.userById(userId) == null) {
            return StubServer.fail(0, "请先登录");
        }
        if (p.getOrDefault("name", "").trim().isEmpty()) {
            return StubServer.fail(0, "请输入场地名称");
        }
        Map<String, Object> s;
        if (edit) {
            s = stadium(p.get("stadiumId"));
            if (s == null || !userId.equals(s.get("userId"))) {
                return StubServer.fail(0, "只能修改自己添加的场地");
            }
        } else {
            s = new LinkedHashMap<String, Object>();
            int id = nextStadiumId++;
            s.put("id", id);
            s.put("stadiumId", id);
            s.put("type", 2);
            s.put("userId", userId);
            s.put("favorite", "0");
            stadiums.add(s);
        }
        s.put("city_id", p.getOrDefault("cityId", ""));
        s.put("name", p.get("name").trim());
        s.put("classes", p.getOrDefault("classes", ""));
        s.put("propclasses", p.getOrDefault("classes", ""));
        s.put("address", p.getOrDefault("address", ""));
        s.put("phone", p.getOrDefault("phone", ""));
        s.put("price", p.getOrDefault("price", ""));
        s.put("photos", split(p.get("photos")));
        s.put("intro", p.getOrDefault("intro", ""));
        return StubServer.ok(withFavourite(s, userId));
    }

    private Map<String, Object> withFavourite(Map<String, Object> s, String userId) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>(s);
        Set<Object> mine = favourites.get(userId);
        copy.put("favorite", mine != null && mine.contains(s.get("id")) ? "1" : "0");
        return copy;
    }

    private Object collect(String userId, String stadiumId, boolean favourite) {
        Map<String, Object> s = stadium(stadiumId);
        if (s == null || server.userById(userId) == null) {
            return StubServer.fail(0, s == null ? "场地不存在" : "请先登录");
        }
        Set<Object> mine = favourites.get(userId);
        if (mine == null) {
            mine = new HashSet<Object>();
            favourites.put(userId, mine);
        }
        if (favourite) {
            mine.add(s.get("id"));
        } else {
            mine.remove(s.get("id"));
        }
        return StubServer.ok(withFavourite(s, userId));
    }

    private Object stadiumList(Map<String, String> p) {
        String userId = p.getOrDefault("userId", "");
        int type = num(p, "type", 0);
        int sport = num(p, "sportId", -1);
        Set<Object> mine = favourites.get(userId);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> s : stadiums) {
            boolean match;
            if (type == 1) {
                match = mine != null && mine.contains(s.get("id"));
            } else if (type == 2 || type == 3) {
                match = userId.equals(s.get("userId")) || type == 2 && mine != null && mine.contains(s.get("id"));
            } else {
                match = p.getOrDefault("cityId", "").equals(s.get("city_id"));
            }
            if (match && sport > 0 && !split((String) s.get("classes")).contains(String.valueOf(sport))) {
                match = false;
            }
            if (match) {
                list.add(withFavourite(s, userId));
            }
        }
        return StubServer.ok(page(list, p));
    }
}
