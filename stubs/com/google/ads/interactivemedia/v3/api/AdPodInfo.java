// Stand-in for the IMA ad SDK (com.google.ads.interactivemedia.v3.api.*): an ad service, not rebuilt.
// Where an ad sits in its pod. The stand-in's answers are single ads, so it passes null for it.
package com.google.ads.interactivemedia.v3.api;

public interface AdPodInfo {
}
