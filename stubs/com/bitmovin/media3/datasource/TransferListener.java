// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Told of the data that sources transfer; no member is called yet.
package com.bitmovin.media3.datasource;

public interface TransferListener {
}
