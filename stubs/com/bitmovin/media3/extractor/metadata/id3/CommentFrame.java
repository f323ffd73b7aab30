// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A comment (COMM).
package com.bitmovin.media3.extractor.metadata.id3;

public final class CommentFrame extends Id3Frame {
    public final String language;
    public final String description;
    public final String text;

    public CommentFrame(String language, String description, String text) {
        super("COMM");
        this.language = language;
        this.description = description;
        this.text = text;
    }
}
