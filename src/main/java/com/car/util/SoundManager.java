/*
 * initSounds must run first, because it creates the pool and the index map that addSound and
 * playSound use.
 */
package com.car.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Short sounds kept in a SoundPool under caller-chosen indexes.
 */
public class SoundManager {

	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	private Context mContext;

	public void initSounds(Context context) {
		mContext = context;
		// At most 4 sounds play at once, on the music stream.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
	}

	public void addSound(int index, int soundId) {
		// Loading is asynchronous; the returned sample id is stored at once, before the sample is
		// ready.
		mSoundPoolMap.put(index, mSoundPool.load(mContext, soundId, 1));
	}

	public void playSound(int index) {
		Integer id = mSoundPoolMap.get(index);
		// Unknown indexes are ignored; otherwise the sound plays at full volume, priority 1, with
		// no loop and at normal rate.
		if (id != null)
			mSoundPool.play(id, 1f, 1f, 1, 0, 1f);
	}
}
