/*
 * Sends login, bind and captcha requests and reports each outcome to a RealNameHandler. Every
 * public method builds a task that extends BaseRequestTask and calls execute. A task supplies
 * request parameters through buildParams and reads the reply's data object through parseResponse.
 * HttpApiTask.run drives performRequest, which checks the context and the network, posts the
 * non-empty parameters, and decodes the success or error envelope into one shared result object.
 * run then records the duration and posts that object to the handler with what 10 on success or 11
 * on failure.
 */
package com.ss.union.login.sdk.api;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import account.common.base.api.net.error.util.ErrorCodeUtils;
import com.ss.union.core.BaseTask;
import com.ss.union.appid.TaskPriority;
import com.ss.union.core.util.LogUtils;
import com.ss.union.core.util.NetUtils;
import com.ss.union.core.util.RealNameHandler;
import com.ss.union.core.util.ResourceHelper;
import com.ss.union.core.util.StringUtils;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.login.sdk.ApiPaths;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.result.AuthResult;
import com.ss.union.login.sdk.result.AuthorizedLoginResult;
import com.ss.union.login.sdk.result.AutoLoginResult;
import com.ss.union.login.sdk.result.BindResult;
import com.ss.union.login.sdk.result.CaptchaResult;
import com.ss.union.login.sdk.result.GuestLoginResult;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import light.game.sdk.impl.account.manager.AccountManager;

public final class LoginApi {
   /**
    * This reference can be cleared; instance methods then hand a null context to their task, and
    * performRequest fails with errorCode -18.
    */
   private WeakReference<Context> appContextRef;

   public LoginApi(Context ctx) {
       // Storing the application context, not the passed one, keeps the reference off any
       // shorter-lived context such as an Activity.
       this.appContextRef = new WeakReference<>(ctx.getApplicationContext());
   }

   // Client key of the platform the login type belongs to
   private static String getClientKey(AuthResult.LoginType loginType) {
       String clientKey;
       // LOGIN_TYPE_TT and LOGIN_TYPE_PHONE share one key; any other type gives null, which
       // sendRequest later drops, so no client_key is posted for it.
       switch (loginType) {
           case LOGIN_TYPE_DY:
               clientKey = GameSdk.getInstance().getDouyinClientKey();
               break;
           case LOGIN_TYPE_TT:
           case LOGIN_TYPE_PHONE:
               clientKey = GameSdk.getInstance().getTtClientKey();
               break;
           default:
               clientKey = null;
               break;
       }

       return clientKey;
   }

   public void sendCaptcha(RealNameHandler handler, int type) {
       new LoginApi.CaptchaTask(this.appContextRef.get(), handler, type).execute();
   }

   /**
    * The static entry points take the context directly; the task still holds it weakly, so a
    * cleared context gives errorCode -18.
    */
   public static void guestLogin(Context ctx, RealNameHandler handler) {
       new LoginApi.GuestLoginTask(ctx, handler).execute();
   }

   public static void autoLogin(Context ctx, RealNameHandler handler, String loginToken, String deviceId, String type) {
       new LoginApi.AutoLoginTask(ctx, handler, loginToken, deviceId, type).execute();
   }

   public void authorizedLogin(RealNameHandler handler, String code, AuthResult.LoginType loginType) {
       // The result is created with the login type because AuthorizedLoginTask.buildParams reads
       // login_type and the client key from it.
       new LoginApi.AuthorizedLoginTask(this.appContextRef.get(), handler, ApiPaths.AUTHORIZED_LOGIN_PATH, code, new AuthorizedLoginResult(loginType)).execute();
   }

   public void bindAccount(RealNameHandler handler, AuthResult.LoginType loginType, String openId, String code) {
       new LoginApi.BindTask(this.appContextRef.get(), handler, loginType, openId, code).execute();
   }

   /** Logs in with a phone token, which authorized_login takes as its code. */
   public void loginWithToken(RealNameHandler handler, String token, AuthResult.LoginType loginType) {
       authorizedLogin(handler, token, loginType);
   }

