/*
 * Adds models found in the app's external storage folder to an object ListPreference, after the
 * built-in models from resources. It acts only when Tools.bUnlocked is set and storage is mounted.
 * Otherwise, or when no models are found, the preference keeps its current entries.
 * getExtModelList collects the model names and ConvertToArray turns that list into an array.
 */
package qualavex.hologramlwplite;

import android.content.Context;
import android.os.Environment;
import android.preference.ListPreference;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExternalModels { 
	
	
	public static void Check(Context context, ListPreference listPrefObject) {
		boolean bUnlocked = Tools.bUnlocked;
		
		try{
			if (bUnlocked && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){  		 
				// For example <external storage>/Android/data/qualavex.hologramlwplite.
				String sExtDir = Environment.getExternalStorageDirectory() + "/Android/data/" + "qualavex.hologramlwplite"; //external storage path/package name
				
				File dir = new File(sExtDir);
				if(dir.exists() && dir.isDirectory()) {
					String[] aExtModelArray = getExtModelList(dir);
					int iExtModelCount = aExtModelArray.length;
					
					// Labels are "SD: " plus the name, and values are Tools.strHologramDataDir +
					// name + ".obj", so a model "dog" gets the value strHologramDataDir +
					// "dog.obj".
					if (iExtModelCount > 0) {
						//external models found on SDCard, add them to object list
						String[] aObjectArray = context.getResources().getStringArray(R.array.aObject);
						// Values are read at the same index as the labels, so aObjectValues needs
						// at least as many items as aObject; otherwise the exception is caught and
						// logged and the preference is left unchanged.
						String[] aObjectEntriesArray = context.getResources().getStringArray(R.array.aObjectValues);
						int iIntModelCount = aObjectArray.length;
	
						int iNewSize = iExtModelCount + iIntModelCount;
						
						CharSequence[] entries = new CharSequence[iNewSize];
						CharSequence[] entryValues = new CharSequence[iNewSize];
						
						//Set internal models to list
						for (int i=0; i < iIntModelCount; i++) {
							entries[i] = aObjectArray[i]; 
							entryValues[i] = aObjectEntriesArray[i]; 
						}
		
						//Set external models to list	
						for (int i=0; i < iExtModelCount; i++) {
							entries[i + iIntModelCount] = "SD: " + aExtModelArray[i]; 
							entryValues[i + iIntModelCount] = Tools.strHologramDataDir + aExtModelArray[i] + ".obj"; 
						}
		
						listPrefObject.setEntries(entries);
						listPrefObject.setEntryValues(entryValues);  
					}
				}
			}
		}
		catch(Exception e)
		{
			Log.e("External Models", "Error occurred: " + e.toString());
		}
	}
		
	public static String[] getExtModelList(File dir){
		List<String> lModels = new ArrayList<String>();
		
		// dir must be an existing directory, which Check ensures, because listFiles gives null
		// otherwise; the folder is listed twice through the same ObjFilter.
		if (dir.listFiles(new ObjFilter()).length > 0)
		{
		    for (File file : dir.listFiles(new ObjFilter()))
		    {
		    	// Only the ending ".obj" is cut, so "a.obj.obj" becomes "a.obj".
		    	lModels.add(file.getName().substring(0, file.getName().length() - ".obj".length())); 
		    }
		}
		 
		return ConvertToArray(lModels);
	}
	
	//ArrayList to String array
	private static String[] ConvertToArray(List<String> lModels) {
		String[] aTemp;
	    aTemp = new String[lModels.size()];  //set its size and initialize all elements with null

	    for (int i=0; i < lModels.size(); i++){
	    	aTemp[i] = lModels.get(i);
	    }
	    
	    return aTemp;
	}   
 }
