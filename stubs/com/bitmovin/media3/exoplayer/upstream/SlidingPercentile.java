// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The samples from which a bandwidth meter computes its estimate; the engine adds a one-argument
// form that adds a sample of weight one.
package com.bitmovin.media3.exoplayer.upstream;

import java.util.ArrayList;
import java.util.List;

public class SlidingPercentile {
    private final List<Integer> samples = new ArrayList<>();

    public void addSample(int value) {
        samples.add(value);
    }
}
