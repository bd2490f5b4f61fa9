// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

/** Loads like SynthSample: javax.sound.sampled reads both WAV and AIFF. */
public class SynthSampleAIFF extends SynthSample {
}
