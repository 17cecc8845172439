/*
 * Starts an authorization flow with either of two login SDKs and keeps the caller's callback in a
 * process-wide singleton, because the result comes back later, outside the call that started it.
 * Each login method first stores its callback, then builds a request that names an entry activity
 * to receive the reply, and fires the authorize call, which hands control to the other app. The
 * two callbacks are kept apart, so a Douyin login and a Toutiao login don't overwrite each other.
 * The getters hand the stored callbacks back out, and clearCallbacks drops both.
 */
package a.c.b.b.tiktoklogin;

import android.content.Context;

import lightgame.common.base.log.core.LightGameLogger;

import a.a.b.a.c.c.c_2;
import com.bytedance.sdk.account.a.a.d_2;
import com.bytedance.sdk.account.open.tt.impl.a_2;
import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.sdk.login.activity.TTLoginEntryActivity;
import com.ss.union.sdk.login.activity.TikTokLoginEntryActivity;

import java.util.Map;

public class TikTokLoginManager {

    private LoginCallback tikTokCallback;
    private LoginCallback ttCallback;

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static TikTokLoginManager instance;

    private TikTokLoginManager() {
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops two threads that both saw null from each building one.
     */
    public static TikTokLoginManager getInstance() {
        if (instance == null) {
            synchronized (TikTokLoginManager.class) {
                if (instance == null) {
                    instance = new TikTokLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * 抖音登录
     *
     * @param context
     * @param callback
     */
    public void loginByDouyin(Context context, LoginCallback callback) {
        // Stored before authorize because the reply arrives asynchronously through the entry
        // activity. A second call replaces the first callback, so only the latest caller is kept.
        this.tikTokCallback = callback;
        Authorization.Request requestParams = new Authorization.Request();
        requestParams.scope = "user_info,video.create,video.data"; // 用户授权时必选权限

        requestParams.state = "ww";
        requestParams.callerLocalEntry = TikTokLoginEntryActivity.class.getName(); // 调用端 Activity 包名路径
        TiktokOpenApi douYinApi = TikTokOpenApiFactory.create(context, 1); // 使用 TikTokOpenApiFactory 创建 TiktokOpenApi
        douYinApi.authorize(requestParams); // 执行授权, 跳转到抖音进行授权
        LightGameLogger.log("LightGameLog", "dyOauthLogin() ");
    }

    /**
     * Same flow as loginByDouyin, but through the other SDK, with its own client key and its own
     * callback slot.
     */
    public void loginByToutiao(Context context, LoginCallback callback) {
        this.ttCallback = callback;
        String clientKey = GameSdk.getInstance().getTtClientKey();
        a_2.a(new d_2(clientKey));
        // The init event is sent only when GameSdk asks for init reporting; the request is built
        // and sent either way.
        if (GameSdk.getInstance().shouldReportInit()) {
            //eventLog 头条SDK初始化
            EventLogger.onEvent("init", "toutiao_sdk", (Map) null);
        }
        c_2 request = new c_2();
        request.e = "user_info";   //授权信息为用户公开信息
        request.c = "ww";  //标识本次请求的唯一性
        request.b = TTLoginEntryActivity.class.getName();  //调用端package路径
        a_2.a(context).a(request);   //执行授权, 发起一次授权请求
        LightGameLogger.log("LightGameLog", "ttOauthLogin() clientKey:" + clientKey);
    }

    public void clearCallbacks() {
        tikTokCallback = null;
        ttCallback = null;
    }

    public LoginCallback getTikTokCallback() {
        return tikTokCallback;
    }

    public LoginCallback getTtCallback() {
        return ttCallback;
    }

    /**
     * Receives the outcome of either login: an authorization code on success, or an error code and
     * message on failure.
     */
    public interface LoginCallback {
        void onSuccess(String authCode);

        void onFail(int code, String msg);
    }
}
