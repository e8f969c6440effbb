/*
 * Animates one diver sprite from walking onto the stage, through idling, takeoff and the dive,
 * with optional trick actions, and draws its current frame. Three worker threads and doAction
 * advance curBitmap, the stage rects and jumpMatrix every 35–80 ms while onDraw paints whatever
 * they last set, picking rects or matrix by DivConstant.state. Walk and stand frames are decoded
 * once and scaled to donaldHeight; blink, takeoff and action frames are decoded one at a time, and
 * each frame is recycled two frames later so the one on screen and the one before it stay valid.
 * The expected order is constructor, showOnStage (which chains into holdStand), then startJump,
 * with doAction run on the jump thread whenever state becomes STATE_ACTION.
 */
package com.valnemex.d9.disneydiving;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.valnemex.d9.disneygame.Score;

import java.io.IOException;
import java.io.InputStream;

public class Donald {
	/**
	 * Supplies background geometry, the paint, the menu clock and the dial that this class drives.
	 */
	GameSurfaceView gameView;

	Bitmap[] walkBitmaps;
	/**
	 * The frame onDraw paints; each animating thread overwrites it, and a frame is recycled only
	 * once curBitmap has moved past it.
	 */
	Bitmap curBitmap;
	Bitmap[] standBitmaps;

	/**
	 * Last frame of the previous trick action, left on screen after the action ends; it is
	 * released when the next action's first frame replaces it, and being non-null also tells
	 * restoreMatrixInAction to undo actionScale.
	 */
	Bitmap lastActionBitmap;
	
	HoldStandThread holdStandThread;
	JumpThread jumpThread;
	
	/**
	 * jumpY holds the diver's vertical centre in screen pixels; the dive loop compares it with
	 * criticalY and disappearY to pick its phase.
	 */
	float jumpX,jumpY;
	float jumpDegrees;	//当前倾斜的角度
	/**
	 * Every scaled frame gets this height, 5/27 of bgTopHeight, e.g. 90 px when bgTopHeight is
	 * 486.
	 */
	int donaldHeight;

	public static final byte[] lock = new byte[0];
		
	//用于显示走出舞台
	Rect startSrcRect;
	/**
	 * The walk-on is drawn by copying startSrcRect of curBitmap into startDstRect; both widen
	 * together during ShowOnStageThread.
	 */
	RectF startDstRect;
	//用于表演动作
	Matrix jumpMatrix;
	/**
	 * Rotation pivot in bitmap coordinates, taken from the first takeoff-down frame; preRotate
	 * uses it so the pivot stays at the frame centre whatever translation follows.
	 */
	int centerX,centerY;
	/**
	 * Width factor of the walk frames, reused for the blink and takeoff frames whose height is
	 * again forced to donaldHeight.
	 */
	float blinkScale;
	/**
	 * Pre-scale applied to jumpMatrix by the action_index2 == 1 path of doAction; 1 means no scale
	 * is pending to undo.
	 */
	float actionScale=1;
	float actionOffsetX,actionOffsetY;

	Bitmap[] takeOffUpBitmaps;
	Bitmap[] takeOffDownBitmaps;

	/**
	 * Absolute tilt recorded when the fade phase starts above 30 degrees; it stays 0 otherwise
	 * until init, and is handed to waterSplash.
	 */
	float panicDegrees;
	Bitmap panicDownBitmap;
	
	Bitmap[] blinkBitmaps;
	int donaldX;
	
    /**
     * Set true only while the last action took the matrix-scaled path in doAction.
     */
    boolean ifSE;

	/**
	 * Loads and scales the walk and stand frame sets, sizes the lazily filled arrays, sets the
	 * dive speed and calls init.
	 */
	public Donald (GameSurfaceView v){
		gameView = v;
		try {
			//加载走动的图片
			String[] walk_names = {
					"walk/walk0007.png",
					"walk/walk0009.png",
					"walk/walk0011.png",
					"walk/walk0013.png",
					"walk/walk0015.png",
					"walk/walk0017.png",
					"walk/walk0019.png",
					"walk/walk0021.png",
					"walk/walk0023.png",
					"walk/walk0001.png",
					"walk/walk0003.png",
					"walk/walk0005.png"};

			walkBitmaps = new Bitmap[walk_names.length];
			InputStream mInputStream = DivConstant.mainActivity.getAssets().open(
					walk_names[0]);
			Bitmap oldBmp = BitmapFactory.decodeStream(mInputStream);

			// donaldHeight comes from the background, so gameView.background must already be laid
			// out when this constructor runs.
			donaldHeight = gameView.background.bgTopHeight*5/27;

			// One width factor from the first walk frame serves all walk and stand frames: a 300
			// px tall, 240 px wide source with donaldHeight 100 gives scale 0.333 and an 80 × 100
			// frame.
			float scale = (float) (donaldHeight) / oldBmp.getHeight();
			walkBitmaps[0] = Bitmap.createScaledBitmap(oldBmp, (int)(oldBmp.getWidth()*scale),donaldHeight, true);

			oldBmp.recycle();
			oldBmp = null;

			// Later frames use the first frame's factor for width but their own height is forced
			// to donaldHeight, so the aspect ratio is kept only for sources of the same height.
			for (int i = 1; i < walk_names.length; i++) {
	            mInputStream = DivConstant.mainActivity.getAssets().open(walk_names[i]);
	            oldBmp = BitmapFactory.decodeStream(mInputStream);
	            walkBitmaps[i] = Bitmap.createScaledBitmap(oldBmp, (int)(oldBmp.getWidth()*scale),donaldHeight, true);
	            
	            oldBmp.recycle();
				oldBmp = null;
	        }
			
			//加载眨眼的图片
			blinkBitmaps = new Bitmap[14];
			blinkScale = scale;

			//加载站立的图片
			String[] stand_names = {
					"stand/stand0036.png",
					"stand/stand0043.png",
					"stand/stand0044.png",
					"stand/stand0046.png",
					"stand/stand0048.png",
					"stand/stand0050.png",
					"stand/stand0052.png",
					"stand/stand0054.png",
					"stand/stand0056.png",
					"stand/stand0058.png",
					"stand/stand0060.png",
					"stand/stand0062.png",
					"stand/stand0064.png",
					};
			standBitmaps = new Bitmap[stand_names.length];
			for (int i = 0; i < stand_names.length; i++) {
	            mInputStream = DivConstant.mainActivity.getAssets().open(stand_names[i]);
	            oldBmp = BitmapFactory.decodeStream(mInputStream);
	            standBitmaps[i] = Bitmap.createScaledBitmap(oldBmp, (int)(oldBmp.getWidth()*scale),donaldHeight, true);
	            
	            oldBmp.recycle();
				oldBmp = null;
	        }
			// Only sized here; JumpThread fills them frame by frame, 7 and 24 matching its name
			// lists.
			takeOffUpBitmaps = new Bitmap[7];
			takeOffDownBitmaps = new Bitmap[24];
		} catch (IOException e) {
			// An IOException stops the remaining loads; it is printed and construction carries on.
			e.printStackTrace();
		}
		// SPEED_Y is TOTAL_WIDTH / 50, e.g. 16 px per step when TOTAL_WIDTH is 800; JumpThread and
		// doAction scroll by it each frame.
		DivConstant.SPEED_Y = DivConstant.TOTAL_WIDTH/10.0f/10.0f*2.0f;		//游戏过程中地板的下滑速度
		init();
	}
	
