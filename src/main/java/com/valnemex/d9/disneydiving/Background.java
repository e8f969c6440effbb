/*
 * Draws and scrolls the game's layered backdrop: a top image, repeating middle images and a bottom
 * image, each scaled to 1.1 times the screen width, shown two at a time through an upper and a
 * lower Matrix. Each frame the game calls translate or translateInAction to move them, which also
 * starts and carries up to four sparkle animations, then onDraw and onDrawRail to paint. init
 * places the images from the current level's MAP row. backToTop and waterSplash start short
 * threads that change the same fields the drawing code reads, without any locking.
 */
package com.valnemex.d9.disneydiving;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;

import java.io.IOException;

public class Background {
	GameSurfaceView gameView;
	Bitmap bgTop,bgMiddle,bgBottom;
	int bgWidth,bgTopHeight,bgMiddleHeight,bgBottomHeight;
	Bitmap bgRail;
	float railX,railY;
	/**
	 * Nine sparkle frames; each of the four sparkle slots keeps its own frame counter, on flag and
	 * placement matrix.
	 */
	Bitmap[] flashBitmaps;
	int flashIndex1,flashIndex2,flashIndex3,flashIndex4;
	boolean showFlash1,showFlash2,showFlash3,showFlash4;
	Matrix flashMatrix1,flashMatrix2,flashMatrix3,flashMatrix4;
	Bitmap[] splashBitmaps;
	/**
	 * Vertical scroll of the upper image since it was last swapped, in screen pixels; translate
	 * swaps images when it passes minus that image's scaled height.
	 */
	int upBgY=0;
	/**
	 * Index of the splash frame onDraw should paint, or -1 when no splash is running.
	 */
	int splashIndex=-1;
	Bitmap upBg;//显示在上面的背景
	Bitmap downBg;//显示在下面的背景
	Matrix upMatrix;
	Matrix downMatrix;
	int criticalY;//上面的背景达到此y坐标（第几个中间背景）后突然减小
	int disappearY;
	float bgScale;//背景适应屏幕的缩放值
	public static int bgOffsetY;//整体背景的偏移位置，使得能够露出顶部背景
	int upBgIndex;//上面显示背景下标
	/**
	 * Top edge of the lower image, tracked only while scrolling back to the top.
	 */
	int downBgY;//下面背景Y坐标
	public Background(GameSurfaceView gameView){
		this.gameView=gameView;
		try {
			bgTop=BitmapFactory.decodeStream(DivConstant.mainActivity.getAssets().open("background/bg_top.png"));
			bgMiddle=BitmapFactory.decodeStream(DivConstant.mainActivity.getAssets().open("background/bg_middle.png"));
			bgBottom=BitmapFactory.decodeStream(DivConstant.mainActivity.getAssets().open("background/bg_bottom.png"));
			// One scale for all three images, so the backdrop is 10% wider than the screen; e.g. a
			// 480-pixel screen and a 680-pixel image give 528/680, about 0.776.
			bgScale=(DivConstant.TOTAL_WIDTH*1.1f)/bgTop.getWidth();
			bgWidth=(int) (1.1f*DivConstant.TOTAL_WIDTH);
			bgTopHeight=(int) (bgScale*bgTop.getHeight());
			bgMiddleHeight=(int) (bgScale*bgMiddle.getHeight());
			bgBottomHeight=(int) (bgScale*bgBottom.getHeight());
			
			Bitmap src=BitmapFactory.decodeStream(DivConstant.mainActivity.getAssets().open("background/rail.png"));
			// The rail is sized to 15/68 of the backdrop width, about 116 pixels at a width of
			// 528.
			float scale=bgWidth*15f/68/src.getWidth();
			bgRail=Bitmap.createScaledBitmap(src, (int) (src.getWidth()*scale), (int)(src.getHeight()*scale), true);
			src.recycle();
			
			flashBitmaps=new Bitmap[9];
			Bitmap srcFlash;
			srcFlash=BitmapFactory.decodeStream(DivConstant.mainActivity.getAssets().open("flashes/flashes0009.png"));
			//所有闪光帧都使用第一帧算出的缩放值
			float s1=bgWidth*8f/34/srcFlash.getWidth();
			flashBitmaps[0] = Bitmap.createScaledBitmap(srcFlash, (int)(srcFlash.getWidth()*s1), (int)(srcFlash.getHeight()*s1), true);
			srcFlash.recycle();
			for(int i=1;i<flashBitmaps.length;i++){
				// Frames 1 to 8 load flashes0010.png to flashes0017.png, after frame 0's
				// flashes0009.png.
				srcFlash=BitmapFactory.decodeStream(DivConstant.mainActivity.getAssets().open("flashes/flashes00"+(9+i)+".png"));
				flashBitmaps[i] = Bitmap.createScaledBitmap(srcFlash, (int)(srcFlash.getWidth()*s1), (int)(srcFlash.getHeight()*s1), true);
				srcFlash.recycle();
			}
			
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		splashBitmaps=new Bitmap[12];
		// Shifts the whole backdrop up by a fifteenth of the top image's height.
		bgOffsetY=-bgTopHeight/15;
		init();
	}
	public void init(){

		// Scroll position derived from the image heights and the level's MAP row length: the top,
		// one middle per row entry beyond two, and the bottom, less half a screen and half a
		// middle image.
		criticalY=(int) (bgTopHeight-bgTopHeight*2f/54+bgMiddleHeight*(DivConstant.MAP[DivConstant.CUR_LEVEL].length-2)+bgBottomHeight-DivConstant.TOTAL_HEIGHT/2-bgMiddleHeight/2);
		disappearY=criticalY+bgMiddleHeight/2;
		upBg=bgTop;
		upBgIndex=0;
		downBg=bgMiddle;
		upMatrix=new Matrix();
		downMatrix=new Matrix();
		// setTranslate then preScale scales the bitmap first and only then moves it, so the offset
		// stays in screen pixels.
		upMatrix.setTranslate(0f, bgOffsetY);
		upMatrix.preScale(bgScale, bgScale);
		// The lower image starts directly under the top image.
		downMatrix.setTranslate(0f, bgOffsetY+bgTopHeight);
		downMatrix.preScale(bgScale, bgScale);

		upBgY=0;
		
		//初始化土轨位置
		railX=0.32352942f*bgWidth;
		// Puts the rail's bottom edge at 35/54 of the top image's height.
		railY=(35f/54)*bgTopHeight-bgRail.getHeight()+bgOffsetY;
	}
	public void recycle(){//释放背景所占用资源
		bgTop.recycle();
		bgTop=null;
		bgMiddle.recycle();
		bgMiddle=null;
		bgBottom.recycle();
		bgBottom=null;
		
		bgRail.recycle();
		bgRail=null;
		for(int i=0;i<flashBitmaps.length;i++){
			flashBitmaps[i].recycle();
			flashBitmaps[i]=null;
		}
	}
	public void onDraw(Canvas canvas){//绘制背景、闪光和水花
		canvas.drawBitmap(upBg, upMatrix, gameView.picPaint);
		canvas.drawBitmap(downBg, downMatrix, gameView.picPaint);
		
		// Each counter rises on every draw and is halved, so each of the nine frames shows for two
		// draws; on the nineteenth draw index 9 is out of range and the catch turns that sparkle
		// off.
		try{
			if(showFlash1)
				canvas.drawBitmap(flashBitmaps[flashIndex1++/2], flashMatrix1, null);
		}catch(ArrayIndexOutOfBoundsException e){
			showFlash1=false;
		}
		try{
			if(showFlash2)
				canvas.drawBitmap(flashBitmaps[flashIndex2++/2], flashMatrix2, null);
		}catch(ArrayIndexOutOfBoundsException e){
			showFlash2=false;
		}
		try{
			if(showFlash3)
				canvas.drawBitmap(flashBitmaps[flashIndex3++/2], flashMatrix3, null);
		}catch(ArrayIndexOutOfBoundsException e){
			showFlash3=false;
		}
		try{
			if(showFlash4)
				canvas.drawBitmap(flashBitmaps[flashIndex4++/2], flashMatrix4, null);
		}catch(ArrayIndexOutOfBoundsException e){
			showFlash4=false;
		}
		
		// The splash thread swaps and recycles frames while this runs, so a frame may already be
		// null or recycled when drawn; any RuntimeException just skips that frame.
		if(splashIndex!=-1){
			try{
				// Centred on the diver's jumpX, with its bottom edge bgBottomHeight/16 above the
				// bottom of the screen.
				canvas.drawBitmap(splashBitmaps[splashIndex], gameView.donald.jumpX-splashBitmaps[splashIndex].getWidth()/2, DivConstant.TOTAL_HEIGHT-bgBottomHeight/16f-splashBitmaps[splashIndex].getHeight(), gameView.picPaint);
			}catch(RuntimeException e){
				
			}

		}

	}
	public void onDrawRail(Canvas canvas){//绘制轨道
		// The rail belongs to the top image, so it is drawn only while that image is the upper
		// one.
		if(upBg==bgTop)
			canvas.drawBitmap(bgRail, railX, railY, gameView.picPaint);
	}
	public void translate(float dx,float dy){//背景滚动移动
		upMatrix.postTranslate(dx, dy);
		
		railX+=dx;
		railY+=dy;
		
		downMatrix.postTranslate(dx, dy);
		upBgY+=dy;
		if(upBg==bgMiddle){
			// New sparkles go only on middle images, each slot with its own chance per call (5%,
			// 10%, 15%, 20%). Copying the image matrix and undoing its scale leaves just its
			// translation, because the sparkle bitmaps are already scaled. The sparkle is then
			// centred at 350 to 580 of 680 across, and at 200 to 230 or 550 to 580 of 694 down the
			// middle image.
			if(showFlash1){
				flashMatrix1.postTranslate(dx, dy);
			}else if(Math.random()<0.05){
				flashIndex1=0;
				showFlash1=true;
				flashMatrix1=new Matrix(upMatrix);
				flashMatrix1.preScale(1/bgScale, 1/bgScale);
				flashMatrix1.postTranslate(-flashBitmaps[0].getWidth()/2, -flashBitmaps[0].getHeight()/2);
				flashMatrix1.postTranslate(((350+230*(float)Math.random())*bgWidth)/680, ((200+30*(float)Math.random())*bgMiddleHeight)/694);
			}
			
			if(showFlash2){
				flashMatrix2.postTranslate(dx, dy);
			}else if(Math.random()<0.1){
				flashIndex2=0;
				showFlash2=true;
				flashMatrix2=new Matrix(upMatrix);
				flashMatrix2.preScale(1/bgScale, 1/bgScale);
				flashMatrix2.postTranslate(-flashBitmaps[0].getWidth()/2, -flashBitmaps[0].getHeight()/2);
				flashMatrix2.postTranslate(((350+230*(float)Math.random())*bgWidth)/680, ((550+30*(float)Math.random())*bgMiddleHeight)/694);
			}
		}
		if(downBg==bgMiddle){
			if(showFlash3){
				flashMatrix3.postTranslate(dx, dy);
			}else if(Math.random()<0.15){
				flashIndex3=0;
				showFlash3=true;
				flashMatrix3=new Matrix(downMatrix);
				flashMatrix3.preScale(1/bgScale, 1/bgScale);
				flashMatrix3.postTranslate(-flashBitmaps[0].getWidth()/2, -flashBitmaps[0].getHeight()/2);
				flashMatrix3.postTranslate(((350+230*(float)Math.random())*bgWidth)/680, ((200+30*(float)Math.random())*bgMiddleHeight)/694);
			}
			if(showFlash4){
				flashMatrix4.postTranslate(dx, dy);
			}else if(Math.random()<0.2){
				flashIndex4=0;
				showFlash4=true;
				flashMatrix4=new Matrix(downMatrix);
				flashMatrix4.preScale(1/bgScale, 1/bgScale);
				flashMatrix4.postTranslate(-flashBitmaps[0].getWidth()/2, -flashBitmaps[0].getHeight()/2);
				flashMatrix4.postTranslate(((350+230*(float)Math.random())*bgWidth)/680, ((550+30*(float)Math.random())*bgMiddleHeight)/694);
			}
		}

		// Once the upper image has scrolled fully off, each matrix moves down by its own image's
		// height, so the upper one lands where the lower one was. upBgY is an int, so the float
		// added here is truncated.
		if(upBgY<=-upBg.getHeight()*bgScale){
			Log.d("over","=-===============");
			upBgY+=upBg.getHeight()*bgScale;
			upMatrix.postTranslate(0f, upBg.getHeight()*bgScale);
			downMatrix.postTranslate(0f, downBg.getHeight()*bgScale);
			
			try{
				// A DIRECTION_LEFT two places ahead in the MAP row means the next lower background
				// is another middle; any other value brings in the bottom. Past the end of the row
				// both backgrounds stay as they are.
				if(DivConstant.MAP[DivConstant.CUR_LEVEL][upBgIndex+2]==DivConstant.DIRECTION_LEFT){
					upBg=bgMiddle;
					downBg=bgMiddle;
					upBgIndex++;
				}else{
					upBg=bgMiddle;
					downBg=bgBottom;
					upBgIndex++;
				}
			}catch(ArrayIndexOutOfBoundsException e){
				
			}
		}
	}
	public void translateInAction(float dx,float dy){//动作过程中的背景移动，只循环中间背景
		upMatrix.postTranslate(dx, dy);
		
		railX+=dx;
		railY+=dy;
		
		downMatrix.postTranslate(dx, dy);
		upBgY+=dy;
		if(upBg==bgMiddle){
			if(showFlash1){
				flashMatrix1.postTranslate(dx, dy);
			}else if(Math.random()<0.05){
				flashIndex1=0;
				showFlash1=true;
				flashMatrix1=new Matrix(upMatrix);
				flashMatrix1.preScale(1/bgScale, 1/bgScale);
				flashMatrix1.postTranslate(-flashBitmaps[0].getWidth()/2, -flashBitmaps[0].getHeight()/2);
				flashMatrix1.postTranslate(((350+230*(float)Math.random())*bgWidth)/680, ((200+30*(float)Math.random())*bgMiddleHeight)/694);
			}
			
			if(showFlash2){
				flashMatrix2.postTranslate(dx, dy);
			}else if(Math.random()<0.1&&Math.random()>0.05){
				flashIndex2=0;
				showFlash2=true;
				flashMatrix2=new Matrix(upMatrix);
				flashMatrix2.preScale(1/bgScale, 1/bgScale);
				flashMatrix2.postTranslate(-flashBitmaps[0].getWidth()/2, -flashBitmaps[0].getHeight()/2);
				flashMatrix2.postTranslate(((350+230*(float)Math.random())*bgWidth)/680, ((550+30*(float)Math.random())*bgMiddleHeight)/694);
			}
		}
		if(downBg==bgMiddle){
			if(showFlash3){
				flashMatrix3.postTranslate(dx, dy);
			}else if(Math.random()<0.15&&Math.random()>0.1){
				flashIndex3=0;
				showFlash3=true;
				flashMatrix3=new Matrix(downMatrix);
				flashMatrix3.preScale(1/bgScale, 1/bgScale);
				flashMatrix3.postTranslate(-flashBitmaps[0].getWidth()/2, -flashBitmaps[0].getHeight()/2);
				flashMatrix3.postTranslate(((350+230*(float)Math.random())*bgWidth)/680, ((200+30*(float)Math.random())*bgMiddleHeight)/694);
			}
			if(showFlash4){
				flashMatrix4.postTranslate(dx, dy);
			}else if(Math.random()<0.2&&Math.random()>0.15){
				flashIndex4=0;
				showFlash4=true;
				flashMatrix4=new Matrix(downMatrix);
				flashMatrix4.preScale(1/bgScale, 1/bgScale);
				flashMatrix4.postTranslate(-flashBitmaps[0].getWidth()/2, -flashBitmaps[0].getHeight()/2);
				flashMatrix4.postTranslate(((350+230*(float)Math.random())*bgWidth)/680, ((550+30*(float)Math.random())*bgMiddleHeight)/694);
			}
		}
		
		if(upBgY<=-upBg.getHeight()*bgScale){
			upBgY+=upBg.getHeight()*bgScale;
			upMatrix.postTranslate(0f, upBg.getHeight()*bgScale);
			downMatrix.postTranslate(0f, downBg.getHeight()*bgScale);
			// During an action both images stay middles and upBgIndex does not advance, so the
			// middles loop without end.
			upBg=bgMiddle;
			downBg=bgMiddle;
		}
	}
	
	public void backToTop(){//背景回到顶部
		DivConstant.state=DivConstant.STATE_BACKTOPTOP;
		new BackToTopThread().start();//开启回到顶部的线程
	}
	private class BackToTopThread extends Thread{
		/**
		 * 1200 ms in 40 ms steps gives 30 steps.
		 */
		int totalTime=1200;
		int count=totalTime/40;
		/**
		 * Over the 30 steps the backdrop moves down two thirds of a bottom image plus half a
		 * middle one, and right by a tenth of the screen width.
		 */
		float dy=(bgBottomHeight+bgMiddleHeight/2)*2f/3/count;//背景每次的Y方向移动距离
		float dx=DivConstant.TOTAL_WIDTH/10f/count;//背景向右的移动距离
		@Override
		public void run() {
			// Treats the bottom image as resting on the bottom edge of the screen.
			downBgY=DivConstant.TOTAL_HEIGHT-bgBottomHeight;
			for(int i=0;i<count;i++){
				// Alpha drops by 5 per step, from 255 to 110 on the last step, and is set back to
				// 255 after initAll.
				gameView.picPaint.setAlpha(255-i*5);
				backTranslate(dx,dy);
				try {
					Thread.sleep(40);
				} catch (Exception e) {
				}
			}

			DivConstant.state=DivConstant.STATE_START;
			gameView.initAll();//将全局变量恢复
			gameView.picPaint.setAlpha(255);
			gameView.donald.showOnStage();
		}
	}
	private void backTranslate(float dx,float dy){
		upMatrix.postTranslate(dx, dy);
		downMatrix.postTranslate(dx, dy);
		downBgY+=dy;
		// When the lower image has slid past the bottom of the screen, both images jump up one
		// upper-image height and become middles, so the upward scroll loops over middle images.
		if(downBgY>=DivConstant.TOTAL_HEIGHT){
			downBgY-=upBg.getHeight()*bgScale;
			upMatrix.postTranslate(0f, -upBg.getHeight()*bgScale);
			downMatrix.postTranslate(0f, -upBg.getHeight()*bgScale);
			downBg=bgMiddle;
			upBg=bgMiddle;
		}
	}
	
	public void waterSplash(float panicDegrees){
		new WaterSplashThread(panicDegrees).start();
	}
	private class WaterSplashThread extends Thread{
		float panicDegrees;
		public WaterSplashThread(float panicDegrees){
			this.panicDegrees=panicDegrees;
		}
		String[] names={"splash/splash0001.png","splash/splash0003.png","splash/splash0005.png","splash/splash0007.png","splash/splash0009.png","splash/splash0011.png","splash/splash0013.png","splash/splash0015.png","splash/splash0017.png","splash/splash0019.png","splash/splash0021.png","splash/splash0023.png"};
		
		@Override
		public void run() {
			
			// Only levels 0, 1 and 2 have a splash sound; other levels play none.
			if(DivConstant.CUR_LEVEL==0){
				DivConstant.mainActivity.playSound(DivConstant.SOUND_SPLASH_SMALL);
			}else if(DivConstant.CUR_LEVEL==1){
				DivConstant.mainActivity.playSound(DivConstant.SOUND_SPLASH_MED);	
			}else if(DivConstant.CUR_LEVEL==2){
				DivConstant.mainActivity.playSound(DivConstant.SOUND_SPLASH_BIG);	
			}
			
			// The cheer chance grows with a lower panic value: 15 gives about 50%, and 0 never
			// cheers. Above 60 the groan chance is 33% for each degree over 60, so 64 or more
			// always groans.
			if(panicDegrees<30&&Math.random()<0.033f*panicDegrees){
				DivConstant.mainActivity.playSound(DivConstant.SOUND_CHEER);
			}else if(panicDegrees>60&&Math.random()<0.33f*(panicDegrees-60)){
				DivConstant.mainActivity.playSound(DivConstant.SOUND_AWW);				
			}
			// Frames are loaded one at a time about every 40 ms, each scaled to 27% of the screen
			// height. The index is published before the previous frame is recycled, so onDraw
			// moves to the new frame first.
			for(int i=0;i<12;i++){
				try {
					Bitmap src=BitmapFactory.decodeStream(DivConstant.mainActivity.getAssets().open(names[i]));
					float scale=(DivConstant.TOTAL_HEIGHT*0.27f)/src.getHeight();
					splashBitmaps[i]=Bitmap.createScaledBitmap(src, (int)(src.getWidth()*scale), (int)(src.getHeight()*scale), true);
					splashIndex=i;
					src.recycle();
					if(i!=0){
						splashBitmaps[i-1].recycle();
						splashBitmaps[i-1]=null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					Thread.sleep(40);
				} catch (Exception e) {
				}
			}
			// Clearing the index before recycling the last frame stops onDraw from picking it up
			// again.
			splashIndex=-1;
			splashBitmaps[11].recycle();
			splashBitmaps[11]=null;
			System.gc();
		}
	}
}
