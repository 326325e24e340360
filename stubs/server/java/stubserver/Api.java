// Stand-in for the app's web service: what each method string does. Records are JSON-like maps
// whose keys are the property names the app's response classes map (Jackson 1.9).
package stubserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.WebServiceServer.ApiError;
import stubserver.WebServiceServer.Req;

/**
 * Ids: a user's id and username are the same lower-cased name. Order types, statuses and passenger
 * statuses are the app's CarPoolType, OrderStatus, PassengerStatus and OrderPayStatus numbers.
 * Money is in yuan except WeChat pay amounts, which are in fen as the app sends them.
 */
public class Api {

    // order types (CarPoolType)
    static final int CUSTOM = 0, SHARE = 1, RENTAL = 3, WISH = 5, SPECIAL_PLANE_TO = 6, SHARE_PLANE_TO = 7;
    // order statuses (OrderStatus)
    static final int OPEN = 0, JOINED = 1, FULL = 2, CANCELLED = 8;
    // passenger statuses (PassengerStatus)
    static final int P_DEFAULT = 0, P_PAID = 1, P_FREE = 2, P_CLOSED = 3;
    // trade record accounting items (CarPaySource) and types
    static final int SRC_BALANCE = 1, SRC_WECHAT = 4, INCOME = 0, EXPENSE = 1;

    private final Store store;
    private final Pricing pricing;
    private final Images images;
    private final XmppRegistrar xmpp;
    private final SecureRandom random = new SecureRandom();

    public Api(Store store, Pricing pricing, Images images, XmppRegistrar xmpp) {
        this.store = store;
        this.pricing = pricing;
        this.images = images;
        this.xmpp = xmpp;
    }

    /** Answers one request as JSON bytes; a POST that succeeds is saved. */
    public byte[] handle(Req r) throws IOException {
        synchronized (store) {
            Object result = route(r);
            if (r.post) {
                store.save();
            }
            return Store.MAPPER.writeValueAsBytes(result);
        }
    }

    private Object route(Req r) throws IOException {
        String p = r.path;
        if (r.post) {
            if (p.equals("users/login")) return login(r);
            if (p.equals("users")) return register(r);
            if (p.equals("users/update")) return updateProfile(r);
            if (p.equals("users/avatar")) return uploadAvatar(r);
            if (p.equals("users/update_pic")) return uploadPhoto(r);
            if (p.equals("users/del_pic")) return deletePhoto(r);
            if (p.equals("users/certificate")) return uploadCertificate(r);
            if (p.equals("users/opinion")) return opinion(r);
            if (p.equals("weixin/login")) return weixinLogin(r);
            if (p.equals("weixin/pay")) return weixinPay(r);
            if (p.equals("invite")) return createInvite(r);
            if (p.equals("invite/action")) return inviteAction(r);
            if (p.equals("orders/carpool")) return createCarpool(r);
            if (p.equals("orders/special")) return createSpecial(r, 0);
            if (p.equals("orders/private")) return createSpecial(r, 2);
            if (p.equals("orders/add_passenger")) return addPassenger(r);
            if (p.equals("orders/rental")) return createRental(r);
            if (p.equals("orders/custom")) return createCustom(r);
            if (p.equals("orders/wish")) return createWish(r);
            if (p.equals("orders/cancel")) return cancelOrder(r);
            if (p.equals("orders/quit")) return quitOrder(r);
            if (p.equals("orders/delete")) return deleteOrder(r);
            if (p.equals("preappoints/create")) return createAppointment(r);
            if (p.equals("preappoints/delete")) return deleteAppointments(r);
            if (p.startsWith("accounts/recharge/")) return recharge(r, tail(p));
            if (p.startsWith("accounts/deblock/")) return deblock(r, tail(p));
            if (p.startsWith("accounts/consumption/")) return payFromBalance(r, tail(p));
            if (p.startsWith("accounts/withdraw/")) return withdraw(r, tail(p));
            if (p.equals("test/pay")) return testPay(r);
            if (p.equals("internal/password")) return setPassword(r);
        } else {
            if (p.equals("users")) return usersByPhone(r);
            if (p.equals("users/username")) return user(need(r, "username"));
            if (p.equals("achieve")) return achievements(r);
            if (p.equals("ad")) return ads(r);
            if (p.equals("invite")) return invites(r);
            if (p.equals("orders")) return myOrders(r);
            if (p.startsWith("orders/refine/")) return render(order(tail(p)));
            if (p.equals("orders/wish")) return wishesNear(r);
            if (p.equals("orders/wish_self")) return ownWishes(r);
            if (p.equals("carpools/simple_search") || p.equals("carpools")) return searchCarpools(r);
            if (p.equals("compare/distance")) return compareDistance(r);
            if (p.equals("compare/list")) return compareList(r);
            if (p.equals("compare_rental/list")) return pricing.compareRental(integer(r, "type", 3), longOrNull(r, "departure_time"));
            if (p.startsWith("vehicles/")) return vehicles(tail(p));
            if (p.startsWith("static_info/")) return staticInfo(tail(p));
            if (p.startsWith("accounts/view/")) return accountView(tail(p));
            if (p.equals("credit")) return tradeRecords(r);
            if (p.equals("update_android")) return store.dataMap("update");
            if (p.equals("test/pay")) return payStatus(r);
        }
        throw new ApiError(404, "no_method", "unknown method " + (r.post ? "POST " : "GET ") + p);
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String tail(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    static String lower(String s) {
        return s == null ? null : s.trim().toLowerCase(Locale.ROOT);
    }

    private static String need(Req r, String key) {
        String v = r.params.get(key);
        if (v == null || v.trim().length() == 0) {
            throw new ApiError(400, "missing_field", "缺少参数 " + key);
        }
        return v;
    }

    private static int integer(Req r, String key, int def) {
        String v = r.params.get(key);
        try {
            return v == null || v.length() == 0 ? def : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "bad_field", "参数错误 " + key);
        }
    }

    private static Long longOrNull(Req r, String key) {
        String v = r.params.get(key);
        try {
            return v == null || v.length() == 0 ? null : Long.valueOf(v);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "bad_field", "参数错误 " + key);
        }
    }

    private static long lng(Req r, String key, long def) {
        Long v = longOrNull(r, key);
        return v == null ? def : v;
    }