	/**
	 * Resets per-dive state: the first walk frame, empty stage rects, ifSE and panicDegrees.
	 */
	public void init(){
		curBitmap = walkBitmaps[0];
		
		startSrcRect = new Rect();
		startDstRect = new RectF();
		
		ifSE = false;

		panicDegrees = 0;
	}
	
	/**
	 * Frees the walk and stand frames and nulls their slots, so no walk-on or idle animation may
	 * run afterwards.
	 */
	public void recycle(){
		//释放走路图片
		for (int i = 0; i < walkBitmaps.length; i++){
			walkBitmaps[i].recycle();
			walkBitmaps[i] = null;
		}
		//释放站立的图片
		for (int i = 0; i < standBitmaps.length; i++){
			standBitmaps[i].recycle();
			standBitmaps[i] = null;
		}
	}

	/**
	 * STATE_SHOW_STAGE and STATE_READY draw through the stage rects, and STATE_JUMPING and
	 * STATE_ACTION through jumpMatrix. Any other state draws nothing.
	 */
	public void onDraw(Canvas canvas) {
		if(
			DivConstant.state == DivConstant.STATE_SHOW_STAGE ||
			DivConstant.state == DivConstant.STATE_READY
		  ){
			// Source and destination rects have equal width, so the frame is copied 1:1 with its
			// right edge at startDstRect.right, and anything left of the fixed startDstRect.left
			// is cut off.
			canvas.drawBitmap(curBitmap, startSrcRect, startDstRect, gameView.picPaint);
		}
		else if(
				DivConstant.state == DivConstant.STATE_JUMPING || 
				DivConstant.state == DivConstant.STATE_ACTION
				){
					canvas.drawBitmap(curBitmap, jumpMatrix, gameView.picPaint);
			}
	}
	
	/**
	 * The standing loop is stopped and STATE_SHOW_STAGE is set before the walk thread starts, so
	 * onDraw already uses the rect path.
	 */
	public void showOnStage(){
		// Stops an idle loop left from before so two threads never write curBitmap at once.
		if(holdStandThread != null && holdStandThread.isAlive()){
			holdStandThread.flag = false;
		}
		//待状态转换
		DivConstant.state = DivConstant.STATE_SHOW_STAGE;
		
		new ShowOnStageThread().start();
	}
	
	/**
	 * Called by ShowOnStageThread when the walk ends; the new thread becomes the one startJump
	 * checks.
	 */
	private void holdStand(){
		holdStandThread = new HoldStandThread();
		holdStandThread.start();
	}
	
	/**
	 * Acts only while the idle loop's flag is true, so taps during a jump are ignored;
	 * holdStandThread must already exist, meaning the walk-on has finished. Clearing flag ends the
	 * idle loop and frees its picIndex for JumpThread.
	 */
	public void startJump(){
		if(holdStandThread.flag){
			holdStandThread.flag = false;
			jumpThread = new JumpThread();
			jumpThread.start();
		}
	}
	
	/**
	 * postTranslate works in screen space, unaffected by the rotation and scale pre-applied to the
	 * matrix; jumpY tracks only the vertical part.
	 */
	private void translate(float dx, float dy){
		jumpMatrix.postTranslate(dx, dy);
		jumpY += dy;
	}

	/**
	 * Clamps the total tilt to [-90, 90]: with jumpDegrees at 80, rotate(20) turns just 10 degrees
	 * and stores 90. preRotate turns about the bitmap centre before the translation is applied.
	 */
	public void rotate(float degrees){
		if(jumpDegrees+degrees <= -90){		//旋转后不能超过倒转
			jumpMatrix.preRotate(-90-jumpDegrees, centerX, centerY);
			jumpDegrees = -90;
		}
		else if(jumpDegrees+degrees >= 90){
			jumpMatrix.preRotate(90-jumpDegrees, centerX, centerY);
			jumpDegrees = 90;
		}
		else{
			jumpDegrees += degrees;
			jumpMatrix.preRotate(degrees, centerX, centerY);
		}
	}
	
	/**
	 * Walks the diver out from the stage edge over 50 steps of 60 ms (3000 / 60), cycling the walk
	 * frames. With bgWidth 680 and an 80 px frame, dx = (190 + 40) / 50 = 4.6 px per step.
	 */
	private class ShowOnStageThread extends Thread{
		
