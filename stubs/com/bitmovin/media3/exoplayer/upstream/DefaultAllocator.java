// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The buffer memory of a load control; the stand-in loads nothing, so it allocates nothing.
package com.bitmovin.media3.exoplayer.upstream;

public final class DefaultAllocator {
    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {}
}
