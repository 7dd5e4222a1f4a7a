/*
 * Starts the About activity and reads its text view, checking the text three ways: the version
 * prefix, the changelog heading and the device's API level.
 */
package qualavex.hologramlwplite;

import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void showsVersionChangelogAndDeviceInfo() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		String strText = ((TextView) about.findViewById(R.id.tText)).getText().toString();
		assertTrue(strText.startsWith("Hologram Livewallpaper Lite v2.25"));
		assertTrue(strText.contains("ChangeLog:"));
		// The expected level comes from Build at run time, so the check holds on any SDK level the
		// test runs at.
		assertTrue(strText.contains("OS API Level: " + Build.VERSION.SDK_INT));
	}
}
