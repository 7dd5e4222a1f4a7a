/*
 * Drives the wallpaper's settings screen, built from an XML preference resource, and keeps three
 * pairs of choices consistent: custom background color, custom background image and the wall
 * texture list exclude each other, as do custom object color, custom object image and the object
 * color list. onCreate looks up the preferences, hands the object list to ExternalModels.Check and
 * attaches click listeners that enable or disable the competing widgets. onResume reloads stored
 * values from the default shared preferences into the widgets and applies the same enable rules
 * again. onDestroy unregisters this activity as a preference change listener.
 */
package qualavex.hologramlwplite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class WallpaperSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Set in onCreate and used by onResume to reach the default shared preferences, so it relies
	 * on onCreate having run first, which the activity lifecycle ensures.
	 */
	private Context context;
	
	/**
	 * Wall texture list, enabled only while neither custom background checkbox is checked.
	 */
	ListPreference listWallTexturePref;
	/**
	 * Looked up by the "oColors" key, and disabled while either custom object checkbox is checked.
	 */
	ListPreference listObjectTexturePref;
	/**
	 * The two background checkboxes disable each other: checking one greys out the other.
	 */
	CheckBoxPreference cbCustomBackgroundColor;
	CheckBoxPreference cbCustomBackgroundImage;
	
	/**
	 * Same pairing for the object: color and image disable each other.
	 */
	CheckBoxPreference cbCustomObjectColor;
	CheckBoxPreference cbCustomObjectImage;
	

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Must run before any findPreference call, or every lookup below returns null and the
		// listener setup fails.
		addPreferencesFromResource(R.xml.wallpaperpreferences);
		
		context = getBaseContext();
		
        ListPreference listPrefObject = (ListPreference)findPreference("oObject");
        listWallTexturePref = (ListPreference)findPreference("s3DWallTexture");
        listObjectTexturePref = (ListPreference)findPreference("oColors");
        
      // Called again in onResume, so whatever it does to the object list is repeated each time the
      // screen returns.
      ExternalModels.Check(getApplicationContext(),listPrefObject);
        
        cbCustomBackgroundColor = (CheckBoxPreference)findPreference("checkboxCustomBackgroundColor");
		cbCustomBackgroundImage = (CheckBoxPreference)findPreference("checkboxCustomBackgroundImage");
		cbCustomObjectColor = (CheckBoxPreference)findPreference("checkboxCustomObjectColor");
		cbCustomObjectImage = (CheckBoxPreference)findPreference("checkboxCustomObjectImage");
		
		 // Preference.performClick toggles the checkbox before calling this listener, so isChecked
		 // already holds the new state. Checking it disables the texture list and the image box,
		 // and unchecking enables both again. Returning true marks the click as handled.
		 cbCustomBackgroundColor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Tools.stat("cbCustomBGColorClick", "cbBGCheck ischecked: "+cbCustomBackgroundColor.isChecked());
		        
		        listWallTexturePref.setEnabled(!cbCustomBackgroundColor.isChecked());
		        cbCustomBackgroundImage.setEnabled(!cbCustomBackgroundColor.isChecked());
				return true;
			}
		});
		 
		 // Mirror of the color listener: checking the image box disables the texture list and the
		 // color box.
		 cbCustomBackgroundImage.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Tools.stat("cbCustomBackgroundImage", "cbObjCheck ischecked: "+cbCustomBackgroundImage.isChecked());
		        
		        listWallTexturePref.setEnabled(!cbCustomBackgroundImage.isChecked());
				cbCustomBackgroundColor.setEnabled(!cbCustomBackgroundImage.isChecked());
				return true;
			}
		});
		 
		 
		 // The list depends on both object boxes. Example: color true and image false gives false
		 // && true, so the list is disabled, and the image box is disabled too.
		 cbCustomObjectColor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Tools.stat("cbCustomObjColorClick", "cbObjCheck ischecked: "+cbCustomObjectColor.isChecked());
		        
		        listObjectTexturePref.setEnabled(!cbCustomObjectColor.isChecked() && !cbCustomObjectImage.isChecked());
				cbCustomObjectImage.setEnabled(!cbCustomObjectColor.isChecked());
				return true;
			}
		});
		 
		 cbCustomObjectImage.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Tools.stat("cbCustomObjectImageClick", "cbObjCustImageCheck ischecked: "+cbCustomObjectImage.isChecked());
		        
		        listObjectTexturePref.setEnabled(!cbCustomObjectColor.isChecked() && !cbCustomObjectImage.isChecked());
				cbCustomObjectColor.setEnabled(!cbCustomObjectImage.isChecked());
				return true;
			}
		});
		 
		 // Sets the starting state from the saved checkbox values. If both were stored as checked,
		 // the color branch wins: the list and image box are disabled and the color box stays
		 // enabled. If neither is checked, only the list is touched and it ends up enabled.
		 if (cbCustomObjectColor.isChecked()){
				listObjectTexturePref.setEnabled(!cbCustomObjectColor.isChecked() && !cbCustomObjectImage.isChecked());
				cbCustomObjectImage.setEnabled(!cbCustomObjectColor.isChecked());
			}
			else if(cbCustomObjectImage.isChecked()){		    			 
				listObjectTexturePref.setEnabled(!cbCustomObjectColor.isChecked() && !cbCustomObjectImage.isChecked());
				cbCustomObjectColor.setEnabled(!cbCustomObjectImage.isChecked());
			}
			else{		    			 
				listObjectTexturePref.setEnabled(!cbCustomObjectColor.isChecked() && !cbCustomObjectImage.isChecked());
			}
		 
		 // Same start-up rule for the background. With neither box checked the wall texture list
		 // is enabled.
		 if (cbCustomBackgroundColor.isChecked()){
				listWallTexturePref.setEnabled(!cbCustomBackgroundColor.isChecked());
				cbCustomBackgroundImage.setEnabled(!cbCustomBackgroundColor.isChecked());
			}
			else if(cbCustomBackgroundImage.isChecked()){		    			 
				listWallTexturePref.setEnabled(!cbCustomBackgroundImage.isChecked());
				cbCustomBackgroundColor.setEnabled(!cbCustomBackgroundImage.isChecked());
			}
			else{		    			 
				listWallTexturePref.setEnabled(!cbCustomBackgroundColor.isChecked());
			}
		 
		 Tools.stat("Wallpaper settings init", "Setting objtexpref: "+!cbCustomObjectColor.isChecked());
			Tools.stat("Wallpaper settings init", "Setting walltexpref: "+!cbCustomObjectColor.isChecked());
			
	}
	
	/**
	 * Runs each time the screen becomes visible and pushes stored values back into the widgets,
	 * with fallbacks for keys that were never saved.
	 */
	protected void onResume() {
		super.onResume();
		
		ListPreference listPrefObject = (ListPreference)findPreference("oObject");
		ExternalModels.Check(getApplicationContext(),listPrefObject);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // "cubetex.obj" is used when no object has been stored yet.
        listPrefObject.setValue(prefs.getString("oObject", "cubetex.obj"));
        ListPreference listPrefColor = (ListPreference)findPreference("oColors");
        // Gets the same default preferences again, so prefs still refers to the same stored
        // values.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        listPrefColor.setValue(prefs.getString("oColors", "red"));
        
        
        
        CheckBoxPreference checkboxObject = (CheckBoxPreference)findPreference("checkboxObject");
        CheckBoxPreference checkboxRotate = (CheckBoxPreference)findPreference("checkboxRotate");
        // Uses the same key as the cbCustomObjectColor field, so the setChecked call below also
        // changes the state tested further down.
        CheckBoxPreference checkboxCustomObjectColor = (CheckBoxPreference)findPreference("checkboxCustomObjectColor");
        SeekBarPreference iObjectDepth = (SeekBarPreference)findPreference("iObjectDepth");        
        SeekBarPreference iObjectSize = (SeekBarPreference)findPreference("iObjectSize");
        SeekBarPreference iObjectLightingAmbient = (SeekBarPreference)findPreference("iObjectLightingAmbient");
        SeekBarPreference iObjectTransparency = (SeekBarPreference)findPreference("iObjectTransparency");
        
        
        checkboxObject.setChecked(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("checkboxObject", true));
        checkboxRotate.setChecked(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("checkboxRotate", false));
        checkboxCustomObjectColor.setChecked(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("checkboxCustomObjectColor", false));
        // Passes the stored value as the progress with a null SeekBar and fromUser false. The
        // defaults 30, 30, 30 and 100 apply when a key is absent.
        iObjectDepth.onProgressChanged(null, PreferenceManager.getDefaultSharedPreferences(context).getInt("iObjectDepth", 30), false);
        iObjectSize.onProgressChanged(null, PreferenceManager.getDefaultSharedPreferences(context).getInt("iObjectSize", 30), false);
        iObjectLightingAmbient.onProgressChanged(null, PreferenceManager.getDefaultSharedPreferences(context).getInt("iObjectLightingAmbient", 30), false);
        iObjectTransparency.onProgressChanged(null, PreferenceManager.getDefaultSharedPreferences(context).getInt("iObjectTransparency", 100), false);
        
        
        // Reapplies the object rule after the reload, this time for both boxes at once. Example:
        // both unchecked gives a true list and two enabled boxes.
        listObjectTexturePref.setEnabled(!cbCustomObjectColor.isChecked() && !cbCustomObjectImage.isChecked());
        cbCustomObjectColor.setEnabled(!cbCustomObjectImage.isChecked());
        cbCustomObjectImage.setEnabled(!cbCustomObjectColor.isChecked());
        
        
        //Background
        
        CheckBoxPreference checkbox3DBackground = (CheckBoxPreference)findPreference("checkbox3DBackground");
        // Same keys as the background fields, so these locals and the fields refer to the same
        // preferences.
        CheckBoxPreference checkboxCustomBackgroundColor = (CheckBoxPreference)findPreference("checkboxCustomBackgroundColor");
        CheckBoxPreference checkboxCustomBackgroundImage = (CheckBoxPreference)findPreference("checkboxCustomBackgroundImage");
        
        ListPreference s3DWallTexture = (ListPreference)findPreference("s3DWallTexture");
        SeekBarPreference iLightingAmbient = (SeekBarPreference)findPreference("iLightingAmbient");
        SeekBarPreference i3DDepth = (SeekBarPreference)findPreference("i3DDepth");        
        
        iLightingAmbient.onProgressChanged(null, PreferenceManager.getDefaultSharedPreferences(context).getInt("iLightingAmbient", 30), false);
	
        i3DDepth.onProgressChanged(null, PreferenceManager.getDefaultSharedPreferences(context).getInt("i3DDepth", 10), false);
        
        // "metal1" is the wall texture used when none is stored.
        s3DWallTexture.setValue(PreferenceManager.getDefaultSharedPreferences(context).getString("s3DWallTexture", "metal1"));
        checkbox3DBackground.setChecked(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("checkbox3DBackground", true));
        
        checkboxCustomBackgroundColor.setChecked(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("checkboxCustomBackgroundColor", false));
        checkboxCustomBackgroundImage.setChecked(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("checkboxCustomBackgroundImage", false));
	
        // Cross-disable from the freshly loaded values: a checked image box disables the color
        // box, and the reverse.
        checkboxCustomBackgroundColor.setEnabled(!checkboxCustomBackgroundImage.isChecked());
        checkboxCustomBackgroundImage.setEnabled(!checkboxCustomBackgroundColor.isChecked());
        
        
        // Sets the wall texture list from the reloaded checkboxes. It stays enabled only when
        // neither custom background option is checked.
        if (cbCustomBackgroundColor.isChecked()){
			listWallTexturePref.setEnabled(!cbCustomBackgroundColor.isChecked());
			cbCustomBackgroundImage.setEnabled(!cbCustomBackgroundColor.isChecked());
		}
		else if(cbCustomBackgroundImage.isChecked()){		    			 
			listWallTexturePref.setEnabled(!cbCustomBackgroundImage.isChecked());
			cbCustomBackgroundColor.setEnabled(!cbCustomBackgroundImage.isChecked());
		}
		else{		    			 
			listWallTexturePref.setEnabled(!cbCustomBackgroundColor.isChecked());
		}
	}

	/**
	 * Empty callback: changes to preferences get no extra handling here.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
		
	}
	
	 /**
	  * Unregisters before super.onDestroy, so the activity is no longer on the shared preferences'
	  * listener list after it is destroyed.
	  */
	 protected void onDestroy() {
	
		 SharedPreferences sp = this.getPreferenceManager().getSharedPreferences();
		 sp.unregisterOnSharedPreferenceChangeListener(this);
		 super.onDestroy();
		 
	    }


}
