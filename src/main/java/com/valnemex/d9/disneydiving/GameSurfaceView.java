/*
 * Draws the diving game on a SurfaceView and routes D-pad and Enter keys to the game objects
 * according to DivConstant.state. createModule1 and createModule2 build the objects, and initAll
 * then resets them and sets STATE_START. startDraw paints one frame, starts the frame thread and a
 * second thread that slides the title in. onDraw layers the background, Donald, the rail, the menu
 * and the dial, then adds the end-of-level toolbar and the title overlay. The key handlers share
 * DivConstant.MENU_INDEX and CUR_LEVEL with the rest of the game, and choosing home or help stops
 * the worker threads and hands over to the animation view.
 */
package com.valnemex.d9.disneydiving;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valnemex.d9.disneygame.Constant;
import com.valnemex.d9.disneygame.LoaderSurfaceView;

import java.io.IOException;

/**
 * Game drawing surface. DivConstant.state selects what is drawn and which keys act: STATE_READY
 * and STATE_JUMPING drive play, STATE_OVER shows the menu, and STATE_RETURN is set when leaving
 * for the animation view.
 */
public class GameSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {
	int count = 0;// 数量统计
	Background background;// 背景
	Donald donald;// 唐老鸭
	Menu menu;// 暂停界面	
	Dial dial;// 拨盘
	RepeatDrawThread repeatDrawThread;// 刷帧线程
	Paint picPaint = new Paint();
	Paint textPaint;// 显示文字的画笔	
	Paint grayPaint;// 灰色画笔
	Paint orTextPaint;// 橙色文字画笔
	//工具栏相关
	Bitmap homeBitmap;// 主页按钮位图
    Bitmap helpBitmap;//帮助按钮位图
    Bitmap continueBitmap;//下一关按钮位图
    
    Bitmap homeDownBitmap;// 主页按钮按下位图
    Bitmap helpDownBitmap;// 帮助按钮按下位图
    
    Rect homeRect; // 主页按钮位置矩形
    Rect helpRect;// 帮助按钮位置矩形
    Rect continueRect;//下一关按钮位置矩形
    
    Rect rect;  //预留范围
    Rect leftRect;	//左按钮范围
    Rect rightRect;	//右按钮范围
	
