/*
 * Exercises the double-tap panel end to end. Touches on a created engine start the HUD service
 * only when the double-tap setting is on. The panel's bars feed the renderer's scale and height.
 * Its reset and close buttons store the bar values in the default preferences, and close also
 * stops the service. The last test drives Tools.IsDoubleTap directly, covering time, distance and
 * movement.
 */
package qualavex.hologramlwplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HudTest {
	private Context context;

	@Before
	public void setUp() {
		context = TestSupport.setUp();
	}

	/**
	 * Each call delivers a single touch-down; the engine itself decides whether two of them make a
	 * double tap.
	 */
	private static void tap(MyWallpaperService.MyEngine engine, float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void doubleTapOpensThePanelWhoseBarsResizeTheModel() throws Exception {
		Application app = (Application) context;
		// With the setting off, even two touches on the same spot start nothing.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("checkboxDbltap", false).commit();
		MyWallpaperService.MyEngine engine = (MyWallpaperService.MyEngine) Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
		tap(engine, 100, 200);
		tap(engine, 100, 200);
		assertNull(shadowOf(app).getNextStartedService());

		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("checkboxDbltap", true).commit();
		tap(engine, 100, 200);
		assertNull(shadowOf(app).getNextStartedService());
		// The second touch is 5 px off in each axis, well inside the 60 px limit, so it opens the
		// HUD and sets Tools.bHud.
		tap(engine, 105, 195);
		assertEquals(HUD.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(Tools.bHud);

		HUD hud = Robolectric.setupService(HUD.class);
		// The size bar starts from Tools.iObjectSize, whose default is 30.
		assertEquals(30, HUD.sbSize.getProgress());
		HUD.sbSize.setProgress(60);
		HUD.sbDepth.setProgress(40);
		TestSupport.show(engine);
		// A size of 60 is expected to give scale 2.0, and a depth of 40 a height of 10.0, once the
		// engine is visible and drawing.
		TestSupport.await(() -> engine.renderer.objScale == 2.0f && engine.renderer.objZHeight == 10.0f);
		engine.onDestroy();
		hud.onDestroy();
		// Destroying the HUD clears the flag again.
		assertFalse(Tools.bHud);
	}

	@Test
	public void closeStoresTheBarsAndResetSetsThemBack() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Reset puts the bars back to these values, so they are set first because an earlier test
		// may have changed them.
		Tools.iObjectSize = 30;
		Tools.iObjectDepth = 30;
		HUD hud = Robolectric.setupService(HUD.class);
		HUD.sbSize.setProgress(45);
		HUD.sbDepth.setProgress(20);
		hud.tvResetButton.performClick();
		assertEquals(30, HUD.sbSize.getProgress());
		assertEquals(30, prefs.getInt("iObjectSize", 0));
		assertEquals(30, prefs.getInt("iObjectDepth", 0));

		HUD.sbSize.setProgress(45);
		HUD.sbDepth.setProgress(20);
		// Close stores the current bars (45 and 20) and stops the HUD service.
		hud.tvCloseButton.performClick();
		assertEquals(45, prefs.getInt("iObjectSize", 0));
		assertEquals(20, prefs.getInt("iObjectDepth", 0));
		assertEquals(HUD.class.getName(),
				shadowOf((Application) context).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void onlyASecondTouchSoonAfterAndNearTheFirstIsADoubleTap() {
		// A minute in the past keeps every time nonzero, since a stored tap time of 0 means no
		// pending tap.
		long t = System.currentTimeMillis() - 60000;
		assertFalse(Tools.IsDoubleTap(t, 100, 100));
		// 300 ms later and 20 px by 10 px away, inside the 500 ms and 60 px limits.
		assertTrue(Tools.IsDoubleTap(t + 300, 120, 90));
		// a third touch starts a new pair
		assertFalse(Tools.IsDoubleTap(t + 400, 120, 90));
		// too slow
		assertFalse(Tools.IsDoubleTap(t + 1000, 120, 90));
		// too far
		assertFalse(Tools.IsDoubleTap(t + 1100, 300, 90));
		// moved away between the two touches
		Tools.CheckMovement(400, 90);
		// The move to x 400 is 100 px from the pending tap at x 300, which clears it. This touch,
		// though near and only 100 ms later, therefore starts a new pair.
		assertFalse(Tools.IsDoubleTap(t + 1200, 300, 90));
	}
}
