package com.bitmovin.player.base.scope;

import mh.j0_2;
import mh.m0_2;
import mh.n0_2;
import mh.o0_2;
import mh.v2_2;

import ug.g_2;

public final class ScopeFactory {
    /**
     * Builds a new scope on every call; tag may be null, in which case no name is attached.
     */
    public static final n0_2 createScope(j0_2 scheduler, String tag) {
        return buildScope(scheduler, tag);
    }

    private static final n0_2 buildScope(j0_2 scheduler, String tag) {
        g_2 context = com.bitmovin.player.core.R(v2_2.b(null, 1, null));

        // The tag, when given, is added to the scope's context
        return o0_2.a(tag != null ? com.bitmovin.player.core.R(new m0_2(tag)) : context);
    }
}