		int totalTime = 3000;
		int count = totalTime/60;
		float dx = 
				(gameView.background.bgWidth*190.0f/680.0f + curBitmap.getWidth() / 2.0f) 
				/ 
				count;
		int picIndex = 0;
		
		/**
		 * Starts with zero-width rects at x = 228/680 of bgWidth, resting on the stage line at
		 * 312/486 of bgTopHeight plus bgOffsetY.
		 */
		public ShowOnStageThread() {
			super();
			startSrcRect = new Rect(curBitmap.getWidth(), 0, curBitmap.getWidth(), curBitmap.getHeight());
			startDstRect = new RectF(gameView.background.bgWidth * 228 / 680, 
					Background.bgOffsetY + gameView.background.bgTopHeight * 312 / 486 - curBitmap.getHeight(),
					gameView.background.bgWidth * 228 / 680,
					Background.bgOffsetY + gameView.background.bgTopHeight * 312 / 486);
		}

		@Override
		public void run() {
			// Runs count - 4 steps and then adds the last four steps at once, so the total shift
			// is still count * dx.
			for(int i = 0; i < count - 4; i++){
				startSrcRect.left -= dx;
				startDstRect.right += dx;
				picIndex++;
				picIndex = picIndex % walkBitmaps.length;
            	curBitmap = walkBitmaps[picIndex];				
				try {
					sleep(60);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// At step count / 2, i.e. 25, the menu clock appears while the walk goes on.
				if(i == count / 2){//当到达舞台一半的时候，显示钟表
					gameView.menu.showClock();
				}
			}
			// Ends on index 11, the final name in walk_names, before the idle thread starts.
			curBitmap = walkBitmaps[11];
			startSrcRect.left -= dx * 4;
			startDstRect.right += dx * 4;
			holdStand();
		}
	}

	/**
	 * Plays the blink sequence once, then loops the stand frames until flag is cleared; picIndex
	 * is left for JumpThread to continue from.
	 */
	class HoldStandThread extends Thread{
		boolean flag;	//true表示继续模拟站立动作，false表示停止
		int picIndex = 0;

		@Override
		public void run() {
			flag = true;
			
			//加载眨眼的图片
			String[] blink_names = {
					"blink/stand0001.png",
					"blink/stand0003.png",
					"blink/stand0005.png",
					"blink/stand0007.png",
					"blink/stand0010.png",
					"blink/stand0012.png",
					"blink/stand0013.png",
					"blink/stand0014.png",
					"blink/stand0021.png",
					"blink/stand0023.png",
					"blink/stand0025.png",
					"blink/stand0030.png",
					"blink/stand0032.png",
					"blink/stand0034.png",
				};
			InputStream mInputStream;
			Bitmap oldBmp = null;
			// From the third frame on, the frame two back is recycled; the shown frame and its
			// predecessor stay alive.
			for (int i = 0; i < blinkBitmaps.length; i++) {
				if(i > 1){
					blinkBitmaps[i-2].recycle();
					blinkBitmaps[i-2] = null;
				}
		        try {
		        	mInputStream = DivConstant.mainActivity.getAssets().open(blink_names[i]);
		            oldBmp = BitmapFactory.decodeStream(mInputStream);	            
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
	            // Height is forced to donaldHeight and width uses the walk factor, as for the
	            // other frame sets.
	            blinkBitmaps[i] = Bitmap.createScaledBitmap(oldBmp, (int)(oldBmp.getWidth()*blinkScale),donaldHeight, true);
	            
	            oldBmp.recycle();
				oldBmp = null;
				
	        	curBitmap = blinkBitmaps[i];
				try {
					sleep(60);
				} catch (Exception e) {}
			}
			// After the loop frames 12 and 13 remain; 12 can go at once since 13 is on screen.
			blinkBitmaps[12].recycle();
			blinkBitmaps[12] = null;

			//加载正常的站立图片
			curBitmap = standBitmaps[picIndex];
			// Frame 13 is recycled only after a stand frame has been current for 80 ms, so onDraw
			// has moved off it.
			picIndex++;
			picIndex = picIndex % standBitmaps.length;
			try {
				sleep(80);
			} catch (Exception e) {}
			blinkBitmaps[13].recycle();
			blinkBitmaps[13] = null;

			// STATE_READY is set only after the blink has played.
			DivConstant.state = DivConstant.STATE_READY;
			// Shows one stand frame every 80 ms, wrapping after the 13th.
			while(flag){
				curBitmap = standBitmaps[picIndex];
				picIndex++;
				picIndex = picIndex % standBitmaps.length;
				try {
					sleep(80);
				} catch (Exception e) {}
			}
		}		
	}

	
	 /**
	  * Drives the jump: finishes the stand cycle, rises for 10 frames, falls for 14, then scrolls
	  * the dive until the diver disappears. offset is TOTAL_WIDTH / 100, e.g. 8 px. Clearing flag
	  * from outside makes each stage recycle the frames it still holds and return.
	  */
	 class JumpThread extends Thread{
		float offset = DivConstant.TOTAL_WIDTH/10.0f/10.0f;		//每画面帧跳的偏移
		boolean flag;							//若为false,则提前结束进程
		
