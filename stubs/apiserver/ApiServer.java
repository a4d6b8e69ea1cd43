// Stand-in for the app's API server, which can't be had here: a small in-memory implementation of the calls the app makes, served on 127.0.0.1.
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Runs an in-memory HTTP server on a free loopback port and answers the app's user, membership,
 * card, follow, case and story calls. handle merges query and body parameters into one JSON
 * object, then runs route while holding this object's lock, so all maps are changed one request at
 * a time. A Refusal becomes {"code","msg","data":null}, an unknown path a 404 JSON reply, and a
 * byte[] answer a PNG. start must run first, because it sets host, which upload and QR links
 * embed; state lives only in this instance's fields.
 */
public class ApiServer {
    private static final String USER = "api/center/appUser/", CARD = "api/mingpian/visitingCard/";
    private static final String[] CARD_FIELDS = {"imgUrl", "userName", "postName", "phone", "email",
            "companyName", "wxName", "details", "background", "surface"};
    /** goodsType, goodsName, description, price, days */
    private static final String[][] GOODS = {
            {"1", "月度会员", "30天，解锁全部模板", "18", "30"},
            {"2", "季度会员", "90天，解锁全部模板", "45", "90"},
            {"3", "年度会员", "365天，解锁全部模板", "128", "365"}};
    /** imgName, classify */
    private static final String[][] CASES = {
            {"商务简约名片", "商务,简约"}, {"科技蓝色名片", "科技,蓝色"}, {"中国风水墨名片", "中国风,水墨"}};
    /** title, content, label */
    private static final String[][] STORIES = {
            {"一张名片的订单", "展会上递出一张电子名片，谈成了第一笔合作。", "创业,销售"},
            {"从摆摊到开店", "小王用名片记下每位顾客，三年后开了门店。", "创业,坚持"},
            {"人脉的力量", "她在沙龙交换名片，认识了后来的合伙人。", "人脉,合作"}};

    private static class User {
        String uuid, phone;
        final Map<Long, Date> follows = new LinkedHashMap<>(); // card id -> when followed
        final Set<Long> pictures = new LinkedHashSet<>(), stories = new LinkedHashSet<>();
    }

    private static class Order {
        String no, uuid;
        String[] goods;
        Date created, paid;
        Date expiry() { return new Date(paid.getTime() + Long.parseLong(goods[4]) * 86_400_000L); }
    }

    private static class Card {
        long id;
        String code, uuid;
        final Map<String, String> f = new HashMap<>();
        final Set<String> likers = new HashSet<>();
    }

    /** A refusal answered as {"code":code,"msg":msg,"data":null}. */
    private static class Refusal extends RuntimeException {
        final int code;
        Refusal(int code, String msg) { super(msg); this.code = code; }
    }

    private final Random rnd = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();      // by uuid
    private final Map<String, String> codes = new HashMap<>(), lastCodes = new HashMap<>();
    private final Map<String, Long> sentAt = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();    // by out_trade_no
    private final Map<Long, Card> cards = new LinkedHashMap<>();
    private final Map<Integer, byte[]> images = new HashMap<>();
    private long nextCardId = 1, orderSeq;
    private HttpServer server;
    private String host;

    public ApiServer() {}

    public synchronized String start() {
        if (server != null) return host;
        System.setProperty("java.awt.headless", "true");
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        host = "127.0.0.1:" + server.getAddress().getPort();
        return host;
    }

    public synchronized String host() { return host; }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /**
     * Returns the newest code sent to the phone, even after login has removed it from codes. This
     * lets a caller read the code that sendSms only prints to standard output instead of texting
     * it.
     */
    public synchronized String lastCode(String phone) { return lastCodes.get(phone); }

    /**
     * Nothing else here sets paid, so an order counts toward membership only after this call.
     * Because it is called directly rather than over HTTP, an unknown number throws
     * IllegalArgumentException instead of a Refusal.
     */
    public synchronized void markPaid(String outTradeNo) {
        Order o = orders.get(outTradeNo);
        if (o == null) throw new IllegalArgumentException("no such order: " + outTradeNo);
        o.paid = new Date();
    }

