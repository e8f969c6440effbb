/*
 * Runs the diving game. onCreate stores this activity and the screen size in the static
 * DivConstant and Constant holders, then builds the loader, game and animation views and shows the
 * loader. The handler's GO_GAME and GO_LOADER messages switch between loader and game by swapping
 * the single child of MainLayout. Short effects play from a SoundPool keyed by DivConstant sound
 * ids, and one looping MediaPlayer plays background music. The volume keys change the music stream
 * and the player together, and Back asks before ending the process.
 */
package com.valnemex.d9.disneydiving;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valnemex.d9.disneygame.AnimSurfaceView;
import com.valnemex.d9.disneygame.Constant;
import com.valnemex.d9.disneygame.LoaderSurfaceView;
import com.valnemex.d9.disneygame.Score;

import java.util.HashMap;

public class DisneyDivingActivity extends Activity {
	
	public static final int GO_GAME = 1;
	public static final int GO_LOADER = 2;
	
	MediaPlayer musicPlayer;
	
	public LoaderSurfaceView loaderView = null;
	public GameSurfaceView gameView = null;
	
	public AnimSurfaceView animView = null;
	
	FrameLayout layout;
	
	/**
	 * Built with the no-argument constructor while the activity is created, so it runs on the main
	 * thread's looper and can change views even when messages come from other threads.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case GO_GAME:
				// Every GO_GAME starts again from level 0, set before initAll runs.
				DivConstant.CUR_LEVEL = 0;
				gameView.initAll();
				LinearLayout layout = (LinearLayout)Constant.mainActivity.findViewById(R.id.MainLayout);
				// MainLayout shows one screen at a time, so the old view is removed before the new
				// one is added.
				layout.removeAllViews();
				layout.addView(gameView);
				gameView.setFocusable(true);
				gameView.setFocusableInTouchMode(true);
				gameView.requestFocus();
				break;
			case GO_LOADER:
				LinearLayout layout2 = (LinearLayout)Constant.mainActivity.findViewById(R.id.MainLayout);
				layout2.removeAllViews();
				layout2.addView(loaderView);
				gameView.recycle();
				loaderView.setFocusable(true);
				loaderView.setFocusableInTouchMode(true);
				loaderView.requestFocus();
				break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The statics are set before initViews, so they are in place before any view is
		// constructed.
		DivConstant.mainActivity = this;
		Constant.mainActivity = this;
		Score.getScore();
		DisplayMetrics dm = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(dm);   
        int width = dm.widthPixels; 
        int height = dm.heightPixels;   
        DivConstant.TOTAL_HEIGHT = height;
        DivConstant.TOTAL_WIDTH = width;
        Constant.TOTAL_HEIGHT = height;
        Constant.TOTAL_WIDTH = width;
		initViews();
	}
	
	private void initViews()
	{
		// Both surface views are built once and kept; the handler only moves them in and out of
		// MainLayout.
		loaderView = new LoaderSurfaceView(this);
		gameView = new GameSurfaceView(this);
		gameView.setFocusable(true);
		gameView.setFocusableInTouchMode(true);
		initSounds();
		
		setContentView(R.layout.activity_main);
		LinearLayout layout = (LinearLayout)findViewById(R.id.MainLayout);
		layout.addView(loaderView);
		// The animation view lives in its own AnimLayout, so the handler's swaps of MainLayout
		// never remove it.
		LinearLayout layout2 = (LinearLayout)findViewById(R.id.AnimLayout);
		animView = new AnimSurfaceView(this);
		layout2.addView(animView);

		loaderView.setFocusable(true);
		loaderView.setFocusableInTouchMode(true);
		loaderView.requestFocus();
		loaderView.showSelf();
	}
	
	/**
	 * Maps the game's ids (DivConstant.SOUND_ values, plus 9000 to 9002 for the loader) to the
	 * sample ids that SoundPool.load returns.
	 */
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;
	private void initSounds() { 
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100); 
		soundPoolMap = new HashMap<Integer, Integer>(); 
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
		// loader screen sounds
		soundPoolMap.put(9000, soundPool.load(this, R.raw.loader_update, 1)); 
		soundPoolMap.put(9001, soundPool.load(this, R.raw.loader_anim, 1));
		soundPoolMap.put(9002, soundPool.load(this, R.raw.loader_click, 1));  
	} 
	
	public void playSound(int sound) { 
		// Plays once at full left and right volume with priority 1, no loop and normal rate; the
		// key must already be in soundPoolMap.
		soundPool.play(soundPoolMap.get(sound), 1, 1, 1, 0, 1f);
	} 
	
	public void playMusic(int index)
	{
		stopMusic();
		musicPlayer = new MediaPlayer();
		musicPlayer.reset();
		musicPlayer.setLooping(true);
		AudioManager audMgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// The player volume is the music stream level's share of its maximum.
		float v = audMgr.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// With the stream at 7 of 15 steps, the player volume is 7/15, about 0.47.
		musicPlayer.setVolume(v,v);
		
		try {
			// Indexes 1 to 3 choose a raw resource by URI; any other index sets no data source, so
			// prepare throws and the exception is only printed.
			switch(index)
			{
			case 1:
				musicPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName()
						+ "/" + R.raw.loader_main));
				break;
			case 2:
				musicPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName()
						+ "/" + R.raw.loader_ready));
				break;
			case 3:
				musicPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName()
						+ "/" + R.raw.loader_game));
				break;
			}
			musicPlayer.prepare();
			musicPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void pauseMusic()
	{
		// Errors are ignored, so pausing before any music has started does nothing.
		try {
			musicPlayer.pause();
		} catch (Exception e) {
		}
	}
	
	public void continueMusic()
	{
		musicPlayer.start();
	}
	
	public void stopMusic()
	{
		// Stop and release each have their own try, so a failing stop, as when musicPlayer is
		// still null or already released, does not skip release.
		try {
			musicPlayer.stop();
		} catch (Exception e) {
		}
		try {
			musicPlayer.release();
		} catch (Exception e) {
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent e)
	{
		// Every path returns true, so no key reaches the system's own handling; the volume keys
		// work only through this code.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			AudioManager audMgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			
			int max = audMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int vol = audMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			
			// Up raises the stream one step and sets the player to the new level over max, so 7 of
			// 15 becomes 8/15, about 0.53; at max nothing changes.
			if(vol < max)
			{
				audMgr.setStreamVolume(AudioManager.STREAM_MUSIC, vol + 1, AudioManager.FLAG_SHOW_UI);
				if(musicPlayer != null)
				{
					musicPlayer.setVolume((vol + 1.0f) / max, (vol + 1.0f) / max);
				}
			}
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			AudioManager audMgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			int max = audMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int vol = audMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			if(vol >= 1)
			{
				audMgr.setStreamVolume(AudioManager.STREAM_MUSIC, vol - 1, AudioManager.FLAG_SHOW_UI);
				if(musicPlayer != null)
				{
					musicPlayer.setVolume((vol - 1.0f) / max, (vol - 1.0f) / max);
				}
			}
		}else if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The positive button ends the process with System.exit, and the negative one only
			// closes the dialog.
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("是否退出游戏?");
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					System.exit(0);
				}
			});
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dialog.create().show();
		}
		return true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Any pause, such as switching apps, ends the whole process, so the game is never resumed.
		System.exit(0);
	}
}
