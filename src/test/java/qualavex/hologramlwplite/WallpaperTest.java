/*
 * Runs MyWallpaperService's engine and MyRenderer on the GPU from StandInGpu, and checks the
 * recorded GL and EGL calls instead of pixels. The tests cover five things: the model chosen in
 * shared preferences is drawn, frames stop while the wallpaper is hidden, EGL is terminated once
 * on destroy, the same model name keeps the loaded model, and a window surface that cannot be made
 * is given up. A further test checks that orientation readings move the camera, with and without
 * swapped axes.
 */
package qualavex.hologramlwplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.StandInGpu;
import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	// A tetrahedron: four faces, twelve indices.
	static final String TETRAHEDRON = "v 0.0 0.0 0.0\nv 1.0 0.0 0.0\nv 0.0 1.0 0.0\nv 0.0 0.0 1.0\n"
			+ "f 1//1 3//1 2//1\nf 1//1 2//1 4//1\nf 1//1 4//1 3//1\nf 2//1 3//1 4//1\n";
	private Context context;

	@Before
	public void setUp() {
		context = TestSupport.setUp();
	}

	/**
	 * glDrawElements takes the mode, then the index count, so args[1] is the number of indices
	 * drawn. The result is 0 before any draw.
	 */
	private static int lastIndexCount() {
		Object[] args = StandInGpu.last("glDrawElements");
		return args == null ? 0 : (Integer) args[1];
	}

	@Test
	public void drawsTheModelChosenInTheSettingsWhileVisible() throws Exception {
		String strModel = TestSupport.write(Tools.strHologramDataDir + "tetra.obj", TETRAHEDRON).getPath();
		WallpaperService.Engine engine = Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
		TestSupport.show(engine);
		// The default model is an octahedron from the assets.
		TestSupport.await(() -> lastIndexCount() == 24);
		// glViewport takes x, y, width and height, so [2] is the 480 width from TestSupport.show.
		assertEquals(480, StandInGpu.last("glViewport")[2]);

		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("oObject", strModel).commit();
		// The engine reloads the model once the preference changes. The tetrahedron's four faces
		// of three indices give 12.
		TestSupport.await(() -> lastIndexCount() == 12);
		assertTrue(StandInGpu.count("glDrawArrays") > 0);	// the background box

		engine.onVisibilityChanged(false);
		// The first pause lets a frame already in progress finish. The count must then stay flat
		// through the second pause; at about 16 ms per swap, a running loop would add about a
		// dozen frames.
		Thread.sleep(200);
		int iFrames = StandInGpu.count("eglSwapBuffers");
		Thread.sleep(200);
		assertEquals(iFrames, StandInGpu.count("eglSwapBuffers"));
		engine.onVisibilityChanged(true);
		TestSupport.await(() -> StandInGpu.count("eglSwapBuffers") > iFrames);

		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		engine.onDestroy();
		// eglTerminate must be called exactly once.
		assertEquals(1, StandInGpu.count("eglTerminate"));
	}

	/**
	 * Draws a frame and reads the last glMultMatrixf argument as a column-major view matrix with
	 * rotation R and translation t. The eye position is -Rᵀt, so each coordinate c is minus column
	 * c of R dotted with t.
	 */
	private static float[] eye(GL10 gl, MyRenderer renderer) {
		renderer.onDrawFrame(gl);
		float[] m = (float[]) StandInGpu.last("glMultMatrixf")[0];
		float[] eye = new float[3];
		for (int c = 0; c < 3; c++) {
			eye[c] = -(m[c * 4] * m[12] + m[c * 4 + 1] * m[13] + m[c * 4 + 2] * m[14]);
		}
		return eye;
	}

	private MyRenderer renderer(boolean bSwapAxis) {
		// Only the model name and the swap flag vary. The other SetPreferences arguments are the
		// same fixed values in every test.
		return setPreferences(new MyRenderer(context), "android.obj", bSwapAxis);
	}

	private static MyRenderer setPreferences(MyRenderer renderer, String strObject, boolean bSwapAxis) {
		renderer.SetPreferences(false, false, strObject, true, 30, 10, 30, "metal1", "Default", false,
				30, 30, 1, false, 100, 0, 0, false, false, "", false, false, "", bSwapAxis, true);
		return renderer;
	}

	@Test
	public void sameModelNameKeepsTheLoadedModel() {
		MyRenderer renderer = renderer(false);
		Custom custom = renderer.custom;
		// new String gives a separate object with the same text, so assertSame shows the model
		// name is compared by content: an equal name keeps the loaded Custom.
		setPreferences(renderer, new String("android.obj"), false);
		assertSame(custom, renderer.custom);
	}

	@Test(timeout = 10000)
	public void windowSurfaceThatCannotBeMadeIsGivenUp() {
		// Every EGL call on this proxy returns null, so creating the surface cannot succeed. The
		// timeout fails the test if the factory keeps retrying instead of returning null.
		EGL10 egl = (EGL10) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {EGL10.class},
				(proxy, method, args) -> null);
		assertNull(new DefaultWindowSurfaceFactory().createWindowSurface(egl, null, null, null));
	}

	@Test
	public void cameraFollowsTheOrientationSensor() {
		GL10 gl = (GL10) StandInGpu.gl();
		MyRenderer plain = renderer(false);
		MyRenderer swapped = renderer(true);
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// azimuth, pitch -31 and roll 61 degrees
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] {0, -31, 61}).build());

		// Roll tilts the camera sideways, pitch up; the first frame averages with two zero readings.
		float[] eye = eye(gl, plain);
		// Both expected eye positions lie about 10 from the origin: 0.8716² + 0.5814² + 9.9447² ≈
		// 100, and the swapped case gives 0.4653² + 1.1609² + 9.9219² ≈ 100.
		assertEquals(0.8716f, eye[0], 1e-3f);
		assertEquals(0.5814f, eye[1], 1e-3f);
		assertEquals(9.9447f, eye[2], 1e-3f);

		// Swapped axes: pitch turns the camera sideways and roll up.
		eye = eye(gl, swapped);
		assertEquals(0.4653f, eye[0], 1e-3f);
		assertEquals(-1.1609f, eye[1], 1e-3f);
		assertEquals(9.9219f, eye[2], 1e-3f);
	}
}
