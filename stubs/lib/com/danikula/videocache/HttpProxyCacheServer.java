// Stand-in for the AndroidVideoCache library (com.danikula.videocache), which no registry here serves:
// only the members this app calls. There is no caching proxy: getProxyUrl hands the URL back unchanged,
// so media is streamed from its own address.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    private HttpProxyCacheServer() {
    }

    /** Returns url itself: the stand-in caches nothing. */
    public String getProxyUrl(String url) {
        return url;
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        /** Accepted and ignored: nothing is cached. */
        public Builder maxCacheSize(long maxSize) {
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