		@Override
		public void run() {
			flag = true;
			
			int i;
			// Plays the rest of the stand cycle after the idle loop's last frame, e.g. frames 6 to
			// 12 when picIndex was 5, so takeoff starts from the final stand pose.
			for(i = holdStandThread.picIndex+1; i < standBitmaps.length; i++){
				if(!flag)
					return;
				curBitmap = standBitmaps[i];
				try {
					sleep(80);
				} catch (Exception e) {}
			}
			// A fresh matrix is built per jump; jumpY starts at half the frame height, and the
			// translate below adds startDstRect.top so it becomes the frame's vertical centre on
			// screen.
			jumpMatrix = new Matrix();
			jumpDegrees = 0;
			jumpY = curBitmap.getHeight() / 2;
			// The stage path drew the frame's right edge at startDstRect.right; the left edge is
			// placed 255/220 of a stand-frame width left of that point.
			translate(startDstRect.right - standBitmaps[0].getWidth() * 255.0f / 220.0f, startDstRect.top);
			jumpX =  startDstRect.right - standBitmaps[0].getWidth() * 145 / 220;
					
			// From STATE_JUMPING on, onDraw uses jumpMatrix instead of the stage rects.
			DivConstant.state = DivConstant.STATE_JUMPING;
			//播放起跳音效
			DivConstant.mainActivity.playSound(DivConstant.SOUND_JUMP);
			//加载起跳动作
			String[] takeOffUpNames = {
				"takeoff_up/takeoff_up0001.png",
				"takeoff_up/takeoff_up0003.png",
				"takeoff_up/takeoff_up0005.png",
				"takeoff_up/takeoff_up0007.png",
				"takeoff_up/takeoff_up0009.png",
				"takeoff_up/takeoff_up0011.png",
				"takeoff_up/takeoff_up0013.png",
				};
			InputStream mInputStream;
			Bitmap oldBmp = null;
			// Same two-live-frame scheme as the blink loop; an abort at i = 0 indexes -1, which
			// the surrounding try catches and prints.
			for (i = 0; i < takeOffUpBitmaps.length; i++) {
				if(i > 1){
					takeOffUpBitmaps[i-2].recycle();
					takeOffUpBitmaps[i-2] = null;
				}
				if(!flag){	//不播完动画就进入下一状态
					try {
						takeOffUpBitmaps[i-1].recycle();
						takeOffUpBitmaps[i-1] = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
		        try {
		        	mInputStream = DivConstant.mainActivity.getAssets().open(takeOffUpNames[i]);
		            oldBmp = BitmapFactory.decodeStream(mInputStream);	            
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
	            takeOffUpBitmaps[i] = Bitmap.createScaledBitmap(oldBmp, (int)(oldBmp.getWidth()*blinkScale),donaldHeight, true);
	            
	            oldBmp.recycle();
				oldBmp = null;
				
	        	curBitmap = takeOffUpBitmaps[i];
				try {
					sleep(60);
				} catch (Exception e) {}
			}
			// Frames 5 and 6 are live after the loop; 5 goes now, and 6 is freed only once the
			// first takeoff-down frame has been on screen for 35 ms.
			takeOffUpBitmaps[5].recycle();
			takeOffUpBitmaps[5] = null;

			
			//起飞动作
			String[] takeOffDownNames = {
					"takeoff_down/takeoff_down0001.png",
					"takeoff_down/takeoff_down0003.png",
					"takeoff_down/takeoff_down0004.png",
					"takeoff_down/takeoff_down0005.png",
					"takeoff_down/takeoff_down0006.png",
					"takeoff_down/takeoff_down0007.png",
					"takeoff_down/takeoff_down0008.png",
					"takeoff_down/takeoff_down0009.png",
					"takeoff_down/takeoff_down0010.png",
					"takeoff_down/takeoff_down0011.png",
					"takeoff_down/takeoff_down0012.png",
					"takeoff_down/takeoff_down0013.png",
					"takeoff_down/takeoff_down0014.png",
					"takeoff_down/takeoff_down0015.png",
					"takeoff_down/takeoff_down0016.png",
					"takeoff_down/takeoff_down0017.png",
					"takeoff_down/takeoff_down0018.png",
					"takeoff_down/takeoff_down0019.png",
					"takeoff_down/takeoff_down0020.png",
					"takeoff_down/takeoff_down0021.png",
					"takeoff_down/takeoff_down0022.png",
					"takeoff_down/takeoff_down0023.png",
					"takeoff_down/takeoff_down0024.png",
					"takeoff_down/takeoff_down0025.png",
				};
			
			// The first 10 takeoff-down frames rise and the other 14 fall; each rising frame
			// shifts the background left and lifts the diver by offset, 80 px in total at offset
			// 8.
			int takeOffDownNum = 10;
			gameView.background.translate(-offset,0);	//background跟着跳起的donald一起移动
			translate(0, -offset);

	        try {
	        	mInputStream = DivConstant.mainActivity.getAssets().open(takeOffDownNames[0]);
	            oldBmp = BitmapFactory.decodeStream(mInputStream);	            
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
            takeOffDownBitmaps[0] = Bitmap.createScaledBitmap(oldBmp, (int)(oldBmp.getWidth()*blinkScale),donaldHeight, true);
            // All takeoff-down frames share donaldHeight, so this centre fits every frame's
            // height; widths can differ.
            centerX = takeOffDownBitmaps[0].getWidth()/2;
            centerY = takeOffDownBitmaps[0].getHeight()/2;
            oldBmp.recycle();
			oldBmp = null;

        	curBitmap = takeOffDownBitmaps[0];
			try {
				sleep(35);
			} catch (Exception e) {}
			takeOffUpBitmaps[6].recycle();
			takeOffUpBitmaps[6] = null;

			// Frame 0 was already handled above, so the rise loop starts at 1 and ends leaving
			// frames 8 and 9 alive.
			for (i = 1; i < takeOffDownNum; i++) {
				if(i > 1){
					takeOffDownBitmaps[i-2].recycle();
					takeOffDownBitmaps[i-2] = null;
				}
				if(!flag){	//不播完动画就进入下一状态
					try {
						takeOffDownBitmaps[i-1].recycle();
						takeOffDownBitmaps[i-1] = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				gameView.background.translate(-offset,0);	//background跟着跳起的donald一起移动
				translate(0, -offset);

		        try {
		        	mInputStream = DivConstant.mainActivity.getAssets().open(takeOffDownNames[i]);
		            oldBmp = BitmapFactory.decodeStream(mInputStream);	            
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
	            takeOffDownBitmaps[i] = Bitmap.createScaledBitmap(oldBmp, (int)(oldBmp.getWidth()*blinkScale),donaldHeight, true);
	            
	            oldBmp.recycle();
				oldBmp = null;
				
	        	curBitmap = takeOffDownBitmaps[i];
				try {
					sleep(35);
				} catch (Exception e) {}
			}

			//接过仪表盘
			gameView.dial.showDial();
			// The fall covers 14 steps of -bgOffsetY / 12 each; with bgOffsetY at -120 that is 10
			// px down per frame.
			float fallStep = -Background.bgOffsetY / 12;
			for (i = 0; i < 14; i++) {
				// Two frames back: at i = 0 and 1 these are the last rising frames, 8 and 9.
				takeOffDownBitmaps[i+takeOffDownNum-2].recycle();
				takeOffDownBitmaps[i+takeOffDownNum-2] = null;
				// On abort the frame current at this moment, index i + 9, is the one still held
				// and recycled.
				if(!flag){	//不播完动画就进入下一状态
					try {
						takeOffDownBitmaps[i+takeOffDownNum-1].recycle();
						takeOffDownBitmaps[i+takeOffDownNum-1] = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				// The fall moves only the diver; the background stays still until the dive loop.
				translate(0, fallStep);

		        try {
		        	mInputStream = DivConstant.mainActivity.getAssets().open(takeOffDownNames[i+takeOffDownNum]);
		            oldBmp = BitmapFactory.decodeStream(mInputStream);	            
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
	            takeOffDownBitmaps[i+takeOffDownNum] = Bitmap.createScaledBitmap(oldBmp, (int)(oldBmp.getWidth()*blinkScale),donaldHeight, true);
	            
	            oldBmp.recycle();
				oldBmp = null;
				
	        	curBitmap = takeOffDownBitmaps[i+takeOffDownNum];
				try {
					sleep(35);
				} catch (Exception e) {}
			}
			// The loop ends with i = 14, so frame 22 is freed and frame 23 stays as curBitmap for
			// the whole dive, which is why later exits free index 23.
			takeOffDownBitmaps[i+takeOffDownNum-2].recycle();
			takeOffDownBitmaps[i+takeOffDownNum-2] = null;

			//进入跳水状态
			offset = DivConstant.SPEED_Y;
			// Loops every 35 ms in three phases set by jumpY: below criticalY only the background
			// scrolls up by SPEED_Y while jumpY advances, between criticalY and disappearY both
			// move by 0.8 of it, and past disappearY the dive is scored and the loop ends.
			while(true){

				// doAction runs on this thread and blocks the dive loop until the action ends and
				// sets STATE_JUMPING again.
				if(DivConstant.state == DivConstant.STATE_ACTION){
					// i stays at 14 from here on, so i + takeOffDownNum - 1 is 23 throughout.
					doAction();
				}
				
				if(!flag){	//不播完动画就进入下一状态
					// doAction's early exits have already released frame 23.
					if(takeOffDownBitmaps[i+takeOffDownNum-1] != null)
						takeOffDownBitmaps[i+takeOffDownNum-1].recycle();
					takeOffDownBitmaps[i+takeOffDownNum-1] = null;
					return;
				}
				// The diver stays put on screen here; the view follows him down by scrolling the
				// scene.
				if(jumpY<gameView.background.criticalY){
					gameView.background.translate(0,-offset);
					jumpY += offset;
					try {
						sleep(35);
					} catch (Exception e) {
						
					}
				}
				else if(jumpY<gameView.background.disappearY){		//人体慢慢消失
					// Balance control stops once the fade phase is reached; this runs on each of
					// its iterations.
					gameView.dial.stopControlBalance();
					// Fires only on the first fade step: a tilt of 45 is recorded as panicDegrees
					// 45, rotate(-45) levels it and rotate(-20) leaves -20, which no longer
					// exceeds 30.
					if(Math.abs(jumpDegrees)>30){
						panicDegrees = Math.abs(jumpDegrees);//记录当前角度
						//角度太大，先转正，再往-20度方向调整
						rotate(-jumpDegrees);
						rotate(-20);
						
						try{
							mInputStream = DivConstant.mainActivity.getAssets().open("panic_down/panic_down0000.png");
							oldBmp = BitmapFactory.decodeStream(mInputStream);
						}catch(IOException e) {
							e.printStackTrace();
						}
						
						// The panic frame takes frame 23's width and keeps its own aspect ratio.
						float scale = (float)takeOffDownBitmaps[i+takeOffDownNum-1].getWidth()/oldBmp.getWidth();
						panicDownBitmap = Bitmap.createScaledBitmap(oldBmp, takeOffDownBitmaps[i+takeOffDownNum-1].getWidth(),(int)(oldBmp.getHeight()*scale), true);
						oldBmp.recycle();
						oldBmp = null;
						
						curBitmap = panicDownBitmap;
					}
					// Background and diver each move 0.8 × SPEED_Y, 12.8 px at 16, in opposite
					// directions.
					gameView.background.translate(0,-offset*0.8f);
					translate(0,offset*0.8f);

					try {
						sleep(35);
					}catch (Exception e) {
						
					}
				}
				else{//结束，人体消失
					// Ends the dive: the splash uses panicDegrees, the dial scores the action and
					// state becomes STATE_OVER.
					if(panicDownBitmap != null)
					{
						panicDownBitmap.recycle();
						panicDownBitmap = null;
						System.gc();
					}
					gameView.dial.ifShowBalanceBar = false;
					gameView.background.waterSplash(panicDegrees);
					gameView.dial.caculateScore();	//计算一个动作的得分
					//待状态转换
					DivConstant.state = DivConstant.STATE_OVER;
					// When CUR_LEVEL is 2, the sum of the first three TOTAL_POINTS entries is
					// saved.
					if(DivConstant.CUR_LEVEL == 2){
						Score.saveScore(DivConstant.TOTAL_POINTS[0] + DivConstant.TOTAL_POINTS[1] + DivConstant.TOTAL_POINTS[2]);
					}
					
					// onDraw paints nothing in STATE_OVER, so the current frame can be recycled
					// here.
					takeOffDownBitmaps[i+takeOffDownNum-1].recycle();
					takeOffDownBitmaps[i+takeOffDownNum-1] = null;

					break;
				}
			}

		}
	}

	/**
	 * Plays one trick action on the jump thread and returns with state back at STATE_JUMPING.
	 * action_index (1–4) and action_index2 (1–3) pick the frame set and bitmap_height_rate, the
	 * share of frame height taken by the figure. Each frame and each later empty step scroll the
	 * background by SPEED_Y, then remain_Height is scrolled, so in total it moves bgMiddleHeight
	 * (1.5 × for action 4) when there are no more frames than down_times.
	 */
	public void doAction(){
		String[] action_names = null;

		// 将人物姿态定格时的位图高度所占的比例
		float bitmap_height_rate = 1;

		//背景下移的帧数及剩余的距离
		int down_times= (int)(gameView.background.bgMiddleHeight
						      / DivConstant.SPEED_Y);
		// With bgMiddleHeight 500 and SPEED_Y 16, down_times is 31 and remain_Height is 500 - 496
		// = 4.
		float remain_Height = gameView.background.bgMiddleHeight
				                  -down_times*DivConstant.SPEED_Y;
		
		Bitmap[] action_Bitmaps = null;

 		if(DivConstant.action_index == 1){
			action_names = new String[34];
			action_Bitmaps = new Bitmap[34];
			switch(DivConstant.action_index2){
			case 1: {
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_COOL_SHORT);
				//加载人体姿态图片
				String picturePath;
				// Indices below 10 get four zeros and the rest three, so names run from 00001.png
				// to 00034.png.
				for (int x = 1; x < 10; x++) {
					picturePath = "action/action_1_1/0000";
					picturePath = picturePath + x + ".png";
					action_names[x-1] = picturePath;
				}
				for (int x = 10; x < action_names.length+1; x++) {
					picturePath = "action/action_1_1/000";
					picturePath = picturePath + x + ".png";
					action_names[x-1] = picturePath;
				}
				bitmap_height_rate=0.36666667f;
			}
			break;
			case 2: {
				for (int x = 0; x <action_names.length ; x++) {
					int imagePath= 30001+x;
					String picturePath= "action/action_1_2/";
					action_names[x] = picturePath+imagePath+".png";
				}
				bitmap_height_rate=0.82608694f;
			}
			break;
			case 3: {
				for (int x = 0; x <action_names.length ; x++) {
					int imagePath= 50001+x;
					String picturePath= "action/action_1_3/";
					action_names[x] = picturePath+imagePath+".png";
				}
				bitmap_height_rate=42.0f/52.0f;
			}
			break;
			default:
				break;
			}
 		}
		else if(DivConstant.action_index == 2){
			// The other sets number frames from a base value, e.g. 30001 + x gives 30001.png to
			// 30042.png here.
			action_names = new String[42];
			action_Bitmaps = new Bitmap[42];
			switch(DivConstant.action_index2){
			case 1: {
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_COOL_SHORT);
				for (int x = 0; x <action_names.length ; x++) {
					int imagePath= 60001+x;
					String picturePath= "action/action_2_1/";
					action_names[x] = picturePath+imagePath+".png";
				}
				bitmap_height_rate=0.35f;
			}
			break;
			case 2: {
				for (int x = 0; x <action_names.length ; x++) {
					int imagePath= 30001+x;
					String picturePath= "action/action_2_2/";
					action_names[x] = picturePath+imagePath+".png";
				}
				bitmap_height_rate=40.0f/44.0f;
			}
			break;
			case 3: {
				for (int x = 0; x <action_names.length ; x++) {
					int imagePath= 90002+x;
					String picturePath= "action/action_2_3/";
					action_names[x] = picturePath+imagePath+".png";
				}
				bitmap_height_rate=40.0f/44.0f;
			}
			break;
			default:
				break;
			}
 		}		
 		else if(DivConstant.action_index == 3){
			// For action 3 the frame count depends on the sub-action: 31, 31 or 41.
			switch(DivConstant.action_index2){
			case 1: {
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_COOL_SHORT);
				action_names = new String[31];
				action_Bitmaps = new Bitmap[31];
				for (int x = 0; x <action_names.length ; x++) {
					int imagePath= 80001+x;
					String picturePath= "action/action_3_1/";
					action_names[x] = picturePath+imagePath+".png";
				}
				bitmap_height_rate=0.3f;
			}
			break;
			case 2: {
				action_names = new String[31];
				action_Bitmaps = new Bitmap[31];
				for (int x = 0; x <action_names.length ; x++) {
					int imagePath= 40001+x;
					String picturePath= "action/action_3_2/";
					action_names[x] = picturePath+imagePath+".png";
				}
				bitmap_height_rate=20.0f/21.0f;
			}
			break;
			case 3: {
				action_names = new String[41];
				action_Bitmaps = new Bitmap[41];
				for (int x = 0; x <action_names.length ; x++) {
					int imagePath= 50001+x;
					String picturePath= "action/action_3_3/";
					action_names[x] = picturePath+imagePath+".png";
				}
				bitmap_height_rate=40.0f/44.0f;
			}
			break;
			default:
				break;
			}
 		}		
 		else if(DivConstant.action_index == 4){
 			//第四个动作的下移距离为1.5个bg middle高度
 			down_times = down_times*3/2;
 			// The last step also scrolls half a middle height, so that half is taken off here.
			// With the values above, 31*3/2 = 46 steps and 750 - 46*16 - 250 = -236, which with
			// the half leaves 14.
 			remain_Height = gameView.background.bgMiddleHeight*3.0f/2.0f
 					-down_times*DivConstant.SPEED_Y-gameView.background.bgMiddleHeight/2;
			// Action 4 has 62 frames, more than the other actions.
			action_names = new String[62];
			action_Bitmaps = new Bitmap[62];
			switch(DivConstant.action_index2){
			case 1: {
				DivConstant.mainActivity.playSound(DivConstant.SOUND_ACTION_COOL_LONG);
				String animation_file_dir = "action/action_4_1/";
				for (int x = 0; x < action_names.length; x++) {
					int number = 660001 + x;
					//元素是图片的名字+路径，不是图片本身
					action_names[x] = animation_file_dir + number + ".png";
				}
				bitmap_height_rate = 20.0f / 60.0f;
			}
			break;
			case 2: {
				String animation_file_dir = "action/action_4_2/";
				for (int x = 0; x < action_names.length; x++) {
					int number = 420001 + x;
					//元素是图片的名字+路径，不是图片本身
					action_names[x] = animation_file_dir + number + ".png";
				}
				bitmap_height_rate = 34.0f/44.0f;
			}
			break;
			case 3: {
				String animation_file_dir = "action/action_4_3/";
				for (int x = 0; x < action_names.length; x++) {
					int number = 430001 + x;
					//元素是图片的名字+路径，不是图片本身
					action_names[x] = animation_file_dir + number + ".png";
				}
				bitmap_height_rate = 30.0f/40.0f;
			}
			break;
			default:
				break;
			}
		}
 		
		// Undoes any offset and scale left in jumpMatrix by the previous action before this one
		// starts.
		restoreMatrixInAction();
		ifSE=false;
		
		// For other sub-actions the frames are pre-scaled to the first frame's size and drawn with
		// the matrix unchanged. The frame on screen and the one before it are kept.
		if(DivConstant.action_index2!=1){
				InputStream mInputStream = null;
				Bitmap oldBmp = null;
				try{
					mInputStream = DivConstant.mainActivity.getAssets().open(action_names[0]);
					oldBmp = BitmapFactory.decodeStream(mInputStream);
				}catch(IOException e) {
					e.printStackTrace();
				}
				//将人体部分的高度缩放到donaldHeight
				float scale = donaldHeight/(oldBmp.getHeight()*bitmap_height_rate);
				int bitmapWidth = (int)(oldBmp.getWidth()*scale);
				int bitmapHeight = (int)(oldBmp.getHeight()*scale);
				
				// Every later frame is scaled to these first-frame dimensions, whatever its own
				// size.
				action_Bitmaps[0] = Bitmap.createScaledBitmap(
										   oldBmp,
										   bitmapWidth,
										   bitmapHeight,
										   true
										   );
			    curBitmap = action_Bitmaps[0];
				oldBmp.recycle();
				oldBmp = null;
				
				// The previous action's held frame is released only once this action's first frame
				// is current.
				if(lastActionBitmap != null){
					lastActionBitmap.recycle();
					lastActionBitmap = null;
				}
				gameView.background.translateInAction(0, -DivConstant.SPEED_Y);
				try {
					Thread.sleep(35);
				} catch (Exception e) {
					
				}
				for (int x = 1; x < action_names.length; x++) {
					// On abort the last two frames and frame 23 are recycled and state is left at
					// STATE_ACTION; the dive loop then sees the cleared flag and returns.
					if(!jumpThread.flag){	//不播完动画就进入下一状态
						action_Bitmaps[x-1].recycle();
						action_Bitmaps[x-1]=null;
						if(x!=1)
							action_Bitmaps[x-2].recycle();
						
						takeOffDownBitmaps[23].recycle();
						takeOffDownBitmaps[23] = null;
						
						return;
					}
					
			        try {
			        	mInputStream = DivConstant.mainActivity.getAssets().open(action_names[x]);
			            oldBmp = BitmapFactory.decodeStream(mInputStream);
			        } catch (IOException e) {
			            e.printStackTrace();
			        }
						
		            action_Bitmaps[x] = Bitmap.createScaledBitmap(
								 oldBmp,
								 bitmapWidth,
								 bitmapHeight,
								 true);
		            curBitmap = action_Bitmaps[x];
					oldBmp.recycle();
					oldBmp = null;
					if(x!=1){
						action_Bitmaps[x-2].recycle();
						action_Bitmaps[x-2] = null;
					}
		            
		            gameView.background.translateInAction(0, -DivConstant.SPEED_Y);
					try {
						Thread.sleep(35);
					} catch (Exception e) {}
				}
				//最后彻底到达底部
				for(int i = action_names.length; i < down_times; i++){
					// Empty steps keep scrolling until down_times steps have been made in total.
					if(!jumpThread.flag){	//不播完动画就进入下一状态
						takeOffDownBitmaps[23].recycle();
						takeOffDownBitmaps[23] = null;
						return;
					}
								
					gameView.background.translateInAction(0, -DivConstant.SPEED_Y);
					try {
						Thread.sleep(35);
					} catch (Exception e) {}
				}
				// Action 4 scrolls an extra half middle height, which remain_Height already left
				// out.
				if(DivConstant.action_index == 4){
					gameView.background.translateInAction(0, -gameView.background.bgMiddleHeight / 2);
				}
				
				//移动剩余的距离
				gameView.background.translateInAction(0, -remain_Height);
				try {
					Thread.sleep(35);
				} catch (Exception e) {}
				
				// Only the last two frames are live; the second to last is freed and the last
				// stays on screen as lastActionBitmap.
				action_Bitmaps[action_names.length-2].recycle();
				action_Bitmaps[action_names.length-2] = null;
				lastActionBitmap = action_Bitmaps[action_names.length-1];
				DivConstant.state = DivConstant.STATE_JUMPING;
				return;

		}
		else{//第一个动作，直接调整到donald
			    // Frames are decoded at full size and fitted through jumpMatrix instead of being
			    // pre-scaled.
			    ifSE=true;
				
				try {
					action_Bitmaps[0] = BitmapFactory.decodeStream(DivConstant.mainActivity.getAssets().open(action_names[0]));
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Same fitting as the other path: 90 / (300 × 0.3) = 1 for a 300 px frame at rate
				// 0.3.
				actionScale = donaldHeight/
						(action_Bitmaps[0].getHeight()*bitmap_height_rate);
				// preScale acts on bitmap coordinates, so the existing rotation and placement
				// apply on top of it.
				jumpMatrix.preScale(actionScale, actionScale);
				
// Horizontal shift as a share of the first frame's width per action, e.g. a 240 px frame for
// action 1 gives -118.
if(DivConstant.action_index == 1)
	actionOffsetX = -action_Bitmaps[0].getWidth()*59.0f/120.0f;
else if(DivConstant.action_index == 2)
	actionOffsetX = -action_Bitmaps[0].getWidth()*13.0f/30.0f;
else if(DivConstant.action_index == 3)
	actionOffsetX = -action_Bitmaps[0].getWidth()*51.0f/120.0f;
else if(DivConstant.action_index == 4)
	actionOffsetX = -action_Bitmaps[0].getWidth()*13.0f/30.0f;

// Vertical shift as a share of the first frame's height, e.g. 300 × 2/5 = -120 for action 2.
if(DivConstant.action_index == 1){
	actionOffsetY = -action_Bitmaps[0].getHeight()/5.0f;
} else if(DivConstant.action_index == 2){
	actionOffsetY = -action_Bitmaps[0].getHeight()*2.0f/5.0f;
}else if(DivConstant.action_index == 3){
	actionOffsetY = -action_Bitmaps[0].getHeight()*43.0f/120.0f;
}else if(DivConstant.action_index == 4){
	actionOffsetY = -action_Bitmaps[0].getHeight()*19.0f/60.0f;
}

				// Applied after preScale, so the offsets are in source pixels and reach the screen
				// multiplied by actionScale.
				jumpMatrix.preTranslate(actionOffsetX, actionOffsetY);
				
			    curBitmap = action_Bitmaps[0];
				if(lastActionBitmap != null){
					lastActionBitmap.recycle();
					lastActionBitmap = null;
				}
				gameView.background.translateInAction(0, -DivConstant.SPEED_Y);
				try {
					Thread.sleep(35);
				} catch (Exception e) {   }
				
				// Same two-live-frame scheme and abort handling as the pre-scaled path; the try
				// blocks cover the x - 2 slot not yet being valid at x = 1.
				for (int x = 1; x < action_names.length; x++) {
					if(!jumpThread.flag){	//不播完动画就进入下一状态
						try {
							action_Bitmaps[x-2].recycle();
							action_Bitmaps[x-2]=null;
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							action_Bitmaps[x-1].recycle();
							action_Bitmaps[x-1]=null;
						} catch (Exception e) {
							e.printStackTrace();
						}
						takeOffDownBitmaps[23].recycle();
						takeOffDownBitmaps[23] = null;
						
						return;
					}
									
					try {	 
						action_Bitmaps[x] = BitmapFactory.decodeStream(DivConstant.mainActivity.getAssets().open(action_names[x]));
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					curBitmap = action_Bitmaps[x];
					if(x!=1){
						action_Bitmaps[x-2].recycle();
						action_Bitmaps[x-2]=null;
					}
					gameView.background.translateInAction(0, -DivConstant.SPEED_Y);
					try { 
						Thread.sleep(35);
					} catch (Exception e) {}
				}//for
				//最后彻底到达底部
				for(int i=action_names.length;i<down_times;i++){
					// Keeps scrolling until down_times steps have been made in total.
					if(!jumpThread.flag){	//不播完动画就进入下一状态
						takeOffDownBitmaps[23].recycle();
						takeOffDownBitmaps[23] = null;
						return;
					}
								
					gameView.background.translateInAction(0, -DivConstant.SPEED_Y);
					try {Thread.sleep(35);} catch (Exception e) {}
				}
				if(DivConstant.action_index == 4){
					gameView.background.translateInAction(0, -gameView.background.bgMiddleHeight/2);
				}
				
				//移动剩余的距离
				gameView.background.translateInAction(0, -remain_Height);
				try {
					Thread.sleep(35);
					} catch (Exception e) {   }
			
				// The last frame stays on screen through the matrix transform, with actionScale
				// still applied until restoreMatrixInAction runs.
				action_Bitmaps[action_names.length-2].recycle();
				action_Bitmaps[action_names.length-2]=null;
				
				lastActionBitmap = action_Bitmaps[action_names.length-1];
				DivConstant.state = DivConstant.STATE_JUMPING;
			    DivConstant.MENU_INDEX = DivConstant.MENU_CONTINUE;
			}
	}
			
	/**
	 * Requires jumpMatrix, which exists only once JumpThread has started. doAction built the
	 * matrix as M × S × T, so undoing T and then S returns M; the scale is undone only when
	 * lastActionBitmap is set, and is 1 after a pre-scaled action.
	 */
	public void restoreMatrixInAction(){
		jumpMatrix.preTranslate(-actionOffsetX, -actionOffsetY);
		actionOffsetX = actionOffsetY = 0;
		
		if(lastActionBitmap != null){
			jumpMatrix.preScale(1/actionScale, 1/actionScale);	//之后再把donald放回原来的比例
			actionScale = 1;
		}
	}
	
}