   /** Binds the verified phone to the visitor's account; the phone token is the bind code. */
   public void bindVisitor(RealNameHandler handler, String mobile, String token, String phoneToken) {
       // open_id is read from AccountManager at call time, so it reflects whichever account is
       // current when this is called.
       bindAccount(handler, AuthResult.LoginType.LOGIN_TYPE_PHONE, AccountManager.getInstance().getOpenId(), phoneToken);
   }

   /**
    * Posts open_id, login_type, code, app_id and client_key to BIND_PATH and fills result.user
    * from the reply.
    */
   private static class BindTask extends LoginApi.BaseRequestTask<BindResult> {
       private AuthResult.LoginType loginType;
       private String openId;
       private String code;

       BindTask(Context ctx, RealNameHandler handler, AuthResult.LoginType loginType, String openId, String code) {
           super(ctx, handler, ApiPaths.BIND_PATH, new BindResult(loginType));
           this.loginType = loginType;
           this.openId = openId;
           this.code = code;
       }

       @Override
       protected Map<String, String> buildParams(BindResult result) {
           HashMap<String, String> map = new HashMap<>();
           map.put("app_id", GameSdk.getInstance().getAppId());
           map.put("open_id", this.openId);
           map.put("login_type", this.loginType.getType());
           map.put("code", this.code);
           // For login types outside DY, TT and PHONE this is null, and the parameter is left out
           // of the request.
           map.put("client_key", LoginApi.getClientKey(this.loginType));
           return map;
       }

       @Override
       protected void parseResponse(JSONObject data, BindResult result) {
           try {
               // A parse failure sets errorCode, which makes performRequest report a failure.
               result.user = User.fromJson(data);
           } catch (Exception e) {
               result.errorCode = ErrorCodeUtils.getErrorCode(this.contextRef.get(), e);
           }

       }
   }

   private static class GuestLoginTask extends LoginApi.BaseRequestTask<GuestLoginResult> {
       GuestLoginTask(Context ctx, RealNameHandler handler) {
           super(ctx, handler, ApiPaths.GUEST_LOGIN_PATH, new GuestLoginResult());
       }

       @Override
       protected Map<String, String> buildParams(GuestLoginResult result) {
           HashMap<String, String> map = new HashMap<>();
           map.put("app_id", GameSdk.getInstance().getAppId());
           // Whatever a_2.l() returns is sent as device_id; if it is null or empty, sendRequest
           // omits the key.
           map.put("device_id", com.bytedance.applog.a_2.l());
           return map;
       }

       @Override
       protected void parseResponse(JSONObject data, GuestLoginResult result) {
           try {
               result.user = User.fromJson(data);
           } catch (Exception e) {
               // As in BindTask, a nonzero errorCode here turns a server success into a failure
               // message of 11.
               result.errorCode = ErrorCodeUtils.getErrorCode(this.contextRef.get(), e);
           }

       }
   }

   /**
    * The captcha type given to the constructor is kept in the result and read back by buildParams,
    * so the task needs no field of its own.
    */
   private static class CaptchaTask extends LoginApi.BaseRequestTask<CaptchaResult> {
       CaptchaTask(Context ctx, RealNameHandler handler, int type) {
           super(ctx, handler, ApiPaths.REFRESH_CAPTCHA_PATH, new CaptchaResult(type));
       }

       @Override
       protected Map<String, String> buildParams(CaptchaResult result) {
           Map<String, String> map = new HashMap<>();
           map.put("type", String.valueOf(result.type));
           return map;
       }

       @Override
       protected void parseResponse(JSONObject data, CaptchaResult result) {
           // optString yields an empty string when captcha is missing and never sets errorCode, so
           // any success reply counts as success here.
           result.captcha = data.optString("captcha");
       }
   }

   private static class AuthorizedLoginTask extends LoginApi.BaseRequestTask<AuthorizedLoginResult> {
       private String code;

       /**
        * Unlike the other tasks, the endpoint is supplied by the caller; authorizedLogin passes
        * AUTHORIZED_LOGIN_PATH.
        */
       AuthorizedLoginTask(Context ctx, RealNameHandler handler, String url, String code, AuthorizedLoginResult result) {
           super(ctx, handler, url, result);
           this.code = code;
       }

