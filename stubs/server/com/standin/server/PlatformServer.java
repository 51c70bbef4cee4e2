/*
 * Stand-in for the Selvora platform server that the SDK talks to: init, accounts, SMS codes, pay,
 * role reports, the official account and the reward activity, kept in memory. Codes are not sent
 * by SMS: they are logged and kept per phone (codeOf).
 */
package com.standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class PlatformServer {
    public static final int PORT = 18765;
    private static final int GAME_ID = 1001;
    private static final String APP_KEY = "demo-app-key";
    private static final BigDecimal PAY_LIMIT = new BigDecimal(648);
    private static PlatformServer running;

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final AtomicLong ids = new AtomicLong(10000);
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> sessionPhones = new ConcurrentHashMap<>();
    private final Set<String> verifiedPhones = ConcurrentHashMap.newKeySet();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> roles = new ConcurrentHashMap<>();
    private final Set<String> levelRewards = ConcurrentHashMap.newKeySet();
    private HttpServer server;
    private String base;

    static class Account {
        long uid;
        String name, password, phone, yearOfBirth;
        BigDecimal balance = BigDecimal.ZERO;
        boolean rewardPending;
    }

    static class Order {
        String id, user, paidAmount;
        boolean paid;
    }

    /**
     * The server of this JVM, started on the first call.
     */
    public static synchronized PlatformServer startOnce() throws IOException {
        if (running == null) {
            running = new PlatformServer();
            running.start(PORT);
        }
        return running;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + port;
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new PlatformServer().start(port);
        System.out.println("platform server on http://127.0.0.1:" + port);
    }

    /**
     * The last code sent to a phone.
     */
    public String codeOf(String phone) {
        return codes.get(phone);
    }

    /**
     * An account made beforehand, bound to phone unless it is null.
     */
    public void addAccount(String name, String password, String phone) {
        create(name, password, phone);
    }

    public String balanceOf(String name) {
        return accounts.get(name).balance.setScale(2).toPlainString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
        p.putAll(params(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        Object answer;
        String type = "application/json; charset=utf-8";
        if (path.equals("/api/sdk/qrcode.png")) {
            send(exchange, "image/png", qrcode());
            return;
        } else if (path.endsWith(".html")) {
            type = "text/html; charset=utf-8";
            answer = page(path);
        } else if (!signed(p)) {
            answer = path.equals("/api/sdk/init.php") ? "" : result(0, "签名错误", null);
        } else {
            switch (path) {
                case "/api/sdk/init.php":
                    answer = "1";
                    break;
                case "/api/user/account.php":
                    answer = account(p);
                    break;
                case "/api/pay/pay.php":
                    answer = pay(p);
                    break;
                case "/api/role/submit.php":
                    roles.put(p.get("user_name"), gson.fromJson(p.get("role_info"), JsonObject.class));
                    answer = result(1, "ok", null);
                    break;
                case "/api/sdk/gzh.php":
                    Map<String, String> gzh = new HashMap<>();
                    gzh.put("desc", "关注官方公众号，领取新手礼包");
                    gzh.put("qrcode", base + "/api/sdk/qrcode.png");
                    answer = result(1, "ok", gzh);
                    break;
                case "/api/reward_activity/start.php":
                    answer = reward(p);
                    break;
                default:
                    answer = null;
            }
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, type, (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toByteArray();
    }

    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean signed(Map<String, String> p) {
        return String.valueOf(GAME_ID).equals(p.get("game_id")) && p.get("sign") != null
                && p.get("sign").equals(md5(p.get("game_id") + p.get("user_name") + p.get("time") + APP_KEY));
    }

    private static Map<String, Object> result(int ret, String msg, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("ret", ret);
        map.put("msg", msg);
        map.put("data", data);
        return map;
    }

    private Map<String, Object> login(Account account) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, account.name);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", String.valueOf(account.uid));
        info.put("uname", account.name);
        info.put("sessionid", session);
        info.put("bindPhone", account.phone == null ? 0 : 1);
        info.put("yearOfBirth", account.yearOfBirth);
        info.put("check_verified", account.yearOfBirth == null ? 0 : 1);
        return result(1, "登录成功", info);
    }

    private Account create(String name, String password, String phone) {
        Account account = new Account();
        account.uid = ids.incrementAndGet();
        account.name = name;
        account.password = password;
        account.phone = phone;
        accounts.put(name, account);
        return account;
    }

    /**
     * A phone counts as verified once a right code was given for it.
     */
    private boolean verify(String phone, String code) {
        if (phone == null) return false;
        if (code != null && code.equals(codes.get(phone))) verifiedPhones.add(phone);
        return verifiedPhones.contains(phone);
    }

    private List<String> bound(String phone) {
        List<String> names = new ArrayList<>();
        for (Account account : accounts.values()) {
            if (phone.equals(account.phone)) names.add(account.name);
        }
        names.sort(null);
        return names;
    }

    private Object account(Map<String, String> p) {
        String name = p.get("user_name"), password = p.get("password"), phone = p.get("phone");
        Account session = p.get("sessionid") == null ? null : accounts.get(sessions.getOrDefault(p.get("sessionid"), ""));
        switch (String.valueOf(p.get("action"))) {
            case "login":
                Account account = accounts.get(name);
                return account != null && account.password.equals(password) ? login(account) : result(0, "账号或密码错误", null);
            case "register":
                if (accounts.containsKey(name)) return result(0, "账号已存在", null);
                if (password == null || password.length() < 6) return result(0, "密码至少6位", null);
                return login(create(name, password, null));
            case "send_code":
                if (phone == null || !phone.matches("^1[3-9]\\d{9}$")) return result(0, "手机号码格式错误", null);
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                if (session != null) sessionPhones.put(p.get("sessionid"), phone);
                System.out.println("[platform server] code for " + phone + ": " + code);
                return result(1, "验证码已发送", null);
            case "phone_login":
                if (!verify(phone, p.get("code"))) return result(0, "验证码错误", null);
                List<String> names = bound(phone);
                if (names.isEmpty()) return result(2, "该手机号未注册", null);
                if (names.contains(p.get("name"))) return login(accounts.get(p.get("name")));
                return names.size() == 1 ? login(accounts.get(names.get(0))) : result(3, "该手机号绑定了多个账号", null);
            case "bound_accounts":
                return verify(phone, null) ? result(1, "ok", bound(phone)) : result(0, "请先验证手机号", null);
            case "register_phone":
                if (!verify(phone, p.get("code"))) return result(0, "验证码错误", null);
                return accounts.containsKey(phone) ? result(0, "该手机号已注册", null) : result(1, "ok", null);
            case "set_password":
                if (!verify(phone, null)) return result(0, "请先验证手机号", null);
                if (password == null || password.length() < 6) return result(0, "密码至少6位", null);
                Account owner = accounts.containsKey(phone) ? accounts.get(phone) : create(phone, password, phone);
                owner.password = password;
                return login(owner);
            case "find_password":
                if (!verify(phone, p.get("code"))) return result(0, "验证码错误", null);
                if (bound(phone).isEmpty()) return result(0, "该手机号未绑定账号", null);
                if (password == null || password.length() < 6) return result(0, "密码至少6位", null);
                Account found = accounts.get(bound(phone).get(0));
                found.password = password;
                return login(found);
            case "change_password":
                if (session == null) return result(0, "登录已失效", null);
                if (!session.password.equals(p.get("old_password"))) return result(0, "原密码错误", null);
                if (password == null || password.length() < 6) return result(0, "密码至少6位", null);
                session.password = password;
                return result(1, "密码修改成功", null);
            case "bind_phone":
                String sent = session == null ? null : sessionPhones.get(p.get("sessionid"));
                if (sent == null || !String.valueOf(p.get("code")).equals(codes.get(sent))) return result(0, "验证码错误", null);
                session.phone = sent;
                return login(session);
            case "real_name":
                String idCard = p.get("id_card");
                if (session == null) return result(0, "登录已失效", null);
                if (p.get("real_name") == null || p.get("real_name").isEmpty() || idCard == null || idCard.length() != 18) {
                    return result(0, "姓名或身份证号码有误", null);
                }
                session.yearOfBirth = idCard.substring(6, 10);
                return result(1, "认证成功", null);
            case "token":
                if (session == null) return result(0, "登录已失效", null);
                Map<String, Object> token = new LinkedHashMap<>();
                token.put("userID", session.uid);
                token.put("username", session.name);
                token.put("token", md5(p.get("sessionid") + APP_KEY));
                token.put("channelID", "0");
                return result(1, "ok", token);
            default:
                return result(0, "未知操作", null);
        }
    }

    private Object pay(Map<String, String> p) {
        String user = p.get("user_name");
        JsonObject info = p.get("order_info") == null ? new JsonObject() : gson.fromJson(p.get("order_info"), JsonObject.class);
        BigDecimal price = info.has("price") ? info.get("price").getAsBigDecimal() : BigDecimal.ZERO;
        switch (String.valueOf(p.get("action"))) {
            case "pay_type":
                Map<String, Object> hide = new LinkedHashMap<>();
                hide.put("hideAlipay", false);
                hide.put("hideWx", false);
                hide.put("hideUnionPay", true);
                Map<String, Object> type = new LinkedHashMap<>();
                type.put("ratio", price.signum() > 0 && info.has("coinNum") ? info.get("coinNum").getAsInt() / price.intValue() : 10);
                type.put("payInfo", hide);
                type.put("result", 1);
                return gson.toJson(type);
            case "order":
                if (price.compareTo(PAY_LIMIT) > 0) return result(-1, "超出单笔支付限额", null);
                Order order = new Order();
                order.id = "YJ" + ids.incrementAndGet();
                order.user = user;
                order.paidAmount = price.setScale(2).toPlainString();
                orders.put(order.id, order);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("orderID", order.id);
                data.put("ext", info.has("extension") ? info.get("extension").getAsString() : "");
                data.put("discount", "0.00");
                data.put("paidAmount", order.paidAmount);
                data.put("productid", info.has("productId") ? info.get("productId").getAsString() : "");
                data.put("notifyUrl", base + "/api/pay/notify.php");
                return result(1, "ok", data);
            case "balance_pay":
                Order paid = orders.get(String.valueOf(p.get("order_id")));
                Account account = accounts.get(String.valueOf(user));
                if (paid == null || paid.paid || account == null || !paid.user.equals(user)) return result(0, "订单无效", null);
                BigDecimal amount = new BigDecimal(paid.paidAmount);
                if (account.balance.compareTo(amount) < 0) return result(0, "余额不足", null);
                account.balance = account.balance.subtract(amount);
                paid.paid = true;
                return result(1, "支付成功", null);
            default:
                return result(0, "未知操作", null);
        }
    }

    private Object reward(Map<String, String> p) {
        Account account = accounts.get(String.valueOf(p.get("user_name")));
        if (account == null) return result(0, "账号不存在", null);
        Map<String, Object> data = new LinkedHashMap<>();
        switch (p.getOrDefault("action", "index")) {
            case "index":
                if (!roles.containsKey(account.name)) {
                    data.put("is_allow", 0);
                    data.put("msg", "请先进入游戏创建角色");
                } else {
                    data.put("is_allow", 1);
                    data.put("index", "yjsdk://show/wallet/index.html");
                    data.put("activity_id", 1);
                }
                return result(1, "ok", data);
            case "has_receive":
                data.put("has_receive", account.rewardPending ? 1 : 0);
                data.put("delay_time", 0);
                return result(1, "ok", data);
            case "submit_reward_advance":
                JsonObject role = new JsonObject();
                role.addProperty("roleID", p.get("role_id"));
                role.addProperty("roleLevel", p.get("role_level"));
                roles.putIfAbsent(account.name, role);
                int level = Integer.parseInt(p.getOrDefault("role_level", "0"));
                boolean earned = "pay".equals(p.get("do"))
                        || (level >= 10 && levelRewards.add(account.name + "/" + p.get("role_id")));
                if (!earned && level < 10) return result(0, "角色等级达到10级可领取红包", null);
                if (earned) {
                    account.balance = account.balance.add(BigDecimal.ONE);
                    account.rewardPending = true;
                }
                return result(1, "ok", account.rewardPending ? 1 : 0);
            case "support_balance_payment":
                data.put("balance", account.balance.setScale(2).toPlainString());
                data.put("support", account.balance.signum() > 0);
                return result(1, "ok", data);
            default:
                return result(0, "未知操作", null);
        }
    }

    private static String page(String path) {
        switch (path) {
            case "/wallet/index.html":
                return "<html><body><h3>我的红包</h3>"
                        + "<button onclick='AndroidWalletJS.realnameAuth()'>实名认证</button>"
                        + "<button onclick='AndroidWalletJS.updateInfo(0)'>完善信息</button>"
                        + "<script>function back(){return 1}function reqUserRewardInfo(){}</script></body></html>";
            case "/h5/game.html":
                return "<html><body><h3>H5 游戏</h3><script>function payResult(code){document.title=code}</script></body></html>";
            case "/agreement.html":
                return "<html><body><h3>用户协议</h3><p>使用本游戏即表示同意本协议。</p></body></html>";
            default:
                return null;
        }
    }

    private static byte[] qrcode() throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(21, 21, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 21; x++) {
            for (int y = 0; y < 21; y++) {
                image.setRGB(x, y, ((x * 7 + y * 3) % 5 == 0) ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
