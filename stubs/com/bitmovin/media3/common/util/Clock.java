// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The clock the engine's parts read; the stand-in's parts take it and read nothing from it.
package com.bitmovin.media3.common.util;

public interface Clock {
    Clock DEFAULT = new Clock() {};
}
