package qualavex.hologramlwplite;

import android.os.Environment;
import android.preference.PreferenceGroup;
import android.service.wallpaper.WallpaperService;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import javax.microedition.khronos.egl.StandInGpu;

/**
 * The start: does the host's part as Android would. It runs the wallpaper for a moment on the
 * stand-in GPU, then opens its settings screen. Run it with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void run() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WallpaperService.Engine engine = Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
		TestSupport.show(engine);
		Thread.sleep(2000);
		Object[] draw = StandInGpu.last("glDrawElements");
		System.out.println("frames drawn: " + StandInGpu.count("eglSwapBuffers"));
		System.out.println("object's last glDrawElements index count: " + (draw == null ? 0 : draw[1]));
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		engine.onDestroy();

		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
		int iPreferences = 0;
		for (int i = 0; i < rows.getCount(); i++) {
			if (!(rows.getItem(i) instanceof PreferenceGroup)) {
				iPreferences++;
			}
		}
		System.out.println("settings screen shows " + iPreferences + " preferences");
	}
}
