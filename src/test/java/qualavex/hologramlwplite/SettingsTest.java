/*
 * Tests WallpaperSettings. Checking the custom background colour disables the wall-texture and
 * background-image options and saves the choice. Two rows open Main and About. A model file on
 * external storage joins the oObject list only after the unlock purchase. Each test starts from
 * TestSupport.setUp with emptied storage and no purchase.
 */
package qualavex.hologramlwplite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Context context;

	@Before
	public void setUp() {
		context = TestSupport.setUp();
	}

	/** Clicks the preference's row, as a finger would. */
	static void click(WallpaperSettings settings, String strKey) {
		// Finds the row by identity with findPreference's result, then clicks it through the list
		// view, so the preference's own click handling runs. A key whose preference is not in the
		// root adapter's rows fails with an AssertionError.
		ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == settings.findPreference(strKey)) {
				settings.getListView().performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row for " + strKey);
	}

	@Test
	public void customBackgroundColourTurnsTheWallTextureAndImageOff() {
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		assertTrue(settings.findPreference("s3DWallTexture").isEnabled());
		// The summary shows the stored object size, "30".
		assertEquals("30", settings.findPreference("iObjectSize").getSummary());

		click(settings, "checkboxCustomBackgroundColor");
		assertFalse(settings.findPreference("s3DWallTexture").isEnabled());
		assertFalse(settings.findPreference("checkboxCustomBackgroundImage").isEnabled());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("checkboxCustomBackgroundColor", false));

		click(settings, "downloadManager");
		assertEquals(Main.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		click(settings, "about");
		assertEquals(About.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Builds a new activity on each call, so the list reflects the storage and unlock state at
	 * that moment.
	 */
	private static CharSequence[] models() {
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		return ((ListPreference) settings.findPreference("oObject")).getEntryValues();
	}

	@Test
	public void modelsOnTheCardAreListedOnceTheUnlockIsBought() throws Exception {
		String strModel = TestSupport.write(Tools.strHologramDataDir + "dog.obj", WallpaperTest.TETRAHEDRON).getPath();
		// Before the unlock, only the two built-in models are offered, even though dog.obj is
		// already on the card.
		assertArrayEquals(new String[] {"android.obj", "cubetex.obj"}, models());

		// ResponseHandler passes answers only to a registered observer, so Main is started before
		// the purchase is reported. With no active network, Main gets no network connection.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(Main.class).setup();
		ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, "unlock", 0, null);
		TestSupport.await(() -> Tools.bUnlocked);

		assertArrayEquals(new String[] {"android.obj", "cubetex.obj", strModel}, models());
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		// The SD model's label is "SD: " followed by the file name without its extension.
		assertEquals("SD: dog", ((ListPreference) settings.findPreference("oObject")).getEntries()[2]);
	}
}
