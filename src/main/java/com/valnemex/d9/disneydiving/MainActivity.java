/*
 * Loads the game's sound effects into a SoundPool when the activity is created and plays them by
 * game sound ID at the user's current music volume. initSounds maps each DivConstant sound ID to
 * the ID the pool returns from loading, and playSound looks up that ID, so it depends on onCreate
 * having run.
 */
package com.valnemex.d9.disneydiving;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;

import java.util.HashMap;

public class MainActivity extends Activity {
	// 用哈希表来存放声音
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSounds();
	}

	// Setup the sounds
	private void initSounds() {
		// Up to three sounds play at once on the music stream; the third argument is the source
		// quality value.
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		// load(Context, int resId, int priority)
		soundPoolMap.put(DivConstant.SOUND_CLOCK, soundPool.load(this, R.raw.countdown, 1));
		soundPoolMap.put(DivConstant.SOUND_JUMP, soundPool.load(this, R.raw.jump, 1));
		soundPoolMap.put(DivConstant.SOUND_ACTION_BAD, soundPool.load(this, R.raw.action_bad, 1));
		soundPoolMap.put(DivConstant.SOUND_ACTION_NORMAL, soundPool.load(this, R.raw.action_normal, 1));
		soundPoolMap.put(DivConstant.SOUND_ACTION_COOL_SHORT, soundPool.load(this, R.raw.action_supercool_short, 1));
		soundPoolMap.put(DivConstant.SOUND_ACTION_COOL_LONG, soundPool.load(this, R.raw.action_supercool_long, 1));
		soundPoolMap.put(DivConstant.SOUND_SPLASH_SMALL, soundPool.load(this, R.raw.splash_small, 1));
		soundPoolMap.put(DivConstant.SOUND_SPLASH_MED, soundPool.load(this, R.raw.splash_med, 1));
		soundPoolMap.put(DivConstant.SOUND_SPLASH_BIG, soundPool.load(this, R.raw.splash_big, 1));
		soundPoolMap.put(DivConstant.SOUND_AWW, soundPool.load(this, R.raw.aww, 1));
		soundPoolMap.put(DivConstant.SOUND_CHEER, soundPool.load(this, R.raw.cheer, 1));
		soundPoolMap.put(DivConstant.SOUND_POWERUP, soundPool.load(this, R.raw.powerup, 1));
	}

	// Play Sound
	public void playSound(int soundID) {
		// Getting the user sound settings
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		float actualVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The volume is the music stream's level as a fraction, for example 9 of 15 gives 0.6,
		// applied to both channels.
		float volume = actualVolume / maxVolume;

		// play(int soundID, float leftVolume, float rightVolume, int
		// priority, int loop, float rate)
		soundPool.play(soundPoolMap.get(soundID), volume, volume, 1, 0, 1f);
	}
}