    public synchronized List<String> orderNumbers(String uuid) {
        List<String> out = new ArrayList<>();
        for (Order o : orders.values()) if (o.uuid.equals(uuid)) out.add(0, o.no);
        return out;
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Object answer;
            try {
                JSONObject p = params(ex);
                synchronized (this) { answer = route(path, p); }
            } catch (Refusal r) {
                answer = fail(r.code, r.getMessage());
            } catch (Exception e) {
                System.err.println("ApiServer " + path + ": " + e);
                answer = fail(500, "参数错误");
            }
            if (answer instanceof byte[]) send(ex, 200, "image/png", (byte[]) answer);
            else send(ex, answer == null ? 404 : 200, "application/json;charset=utf-8",
                    json(answer == null ? fail(404, "接口不存在") : answer));
        } finally {
            ex.close();
        }
    }

    private static byte[] json(Object o) {
        return JSON.toJSONString(o, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    /** Query params, then the body (a JSON object, or form-encoded) on top. */
    private static JSONObject params(HttpExchange ex) throws IOException {
        JSONObject p = new JSONObject();
        form(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) p.putAll(JSON.parseObject(body));
        else form(body, p);
        return p;
    }

    private static void form(String s, JSONObject p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** An ordered JSON object from key, value, key, value... */
    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject ok(Object data) { return ok(data, "操作成功"); }

    private static JSONObject ok(Object data, String msg) { return obj("code", 200, "msg", msg, "data", data); }

    private static JSONObject fail(int code, String msg) { return obj("code", code, "msg", msg, "data", null); }

    private static String str(JSONObject p, String key) {
        String v = p.getString(key);
        return v == null ? "" : v;
    }

    private static String fmt(String pattern, Date d) { return new SimpleDateFormat(pattern).format(d); }

    // ---- routes ----

    private Object route(String path, JSONObject p) throws Exception {
        if (path.startsWith(CARD + "img/") && path.endsWith(".png")) {
            String n = path.substring((CARD + "img/").length(), path.length() - 4);
            return n.matches("\\d{1,9}") ? images.get(Integer.parseInt(n)) : null;
        }
        switch (path) {
            case USER + "sendSmsCode": return sendSms(str(p, "phone"));
            case USER + "userLogin": return login(str(p, "phone"), str(p, "code"));
            case USER + "vipInfo": return ok(member(me(p), "svipExpireDate"));
            case USER + "memberGoods": me(p); return ok(goods());
            case USER + "paySign": return paySign(me(p), str(p, "goodsType"));
            case USER + "payHistory": return ok(payHistory(me(p)));
            case CARD + "uploadImg": me(p); return uploadImg(str(p, "base64Imager"));
            case CARD + "appSaveOrUpdate": return save(me(p), p);
            case CARD + "myList": return myList(me(p));
            case CARD + "info": { User u = me(p); return ok(cardJson(found(cards.get(p.getLong("id"))), u)); }
            case CARD + "infoByCode": { User u = me(p); return ok(cardJson(found(findCode(str(p, "code"))), u)); }
            case CARD + "createQRImg": return qr(str(p, "code"));
            case CARD + "like": return like(me(p), p);
            case "api/mingpian/notice/add": return noticeAdd(me(p), p.getLong("id"));
            case "api/mingpian/notice/remove": me(p).follows.remove(p.getLong("id")); return ok(null, "已取消关注");
            case "api/mingpian/notice/friendList": return ok(friendList(me(p)));
            case "api/mingpian/picture/list": return ok(items(me(p), false, false));
            case "api/mingpian/story/list": return ok(items(me(p), true, false));
            case "api/mingpian/picture/collectList": return ok(items(me(p), false, true));
            case "api/mingpian/story/collectList": return ok(items(me(p), true, true));
            case "api/mingpian/picture/collect": return collect(me(p), false, p);
            case "api/mingpian/story/collect": return collect(me(p), true, p);
            default: return null;
        }
    }

    private User me(JSONObject p) {
        User u = users.get(p.getString("uuid"));
        if (u == null) throw new Refusal(401, "请先登录");
        return u;
    }

    // ---- users and members ----

    private JSONObject sendSms(String phone) {
        if (phone.isEmpty()) throw new Refusal(500, "手机号不能为空");
        Long last = sentAt.get(phone);
        long now = System.currentTimeMillis();
        if (last != null && now - last < 60_000) throw new Refusal(500, "发送过于频繁，请稍后再试");
        String code = String.format("%06d", rnd.nextInt(1_000_000));
        sentAt.put(phone, now);
        codes.put(phone, code);
        lastCodes.put(phone, code);
        // No text message is sent: the code only reaches standard output and lastCode.
        System.out.println("SMS " + phone + " " + code);
        return ok(null, "发送成功");
    }

    private JSONObject login(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) throw new Refusal(500, "验证码错误");
        codes.remove(phone);
        User u = users.values().stream().filter(x -> x.phone.equals(phone)).findFirst().orElse(null);
        if (u == null) {
            u = new User();
            u.uuid = UUID.randomUUID().toString().replace("-", "");
            u.phone = phone;
            users.put(u.uuid, u);
        }
        return ok(member(u, "expireDate"), "登录成功");
    }

    /** The user's member view; dateKey names the expiry date field. */
    private JSONObject member(User u, String dateKey) {
        Order best = null;
        for (Order o : orders.values())
            if (o.uuid.equals(u.uuid) && o.paid != null && (best == null || o.expiry().after(best.expiry()))) best = o;
        boolean svip = best != null && best.expiry().after(new Date());
        return obj("uuid", u.uuid, "phone", u.phone, "headPicUrl", "", "levelName", svip ? best.goods[1] : "普通用户",
                dateKey, best == null ? "" : fmt("yyyy-MM-dd", best.expiry()), "isSvip", svip);
    }

    private JSONObject goods() {
        JSONArray rows = new JSONArray();
        for (String[] g : GOODS) rows.add(obj("goodsType", g[0], "goodsName", g[1], "description", g[2], "price", g[3]));
        return obj("rows", rows);
    }

    private JSONObject paySign(User u, String goodsType) {
        String[] g = Arrays.stream(GOODS).filter(x -> x[0].equals(goodsType)).findFirst()
                .orElseThrow(() -> new Refusal(500, "商品不存在"));
        Order o = new Order();
        o.created = new Date();
        o.no = fmt("yyyyMMddHHmmss", o.created) + String.format("%04d", ++orderSeq);
        o.uuid = u.uuid;
        o.goods = g;
        orders.put(o.no, o);
        // The order string has a fixed app_id and carries no signature field. No payment is taken,
        // and the order stays unpaid until markPaid is called.
        return ok(obj("orderInfo", "app_id=2021000000000000&out_trade_no=" + o.no + "&total_amount=" + g[3]
                + "&subject=" + g[1]));
    }

    private JSONArray payHistory(User u) {
        JSONArray a = new JSONArray();
        for (Order o : orders.values())
            if (o.uuid.equals(u.uuid)) a.add(0, obj("goodsName", o.goods[1], "buyTime", fmt("yyyy-MM-dd HH:mm:ss", o.created),
                    "price", o.goods[3], "payStatusName", o.paid == null ? "未支付" : "已支付"));
        return a;
    }

    // ---- cards ----

    private JSONObject uploadImg(String data) {
        byte[] bytes; // the part after "data:image/...;base64,", which must decode to a readable image
        try {
            bytes = Base64.getMimeDecoder().decode(data.substring(data.indexOf(',') + 1));
            if (ImageIO.read(new ByteArrayInputStream(bytes)) == null) bytes = null;
        } catch (Exception e) {
            bytes = null;
        }
        if (bytes == null) throw new Refusal(500, "图片格式错误");
        int n = images.size() + 1;
        images.put(n, bytes);
        return ok(obj("img", "http://" + host + "/" + CARD + "img/" + n + ".png"), "上传成功");
    }

    private JSONObject save(User u, JSONObject p) {
        Long id = p.getLong("id");
        Card c = id == null ? null : cards.get(id);
        if (c != null && !c.uuid.equals(u.uuid)) throw new Refusal(500, "无权修改");
        String name = p.containsKey("userName") ? str(p, "userName") : c == null ? "" : c.f.get("userName");
        if (name.trim().isEmpty()) throw new Refusal(500, "姓名不能为空");
        if (c == null) {
            c = new Card();
            c.id = nextCardId++;
            c.uuid = u.uuid;
            do c.code = randomCode(); while (findCode(c.code) != null);
            for (String k : CARD_FIELDS) c.f.put(k, k.equals("background") || k.equals("surface") ? "1" : "");
            cards.put(c.id, c);
        }
        for (String k : CARD_FIELDS) {
            String v = str(p, k);
            if (p.containsKey(k) && !(v.isEmpty() && (k.equals("background") || k.equals("surface")))) c.f.put(k, v);
        }
        return ok(null, "保存成功");
    }

    private String randomCode() {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) sb.append(abc.charAt(rnd.nextInt(abc.length())));
        return sb.toString();
    }

    private Card findCode(String code) {
        return cards.values().stream().filter(c -> c.code.equals(code)).findFirst().orElse(null);
    }

    private static Card found(Card c) {
        if (c == null) throw new Refusal(500, "名片不存在");
        return c;
    }

    private JSONObject cardJson(Card c, User me) {
        JSONObject o = obj("id", c.id, "code", c.code, "uuid", c.uuid);
        for (String k : CARD_FIELDS) o.put(k, c.f.get(k));
        o.putAll(obj("isLike", c.likers.contains(me.uuid) ? 1 : 0, "isNotice", me.follows.containsKey(c.id) ? 1 : 0,
                "likeCount", c.likers.size()));
        return o;
    }

    private JSONObject myList(User u) {
        JSONArray a = new JSONArray();
        for (Card c : cards.values()) if (c.uuid.equals(u.uuid)) a.add(cardJson(c, u));
        return ok(a);
    }

    private byte[] qr(String code) throws Exception {
        if (findCode(code) == null) return null;
        String text = "http://" + host + "/" + CARD + "infoByCode?code=" + code;
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                Map.of(EncodeHintType.CHARACTER_SET, "UTF-8", EncodeHintType.MARGIN, 2));
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++)
            for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private JSONObject like(User u, JSONObject p) {
        Card c = found(cards.get(p.getLong("id")));
        boolean on = p.getIntValue("isLike") == 1;
        if (on) c.likers.add(u.uuid);
        else c.likers.remove(u.uuid);
        return ok(null, on ? "点赞成功" : "已取消点赞");
    }

    // ---- follows ----

    private JSONObject noticeAdd(User u, Long id) {
        Card c = found(cards.get(id));
        if (c.uuid.equals(u.uuid)) throw new Refusal(500, "不能关注自己");
        u.follows.putIfAbsent(c.id, new Date());
        return ok(null, "关注成功");
    }

    private JSONArray friendList(User u) {
        JSONArray a = new JSONArray();
        for (Map.Entry<Long, Date> e : u.follows.entrySet()) {
            Card c = cards.get(e.getKey());
            if (c != null) a.add(friend(c, e.getValue(), 1));
        }
        for (User f : users.values()) {
            if (f == u) continue;
            Date when = null; // latest time f followed one of u's cards
            for (Map.Entry<Long, Date> e : f.follows.entrySet()) {
                Card c = cards.get(e.getKey());
                if (c != null && c.uuid.equals(u.uuid) && (when == null || e.getValue().after(when))) when = e.getValue();
            }
            if (when == null) continue;
            for (Card c : cards.values())
                if (c.uuid.equals(f.uuid) && !u.follows.containsKey(c.id)) a.add(friend(c, when, 0));
        }
        return a;
    }

    private static JSONObject friend(Card c, Date when, int isNotice) {
        return obj("id", c.id, "imgUrl", c.f.get("imgUrl"), "userName", c.f.get("userName"), "postName", c.f.get("postName"),
                "companyName", c.f.get("companyName"), "noticeTime", fmt("yyyy-MM-dd HH:mm", when), "isNotice", isNotice);
    }

    // ---- cases (pictures) and stories ----

    private static Set<Long> collected(User u, boolean story) { return story ? u.stories : u.pictures; }

    private JSONArray items(User u, boolean story, boolean onlyCollected) {
        JSONArray a = new JSONArray();
        int n = (story ? STORIES : CASES).length;
        if (onlyCollected) for (long id : collected(u, story)) a.add(item(u, story, id, story ? "creationStoryId" : "pictureId"));
        else for (long id = 1; id <= n; id++) a.add(item(u, story, id, "id"));
        return a;
    }

    private JSONObject item(User u, boolean story, long id, String idKey) {
        String[] it = (story ? STORIES : CASES)[(int) id - 1];
        String[] keys = story ? new String[]{"title", "content", "label"} : new String[]{"imgName", "classify"};
        JSONObject o = obj(idKey, id);
        for (int i = 0; i < keys.length; i++) o.put(keys[i], it[i]);
        o.putAll(obj("collectCount", users.values().stream().filter(x -> collected(x, story).contains(id)).count(),
                "isCollect", collected(u, story).contains(id) ? 1 : 0));
        return o;
    }

    private JSONObject collect(User u, boolean story, JSONObject p) {
        Long id = p.getLong("id");
        if (id == null || id < 1 || id > (story ? STORIES : CASES).length)
            throw new Refusal(500, story ? "故事不存在" : "案例不存在");
        boolean on = p.getIntValue("isCollect") == 1;
        if (on) collected(u, story).add(id);
        else collected(u, story).remove(id);
        return ok(null, on ? "收藏成功" : "已取消收藏");
    }
}
