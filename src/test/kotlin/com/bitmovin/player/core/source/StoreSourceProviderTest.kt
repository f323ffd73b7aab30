/*
 * Checks that the store source provider takes the current source and the source order from the
 * store's ids, and resolves them to the registry's source objects.
 */
package com.bitmovin.player.core.source

import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.StoreActions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreSourceProviderTest {
    private val store = PlayerStore()
    private val a = FakeSource("a")
    private val b = FakeSource("b")
    /**
     * A registry with a fixed list of a and b, whose other members do nothing.
     */
    private val registry = object : SourceRegistry {
        override val sources = listOf(a, b)
        override fun addSource(source: InternalSource, index: Int) {}
        override fun removeSource(source: InternalSource) {}
        override fun initialize(playbackSessionComponent: com.bitmovin.player.core.session.PlaybackSessionComponent) {}
        override fun dispose() {}
    }
    private val provider = StoreSourceProvider(store, registry)

    @Test
    fun theCurrentSourceIsTheStoresActiveOneAndSourcesFollowTheStoresOrder() {
        // Before any source is added there is no current source.
        assertNull(provider.getCurrentSource())
        store.dispatch(StoreActions.SourceAddedAction("b", 0))
        // a, inserted at 0, goes ahead of b in the order, but b, added first, stays the current
        // source.
        store.dispatch(StoreActions.SourceAddedAction("a", 0))

        assertEquals(b, provider.requireCurrentSource())
        assertEquals(listOf(a, b), provider.getSources())
    }

    @Test(expected = NoSuchElementException::class)
    fun anUnknownIdThrowsInGetSourceAndIsNullInFindSource() {
        assertNull(provider.findSource("c"))
        provider.getSource("c")
    }
}
