// Stand-in for the speech SDK's error (no real SDK here).
package com.iflytek.speech;

public class SpeechError {
}
