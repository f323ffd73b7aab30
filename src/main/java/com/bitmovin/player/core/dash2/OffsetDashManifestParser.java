/*
 * Parses DASH manifests through the media3 DashManifestParser, follows availabilityTimeOffset
 * values through nested element scopes, and attaches the resolved value to each segment base and
 * representation it builds. Period, AdaptationSet, Representation, SegmentBase, SegmentList and
 * SegmentTemplate each push a scope on the shared OffsetStack before delegating to the superclass
 * and pop it afterwards. A value written inside an element is therefore seen by its descendants
 * and discarded once the element is done. BaseURL elements write into whichever scope is open,
 * without opening their own. parseRepresentation snapshots the current value, and
 * buildRepresentation prefers the segment base's own offset over that snapshot when it wraps the
 * library representation in an offset-aware subclass. ContentProtection parsing is replaced to
 * build DRM scheme data from default_KID values, scheme URIs, inline pssh and mspr:pro children.
 */
package com.bitmovin.player.core.dash2;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.DrmInitData;
import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.exoplayer.dash.manifest.AdaptationSet;
import com.bitmovin.media3.exoplayer.dash.manifest.BaseUrl;
import com.bitmovin.media3.exoplayer.dash.manifest.DashManifest;
import com.bitmovin.media3.exoplayer.dash.manifest.DashManifestParser;
import com.bitmovin.media3.exoplayer.dash.manifest.Descriptor;
import com.bitmovin.media3.exoplayer.dash.manifest.Period;
import com.bitmovin.media3.exoplayer.dash.manifest.RangedUri;
import com.bitmovin.media3.exoplayer.dash.manifest.Representation;
import com.bitmovin.media3.exoplayer.dash.manifest.SegmentBase;
import com.bitmovin.media3.exoplayer.dash.manifest.UrlTemplate;
import com.bitmovin.player.api.deficiency.SourceWarningCode;
import com.bitmovin.player.core.messages.WarningCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.bitmovin.media3.common.util.XmlPullParserUtil;
import com.bitmovin.media3.common.util.Log;
import com.bitmovin.media3.common.util.Util;

import com.bitmovin.media3.extractor.mp4.PsshAtomUtil;

/**
 * A DASH manifest parser that additionally tracks availabilityTimeOffset values per element scope.
 * */
public class OffsetDashManifestParser extends DashManifestParser {

    /**
     * Static slf4j logger, used next to the warning callback when a representation of unrecognised
     * type is returned without an offset.
     */
    private static org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(OffsetDashManifestParser.class);

    /**
     * Receives a SourceWarningCode.General warning for each unwrapped representation and each
     * malformed inline pssh payload; it is stored as given, so those paths need a non-null
     * callback.
     */
    final private WarningCallback warnings;

    // length of all 5 UUID parts: 8, 4, 4, 4, 12
    private static int[] uuidGroupSizes = { 8, 4, 4, 4, 12 };

    /**
     * Base class for Offset (availabilityTimeOffset) trackers.
     */
    private abstract static class OffsetTracker {
        /**
         * Value of this scope in microseconds; C.TIME_UNSET means no availabilityTimeOffset has
         * been seen for it or any enclosing scope.
         */
        protected long offsetUs = C.TIME_UNSET;

        public abstract long getOffsetUs();
        public abstract void setOffsetUs(long offsetUs);

        /** Enters a scope. */
        public abstract void push();

        /** Exits a scope. */
        public abstract boolean pop();
    }

    /**
     * OffsetTracker with a stack to track current offset value.
     */
    private static class OffsetStack extends OffsetTracker {
        /**
         * Next deeper scope. The chain runs from the root, the outermost scope, to the node whose
         * parent is null, which is the innermost open scope; every read, write, push and pop
         * recurses down to that node.
         */
        private OffsetTracker parent = null;

        @Override
        public long getOffsetUs() {
            if (parent != null) {
                return parent.getOffsetUs();
            }
            return offsetUs;
        }

        @Override
        public void setOffsetUs(long offsetUs) {
            if (parent != null) {
                parent.setOffsetUs(offsetUs);
            } else {
                this.offsetUs = offsetUs;
            }
        }

