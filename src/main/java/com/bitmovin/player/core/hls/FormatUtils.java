package com.bitmovin.player.core.hls;

public final class FormatUtils {
    /**
     * The given bits are ORed into a, so existing bits stay set. For example a=2 with i=4 gives 6.
     * All other fields are copied unchanged.
     */
    private static final v5.g_2 copyWithRoleFlags(v5.g_2 mediaFormat, int i) {
        return new v5.g_2(i | mediaFormat.a, mediaFormat.j, mediaFormat.b, mediaFormat.c, mediaFormat.o);
    }

    public static final v5.g_2 withRoleFlags(v5.g_2 mediaFormat, int i) {
        return copyWithRoleFlags(mediaFormat, i);
    }
}
