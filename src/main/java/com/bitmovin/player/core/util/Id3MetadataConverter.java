/*
 * Turns Media3 metadata into the player's API Metadata. Emsg event messages and ID3 frames keep
 * the caller's start time, while SCTE tags from HLS playlists are split into key/value ScteMessage
 * entries. The SCTE path runs splitAttributes over the tag's attribute string and parseScteMessage
 * on each piece, dropping null results. The ID3 path maps each frame through convertId3Frame,
 * which recurses into chapter and table-of-contents sub-frames. No state is kept between calls
 * beyond the compiled pattern and the logger.
 */
package com.bitmovin.player.core.util;

import com.bitmovin.media3.common.C;
import com.bitmovin.media3.exoplayer.hls.playlist.ScteTag;
import com.bitmovin.player.api.metadata.Metadata;
import com.bitmovin.player.api.metadata.emsg.EventMessage;
import com.bitmovin.player.api.metadata.id3.ApicFrame;
import com.bitmovin.player.api.metadata.id3.BinaryFrame;
import com.bitmovin.player.api.metadata.id3.ChapterFrame;
import com.bitmovin.player.api.metadata.id3.ChapterTocFrame;
import com.bitmovin.player.api.metadata.id3.CommentFrame;
import com.bitmovin.player.api.metadata.id3.GeobFrame;
import com.bitmovin.player.api.metadata.id3.Id3Frame;
import com.bitmovin.player.api.metadata.id3.PrivFrame;
import com.bitmovin.player.api.metadata.id3.TextInformationFrame;
import com.bitmovin.player.api.metadata.id3.UrlLinkFrame;
import com.bitmovin.player.api.metadata.scte.ScteMessage;
import com.bitmovin.player.core.media.LiveOffsetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Id3MetadataConverter {
    /**
     * Each match is one attribute plus its trailing comma. The first branch takes key="quoted
     * value", so commas inside quotes stay, and the second takes any comma-free run. For
     * A=1,B="x,y",C the matches are A=1 (group 2) and B="x,y" (group 1), and C is left for the
     * tail step.
     */
    private static final Pattern ATTRIBUTE_PATTERN = Pattern.compile("([^,]*=\"[^\"]*\"),|([^,]*),");
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(Id3MetadataConverter.class);

    public static Metadata convertEventMessages(com.bitmovin.media3.common.Metadata eventMessages, double startTime) {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < eventMessages.length(); i++) {
            // Every entry must be a Media3 emsg EventMessage; any other entry type makes this cast
            // throw ClassCastException.
            com.bitmovin.media3.extractor.metadata.emsg.EventMessage exoEventMessage = (com.bitmovin.media3.extractor.metadata.emsg.EventMessage) eventMessages.get(i);
            long duration = exoEventMessage.durationMs;
            // C.TIME_UNSET becomes a null duration rather than a sentinel number, while, for
            // example, a durationMs of 5000 is passed on as the Long 5000.
            EventMessage eventMessage = new EventMessage(exoEventMessage.schemeIdUri, exoEventMessage.value, duration == C.TIME_UNSET ? null : Long.valueOf(duration), exoEventMessage.id, exoEventMessage.messageData);
            arrayList.add(eventMessage);
        }
        return new Metadata(arrayList, startTime);
    }

    public static Metadata convertScteMetadata(ScteTag scteMetadata) {
        ArrayList arrayList = new ArrayList();
        // attributes must be non-null, because Pattern.matcher throws NullPointerException on null
        // input.
        for (String str : splitAttributes(scteMetadata.attributes)) {
            ScteMessage parseScteMessage = parseScteMessage(str);
            if (parseScteMessage != null) {
                arrayList.add(parseScteMessage);
            }
        }
        // The time comes from timeUs through LiveOffsetUtil.microsecondsToSeconds, unlike the other converters,
        // which take startTime from the caller.
        return new Metadata(arrayList, LiveOffsetUtil.microsecondsToSeconds(scteMetadata.timeUs));
    }

    private static ScteMessage parseScteMessage(String id) {
        if (id == null) {
            return null;
        }
        // String.split drops trailing empty strings, so an entry with no '=' or nothing after it
        // gets a null value; for example, CUE= splits to just CUE.
        String[] split = id.split("=");
        // For CUE="abc" the key is CUE, and the value is "abc" passed through trimChar with the
        // double-quote character.
        return new ScteMessage(split[0], split.length > 1 ? LiveOffsetUtil.trimChar(split[1], '\"') : null);
    }

    public static Metadata convertId3Metadata(com.bitmovin.media3.common.Metadata id3Metadata, double startTime) {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < id3Metadata.length(); i++) {
            // Unrecognised frame types are added as null, so the list length always equals length().
            arrayList.add(convertId3Frame((com.bitmovin.media3.extractor.metadata.id3.Id3Frame) id3Metadata.get(i)));
        }
        return new Metadata(arrayList, startTime);
    }

    // Splits a comma separated attribute list, keeping commas inside quoted values
    private static List<String> splitAttributes(String str) {
        String group;
        Matcher matcher = ATTRIBUTE_PATTERN.matcher(str);
        ArrayList arrayList = new ArrayList();
        // Every match needs a comma, so input without a comma matches nothing and is taken whole
        // below as its one attribute; only empty input yields an empty list.
        int i = str.isEmpty() ? -1 : 0;
        while (matcher.find()) {
            // i ends at the end of the last match, so the tail step starts right after the last
            // comma consumed.
            i = matcher.end();
            // Exactly one of the two groups is set per match, depending on which branch matched;
            // the quoted branch, group 1, is tried first.
            group = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
            arrayList.add(group);
        }
        // Adds the text after the last matched comma (all of it when none matched), even when it is
        // empty, so input ending in a comma gets an empty last entry.
        if (i >= 0) {
            group = str.substring(i);
            arrayList.add(group);
        }
        return arrayList;
    }

    private static Id3Frame convertId3Frame(com.bitmovin.media3.extractor.metadata.id3.Id3Frame exoPlayerFrame) {
        // The instanceof chain maps each Media3 frame class to the API class of the same name,
        // passing its fields to that constructor in order.
        if (exoPlayerFrame instanceof com.bitmovin.media3.extractor.metadata.id3.ApicFrame) {
            com.bitmovin.media3.extractor.metadata.id3.ApicFrame apic = (com.bitmovin.media3.extractor.metadata.id3.ApicFrame) exoPlayerFrame;
            return new ApicFrame(apic.mimeType, apic.description, apic.pictureType, apic.pictureData);
        } else if (exoPlayerFrame instanceof com.bitmovin.media3.extractor.metadata.id3.BinaryFrame) {
            com.bitmovin.media3.extractor.metadata.id3.BinaryFrame binary = (com.bitmovin.media3.extractor.metadata.id3.BinaryFrame) exoPlayerFrame;
            return new BinaryFrame(binary.id, binary.data);
        } else {
            if (exoPlayerFrame instanceof com.bitmovin.media3.extractor.metadata.id3.ChapterFrame) {
                com.bitmovin.media3.extractor.metadata.id3.ChapterFrame chapter = (com.bitmovin.media3.extractor.metadata.id3.ChapterFrame) exoPlayerFrame;
                // Sub-frames are converted recursively, so an unrecognised sub-frame leaves a null
                // slot, and the array length always equals getSubFrameCount().
                Id3Frame[] subFrames = new Id3Frame[chapter.getSubFrameCount()];
                for (int i = 0; i < chapter.getSubFrameCount(); i++) {
                    subFrames[i] = convertId3Frame(chapter.getSubFrame(i));
                }
                return new ChapterFrame(chapter.chapterId, chapter.startTimeMs, chapter.endTimeMs, chapter.startOffset, chapter.endOffset, subFrames);
            } else if (exoPlayerFrame instanceof com.bitmovin.media3.extractor.metadata.id3.ChapterTocFrame) {
                com.bitmovin.media3.extractor.metadata.id3.ChapterTocFrame chapterToc = (com.bitmovin.media3.extractor.metadata.id3.ChapterTocFrame) exoPlayerFrame;
                // This uses the same recursion as for chapters, and children is passed over
                // unchanged alongside the converted sub-frames.
                Id3Frame[] tocSubFrames = new Id3Frame[chapterToc.getSubFrameCount()];
                for (int tocIndex = 0; tocIndex < chapterToc.getSubFrameCount(); tocIndex++) {
                    tocSubFrames[tocIndex] = convertId3Frame(chapterToc.getSubFrame(tocIndex));
                }
                return new ChapterTocFrame(chapterToc.elementId, chapterToc.isRoot, chapterToc.isOrdered, chapterToc.children, tocSubFrames);
            } else if (exoPlayerFrame instanceof com.bitmovin.media3.extractor.metadata.id3.CommentFrame) {
                com.bitmovin.media3.extractor.metadata.id3.CommentFrame comment = (com.bitmovin.media3.extractor.metadata.id3.CommentFrame) exoPlayerFrame;
                return new CommentFrame(comment.language, comment.description, comment.text);
            } else if (exoPlayerFrame instanceof com.bitmovin.media3.extractor.metadata.id3.GeobFrame) {
                com.bitmovin.media3.extractor.metadata.id3.GeobFrame geob = (com.bitmovin.media3.extractor.metadata.id3.GeobFrame) exoPlayerFrame;
                return new GeobFrame(geob.mimeType, geob.filename, geob.description, geob.data);
            } else if (exoPlayerFrame instanceof com.bitmovin.media3.extractor.metadata.id3.PrivFrame) {
                com.bitmovin.media3.extractor.metadata.id3.PrivFrame priv = (com.bitmovin.media3.extractor.metadata.id3.PrivFrame) exoPlayerFrame;
                return new PrivFrame(priv.owner, priv.privateData);
            } else if (exoPlayerFrame instanceof com.bitmovin.media3.extractor.metadata.id3.TextInformationFrame) {
                com.bitmovin.media3.extractor.metadata.id3.TextInformationFrame textInformation = (com.bitmovin.media3.extractor.metadata.id3.TextInformationFrame) exoPlayerFrame;
                return new TextInformationFrame(textInformation.id, textInformation.description, textInformation.value);
            } else if (exoPlayerFrame instanceof com.bitmovin.media3.extractor.metadata.id3.UrlLinkFrame) {
                com.bitmovin.media3.extractor.metadata.id3.UrlLinkFrame urlLink = (com.bitmovin.media3.extractor.metadata.id3.UrlLinkFrame) exoPlayerFrame;
                return new UrlLinkFrame(urlLink.id, urlLink.description, urlLink.url);
            } else {
                // Unknown frame types are logged at debug level and become null, which callers
                // keep in their lists and arrays rather than dropping.
                LOGGER.debug("exoPlayerFrame could not be converted to a bitmovinFrame");
                return null;
            }
        }
    }
}