        @Override
        public void push() {
            // Appends a node after the innermost one, seeded with the innermost value so a new
            // scope inherits its enclosing offset until overwritten. Example: root holds 1500000,
            // push adds a node holding 1500000, and setOffsetUs(2000000) then changes only that
            // node.
            if (parent != null) {
                parent.push();
            } else {
                parent = new OffsetStack();
                parent.offsetUs = offsetUs;
            }
        }

        @Override
        public boolean pop() {
            // Returning false marks this node as the innermost; its predecessor then unlinks it.
            // On the root with no open scope nothing is removed, so an unmatched pop leaves the
            // root value intact.
            if (parent == null) {
                return false;
            }
            if (!parent.pop()) {
                parent = null;
            }
            return true;
        }
    }

    /**
     * Root of the scope chain; its own value is written when parseBaseUrl runs with no scope open,
     * such as for BaseURL elements outside any Period.
     */
    private OffsetStack offsetTracker = new OffsetStack();

    /**
     * Extends RepresentationInfo with offset value.
     */
    private static class RepresentationInfoWithOffset extends RepresentationInfo {
        /**
         * Offset of the Representation's scope taken just before that scope is popped;
         * buildRepresentation falls back to it when the segment base carries none.
         */
        public final long offsetUs;

        public RepresentationInfoWithOffset(
                Format format,
                List<BaseUrl> baseUrls,
                SegmentBase segmentBase,
                String drmSchemeType,
                ArrayList<DrmInitData.SchemeData> drmSchemeDatas,
                ArrayList<Descriptor> inbandEventStreams,
                List<Descriptor> essentialProperties,
                List<Descriptor> supplementalProperties,
                long revisionId,
                long offsetUs) {
            super(format, baseUrls, segmentBase, drmSchemeType, drmSchemeDatas, inbandEventStreams, essentialProperties, supplementalProperties, revisionId);
            this.offsetUs = offsetUs;
        }

        /**
         * Passes the wrapped info's fields through unchanged and adds the offset, so the result
         * can stand in for the superclass's RepresentationInfo.
         */
        public RepresentationInfoWithOffset(RepresentationInfo representationInfo, long offsetUs) {
            this(
                    representationInfo.format,
                    representationInfo.baseUrls,
                    representationInfo.segmentBase,
                    representationInfo.drmSchemeType,
                    representationInfo.drmSchemeDatas,
                    representationInfo.inbandEventStreams,
                    representationInfo.essentialProperties,
                    representationInfo.supplementalProperties,
                    representationInfo.revisionId,
                    offsetUs);
        }
    }

    public OffsetDashManifestParser(WarningCallback warnings) {
        this.warnings = warnings;
    }

    /**
     * Returns the element's own availabilityTimeOffset in microseconds, or fallbackValue when the
     * attribute is absent; callers pass the current tracker value, which is how inheritance from
     * enclosing scopes happens.
     */
    private static long parseAvailabilityTimeOffset(XmlPullParser xpp, long fallbackValue) {
        long value = readMicrosAttribute(xpp, "availabilityTimeOffset", C.TIME_UNSET);
        if (value == C.TIME_UNSET) {
            return fallbackValue;
        }
        return value;
    }

    /**
     * Parses the specified attribute as a value in seconds and returns it multiplied by 1e6
     * (i.e., in microseconds).
     * @param xpp XmlPullParser
     * @param name attribute name
     * @param defaultValue fallback value
     * @return parsed value in microseconds
     */
    protected static long readMicrosAttribute(XmlPullParser xpp, String name, long defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        if (value != null) {
            // Seconds as decimal text times 1e6, truncated toward zero by the cast: "1.5" gives
            // 1500000, "0.0000015" gives 1. Text that is not a number makes Double.parseDouble
            // throw NumberFormatException out of the parse.
            return (long)(Double.parseDouble(value) * 1e6);
        } else {
            return defaultValue;
        }
    }

    /**
     * Turns an undashed 32-digit hex KID into the 8-4-4-4-12 form UUID.fromString accepts. Null
     * returns null, and a string already holding a dash is returned unchanged. Dashes go in at
     * indexes 8, 13, 18 and 23, each later index adding the next group size plus one for the dash
     * already inserted.
     */
    private String insertUuidDashes(String value) {
        if (value == null)
            return null;
        if (value.contains("-"))
            return value;

        StringBuilder builder = new StringBuilder(value);
        int offset = uuidGroupSizes[0];
        for (int i = 1; i < uuidGroupSizes.length; ++i) {
            builder.insert(offset, '-');
            offset += uuidGroupSizes[i] + 1;
        }

        return builder.toString();
    }

