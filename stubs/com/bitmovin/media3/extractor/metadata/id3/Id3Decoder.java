// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Decodes an ID3 tag: hands the bytes on to androidx.media3's Id3Decoder and gives its frames
// under the engine's names (a frame of another kind as a binary frame of its id).
package com.bitmovin.media3.extractor.metadata.id3;

import com.bitmovin.media3.common.Metadata;
import com.bitmovin.media3.extractor.metadata.MetadataDecoder;
import com.bitmovin.media3.extractor.metadata.MetadataInputBuffer;

import java.nio.ByteBuffer;

public final class Id3Decoder implements MetadataDecoder {
    @Override
    public Metadata decode(MetadataInputBuffer inputBuffer) {
        ByteBuffer data = inputBuffer.data.duplicate();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        androidx.media3.common.Metadata decoded = new androidx.media3.extractor.metadata.id3.Id3Decoder().decode(bytes, bytes.length);
        if (decoded == null) return null;
        Id3Frame[] frames = new Id3Frame[decoded.length()];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = convert((androidx.media3.extractor.metadata.id3.Id3Frame) decoded.get(i));
        }
        return new Metadata(frames);
    }

    private static Id3Frame[] subFrames(int count, java.util.function.IntFunction<androidx.media3.extractor.metadata.id3.Id3Frame> frame) {
        Id3Frame[] frames = new Id3Frame[count];
        for (int i = 0; i < count; i++) frames[i] = convert(frame.apply(i));
        return frames;
    }

    private static Id3Frame convert(androidx.media3.extractor.metadata.id3.Id3Frame frame) {
        if (frame instanceof androidx.media3.extractor.metadata.id3.ApicFrame) {
            androidx.media3.extractor.metadata.id3.ApicFrame f = (androidx.media3.extractor.metadata.id3.ApicFrame) frame;
            return new ApicFrame(f.mimeType, f.description, f.pictureType, f.pictureData);
        } else if (frame instanceof androidx.media3.extractor.metadata.id3.ChapterFrame) {
            androidx.media3.extractor.metadata.id3.ChapterFrame f = (androidx.media3.extractor.metadata.id3.ChapterFrame) frame;
            return new ChapterFrame(f.chapterId, f.startTimeMs, f.endTimeMs, f.startOffset, f.endOffset, subFrames(f.getSubFrameCount(), f::getSubFrame));
        } else if (frame instanceof androidx.media3.extractor.metadata.id3.ChapterTocFrame) {
            androidx.media3.extractor.metadata.id3.ChapterTocFrame f = (androidx.media3.extractor.metadata.id3.ChapterTocFrame) frame;
            return new ChapterTocFrame(f.elementId, f.isRoot, f.isOrdered, f.children, subFrames(f.getSubFrameCount(), f::getSubFrame));
        } else if (frame instanceof androidx.media3.extractor.metadata.id3.CommentFrame) {
            androidx.media3.extractor.metadata.id3.CommentFrame f = (androidx.media3.extractor.metadata.id3.CommentFrame) frame;
            return new CommentFrame(f.language, f.description, f.text);
        } else if (frame instanceof androidx.media3.extractor.metadata.id3.GeobFrame) {
            androidx.media3.extractor.metadata.id3.GeobFrame f = (androidx.media3.extractor.metadata.id3.GeobFrame) frame;
            return new GeobFrame(f.mimeType, f.filename, f.description, f.data);
        } else if (frame instanceof androidx.media3.extractor.metadata.id3.PrivFrame) {
            androidx.media3.extractor.metadata.id3.PrivFrame f = (androidx.media3.extractor.metadata.id3.PrivFrame) frame;
            return new PrivFrame(f.owner, f.privateData);
        } else if (frame instanceof androidx.media3.extractor.metadata.id3.TextInformationFrame) {
            androidx.media3.extractor.metadata.id3.TextInformationFrame f = (androidx.media3.extractor.metadata.id3.TextInformationFrame) frame;
            // Keeps only the first of the decoded frame's values; any further values of a
            // multi-value text frame are dropped in this stub.
            return new TextInformationFrame(f.id, f.description, f.values.get(0));
        } else if (frame instanceof androidx.media3.extractor.metadata.id3.UrlLinkFrame) {
            androidx.media3.extractor.metadata.id3.UrlLinkFrame f = (androidx.media3.extractor.metadata.id3.UrlLinkFrame) frame;
            return new UrlLinkFrame(f.id, f.description, f.url);
        } else if (frame instanceof androidx.media3.extractor.metadata.id3.BinaryFrame) {
            androidx.media3.extractor.metadata.id3.BinaryFrame f = (androidx.media3.extractor.metadata.id3.BinaryFrame) frame;
            return new BinaryFrame(f.id, f.data);
        }
        // Any other frame kind, such as MLLT, keeps only its id here and loses its content, unlike
        // media3's decoder, which gives such a frame as its own type with its fields.
        return new BinaryFrame(frame.id, new byte[0]);
    }
}
