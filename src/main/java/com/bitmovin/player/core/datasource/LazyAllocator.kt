/*
 * Forwards every Allocator call to an allocator that is assigned after construction. The allocator
 * property must be set before any call, or Kotlin throws UninitializedPropertyAccessException on
 * first access.
 */
package com.bitmovin.player.core.datasource

import com.bitmovin.media3.exoplayer.upstream.Allocation
import com.bitmovin.media3.exoplayer.upstream.Allocator

internal class LazyAllocator : Allocator {
    lateinit var allocator: Allocator

    override fun allocate(): Allocation = allocator.allocate()

    override fun release(allocationNode: Allocator.AllocationNode) = allocator.release(allocationNode)

    override fun release(allocation: Allocation) = allocator.release(allocation)

    override fun trim() = allocator.trim()

    override fun getTotalBytesAllocated(): Int = allocator.totalBytesAllocated

    override fun getIndividualAllocationLength(): Int = allocator.individualAllocationLength
}