    @Override
    protected Representation buildRepresentation(RepresentationInfo representationInfo, String baseUrl, String drmSchemeType, ArrayList<DrmInitData.SchemeData> drmSchemeDatas, ArrayList<Descriptor> inbandEventStreams) {
        // super resolves everything; the remainder only rebuilds the result as an offset-aware
        // subclass.
        Representation representation = super.buildRepresentation(representationInfo, baseUrl, drmSchemeType, drmSchemeDatas, inbandEventStreams);
        SegmentBase segmentBase = representationInfo.segmentBase;
        // Segment bases from the build overrides carry their own offset. C.TIME_UNSET there counts
        // as absent and falls back to the offset captured in the representation's own scope.
        long offset = segmentBase instanceof SegmentOffsetProvider
                ? ((SegmentOffsetProvider) segmentBase).getOffsetUs()
                : C.TIME_UNSET;
        if (offset == C.TIME_UNSET) {
            // The cast relies on representationInfo coming from parseRepresentation in this class,
            // which always returns a RepresentationInfoWithOffset.
            offset = ((RepresentationInfoWithOffset) representationInfo).offsetUs;
        }
        // Rebuilds the same kind of representation from the fields super resolved, keeping its
        // cache key and content length, with the segment base taken from representationInfo.
        if (representation instanceof Representation.SingleSegmentRepresentation) {
            representation = new OffsetSingleSegmentRepresentation(
                    representation.revisionId,
                    representation.format,
                    representation.baseUrls,
                    (SegmentBase.SingleSegmentBase)representationInfo.segmentBase,
                    representation.inbandEventStreams,
                    representation.essentialProperties,
                    representation.supplementalProperties,
                    representation.getCacheKey(),
                    ((Representation.SingleSegmentRepresentation) representation).contentLength,
                    offset);
        } else if (representation instanceof Representation.MultiSegmentRepresentation) {
            representation = new OffsetMultiSegmentRepresentation(
                    representation.revisionId,
                    representation.format,
                    representation.baseUrls,
                    (SegmentBase.MultiSegmentBase)representationInfo.segmentBase,
                    representation.inbandEventStreams,
                    representation.essentialProperties,
                    representation.supplementalProperties,
                    offset);
        } else {
            // Any other representation type is returned exactly as super built it, so its offset
            // is not kept.
            warnings.onWarning(SourceWarningCode.General, "Unknown Representation type. Some features may not work properly.");
            logger.warn("Unknown Representation type. Some features may not work properly.");
        }
        return representation;
    }

    @Override
    protected SegmentBase.SegmentList buildSegmentList(RangedUri initialization, long timescale, long presentationTimeOffset, long startNumber, long duration, List<SegmentBase.SegmentTimelineElement> segmentTimeline, long availabilityTimeOffsetUs, List<RangedUri> mediaSegments, long timeShiftBufferDepthMs, long periodStartUnixTimeMs) {
        // availabilityTimeOffsetUs comes from the superclass as an argument and becomes this
        // list's getOffsetUs value; the buffer depth and period start are converted from
        // milliseconds because the constructor takes microseconds.
        return new OffsetSegmentList(initialization, timescale, presentationTimeOffset, startNumber, duration, segmentTimeline, availabilityTimeOffsetUs, mediaSegments, Util.msToUs(timeShiftBufferDepthMs), Util.msToUs(periodStartUnixTimeMs));
    }

    @Override
    protected SegmentBase.SegmentTemplate buildSegmentTemplate(RangedUri initialization, long timescale, long presentationTimeOffset, long startNumber, long endNumber, long duration, List<SegmentBase.SegmentTimelineElement> segmentTimeline, long availabilityTimeOffsetUs, UrlTemplate initializationTemplate, UrlTemplate mediaTemplate, long timeShiftBufferDepthMs, long periodStartUnixTimeMs) {
        // Same handling as buildSegmentList: the superclass-supplied offset is stored on the
        // template and the two millisecond values are converted to microseconds.
        return new OffsetSegmentTemplate(initialization, timescale, presentationTimeOffset, startNumber, endNumber, duration, segmentTimeline, availabilityTimeOffsetUs, initializationTemplate, mediaTemplate, Util.msToUs(timeShiftBufferDepthMs), Util.msToUs(periodStartUnixTimeMs));
    }

