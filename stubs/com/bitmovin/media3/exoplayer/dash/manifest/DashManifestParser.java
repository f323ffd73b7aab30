// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Parses a DASH manifest. The MPD's own attributes and elements are handed on to androidx.media3's
// DashManifestParser; its manifest's timing and UTC timing element are carried over. The periods are walked through the
// engine's protected hooks (period, adaptation set, representation, base url, content protection,
// segment base/list/template and their builders) in media3's order, so a subclass sees each element
// as it is entered and left; their segments are kept, not read.
package com.bitmovin.media3.exoplayer.dash.manifest;

import android.net.Uri;
import android.util.Pair;

import androidx.media3.common.util.UriUtil;

import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.DrmInitData;
import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.common.util.XmlPullParserUtil;
import com.bitmovin.media3.exoplayer.upstream.ParsingLoadable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DashManifestParser implements ParsingLoadable.Parser<DashManifest> {
    @Override
    public DashManifest parse(Uri uri, InputStream inputStream) throws IOException {
        byte[] manifest = readAll(inputStream);
        androidx.media3.exoplayer.dash.manifest.DashManifest parsed = new androidx.media3.exoplayer.dash.manifest.DashManifestParser().parse(uri, new ByteArrayInputStream(withEmptyPeriods(manifest)));
        List<Period> periods = parsePeriods(uri, manifest, parsed.durationMs, parsed.minBufferTimeMs, parsed.timeShiftBufferDepthMs, parsed.dynamic);
        return new DashManifest(parsed.availabilityStartTimeMs, parsed.durationMs, parsed.minBufferTimeMs, parsed.dynamic, parsed.minUpdatePeriodMs, parsed.timeShiftBufferDepthMs, parsed.suggestedPresentationDelayMs, parsed.publishTimeMs,
                parsed.programInformation == null ? null : new ProgramInformation(),
                parsed.utcTiming == null ? null : new UtcTimingElement(parsed.utcTiming.schemeIdUri, parsed.utcTiming.value),
                parsed.serviceDescription == null ? null : new ServiceDescriptionElement(),
                parsed.location, periods);
    }

    private static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = inputStream.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** androidx.media3 reads the MPD's own attributes and elements; the periods' contents are the hooks' alone. */
    private static byte[] withEmptyPeriods(byte[] manifest) {
        String xml = new String(manifest, java.nio.charset.StandardCharsets.UTF_8);
        return xml.replaceAll("(<Period\\b[^>]*?)(/>|>[\\s\\S]*?</Period>)", "$1/>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The MPD's periods, each starting where the one before ends unless it gives its start. */
    private List<Period> parsePeriods(Uri uri, byte[] manifest, long durationMs, long minBufferTimeMs, long timeShiftBufferDepthMs, boolean dynamic) throws IOException {
        List<Period> periods = new ArrayList<>();
        try {
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(new ByteArrayInputStream(manifest), null);
            while (xpp.next() != XmlPullParser.START_TAG) {
            }
            List<BaseUrl> baseUrls = Collections.singletonList(new BaseUrl(uri.toString()));
            List<BaseUrl> mpdBaseUrls = new ArrayList<>();
            long nextStartMs = dynamic ? C.TIME_UNSET : 0;
            do {
                xpp.next();
                if (XmlPullParserUtil.isStartTag(xpp, "BaseURL")) {
                    mpdBaseUrls.addAll(parseBaseUrl(xpp, baseUrls, false));
                } else if (XmlPullParserUtil.isStartTag(xpp, "Period")) {
                    Pair<Period, Long> period = parsePeriod(xpp, mpdBaseUrls.isEmpty() ? baseUrls : mpdBaseUrls, nextStartMs, minBufferTimeMs, timeShiftBufferDepthMs, durationMs, dynamic);
                    periods.add(period.first);
                    nextStartMs = period.first.startMs == C.TIME_UNSET || period.second == C.TIME_UNSET ? C.TIME_UNSET : period.first.startMs + period.second;
                } else {
                    maybeSkipTag(xpp);
                }
            } while (!XmlPullParserUtil.isEndTag(xpp, "MPD"));
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
        return periods;
    }

    protected Pair<Period, Long> parsePeriod(XmlPullParser xpp, List<BaseUrl> baseUrls, long defaultStartMs, long minBufferTimeMs, long timeShiftBufferDepthMs, long mediaPresentationDurationMs, boolean dynamic) throws IOException, XmlPullParserException {
        String id = xpp.getAttributeValue(null, "id");
        long startMs = parseDuration(xpp, "start", defaultStartMs);
        long durationMs = parseDuration(xpp, "duration", C.TIME_UNSET);
        List<BaseUrl> periodBaseUrls = new ArrayList<>();
        SegmentBase segmentBase = null;
        List<AdaptationSet> adaptationSets = new ArrayList<>();
        List<EventStream> eventStreams = new ArrayList<>();
        do {
            xpp.next();
            if (XmlPullParserUtil.isStartTag(xpp, "BaseURL")) {
                periodBaseUrls.addAll(parseBaseUrl(xpp, baseUrls, false));
            } else if (XmlPullParserUtil.isStartTag(xpp, "EventStream")) {
                eventStreams.add(parseEventStream(xpp));
            } else if (XmlPullParserUtil.isStartTag(xpp, "AdaptationSet")) {
                adaptationSets.add(parseAdaptationSet(xpp, periodBaseUrls.isEmpty() ? baseUrls : periodBaseUrls, segmentBase, C.TIME_UNSET, durationMs, C.TIME_UNSET, C.TIME_UNSET, timeShiftBufferDepthMs, false));
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentBase")) {
                segmentBase = parseSegmentBase(xpp, null);
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentList")) {
                segmentBase = parseSegmentList(xpp, null, durationMs, minBufferTimeMs, timeShiftBufferDepthMs, 0, C.TIME_UNSET);
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentTemplate")) {
                segmentBase = parseSegmentTemplate(xpp, null, Collections.emptyList(), durationMs, C.TIME_UNSET, timeShiftBufferDepthMs, 0, C.TIME_UNSET);
            } else {
                maybeSkipTag(xpp);
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "Period"));
        return Pair.create(new Period(id, startMs, adaptationSets, eventStreams), durationMs);
    }

    /**
     * A period's EventStream as media3 reads it: its events' presentation times (less the stream's
     * presentationTimeOffset) in µs and durations in ms by the stream's timescale, each event's
     * message data its messageData attribute, else its text.
     */
    protected EventStream parseEventStream(XmlPullParser xpp) throws XmlPullParserException, IOException {
        String schemeIdUri = xpp.getAttributeValue(null, "schemeIdUri");
        String value = xpp.getAttributeValue(null, "value");
        long timescale = parseLong(xpp, "timescale", 1);
        long presentationTimeOffset = parseLong(xpp, "presentationTimeOffset", 0);
        List<Long> presentationTimesUs = new ArrayList<>();
        List<com.bitmovin.media3.extractor.metadata.emsg.EventMessage> events = new ArrayList<>();
        do {
            xpp.next();
            if (XmlPullParserUtil.isStartTag(xpp, "Event")) {
                long id = parseLong(xpp, "id", 0);
                long duration = parseLong(xpp, "duration", C.TIME_UNSET);
                long presentationTime = parseLong(xpp, "presentationTime", 0);
                String messageData = xpp.getAttributeValue(null, "messageData");
                StringBuilder text = new StringBuilder();
                while (!XmlPullParserUtil.isEndTag(xpp, "Event")) {
                    xpp.next();
                    if (xpp.getEventType() == XmlPullParser.TEXT) text.append(xpp.getText());
                }
                presentationTimesUs.add((presentationTime - presentationTimeOffset) * 1_000_000 / timescale);
                events.add(new com.bitmovin.media3.extractor.metadata.emsg.EventMessage(schemeIdUri, value,
                        duration == C.TIME_UNSET ? C.TIME_UNSET : duration * 1000 / timescale, id,
                        (messageData != null ? messageData : text.toString().trim()).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            } else {
                maybeSkipTag(xpp);
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "EventStream"));
        long[] timesUs = new long[presentationTimesUs.size()];
        for (int i = 0; i < timesUs.length; i++) timesUs[i] = presentationTimesUs.get(i);
        return new EventStream(schemeIdUri, value, timescale, timesUs, events.toArray(new com.bitmovin.media3.extractor.metadata.emsg.EventMessage[0]));
    }

    protected AdaptationSet parseAdaptationSet(XmlPullParser xpp, List<BaseUrl> baseUrls, SegmentBase segmentBase, long periodStartUnixTimeMs, long periodDurationMs, long baseUrlAvailabilityTimeOffsetUs, long segmentBaseAvailabilityTimeOffsetUs, long timeShiftBufferDepthMs, boolean dvbProfileDeclared) throws IOException, XmlPullParserException {
        long id = parseLong(xpp, "id", -1);
        String mimeType = xpp.getAttributeValue(null, "mimeType");
        String contentType = xpp.getAttributeValue(null, "contentType");
        String codecs = xpp.getAttributeValue(null, "codecs");
        int width = (int) parseLong(xpp, "width", Format.NO_VALUE);
        int height = (int) parseLong(xpp, "height", Format.NO_VALUE);
        // The set's language and DASH roles go on each of its representations' formats.
        String language = xpp.getAttributeValue(null, "lang");
        int roleFlags = 0;
        List<BaseUrl> adaptationSetBaseUrls = new ArrayList<>();
        String drmSchemeType = null;
        ArrayList<DrmInitData.SchemeData> drmSchemeDatas = new ArrayList<>();
        List<RepresentationInfo> representationInfos = new ArrayList<>();
        do {
            xpp.next();
            if (XmlPullParserUtil.isStartTag(xpp, "BaseURL")) {
                adaptationSetBaseUrls.addAll(parseBaseUrl(xpp, baseUrls, false));
            } else if (XmlPullParserUtil.isStartTag(xpp, "ContentProtection")) {
                Pair<String, DrmInitData.SchemeData> protection = parseContentProtection(xpp);
                if (protection.first != null) {
                    drmSchemeType = protection.first;
                }
                if (protection.second != null) {
                    drmSchemeDatas.add(protection.second);
                }
            } else if (XmlPullParserUtil.isStartTag(xpp, "Role") && "urn:mpeg:dash:role:2011".equals(xpp.getAttributeValue(null, "schemeIdUri"))) {
                roleFlags |= parseRoleFlagsFromDashRoleScheme(xpp.getAttributeValue(null, "value"));
            } else if (XmlPullParserUtil.isStartTag(xpp, "Representation")) {
                representationInfos.add(parseRepresentation(xpp, adaptationSetBaseUrls.isEmpty() ? baseUrls : adaptationSetBaseUrls, mimeType, codecs, width, height, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), segmentBase, periodStartUnixTimeMs, periodDurationMs, baseUrlAvailabilityTimeOffsetUs, segmentBaseAvailabilityTimeOffsetUs, timeShiftBufferDepthMs, dvbProfileDeclared));
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentBase")) {
                segmentBase = parseSegmentBase(xpp, (SegmentBase.SingleSegmentBase) segmentBase);
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentList")) {
                segmentBase = parseSegmentList(xpp, (SegmentBase.SegmentList) segmentBase, periodDurationMs, C.TIME_UNSET, timeShiftBufferDepthMs, 0, segmentBaseAvailabilityTimeOffsetUs);
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentTemplate")) {
                segmentBase = parseSegmentTemplate(xpp, (SegmentBase.SegmentTemplate) segmentBase, Collections.emptyList(), periodDurationMs, periodStartUnixTimeMs, timeShiftBufferDepthMs, 0, segmentBaseAvailabilityTimeOffsetUs);
            } else {
                maybeSkipTag(xpp);
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "AdaptationSet"));
        List<Representation> representations = new ArrayList<>();
        for (RepresentationInfo info : representationInfos) {
            info.format.language = language;
            info.format.roleFlags |= roleFlags;
            representations.add(buildRepresentation(info, null, drmSchemeType, drmSchemeDatas, new ArrayList<>()));
        }
        return new AdaptationSet(id, trackType(contentType, mimeType), representations);
    }

    /** As media3: a text container is its own sample type; else the codecs name it (androidx.media3's MimeTypes), else the container. */
    private static String sampleMimeType(String containerMimeType, String codecs) {
        String fromCodecs = codecs == null || androidx.media3.common.MimeTypes.isText(containerMimeType)
                ? null : androidx.media3.common.MimeTypes.getMediaMimeType(codecs);
        return fromCodecs != null ? fromCodecs : containerMimeType;
    }

    private static int trackType(String contentType, String mimeType) {
        String type = contentType != null ? contentType : mimeType == null ? "" : mimeType.substring(0, Math.max(0, mimeType.indexOf('/')));
        switch (type) {
            case "video": return C.TRACK_TYPE_VIDEO;
            case "audio": return C.TRACK_TYPE_AUDIO;
            case "text": case "application": return C.TRACK_TYPE_TEXT;
            case "image": return C.TRACK_TYPE_IMAGE;
            default: return C.TRACK_TYPE_UNKNOWN;
        }
    }

    protected RepresentationInfo parseRepresentation(XmlPullParser xpp, List<BaseUrl> baseUrls, String mimeType, String codecs, int width, int height, float frameRate, int audioSamplingRate, int audioChannels, String audioChannelConfiguration, List<Descriptor> supplementalProperties, List<Descriptor> essentialProperties, List<Descriptor> accessibilityDescriptors, List<Descriptor> roleDescriptors, SegmentBase segmentBase, long periodStartUnixTimeMs, long periodDurationMs, long baseUrlAvailabilityTimeOffsetUs, long segmentBaseAvailabilityTimeOffsetUs, long timeShiftBufferDepthMs, boolean adaptationSet) throws IOException, XmlPullParserException {
        Format format = new Format();
        format.id = xpp.getAttributeValue(null, "id");
        format.bitrate = (int) parseLong(xpp, "bandwidth", Format.NO_VALUE);
        format.containerMimeType = parseString(xpp, "mimeType", mimeType);
        format.codecs = parseString(xpp, "codecs", codecs);
        format.width = (int) parseLong(xpp, "width", width);
        format.height = (int) parseLong(xpp, "height", height);
        format.sampleMimeType = sampleMimeType(format.containerMimeType, format.codecs);
        List<BaseUrl> representationBaseUrls = new ArrayList<>();
        String drmSchemeType = null;
        ArrayList<DrmInitData.SchemeData> drmSchemeDatas = new ArrayList<>();
        do {
            xpp.next();
            if (XmlPullParserUtil.isStartTag(xpp, "BaseURL")) {
                representationBaseUrls.addAll(parseBaseUrl(xpp, baseUrls, false));
            } else if (XmlPullParserUtil.isStartTag(xpp, "ContentProtection")) {
                Pair<String, DrmInitData.SchemeData> protection = parseContentProtection(xpp);
                if (protection.first != null) {
                    drmSchemeType = protection.first;
                }
                if (protection.second != null) {
                    drmSchemeDatas.add(protection.second);
                }
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentBase")) {
                segmentBase = parseSegmentBase(xpp, (SegmentBase.SingleSegmentBase) segmentBase);
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentList")) {
                segmentBase = parseSegmentList(xpp, (SegmentBase.SegmentList) segmentBase, periodDurationMs, C.TIME_UNSET, timeShiftBufferDepthMs, 0, segmentBaseAvailabilityTimeOffsetUs);
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentTemplate")) {
                segmentBase = parseSegmentTemplate(xpp, (SegmentBase.SegmentTemplate) segmentBase, supplementalProperties, periodDurationMs, periodStartUnixTimeMs, timeShiftBufferDepthMs, 0, segmentBaseAvailabilityTimeOffsetUs);
            } else {
                maybeSkipTag(xpp);
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "Representation"));
        return new RepresentationInfo(format, representationBaseUrls.isEmpty() ? baseUrls : representationBaseUrls,
                segmentBase != null ? segmentBase : new SegmentBase.SingleSegmentBase(null, 1, 0, 0, 0),
                drmSchemeType, drmSchemeDatas, new ArrayList<>(), essentialProperties, supplementalProperties, -1);
    }

    /** The representation for its segment base's kind; the adaptation set's DRM data go on its format. */
    protected Representation buildRepresentation(RepresentationInfo representationInfo, String label, String drmSchemeType, ArrayList<DrmInitData.SchemeData> drmSchemeDatas, ArrayList<Descriptor> inbandEventStreams) {
        Format format = representationInfo.format;
        ArrayList<DrmInitData.SchemeData> schemeDatas = new ArrayList<>(representationInfo.drmSchemeDatas);
        schemeDatas.addAll(drmSchemeDatas);
        if (!schemeDatas.isEmpty()) {
            format.drmInitData = new DrmInitData(schemeDatas.toArray(new DrmInitData.SchemeData[0]));
        }
        List<Descriptor> inband = new ArrayList<>(representationInfo.inbandEventStreams);
        inband.addAll(inbandEventStreams);
        if (representationInfo.segmentBase instanceof SegmentBase.SingleSegmentBase) {
            return new Representation.SingleSegmentRepresentation(representationInfo.revisionId, format, representationInfo.baseUrls, (SegmentBase.SingleSegmentBase) representationInfo.segmentBase, inband, representationInfo.essentialProperties, representationInfo.supplementalProperties, null, -1);
        }
        return new Representation.MultiSegmentRepresentation(representationInfo.revisionId, format, representationInfo.baseUrls, (SegmentBase.MultiSegmentBase) representationInfo.segmentBase, inband, representationInfo.essentialProperties, representationInfo.supplementalProperties) {};
    }

    /** The element's text resolved against each of the enclosing base urls. */
    protected List<BaseUrl> parseBaseUrl(XmlPullParser xpp, List<BaseUrl> baseUrls, boolean maybeNested) throws IOException, XmlPullParserException {
        String url = xpp.nextText().trim();
        List<BaseUrl> resolved = new ArrayList<>();
        for (BaseUrl parent : baseUrls) {
            resolved.add(new BaseUrl(UriUtil.resolve(parent.url, url)));
        }
        return resolved.isEmpty() ? Collections.singletonList(new BaseUrl(url)) : resolved;
    }

    /** The stand-in reads no DRM data of its own: the element is skipped. */
    protected Pair<String, DrmInitData.SchemeData> parseContentProtection(XmlPullParser xpp) throws IOException, XmlPullParserException {
        maybeSkipTag(xpp);
        return Pair.create(null, null);
    }

    protected int parseRoleFlagsFromDashRoleScheme(String value) {
        return 0;
    }

    protected SegmentBase.SingleSegmentBase parseSegmentBase(XmlPullParser xpp, SegmentBase.SingleSegmentBase parent) throws IOException, XmlPullParserException {
        long timescale = parseLong(xpp, "timescale", parent != null ? parent.timescale : 1);
        long presentationTimeOffset = parseLong(xpp, "presentationTimeOffset", parent != null ? parent.presentationTimeOffset : 0);
        long indexStart = parent != null ? parent.indexStart : 0;
        long indexLength = parent != null ? parent.indexLength : 0;
        String indexRange = xpp.getAttributeValue(null, "indexRange");
        if (indexRange != null) {
            String[] range = indexRange.split("-");
            indexStart = Long.parseLong(range[0]);
            indexLength = Long.parseLong(range[1]) - indexStart + 1;
        }
        RangedUri initialization = parent != null ? parent.initialization : null;
        do {
            xpp.next();
            if (XmlPullParserUtil.isStartTag(xpp, "Initialization")) {
                initialization = parseInitialization(xpp);
            } else {
                maybeSkipTag(xpp);
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "SegmentBase"));
        return buildSingleSegmentBase(initialization, timescale, presentationTimeOffset, indexStart, indexLength);
    }

    protected SegmentBase.SingleSegmentBase buildSingleSegmentBase(RangedUri initialization, long timescale, long presentationTimeOffset, long indexStart, long indexLength) {
        return new SegmentBase.SingleSegmentBase(initialization, timescale, presentationTimeOffset, indexStart, indexLength);
    }

    /** A list's own availabilityTimeOffset (s) wins over the one given (µs). */
    protected SegmentBase.SegmentList parseSegmentList(XmlPullParser xpp, SegmentBase.SegmentList parent, long periodDurationMs, long minBufferTimeMs, long timeShiftBufferDepthMs, long ptoUs, long availabilityTimeOffsetUs) throws IOException, XmlPullParserException {
        long timescale = parseLong(xpp, "timescale", parent != null ? parent.timescale : 1);
        long presentationTimeOffset = parseLong(xpp, "presentationTimeOffset", parent != null ? parent.presentationTimeOffset : 0);
        long duration = parseLong(xpp, "duration", parent != null ? parent.duration : C.TIME_UNSET);
        long startNumber = parseLong(xpp, "startNumber", parent != null ? parent.startNumber : 1);
        long offsetUs = parseAvailabilityTimeOffsetUs(xpp, availabilityTimeOffsetUs);
        RangedUri initialization = parent != null ? parent.initialization : null;
        List<SegmentBase.SegmentTimelineElement> timeline = parent != null ? parent.segmentTimeline : null;
        List<RangedUri> segments = null;
        do {
            xpp.next();
            if (XmlPullParserUtil.isStartTag(xpp, "Initialization")) {
                initialization = parseInitialization(xpp);
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentTimeline")) {
                timeline = parseSegmentTimeline(xpp);
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentURL")) {
                if (segments == null) {
                    segments = new ArrayList<>();
                }
                segments.add(new RangedUri(parseString(xpp, "media", "")));
                maybeSkipTag(xpp);
            } else {
                maybeSkipTag(xpp);
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "SegmentList"));
        if (segments == null) {
            segments = parent != null ? parent.mediaSegments : new ArrayList<>();
        }
        return buildSegmentList(initialization, timescale, presentationTimeOffset, startNumber, duration, timeline, offsetUs, segments, timeShiftBufferDepthMs, C.TIME_UNSET);
    }

    protected SegmentBase.SegmentList buildSegmentList(RangedUri initialization, long timescale, long presentationTimeOffset, long startNumber, long duration, List<SegmentBase.SegmentTimelineElement> segmentTimeline, long availabilityTimeOffsetUs, List<RangedUri> mediaSegments, long timeShiftBufferDepthMs, long periodStartUnixTimeMs) {
        return new SegmentBase.SegmentList(initialization, timescale, presentationTimeOffset, startNumber, duration, segmentTimeline, availabilityTimeOffsetUs, mediaSegments, com.bitmovin.media3.common.util.Util.msToUs(timeShiftBufferDepthMs), com.bitmovin.media3.common.util.Util.msToUs(periodStartUnixTimeMs));
    }

    /** A template's own availabilityTimeOffset (s) wins over the one given (µs). */
    protected SegmentBase.SegmentTemplate parseSegmentTemplate(XmlPullParser xpp, SegmentBase.SegmentTemplate parent, List<Descriptor> adaptationSetSupplementalProperties, long periodDurationMs, long periodStartUnixTimeMs, long timeShiftBufferDepthMs, long ptoUs, long availabilityTimeOffsetUs) throws IOException, XmlPullParserException {
        long timescale = parseLong(xpp, "timescale", parent != null ? parent.timescale : 1);
        long presentationTimeOffset = parseLong(xpp, "presentationTimeOffset", parent != null ? parent.presentationTimeOffset : 0);
        long duration = parseLong(xpp, "duration", parent != null ? parent.duration : C.TIME_UNSET);
        long startNumber = parseLong(xpp, "startNumber", parent != null ? parent.startNumber : 1);
        long endNumber = parent != null ? parent.endNumber : -1;
        long offsetUs = parseAvailabilityTimeOffsetUs(xpp, availabilityTimeOffsetUs);
        String media = xpp.getAttributeValue(null, "media");
        UrlTemplate mediaTemplate = media != null ? UrlTemplate.compile(media) : parent != null ? parent.mediaTemplate : null;
        String init = xpp.getAttributeValue(null, "initialization");
        UrlTemplate initializationTemplate = init != null ? UrlTemplate.compile(init) : parent != null ? parent.initializationTemplate : null;
        RangedUri initialization = parent != null ? parent.initialization : null;
        List<SegmentBase.SegmentTimelineElement> timeline = parent != null ? parent.segmentTimeline : null;
        do {
            xpp.next();
            if (XmlPullParserUtil.isStartTag(xpp, "Initialization")) {
                initialization = parseInitialization(xpp);
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentTimeline")) {
                timeline = parseSegmentTimeline(xpp);
            } else {
                maybeSkipTag(xpp);
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "SegmentTemplate"));
        return buildSegmentTemplate(initialization, timescale, presentationTimeOffset, startNumber, endNumber, duration, timeline, offsetUs, initializationTemplate, mediaTemplate, timeShiftBufferDepthMs, periodStartUnixTimeMs);
    }

    protected SegmentBase.SegmentTemplate buildSegmentTemplate(RangedUri initialization, long timescale, long presentationTimeOffset, long startNumber, long endNumber, long duration, List<SegmentBase.SegmentTimelineElement> segmentTimeline, long availabilityTimeOffsetUs, UrlTemplate initializationTemplate, UrlTemplate mediaTemplate, long timeShiftBufferDepthMs, long periodStartUnixTimeMs) {
        return new SegmentBase.SegmentTemplate(initialization, timescale, presentationTimeOffset, startNumber, endNumber, duration, segmentTimeline, availabilityTimeOffsetUs, initializationTemplate, mediaTemplate, com.bitmovin.media3.common.util.Util.msToUs(timeShiftBufferDepthMs), com.bitmovin.media3.common.util.Util.msToUs(periodStartUnixTimeMs));
    }

    /** The S elements, each repeat (r) its own element; an S without t follows the one before. */
    private List<SegmentBase.SegmentTimelineElement> parseSegmentTimeline(XmlPullParser xpp) throws IOException, XmlPullParserException {
        List<SegmentBase.SegmentTimelineElement> timeline = new ArrayList<>();
        long time = 0;
        do {
            xpp.next();
            if (XmlPullParserUtil.isStartTag(xpp, "S")) {
                time = parseLong(xpp, "t", time);
                long d = parseLong(xpp, "d", 0);
                long repeats = Math.max(0, parseLong(xpp, "r", 0));
                for (long i = 0; i <= repeats; i++) {
                    timeline.add(new SegmentBase.SegmentTimelineElement(time, d));
                    time += d;
                }
            }
            maybeSkipTag(xpp);
        } while (!XmlPullParserUtil.isEndTag(xpp, "SegmentTimeline"));
        return timeline;
    }

    private static RangedUri parseInitialization(XmlPullParser xpp) throws IOException, XmlPullParserException {
        RangedUri initialization = new RangedUri(parseString(xpp, "sourceURL", ""));
        maybeSkipTag(xpp);
        return initialization;
    }

    private static long parseAvailabilityTimeOffsetUs(XmlPullParser xpp, long parentOffsetUs) {
        String value = xpp.getAttributeValue(null, "availabilityTimeOffset");
        return value == null ? parentOffsetUs : (long) (Double.parseDouble(value) * 1_000_000);
    }

    private static long parseDuration(XmlPullParser xpp, String name, long defaultValueMs) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValueMs : androidx.media3.common.util.Util.parseXsDuration(value);
    }

    private static long parseLong(XmlPullParser xpp, String name, long defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : Long.parseLong(value);
    }

    private static String parseString(XmlPullParser xpp, String name, String defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : value;
    }

    /** Skips the element the parser is at the start of, with its children; elsewhere does nothing. */
    public static void maybeSkipTag(XmlPullParser xpp) throws IOException, XmlPullParserException {
        if (xpp.getEventType() != XmlPullParser.START_TAG) {
            return;
        }
        int depth = 1;
        while (depth != 0) {
            xpp.next();
            if (xpp.getEventType() == XmlPullParser.START_TAG) {
                depth++;
            } else if (xpp.getEventType() == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }

    /** What a parsed Representation element gives for its building. */
    protected static class RepresentationInfo {
        public final Format format;
        public final List<BaseUrl> baseUrls;
        public final SegmentBase segmentBase;
        public final String drmSchemeType;
        public final ArrayList<DrmInitData.SchemeData> drmSchemeDatas;
        public final ArrayList<Descriptor> inbandEventStreams;
        public final List<Descriptor> essentialProperties;
        public final List<Descriptor> supplementalProperties;
        public final long revisionId;

        public RepresentationInfo(Format format, List<BaseUrl> baseUrls, SegmentBase segmentBase, String drmSchemeType, ArrayList<DrmInitData.SchemeData> drmSchemeDatas, ArrayList<Descriptor> inbandEventStreams, List<Descriptor> essentialProperties, List<Descriptor> supplementalProperties, long revisionId) {
            this.format = format;
            this.baseUrls = baseUrls;
            this.segmentBase = segmentBase;
            this.drmSchemeType = drmSchemeType;
            this.drmSchemeDatas = drmSchemeDatas;
            this.inbandEventStreams = inbandEventStreams;
            this.essentialProperties = essentialProperties;
            this.supplementalProperties = supplementalProperties;
            this.revisionId = revisionId;
        }
    }
}
