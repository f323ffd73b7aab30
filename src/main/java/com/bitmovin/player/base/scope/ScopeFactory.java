/*
 * Builds coroutine scopes that run on a given dispatcher. Each scope gets its own SupervisorJob,
 * so one failing child coroutine does not cancel its siblings or the scope, and the scope is named
 * when a tag is supplied.
 */
package com.bitmovin.player.base.scope;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.SupervisorKt;

import kotlin.coroutines.CoroutineContext;

public final class ScopeFactory {
    public static final CoroutineScope createScope(CoroutineDispatcher scheduler, String tag) {
        return buildScope(scheduler, tag);
    }

    private static final CoroutineScope buildScope(CoroutineDispatcher scheduler, String tag) {
        // SupervisorJob(null) creates a root job with no parent, so cancelling this scope leaves
        // other scopes untouched.
        CoroutineContext context = scheduler.plus(SupervisorKt.SupervisorJob(null));

        // The tag, when given, is added to the scope's context
        return CoroutineScopeKt.CoroutineScope(tag != null ? context.plus(new CoroutineName(tag)) : context);
    }
}