    @Override
    protected SegmentBase.SingleSegmentBase buildSingleSegmentBase(RangedUri initialization, long timescale, long presentationTimeOffset, long indexStart, long indexLength) {
        // No offset argument is supplied here, so the innermost open scope is read at call time;
        // when called inside parseSegmentBase that is the value just taken from the SegmentBase
        // element or inherited from its ancestors.
        return new OffsetSingleSegmentBase(initialization, timescale, presentationTimeOffset, indexStart, indexLength, offsetTracker.getOffsetUs());
    }

    @Override
    public DashManifest parse(Uri uri, InputStream inputStream) throws IOException {
        // A fresh chain per manifest, so no scope or value written during an earlier parse carries
        // into this one.
        offsetTracker = new OffsetStack();
        offsetTracker.setOffsetUs(C.TIME_UNSET);
        return super.parse(uri, inputStream);
    }

    @Override
    protected AdaptationSet parseAdaptationSet(XmlPullParser xpp, List<BaseUrl> baseUrls, SegmentBase segmentBase, long periodStartUnixTimeMs, long periodDurationMs, long baseUrlAvailabilityTimeOffsetUs, long segmentBaseAvailabilityTimeOffsetUs, long timeShiftBufferDepthMs, boolean dvbProfileDeclared) throws IOException, XmlPullParserException {
        // The AdaptationSet's scope makes offsets from its BaseURL children apply to its
        // Representations and vanish when it ends.
        offsetTracker.push();
        AdaptationSet result = super.parseAdaptationSet(xpp, baseUrls, segmentBase, periodStartUnixTimeMs, periodDurationMs, baseUrlAvailabilityTimeOffsetUs, segmentBaseAvailabilityTimeOffsetUs, timeShiftBufferDepthMs, dvbProfileDeclared);
        offsetTracker.pop();
        return result;
    }

    @Override
    protected List<BaseUrl> parseBaseUrl(XmlPullParser xpp, List<BaseUrl> baseUrls, boolean maybeNested) throws IOException, XmlPullParserException {
        // No scope is pushed: the value lands in the scope of the element containing this BaseURL
        // and holds for the rest of that element. Example: the AdaptationSet scope holds 1000000,
        // and a BaseURL with availabilityTimeOffset="2" makes it 2000000 from then on.
        long offset = parseAvailabilityTimeOffset(
                xpp,
                offsetTracker.getOffsetUs());
        offsetTracker.setOffsetUs(offset);
        return super.parseBaseUrl(xpp, baseUrls, maybeNested);
    }

