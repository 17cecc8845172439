/*
 * OkHttp interceptor that appends the common parameters gathered by NetUtils.addCommonParams to
 * outgoing form and multipart bodies. For a form body it copies every existing name/value pair
 * into TaskPriority objects, adds the common pairs after them and rebuilds the body through
 * HttpClient.toFormBody. For a multipart body it copies each part into a new FORM builder and adds
 * each common pair as a form-data part. Requests with any other body, with no body, or with an
 * empty common list are passed on unchanged.
 */
package com.ss.union.appid;

import com.ss.union.core.util.NetUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CommonParamsInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody body = request.body();
        if (body instanceof FormBody) {
            List<TaskPriority> paramsList = new ArrayList<>();
            NetUtils.addCommonParams(paramsList, true, true);
            // With no common parameters there is nothing to merge, so the original body is sent as
            // it is instead of being rebuilt.
            if (paramsList.isEmpty()) {
                return chain.proceed(request);
            }
            FormBody formBody = (FormBody) body;
            List<TaskPriority> nameValuePairs = new ArrayList<>();
            for (int i = 0; i < formBody.size(); i++) {
                nameValuePairs.add(new TaskPriority(formBody.name(i), formBody.value(i)));
            }
            // Common pairs follow the original ones, and a name already in the form is not
            // replaced, so that name is sent twice.
            nameValuePairs.addAll(paramsList);
            // post() makes the rebuilt request a POST, whatever method the original request used.
            request = request.newBuilder().post(HttpClient.toFormBody(nameValuePairs)).build();
            return chain.proceed(request);
        } else if (body instanceof MultipartBody) {
            List<TaskPriority> paramsList = new ArrayList<>();
            NetUtils.addCommonParams(paramsList, true, true);
            if (paramsList.isEmpty()) {
                return chain.proceed(request);
            }
            MultipartBody.Builder builder = new MultipartBody.Builder();
            MultipartBody multipartBody = (MultipartBody) body;
            // The rebuilt body is always typed multipart/form-data, whatever subtype the original
            // multipart body had.
            builder.setType(MultipartBody.FORM);
            for (int i = 0; i < multipartBody.size(); i++) {
                builder.addPart(multipartBody.part(i));
            }
            for (TaskPriority commonParam : paramsList) {
                builder.addFormDataPart(commonParam.getName(), commonParam.getValue());
            }
            request = request.newBuilder().post(builder.build()).build();
            return chain.proceed(request);
        }

        return chain.proceed(request);
    }

}
