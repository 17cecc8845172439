// Stand-in server area (test scope): see StubServer.
package stubserver;

import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Accounts and login: guest accounts by device, session tokens it issued, Douyin/Toutiao logins
 * by the auth codes of the sign-in stand-ins, phone logins by the passport stand-in's tickets, and
 * binding a guest account to one of those.
 * <p>
 * Codes and tickets carry what is checked here, as no secret is shared with the stand-ins:
 * an auth code is "user.check" where check is the first 12 hex digits of the name-based UUID of
 * "login_type|user" (douyin or toutiao), and a passport ticket is "nonce.check" with the check of
 * "passport|mobile|nonce" (single use). Error codes: 10000 token not issued here, 10001 token
 * expired, 10010 token of another device, 10003 a missing parameter, 10020 a bad auth code or
 * ticket, 10030 bind of an account that is not a guest, 10031 the identity belongs to another
 * account, 50000 guest limit of the device.
 */
public class LoginEndpoints implements StubServer.Endpoints {
    private final StubServer server;
    private final AtomicInteger lastUserId = new AtomicInteger(700000);
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Identity ("guest|app|device", "douyin|user", "app_cloud_mobile|number") -> open id. */
    private final Map<String, String> identities = new ConcurrentHashMap<>();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final Set<String> usedTickets = ConcurrentHashMap.newKeySet();
    /** Devices whose guest logins are refused with 50000 (a test marks them). */
    public final Set<String> guestLimitedDevices = ConcurrentHashMap.newKeySet();
    public volatile long tokenLifetimeMillis = 30L * 24 * 3600 * 1000;

    /** A user as the login replies send it (User JSON); the real-name area sets the flags. */
    public static class Account {
        public String openId;
        public String userId;
        public String loginType;
        public String mobile = "";
        /** The device a guest account was made for. */
        public String deviceId;
        public volatile boolean realNameAuthed;
        public volatile boolean adult;
    }

    /** deviceId is empty for a phone login, which names no device: any device may use it. */
    private static class Token {
        String openId;
        String deviceId;
        long issuedAt;
    }

    LoginEndpoints(StubServer server) {
        this.server = server;
    }

    public boolean guestLimited(String deviceId) {
        return deviceId != null && guestLimitedDevices.contains(deviceId);
    }

    /** The account a token was issued for, or null. */
    public Account accountOf(String token) {
        Token issued = token == null ? null : tokens.get(token);
        return issued == null ? null : accounts.get(issued.openId);
    }

    Iterable<Account> accounts() {
        return accounts.values();
    }

    /** Makes a token issued earlier older by the given time (a test ages a session). */
    public void age(String token, long millis) {
        tokens.get(token).issuedAt -= millis;
    }

    @Override
    public Object answer(String path, Map<String, String> params, byte[] body, String contentType) throws Exception {
        switch (path) {
            case "/game_sdk/light_game/guest_login": return guestLogin(params);
            case "/game_sdk/light_game/auto_login": return autoLogin(params);
            case "/game_sdk/light_game/authorized_login": return authorizedLogin(params);
            case "/game_sdk/light_game/bind": return bind(params);
            case "/game_sdk/light_game/app_cloud_mobile_login": return mobileLogin(params);
            case "/oauth/refresh_captcha/": return refreshCaptcha();
            case "/game_sdk/fe/deal": return page("User agreement", params);
            case "/game_sdk/fe/clause": return page("Terms of service", params);
            default: return null;
        }
    }

    private JSONObject guestLogin(Map<String, String> params) throws Exception {
        String deviceId = required(params, "device_id");
        if (guestLimited(deviceId)) {
            throw new StubServer.ApiError(50000, "this device has reached its guest limit, verify your real name");
        }
        Account account = accountFor("guest|" + params.get("app_id") + "|" + deviceId, "guest", "");
        account.deviceId = deviceId;
        server.realName.update(account);
        return user(account, issue(account, deviceId));
    }

    private JSONObject autoLogin(Map<String, String> params) throws Exception {
        String token = required(params, "login_token");
        Token issued = tokens.get(token);
        if (issued == null) {
            throw new StubServer.ApiError(10000, "invalid login token");
        }
        if (System.currentTimeMillis() - issued.issuedAt > tokenLifetimeMillis) {
            throw new StubServer.ApiError(10001, "login expired, please log in again");
        }
        if (!issued.deviceId.isEmpty() && !issued.deviceId.equals(params.get("device_id"))) {
            throw new StubServer.ApiError(10010, "the account logged in on another device");
        }
        return user(accounts.get(issued.openId), token);
    }

    private JSONObject authorizedLogin(Map<String, String> params) throws Exception {
        String loginType = required(params, "login_type");
        String deviceId = required(params, "device_id");
        Account account = accountFor(loginType + "|" + platformUser(loginType, required(params, "code")), loginType, "");
        return user(account, issue(account, deviceId));
    }

    private JSONObject bind(Map<String, String> params) throws Exception {
        String loginType = required(params, "login_type");
        String identity = loginType + "|" + platformUser(loginType, required(params, "code"));
        Account guest = guest(required(params, "open_id"));
        link(identity, guest, loginType, "");
        return user(guest, tokenOf(guest.openId));
    }

