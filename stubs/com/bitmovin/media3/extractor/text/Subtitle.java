// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A decoded subtitle: its cues in time; none is read here.
package com.bitmovin.media3.extractor.text;

public interface Subtitle {
}
