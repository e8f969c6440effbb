package com.valnemex.d9.disneydiving;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

/**
 * The game's frame loop: draws a frame every DRAW_SPACE ms while flag is true. A frame with no
 * canvas (no surface yet) is skipped.
 */
public class RepeatDrawThread extends Thread {
	GameSurfaceView gameView;
	boolean flag = true;// false结束刷帧

	public RepeatDrawThread(GameSurfaceView gameView) {
		this.gameView = gameView;
	}

	public void run() {
		SurfaceHolder holder = gameView.getHolder();
		while (flag) {
			Canvas canvas = null;
			try {
				canvas = holder.lockCanvas(new Rect(0, 0, DivConstant.TOTAL_WIDTH, DivConstant.TOTAL_HEIGHT));
				if (canvas != null) {
					synchronized (holder) {
						gameView.onDraw(canvas);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
			try {
				Thread.sleep(DivConstant.DRAW_SPACE);
			} catch (Exception e) {
			}
		}
	}
}
