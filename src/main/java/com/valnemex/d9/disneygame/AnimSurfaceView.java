package com.valnemex.d9.disneygame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valnemex.d9.disneydiving.DisneyDivingActivity;

/**
 * The transition overlay, clear when idle. showAnimation closes two panels over the screen; once
 * covered, it leaves the game for the loader's page if ifGameOver is set, else puts the game on
 * screen, then opens again.
 */
public class AnimSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	static final int STEPS = 10;// 关闭或打开的帧数

	/**
	 * Set by the game just after it calls showAnimation; read once the screen is covered.
	 */
	public boolean ifGameOver = false;
	float cover;// 遮住屏幕的比例(0..1)
	Paint paint = new Paint();

	public AnimSurfaceView(Context context) {
		super(context);
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		getHolder().addCallback(this);
		paint.setColor(0xff1e90ff);
	}

	/**
	 * @param index the loader's page to show when the game is left: 1 home, 2 help
	 */
	public void showAnimation(int index) {
		new AnimThread(index).start();
	}

	public void onDraw(Canvas canvas) {
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		float w = Constant.TOTAL_WIDTH * cover / 2;
		canvas.drawRect(0, 0, w, Constant.TOTAL_HEIGHT, paint);
		canvas.drawRect(Constant.TOTAL_WIDTH - w, 0, Constant.TOTAL_WIDTH, Constant.TOTAL_HEIGHT, paint);
	}

	private class AnimThread extends Thread {
		int index;

		AnimThread(int index) {
			this.index = index;
		}

		public void run() {
			final DisneyDivingActivity activity = Constant.mainActivity;
			activity.playSound(9001);
			for (int i = 1; i <= STEPS; i++) {
				step(i);
			}
			if (ifGameOver) {
				ifGameOver = false;
				activity.handler.sendEmptyMessage(DisneyDivingActivity.GO_LOADER);
				activity.handler.post(new Runnable() {
					public void run() {
						activity.loaderView.showPage(index);
					}
				});
			} else {
				activity.handler.sendEmptyMessage(DisneyDivingActivity.GO_GAME);
				activity.handler.post(new Runnable() {
					public void run() {
						activity.gameView.startDraw();
						activity.playMusic(3);
					}
				});
			}
			for (int i = STEPS - 1; i >= 0; i--) {
				step(i);
			}
		}

		private void step(int i) {
			cover = i / (float) STEPS;
			SurfaceHolder holder = getHolder();
			Canvas canvas = null;
			try {
				canvas = holder.lockCanvas();
				if (canvas != null) {
					onDraw(canvas);
				}
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
			try {
				Thread.sleep(40);
			} catch (Exception e) {
			}
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
