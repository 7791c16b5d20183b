package com.brivirel.sleeptimer.network;

import b.aa;
import b.c_2;
import b.d_2;
import b.s;
import b.t;
import b.v;
import b.y;

import com.brivirel.sleeptimer.App;

import java.io.File;
import java.io.IOException;

public class HttpClient {

    private v client;

    private HttpClient() {
        // Responses are cached on disk in "net_cache", limited to 4 * 1024 * 1024 = 4 MiB.
        client = new v.a_2()
                .a(new c_2(new File(App.getInstance().getCacheDir(), "net_cache"),
                        4 * 1024 * 1024))
                .b(new CacheInterceptor()).a();
    }

    /**
     * The holder class is initialised on first call, so the instance is created lazily and once
     * per class loader.
     */
    public static HttpClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String fetchText(String url) throws IOException {
        return fetchUrlText(s.e(url));
    }

    public String fetchUrlText(s url) throws IOException {
        y request = new y.a_2().a(url).a();
        aa response = execute(request);
        // Returns null instead of throwing when response.d() is false.
        return response.d() ? response.h().f() : null;
    }

    public aa execute(y request) throws IOException {
        return client.a(request).a();
    }

    private static class InstanceHolder {
        private final static HttpClient INSTANCE = new HttpClient();
    }

    private static class CacheInterceptor implements t {

        @Override
        public aa a(t.a_2 chain) throws IOException {
            // Replaces the Cache-Control header of every response with the value built below,
            // whatever the server sent.
            aa originalResponse = chain.a(chain.a());
            return originalResponse
                    .i()
                    .b("Cache-Control",
                            new d_2.a_2().a().c().toString())
                    .a();
        }

    }
}