    private static double dbl(Req r, String key) {
        String v = r.params.get(key);
        try {
            return v == null || v.length() == 0 ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "bad_field", "参数错误 " + key);
        }
    }

    private static double num(Object o) {
        return Pricing.num(o);
    }

    private static int inum(Object o) {
        return o == null ? 0 : ((Number) o).intValue();
    }

    private static long lnum(Object o) {
        return o == null ? 0 : ((Number) o).longValue();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String digest(String algorithm, String s) {
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, Map<String, Object>> t(String name) {
        return store.table(name);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object o) {
        return o == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) o;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    // ---------------------------------------------------------------- users

    private Map<String, Object> user(String name) {
        Map<String, Object> u = t("users").get(lower(name));
        if (u == null) {
            throw new ApiError(404, "no_user", "无此用户");
        }
        return u;
    }

    private Map<String, Object> newUser(String name, String nick) {
        Map<String, Object> u = obj("id", name, "username", name, "nick_name", nick, "sex", 0, "birthday", null,
                "hometown", null, "school", null, "job", null, "signature", null, "phone", null, "avatar", null,
                "pics", null, "driving_licence", null, "car_licence", null, "identify_card", null,
                "create_time", System.currentTimeMillis());
        t("users").put(name, u);
        return u;
    }

    private void storePassword(String name, String password) {
        t("passwords").put(name, obj("hash", digest("SHA-256", name + ":" + password)));
    }

    private Object login(Req r) {
        String name = lower(need(r, "user_id"));
        String password = need(r, "password");
        Map<String, Object> u = t("users").get(name);
        if (u == null) {
            throw new ApiError(401, "bad_login", "用户名或密码错误");
        }
        Map<String, Object> stored = t("passwords").get(name);
        if (stored == null) {
            // Registered without a password (the app sends it only to the XMPP server): the first
            // login sets it.
            storePassword(name, password);
        } else if (!stored.get("hash").equals(digest("SHA-256", name + ":" + password))) {
            throw new ApiError(401, "bad_login", "用户名或密码错误");
        }
        String session = hex(16);
        t("sessions").put(session, obj("user", name, "time", System.currentTimeMillis()));
        return obj("session_id", session, "user", u);
    }

    private Object register(Req r) {
        String name = lower(need(r, "username"));
        if (!name.matches("[a-z0-9_.\\-]+")) {
            throw new ApiError(400, "bad_username", "用户名只能包含字母、数字、下划线");
        }
        if (t("users").containsKey(name)) {
            throw new ApiError(409, "user_exists", "用户名已存在");
        }
        String nick = r.params.get("nick_name");
        Map<String, Object> u = newUser(name, nick == null ? name : nick);
        u.put("sex", integer(r, "sex", 0));
        u.put("birthday", longOrNull(r, "birthday"));
        if (r.params.get("password") != null && r.params.get("password").length() > 0) {
            storePassword(name, r.params.get("password"));
        }
        return u;
    }

    private Object usersByPhone(Req r) {
        String phone = r.params.get("phone");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> u : t("users").values()) {
            if (phone != null && phone.equals(u.get("phone"))) {
                rows.add(u);
            }
        }
        return obj("rows", rows);
    }

    private Object updateProfile(Req r) {
        Map<String, Object> u = user(need(r, "username"));
        String phone = r.params.get("phone");
        if (phone != null && phone.length() > 0) {
            // a phone belongs to one account: binding it here unbinds it elsewhere
            for (Map<String, Object> other : t("users").values()) {
                if (other != u && phone.equals(other.get("phone"))) {
                    other.put("phone", null);
                }
            }
        }
        for (String k : new String[] {"phone", "nick_name", "school", "job", "hometown", "signature"}) {
            if (r.params.containsKey(k)) {
                u.put(k, r.params.get(k));
            }
        }
        if (r.params.containsKey("birthday")) {
            u.put("birthday", longOrNull(r, "birthday"));
        }
        if (r.params.containsKey("sex")) {
            u.put("sex", integer(r, "sex", 0));
        }
        return u;
    }

    private String upload(Req r) throws IOException {
        byte[] content = r.files.get("content");
        if (content == null || content.length == 0) {
            throw new ApiError(400, "no_file", "缺少图片");
        }
        return images.save(content);
    }

    private Object uploadAvatar(Req r) throws IOException {
        Map<String, Object> u = user(need(r, "username"));
        u.put("avatar", upload(r));
        return u;
    }

    private static List<String> pics(Map<String, Object> u) {
        List<String> pics = new ArrayList<String>();
        String s = (String) u.get("pics");
        if (s != null) {
            for (String p : s.split(";")) {
                if (p.length() > 0) {
                    pics.add(p);
                }
            }
        }
        return pics;
    }

    private static void setPics(Map<String, Object> u, List<String> pics) {
        StringBuilder sb = new StringBuilder();
        for (String p : pics) {
            sb.append(sb.length() > 0 ? ";" : "").append(p);
        }
        u.put("pics", pics.isEmpty() ? null : sb.toString());
    }

    private Object uploadPhoto(Req r) throws IOException {
        Map<String, Object> u = user(need(r, "username"));
        List<String> pics = pics(u);
        String old = r.params.get("local_pic");
        String name = upload(r);
        int at = old == null ? -1 : pics.indexOf(old);
        if (at >= 0) {
            pics.set(at, name);
        } else {
            pics.add(name);
        }
        setPics(u, pics);
        return u;
    }

    private Object deletePhoto(Req r) {
        Map<String, Object> u = user(need(r, "username"));
        List<String> pics = pics(u);
        if (!pics.remove(need(r, "local_pic"))) {
            throw new ApiError(404, "no_image", "图片不存在");
        }
        setPics(u, pics);
        return u;
    }

    private Object uploadCertificate(Req r) throws IOException {
        Map<String, Object> u = user(need(r, "username"));
        String[] columns = {"identify_card", "driving_licence", "car_licence"};
        int type = integer(r, "type", -1);
        if (type < 0 || type >= columns.length) {
            throw new ApiError(400, "bad_field", "证件类型错误");
        }
        u.put(columns[type], upload(r));
        return u;
    }

    private Object opinion(Req r) {
        String text = need(r, "text");
        String id = store.nextId("op");
        Map<String, Object> o = obj("id", id, "username", lower(r.params.get("username")), "text", text,
                "time", System.currentTimeMillis());
        t("opinions").put(id, o);
        return o;
    }

    /** Test/XMPP-side hook: sets the web password, e.g. after a reset done over XMPP. */
    private Object setPassword(Req r) {
        if (!r.loopback) {
            throw new ApiError(403, "forbidden", "仅限本机");
        }
        String name = (String) user(need(r, "username")).get("id");
        storePassword(name, need(r, "password"));
        return obj("username", name);
    }

    // ---------------------------------------------------------------- WeChat sign-in stand-in

    /**
     * A sign-in code maps to a made-up account (wx + a digest of the code) with a password derived
     * from it, registered here and on the XMPP server; the same code gives the same account.
     */
    private Object weixinLogin(Req r) {
        String code = need(r, "code");
        Map<String, Object> wx = t("weixin").get(code);
        if (wx == null) {
            String base = "wx" + digest("SHA-256", code).substring(0, 10);
            String name = base;
            for (int i = 1; t("users").containsKey(name); i++) {
                name = base + i;
            }
            // derived from the code, so an XMPP account left from an earlier data directory matches
            String password = digest("SHA-256", store.dataMap("weixin").get("key") + ":" + code).substring(0, 12);
            Map<String, Object> u = newUser(name, "微信用户" + name.substring(name.length() - 4));
            storePassword(name, password);
            wx = obj("username", name, "password", password, "nick_name", u.get("nick_name"), "xmpp", false);
            t("weixin").put(code, wx);
        }
        if (!Boolean.TRUE.equals(wx.get("xmpp"))) {
            String failure = xmpp.register((String) wx.get("username"), (String) wx.get("password"));
            if (failure != null) {
                System.out.println("XMPP registration of " + wx.get("username") + " failed: " + failure);
            }
            wx.put("xmpp", failure == null);
        }
        return obj("username", wx.get("username"), "password", wx.get("password"), "nick_name", wx.get("nick_name"));
    }

    // ---------------------------------------------------------------- ads, badges, static data

    private Object ads(Req r) {
        int type = integer(r, "type", 0);
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> ad : store.dataList("ads")) {
            if (type == 0 || inum(ad.get("type")) == type) {
                out.add(ad);
            }
        }
        return out;
    }

    /** Badges earned: each rule of achievements.json counts the user's records. */
    private Object achievements(Req r) {
        String name = (String) user(need(r, "user")).get("id");
        Map<String, Object> u = t("users").get(name);
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        counts.put("registered", 1);
        counts.put("phone", u.get("phone") == null ? 0 : 1);
        int orders = 0, carpools = 0, wishes = 0, paid = 0, recharges = 0;
        for (Map<String, Object> o : t("orders").values()) {
            Map<String, Object> self = passengerOf(o, name);
            if (name.equals(o.get("creator")) || self != null) {
                orders++;
                int type = inum(o.get("type"));
                carpools += type == SHARE || type == SHARE_PLANE_TO ? 1 : 0;
                wishes += type == WISH ? 1 : 0;
                paid += self != null && inum(map(self.get("_prepay")).get("status")) == 1 ? 1 : 0;
            }
        }
        for (Map<String, Object> c : t("charges").values()) {
            recharges += name.equals(c.get("user")) && inum(c.get("status")) == 1 ? 1 : 0;
        }
        counts.put("orders", orders);
        counts.put("carpool", carpools);
        counts.put("wish", wishes);
        counts.put("paid", paid);
        counts.put("recharge", recharges);
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : store.dataList("achievements")) {
            Integer n = counts.get(a.get("kind"));
            if (n != null && n >= inum(a.get("min"))) {
                out.add(obj("id", a.get("id"), "name", a.get("name"), "pic", a.get("pic"), "description", a.get("description")));
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private Object vehicles(String category) {
        List<Map<String, Object>> shapes = (List<Map<String, Object>>) store.dataMap("vehicles").get(category);
        if (shapes == null) {
            throw new ApiError(404, "no_category", "无此车型分类");
        }
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> s : shapes) {
            out.add(renderShape(s));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> renderShape(Map<String, Object> s) {
        Map<String, Object> v = new LinkedHashMap<String, Object>(s);
        v.remove("images");
        v.put("_provider", pricing.provider((String) s.get("provider_id")));
        List<Map<String, Object>> imgs = new ArrayList<Map<String, Object>>();
        for (Object name : (List<Object>) s.get("images")) {
            imgs.add(obj("attachment_id", name));
        }
        v.put("_images", imgs);
        return v;
    }

    private Object staticInfo(String name) {
        Object texts = store.dataMap("static_info").get(name);
        if (texts == null) {
            throw new ApiError(404, "no_info", "无此信息");
        }
        return texts;
    }

    // ---------------------------------------------------------------- price comparison

    private double routeKm(Req r) {
        double ox = dbl(r, "origin_gps_x"), oy = dbl(r, "origin_gps_y");
        double dx = dbl(r, "destination_gps_x"), dy = dbl(r, "destination_gps_y");
        if ((ox == 0 && oy == 0) || (dx == 0 && dy == 0)) {
            throw new ApiError(400, "missing_field", "缺少起点或终点坐标");
        }
        return pricing.roadKm(ox, oy, dx, dy);
    }

    private Object compareDistance(Req r) {
        double km = routeKm(r);
        return obj("distance", Pricing.round2(km), "time", pricing.tripMillis(km));
    }

    private Object compareList(Req r) {
        return pricing.compareCity(routeKm(r), integer(r, "type", 2), longOrNull(r, "departure_time"));
    }

    // ---------------------------------------------------------------- invites

    private Object invites(Req r) {
        String name = lower(need(r, "user_id"));
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> i : t("invites").values()) {
            if (name.equals(i.get("invited"))) {
                out.add(i);
            }
        }
        Collections.reverse(out); // newest first
        return out;
    }

    private Object createInvite(Req r) {
        String invited = lower(need(r, "invited"));
        if (!t("users").containsKey(invited)) {
            throw new ApiError(404, "no_user", "无此用户");
        }
        String inviter = (String) user(need(r, "inviter")).get("id");
        Map<String, Object> o = order(need(r, "order_id"));
        if (inum(o.get("status")) == CANCELLED) {
            throw new ApiError(409, "order_closed", "订单已取消");
        }
        if (invited.equals(o.get("creator")) || activePassenger(o, invited) != null) {
            throw new ApiError(409, "already_joined", "该用户已在此订单中");
        }
        String id = store.nextId("inv");
        Map<String, Object> invite = obj("id", id, "inviter", inviter, "invited", invited, "order_id", o.get("id"),
                "status", 0, "create_time", System.currentTimeMillis());
        t("invites").put(id, invite);
        return invite;
    }

    /** AddFreeCarRequest: action 1 agree (join free of charge), 2 reject, 3 delete. */
    private Object inviteAction(Req r) {
        String id = need(r, "invite_id");
        Map<String, Object> invite = t("invites").get(id);
        if (invite == null) {
            throw new ApiError(404, "no_invite", "邀请不存在");
        }
        String name = r.params.get("user_id") == null ? (String) invite.get("invited") : lower(r.params.get("user_id"));
        if (!name.equals(invite.get("invited"))) {
            throw new ApiError(403, "not_invited", "不是邀请对象");
        }
        Map<String, Object> o = t("orders").get(invite.get("order_id"));
        int action = integer(r, "action", 0);
        if (action == 1) {
            if (inum(invite.get("status")) != 0) {
                throw new ApiError(409, "invite_used", "邀请已处理");
            }
            if (o == null || inum(o.get("status")) == CANCELLED) {
                invite.put("status", 3);
                throw new ApiError(409, "order_closed", "订单已取消");
            }
            if (activePassenger(o, name) != null) {
                throw new ApiError(409, "already_joined", "已在此订单中");
            }
            Map<String, Object> p = newPassenger(name, r, o, 0, P_FREE);
            map(p.get("_prepay")).put("status", 1); // nothing to pay
            list(o.get("_passengers")).add(p);
            updateCounts(o);
            invite.put("status", 1);
        } else if (action == 2) {
            invite.put("status", 2);
        } else if (action == 3) {
            t("invites").remove(id);
        } else {
            throw new ApiError(400, "bad_field", "参数错误 action");
        }
        return o == null ? obj() : render(o);
    }

    // ---------------------------------------------------------------- orders

    private Map<String, Object> order(String id) {
        Map<String, Object> o = t("orders").get(id);
        if (o == null) {
            throw new ApiError(404, "no_order", "订单不存在");
        }
        return o;
    }

    private static Map<String, Object> passengerOf(Map<String, Object> o, String name) {
        for (Map<String, Object> p : list(o.get("_passengers"))) {
            if (name.equals(p.get("user"))) {
                return p;
            }
        }
        return null;
    }

    private static Map<String, Object> activePassenger(Map<String, Object> o, String name) {
        Map<String, Object> p = passengerOf(o, name);
        return p != null && inum(p.get("status")) != P_CLOSED ? p : null;
    }

    private static int activeCount(Map<String, Object> o) {
        int n = 0;
        for (Map<String, Object> p : list(o.get("_passengers"))) {
            n += inum(p.get("status")) != P_CLOSED ? 1 : 0;
        }
        return n;
    }

    /** passenger_count and, for an order still open, joined / full. */
    private static void updateCounts(Map<String, Object> o) {
        int n = activeCount(o);
        o.put("passenger_count", n);
        int status = inum(o.get("status"));
        if (status == OPEN || status == JOINED || status == FULL) {
            Map<String, Object> carpool = map(o.get("_carpool"));
            int seats = carpool == null ? 0 : inum(carpool.get("available_carpool_num"));
            o.put("status", seats > 0 && n >= seats ? FULL : n > 1 ? JOINED : OPEN);
        }
    }

    /** The order as QueryOrderResponse reads it, with creator and passengers' users embedded. */
    private Map<String, Object> render(Map<String, Object> o) {
        Map<String, Object> v = new LinkedHashMap<String, Object>(o);
        v.remove("deleted_by");
        v.put("_creator", userOrStub((String) o.get("creator")));
        List<Map<String, Object>> ps = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : list(o.get("_passengers"))) {
            ps.add(renderPassenger(p));
        }
        v.put("_passengers", ps);
        return v;
    }

    private Map<String, Object> renderPassenger(Map<String, Object> p) {
        Map<String, Object> c = new LinkedHashMap<String, Object>(p);
        c.put("_user", userOrStub((String) p.get("user")));
        return c;
    }

    private Map<String, Object> userOrStub(String name) {
        Map<String, Object> u = name == null ? null : t("users").get(name);
        return u != null ? u : obj("id", name, "username", name);
    }

    private String sn() {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(pricing.zone());
        return f.format(new java.util.Date()) + String.format("%04d", random.nextInt(10000));
    }

    /** A new order of the given type from the BaseCarRequest fields (user_id, origin_*, ...). */
    private Map<String, Object> newOrder(int type, String creator, Req r) {
        String id = store.nextId("");
        long now = System.currentTimeMillis();
        double ox = dbl(r, "origin_gps_x"), oy = dbl(r, "origin_gps_y");
        double dx = dbl(r, "destination_gps_x"), dy = dbl(r, "destination_gps_y");
        double km = (ox == 0 && oy == 0) || (dx == 0 && dy == 0) ? 0 : pricing.roadKm(ox, oy, dx, dy);
        Map<String, Object> o = obj("id", id, "sn", sn(), "type", type, "status", OPEN, "create_time", now,
                "departure_time", lng(r, "departure_time", now), "origin_name", r.params.get("origin_name"),
                "origin_gps_x", ox, "origin_gps_y", oy, "destination_name", r.params.get("destination_name"),
                "destination_gps_x", dx, "destination_gps_y", dy, "figured_miles", Math.round(km),
                "order_price", 0.0, "passenger_count", 0, "vehicle", r.params.get("vehicle"),
                "pickup_location", r.params.get("pickup_location"), "description", r.params.get("description"),
                "allow_free", integer(r, "allow_free", 0), "is_airport_line", integer(r, "is_airport_line", 0),
                "carpool", null, "creator", creator, "_passengers", new ArrayList<Map<String, Object>>());
        t("orders").put(id, o);
        return o;
    }

    /** A passenger with its own route when the request gives one, else the order's. */
    private Map<String, Object> newPassenger(String user, Req r, Map<String, Object> o, double amount, int status) {
        boolean own = dbl(r, "origin_gps_x") != 0 && dbl(r, "destination_gps_x") != 0;
        return obj("id", store.nextId("p"), "user", user, "status", status,
                "departure_time", own ? lng(r, "departure_time", lnum(o.get("departure_time"))) : o.get("departure_time"),
                "origin_name", own ? r.params.get("origin_name") : o.get("origin_name"),
                "origin_gps_x", own ? dbl(r, "origin_gps_x") : o.get("origin_gps_x"),
                "origin_gps_y", own ? dbl(r, "origin_gps_y") : o.get("origin_gps_y"),
                "destination_name", own ? r.params.get("destination_name") : o.get("destination_name"),
                "destination_gps_x", own ? dbl(r, "destination_gps_x") : o.get("destination_gps_x"),
                "destination_gps_y", own ? dbl(r, "destination_gps_y") : o.get("destination_gps_y"),
                "pickup_location", r.params.containsKey("pickup_location") ? r.params.get("pickup_location") : o.get("pickup_location"),
                "luggage_limits", integer(r, "luggage_limits", 0),
                "_prepay", obj("id", store.nextId("pp"), "amount", Pricing.round2(amount), "status", 0));
    }

    private double km(Map<String, Object> o) {
        return pricing.roadKm(num(o.get("origin_gps_x")), num(o.get("origin_gps_y")),
                num(o.get("destination_gps_x")), num(o.get("destination_gps_y")));
    }

    private void requireRoute(Req r) {
        if (dbl(r, "origin_gps_x") == 0 || dbl(r, "destination_gps_x") == 0) {
            throw new ApiError(400, "missing_field", "缺少起点或终点坐标");
        }
    }

    private Object createCarpool(Req r) {
        String user = (String) user(need(r, "user_id")).get("id");
        int type = integer(r, "type", SHARE);
        if (type != SHARE && type != SHARE_PLANE_TO) {
            throw new ApiError(400, "bad_type", "拼车类型错误");
        }
        requireRoute(r);
        int seats = integer(r, "available_carpool_num", 3);
        long start = lng(r, "departure_time_start", lng(r, "departure_time", System.currentTimeMillis()));
        long end = lng(r, "departure_time_end", start);
        if (seats < 1 || end < start) {
            throw new ApiError(400, "bad_field", "拼车人数或时间错误");
        }
        Map<String, Object> o = newOrder(type, user, r);
        Map<String, Object> carpool = obj("user_id", user, "type", type, "departure_time", o.get("departure_time"),
                "departure_time_start", start, "departure_time_end", end,
                "carpool_type", integer(r, "carpool_type", 0), "available_carpool_num", seats,
                "departure_carpool_num", integer(r, "departure_carpool_num", 1),
                "luggage_limits", integer(r, "luggage_limits", 1), "free_carpool_num", integer(r, "free_carpool_num", 3),
                "gender", r.params.containsKey("gender") ? r.params.get("gender") : "0",
                "origin_name", o.get("origin_name"), "origin_gps_x", o.get("origin_gps_x"), "origin_gps_y", o.get("origin_gps_y"),
                "destination_name", o.get("destination_name"), "destination_gps_x", o.get("destination_gps_x"),
                "destination_gps_y", o.get("destination_gps_y"), "is_airport_line", o.get("is_airport_line"),
                "vehicle", integer(r, "vehicle", 0), "pickup_location", o.get("pickup_location"),
                "description", o.get("description"), "allow_free", o.get("allow_free"));
        o.put("_carpool", carpool);
        o.put("carpool", "cp" + o.get("id"));
        o.put("vehicle", String.valueOf(integer(r, "vehicle", 0)));
        double seat = pricing.seatPrice(integer(r, "vehicle", 0), km(o), start);
        o.put("order_price", seat);
        list(o.get("_passengers")).add(newPassenger(user, r, o, seat, P_DEFAULT));
        updateCounts(o);
        return render(o);
    }

    private Object addPassenger(Req r) {
        String user = (String) user(need(r, "user_id")).get("id");
        Map<String, Object> o = order(need(r, "order_id"));
        int type = inum(o.get("type"));
        if (type != SHARE && type != SHARE_PLANE_TO && !(type == SPECIAL_PLANE_TO && inum(o.get("allow_free")) == 1)) {
            throw new ApiError(409, "not_shared", "该订单不能拼车");
        }
        int status = inum(o.get("status"));
        if (status != OPEN && status != JOINED) {
            throw new ApiError(409, "order_closed", status == FULL ? "人数已满" : "订单已关闭");
        }
        if (activePassenger(o, user) != null) {
            throw new ApiError(409, "already_joined", "已在此订单中");
        }
        Map<String, Object> previous = passengerOf(o, user);
        if (previous != null) {
            list(o.get("_passengers")).remove(previous);
        }
        int vehicle = o.get("vehicle") == null ? 0 : Integer.parseInt((String) o.get("vehicle"));
        Map<String, Object> p = newPassenger(user, r, o, 0, P_DEFAULT);
        double km = pricing.roadKm(num(p.get("origin_gps_x")), num(p.get("origin_gps_y")),
                num(p.get("destination_gps_x")), num(p.get("destination_gps_y")));
        map(p.get("_prepay")).put("amount", pricing.seatPrice(vehicle, km, lnum(p.get("departure_time"))));
        list(o.get("_passengers")).add(p);
        updateCounts(o);
        return renderPassenger(p);
    }

    private static final int[] SPECIAL_TYPES = {2, 6, 8, 9};

    private Object createSpecial(Req r, int defaultType) {
        String user = (String) user(need(r, "user_id")).get("id");
        int type = integer(r, "type", defaultType);
        boolean known = false;
        for (int special : SPECIAL_TYPES) {
            known |= special == type;
        }
        if (!known) {
            throw new ApiError(400, "bad_type", "专车类型错误");
        }
        requireRoute(r);
        Map<String, Object> o = newOrder(type, user, r);
        int vehicle = integer(r, "vehicle", 0);
        o.put("vehicle", String.valueOf(vehicle));
        double price = pricing.specialPrice(vehicle, km(o), lnum(o.get("departure_time")), type);
        o.put("order_price", price);
        o.put("_bonusServices", bonusServices(r.params.get("bonus_services")));
        list(o.get("_passengers")).add(newPassenger(user, r, o, price, P_DEFAULT));
        updateCounts(o);
        return render(o);
    }

    /** "0:1,1:1,2:0,...,6:text" to [{name, value}], names from orders.json bonus_services. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> bonusServices(String s) {
        List<Object> names = (List<Object>) store.dataMap("orders").get("bonus_services");
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        if (s == null) {
            return out;
        }
        String[] items = s.split(",");
        for (int i = 0; i < items.length; i++) {
            int colon = items[i].indexOf(':');
            if (colon < 0) {
                continue;
            }
            int slot;
            try {
                slot = Integer.parseInt(items[i].substring(0, colon).trim());
            } catch (NumberFormatException e) {
                continue;
            }
            String value = items[i].substring(colon + 1);
            if (slot == names.size() - 1) {
                // the last slot is free text and may itself hold commas
                for (i++; i < items.length; i++) {
                    value += "," + items[i];
                }
            } else if (!value.equals("0") && !value.equals("1")) {
                value = "1"; // an invoice title given: invoice wanted
            }
            if (slot >= 0 && slot < names.size()) {
                out.add(obj("name", names.get(slot), "value", value));
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private Object createRental(Req r) {
        String user = (String) user(need(r, "user_id")).get("id");
        String vehicleId = need(r, "vehicle");
        Map<String, Object> shape = null;
        String category = null;
        for (Map.Entry<String, Object> e : store.dataMap("vehicles").entrySet()) {
            for (Map<String, Object> s : (List<Map<String, Object>>) e.getValue()) {
                if (vehicleId.equals(s.get("id"))) {
                    shape = s;
                    category = e.getKey();
                }
            }
        }
        if (shape == null) {
            throw new ApiError(404, "no_vehicle", "车型不存在");
        }
        need(r, "date_start");
        need(r, "date_end");
        long start = lng(r, "date_start", 0), end = lng(r, "date_end", 0);
        if (end <= start) {
            throw new ApiError(400, "bad_field", "用车时间错误");
        }
        // whole days at the daily price; the hours left over (plus one) cost a quarter day each,
        // four or more a full day; then the driver fee or the chosen insurances
        double daily = num(map(shape.get("current_price")).get("price"));
        long millis = end - start;
        long days = millis / 86400000L;
        long hours = millis % 86400000L / 3600000L + 1;
        double price = daily * days + (hours >= 4 ? daily : hours * daily * 0.25);
        int driver = integer(r, "driver", 0);
        int qiangxian = integer(r, "qiangxian", 1), shangyexian = integer(r, "shangyexian", 1), zuoweixian = integer(r, "zuoweixian", 1);
        if (driver == 1) {
            price += num(shape.get("driver"));
        } else {
            price += (qiangxian == 1 ? num(shape.get("qiangxian")) : 0) + (shangyexian == 1 ? num(shape.get("shangyexian")) : 0)
                    + (zuoweixian == 1 ? num(shape.get("zuoweixian")) : 0);
        }
        price = Pricing.round2(price);
        Map<String, Object> o = newOrder(RENTAL, user, r);
        o.put("departure_time", start);
        o.put("origin_name", r.params.get("fetch_address"));
        o.put("destination_name", r.params.get("return_address"));
        o.put("vehicle", vehicleId);
        o.put("order_price", price);
        Map<String, Object> rentalTypes = map(store.dataMap("orders").get("rental_types"));
        o.put("_rental", obj("user_id", user, "charge", integer(r, "charge", 1), "qiangxian", qiangxian,
                "shangyexian", shangyexian, "zuoweixian", zuoweixian, "vehicle_fetch", integer(r, "vehicle_fetch", 0),
                "vehicle_return", integer(r, "vehicle_return", 0), "fetch_address", r.params.get("fetch_address"),
                "return_address", r.params.get("return_address"), "bill_title", r.params.get("bill_title"),
                "bill", integer(r, "bill", 0), "date_start", start, "date_end", end, "vehicle", vehicleId,
                "type", rentalTypes.get(category), "driver", driver,
                "_vehicle", obj("name", shape.get("name"), "desp", shape.get("description"), "pic", shape.get("pic"))));
        list(o.get("_passengers")).add(newPassenger(user, r, o, price, P_DEFAULT));
        updateCounts(o);
        return render(o);
    }

    /** A custom request (text and/or voice) for staff to follow up; a deposit secures it. */
    private Object createCustom(Req r) throws IOException {
        String user = (String) user(need(r, "user_id")).get("id");
        byte[] voice = r.files.get("voice");
        String desc = r.params.get("desc");
        if ((desc == null || desc.trim().length() == 0) && (voice == null || voice.length == 0)) {
            throw new ApiError(400, "missing_field", "请描述您的需求");
        }
        Map<String, Object> orders = store.dataMap("orders");
        Map<String, Object> o = newOrder(CUSTOM, user, r);
        o.put("description", desc);
        o.put("departure_time", lnum(o.get("create_time")) + lnum(orders.get("custom_valid_hours")) * 3600000L);
        if (voice != null && voice.length > 0) {
            File dir = new File(store.dataDir, "voice");
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, (String) o.get("id")));
            try {
                out.write(voice);
            } finally {
                out.close();
            }
            o.put("voice", o.get("id"));
        }
        double deposit = num(orders.get("custom_deposit"));
        o.put("order_price", deposit);
        list(o.get("_passengers")).add(newPassenger(user, r, o, deposit, P_DEFAULT));
        updateCounts(o);
        return render(o);
    }

    private Object createWish(Req r) {
        String user = (String) user(need(r, "user_id")).get("id");
        requireRoute(r);
        Map<String, Object> o = newOrder(WISH, user, r);
        o.put("vehicle", r.params.get("vehicle"));
        return render(o);
    }

    private boolean wishOpen(Map<String, Object> o) {
        return inum(o.get("type")) == WISH && inum(o.get("status")) != CANCELLED
                && lnum(o.get("departure_time")) > System.currentTimeMillis();
    }

    private Object wishesNear(Req r) {
        final double x = dbl(r, "origin_gps_x"), y = dbl(r, "origin_gps_y");
        double radius = num(store.dataMap("orders").get("wish_radius_km"));
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> o : t("orders").values()) {
            if (wishOpen(o) && Pricing.greatCircleKm(x, y, num(o.get("origin_gps_x")), num(o.get("origin_gps_y"))) <= radius) {
                rows.add(o);
            }
        }
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Double.compare(Pricing.greatCircleKm(x, y, num(a.get("origin_gps_x")), num(a.get("origin_gps_y"))),
                        Pricing.greatCircleKm(x, y, num(b.get("origin_gps_x")), num(b.get("origin_gps_y"))));
            }
        });
        return obj("rows", renderAll(rows));
    }

    private Object ownWishes(Req r) {
        String user = lower(need(r, "user"));
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> o : t("orders").values()) {
            if (user.equals(o.get("creator")) && wishOpen(o)) {
                out.add(o);
            }
        }
        return renderAll(out);
    }

    private List<Map<String, Object>> renderAll(List<Map<String, Object>> orders) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> o : orders) {
            out.add(render(o));
        }
        return out;
    }

    private static boolean deletedFor(Map<String, Object> o, String user) {
        Object d = o.get("deleted_by");
        return d != null && ((List<?>) d).contains(user);
    }

    private Object myOrders(Req r) {
        String user = lower(need(r, "user"));
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> o : t("orders").values()) {
            if ((user.equals(o.get("creator")) || passengerOf(o, user) != null) && !deletedFor(o, user)) {
                rows.add(o);
            }
        }
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(lnum(b.get("create_time")), lnum(a.get("create_time")));
            }
        });
        return obj("rows", renderAll(rows));
    }

    /** Refunds a paid prepay to the passenger's balance. */
    private void refund(Map<String, Object> o, Map<String, Object> p) {
        Map<String, Object> prepay = map(p.get("_prepay"));
        double amount = num(prepay.get("amount"));
        if (inum(prepay.get("status")) == 1 && amount > 0 && inum(p.get("status")) != P_FREE) {
            Map<String, Object> cash = map(account((String) p.get("user")).get("cash"));
            cash.put("balance", Pricing.round2(num(cash.get("balance")) + amount));
            trade((String) p.get("user"), INCOME, SRC_BALANCE, amount, "退款", (String) o.get("id"));
            prepay.put("status", 0);
            prepay.put("refunded", true);
        }
    }

    private void cancel(Map<String, Object> o) {
        o.put("status", CANCELLED);
        for (Map<String, Object> p : list(o.get("_passengers"))) {
            refund(o, p);
        }
        for (Map<String, Object> i : t("invites").values()) {
            if (o.get("id").equals(i.get("order_id")) && inum(i.get("status")) == 0) {
                i.put("status", 3);
            }
        }
    }

    private Object cancelOrder(Req r) {
        Map<String, Object> o = order(need(r, "order_id"));
        if (inum(o.get("status")) == CANCELLED) {
            throw new ApiError(409, "order_closed", "订单已取消");
        }
        cancel(o);
        return render(o);
    }

    /** Leaving a shared ride: the creator alone cancels it; anyone else is taken off it. */
    private Object quitOrder(Req r) {
        Map<String, Object> o = order(need(r, "order_id"));
        String user = lower(need(r, "user_id"));
        Map<String, Object> p = activePassenger(o, user);
        if (p == null || inum(o.get("status")) == CANCELLED) {
            throw new ApiError(404, "not_joined", "您不在此订单中");
        }
        if (user.equals(o.get("creator"))) {
            if (activeCount(o) <= 1) {
                cancel(o);
                return render(o);
            }
            refund(o, p);
            p.put("status", P_CLOSED);
        } else {
            refund(o, p);
            list(o.get("_passengers")).remove(p);
            for (Map<String, Object> i : t("invites").values()) {
                if (o.get("id").equals(i.get("order_id")) && user.equals(i.get("invited"))) {
                    i.put("status", 3);
                }
            }
        }
        updateCounts(o);
        return render(o);
    }

    /** Hides the order from the signed-in user's list (from everyone's without a session). */
    @SuppressWarnings("unchecked")
    private Object deleteOrder(Req r) {
        Map<String, Object> o = order(need(r, "order_id"));
        Map<String, Object> session = r.session == null ? null : t("sessions").get(r.session);
        List<Object> by = o.get("deleted_by") == null ? new ArrayList<Object>() : (List<Object>) o.get("deleted_by");
        if (session != null) {
            if (!by.contains(session.get("user"))) {
                by.add(session.get("user"));
            }
        } else {
            by.add(o.get("creator"));
            for (Map<String, Object> p : list(o.get("_passengers"))) {
                by.add(p.get("user"));
            }
        }
        o.put("deleted_by", by);
        return obj("id", o.get("id"));
    }

    /** Open shared rides near both ends on the requested day with room for the seats asked for. */
    @SuppressWarnings("unchecked")
    private Object searchCarpools(Req r) {
        double ox = dbl(r, "origin_gps_x"), oy = dbl(r, "origin_gps_y");
        double dx = dbl(r, "destination_gps_x"), dy = dbl(r, "destination_gps_y");
        long day = lng(r, "departure_time", 0);
        int seats = Math.max(1, integer(r, "available_carpool_num", 1));
        int luggage = integer(r, "luggage_limits", 0);
        int gender = integer(r, "gender", 0);
        boolean free = integer(r, "allow_free", 0) == 1;
        double radius = num(store.dataMap("orders").get("search_radius_km"));
        long dayStart = 0, dayEnd = Long.MAX_VALUE, now = System.currentTimeMillis();
        if (day > 0) {
            Calendar c = Calendar.getInstance(pricing.zone());
            c.setTimeInMillis(day);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            dayStart = c.getTimeInMillis();
            c.add(Calendar.DAY_OF_MONTH, 1);
            dayEnd = c.getTimeInMillis();
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> o : t("orders").values()) {
            int type = inum(o.get("type")), status = inum(o.get("status"));
            if (status != OPEN && status != JOINED) {
                continue;
            }
            Map<String, Object> carpool = map(o.get("_carpool"));
            long from, to;
            if (type == SHARE || type == SHARE_PLANE_TO) {
                from = lnum(carpool.get("departure_time_start"));
                to = Math.max(from, lnum(carpool.get("departure_time_end")));
                if (inum(carpool.get("available_carpool_num")) - activeCount(o) < seats
                        || (luggage > 0 && inum(carpool.get("luggage_limits")) < luggage)) {
                    continue;
                }
                int wanted = Integer.parseInt(String.valueOf(carpool.get("gender")));
                if (gender != 0 && wanted != 0 && gender != wanted) {
                    continue;
                }
            } else if (type == SPECIAL_PLANE_TO && free && inum(o.get("allow_free")) == 1) {
                from = to = lnum(o.get("departure_time"));
            } else {
                continue;
            }
            if (to < now || to < dayStart || from >= dayEnd) {
                continue;
            }
            if ((ox != 0 || oy != 0) && Pricing.greatCircleKm(ox, oy, num(o.get("origin_gps_x")), num(o.get("origin_gps_y"))) > radius) {
                continue;
            }
            if ((dx != 0 || dy != 0) && Pricing.greatCircleKm(dx, dy, num(o.get("destination_gps_x")), num(o.get("destination_gps_y"))) > radius) {
                continue;
            }
            rows.add(o);
        }
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(lnum(a.get("departure_time")), lnum(b.get("departure_time")));
            }
        });
        List<Map<String, Object>> out = renderAll(rows);
        for (Map<String, Object> row : out) {
            row.put("_passengers", new ArrayList<Object>()); // a list row: passenger_count only; orders/refine/{id} has them
        }
        return out;
    }

    // ---------------------------------------------------------------- appointments

    private Object createAppointment(Req r) {
        String user = (String) user(need(r, "user_id")).get("id");
        String id = store.nextId("ap");
        Map<String, Object> a = obj("id", id, "user_id", user, "departure_time", lng(r, "departure_time", System.currentTimeMillis()),
                "airport", need(r, "airport"), "departure_name", r.params.get("departure_name"),
                "departure_gps_x", dbl(r, "departure_gps_x"), "departure_gps_y", dbl(r, "departure_gps_y"),
                "luggage_limits", integer(r, "luggage_limits", 0), "create_time", System.currentTimeMillis());
        t("appointments").put(id, a);
        return a;
    }

    private Object deleteAppointments(Req r) {
        String user = lower(need(r, "user_id"));
        int n = 0;
        for (Iterator<Map<String, Object>> it = t("appointments").values().iterator(); it.hasNext();) {
            if (user.equals(it.next().get("user_id"))) {
                it.remove();
                n++;
            }
        }
        return obj("deleted", n);
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, Object> account(String user) {
        Map<String, Object> a = t("accounts").get(user);
        if (a == null) {
            a = obj("cash", obj("balance", 0.0), "virtual", obj("balance", 0.0));
            t("accounts").put(user, a);
        }
        return a;
    }

    private Object accountView(String user) {
        return account((String) user(user).get("id"));
    }

    private void trade(String user, int type, int source, double amount, String description, String orderId) {
        String id = store.nextId("tr");
        t("trades").put(id, obj("id", id, "user", user, "time", System.currentTimeMillis(), "type", type,
                "amount", Pricing.round2(amount), "description", description, "_account", obj("accounting_item", source),
                "order_id", orderId));
    }

    private Object recharge(Req r, String user) {
        String name = (String) user(user).get("id");
        double amount = dbl(r, "amount");
        if (amount <= 0) {
            throw new ApiError(400, "bad_amount", "金额错误");
        }
        String id = store.nextId("c");
        Map<String, Object> charge = obj("id", id, "user", name, "amount", Pricing.round2(amount), "status", 0,
                "create_time", System.currentTimeMillis());
        t("charges").put(id, charge);
        return charge;
    }

    /** An unblock fee (DeblockMoney: 10 or 15 yuan) for the given phone, unpaid until WeChat pays it. */
    private Object deblock(Req r, String user) {
        String name = (String) user(user).get("id");
        double amount = dbl(r, "amount");
        if (amount != 10 && amount != 15) {
            throw new ApiError(400, "bad_amount", "金额错误");
        }
        String id = store.nextId("d");
        Map<String, Object> fee = obj("id", id, "user", name, "phone", need(r, "phone"), "amount", amount, "status", 0,
                "create_time", System.currentTimeMillis());
        t("deblocks").put(id, fee);
        return fee;
    }

    /** Finds [order, passenger] holding the prepay id. */
    private Map<String, Object>[] prepay(String prepayId) {
        for (Map<String, Object> o : t("orders").values()) {
            for (Map<String, Object> p : list(o.get("_passengers"))) {
                if (prepayId.equals(map(p.get("_prepay")).get("id"))) {
                    @SuppressWarnings({"unchecked", "rawtypes"})
                    Map<String, Object>[] found = new Map[] {o, p};
                    return found;
                }
            }
        }
        throw new ApiError(404, "no_prepay", "订单不存在");
    }

    private void markPrepayPaid(Map<String, Object>[] found, int source) {
        Map<String, Object> o = found[0], p = found[1];
        Map<String, Object> prepay = map(p.get("_prepay"));
        prepay.put("status", 1);
        if (inum(p.get("status")) == P_DEFAULT) {
            p.put("status", P_PAID);
        }
        trade((String) p.get("user"), EXPENSE, source, num(prepay.get("amount")), "订单支付", (String) o.get("id"));
    }

    private Object payFromBalance(Req r, String user) {
        String name = (String) user(user).get("id");
        Map<String, Object>[] found = prepay(need(r, "prepay_id"));
        Map<String, Object> prepay = map(found[1].get("_prepay"));
        if (!name.equals(found[1].get("user"))) {
            throw new ApiError(403, "not_yours", "不是您的订单");
        }
        if (inum(prepay.get("status")) == 1) {
            throw new ApiError(409, "paid", "订单已支付");
        }
        if (inum(found[0].get("status")) == CANCELLED) {
            throw new ApiError(409, "order_closed", "订单已取消");
        }
        Map<String, Object> cash = map(account(name).get("cash"));
        double amount = num(prepay.get("amount"));
        if (num(cash.get("balance")) < amount) {
            throw new ApiError(402, "balance", "余额不足");
        }
        cash.put("balance", Pricing.round2(num(cash.get("balance")) - amount));
        markPrepayPaid(found, SRC_BALANCE);
        return obj("prepay_id", prepay.get("id"), "balance", cash.get("balance"));
    }

    private Object withdraw(Req r, String user) {
        String name = (String) user(user).get("id");
        double amount = dbl(r, "amount");
        String cardNo = need(r, "card_no"), holder = need(r, "card_holder"), bank = need(r, "bank");
        Map<String, Object> cash = map(account(name).get("cash"));
        if (amount <= 0) {
            throw new ApiError(400, "bad_amount", "金额错误");
        }
        if (num(cash.get("balance")) < amount) {
            throw new ApiError(402, "balance", "余额不足");
        }
        cash.put("balance", Pricing.round2(num(cash.get("balance")) - amount));
        String id = store.nextId("w");
        Map<String, Object> w = obj("id", id, "user", name, "amount", Pricing.round2(amount), "card_no", cardNo,
                "card_holder", holder, "bank", bank, "status", "pending", "time", System.currentTimeMillis());
        t("withdrawals").put(id, w);
        trade(name, EXPENSE, SRC_BALANCE, amount, "提现", null);
        return w;
    }

    private Object tradeRecords(Req r) {
        String user = lower(need(r, "user"));
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> tr : t("trades").values()) {
            if (user.equals(tr.get("user"))) {
                Map<String, Object> v = new LinkedHashMap<String, Object>(tr);
                Map<String, Object> o = tr.get("order_id") == null ? null : t("orders").get(tr.get("order_id"));
                v.put("_order", o != null ? obj("id", o.get("id"), "type", o.get("type"), "departure_time", o.get("departure_time"),
                        "origin_name", o.get("origin_name"), "destination_name", o.get("destination_name"))
                        : obj("type", -1, "departure_time", 0, "origin_name", "", "destination_name", ""));
                out.add(v);
            }
        }
        Collections.reverse(out); // newest first
        return out;
    }

    // ---------------------------------------------------------------- WeChat pay stand-in

    /**
     * Creates an UNPAID pay order for a top-up (TR), a ride prepay (TP) or an unblock fee (TU)
     * and answers the fields the WeChat SDK's PayReq takes. Nothing here ever marks it paid: only
     * a test's POST test/pay does.
     */
    private Object weixinPay(Req r) {
        String kind = need(r, "type");
        String payId = need(r, "pay_id");
        int fen = integer(r, "amount", 0);
        double expected;
        if (kind.equals("TR")) {
            Map<String, Object> charge = t("charges").get(payId);
            if (charge == null) {
                throw new ApiError(404, "no_charge", "充值单不存在");
            }
            if (inum(charge.get("status")) == 1) {
                throw new ApiError(409, "paid", "已支付");
            }
            expected = num(charge.get("amount"));
        } else if (kind.equals("TP")) {
            Map<String, Object>[] found = prepay(payId);
            if (inum(map(found[1].get("_prepay")).get("status")) == 1) {
                throw new ApiError(409, "paid", "订单已支付");
            }
            expected = num(map(found[1].get("_prepay")).get("amount"));
        } else if (kind.equals("TU")) {
            Map<String, Object> fee = t("deblocks").get(payId);
            if (fee == null) {
                throw new ApiError(404, "no_deblock", "解封单不存在");
            }
            expected = num(fee.get("amount"));
        } else {
            throw new ApiError(400, "bad_type", "支付类型错误");
        }
        if (fen <= 0 || Math.abs(expected * 100 - fen) > 1) {
            throw new ApiError(400, "bad_amount", "支付金额不符");
        }
        Map<String, Object> wx = store.dataMap("weixin");
        // Unlike WeChat Pay, where the prepay id comes from WeChat's order service and WeChat
        // notifies the server once the user pays, this id is random and no notice ever arrives.
        String prepayId = "wx" + hex(12);
        t("payorders").put(prepayId, obj("prepayid", prepayId, "type", kind, "pay_id", payId, "amount", fen,
                "name", r.params.get("name"), "status", "UNPAID", "create_time", System.currentTimeMillis()));
        String nonce = hex(16);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = digest("MD5", "appid=" + wx.get("appid") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                + wx.get("partnerid") + "&prepayid=" + prepayId + "&timestamp=" + timestamp + "&key=" + wx.get("key"))
                .toUpperCase(Locale.ROOT);
        return obj("appid", wx.get("appid"), "partnerid", wx.get("partnerid"), "prepayid", prepayId, "noncestr", nonce,
                "timestamp", timestamp, "sign", sign);
    }

    private void markChargePaid(Map<String, Object> charge, int source) {
        if (inum(charge.get("status")) == 1) {
            throw new ApiError(409, "paid", "已支付");
        }
        charge.put("status", 1);
        String user = (String) charge.get("user");
        Map<String, Object> cash = map(account(user).get("cash"));
        cash.put("balance", Pricing.round2(num(cash.get("balance")) + num(charge.get("amount"))));
        trade(user, INCOME, source, num(charge.get("amount")), "充值", null);
    }

    /**
     * Test-only: POST test/pay?order=ID marks a WeChat pay order (prepayid), a recharge charge id
     * or a ride prepay id as paid and applies it (credit the balance / mark the passenger paid).
     * Optional source = CarPaySource number for the trade record (default 4, WeChat).
     */
    private Object testPay(Req r) {
        if (!r.loopback) {
            throw new ApiError(403, "forbidden", "仅限本机");
        }
        String id = need(r, "order");
        int source = integer(r, "source", SRC_WECHAT);
        Map<String, Object> payorder = t("payorders").get(id);
        if (payorder != null) {
            if ("PAID".equals(payorder.get("status"))) {
                throw new ApiError(409, "paid", "已支付");
            }
            if ("TR".equals(payorder.get("type"))) {
                markChargePaid(t("charges").get(payorder.get("pay_id")), source);
            } else if ("TP".equals(payorder.get("type"))) {
                markPaidPrepay((String) payorder.get("pay_id"), source);
            }
            payorder.put("status", "PAID");
        } else if (t("charges").containsKey(id)) {
            markChargePaid(t("charges").get(id), source);
        } else {
            markPaidPrepay(id, source);
        }
        return obj("order", id, "status", "PAID");
    }

    private void markPaidPrepay(String prepayId, int source) {
        Map<String, Object>[] found = prepay(prepayId);
        if (inum(map(found[1].get("_prepay")).get("status")) == 1) {
            throw new ApiError(409, "paid", "订单已支付");
        }
        markPrepayPaid(found, source);
    }

    /** GET test/pay?order=ID: PAID or UNPAID. */
    private Object payStatus(Req r) {
        String id = need(r, "order");
        Map<String, Object> payorder = t("payorders").get(id);
        boolean paid;
        if (payorder != null) {
            paid = "PAID".equals(payorder.get("status"));
        } else if (t("charges").containsKey(id)) {
            paid = inum(t("charges").get(id).get("status")) == 1;
        } else {
            paid = inum(map(prepay(id)[1].get("_prepay")).get("status")) == 1;
        }
        return obj("order", id, "status", paid ? "PAID" : "UNPAID");
    }
}
