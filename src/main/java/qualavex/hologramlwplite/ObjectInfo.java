package qualavex.hologramlwplite;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Describes one hologram object: its download links, the local file names derived from them and
 * whether those files exist.
 */
public class ObjectInfo {
	
	public int id;
	public String strName, strImageFilename, strObjectFilename, strSkinFilename;
	public String strImageLink, strObjectLink, strSkinLink;
	public boolean bImageExists;	// whether hologram's object's image file exists
	public boolean bObjectExists;	// whether hologram's object file exists
	public boolean bSkinExists;		// whether hologram's object's skin file exists
	public boolean bIsNew;			// whether object is new
	
	/**
	 * The file names stay empty and the flags stay false until CheckFilesExist runs.
	 */
	public ObjectInfo(int _id, String _strName, String _strImageLink, String _strObjectLink, String _strSkinLink) {
		id = _id;
		strName = _strName;
		strImageLink = _strImageLink;
		strObjectLink = _strObjectLink;
		strSkinLink = _strSkinLink;
		bImageExists = false;
		bObjectExists = false;
		bSkinExists = false;
		bIsNew = false;
		strImageFilename = "";
		strObjectFilename = "";
		strSkinFilename = "";
		
		Tools.stat("ObjectInfo", "id:" + id + ", name:" + strName + ", strImageLink:" + strImageLink);
	}
	
	public void CheckFilesExist() {
		// Get object file name
		Pattern pattern = Pattern.compile("\\/[^/?]*.obj?");
		// For example, ".../models/android.obj" gives "android.obj".
		Matcher matcher = pattern.matcher(strObjectLink);
		if (matcher.find()) {
			strObjectFilename = (matcher.group().replace("/", ""));
			Tools.stat("strObjectFilename", strObjectFilename);
		}
		
		// Get skin file name
		pattern = Pattern.compile("\\/[^/?]*.\\w*\\?");
		// The skin pattern needs a trailing "?", so a name is taken only from a link with a query
		// string. For example, ".../skin.png?dl=1" gives "skin.png".
		matcher = pattern.matcher(strSkinLink);
		if (matcher.find()) {
			strSkinFilename = matcher.group().replace("?", "");
			strSkinFilename = strSkinFilename.replace("/", "");
			Tools.stat("strSkinFilename", strSkinFilename);
		}
		
		// Get image filename
		pattern = Pattern.compile("\\/[^/?]*.\\w*(\\?|$)");
		// Takes the last path segment, before a query string if there is one. For example,
		// ".../thumb.jpg" and ".../thumb.jpg?dl=1" give "thumb.jpg".
		matcher = pattern.matcher(strImageLink);
		if (matcher.find()) {
			strImageFilename = (matcher.group().replace("/", "").replace("?", ""));
			Tools.stat("strImageFilename", strImageFilename);
		}

		// Check if object file exists
		File fSDFile = new File(Tools.strHologramDataDir + strObjectFilename);
	    // When nothing matched, the name is empty and the directory path itself is checked.
	    bObjectExists = fSDFile.exists();
	    Tools.stat("CheckFilesExist", "strObjectFilename: " + bObjectExists);

	    // Check if skin file exists
	    if (strSkinFilename != "") {
		    // Reached only when a skin name was parsed. Otherwise bSkinExists stays false.
		    File fSDFile1 = new File(Tools.strHologramDataDir + strSkinFilename);
		    bSkinExists = fSDFile1.exists();
		    Tools.stat("CheckFilesExist", "strSkinFilename: " + bSkinExists);
	    }

	    // Check if image file exists
	    File fSDFile2 = new File(Tools.strImageCacheDir + strImageFilename);
	    bImageExists = fSDFile2.exists();
	    Tools.stat("CheckFilesExist", "strImageFilename: " + bImageExists);
	}
}
