package com.valnemex.d9.disneygame;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.valnemex.d9.disneydiving.DisneyDivingActivity;
import com.valnemex.d9.disneydiving.DivConstant;
import com.valnemex.d9.disneydiving.Driver;
import com.valnemex.d9.disneydiving.GameSurfaceView;
import com.valnemex.d9.disneydiving.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The start command: Robolectric stands in for the device. It starts the launcher activity on the
 * 960x540 display of robolectric.properties, presses the keys given in -Dkeys (KEY:ms, comma
 * separated; each key is held for ms while the game runs, then released), and after each one
 * writes target/screen-NN.png and prints what is on screen. screen-00.png is the first screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	DisneyDivingActivity activity;

	@Test
	public void play() throws Exception {
		activity = Driver.start();
		run(200);
		shot(0, "start");
		String keys = System.getProperty("keys", "");
		int n = 0;
		for (String step : keys.split(",")) {
			if (step.trim().isEmpty()) {
				continue;
			}
			String[] parts = step.trim().split(":");
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + parts[0]);
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			run(parts.length > 1 ? Long.parseLong(parts[1]) : 500);
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			run(50);
			shot(++n, parts[0]);
		}
	}

	/** Lets the game's threads run for ms while the main thread handles its messages. */
	private void run(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	private void shot(int n, String key) throws Exception {
		int w = Constant.TOTAL_WIDTH, h = Constant.TOTAL_HEIGHT;
		View view = ((LinearLayout) activity.findViewById(R.id.MainLayout)).getChildAt(0);
		Bitmap screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Bitmap overlay = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The game's threads may free a bitmap while the frame is drawn: the frame is drawn again.
		for (int tries = 0; tries < 5; tries++) {
			try {
				Canvas canvas = new Canvas(screen);
				if (view instanceof GameSurfaceView) {
					((GameSurfaceView) view).onDraw(canvas);
				} else {
					((LoaderSurfaceView) view).onDraw(canvas);
				}
				break;
			} catch (RuntimeException e) {
				Thread.sleep(5);
			}
		}
		activity.animView.onDraw(new Canvas(overlay));
		new Canvas(screen).drawBitmap(overlay, 0, 0, null);
		String name = String.format("target/screen-%02d.png", n);
		try (FileOutputStream out = new FileOutputStream(name)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String what = view instanceof GameSurfaceView
				? "game: state " + DivConstant.state + ", level " + DivConstant.CUR_LEVEL + ", points " + Arrays.toString(DivConstant.TOTAL_POINTS)
						+ ", toolbar " + DivConstant.MENU_INDEX
				: "loader: page " + ((LoaderSurfaceView) view).page + " (1 home, 2 help, 3 loading), saved score " + Score.getScore();
		System.out.println(name + " after " + key + ": " + what);
	}
}
