package qualavex.hologramlwplite;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Shared state and helpers: logging, the data folders on external storage, file writing, the
 * double tap check and the purchase record.
 */
public class Tools {
	public static final boolean DEBUGGING = BuildConfig.DEBUG;
	
	public static int sdk = 0;
	public static boolean bHud = false;
	public static int iObjectSize = 30;
	public static int iObjectDepth = 30;
	public static boolean bUnlocked = false;
	public static boolean bTransactionsRestored = false;
	
	public static String strExternalDataDir = Environment.getExternalStorageDirectory().toString();
	public static String strHologramDataDir = strExternalDataDir + "/Android/data/qualavex.hologramlwplite/";
	public static String strCacheDir = strHologramDataDir + "cache/";
	public static String strImageCacheDir = strCacheDir + "images/";
	public static String strWebVersionFile = "webversion.txt";
	public static String strWebFileList = "webfilelist.txt";
	
	// A second touch-down counts as a double tap within this time (ms) and distance (px).
	private static final long DOUBLE_TAP_TIME = 500;
	private static final float DOUBLE_TAP_DISTANCE = 60.0f;
	private static long lTapTime = 0;
	private static float fTapX = 0, fTapY = 0;
	
	// The purchase record lives in the app's own preferences file.
	private static final String PURCHASE_PREFS = "purchase";
	private static final String KEY_UNLOCKED = "unlock";
	private static final String KEY_RESTORED = "restored";
	
	public static void stat(String tag, String text) {
		if (DEBUGGING) {
			Log.d(tag, text);
		}
	}
	
	/**
	 * Makes the data, cache and image cache folders. True when all of them exist.
	 */
	public static boolean CreateDataFolders() {
		new File(strImageCacheDir).mkdirs();
		return new File(strHologramDataDir).isDirectory() && new File(strCacheDir).isDirectory()
				&& new File(strImageCacheDir).isDirectory();
	}
	
	public static boolean IsConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
	
	public static void WriteToSDAppend(String strDir, String strFile, String strLine) {
		WriteToSD(strDir, strFile, strLine + "\n", true);
	}
	
	public static void WriteToSDNew(String strDir, String strFile, String strText) {
		WriteToSD(strDir, strFile, strText, false);
	}
	
	private static void WriteToSD(String strDir, String strFile, String strText, boolean bAppend) {
		try {
			FileWriter writer = new FileWriter(new File(strDir, strFile), bAppend);
			writer.write(strText);
			writer.close();
		} catch (IOException e) {
			Log.e("WriteToSD", "Error writing " + strFile + ": " + e.toString());
		}
	}
	
	/**
	 * Reads the decimal digits from iOffset on, as the version number the server sends as text.
	 * For example "12\n" gives 12. No digit gives 0.
	 */
	public static int byteArrayToInt(byte[] buffer, int iOffset) {
		int iValue = 0;
		for (int i = iOffset; i < buffer.length && buffer[i] >= '0' && buffer[i] <= '9'; i++) {
			iValue = iValue * 10 + (buffer[i] - '0');
		}
		return iValue;
	}
	
	public static void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				DeleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}
	
	/**
	 * True for a touch-down soon after and near the previous one. Otherwise this touch becomes the
	 * first tap of a possible pair.
	 */
	public static boolean IsDoubleTap(long lTime, float x, float y) {
		boolean bDoubleTap = lTapTime != 0 && lTime >= lTapTime && lTime - lTapTime <= DOUBLE_TAP_TIME && IsNear(x, y);
		lTapTime = bDoubleTap ? 0 : lTime;
		fTapX = x;
		fTapY = y;
		return bDoubleTap;
	}
	
	/**
	 * A move that leaves the tap spot cancels the pending tap.
	 */
	public static void CheckMovement(float x, float y) {
		if (!IsNear(x, y)) {
			lTapTime = 0;
		}
	}
	
	private static boolean IsNear(float x, float y) {
		return Math.abs(x - fTapX) <= DOUBLE_TAP_DISTANCE && Math.abs(y - fTapY) <= DOUBLE_TAP_DISTANCE;
	}
	
	public static void SavePurchaseXML(Context context) {
		context.getSharedPreferences(PURCHASE_PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_UNLOCKED, true).commit();
	}
	
	public static void RemovePurchaseXML(Context context) {
		context.getSharedPreferences(PURCHASE_PREFS, Context.MODE_PRIVATE).edit().remove(KEY_UNLOCKED).commit();
	}
	
	public static void CheckIfUnlocked(Context context) {
		bUnlocked = context.getSharedPreferences(PURCHASE_PREFS, Context.MODE_PRIVATE).getBoolean(KEY_UNLOCKED, false);
	}
	
	public static void CheckIfTransactionsRestored(Context context) {
		bTransactionsRestored = context.getSharedPreferences(PURCHASE_PREFS, Context.MODE_PRIVATE).getBoolean(KEY_RESTORED, false);
	}
	
	public static void TransactionsRestored(Context context) {
		context.getSharedPreferences(PURCHASE_PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_RESTORED, true).commit();
		bTransactionsRestored = true;
	}
}
