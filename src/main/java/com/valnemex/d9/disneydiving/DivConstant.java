/*
 * Static fields shared across the game: the screen size set by the activity, the current level,
 * game state and menu index, and fixed tables. They are not tied to any instance, so values
 * persist between rounds until they are reassigned.
 */
package com.valnemex.d9.disneydiving;

public class DivConstant {
	public static int TOTAL_WIDTH;
	public static int TOTAL_HEIGHT;
	public static int CUR_LEVEL;
	public static float SPEED_Y;
	public static final int DRAW_SPACE = 16;
	public static final int MAX_BALANCE_POINT = 500;
	public static int[] TOTAL_POINTS = {0,0,0};
	public static final int DIRECTION_NONE = 0;
	public static final int DIRECTION_LEFT = 1;
	public static final int DIRECTION_RIGHT = 2;
	
	/**
	 * Each sound id is a key in the activity's soundPoolMap, so all must be distinct; a repeated
	 * id would overwrite an earlier sound.
	 */
	public static final int SOUND_CLOCK = 1;
	public static final int SOUND_JUMP = 2;
	public static final int SOUND_ACTION_BAD = 3;
	public static final int SOUND_ACTION_NORMAL = 4;
	public static final int SOUND_ACTION_COOL_SHORT = 5;
	public static final int SOUND_ACTION_COOL_LONG = 6;
	public static final int SOUND_SPLASH_SMALL = 7;
	public static final int SOUND_SPLASH_MED = 8;
	public static final int SOUND_SPLASH_BIG = 9;
	public static final int SOUND_AWW = 12;
	public static final int SOUND_CHEER = 10;
	public static final int SOUND_POWERUP = 11;
	
	public static DisneyDivingActivity mainActivity;
	
	/**
	 * Three rows of lengths 5, 7 and 9, each starting with 0 (equal to DIRECTION_NONE), followed
	 * by DIRECTION_LEFT entries and one final DIRECTION_RIGHT.
	 */
	public static final int[][] MAP = {
		{0,DIRECTION_LEFT,DIRECTION_LEFT,DIRECTION_LEFT,DIRECTION_RIGHT},
		{0,DIRECTION_LEFT,DIRECTION_LEFT,DIRECTION_LEFT,DIRECTION_LEFT,DIRECTION_LEFT,DIRECTION_RIGHT},
		{0,DIRECTION_LEFT,DIRECTION_LEFT,DIRECTION_LEFT,DIRECTION_LEFT,DIRECTION_LEFT,DIRECTION_LEFT,DIRECTION_LEFT,DIRECTION_RIGHT}
	};
	
	public static final int STATE_START = 0;
	public static final int STATE_SHOW_STAGE = 1;
	public static final int STATE_READY = 2;
	public static final int STATE_JUMPING = 3;
	public static final int STATE_OVER = 4;
	public static final int STATE_BACKTOPTOP = 5;
	public static final int STATE_ACTION = 6;
	public static final int STATE_RETURN = 7;
	
	public static int action_index;
	public static int action_index2;
	
	/**
	 * Starts as STATE_START, one of the STATE_ values 0 to 7.
	 */
	public static int state = STATE_START;
	
	public static final int MENU_CONTINUE = 0;
	public static final int MENU_HOME = 1;
	public static final int MENU_HELP = 2;
	
	public static int MENU_INDEX;
	
	public static int TEXT_SIZE;
}