       private String resolveClientKey(AuthorizedLoginResult result) {
           return LoginApi.getClientKey(result.loginType);
       }

       @Override
       protected Map<String, String> buildParams(AuthorizedLoginResult result) {
           Map<String, String> map = new HashMap<>();
           map.put("device_id", com.bytedance.applog.a_2.l());
           map.put("code", this.code);
           // A null loginType makes getType() throw inside performRequest's try block, so the
           // request ends with errorCode -18 and that exception's message.
           map.put("login_type", result.loginType.getType());
           map.put("app_id", GameSdk.getInstance().getAppId());
           map.put("client_key", this.resolveClientKey(result));
           return map;
       }

       @Override
       protected void parseResponse(JSONObject data, AuthorizedLoginResult result) {
           try {
               result.user = User.fromJson(data);
           } catch (Exception e) {
               result.errorCode = ErrorCodeUtils.getErrorCode(this.contextRef.get(), e);
           }

       }
   }

   /**
    * Only login_token and device_id are posted; the values come from the AutoLoginResult built in
    * the constructor.
    */
   private static class AutoLoginTask extends LoginApi.BaseRequestTask<AutoLoginResult> {
       AutoLoginTask(Context ctx, RealNameHandler handler, String loginToken, String deviceId, String type) {
           super(ctx, handler, ApiPaths.AUTO_LOGIN_PATH, new AutoLoginResult(loginToken, deviceId, type));
       }

       @Override
       protected Map<String, String> buildParams(AutoLoginResult result) {
           HashMap<String, String> map = new HashMap<>();
           map.put("login_token", result.loginToken);
           map.put("device_id", result.deviceId);
           return map;
       }

       @Override
       protected void parseResponse(JSONObject data, AutoLoginResult result) {
           try {
               result.user = User.fromJson(data);
           } catch (Exception e) {
               result.errorCode = ErrorCodeUtils.getErrorCode(this.contextRef.get(), e);
           }

       }
   }

   private abstract static class BaseRequestTask<T extends AuthResult> extends LoginApi.HttpApiTask<T> {
       BaseRequestTask(Context ctx, RealNameHandler handler, String url, T result) {
           super(ctx, handler, url, result);
       }

       // Skips parameters with an empty key or value
       @Override
       protected final String sendRequest(String url, Map<String, String> params) throws Exception {
           // For example, the map {app_id: "x", client_key: null} yields a single pair, for
           // app_id.
           List<TaskPriority> list = new ArrayList<>();
           if(params != null) {
               for (Map.Entry<String, String> entry : params.entrySet()) {
                   if(!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                       list.add(new TaskPriority(entry.getKey(), entry.getValue()));
                   }
               }
           }

           // The raw reply body is returned; any exception from post reaches performRequest's
           // catch block, which sets errorCode -18.
           return NetUtils.post(url, list);
       }
   }

   /**
    * The result object is owned by one task: the caller creates it, performRequest and
    * parseResponse fill its fields, and run sends that same instance to the handler.
    */
   private abstract static class HttpApiTask<T extends AuthResult> extends BaseTask {
       /**
        * Left package-visible so that subclasses' parseResponse can pass the context to
        * ErrorCodeUtils.
        */
       WeakReference<Context> contextRef;
       private RealNameHandler handler;
       private T result;
       private String url;

       HttpApiTask(Context ctx, RealNameHandler handler, String url, T result) {
           this.contextRef = new WeakReference<>(ctx);
           this.handler = handler;
           this.result = result;
           this.url = url;
       }

