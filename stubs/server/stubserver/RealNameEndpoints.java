// Stand-in server area (test scope): see StubServer.
package stubserver;

import org.json.JSONObject;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Real name and play time. A device (identify_validate/device) or an account (identify_validate)
 * is verified by a valid ID card; the card's birth date makes it an adult (18 or older) or a
 * minor. A guest account's record is its device's; a verification sets the flags of the login
 * area's account (or of its device's guest accounts). anti_addiction_info limits a verified minor
 * to 90 minutes a day and an unverified player to a 60-minute trial; a verified adult has no limit.
 * The time played is what passed between a player's queries, at most what was left at the earlier one.
 */
public class RealNameEndpoints implements StubServer.Endpoints {
    private static final ZoneId BEIJING = ZoneId.of("Asia/Shanghai");
    private static final long MINOR_DAY_SECONDS = 90 * 60;
    private static final long TRIAL_SECONDS = 60 * 60;
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    private final StubServer server;
    /** Verified players ("device:<id>" or "user:<id>") and the birth date on each one's card. */
    private final Map<String, LocalDate> births = new ConcurrentHashMap<>();
    private final Map<String, Play> plays = new ConcurrentHashMap<>();
    /** Seconds the server's clock runs ahead of the machine's. */
    public volatile long clockOffset;

    private static class Play {
        LocalDate day;
        long played;
        long left;
        long lastQuery;
    }

    RealNameEndpoints(StubServer server) {
        this.server = server;
    }

    /** The server's clock, in seconds. */
    public long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    @Override
    public Object answer(String path, Map<String, String> params, byte[] body, String contentType) throws Exception {
        switch (path) {
            case "/game_sdk/light_game/identify_validate/device":
                return verify("device:" + params.get("device_id"), params);
            case "/game_sdk/light_game/identify_validate":
                if (isEmpty(params.get("user_id")) || isEmpty(params.get("token"))) {
                    throw new StubServer.ApiError(10002, "invalid token");
                }
                return verify("user:" + params.get("user_id"), params);
            case "/game_sdk/light_game/identify_validate_info/device": {
                int age = age("device:" + params.get("device_id"));
                return new JSONObject().put("device_id", params.get("device_id"))
                        .put("has_identify_validated", age >= 0).put("is_adult", age >= 18);
            }
            case "/game_sdk/light_game/anti_addiction_info": {
                LoginEndpoints.Account account = server.login.accountOf(params.get("token"));
                return antiAddictionInfo(account != null ? key(account) : isEmpty(params.get("user_id"))
                        ? "device:" + params.get("device_id") : "user:" + params.get("user_id"));
            }
            default:
                return null;
        }
    }

    /** The record a login area account is answered from: a guest's is its device's. */
    private static String key(LoginEndpoints.Account account) {
        return "guest".equals(account.loginType) ? "device:" + account.deviceId : "user:" + account.userId;
    }

    /** The player's age by its card today, or -1 when it is not verified. */
    private int age(String key) {
        LocalDate birth = births.get(key);
        return birth == null ? -1 : Period.between(birth, today()).getYears();
    }

    /** The age of the account's player (-1 when not verified). */
    int age(LoginEndpoints.Account account) {
        return age(key(account));
    }

    /** Sets the account's real-name flags from its record. */
    void update(LoginEndpoints.Account account) {
        int age = age(account);
        account.realNameAuthed = age >= 0;
        account.adult = age >= 18;
    }

    private JSONObject verify(String key, Map<String, String> params) throws Exception {
        if (births.containsKey(key)) {
            throw new StubServer.ApiError(40001, "already verified");
        }
        LocalDate birth = birthDate(params.getOrDefault("id_card", "").toUpperCase());
        LocalDate today = today();
        if (birth == null || birth.isAfter(today)) {
            throw new StubServer.ApiError(40002, "invalid ID card number");
        }
        births.put(key, birth);
        for (LoginEndpoints.Account account : server.login.accounts()) {
            if (key.equals(key(account))) {
                update(account);
            }
        }
        return new JSONObject().put("has_identify_validated", true).put("is_adult", age(key) >= 18);
    }

    /** The birth date of a well-formed card: 18 characters with a valid check character, or 15 digits (19YY). */
    private static LocalDate birthDate(String card) {
        try {
            if (card.matches("\\d{17}[0-9X]")) {
                int sum = 0;
                for (int i = 0; i < 17; i++) {
                    sum += (card.charAt(i) - '0') * WEIGHTS[i];
                }
                return CHECK_CHARS.charAt(sum % 11) != card.charAt(17) ? null : LocalDate.of(
                        Integer.parseInt(card.substring(6, 10)), Integer.parseInt(card.substring(10, 12)),
                        Integer.parseInt(card.substring(12, 14)));
            }
            if (card.matches("\\d{15}")) {
                return LocalDate.of(1900 + Integer.parseInt(card.substring(6, 8)),
                        Integer.parseInt(card.substring(8, 10)), Integer.parseInt(card.substring(10, 12)));
            }
        } catch (DateTimeException e) {
            return null;
        }
        return null;
    }

    private JSONObject antiAddictionInfo(String key) throws Exception {
        int age = age(key);
        long now = now();
        JSONObject data = new JSONObject().put("server_time", now);
        if (age >= 18) {
            return data.put("anti_addiction_enabled", false).put("remaining_time", 0).put("restricted", false);
        }
        Play play = plays.computeIfAbsent(key, k -> new Play());
        synchronized (play) {
            // A minor's time starts again each day; the trial does not.
            if (play.day == null || (age >= 0 && !play.day.equals(today()))) {
                play.day = today();
                play.played = 0;
                play.lastQuery = 0;
            }
            if (play.lastQuery > 0) {
                play.played += Math.min(now - play.lastQuery, play.left);
            }
            play.left = Math.max(0, (age < 0 ? TRIAL_SECONDS : MINOR_DAY_SECONDS) - play.played);
            play.lastQuery = now;
            return data.put("anti_addiction_enabled", true).put("remaining_time", play.left)
                    .put("restricted", age < 0);
        }
    }

    private LocalDate today() {
        return Instant.ofEpochSecond(now()).atZone(BEIJING).toLocalDate();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
