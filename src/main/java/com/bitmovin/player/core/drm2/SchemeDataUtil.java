package com.bitmovin.player.core.drm2;

import com.bitmovin.media3.common.s_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import sg.g0_2;
import sg.n_2;

public final class SchemeDataUtil {
    /**
     * Delegates unchanged to filterSchemeDatas, so both return the same result for the same
     * drmInitData and keySystem.
     */
    public static final List getSchemeDatas(s_2 drmInitData, UUID keySystem) {
        return filterSchemeDatas(drmInitData, keySystem);
    }

    // Returns the scheme datas that match the key system and carry data
    private static final List<s_2.b_2> filterSchemeDatas(s_2 drmInitData, UUID uuid) {
        // Entries are first collected by index into a full list, then filtered in a second pass.
        Iterable indices = hh.l_2.r(0, drmInitData.k);
        ArrayList allSchemeDatas = new ArrayList(n_2.v(indices, 10));
        Iterator it = indices.iterator();
        while (it.hasNext()) {
            allSchemeDatas.add(drmInitData.e(((g0_2) it).nextInt()));
        }
        ArrayList matchingSchemeDatas = new ArrayList();
        for (Object obj : allSchemeDatas) {
            s_2.b_2 schemeData = (s_2.b_2) obj;
            // Both conditions must hold: an entry whose l is null is skipped even when d(uuid)
            // accepts it.
            if (schemeData.d(uuid) && schemeData.l != null) {
                matchingSchemeDatas.add(obj);
            }
        }
        return n_2.A0(matchingSchemeDatas);
    }
}
