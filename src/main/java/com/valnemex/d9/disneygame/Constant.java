package com.valnemex.d9.disneygame;

import com.valnemex.d9.disneydiving.DisneyDivingActivity;

public class Constant {
	public static DisneyDivingActivity mainActivity;
	/**
	 * Filled from the display metrics in DisneyDivingActivity.onCreate; zero until then.
	 */
	public static int TOTAL_WIDTH;
	public static int TOTAL_HEIGHT;
	/**
	 * The loader's text size, set from TOTAL_HEIGHT when the loader is created.
	 */
	public static int TEXT_PAINT_SIZE;
	/**
	 * Ability levels: ONE at 1 makes the balance drift stronger, TWO and THREE at 2 (THREE also
	 * at 3 for the meter) change the dial. They start at 0.
	 */
	public static int ABILITY_ONE_LEVEL;
	public static int ABILITY_TWO_LEVEL;
	public static int ABILITY_THREE_LEVEL;
}
