package com.bitmovin.player.core.util;

import com.bitmovin.media3.common.q0_2;
import com.bitmovin.media3.exoplayer.hls.playlist.l_2;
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

import p5.e_2;
import p5.f_2;
import p5.i_2;
import p5.m_2;
import p5.n_2;

public class Id3MetadataConverter {
    /**
     * Each match is one attribute ending in a comma; the first alternative keeps a quoted value
     * whole. Example: A=1,B="x,y",C gives A=1 and B="x,y" as matches, and C is added afterwards as
     * the remainder.
     */
    private static final Pattern ATTRIBUTE_PATTERN = Pattern.compile("([^,]*=\"[^\"]*\"),|([^,]*),");
    private static final wi.b_2 LOGGER = wi.c_2.i(Id3MetadataConverter.class);

    public static Metadata convertEventMessages(q0_2 eventMessages, double startTime) {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < eventMessages.e(); i++) {
            m5.a_2 exoEventMessage = (m5.a_2) eventMessages.d(i);
            long duration = exoEventMessage.j;
            // -9223372036854775807 marks an unset duration
            EventMessage eventMessage = new EventMessage(exoEventMessage.h, exoEventMessage.i, duration == -9223372036854775807L ? null : Long.valueOf(duration), exoEventMessage.k, exoEventMessage.l);
            arrayList.add(eventMessage);
        }
        return new Metadata(arrayList, startTime);
    }

    public static Metadata convertScteMetadata(l_2 scteMetadata) {
        ArrayList arrayList = new ArrayList();
        for (String str : splitAttributes(scteMetadata.a)) {
            ScteMessage parseScteMessage = parseScteMessage(str);
            if (parseScteMessage != null) {
                arrayList.add(parseScteMessage);
            }
        }
        // The time comes from b through LiveOffsetUtil.toSeconds, unlike the other converters,
        // which take startTime from the caller.
        return new Metadata(arrayList, LiveOffsetUtil.toSeconds(scteMetadata.b));
    }

    /**
     * Only split[0] and split[1] are read: B="x" gives name B and value x after trimming quotes;
     * text without '=' gives a null value.
     */
    private static ScteMessage parseScteMessage(String id) {
        if (id == null) {
            return null;
        }
        String[] split = id.split("=");
        return new ScteMessage(split[0], split.length > 1 ? LiveOffsetUtil.trimChar(split[1], '\"') : null);
    }

    public static Metadata convertId3Metadata(q0_2 id3Metadata, double startTime) {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < id3Metadata.e(); i++) {
            // Unrecognised frame types are added as null, so the list length always equals e().
            arrayList.add(convertId3Frame((i_2) id3Metadata.d(i)));
        }
        return new Metadata(arrayList, startTime);
    }

    // Splits a comma separated attribute list, keeping commas inside quoted values
    private static List<String> splitAttributes(String str) {
        String group;
        Matcher matcher = ATTRIBUTE_PATTERN.matcher(str);
        ArrayList arrayList = new ArrayList();
        // Stays -1 when nothing matched; since every match needs a comma, input without a comma
        // yields an empty list.
        int i = -1;
        while (matcher.find()) {
            i = matcher.end();
            group = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
            arrayList.add(group);
        }
        // Adds the text after the last matched comma, even when it is empty, so input ending in a
        // comma gets an empty last entry.
        if (i >= 0) {
            group = str.substring(i);
            arrayList.add(group);
        }
        return arrayList;
    }

    /**
     * Returns null, after logging, for any frame type not handled below.
     */
    private static Id3Frame convertId3Frame(i_2 exoPlayerFrame) {
        if (exoPlayerFrame instanceof p5.a_2) {
            p5.a_2 apic = (p5.a_2) exoPlayerFrame;
            return new ApicFrame(apic.i, apic.j, apic.k, apic.l);
        } else if (exoPlayerFrame instanceof p5.b_2) {
            p5.b_2 binary = (p5.b_2) exoPlayerFrame;
            return new BinaryFrame(binary.h, binary.i);
        } else {
            if (exoPlayerFrame instanceof p5.c_2) {
                p5.c_2 chapter = (p5.c_2) exoPlayerFrame;
                // Sub-frames convert recursively; an unrecognised sub-frame leaves a null slot
                // rather than being removed.
                Id3Frame[] subFrames = new Id3Frame[chapter.b()];
                for (int i = 0; i < chapter.b(); i++) {
                    subFrames[i] = convertId3Frame(chapter.a(i));
                }
                return new ChapterFrame(chapter.i, chapter.j, chapter.k, chapter.l, chapter.m, subFrames);
            } else if (exoPlayerFrame instanceof p5.d_2) {
                p5.d_2 chapterToc = (p5.d_2) exoPlayerFrame;
                Id3Frame[] tocSubFrames = new Id3Frame[chapterToc.b()];
                for (int i2 = 0; i2 < chapterToc.b(); i2++) {
                    tocSubFrames[i2] = convertId3Frame(chapterToc.a(i2));
                }
                return new ChapterTocFrame(chapterToc.i, chapterToc.j, chapterToc.k, chapterToc.l, tocSubFrames);
            } else if (exoPlayerFrame instanceof e_2) {
                e_2 comment = (e_2) exoPlayerFrame;
                return new CommentFrame(comment.i, comment.j, comment.k);
            } else if (exoPlayerFrame instanceof f_2) {
                f_2 geob = (f_2) exoPlayerFrame;
                return new GeobFrame(geob.i, geob.j, geob.k, geob.l);
            } else if (exoPlayerFrame instanceof p5.l_2) {
                p5.l_2 priv = (p5.l_2) exoPlayerFrame;
                return new PrivFrame(priv.i, priv.j);
            } else if (exoPlayerFrame instanceof m_2) {
                m_2 textInformation = (m_2) exoPlayerFrame;
                return new TextInformationFrame(textInformation.h, textInformation.i, textInformation.j);
            } else if (exoPlayerFrame instanceof n_2) {
                n_2 urlLink = (n_2) exoPlayerFrame;
                return new UrlLinkFrame(urlLink.h, urlLink.i, urlLink.j);
            } else {
                LOGGER.d("exoPlayerFrame could not be converted to a bitmovinFrame");
                return null;
            }
        }
    }
}