       /**
        * Checks run in a fixed order (context present, network available, request sent, envelope
        * decoded), and the first failure sets the error fields and returns false. It returns true
        * only when message is "success" and errorCode is still 0 after parsing.
        */
       private boolean performRequest() throws Exception {
           if(this.contextRef.get() == null) {
               this.result.errorCode = -18;
               return false;
           } else if(NetUtils.getNetworkType(this.contextRef.get()) == NetUtils.NetworkType.NONE) {
               this.result.errorCode = -12;
               this.result.errorMessage = this.contextRef.get().getString(ResourceHelper.getInstance().getIdentifier("string", "game_sdk_network_error_tips"));
               return false;
           } else {
               String response = null;

               try {
                   // buildParams runs inside this try, so an exception while building parameters
                   // is reported the same way as a failed post.
                   response = this.sendRequest(this.url, this.buildParams(this.result));
               } catch (Exception e) {
                   e.printStackTrace();
                   this.result.errorCode = -18;
                   this.result.errorMessage = e.getMessage();
                   // A timeout replaces the exception text with the localized network tip;
                   // errorCode stays -18 in both cases.
                   if(e instanceof SocketTimeoutException) {
                       this.result.errorMessage = this.contextRef.get().getString(ResourceHelper.getInstance().getIdentifier("string", "game_sdk_network_error_tips"));
                   }
               }

               // An exception above leaves response null, so this branch returns false and keeps
               // any message set in the catch.
               if(StringUtils.isEmpty(response)) {
                   this.result.errorCode = -18;
                   return false;
               } else {
                   // A reply that is not JSON, or has no message field, throws here; the exception
                   // leaves performRequest and run turns it into an errorCode through
                   // ErrorCodeUtils.
                   JSONObject jsonObject = new JSONObject(response);
                   String message = jsonObject.getString("message");
                   // Only "error" fills the error fields; any other non-success message returns
                   // false with the result left as it was.
                   if(!"success".equals(message)) {
                       if("error".equals(message)) {
                           this.result.logId = jsonObject.optString("logid");
                           jsonObject = jsonObject.getJSONObject("data");
                           if("session_expired".equals(jsonObject.optString("name"))) {
                               // A session_expired reply returns at once with -24, without reading
                               // error_code, error_msg or captcha.
                               this.result.errorCode = -24;
                               return false;
                           }

                           // If error_code is absent, the existing errorCode is kept, since it is
                           // passed as the default.
                           this.result.errorCode = jsonObject.optInt("error_code", this.result.errorCode);
                           this.result.errorMessage = jsonObject.optString("error_msg");
                           // If error_msg is empty, description is used instead; both can be
                           // empty, which leaves errorMessage empty.
                           if(TextUtils.isEmpty(this.result.errorMessage)) {
                               this.result.errorMessage = jsonObject.optString("description");
                           }

                           this.result.captcha = jsonObject.optString("captcha");
                           this.result.alertText = jsonObject.optString("alert_text");
                       }

                       LogUtils.debug("AbsHttpApiThread", "request failed: " + this.url + " ->\n" + response);
                       return false;
                   } else {
                       // getJSONObject throws when data is missing, so a success reply without
                       // data fails through run's catch block.
                       jsonObject = jsonObject.getJSONObject("data");
                       if(jsonObject != null) {
                           this.parseResponse(jsonObject, this.result);
                       }

                       // A reply whose data does not parse (errorCode set) is a failure.
                       return this.result.errorCode == 0;
                   }
               }
           }
       }

       @Override
       public final void run() {
           boolean isSuccess;
           long start = System.currentTimeMillis();
           try {
               isSuccess = this.performRequest();
           } catch (Throwable e) {
               e.printStackTrace();
               this.result.errorCode = ErrorCodeUtils.getErrorCode(this.contextRef.get(), e);
               isSuccess = false;
           }
           // The duration covers the whole of performRequest, including the network checks and
           // parsing, and is recorded on success and on failure alike.
           this.result.duration = System.currentTimeMillis() - start;

           // With a null handler the request still runs and fills the result, but nobody is told.
           if(this.handler != null) {
               // 10 on success, 11 on failure
               Message msg = this.handler.obtainMessage(isSuccess?10:11);
               // msg.obj is the same result instance the task filled, so the receiver reads
               // errorCode, errorMessage, logId or user from it.
               msg.obj = this.result;
               this.handler.sendMessage(msg);
           }

       }

       protected abstract String sendRequest(String url, Map<String, String> params) throws Exception;

       /**
        * Called once per run, inside performRequest's try block; null or empty values in the
        * returned map are dropped before posting.
        */
       protected abstract Map<String, String> buildParams(T result);

       /**
        * Called only for a success reply; exceptions it throws are not caught in performRequest
        * but in run.
        */
       protected abstract void parseResponse(JSONObject data, T result) throws Exception;
   }
}
