/*
 * Contract for a suspending HTTP client with a single post operation. DefaultImpls supplies the
 * default-argument entry point, which fills in omitted headers and timeout before delegating to
 * post.
 */
package com.bitmovin.player.core.source;

import java.net.URL;
import java.util.Map;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;

public interface HttpClient {

    public static final class DefaultImpls {
        // Fills in the default headers and timeout for the arguments flagged in the mask
        public static Object post$default(HttpClient httpClient, URL url, HttpMethod httpMethod, Map headers, String body, Long timeout, Continuation continuation, int mask, Object handler) {
            // A non-null handler marks a super call, which this entry point rejects.
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: post");
            }
            // Bit 4 flags the third parameter, headers, as omitted, so an empty map replaces the
            // value passed in.
            if ((mask & 4) != 0) {
                headers = MapsKt.emptyMap();
            }
            // Bit 16 flags timeout as omitted, and it becomes 30000L. For example, mask 20 fills
            // in both headers and timeout.
            if ((mask & 16) != 0) {
                timeout = 30000L;
            }
            return httpClient.post(url, httpMethod, headers, body, timeout, continuation);
        }
    }

    Object post(URL url, HttpMethod httpMethod, Map<String, String> headers, String body, Long timeout, Continuation<? super HttpResponse> continuation);
}
