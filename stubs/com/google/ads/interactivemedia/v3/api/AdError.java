// Stand-in for the IMA ad SDK (com.google.ads.interactivemedia.v3.api.*): an ad service, not rebuilt.
// Why an ad request failed; getMessage() says it.
package com.google.ads.interactivemedia.v3.api;

public final class AdError extends Exception {
    AdError(String message, Throwable cause) {
        super(message, cause);
    }
}