    @Override
    protected Pair<String, DrmInitData.SchemeData> parseContentProtection(XmlPullParser xpp) throws IOException, XmlPullParserException {
        String uuid = null;
        byte[] schemeData = null;
        String licenseServerUrl = null;
        UUID schemeUuid = null;
        String schemeType = xpp.getAttributeValue(null, "schemeIdUri");
        if (schemeType != null) {
            // Scheme URIs are compared after ASCII lower-casing, so letter case in the manifest
            // does not affect matching.
            switch (com.google.common.base.Ascii.toLowerCase(schemeType)) {
                case "urn:mpeg:dash:mp4protection:2011":
                    // Only the mp4protection scheme fills the first element of the returned pair,
                    // from its value attribute.
                    uuid = xpp.getAttributeValue(null, "value");
                    String defaultKidString = XmlPullParserUtil.getAttributeValueIgnorePrefix(xpp, "default_KID");
                    if (!TextUtils.isEmpty(defaultKidString)) {
                        String[] defaultKidStringSplit = defaultKidString.split("\\s+");
                        // default_KID may list several KIDs separated by whitespace; only a lone
                        // KID is dashed before the comparison below, so with several KIDs the raw
                        // string, which still holds whitespace, never equals that literal.
                        if (defaultKidStringSplit.length == 1) {
                            defaultKidString = insertUuidDashes(defaultKidString);
                        }
                        if (defaultKidString != null && !"00000000-0000-0000-0000-000000000000".equals(defaultKidString)) {

                            // Each KID is dashed and parsed with UUID.fromString, which throws
                            // IllegalArgumentException on malformed text; all KIDs go into one
                            // common-scheme PSSH box, and a non-null schemeData makes the loop
                            // below ignore inline pssh.
                            UUID[] defaultKids = new UUID[defaultKidStringSplit.length];
                            for (int i = 0; i < defaultKidStringSplit.length; i++) {
                                defaultKids[i] = UUID.fromString(insertUuidDashes(defaultKidStringSplit[i]));
                            }
                            schemeUuid = C.COMMON_PSSH_UUID;
                            schemeData = PsshAtomUtil.buildPsshAtom(schemeUuid, defaultKids, null);
                        }
                    }
                    break;
                // Widevine and PlayReady are recognised only by scheme URI here; their data, if
                // any, comes from child elements in the loop.
                case "urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed":
                    schemeUuid = C.WIDEVINE_UUID;
                    break;
                case "urn:uuid:9a04f079-9840-4286-ab92-e65be0885f95":
                    schemeUuid = C.PLAYREADY_UUID;
                    break;
                default:
                    break;
            }
        }

        // The first next() steps past the ContentProtection start tag; children are consumed until
        // that element's end tag, and unrecognised subtrees are skipped by maybeSkipTag.
        do {
            xpp.next();
            if (XmlPullParserUtil.isStartTag(xpp, "ms:laurl")) {
                // The license URL is passed into the SchemeData; a later ms:laurl element
                // overwrites an earlier one.
                licenseServerUrl = xpp.getAttributeValue(null, "licenseUrl");
            } else if (schemeData == null && XmlPullParserUtil.isStartTagIgnorePrefix(xpp, "pssh") && xpp.next() == XmlPullParser.TEXT) {
                schemeData = Base64.decode(xpp.getText(), Base64.DEFAULT);
                schemeUuid = PsshAtomUtil.parseUuid(schemeData);
                // Clearing schemeData lets a later pssh retry, but schemeUuid is now null, so a
                // following mspr:pro is not matched and, without another valid pssh, no SchemeData
                // is returned.
                if (schemeUuid == null) {
                    warnings.onWarning(SourceWarningCode.General, "Skipping malformed cenc:pssh data");
                    Log.w("BitmovinDashManifestParser", "Skipping malformed cenc:pssh data");
                    schemeData = null;
                }
            } else if (schemeData == null && C.PLAYREADY_UUID.equals(schemeUuid) && XmlPullParserUtil.isStartTag(xpp, "mspr:pro") && xpp.next() == XmlPullParser.TEXT) {
                // For PlayReady with no data yet, the decoded mspr:pro payload is wrapped in a
                // PlayReady PSSH box.
                schemeData = PsshAtomUtil.buildPsshAtom(C.PLAYREADY_UUID, Base64.decode(xpp.getText(), Base64.DEFAULT));
            } else {
                maybeSkipTag(xpp);
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "ContentProtection"));

        // A null second element means no DRM system was identified; when one was identified only
        // by scheme URI, the SchemeData carries null data.
        return Pair.create(
                uuid,
                schemeUuid != null
                        ? new DrmInitData.SchemeData(schemeUuid, licenseServerUrl, "video/mp4", schemeData)
                        : null);
    }

    @Override
    protected Pair<Period, Long> parsePeriod(XmlPullParser xpp, List<BaseUrl> baseUrls, long defaultStartMs, long minBufferTimeMs, long timeShiftBufferDepthMs, long mediaPresentationDurationMs, boolean dynamic) throws IOException, XmlPullParserException {
        // The Period's scope keeps offsets from its BaseURL children away from later Periods.
        offsetTracker.push();
        Pair<Period, Long> result = super.parsePeriod(xpp, baseUrls, defaultStartMs, minBufferTimeMs, timeShiftBufferDepthMs, mediaPresentationDurationMs, dynamic);
        offsetTracker.pop();
        return result;
    }

