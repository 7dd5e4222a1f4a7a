package qualavex.hologramlwplite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.egl.StandInGpu;

/**
 * What each test starts from, as a phone would give it: external storage mounted at one folder
 * for the whole run (Tools keeps its paths in static fields), emptied for each test; an
 * orientation sensor; no purchase; the stand-in GPU's counts cleared.
 */
class TestSupport {
	static final Path EXTERNAL = createExternal();

	private static Path createExternal() {
		try {
			return Files.createTempDirectory("external");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static Context setUp() {
		ShadowEnvironment.setExternalStorageDirectory(EXTERNAL);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (File child : EXTERNAL.toFile().listFiles()) {
			Tools.DeleteRecursive(child);
		}
		Context context = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		OrientationManager.Destroy();
		Tools.CheckIfUnlocked(context);
		Tools.bHud = false;
		StandInGpu.reset();
		return context;
	}

	/** Hands the engine its own surface, 480x800, and shows it, as Android does. */
	static void show(WallpaperService.Engine engine) {
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		engine.onVisibilityChanged(true);
	}

	static File write(String strPath, String strText) throws IOException {
		File file = new File(strPath);
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(strText);
		writer.close();
		return file;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not reached in time");
	}
}
