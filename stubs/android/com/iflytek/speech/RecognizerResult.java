// Stand-in for the speech SDK's recognition result (no real SDK here).
package com.iflytek.speech;

public class RecognizerResult {
	public String text;
}
