// Stand-in for the speech SDK's settings (no real SDK here).
package com.iflytek.speech;

public class SpeechConfig {
	public enum RATE {
		rate8k, rate11k, rate16k, rate22k
	}
}