	//标题动画
	Matrix titleBgMatrix;
	Matrix titleMatrix;
	Bitmap titleBgBitmap;//背景位图
	Bitmap titleBitmap;//标题位图
	/**
	 * Written by the title thread and read by onDraw; while it is true, onDraw dims the frame and
	 * draws titleBgBitmap and titleBitmap through their matrices.
	 */
	boolean ifShowTitleAnim;//是否显示标题动画
	//继续游戏，返回标题菜单，帮助界面	
	public GameSurfaceView(Context context) {
		super(context);

		this.picPaint.setAntiAlias(true);// 设置画笔的锯齿效果
		this.picPaint.setFilterBitmap(true);
		this.picPaint.setDither(true);
		this.textPaint = new Paint();
		// The text size is stored back into the shared DivConstant.TEXT_SIZE as a twentieth of the
		// screen height, for example 40 px on a 800 px tall screen.
		DivConstant.TEXT_SIZE = DivConstant.TOTAL_HEIGHT / 20;
		textPaint.setTextSize(DivConstant.TEXT_SIZE);
		textPaint.setAntiAlias(true); // 平滑
		textPaint.setColor(0xffffffff); // 白色
		this.grayPaint = new Paint();
		grayPaint.setColor(0x88444444);//灰色
		//橙色文字画笔
		this.orTextPaint = new Paint();
		this.orTextPaint.setTextSize(DivConstant.TOTAL_HEIGHT / 16);//设置文本大小
		this.orTextPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);//设置粗体
		this.orTextPaint.setAntiAlias(true); // 平滑
		this.orTextPaint.setColor(0xffffd700);
		//拿到标题菜单用的位图
		try {
	        //工具栏
	        homeBitmap = BitmapFactory.decodeStream(DivConstant.mainActivity.getAssets().open("menu/home.png"));//主页按钮
	        helpBitmap= BitmapFactory.decodeStream(DivConstant.mainActivity.getAssets().open("menu/help.png")); //帮助按钮
	        continueBitmap= BitmapFactory.decodeStream(DivConstant.mainActivity.getAssets().open("menu/button.png"));//继续按钮
	        
	        homeDownBitmap = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("menu/home_down.png"));//主页按钮按下
	        helpDownBitmap= BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("menu/help_down.png")); //帮助按钮按下
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    //确定位置矩形
	    homeRect=new Rect(DivConstant.TOTAL_WIDTH-DivConstant.TOTAL_WIDTH/40-(DivConstant.TOTAL_WIDTH/8),DivConstant.TOTAL_HEIGHT*7/8, 
	    		DivConstant.TOTAL_WIDTH-DivConstant.TOTAL_WIDTH/40,DivConstant.TOTAL_HEIGHT);
	    // Help sits directly left of home with the same size, which is 580 to 680 in the 800x480
	    // example.
	    helpRect=new Rect();
	    helpRect.left=homeRect.left-homeRect.width();
	    helpRect.right=helpRect.left+homeRect.width();
	    helpRect.top=homeRect.top;
	    helpRect.bottom=homeRect.bottom;
	    // Continue is one button height above the pair and starts at help's centre, so it
	    // straddles help and home: 630 to 730 across and 360 to 420 down in the example.
	    continueRect=new Rect();
	    continueRect.bottom=homeRect.top;
	    continueRect.top=continueRect.bottom-homeRect.height();
	    continueRect.left=helpRect.centerX();
	    continueRect.right=continueRect.left+helpRect.width();
		// 获取管理器
		SurfaceHolder holder = this.getHolder();		
		// 注册回调方法
		holder.addCallback(this);						
	}

	// MODULE
	public void createModule1() {
		// Both createModule methods must run before initAll, recycle or any draw, because those
		// call every object without null checks.
		background = new Background(this);		
	}

	public void createModule2() {
		donald=new Donald(this);
		menu = new Menu(this);
		dial=new Dial(this);
		//右上角预留按钮
		rect=new Rect(DivConstant.TOTAL_WIDTH-100,0,DivConstant.TOTAL_WIDTH, 100);
		//左右按钮
		leftRect=new Rect(0,0,100,100);
		// Unlike the toolbar rectangles, the reserved area and the left and right areas are fixed
		// 100-pixel squares, so they do not scale with the screen.
		rightRect=new Rect(100,0,200,100);
	}
	
	// INIT
	public void initAll() {
		// The state is reset to STATE_START before any object is initialised.
		DivConstant.state=DivConstant.STATE_START;
		background.init();
		donald.init();
		menu.init();
		dial.init();
	}

	public void recycle() {
		// Releases the objects in the same order initAll sets them up; the toolbar bitmaps loaded
		// in the constructor are left alone.
		background.recycle();
		donald.recycle();
		menu.recycle();
		dial.recycle();
	}

	// 绘制方法
	@Override
	public void onDraw(Canvas canvas) {
		// Only STATE_BACKTOPTOP draws over the surface without clearing it first.
		if(DivConstant.state!=DivConstant.STATE_BACKTOPTOP){
			// 清屏
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		}
		// Layer order matters: the rail is drawn after Donald, so it appears in front of him, and
		// the menu and dial sit on top of the scene.
		background.onDraw(canvas);
		donald.onDraw(canvas);
		background.onDrawRail(canvas);
		menu.onDraw(canvas);
		dial.onDraw(canvas);
		// The toolbar appears in STATE_OVER and STATE_RETURN. The selected entry's pressed bitmap
		// is drawn over the normal one.
		if(DivConstant.state==DivConstant.STATE_OVER||DivConstant.state==DivConstant.STATE_RETURN){
	        // The continue label uses the loader view's text paint, and it is drawn again in the
	        // MENU_CONTINUE case because the pressed bitmap covers this first copy.
	        canvas.drawBitmap(continueBitmap, null, continueRect, this.picPaint);	      
	        canvas.drawText("继续", continueRect.left+continueRect.width()/4, continueRect.top+continueRect.height()*2/3, DivConstant.mainActivity.loaderView.textPaint);
		    canvas.drawBitmap(homeBitmap, null, homeRect, this.picPaint);	        
		    canvas.drawBitmap(helpBitmap, null, helpRect, this.picPaint);	        
		    switch(DivConstant.MENU_INDEX){
		    case DivConstant.MENU_CONTINUE:{//继续
		        // The pressed continue image comes from the loader view's menu, since this view
		        // loads no pressed version of it.
		        canvas.drawBitmap(Constant.mainActivity.loaderView.menu.buttonDownBitmap, null, continueRect, this.picPaint);	      
			    canvas.drawText("继续", continueRect.left+continueRect.width()/4, continueRect.top+continueRect.height()*2/3, DivConstant.mainActivity.loaderView.textPaint);
			}break;
		    case DivConstant.MENU_HOME:{//主页
			    canvas.drawBitmap(homeDownBitmap, null, homeRect, this.picPaint);	      
		    }break;
		    case DivConstant.MENU_HELP:{//帮助
			    canvas.drawBitmap(helpDownBitmap, null, helpRect, this.picPaint);		        
		    }break;
		    }
		}
		if(ifShowTitleAnim){//如果显示动画
			// A translucent black fill dims everything already drawn before the title slides over
			// it.
			canvas.drawColor(0xAA000000);
			canvas.drawBitmap(titleBgBitmap, titleBgMatrix, picPaint);//绘制标题背景
			canvas.drawBitmap(titleBitmap, titleMatrix, picPaint);//绘制标题
		}
	}

	/**
	 * Each branch acts only in its own state, keys with no case are ignored, and the method
	 * returns false in every case.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		if (DivConstant.state == DivConstant.STATE_READY) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				donald.startJump();
				break;
			}
		}else if(DivConstant.state==DivConstant.STATE_JUMPING){//游戏进行中
			// While jumping, the balance bar takes priority: left and right change the dial force
			// only while it shows; otherwise, if the dial is spinning, centre or Enter stops it.
			if(dial.ifShowBalanceBar){//显示平衡条
				switch(keyCode){
				case KeyEvent.KEYCODE_DPAD_LEFT:{//右摇拨盘
					dial.changeExtForce(DivConstant.DIRECTION_LEFT);
				}break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:{//左摇拨盘
					dial.changeExtForce(DivConstant.DIRECTION_RIGHT);
				}break;
				}
			}else if(dial.ifPlayDial){//不显示Score Bar
				switch(keyCode){
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:{
					dial.stopPlayDial();
				}break;
				}
			}
		}else if(DivConstant.state==DivConstant.STATE_OVER){//显示菜单
			// Left and right cycle MENU_INDEX through 0, 1 and 2 with wrap-around: from 0, left
			// gives -1 and then 2; from 2, right gives 3 and then 0.
			switch(keyCode){//catch key case
			case KeyEvent.KEYCODE_DPAD_LEFT:{
	        	DivConstant.MENU_INDEX--;
	        	if(DivConstant.MENU_INDEX<0){
	        		DivConstant.MENU_INDEX+=3;
	        	}
	        }break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:{
				DivConstant.MENU_INDEX++;
	        	DivConstant.MENU_INDEX%=3;
	        }break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:{
				if(DivConstant.MENU_INDEX==DivConstant.MENU_CONTINUE){//继续
				    // Continue moves the level through 0, 1 and 2 in a cycle, so level 2 becomes 3
				    // and is reset to 0, and then the background is sent back to the top.
				    DivConstant.CUR_LEVEL++;
				    if(DivConstant.CUR_LEVEL==3)DivConstant.CUR_LEVEL=0;
				    background.backToTop();
				}else if(DivConstant.MENU_INDEX==DivConstant.MENU_HELP){//帮助
				    goHelp();//转到帮助
				}else if(DivConstant.MENU_INDEX==DivConstant.MENU_HOME){//主页
					goHome();//转到主页动画
				}
			}break;
			}
		}		
		return false;
	}
	/**
	 * Releasing either arrow while the balance bar shows sets the force back to DIRECTION_NONE, so
	 * force is applied only while a key is held.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent e){
		if(DivConstant.state==DivConstant.STATE_JUMPING){//游戏进行中
			if(dial.ifShowBalanceBar){//显示Score Bar
				switch(keyCode){
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:{//停止加力
					dial.changeExtForce(DivConstant.DIRECTION_NONE);
				}break;
				}
			}
		}
		return false;
	}
	/**
	 * 停止正在运行的线程
	 */
	private void stopRunningThread(){//停止正在运行的线程
		// Threads are stopped only by clearing their flag, and nothing waits for them to end; the
		// hold-stand thread is checked with isAlive, while the jump thread is checked by its own
		// flag.
		if(donald.holdStandThread!=null&&donald.holdStandThread.isAlive()){//如果用拽住绳子的线程
			donald.holdStandThread.flag=false;//终止线程
		}
		if(donald.jumpThread!=null&&donald.jumpThread.flag){//如果用跳跃线程
			donald.jumpThread.flag=false;//终止线程
		}
	}
    /**
     * 跳转到动画界面
     *
     */
	private void goHome(){
		// The music stops, the game threads and the frame thread are told to stop, then the
		// animation view opens its home page marked as a game-over animation.
		DivConstant.mainActivity.stopMusic();
		// State becomes STATE_RETURN before the redraw thread is told to stop.
		DivConstant.state=DivConstant.STATE_RETURN;
		stopRunningThread();//停止正在运行的线程
		repeatDrawThread.flag=false;//停止绘制
		DivConstant.mainActivity.animView.showAnimation(LoaderSurfaceView.PAGE_HOME);//显示动画
		DivConstant.mainActivity.animView.ifGameOver=true;//告诉动画View当前是游戏结束时的动画
	}
	/**
	 * 转到帮助界面
	 */
	private void goHelp(){
		// Same sequence as goHome, except that the animation view opens the help page.
		DivConstant.mainActivity.stopMusic();
		DivConstant.state=DivConstant.STATE_RETURN;
		stopRunningThread();//停止正在运行的线程
		repeatDrawThread.flag=false;//停止绘制
		DivConstant.mainActivity.animView.showAnimation(LoaderSurfaceView.PAGE_HELP);//显示动画
		DivConstant.mainActivity.animView.ifGameOver=true;//告诉动画View当前是游戏结束时的动画
	}
	/*
	 * 重新设置画布
	 * 当画布的尺寸发生改变时，系统会回调此方法（non-Javadoc）
	 * @see
	 * android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder
	 * , int, int, int)
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}
	/*
	 * 创建方法 当画布被创建时回调此方法（non-Javadoc）
	 * 
	 * @see
	 * android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder
	 * )
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		// Draws one frame as soon as the surface exists, under the holder lock that the title
		// thread also takes; an exception is printed, and the canvas is still posted if it was
		// obtained.
		Canvas canvas = null;
		try {
			// 试图锁定整个画布
			canvas = holder
					.lockCanvas(new Rect(0, 0, DivConstant.TOTAL_WIDTH, DivConstant.TOTAL_HEIGHT));
			synchronized (holder) {
				this.onDraw(canvas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}
	/**
	 * 开始进行图像绘制
	 */
	public void startDraw(){
		// Repeats surfaceCreated's single-frame draw, then starts the frame thread and only after
		// that the title animation.
		Canvas canvas = null;
		SurfaceHolder holder = this.getHolder();				
		try {
			// 试图锁定整个画布
			canvas = holder
					.lockCanvas(new Rect(0, 0, DivConstant.TOTAL_WIDTH, DivConstant.TOTAL_HEIGHT));
			synchronized (holder) {
				this.onDraw(canvas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
		// A new RepeatDrawThread is made on each call, and its flag is what goHome, goHelp and
		// surfaceDestroyed clear.
		repeatDrawThread=new RepeatDrawThread(this);
		repeatDrawThread.start();		
		this.showTitleAnim();//显示标题动画
	}
	private void showTitleAnim(){
		new ShowTitleAnimThread().start();//显示标题动画
	}
	private class ShowTitleAnimThread extends Thread{
		public void run(){//重写run方法
			try{
				// Waits half a second before loading the title bitmaps, and an interrupted sleep
				// is ignored.
				Thread.sleep(500);
			}catch(Exception e){
			}
			//拿到标题位图
			try {
		        titleBgBitmap = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("title_anim/bg.png"));
		        titleBitmap= BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("title_anim/title.png")); 
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		    // The scale makes the background half the screen width; for example, an 800 px wide
		    // bitmap on an 800 px screen gives 0.5.
		    float scale=Constant.TOTAL_WIDTH/2f/titleBgBitmap.getWidth();//计算拉伸尺寸
		    titleBgMatrix=new Matrix();
		    titleMatrix=new Matrix();
		    // The background starts one bitmap width left of the screen at a third of the height,
		    // and the title starts at the right edge a quarter of the background's height lower;
		    // preScale scales before the translation, so the offsets stay in screen pixels.
		    titleBgMatrix.setTranslate(-titleBgBitmap.getWidth(), Constant.TOTAL_HEIGHT/3);
		    titleBgMatrix.preScale(scale, scale);
		    titleMatrix.setTranslate(Constant.TOTAL_WIDTH, (Constant.TOTAL_HEIGHT/3+titleBgBitmap.getHeight()/4));
		    titleMatrix.preScale(scale, scale);
		    ifShowTitleAnim=true;//显示动画
			float tempStartX_bg=0;//起始X2
			// Each piece's first step is a twentieth of the distance to the centre.
			float xOffset_bg=(Constant.TOTAL_WIDTH/2+titleBgBitmap.getWidth()/2f)/20;
			float xOffset_tt=(Constant.TOTAL_WIDTH/2+titleBitmap.getWidth()/2f)/20;
			int i;
			// Steps shrink by 2% each frame, so their sum tends to 49 first steps, about 2.45
			// times the target; the loop therefore always ends, after about 26 frames, roughly 0.8
			// s at 30 ms each.
			while(true){
				xOffset_bg*=0.98f;//缩小拉伸趋势
				xOffset_tt*=0.98f;//缩小拉伸趋势
				tempStartX_bg+=xOffset_bg;
				if(tempStartX_bg>=Constant.TOTAL_WIDTH/2+titleBgBitmap.getWidth()/2){//到达目标位置
					break;
				}
				titleBgMatrix.postTranslate(xOffset_bg, 0);
				titleMatrix.postTranslate(-xOffset_tt, 0);
				// X-skews combine additively, so the background's lean grows by 0.05 each frame,
				// swings back by 1.4 over the next ten frames, then by 1.05 more over the last 35.
				titleBgMatrix.preSkew(0.05f, 0);
				try{
					Thread.sleep(30);
				}catch(Exception e){						
				}
			}
			// Ten 30 ms frames in which only the background's skew changes and neither piece
			// moves.
			for(i=0;i<10;i++){
				titleBgMatrix.preSkew(-0.07f, 0);
				titleBgMatrix.preSkew(-0.07f, 0);
				try{
					Thread.sleep(30);
				}catch(Exception e){						
				}
			}					
			// Speed is raised 4% and then held for 35 frames, about a second, as both pieces keep
			// moving in their original directions.
			xOffset_bg*=1.04f;
			xOffset_tt*=1.04f;
			for(i=0;i<35;i++){//35次循环
				titleBgMatrix.postTranslate(xOffset_bg, 0);
				titleMatrix.postTranslate(-xOffset_tt, 0);
				titleBgMatrix.preSkew(-0.03f, 0);
				try{
					Thread.sleep(30);
				}catch(Exception e){						
				}
			}	
			// The flag is cleared and the bitmaps recycled under the lock that every frame is
			// drawn under, so no frame is halfway through the title then. Donald appears only when
			// the animation is done.
			synchronized (getHolder()) {
				//完成标题动画
				ifShowTitleAnim=false;
				titleBgBitmap.recycle();
				titleBgBitmap=null;
				titleBitmap.recycle();
				titleBitmap=null;
			}
			donald.showOnStage();//显示唐老鸭
		}
	}
	/*
	 * 销毁方法 当界面被销毁时回调此方法（non-Javadoc）
	 * 
	 * @see
	 * android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder
	 * )
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the frame thread's flag is cleared when the surface goes away; the title thread and
		// game threads are not stopped here.
		repeatDrawThread.flag = false;// 停止绘制
	}

}
