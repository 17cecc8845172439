package com.ss.union.appid;

import com.ss.union.buffer.d_2;
import com.ss.union.buffer.k;
import com.ss.union.buffer.p;
import com.ss.union.core.util.NetUtils;
import com.ss.union.okhttp3.Interceptor;
import com.ss.union.okhttp3.MediaType;
import com.ss.union.okhttp3.Request;
import com.ss.union.okhttp3.RequestBody;
import com.ss.union.okhttp3.Response;

import java.io.IOException;

/**
 * Gzips request bodies whose content type equals NetUtils.GZIP_MEDIA_TYPE and marks them with
 * Content-Encoding: gzip.
 */
final class GzipRequestInterceptor implements Interceptor {
    GzipRequestInterceptor() {
    }

    private RequestBody gzipBody(final RequestBody body) {
        return new RequestBody() {

            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                // The compressed size is unknown until the body is written, so -1 reports no fixed
                // length.
                return -1;
            }

            @Override
            public void writeTo(d_2 bufferedSink) throws IOException {
                d_2 gzipSink = p.a(new k(bufferedSink));
                body.writeTo(gzipSink);
                gzipSink.close();
            }
        };
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Request originalRequest = chain.request();
        // Requests without a body and bodies of other content types are sent unchanged.
        if (originalRequest.body() == null || !originalRequest.body()
            .contentType()
            .equals(NetUtils.GZIP_MEDIA_TYPE)) {
            return chain.proceed(originalRequest);
        }
        Request compressedRequest = originalRequest.newBuilder()
            .a("Content-Encoding", "gzip")
            .method(originalRequest.method(), gzipBody(originalRequest.body()))
            .d();

        return chain.proceed(compressedRequest);
    }

}
