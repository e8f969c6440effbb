package com.valnemex.d9.disneygame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valnemex.d9.disneydiving.GameSurfaceView;

import java.io.IOException;

/**
 * The first screen, and the one the game goes back to: the home page (start, help and the saved
 * score), the help page and the loading page that builds the game.
 */
public class LoaderSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	public static final int PAGE_HOME = 1;
	public static final int PAGE_HELP = 2;
	public static final int PAGE_LOADING = 3;

	static final String[] HELP_LINES = { "帮助", "OK键: 起跳; 转盘转动时按OK停下, 越准得分越高",
			"左右键: 入水前保持平衡", "音量键: 调节音量    返回键: 退出游戏", "按OK返回" };

	public Paint textPaint;// 文字画笔
	public Menu menu;// 按钮位图
	int page = PAGE_HOME;// 当前页面
	int selected;// 0 开始, 1 帮助
	int progress;// 已建好的模块数(0..2)
	int score;// 保存的总分
	Rect startRect;// 开始按钮位置矩形
	Rect helpRect;// 帮助按钮位置矩形
	Rect barRect;// 加载进度条位置矩形

	/**
	 * The loader's button set: a button and the same button pressed.
	 */
	public class Menu {
		public Bitmap buttonBitmap;
		public Bitmap buttonDownBitmap;

		Menu() {
			try {
				buttonBitmap = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("menu/button.png"));
				buttonDownBitmap = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("menu/button_down.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public LoaderSurfaceView(Context context) {
		super(context);
		// For example, a 540 px high screen gives 27 px text.
		Constant.TEXT_PAINT_SIZE = Constant.TOTAL_HEIGHT / 20;
		textPaint = new Paint();
		textPaint.setTextSize(Constant.TEXT_PAINT_SIZE);
		textPaint.setAntiAlias(true);
		textPaint.setColor(0xffffffff);
		menu = new Menu();
		int w = Constant.TOTAL_WIDTH / 6;
		int h = Constant.TOTAL_HEIGHT / 9;
		startRect = new Rect(Constant.TOTAL_WIDTH / 2 - w * 5 / 4, Constant.TOTAL_HEIGHT / 2, Constant.TOTAL_WIDTH / 2 - w / 4, Constant.TOTAL_HEIGHT / 2 + h);
		helpRect = new Rect(Constant.TOTAL_WIDTH / 2 + w / 4, startRect.top, Constant.TOTAL_WIDTH / 2 + w * 5 / 4, startRect.bottom);
		barRect = new Rect(Constant.TOTAL_WIDTH / 4, startRect.top, Constant.TOTAL_WIDTH * 3 / 4, startRect.top + h / 2);
		getHolder().addCallback(this);
	}

	public void showSelf() {
		showPage(PAGE_HOME);
	}

	/**
	 * Shows a page when the loader comes on screen, with the loader's music.
	 */
	public void showPage(int page) {
		this.page = page;
		selected = 0;
		score = Score.getScore();
		Constant.mainActivity.playMusic(1);
		redraw();
	}

	public void onDraw(Canvas canvas) {
		canvas.drawColor(0xff0a2a6b);
		if (page == PAGE_HOME) {
			drawButton(canvas, startRect, "开始", selected == 0);
			drawButton(canvas, helpRect, "帮助", selected == 1);
			canvas.drawText("总分 " + score, startRect.left, Constant.TOTAL_HEIGHT / 3, textPaint);
		} else if (page == PAGE_HELP) {
			for (int i = 0; i < HELP_LINES.length; i++) {
				canvas.drawText(HELP_LINES[i], Constant.TOTAL_WIDTH / 8, Constant.TOTAL_HEIGHT / 5 + i * Constant.TEXT_PAINT_SIZE * 2, textPaint);
			}
		} else {
			canvas.drawText("加载中...", barRect.left, barRect.top - Constant.TEXT_PAINT_SIZE, textPaint);
			canvas.drawBitmap(menu.buttonBitmap, null, barRect, null);
			// The pressed colour fills the bar by the built modules, half a bar each.
			Rect done = new Rect(barRect);
			done.right = barRect.left + barRect.width() * progress / 2;
			canvas.drawBitmap(menu.buttonDownBitmap, null, done, null);
		}
	}

	private void drawButton(Canvas canvas, Rect rect, String label, boolean down) {
		canvas.drawBitmap(down ? menu.buttonDownBitmap : menu.buttonBitmap, null, rect, null);
		canvas.drawText(label, rect.centerX() - textPaint.measureText(label) / 2, rect.centerY() + Constant.TEXT_PAINT_SIZE / 3, textPaint);
	}

	/**
	 * Always returns false, so the activity still gets the volume and back keys.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		if (page == PAGE_HOME) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				selected = 1 - selected;
				redraw();
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				Constant.mainActivity.playSound(9002);
				if (selected == 0) {
					startGame();
				} else {
					page = PAGE_HELP;
					redraw();
				}
				break;
			}
		} else if (page == PAGE_HELP && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
			Constant.mainActivity.playSound(9002);
			page = PAGE_HOME;
			redraw();
		}
		return false;
	}

	/**
	 * Builds the game's modules on a thread while the loading page shows, then the transition
	 * puts the game on screen.
	 */
	private void startGame() {
		page = PAGE_LOADING;
		progress = 0;
		Constant.mainActivity.playMusic(2);
		redraw();
		new Thread() {
			public void run() {
				GameSurfaceView gameView = Constant.mainActivity.gameView;
				gameView.createModule1();
				moduleBuilt();
				gameView.createModule2();
				moduleBuilt();
				Constant.mainActivity.animView.showAnimation(PAGE_HOME);
			}
		}.start();
	}

	private void moduleBuilt() {
		progress++;
		Constant.mainActivity.playSound(9000);
		redraw();
	}

	private void redraw() {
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
	}

	public void surfaceCreated(SurfaceHolder holder) {
		redraw();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
