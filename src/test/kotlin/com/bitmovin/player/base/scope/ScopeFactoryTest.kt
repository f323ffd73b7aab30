/*
 * Checks the coroutine scopes made by ScopeFactory and ScopeProviderImpl. The dispatcher given
 * becomes the scope's ContinuationInterceptor, and a tag becomes its CoroutineName only when one
 * is passed. A failing child leaves the scope running, and a provider's scopes use the provider's
 * own dispatchers. Most checks only read the scope's context, so coroutines run only in the
 * supervision test.
 */
package com.bitmovin.player.base.scope

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.ContinuationInterceptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ScopeFactoryTest {
    @Test
    fun aScopeRunsOnTheGivenDispatcherAndIsNamedByTheTagOnlyWhenOneIsGiven() {
        val named = ScopeFactory.createScope(Dispatchers.IO, "tag")
        assertSame(Dispatchers.IO, named.coroutineContext[ContinuationInterceptor])
        assertEquals("tag", named.coroutineContext[CoroutineName]?.name)

        val unnamed = ScopeFactory.createScope(Dispatchers.Default, null)
        assertSame(Dispatchers.Default, unnamed.coroutineContext[ContinuationInterceptor])
        assertNull(unnamed.coroutineContext[CoroutineName])
    }

    @Test
    fun aFailingChildLeavesTheScopeAndItsOtherChildrenRunning() = runBlocking {
        val scope = ScopeFactory.createScope(Dispatchers.Default, "supervised")
        // The empty CoroutineExceptionHandler takes the child's exception, so it does not reach
        // the thread's uncaught-exception handler. join returns normally once the child has
        // completed with its failure.
        val failing = scope.launch(CoroutineExceptionHandler { _, _ -> }) { throw IllegalStateException("child fails") }
        failing.join()
        val sibling = scope.launch { }
        sibling.join()
        // If a failing child cancelled the scope's Job, the scope would be inactive here and the
        // sibling would end up cancelled instead of completed.
        assertTrue(scope.isActive)
        assertTrue(sibling.isCompleted && !sibling.isCancelled)
        // This scope is not a child of runBlocking, so its Job has to be cancelled here to end it.
        scope.coroutineContext[Job]!!.cancel()
    }

    @Test
    fun scopesOfOneProviderShareItsDispatchers() {
        val provider = ScopeProviderImpl()
        assertSame(provider.dispatchers.io, provider.createIoScope("a").coroutineContext[ContinuationInterceptor])
        assertSame(provider.dispatchers.default, provider.createDefaultScope().coroutineContext[ContinuationInterceptor])
    }
}
