// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Gives loaded media its memory; media3's members, which the library's lazy allocator hands on.
package com.bitmovin.media3.exoplayer.upstream;

public interface Allocator {
    // What the library's allocator that waits for the player's one passes on; the stand-in loads
    // nothing, so it hands out fresh memory and keeps none.
    default Allocation allocate() {
        return new Allocation(new byte[getIndividualAllocationLength()], 0);
    }

    default void release(Allocation allocation) {
    }

    default void release(AllocationNode allocationNode) {
    }

    default void trim() {
    }

    default int getTotalBytesAllocated() {
        return 0;
    }

    default int getIndividualAllocationLength() {
        return com.bitmovin.media3.common.C.DEFAULT_BUFFER_SEGMENT_SIZE;
    }

    /** Allocations released together. */
    interface AllocationNode {
        Allocation getAllocation();

        AllocationNode next();
    }
}
