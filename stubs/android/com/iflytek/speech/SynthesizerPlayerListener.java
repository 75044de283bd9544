// Stand-in for the speech SDK's player listener type (no real SDK here); the app passes null.
package com.iflytek.speech;

public interface SynthesizerPlayerListener {
}
