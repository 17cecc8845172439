// Stand-in server area (test scope): see StubServer.
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Pay area: the key the platform gives each app, orders and their cash desk, and whether a user
 * may pay. Amounts are in fen.
 * <ul>
 * <li>create_order and can_be_paid need user_id and a token the login area issued (40001).</li>
 * <li>Who may pay: anyone but a guest (40101) or a minor over the limits of the anti-addiction
 * rules: under 8 no payment (40102), 8-15 at most 5000 and 16-17 at most 10000 per payment
 * (40103). The login area tells who holds the token and the real-name area the age (an
 * unverified player has no age limit). can_be_paid answers can_be_paid=true or that error;
 * create_order refuses the same users.</li>
 * <li>create_order: the payload (external_order_payload) must be JSON (40002); its sign, when
 * given, must be the MD5 over its other fields ("k=v" sorted by key, joined by "&amp;", then
 * "&amp;key=" and the app's key) (40003). The answer: the order number, the order's cash desk on
 * this server and the refer the page expects.</li>
 * <li>The cash desk (/cash_desk/&lt;order_no&gt;, an HTML page) links each pay way to
 * /cash_desk/result with the billing outcome: not paid (104) unless a test called
 * {@link #markPaid}.</li>
 * </ul>
 */
public class PayEndpoints implements StubServer.Endpoints {
    static final int NOT_PAID = 104;
    private static final String TRADE = "/game_sdk/light_game/trade/";
    private static final String CASH_DESK = "/cash_desk/";

    private final StubServer server;
    private final Map<String, String> appKeys = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    private final AtomicLong orderNumbers = new AtomicLong(880000);

    PayEndpoints(StubServer server) {
        this.server = server;
    }

    /** The key the platform issued to this app (made on first ask). */
    public String appKey(String appId) {
        return appKeys.computeIfAbsent(appId, id -> UUID.randomUUID().toString().replace("-", ""));
    }

    /** The billing service reports this order paid. */
    public void markPaid(String orderNo) {
        paid.add(orderNo);
    }

    @Override
    public Object answer(String path, Map<String, String> params, byte[] body, String contentType) throws Exception {
        switch (path) {
            case TRADE + "can_be_paid":
                mayPay(params, Long.parseLong(params.getOrDefault("total_amount", "0")));
                return new JSONObject().put("can_be_paid", true);
            case TRADE + "create_order":
                return createOrder(params);
            default:
                return path.startsWith(CASH_DESK) ? cashDesk(path.substring(CASH_DESK.length())) : null;
        }
    }

    private void mayPay(Map<String, String> params, long amount) throws StubServer.ApiError {
        LoginEndpoints.Account account = server.login.accountOf(params.get("token"));
        if (isEmpty(params.get("user_id")) || account == null) {
            throw new StubServer.ApiError(40001, "not logged in");
        }
        if ("guest".equals(account.loginType)) {
            throw new StubServer.ApiError(40101, "guests cannot pay");
        }
        int age = server.realName.age(account);
        if (age >= 0 && age < 8) {
            throw new StubServer.ApiError(40102, "users under 8 cannot pay");
        }
        if (age >= 0 && age < 18 && amount > (age < 16 ? 5000 : 10000)) {
            throw new StubServer.ApiError(40103, "over the per-payment limit for minors");
        }
    }

    private JSONObject createOrder(Map<String, String> params) throws Exception {
        JSONObject payload;
        try {
            payload = new JSONObject(params.getOrDefault("external_order_payload", ""));
        } catch (JSONException e) {
            throw new StubServer.ApiError(40002, "bad order payload");
        }
        mayPay(params, payload.optLong("total_amount"));
        String sign = payload.optString("sign");
        if (!sign.isEmpty() && !sign.equals(sign(payload, appKey(params.get("app_id"))))) {
            throw new StubServer.ApiError(40003, "sign mismatch");
        }
        String orderNo = String.valueOf(orderNumbers.incrementAndGet());
        orders.put(orderNo, payload);
        return new JSONObject().put("order_no", orderNo).put("cash_desk_h5_url", server.url(CASH_DESK + orderNo))
                .put("wx_refer", server.url(""));
    }

    private static String sign(JSONObject payload, String key) throws Exception {
        List<String> names = new ArrayList<>();
        for (Iterator<String> it = payload.keys(); it.hasNext(); ) {
            names.add(it.next());
        }
        names.remove("sign");
        Collections.sort(names);
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            text.append(name).append('=').append(payload.get(name)).append('&');
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.append("key=").append(key).toString()
                .getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The order's page: its subject and amount, and a link per pay way (1 Alipay, 2 WeChat). */
    private byte[] cashDesk(String orderNo) {
        JSONObject order = orders.get(orderNo);
        if (order == null) {
            return null;
        }
        boolean done = paid.contains(orderNo);
        String outcome = "error_code=" + (done ? 0 : NOT_PAID) + "&error_msg="
                + URLEncoder.encode(done ? "paid" : "order not paid", StandardCharsets.UTF_8);
        String page = "<html><body><h1>" + order.optString("subject") + "</h1><p>" + order.optLong("total_amount")
                + "</p><a href=\"" + CASH_DESK + "result?" + outcome + "&pay_way=1\">Alipay</a>"
                + "<a href=\"" + CASH_DESK + "result?" + outcome + "&pay_way=2\">WeChat</a></body></html>";
        return page.getBytes(StandardCharsets.UTF_8);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
