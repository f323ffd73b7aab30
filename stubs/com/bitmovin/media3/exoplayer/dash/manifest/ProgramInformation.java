// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The ProgramInformation element of a DASH manifest.
package com.bitmovin.media3.exoplayer.dash.manifest;

public final class ProgramInformation {
}
