// Stand-in for the speech SDK's text-to-speech player (no real SDK here): it speaks nothing and
// logs the voice and text.
package com.iflytek.speech;

import android.content.Context;
import android.util.Log;

public class SynthesizerPlayer {
	private String voiceName;

	public static SynthesizerPlayer createSynthesizerPlayer(Context context, String params) {
		return new SynthesizerPlayer();
	}

	public void setVoiceName(String name) {
		voiceName = name;
	}

	public void playText(String text, String params, SynthesizerPlayerListener listener) {
		Log.i("SynthesizerPlayer", voiceName + ": " + text);
	}

	public void pause() {
	}
}
