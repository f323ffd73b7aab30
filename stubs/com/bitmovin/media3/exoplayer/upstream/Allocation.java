// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// One piece of memory that an Allocator hands out: a byte array and the offset of the piece in it.
package com.bitmovin.media3.exoplayer.upstream;

public final class Allocation {
    public final byte[] data;
    public final int offset;

    public Allocation(byte[] data, int offset) {
        this.data = data;
        this.offset = offset;
    }
}
