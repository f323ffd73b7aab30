package com.bitmovin.player.core.drm2;

import com.bitmovin.media3.common.DrmInitData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.RangesKt;

public final class SchemeDataUtil {
    /**
     * Delegates unchanged to filterSchemeDatas, so both return the same result for the same
     * drmInitData and keySystem.
     */
    public static final List<DrmInitData.SchemeData> getSchemeDatas(DrmInitData drmInitData, UUID keySystem) {
        return filterSchemeDatas(drmInitData, keySystem);
    }

    // Returns the scheme datas that match the key system and carry data
    private static final List<DrmInitData.SchemeData> filterSchemeDatas(DrmInitData drmInitData, UUID uuid) {
        // Entries are first collected by index into a full list, then filtered in a second pass.
        Iterable indices = RangesKt.until(0, drmInitData.schemeDataCount);
        ArrayList allSchemeDatas = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
        Iterator it = indices.iterator();
        while (it.hasNext()) {
            allSchemeDatas.add(drmInitData.get(((IntIterator) it).nextInt()));
        }
        ArrayList matchingSchemeDatas = new ArrayList();
        for (Object obj : allSchemeDatas) {
            DrmInitData.SchemeData schemeData = (DrmInitData.SchemeData) obj;
            // Both conditions must hold: an entry without data is skipped even when it matches
            // the uuid.
            if (schemeData.matches(uuid) && schemeData.data != null) {
                matchingSchemeDatas.add(obj);
            }
        }
        return CollectionsKt.toList(matchingSchemeDatas);
    }
}
