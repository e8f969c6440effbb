/*
 * playSound picks the sound loaded for its id: 2 plays the jump, 9 the big splash, checked through
 * Driver.played on the activity's sound pool.
 */
package com.valnemex.d9.disneydiving;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void playSoundPlaysTheSoundLoadedForItsId() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.playSound(2);
		assertTrue(Driver.played(activity, R.raw.jump));
		activity.playSound(9);
		assertTrue(Driver.played(activity, R.raw.splash_big));
	}
}