    @Override
    protected RepresentationInfo parseRepresentation(XmlPullParser xpp, List<BaseUrl> baseUrls, String mimeType, String codecs, int width, int height, float frameRate, int audioSamplingRate, int audioChannels, String audioChannelConfiguration, List<Descriptor> supplementalProperties, List<Descriptor> essentialProperties, List<Descriptor> accessibilityDescriptors, List<Descriptor> roleDescriptors, SegmentBase segmentBase, long periodStartUnixTimeMs, long periodDurationMs, long baseUrlAvailabilityTimeOffsetUs, long segmentBaseAvailabilityTimeOffsetUs, long timeShiftBufferDepthMs, boolean adaptationSet) throws IOException, XmlPullParserException {
        offsetTracker.push();
        RepresentationInfo rep = super.parseRepresentation(xpp, baseUrls, mimeType, codecs, width, height, frameRate, audioSamplingRate, audioChannels, audioChannelConfiguration, supplementalProperties, essentialProperties, accessibilityDescriptors, roleDescriptors, segmentBase, periodStartUnixTimeMs, periodDurationMs, baseUrlAvailabilityTimeOffsetUs, segmentBaseAvailabilityTimeOffsetUs, timeShiftBufferDepthMs, adaptationSet);
        // Read after super returns but before pop, so it includes values written by this
        // Representation's BaseURL children; segment-base elements have already popped their own
        // scopes and do not affect it.
        rep = new RepresentationInfoWithOffset(rep, offsetTracker.getOffsetUs());
        offsetTracker.pop();
        return rep;
    }

    @Override
    protected int parseRoleFlagsFromDashRoleScheme(String value) {
        if (value == null) {
            return super.parseRoleFlagsFromDashRoleScheme(value);
        }

        // handling of "forced_subtitle" and "forced-subtitle" roles
        if (value.equals("forced_subtitle") || value.equals("forced-subtitle")) {
            // Both spellings map to this fixed flag value alone, without the superclass mapping;
            // any other value, including null, goes to the superclass.
            return 1048576;
        }

        return super.parseRoleFlagsFromDashRoleScheme(value);
    }

    @Override
    protected SegmentBase.SingleSegmentBase parseSegmentBase(XmlPullParser xpp, SegmentBase.SingleSegmentBase parent) throws IOException, XmlPullParserException {
        // Opens a scope, stores the element's own offset or the inherited one, delegates, then
        // pops, so the value stays local to this element and any single segment base built inside
        // it.
        offsetTracker.push();
        long availabilityTimeOffset = parseAvailabilityTimeOffset(
                xpp,
                offsetTracker.getOffsetUs());
        offsetTracker.setOffsetUs(availabilityTimeOffset);
        SegmentBase.SingleSegmentBase result = super.parseSegmentBase(xpp, parent);
        offsetTracker.pop();
        return result;
    }

    @Override
    protected SegmentBase.SegmentList parseSegmentList(XmlPullParser xpp, SegmentBase.SegmentList parent, long periodDurationMs, long minBufferTimeMs, long timeShiftBufferDepthMs, long ptoUs, long availabilityTimeOffsetUs) throws IOException, XmlPullParserException {
        // Same scope handling as parseSegmentBase; the list's stored offset arrives separately as
        // an argument to buildSegmentList.
        offsetTracker.push();
        long availabilityTimeOffset = parseAvailabilityTimeOffset(
                xpp,
                offsetTracker.getOffsetUs());
        offsetTracker.setOffsetUs(availabilityTimeOffset);
        SegmentBase.SegmentList result = super.parseSegmentList(xpp, parent, periodDurationMs, minBufferTimeMs, timeShiftBufferDepthMs, ptoUs, availabilityTimeOffsetUs);
        offsetTracker.pop();
        return result;
    }

    @Override
    protected SegmentBase.SegmentTemplate parseSegmentTemplate(XmlPullParser xpp, SegmentBase.SegmentTemplate parent, List<Descriptor> adaptationSetSupplementalProperties, long periodDurationMs, long periodStartUnixTimeMs, long timeShiftBufferDepthMs, long ptoUs, long availabilityTimeOffsetUs) throws IOException, XmlPullParserException {
        // Same scope handling as parseSegmentList; the template's stored offset arrives as an
        // argument to buildSegmentTemplate.
        offsetTracker.push();
        long availabilityTimeOffset = parseAvailabilityTimeOffset(
                xpp,
                offsetTracker.getOffsetUs());
        offsetTracker.setOffsetUs(availabilityTimeOffset);
        SegmentBase.SegmentTemplate result = super.parseSegmentTemplate(xpp, parent, adaptationSetSupplementalProperties, periodDurationMs, periodStartUnixTimeMs, timeShiftBufferDepthMs, ptoUs, availabilityTimeOffsetUs);
        offsetTracker.pop();
        return result;
    }
}
