// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Gives loaded media its memory; media3's members, which the library's lazy allocator hands on. The
// stand-in loads nothing, so an allocator that does not give memory refuses by default.
package com.bitmovin.media3.exoplayer.upstream;

public interface Allocator {
    /** A chain of allocations that is released in one call. */

// Gives loaded media its memory.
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

    default Allocation allocate() {
        throw new UnsupportedOperationException();
    }

    default void release(Allocation allocation) {
        throw new UnsupportedOperationException();
    }

    default void release(AllocationNode allocationNode) {
        throw new UnsupportedOperationException();
    }

    default void trim() {
        throw new UnsupportedOperationException();
    }

    default int getTotalBytesAllocated() {
        throw new UnsupportedOperationException();
    }

    default int getIndividualAllocationLength() {
        throw new UnsupportedOperationException();
    }

}
