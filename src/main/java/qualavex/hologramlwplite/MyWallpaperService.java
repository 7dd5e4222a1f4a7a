/*
 * Supplies a live wallpaper whose engine renders continuously over OpenGL with a MyRenderer. The
 * engine forwards pause, resume, close, touch and home-screen offset events to the renderer.
 * Whenever any setting changes, it rereads every setting from the default shared preferences and
 * passes them all to the renderer at once. Destroying the engine releases the renderer and shuts
 * down the shared OrientationManager.
 */
package qualavex.hologramlwplite;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

public class MyWallpaperService extends GLWallpaperService {

	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new MyEngine();
	}

	/**
	 * Listens to preference changes, so edits made elsewhere in the app, including the HUD panel,
	 * reach the renderer while the wallpaper runs.
	 */
	class MyEngine extends GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener {

		MyRenderer renderer;
		private SharedPreferences mPrefs;
		
		public MyEngine() {	
			super();
			
			renderer = new MyRenderer(getApplicationContext());
			setRenderer(renderer);
			setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			setTouchEventsEnabled(true);
			mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			
			// A null key loads every setting once at startup, since the handler ignores the key
			// and rereads them all.
			onSharedPreferenceChanged(mPrefs, null);
		}

		@Override
		public void onPause() {
			super.onPause();
			renderer.Pause();
		}

		@Override
		public void onClose() {
			super.onClose();
			renderer.Pause();
			renderer.Destroy();
		}

		@Override
		public void onResume() {
			super.onResume();
			renderer.Resume();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Unregistered first, so no preference change reaches the renderer after it is
			// released.
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			
			if(renderer != null) {
				renderer.release();
			}
			// Nulling the field makes onSharedPreferenceChanged skip SetPreferences from this
			// point on.
			renderer = null;
			// OrientationManager is static, so this stops the sensor listener and clears its state
			// for the whole process.
			OrientationManager.Destroy();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			renderer.DoTouchEvent(event);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			renderer.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Reads from mPrefs rather than the parameter and ignores the key, so each change
			// re-sends all 25 values.
			boolean b3DBackground = mPrefs.getBoolean("checkbox3DBackground", true);
			boolean bShowObject = mPrefs.getBoolean("checkboxObject", true);
			String sObject = mPrefs.getString("oObject", "android.obj");
			boolean bOrientation = mPrefs.getBoolean("checkboxOrientation", true);
			// Depth and size default to 30, the same values the HUD reset button writes.
			int iObjectDepth = mPrefs.getInt("iObjectDepth", 30);
			int i3DDepth = mPrefs.getInt("i3DDepth", 10);
			int iObjectSize = mPrefs.getInt("iObjectSize", 30);
			boolean bRotate = mPrefs.getBoolean("checkboxRotate", false);
			String s3DWallTexture = mPrefs.getString("s3DWallTexture", "metal1");
			String sObjectTexture = mPrefs.getString("oColors", "Default");
			int iWallLighting = mPrefs.getInt("iLightingAmbient", 30);
			int iObjectLighting = mPrefs.getInt("iObjectLightingAmbient", 30);
			// Sensitivity is stored as a string, so a value that is not a whole number makes
			// Integer.valueOf throw NumberFormatException.
			int iSensitivity = Integer.valueOf(mPrefs.getString("oSensitivity", "1"));
			boolean bInverted = mPrefs.getBoolean("checkboxInverted", false);
			int iObjectTransparency = mPrefs.getInt("iObjectTransparency", 100);
			int iBackgroundColor = mPrefs.getInt("iBackgroundColor", Color.BLUE);
			int iObjectColor = mPrefs.getInt("iObjectColor", Color.RED);
			boolean checkboxCustomBackgroundColor = mPrefs.getBoolean("checkboxCustomBackgroundColor", false);
			boolean checkboxCustomObjectColor = mPrefs.getBoolean("checkboxCustomObjectColor", false);
			String customBackgroundImage = mPrefs.getString("customBackgroundImage", "");
			String customObjectImage = mPrefs.getString("customObjectImage", "");
			boolean checkboxCustomBackgroundImage = mPrefs.getBoolean("checkboxCustomBackgroundImage", false);
			boolean checkboxCustomObjectImage = mPrefs.getBoolean("checkboxCustomObjectImage", false);
			boolean checkboxSwapAxis = mPrefs.getBoolean("checkboxSwapAxis", false);
			boolean checkboxDbltap = mPrefs.getBoolean("checkboxDbltap", true);
			
			Tools.stat("MyWallpaperServivce.onSharedPrefChange", "Setting preferences");
			if (renderer != null) {
				renderer.SetPreferences(
					b3DBackground, bShowObject, sObject,
					bOrientation, iObjectDepth, i3DDepth, iObjectSize, s3DWallTexture,
					sObjectTexture, bRotate, iWallLighting, iObjectLighting, iSensitivity,
					bInverted, iObjectTransparency, iBackgroundColor, iObjectColor,
					checkboxCustomBackgroundColor, checkboxCustomObjectColor, customBackgroundImage,
					checkboxCustomBackgroundImage, checkboxCustomObjectImage, customObjectImage,
					checkboxSwapAxis, checkboxDbltap
				);
			}
		}
	}
}