    /** Phone login (or with type BIND, binding the phone to the guest of open_id and token). */
    private JSONObject mobileLogin(Map<String, String> params) throws Exception {
        String mobile = required(params, "mobile");
        String ticket = required(params, "ticket");
        int dot = ticket.indexOf('.');
        if (dot < 0 || !ticket.substring(dot + 1).equals(check("passport|" + mobile + "|" + ticket.substring(0, dot)))
                || !usedTickets.add(ticket)) {
            throw new StubServer.ApiError(10020, "invalid phone ticket");
        }
        String identity = "app_cloud_mobile|" + mobile;
        String masked = mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        if ("BIND".equals(params.get("type"))) {
            Account guest = guest(required(params, "open_id"));
            Account owner = accountOf(params.get("token"));
            if (owner != guest) {
                throw new StubServer.ApiError(10000, "invalid login token");
            }
            link(identity, guest, "app_cloud_mobile", masked);
            return user(guest, params.get("token"));
        }
        Account account = accountFor(identity, "app_cloud_mobile", masked);
        return user(account, issue(account, ""));
    }

    /**
     * A new image captcha: four random digits drawn as seven-segment bars on
     * a PNG, sent as Base64.
     */
    private static JSONObject refreshCaptcha() throws Exception {
        String answer = String.format("%04d", new java.util.Random().nextInt(10000));
        int[] segments = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        int[][] bars = {{2, 0, 8, 2}, {10, 2, 2, 8}, {10, 12, 2, 8}, {2, 20, 8, 2}, {0, 12, 2, 8}, {0, 2, 2, 8}, {2, 10, 8, 2}};
        BufferedImage image = new BufferedImage(64, 28, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 64, 28);
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < 4; i++) {
            int mask = segments[answer.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((mask & (1 << s)) != 0) {
                    g.fillRect(4 + i * 15 + bars[s][0], 3 + bars[s][1], bars[s][2], bars[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new JSONObject().put("captcha", Base64.getEncoder().encodeToString(png.toByteArray()));
    }

    private static String required(Map<String, String> params, String name) throws StubServer.ApiError {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new StubServer.ApiError(10003, "missing " + name);
        }
        return value;
    }

    /** The platform user an auth code of the Douyin or Toutiao stand-in names, once its check holds. */
    private static String platformUser(String loginType, String code) throws StubServer.ApiError {
        int dot = code.indexOf('.');
        if (("douyin".equals(loginType) || "toutiao".equals(loginType)) && dot > 0
                && code.substring(dot + 1).equals(check(loginType + "|" + code.substring(0, dot)))) {
            return code.substring(0, dot);
        }
        throw new StubServer.ApiError(10020, "invalid auth code");
    }

    static String check(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 12);
    }

    private synchronized Account accountFor(String identity, String loginType, String mobile) {
        String openId = identities.get(identity);
        if (openId != null) {
            return accounts.get(openId);
        }
        Account account = new Account();
        account.userId = String.valueOf(lastUserId.incrementAndGet());
        account.openId = check("open|" + identity);
        account.loginType = loginType;
        account.mobile = mobile;
        accounts.put(account.openId, account);
        identities.put(identity, account.openId);
        return account;
    }

    private Account guest(String openId) throws StubServer.ApiError {
        Account account = accounts.get(openId);
        if (account == null || !"guest".equals(account.loginType)) {
            throw new StubServer.ApiError(10030, "only a guest account can be bound");
        }
        return account;
    }

    private synchronized void link(String identity, Account guest, String loginType, String mobile) throws StubServer.ApiError {
        if (identities.containsKey(identity)) {
            throw new StubServer.ApiError(10031, "this account is already bound to another user");
        }
        identities.put(identity, guest.openId);
        guest.loginType = loginType;
        guest.mobile = mobile;
    }

    private String issue(Account account, String deviceId) {
        Token token = new Token();
        token.openId = account.openId;
        token.deviceId = deviceId;
        token.issuedAt = System.currentTimeMillis();
        String value = UUID.randomUUID().toString().replace("-", "");
        tokens.put(value, token);
        return value;
    }

    /** The newest token of the account. */
    private String tokenOf(String openId) {
        String newest = null;
        long at = Long.MIN_VALUE;
        for (Map.Entry<String, Token> entry : tokens.entrySet()) {
            if (entry.getValue().openId.equals(openId) && entry.getValue().issuedAt > at) {
                newest = entry.getKey();
                at = entry.getValue().issuedAt;
            }
        }
        return newest;
    }

    private static JSONObject user(Account account, String token) throws Exception {
        return new JSONObject().put("open_id", account.openId).put("user_id", account.userId).put("token", token)
                .put("login_type", account.loginType).put("mobile", account.mobile)
                .put("has_identify_validated", account.realNameAuthed).put("is_adult", account.adult);
    }

    private static byte[] page(String title, Map<String, String> params) {
        return ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>App "
                + params.getOrDefault("app_id", "") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }
}
