/*
 * OkHttp interceptor that gzip-compresses request bodies whose content type equals
 * NetUtils.GZIP_MEDIA_TYPE. It wraps the original body in a streaming RequestBody that writes
 * through an okio GzipSink, then sets a Content-Encoding: gzip header and keeps the original
 * method.
 */
package com.ss.union.appid;

import com.ss.union.core.util.NetUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

final class GzipRequestInterceptor implements Interceptor {
    GzipRequestInterceptor() {
    }

    /**
     * Returns a body that keeps the original content type but compresses its bytes while OkHttp
     * writes them.
     */
    private RequestBody gzipBody(final RequestBody body) {
        return new RequestBody() {

            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                // The compressed size is not known until the body has been written, so -1 reports
                // the length as unknown.
                return -1;
            }

            @Override
            public void writeTo(BufferedSink bufferedSink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(bufferedSink));
                body.writeTo(gzipSink);
                // Closing the gzip sink flushes the remaining deflated data and writes the gzip
                // trailer; without it the server would receive a truncated stream.
                gzipSink.close();
            }
        };
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Request originalRequest = chain.request();
        // Requests without a body and bodies of another or no content type are sent unchanged.
        if (originalRequest.body() == null
            || !NetUtils.GZIP_MEDIA_TYPE.equals(originalRequest.body().contentType())) {
            return chain.proceed(originalRequest);
        }
        Request compressedRequest = originalRequest.newBuilder()
            .header("Content-Encoding", "gzip")
            .method(originalRequest.method(), gzipBody(originalRequest.body()))
            .build();

        return chain.proceed(compressedRequest);
    }

}
