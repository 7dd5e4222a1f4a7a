/*
 * Shows an about screen: one text view from the about layout gets a hard-coded version header,
 * changelog and thanks lines. These are followed by the text the layout gave that view and then a
 * block of device details read from android.os.Build and the os.version system property. All work
 * happens once in onCreate, and the other lifecycle overrides only pass through to the superclass.
 * Both fields point at the same view, so the order of steps in onCreate decides the final text.
 */
package qualavex.hologramlwplite;

import android.app.ListActivity;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

/**
 * As a ListActivity, the about layout must contain a ListView with the id android.R.id.list, or
 * setContentView throws; no list adapter is set here.
 */
public class About extends ListActivity {
	/**
	 * tvAbout and tvDeviceInfo are looked up with the same id, so they are two references to one
	 * TextView.
	 */
	TextView tvAbout;
	TextView tvDeviceInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.about);	    

	    tvAbout = (TextView) findViewById(R.id.tText);
	    
	    // Built up one line at a time; each entry starts with a newline and a space so it shows as
	    // an indented list under the heading.
	    String strDeviceInfo = "Device info:"; 
	    // The running VM's os.version property, then Build.VERSION.INCREMENTAL in brackets with no
	    // space before it.
	    strDeviceInfo = strDeviceInfo + "\n OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")"; 
	    // SDK_INT is the integer API level, for example 15 for Android 4.0.3.
	    strDeviceInfo = strDeviceInfo + "\n OS API Level: " + Build.VERSION.SDK_INT;  
	    strDeviceInfo = strDeviceInfo + "\n Device: " + Build.DEVICE; 
	    // Build.MODEL first, then Build.PRODUCT in brackets, matching the label.
	    strDeviceInfo = strDeviceInfo + "\n Model (and Product): " + Build.MODEL + " ("+ Build.PRODUCT + ")";  

	    // Same id as tvAbout. The append below must run before tvAbout.setText, because that call
	    // reads this view's text back and puts it after the changelog.
	    tvDeviceInfo = (TextView) findViewById(R.id.tText);
	    // The first getText returns the text the layout set for tText, so the view now holds that
	    // text, a blank line, then the device info. Traced through the setText below, the final
	    // text is header, changelog, thanks lines, then directly the layout's original text, a
	    // blank line and the device block.
	    tvDeviceInfo.setText(tvDeviceInfo.getText().toString() + "\n\n" + strDeviceInfo);
	    
	    // The changelog is set in front of the device info appended above.
	    // Changelog entries run newest first, so a new version goes directly under the dashed
	    // header line.
	    tvAbout.setText("Hologram Livewallpaper Lite v2.25" +
	    		"\n\n" +
	    		"Please report bugs, issues and suggestions to" +
	    		"\n" +
	    		"developer@mail.example" + 
	    		"\n\n" +
	    		"ChangeLog:"	+
	    		"\n" +
	    		"-----------------"	+
	    		"\n\n" +
	    		"2.25" +
	    		"\n" +	    		
	    		"-Prevent crash when exiting object downloader" + 
	    		"\n" +	 	    		
	    		"-Fix for phones with gyro sensors" + 
	    		"\n" + 
				"2.241" + 
				"\n" + 
				"-More battery usage fixes" +
				"\n" +
				"-Crash fix for download manager" + 
				"\n" +
				"-Improved memory management" + 
				"\n" +
				"-New color selector" + 
				"\n" +
				"2.24" + 
				"\n" + 
				"-Improved battery usage" + 
				"\n" + 
				"\n" + 
				"2.22" +
				"\n" + 
				"-Added option to remove double tap feature" +
				"\n" + 
				"\n" + 
				"2.2" + 
				"\n" + 
				"-Added feature - double tap to change options" + 
				"\n" + 
				"\n" + 
				"2.1.51" + 
				"\n" + 
				"-Corrected market key issues occuring for some regions" + 
				"\n"+  
				"\n"+ 
				"2.1.4" +  
				"\n"+ 
				"-Added option to swap axis for cases where turning device up rotates object left" + 
				"\n"+ 				
				"-Added custom object download manager (Access from Object settings)" +
				"\n"+  
				"-Added fixes for Android 3.2 orientation " + 
				"\n"+ 								 
				"-Added support for ICS android 4.0" + 
				"\n"+ 
				"-Added option to swap axis (for users who experience rotation problems)" + 
				"\n"+ 
				"-Added transparencies from full version" + 
				"\n"+ 
				"-Added custom background images from full version (load from gallery)" +
				"\n"+ 
				"-Added custom custom object textures from full version (load from gallery)" + 
				"\n"+ 
				"-Added custom colors for object textures" + 
				"\n"+ 
				"-Added custom colors for background" + 
				"\n"+  
				"\n"+ 
				"2.1.2" +  
				"\n"+ 
				"-Added option to select custom images from your gallery for objects" + 
				"\n"+ 
				"-Fixed up object1, object2 and object3 textures" + 
				"\n"+
				"-Cleaned up texture selection settings" + 
				"\n"+ 
				"-Reduced minimum wall depth option to 1 (was 10) to allow for shorter scenes" + 
				"\n"+ 
				"-Cleaned up texture management" + 
				"\n"+ 
				"-Fixed honeycomb orientation sensor update speed" + 
				"\n"+ 
				"-Fixed honeycomb orientation axis" + 
				"\n"+ 
				"\n"+ 
				"2.1.1" +  
				"\n"+ 
				"-Minor bug fixes and memory improvements" + 
				"\n"+ 
				"\n"+ 
				"2.1" + 
				"\n"+ 
				"-Added option to select custom backround image from gallery" + 
				"\n"+ 
				"-Added transparency option for object" + 
				"\n"+ 
				"-Addedd custom color option for object" + 
				"\n"+ 
				"-Added custom color option for background" + 
				"\n"+ 
				"-Reset settings to default option now available for object and background" + 
				"\n"+ 
				"-Correction for multi texture loading" + 
				"\n"+ 
				"-Reduced seekbar width to allow smaller screen phones to manage selections easier" + 
				"\n"+ 
				"\n"+ 
				"2.0.1" + 
				"\n"+ 
				"-Corrected typo" + 
				"\n"+ 
				"-Bug fixes" + 
				"\n"+ 
				"\n"+ 
				"2.0.0" + 
				"\n"+ 
				"-New object downloader, access it from wallpaper settings->objects->Download manager" + 
				"\n"+ 
				"-Object loading progress indiciation" + 
				"\n"+ 
				"-Improved lighting" + 
				"\n"+ 
				"-Increased rotation depths to appear more realistic" + 
				"\n"+ 
				"-Rotation speeds tweaked to be more realistic" + 
				"\n"+ 
				"-Fixed honeycomb orientation axis" + 
				"\n"+ 
				"-Improved home screen swiping performance" + 
				"\n"+ 
				"-Small optimizations to graphic performance" + 
				"\n"+ 
				"-Improved memory usage" + 
				"\n"+ 
				"-Added option to set how sensitive or smooth the scene rotatation is" + 
				"\n"+ 
				"-Added options for background lighting and object lighting brightness" + 
				"\n"+ 
				"\n"+ 
				"1.5" + 
				"\n"+ 
				"-Improved sensor/rotation calibration to achieve more realistic 3D" + 
				"\n"+	 
				"-Completely recoded lighting and added brightness option" + 
				"\n"+ 
				"-Corrected honeycomb and tablet orientation axis" + 
				"\n"+ 
				"\n"+ 
				"1.4.1" + 
				"\n"+ 
				"-Fix for older versions [Android 2.1]" + 
				"\n"+ 
				"\n"+ 
				"1.4" + 
				"\n"+ 
				"-Better tablet support" + 
				"\n"+ 
				"-Landscape orientation fixed for tablets and devices" + 
				"\n"+ 
				"-Rotation axis map correctly when using 90 and 270 degree orientation" + 
				"\n"+ 
				"-Option to increase lighting on walls" + 
				"\n"+ 
				"-Smoother home screen swiping" + 
				"\n"+ 
				"-Added 2D wall texture" + 
				"\n"+ 
				"\n"+ 
				"1.31" + 
				"\n"+ 
				"-Corrected axis/rotation issue with some devices" + 
				"\n"+ 
				"-Added more image formats for texture importing" + 
				"\n"+ 
				"\n"+ 
				"1.3" + 
				"\n"+ 
				"-Optimized performance" + 
				"\n"+ 
				"-Added 8 new wall textures" + 
				"\n"+ 
				"\n"+ 
				"1.21" + 
				"\n"+ 
				"-Small bugfix when using color 'none'" + 
				"\n"+ 
				"\n"+ 
				"1.2" + 
				"\n"+ 
				"-Added view rotation [use this if you view your screen sideways but not landscape mode]" + 
				"\n"+ 
				"-Added landscape support [if your home screen is in landscape mode, the screen will be rotated]" + 
				"\n"+ 
				"-Added support to apps2sd, you can now move the application to your sdcard [Froyo/2.2+]" + 
				"\n"+ 
				"-Objects and skins can now be loaded from the SDCard" + 
				"\n"+ 
				"-Added link to download additional object in settings" + 
				"\n"+ 
				"Instructions for downloading objects or converting your own models now available on website" + 
				"\n"+ 
				"\n"+ 
				"1.0.1" + 
				"\n"+ 
				"-Bug fixes" + 
				"\n"+ 
				"-Added globe skin as sphere's default" +
				"\n"+ 
				"-Added 2 new models, dog and chihuahua" +
				"\n"+ 
				"\n"+ 
				"1.0.0" +
				"\n"+ 
				"-Initial release" +
				"\n"+ 
				"\n"+ 
				"------------------" +
				"\n"+ 
				"\n"+ 
				"Thanks to:" +
				"\n"+ 
				"-ModelerOne from Blendswap.com for supplying the Android model" +
				"\n"+ 
				"-ModelerTwo for supplying the Chihuahua model" +
				tvDeviceInfo.getText());
		}

		/**
		 * onStop, onResume, onPause and onDestroy only call the superclass and add no behaviour,
		 * so nothing in them affects the text set in onCreate.
		 */
		@Override
		protected void onStop() {
			super.onStop();
		}

		@Override
		protected void onResume() {
			super.onResume();
		}

		@Override
		protected void onPause() {
			super.onPause();
		}

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	    }
}
