/*
 * Lets the user browse a list of downloadable objects one at a time, showing each object's preview
 * image in a carousel of three image views, and lets them download, select or delete an object's
 * files. At creation it shows the object list cached on external storage. A background thread then
 * compares the server's content version with the stored one, merges in any new objects, and
 * downloads missing previews. Views touched from that thread are changed through handlers that run
 * on the UI thread. Downloading and selecting need the unlocked state, which in-app billing
 * callbacks keep current; otherwise they start a purchase of the "unlock" item. CleanUp sets a
 * cancel flag that stops image downloads between reads.
 */
package qualavex.hologramlwplite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements Runnable so that GetContent can start a worker thread on the activity itself; run is
 * that thread's entry point.
 */
public class Main extends ListActivity implements Runnable {
    /**
     * Dialog ids passed to showDialog and turned into dialogs by onCreateDialog.
     */
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    
	/**
	 * Request code for the download activity; onActivityResult ignores results that carry any
	 * other code.
	 */
	protected static final int SUB_ACTIVITY_REQUEST_CODE = 1337;
    /**
     * Sent as the developer payload with each purchase request in StartBillingProcess.
     */
    private String mPayloadContents = null;
    private BillingService mBillingService;
    private DungeonsPurchaseObserver mDungeonsPurchaseObserver;

	
	/**
	 * Scratch reference shared by ProcessWebFileList, the current-image handler and the download
	 * listener; each assigns it before reading it.
	 */
	ObjectInfo ObjectInfoTmp;
	
	ProgressBar pbar1;
	RelativeLayout reslayout;
	TextView tvPosition;
    ImageButton ibtnSelect;
    ImageButton ibtnDownload;
    ImageButton ibtnPrev;
    ImageButton ibtnNext;
    ImageButton ibtnNew;
    /**
     * Raw lines of the object list, read from the cached file or from the server;
     * ProcessWebFileList parses each line into an object.
     */
    List<String> lWebFileList;
    /**
     * Objects in carousel order; iCurrentlyViewing is an index into this list.
     */
    ArrayList<ObjectInfo> lObjects;
    
    Context context;
    Bitmap bMap;
    Bitmap bBmapDownloading;
    TextView tvObject;
    
    /**
     * Three views whose roles as previous, current and next rotate through iPrev, iCurrent and
     * iNext, so a flip only has to load one new image.
     */
    ImageView[] iView;
    
    ObjectInfo oiPrev;
    ObjectInfo oiNext;
    
    /**
     * The version file is fetched on every content check; the file list is fetched only when that
     * version calls for a refresh.
     */
    String WEB_VERSION_URL = "https://models.example/downloadmodels/webversion.txt?attredirects=0&d=1";
    String WEB_FILELIST_URL = "https://models.example/downloadmodels/webfilelist.txt?attredirects=0&d=1";
    
    /**
     * Local copies of the View visibility constants, used throughout.
     */
    int INVISIBLE = View.INVISIBLE;
    int VISIBLE = View.VISIBLE;
    /**
     * Result of ProcessWebFileList's search for an object that already has the same name.
     */
    boolean bFound=false;
    /**
     * Set to true just before the activity finishes on select or exit.
     */
    boolean bPause=false;
    /**
     * Makes restoreDatabase ask for a restore even after transactions were already restored; it is
     * reset as soon as the request is made.
     */
    boolean bForceRestore = false;
	/**
	 * 0 while downloads may run, 1 after CleanUp; DownloadMissingImages checks it before each
	 * image and after each read.
	 */
	private int iCancelThreads = 0;
	/**
	 * Both handlers are created with the activity on the main thread, so anything posted to them
	 * runs on the UI thread; mHandler is replaced in onCreate and handed to the purchase observer.
	 */
	private Handler mHandler = new Handler();
	private Handler mThreadHandler = new Handler();

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        context = getApplicationContext();
        bPause=false;
        iView = new ImageView[3];
		iCancelThreads = 0;
		// Decoded first because every view shows this placeholder until a real preview has been
		// cached.
		LoadDownloadingBitmap();
		iCurrentlyViewing = 0;
        
    	// Without mounted external storage nothing below runs: the list is not created, no
    	// listeners are wired and billing is not set up; only a toast is shown.
    	if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
    		// The list has to exist before LoadExistingData and the worker thread add to it.
    		lObjects = new ArrayList<ObjectInfo>();
    		
            //INITIALIZE BUTTONS AND ACTIONLISTENERS
    		tvObject = (TextView)findViewById(R.id.tvObjectName);
    		ibtnNext = (ImageButton)findViewById(R.id.ibtnRight);
    		ibtnNext.setOnClickListener(mbtnNextListener);
    		ibtnPrev = (ImageButton)findViewById(R.id.ibtnLeft);
    		ibtnPrev.setOnClickListener(mbtnPrevListener);
            
    		ibtnDownload = (ImageButton)findViewById(R.id.btnDownload);
    		ibtnDownload.setOnClickListener(mbtnDownloadListener);
    		
    		iView[0] = (ImageView)findViewById(R.id.imageView0);
    		iView[1] = (ImageView)findViewById(R.id.imageView1);
    		iView[2] = (ImageView)findViewById(R.id.imageView2);
    		ibtnNew = (ImageButton)findViewById(R.id.btnNew);
    		
    		ibtnSelect = (ImageButton)findViewById(R.id.btnSelect);
    		ibtnSelect.setOnClickListener(mbtnSelectListener);
    		
    		tvPosition = (TextView)findViewById(R.id.tvPosition);
    		
    		pbar1 = (ProgressBar)findViewById(R.id.progress1);
    		// The progress bar stays visible until GetContentThread hides it at its end;
    		// bringToFront keeps it above the image views.
    		pbar1.setVisibility(VISIBLE);
    		pbar1.bringToFront();
    		
    		// All three views start on the placeholder so a flip before any preview is cached
    		// shows it rather than an empty view.
    		iView[0].setImageBitmap(bBmapDownloading);
    		iView[1].setImageBitmap(bBmapDownloading);
    		iView[2].setImageBitmap(bBmapDownloading);
    		
    		reslayout = (RelativeLayout)findViewById(R.id.relLayout);
    		
    		if (reslayout == null)
    		{
    			Tools.stat("INIT", "reslout is NULL");
    		}
    		else
    		{
    			Tools.stat("INIT", "reslout is not null");
    		}
    		
    		
    		//INITIALIZE ALL VISIBILITY
    		ibtnPrev.setVisibility(INVISIBLE);
    		ibtnNext.setVisibility(INVISIBLE);
    		ibtnDownload.setVisibility(INVISIBLE);
    		ibtnSelect.setVisibility(INVISIBLE);
    		ToggleNewButton(false);
    		//MARKET API BILLING CHECK
        	Tools.stat("Main.OnCreate", "Do Market Stuff - check billing supported");
            
            // The observer posts its callbacks to this handler, so billing results reach the UI
            // thread.
            mHandler = new Handler();
            // Create a Purchase Observer and Register with Observable
            mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(mHandler);
            mBillingService = new BillingService();
        	mBillingService.setContext(this);
            // Registered here so the answer to the support check below can arrive; onStart and
            // onStop register and unregister it again later.
            ResponseHandler.register(mDungeonsPurchaseObserver);
            
            // Check if Billing is supported
            if (!mBillingService.checkBillingSupported()) {
                showDialog(DIALOG_CANNOT_CONNECT_ID);
            }
            else
            {
            	Tools.stat("Main.OnCreate", "BILLING SUPPORTED");
            }
            // Sets the download button art from the unlock state already recorded, before any
            // purchase reply arrives.
            CheckIfUnlocked();
            if (Tools.CreateDataFolders())
            {//WITHOUT DATASTORAGEFOLDER, NO CACHE!
            	// The cached list is shown first, so objects appear even without a connection.
            	LoadExistingData();
            	//CHECK IF NEW VERSION AVAILABLE
            	iStoredVersion = GetStoredVersion();
                Toast.makeText(context, "Checking for new objects", Toast.LENGTH_SHORT).show();
            	if (Tools.IsConnected(context))
            	{
            		Tools.stat("onCreate", "Connected, getting content files");
            		GetContent();
            	}
            	else
            	{
                	Toast.makeText(context, "No internet connection detected", Toast.LENGTH_LONG).show();
            	}
            }
            else
            {
            	Toast.makeText(context, "Error accessing SDCard", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
        	Toast.makeText(context, "No sdcard detected", Toast.LENGTH_LONG).show();
        }
    }
	
	/**
	 * Tools.CheckIfUnlocked updates Tools.bUnlocked; the button background then shows whether a
	 * tap downloads the object or starts the purchase.
	 */
	private void CheckIfUnlocked() {
		Tools.CheckIfUnlocked(context);
		if (Tools.bUnlocked)
		{
			ibtnDownload.setBackgroundResource(R.drawable.download_button);
		}
		else
		{
			ibtnDownload.setBackgroundResource(R.drawable.unlock_button);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a successful return with data from the download activity changes anything; a cancel
		// or a null intent leaves the buttons as they were.
		if(requestCode != SUB_ACTIVITY_REQUEST_CODE)
		{
			//not from my activity
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{}
		else if(resultCode == Activity.RESULT_OK)
		{
			if (data==null)
			{
			}
			else
			{
				//currentobject has been downloaded
				lObjects.get(iCurrentlyViewing).CheckFilesExist();
				if (!lObjects.get(iCurrentlyViewing).bObjectExists)
				{
					//object not downloaded
					ibtnDownload.setVisibility(VISIBLE);
					ibtnSelect.setVisibility(INVISIBLE);
				}
				else
				{
					// Both flags are set so the delete menu item will also remove the skin file.
					lObjects.get(iCurrentlyViewing).bObjectExists = true;
					lObjects.get(iCurrentlyViewing).bSkinExists = true;
					ibtnDownload.setVisibility(INVISIBLE);
					ibtnSelect.setVisibility(VISIBLE);
				}
			}
		}
	}
    private void LoadDownloadingBitmap() {
		bBmapDownloading=BitmapFactory.decodeResource(getResources(), R.drawable.downloading);
	}

	/**
	 * Parses each line of the cached version file as an int, so the last line wins; if the file is
	 * missing or a line is not a number, it logs and returns the value reached so far, 0 when
	 * nothing parsed, which GetContentThread treats as no stored version.
	 */
	private int GetStoredVersion() {
		int iVersion = 0;
		InputStream instream;

	    try {
	    	instream = new FileInputStream(Tools.strCacheDir + Tools.strWebVersionFile);
	      
		      // if file the available for reading
		      if (instream != null) {  
		         // prepare the file for reading
		        InputStreamReader inputreader = 
		                                 new InputStreamReader(instream);
		        // Reads with an 8192-character buffer.
		        BufferedReader buffreader = new BufferedReader(inputreader,8192);
		        String line;
		        
		        while (( line = buffreader.readLine()) != null) {
		        	iVersion=(Integer.parseInt(line));
		        }
		       }
		      instream.close();
		    }
		          catch (Exception e) 
	    {
	    		Tools.stat ("GetStoredVersion", "Error loading cached web version: " 
		    		  +  e.getMessage().toString());
		      } 
		return iVersion;
	}

	/**
	 * Zero-based; the position label shows this value plus one.
	 */
	int iCurrentlyViewing=0; //starting position
    /**
     * Version from the cache file; 0 means nothing was stored.
     */
    int iStoredVersion = 0;
    /**
     * Set by GetWebContentVersion and written to the cache by GetWebFileList; GetContentThread
     * works with a local of the same name.
     */
    int iWebVersion = 0;
    
	
    /**
     * Always three distinct indexes into iView that rotate together. Going forward from prev 0,
     * current 1, next 2 gives 1, 2, 0: the old current becomes prev and still shows the object
     * just left, and only the new next view has to be loaded.
     */
    int iPrev = 0;
    int iCurrent = 1;
    int iNext = 2;
    

	/**
	 * Called after iCurrentlyViewing has been incremented. It flips from the current view to the
	 * next view, which was preloaded with this object's image, rotates the roles, updates the name
	 * and buttons, and then preloads the new next view with the object after it.
	 */
	private void GetNextImage() {
		try{
       	// The next listener only calls this after checking that the new index is inside the list.
       	oiNext = lObjects.get(iCurrentlyViewing);
		}
		catch (ArrayIndexOutOfBoundsException aioobe)
		{
			Log.e("ArrayIndexOutOfBoundsException", "Exception occurred: "+aioobe.getMessage().toString());
		}
		
		
       	// If the current view is GONE, it is shown and the other two hidden, so the flip starts
       	// from a single visible view.
       	if (iView[iCurrent].getVisibility() == View.GONE)
       		{
	    		iView[iCurrent].setVisibility(VISIBLE);
	    		iView[iNext].setVisibility(INVISIBLE);
	    		iView[iPrev].setVisibility(INVISIBLE);
       		}
    	
		// The flip pivots on the centre of the target view, at half its width and height.
		FlipAnimator animator = new FlipAnimator(iView[iCurrent], iView[iNext],
                iView[iNext].getWidth() / 2, iView[iNext].getHeight() / 2);
		
        // The roles only rotate when the layout was found, because the animation is started on it.
        if (reslayout != null) {
    		reslayout.startAnimation(animator);
        	// Each index moves forward modulo 3: 2 becomes 0.
        	iCurrent++;
        	if (iCurrent>=3)
        	{
        		iCurrent=0;
        	}
        	iNext++;
        	if (iNext>=3)
        	{
        		iNext=0;
        	}
        	iPrev++;
        	if (iPrev>=3)
        	{
        		iPrev=0;
        	}
        }
        else
        {
        	Tools.stat("GetNextImage", "layout is null");
        }
	    
		// oiNext is the object now on screen, named for the direction of travel.
		tvObject.setText(oiNext.strName);
    	if (oiNext.bObjectExists)
    	{
			ibtnDownload.setVisibility(INVISIBLE);
			ibtnSelect.setVisibility(VISIBLE);
    	}
    	else
    	{
			ibtnDownload.setVisibility(VISIBLE);
			ibtnSelect.setVisibility(INVISIBLE);
    	}
    	
    	if (oiNext.bIsNew)
    	{
			ToggleNewButton(true);
    	}
    	else
    	{
			ToggleNewButton(false);
    	}
		//set next button
		if (iCurrentlyViewing+1 >= lObjects.size())
		{
			ibtnNext.setVisibility(INVISIBLE);
		}
    	// Preloads the following object into the view that just became next, using the placeholder
    	// until its preview is cached.
    	if ((iCurrentlyViewing+1) < lObjects.size())
    	{
    		if (!lObjects.get(iCurrentlyViewing+1).bImageExists)
    		{
    			iView[iNext].setImageBitmap(bBmapDownloading);
    		}
    		else
    		{
    			iView[iNext].setImageBitmap
    			(BitmapFactory.decodeFile
    					(Tools.strImageCacheDir + lObjects.get(iCurrentlyViewing+1).strImageFilename));
    		}
    	}
	}
    
	/**
	 * Mirror of GetNextImage for going back, called after iCurrentlyViewing has been decremented.
	 * Rotating backward from prev 0, current 1, next 2 gives 2, 0, 1: the old current becomes next
	 * and keeps the object just left, so only the new prev view is reloaded.
	 */
	private void GetPrevImage() {
		try
		{
			oiPrev = lObjects.get(iCurrentlyViewing);
		}
		catch (ArrayIndexOutOfBoundsException aioobe)
		{
			Log.e("ArrayIndexOutOfBoundsException", "Exception occurred: "+aioobe.getMessage().toString());
		}
		
    	if (iView[iCurrent].getVisibility() == View.GONE)
			{
	    		iView[iCurrent].setVisibility(VISIBLE);
	    		iView[iNext].setVisibility(INVISIBLE);
	    		iView[iPrev].setVisibility(INVISIBLE);
			}
		FlipAnimator animator = new FlipAnimator(iView[iCurrent], iView[iPrev],
			    	iView[iPrev].getWidth() / 2, iView[iPrev].getHeight() / 2);
			
	        if (reslayout != null) {
	        	reslayout.startAnimation(animator);
		    	// Each index moves back modulo 3: 0 becomes 2.
		    	iCurrent--;
		    	if (iCurrent<0)
		    	{
		    		iCurrent=2;
		    	}
	        	iNext--;
	        	if (iNext<0)
	        	{
	        		iNext=2;
	        	}
	        	iPrev--;
	        	if (iPrev<0)
	        	{
	        		iPrev=2;
	        	}
	        }
	        else
	        {
	        	Tools.stat("GetPrevImage", "layout is null");
	        }
        	
       	if (oiPrev.bIsNew)
    	{
			ToggleNewButton(true);
    	}
    	else
    	{
			ToggleNewButton(false);
    	}
		tvObject.setText(oiPrev.strName);
		if (oiPrev.bObjectExists)
    	{
			ibtnDownload.setVisibility(INVISIBLE);
			ibtnSelect.setVisibility(VISIBLE);
    	}
    	else
    	{
			ibtnDownload.setVisibility(VISIBLE);
			ibtnSelect.setVisibility(INVISIBLE);
    	}
		// At the first object the prev button is hidden; the next listener shows it again.
		if (iCurrentlyViewing<=0)
		{
			ibtnPrev.setVisibility(INVISIBLE);			
		}
    	// Preloads the object before the new position into the view that just became prev.
    	if ((iCurrentlyViewing-1) >= 0)
    	{
    		if (!lObjects.get(iCurrentlyViewing-1).bImageExists)
    		{
    			iView[iPrev].setImageBitmap(bBmapDownloading);
    		}
    		else
    		{
    			iView[iPrev].setImageBitmap
    			(BitmapFactory.decodeFile
    					(Tools.strImageCacheDir + lObjects.get(iCurrentlyViewing-1).strImageFilename));
    		}
    	}
	}

	/**
	 * Fills the list from the cache file, then shows object 0 in the current view and, when a
	 * second object exists, preloads it into the next view and shows the next button.
	 */
	private void LoadExistingData() {
		LoadExistingFile();
		
		int iSize = lObjects.size();
		if (iSize > 0)
		{
			
			iView[iCurrent].setImageBitmap
				(BitmapFactory.decodeFile
						(Tools.strImageCacheDir + lObjects.get(0).strImageFilename));
			tvObject.setText(lObjects.get(0).strName);
		      
			if (lObjects.get(0).bObjectExists)
	    	{
				ibtnDownload.setVisibility(INVISIBLE);
				ibtnSelect.setVisibility(VISIBLE);
	    	}
	    	else
	    	{
				ibtnDownload.setVisibility(VISIBLE);
				ibtnSelect.setVisibility(INVISIBLE);
	    	}
			// Only with at least two objects is there a next object to preload.
			if (iSize >= 2)
			{
		    	if (lObjects.get(1).bImageExists)
		    	{
			    	iView[iNext].setImageBitmap
			    	(BitmapFactory.decodeFile
			    			(Tools.strImageCacheDir + lObjects.get(1).strImageFilename));
		    	}
		    	else
		    	{
			    	iView[iNext].setImageBitmap(bBmapDownloading);
		    	}
		    	ibtnNext.setVisibility(VISIBLE);
			}
		}
	}

	
	
	
	
	/**
	 * Reads the cached file list line by line and sets the label to "1 of N", where N counts
	 * lines, including any that ProcessWebFileList later skips. Processing runs outside the try,
	 * so with no cache file it simply adds nothing; bFromSD true keeps cached objects from being
	 * marked new.
	 */
	private void LoadExistingFile() {
		lWebFileList = new ArrayList<String>();
		InputStream instream;

	    try {
	    	instream = new FileInputStream(Tools.strCacheDir + Tools.strWebFileList);
	      
    
		      // if file the available for reading
		      if (instream != null) {  
		         // prepare the file for reading
		        InputStreamReader inputreader = 
		                                 new InputStreamReader(instream);
		        BufferedReader buffreader = new BufferedReader(inputreader);
		        String line;
		        
		        while (( line = buffreader.readLine()) != null) {
		          lWebFileList.add(line);
		        }
		       }
		      tvPosition.setText("1 of " + lWebFileList.size());
		      instream.close();
		    }
		          catch (Exception e) 
	    {
		        Tools.stat ("LoadExistingFile", "Error loading cached webfilelist: " 
			    		  +  e.getMessage().toString());
		      } 
		ProcessWebFileList(true);
	}
    
	/**
	 * Starts a new worker thread on this activity and returns at once with true; each call starts
	 * another thread, and the synchronized GetContentThread runs them one at a time.
	 */
	public boolean GetContent ()
	{
		Thread thread = new Thread(this);
        thread.start();
        return true;		
	}
	
	@Override
	public void run() {
		GetContentThread();
	}
	// Synchronized, so a refresh waits for a fetch that still runs.
	private synchronized void GetContentThread()
	{
		// GetWebContentVersion returns -1 when the fetch fails.
		int iWebVersion = GetWebContentVersion();
		// Refreshes when the server is newer, nothing is stored, or the server reports 0. Stored 5
		// and server 6 refreshes; stored 5 and server 5 goes straight to the preview downloads;
		// server -1 with stored 5 skips the refresh, while with stored 0 it still tries to fetch
		// the list.
		if ((iWebVersion > iStoredVersion) || (iStoredVersion == 0) || (iWebVersion == 0))
		{
			// A server version of 999 wipes the cache folder and the cached list, recreates the
			// folders and starts from an empty list at position 0 before fetching.
			if (iWebVersion == 999)
			{	
				//download from scratch, delete cached files
				Tools.stat("999", "deleting cache");
		    	File fWebFileList = new File (Tools.strCacheDir,Tools.strWebFileList);
		    	fWebFileList.delete();
				Tools.DeleteRecursive(new File(Tools.strCacheDir));
				Tools.CreateDataFolders();
				// A fresh list replaces the old one rather than clearing it in place.
				lObjects = new ArrayList<ObjectInfo>();
				iStoredVersion = 0;
				iCurrentlyViewing=0; //starting position
				// Views may only be changed on the UI thread.
		    	mThreadHandler.post(new Runnable() {
					public void run() {
			    		iView[iNext].setImageBitmap(bBmapDownloading);
			    		iView[iPrev].setImageBitmap(bBmapDownloading);
						ibtnPrev.setVisibility(INVISIBLE);
						ibtnNext.setVisibility(INVISIBLE);
						ibtnDownload.setVisibility(INVISIBLE);
						ibtnSelect.setVisibility(INVISIBLE);
						tvObject.setText("Downloading object list");
			    		iView[iCurrent].setImageBitmap(bBmapDownloading);
		            }
		        });
			}
	    	// Posted whenever this refresh branch runs.
	    	mThreadHandler.post(new Runnable() {
				public void run() {
                    Toast.makeText(context, "New objects available", Toast.LENGTH_LONG).show();
	            }
	        });
			// The list is fetched and then merged with bFromSD false, so objects not already
			// present are marked new and reveal the next button.
			GetWebFileList();
			ProcessWebFileList(false);
		}
		// Runs whether or not the list was refreshed, so previews missing from the cache are
		// fetched on every check.
		DownloadMissingImages();
    	// The progress bar is hidden only after all previews have been handled.
    	mThreadHandler.post(new Runnable() {
			public void run() {
    			pbar1.setVisibility(INVISIBLE);
            }
        });
    	
	}
	/**
	 * For each object without a cached preview, streams the image from its link into the image
	 * cache, then marks the object new, records whether the image was kept, and refreshes any view
	 * showing it.
	 */
	private void DownloadMissingImages() {
		for(ObjectInfo oi:lObjects)
		{
			// Checked before each image, so a cancel stops the loop before the next download
			// starts.
			if (iCancelThreads==1)
			{
				break;
			}
			if (!oi.bImageExists)
			{
				try {
					URL sourceUrl = new URL(oi.strImageLink);

					File imageDir = new File(Tools.strImageCacheDir);
					File imageFile = new File(imageDir, oi.strImageFilename);
					// Canonical paths resolve "..", so a filename such as "../x.png" that leads
					// outside the image cache folder is logged and skipped.
					if (!isInsideFolder(imageDir, imageFile))
					{
						Tools.stat("download", "invalid image filename: " + oi.strImageFilename);
						continue;
					}
					FileOutputStream fos = new FileOutputStream(imageFile);
					int read;
					// Copies in 512-byte chunks.
					byte[] buffer = new byte[512];
					int length;

					Log.e("GetURLFile", "Opening URL: "+sourceUrl.toString());

					HttpURLConnection conn = (HttpURLConnection) sourceUrl.openConnection();
					conn.setDoInput(true);
					conn.connect();


					// The content length is only logged; it is -1 when the server does not send
					// one.
					length = conn.getContentLength();
					Log.e("GetURLFile", "size: "+length);
					InputStream is = conn.getInputStream();

					Log.e("download", "performing download loop");
					
					// Writes every positive read and stops at end of stream or as soon as CleanUp
					// sets the cancel flag mid-download.
					do {
						read = is.read(buffer);
						if (read > 0)
							fos.write(buffer, 0, read);
					} while ((read != -1) && (iCancelThreads == 0));
					is.close();
					conn.disconnect();
					// A cancelled download leaves a partial file, which is closed and then
					// deleted.
					if (iCancelThreads==1)
					{
						if (fos != null)
							fos.close();
						DeleteImageFile(oi.strImageFilename);
					}
					else
					{
						fos.close();
						Tools.stat("download", "download complete: " + oi.strImageFilename);
					}
					// Set for every preview downloaded here, including those of objects read from
					// the cache.
					oi.bIsNew = true;
					oi.bImageExists = (iCancelThreads == 0);	// a cancelled image was deleted
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after the try, so it also runs after a failed download.
				ReloadIfViewingOrPrevNext(oi);
			}
		}
	}

	
	/**
	 * Compares canonical paths and requires the file's path to begin with the folder's path plus a
	 * separator, so the folder itself and a sibling such as "img2" next to "img" do not count as
	 * inside. Throws IOException when a path cannot be resolved.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base + File.separator);
	}

	/**
	 * Removes a partial preview; any exception is only logged.
	 */
	private void DeleteImageFile(String strImageFilename) {
		try
		{
	    	File fCurrentImage = new File (Tools.strImageCacheDir,strImageFilename);
	    	fCurrentImage.delete();
		}
	  	  catch (Exception e) 
	  {
	        Tools.stat ("DeleteImageFile", "There was a problem deleting the file: " 
		    		  +  e.getMessage().toString());
	      } 
	}

	/**
	 * Refreshes a view only when the object's id is within one of the current position. Viewing 4,
	 * id 5 gives offset -1 for the next view, id 3 gives 1 for the prev view and id 4 gives 0 for
	 * the current view; id 7 changes nothing.
	 */
	private void ReloadIfViewingOrPrevNext(ObjectInfo oi) {
		int id=oi.id;
		if (iCurrentlyViewing>=id-1)
		{
			if (iCurrentlyViewing<=id+1)
			{
				//Reload $this image
				RefreshImageView(iCurrentlyViewing-id, oi);
			}
		}
		
	}

	/**
	 * Runs on the UI thread. It sets the current view to the decoded bitmap, shows the current
	 * object's name, shows download or select by whether its files exist, and reveals next and
	 * prev where there is an object on that side.
	 */
	final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {

        	//CurrentCurrent image
            iView[iCurrent].setImageBitmap((Bitmap) message.obj);
            ObjectInfoTmp = lObjects.get(iCurrentlyViewing);
    		tvObject.setText(ObjectInfoTmp.strName);
    		
    		if (ObjectInfoTmp.bObjectExists)
	    	{
				ibtnDownload.setVisibility(INVISIBLE);
				ibtnSelect.setVisibility(VISIBLE);
	    	}
	    	else
	    	{
				ibtnDownload.setVisibility(VISIBLE);
				ibtnSelect.setVisibility(INVISIBLE);
	    	}
    		// The next button shows only when an object follows the current one.
    		if (lObjects.size()>iCurrentlyViewing+1)
    			ibtnNext.setVisibility(VISIBLE);
    		if (iCurrentlyViewing != 0)
    			ibtnPrev.setVisibility(VISIBLE);
    		
    		// Only turns the new marker on; GetNextImage and GetPrevImage turn it off.
    		if (ObjectInfoTmp.bIsNew)
    		{
    			ibtnNew.setVisibility(VISIBLE);
    		}
        }
    };
    /**
     * Puts the bitmap into whichever view currently has the previous role.
     */
    final Handler handlerPrev = new Handler() {
        @Override
        public void handleMessage(Message message) {
        	
        	iView[iPrev].setImageBitmap((Bitmap) message.obj);
        	
        }
    };
    /**
     * Puts the bitmap into whichever view currently has the next role.
     */
    final Handler handlerNext = new Handler() {
        @Override
        public void handleMessage(Message message) {
        	
        	iView[iNext].setImageBitmap((Bitmap) message.obj);
        	
        }
    };
    /**
     * Shows the next button when the server list adds an object.
     */
    final Handler handlerVisible = new Handler() {
        @Override
        public void handleMessage(Message message) {
			ibtnNext.setVisibility(VISIBLE);
        }
    };
    /**
     * i is the current position minus the object's id: 1 targets the prev view, -1 the next view,
     * anything else the current view. Decoding happens on the calling thread and only the view
     * change is handed to the UI thread; sendMessage retargets a message to the handler it is
     * called on, so one obtained from handler still reaches handlerPrev or handlerNext.
     */
    private void RefreshImageView(int i, ObjectInfo oi) {
    	if (i == 1)
    	{
			Message message = handler.obtainMessage(1,
			BitmapFactory.decodeFile
    			(Tools.strImageCacheDir + oi.strImageFilename));
			handlerPrev.sendMessage(message);
    	}
    	else if (i == -1)
    	{
			Message message = handler.obtainMessage(1,
			BitmapFactory.decodeFile
    			(Tools.strImageCacheDir + oi.strImageFilename));
			handlerNext.sendMessage(message);
    	}
    	else
    	{
			bMap=BitmapFactory.decodeFile(Tools.strImageCacheDir + oi.strImageFilename);
			Message message = handler.obtainMessage(1,bMap);
			handler.sendMessage(message);
    	}
	}

	/**
	 * Each line is split on commas and the first four fields go to ObjectInfo, with the line index
	 * as id. Names are compared trimmed, and one already in the list is skipped, so a rerun only
	 * adds new names: cached A and B with a server list of A, B, C adds only C.
	 */
	private void ProcessWebFileList(boolean bFromSD) {
		if (lWebFileList.size() > 0)
		{
			for (int i=0; i < lWebFileList.size(); i++)
			{
				// split drops trailing empty fields, so "a,b,," yields two fields and is skipped
				// as short.
				String[] strItem = lWebFileList.get(i).split(",");
				if (strItem.length < 4)
					continue;	// a blank or short line holds no object
				ObjectInfoTmp = new ObjectInfo(i,strItem[0],strItem[3],strItem[1],strItem[2]);
				ObjectInfoTmp.CheckFilesExist();
				bFound = false;
				for (ObjectInfo oi:lObjects) 
				{
					if (oi.strName.trim().equals(strItem[0].trim()))
					{
						bFound = true;
						break;
					}
				}
				if (!bFound)
				{
					
					// Only objects that arrive from the server are marked new.
					if (!bFromSD)
					{
	    				ObjectInfoTmp.bIsNew = true;
		    			Message message = handlerVisible.obtainMessage(1, null);
		    			handlerVisible.sendMessage(message);
					}
					lObjects.add(ObjectInfoTmp);
			    	// The position label is updated on the UI thread after each added object.
			    	mThreadHandler.post(new Runnable() {
						public void run() {
			    			tvPosition.setText((iCurrentlyViewing+1) + " of " + lObjects.size());
			            }
			        });
				}
				else
				{
					Tools.stat("ProcessWebFileList", "Object exists: " + strItem[0]);
				}
			}
		}
	}

	
	/**
	 * Deletes the cached list, then reads the server list line by line into memory and appends
	 * each line to the cache file. The version file is written only after the whole list was read,
	 * so a failed fetch leaves the older stored version and the next check still sees the server
	 * as newer; the list then holds only the lines read before the failure.
	 */
	private void GetWebFileList ()
    {
        lWebFileList = new ArrayList<String>();
        try {
        	File fWebFileList = new File (Tools.strCacheDir,Tools.strWebFileList);
        	fWebFileList.delete();
         	URL sourceUrl = new URL(WEB_FILELIST_URL);

            HttpURLConnection conn = (HttpURLConnection)sourceUrl.openConnection();
            conn.connect();
            
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String inputLine;

            while ((inputLine = in.readLine()) != null)
            {
            	lWebFileList.add(inputLine);
            	Tools.WriteToSDAppend(Tools.strCacheDir,Tools.strWebFileList,inputLine);
            }
            in.close();
            conn.disconnect();
            Tools.WriteToSDNew(Tools.strCacheDir, Tools.strWebVersionFile,String.valueOf(iWebVersion));
          }
          catch (Exception e)
          {
        	  //WHAT TO DO IF CONTENTSERVER NOT AVAILABLE
              Tools.stat ("GetWebFileList", "Error occurred: " + e.getLocalizedMessage());
    	    	mThreadHandler.post(new Runnable() {
    				public void run() {
    					Toast.makeText(context, "An error occurred", Toast.LENGTH_LONG).show();
    	           }
    	    	});
          }
	}

	/**
	 * Converts the first non-empty chunk of the response, starting at byte 0, with
	 * Tools.byteArrayToInt, stores it in the iWebVersion field and returns it at once. It returns
	 * -1 when the stream is empty or any exception occurs; each failure also posts an error toast.
	 */
	private int GetWebContentVersion ()
	{
		byte[] buffer = new byte[512];
		int read;
		int iNewVersion = -1;
	    try
	    	{
	    	URL sourceUrl = new URL(WEB_VERSION_URL);

	    	HttpURLConnection conn=(HttpURLConnection) sourceUrl.openConnection();
	    	conn.setDoInput(true);
	    	conn.connect();
	    	InputStream is = conn.getInputStream();
	    				
	    	do
	    	{
	    		read = is.read(buffer);
	    		if (read > 0)
	    		{
	    			iWebVersion = Tools.byteArrayToInt(buffer, 0);
	    			iNewVersion = iWebVersion;
	    			is.close();
	    			conn.disconnect();
	    			return iNewVersion;
	    		}
	    	} while ((read != -1));
	    	is.close();
	    	conn.disconnect();
   	    }

	    catch (UnknownHostException uhe)
	    {
            // UnknownHostException is reported separately, as not being able to reach the server.
            Tools.stat("GetWebVersion", "UnknownHostException Error occurred: " + uhe.toString());
	    	mThreadHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(context, "Unable to connect to server", Toast.LENGTH_LONG).show();
	            }
	    	});
	    }
	    catch (Exception e)
	    {
	    	Tools.stat("GetWebVersion", "Error occurred: " + e.toString());
	    	mThreadHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(context, "An error occurred", Toast.LENGTH_LONG).show();
	            }
	    	});
	    }
	    return iNewVersion;
	}
    
    private View.OnClickListener mbtnNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// The index is advanced before GetNextImage, which reads the object at the new
        	// position; after moving forward there is always an object before it, so prev is
        	// shown.
        	if ((iCurrentlyViewing+1) < lObjects.size())
        	{
        		iCurrentlyViewing++;
                GetNextImage();
    			tvPosition.setText((iCurrentlyViewing+1) + " of " + lObjects.size());
				ibtnPrev.setVisibility(VISIBLE);
        	}
        }
      };
      
      private View.OnClickListener mbtnPrevListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
        	  
          	// The index is moved back before GetPrevImage reads it; after moving back there is
          	// always an object after it, so next is shown.
          	if ((iCurrentlyViewing-1) >= 0)
          	{
          		iCurrentlyViewing--;
    			tvPosition.setText((iCurrentlyViewing+1) + " of " + lObjects.size());
	          	GetPrevImage();
  				ibtnNext.setVisibility(VISIBLE);   

          	}
          }
          
        };
      
      /**
       * When unlocked, stores the current object's full file path under "oObject" and "steel" for
       * "oColors" when the name contains "Block", case-sensitive, else "Default". commit writes
       * synchronously before CleanUp and finish. When locked, a tap starts the purchase instead.
       */
      private View.OnClickListener mbtnSelectListener = new View.OnClickListener() {
  	    @Override
  	    public void onClick(View v) {
			if (Tools.bUnlocked)
			{
		    	// SET PREFS, SYSTEM WILL REBIND HERE
		    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		    	SharedPreferences.Editor editor = settings.edit();
		    	editor.putString("oObject", Tools.strHologramDataDir + lObjects.get(iCurrentlyViewing).strObjectFilename);
		    	if (lObjects.get(iCurrentlyViewing).strName.contains("Block"))
		    	{
		        	editor.putString("oColors", "steel");
		    	}
		    	else
		    	{
		        	editor.putString("oColors", "Default");
		    	}
		        editor.commit();
		        
	            bPause=true;
	            CleanUp();
				finish();
			}
			else
			{
				StartBillingProcess();
			}
	    }
	  };    
      
      private View.OnClickListener mbtnDownloadListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {

  			// Hands the object and skin links and their destination paths to the download
  			// activity; its result comes back to onActivityResult under request code 1337.
  			if (Tools.bUnlocked)
  			{
	  			ObjectInfoTmp = lObjects.get(iCurrentlyViewing);
				Intent iIntent = new Intent(context, Bar.class);
				iIntent.putExtra("objectlink",ObjectInfoTmp.strObjectLink);
				iIntent.putExtra("skinlink",ObjectInfoTmp.strSkinLink);
				iIntent.putExtra("objectfile", Tools.strHologramDataDir + ObjectInfoTmp.strObjectFilename);
				iIntent.putExtra("skinfile", Tools.strHologramDataDir + ObjectInfoTmp.strSkinFilename);
				startActivityForResult(iIntent, SUB_ACTIVITY_REQUEST_CODE);
  			}
  			else
  			{
  				StartBillingProcess();
  			}
          }
          
        };        
        
        /**
         * Shows or hides the marker for objects added since the last check.
         */
        public void ToggleNewButton(boolean bOnorOff)
        {
        	if (bOnorOff)
        	{
        		ibtnNew.setVisibility(VISIBLE);
        	}
        	else
        	{
        		ibtnNew.setVisibility(INVISIBLE);
        	}
        }
        
        @Override public boolean onCreateOptionsMenu(Menu menu) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu, menu);
            return true;
        }
        /**
         * Refresh does nothing offline. Delete removes the current object's file and, only when
         * flagged, its skin, then clears both flags so download shows again; the preview image
         * stays. Recheck forces a transaction restore. Clear cache resets on the UI thread the
         * same state the 999 branch resets, then fetches again if connected. Every item, including
         * unknown ones, returns true.
         */
        @Override public boolean onOptionsItemSelected(MenuItem item) {
        	
            switch (item.getItemId()) {
            case R.id.m_Refresh:
            	if (Tools.IsConnected(context))
            	{
            		GetContent();
            	}
            	break;
            case R.id.m_Delete:
    	    	try
    	    	{
	    	    	File fCurrentObject = new File (Tools.strHologramDataDir,lObjects.get(iCurrentlyViewing).strObjectFilename);
	    	    	fCurrentObject.delete();
	    	    	if (lObjects.get(iCurrentlyViewing).bSkinExists)
	    	    	{
		    	    	File fCurrentSkin = new File (Tools.strHologramDataDir,lObjects.get(iCurrentlyViewing).strSkinFilename);
		    	    	fCurrentSkin.delete();
	    	    	}
	    	    	ibtnSelect.setVisibility(INVISIBLE);
	    			ibtnDownload.setVisibility(VISIBLE);
					lObjects.get(iCurrentlyViewing).bObjectExists = false;
					lObjects.get(iCurrentlyViewing).bSkinExists = false;
    	    	}
    	  	  	catch (Exception e) 
    	  	  	{
    	  	  		Tools.stat ("m_delete", "There was a problem deleting the file: " 
    		    		  +  e.getMessage().toString());
    	  	  	} 
            	break;
            case R.id.m_Recheck:
            	bForceRestore = true;
            	restoreDatabase();
            	break;
            case R.id.m_clear_cache:
            	//DELETE THE CACHE AND DOWNLOAD THE OBJECT LIST AGAIN
            	//DELETES EVERYTHING BUT DATA FILES
            	
    			Tools.DeleteRecursive(new File(Tools.strCacheDir));
    			Tools.CreateDataFolders();
				lObjects = new ArrayList<ObjectInfo>();
				iStoredVersion = 0;
	    		iView[iPrev].setImageBitmap(bBmapDownloading);
	    		iView[iNext].setImageBitmap(bBmapDownloading);
				iCurrentlyViewing=0; //starting position
				ibtnPrev.setVisibility(INVISIBLE);
				ibtnNext.setVisibility(INVISIBLE);
				ibtnDownload.setVisibility(INVISIBLE);
				ibtnSelect.setVisibility(INVISIBLE);
				tvObject.setText("Re-downloading object list");
	    		iView[iCurrent].setImageBitmap(bBmapDownloading);
            	if (Tools.IsConnected(context))
            	{
            		GetContent();
            	}
            	break;
            case R.id.m_exit:
	            bPause=true;
	            CleanUp();
				finish();
            	
            	break;
            }
            
            return true;
        }

	  @Override
	  public void onBackPressed() 
	  {
		  // CleanUp runs before finish so downloads stop and billing unbinds.
		  CleanUp();
		  finish();
	  }

	  /**
	   * Only sets the cancel flag and does not wait for the worker thread. The billing service is
	   * null when onCreate found no external storage, hence the check.
	   */
	  public void CleanUp()
	  {
			iCancelThreads = 1;

			//MARKET API
		    if (mBillingService!=null)
		    {
		    	mBillingService.unbind();
		    }

	  }
	  
	    
	    
	    //MARKET API STUFF
	    
	    private void restoreDatabase() {
	    	// Restores only while locked, and only once unless forced; the force flag is cleared
	    	// before the request goes out.
	    	if (!Tools.bUnlocked)
	    	{
		    	if (!Tools.bTransactionsRestored || bForceRestore)
		    	{
		    		bForceRestore=false;
		    		Tools.stat ("Main.RestoreDatabases()", "Restoring transactions");
		   	        mBillingService.restoreTransactions();
		            Toast.makeText(this, "Checking if 'Unlock' purchased", Toast.LENGTH_LONG).show();
		    	}
	    	}
	    }
	    
	    @Override
	    protected void onStart() {
	        super.onStart();
	        // Registered again on each start so billing callbacks resume once the activity is
	        // visible.
	        ResponseHandler.register(mDungeonsPurchaseObserver);
	    }
	    
	    @Override
	    protected void onStop() {
	        super.onStop();
	        // Unregistered on stop, so no callback reaches a stopped activity.
	        ResponseHandler.unregister(mDungeonsPurchaseObserver);
	    }
	    
	    // Override Dialog Callback
	    @Override
	    protected Dialog onCreateDialog(int id) {
	        // Returns null for any id other than the two billing dialogs.
	        Dialog dialog = null;
	        switch (id) {
	            case DIALOG_CANNOT_CONNECT_ID:
	                dialog = createDialog(R.string.cannot_connect_title,
	                    R.string.cannot_connect_message);
	                break;
	            case DIALOG_BILLING_NOT_SUPPORTED_ID:
	                dialog = createDialog(R.string.billing_not_supported_title,
	                    R.string.billing_not_supported_message);
	                break;
	        }
	        return dialog;
	    }
	        
	    
	    /**
	     * Builds a warning dialog whose help link is adjusted to the device locale. It cannot be
	     * cancelled with back; OK closes it and "Learn more" opens the link in a viewer.
	     */
	    private Dialog createDialog(int titleId, int messageId) {
	        String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
	        if (Tools.DEBUGGING)
	        {
	        	Tools.stat("Dialog", helpUrl);
	        }
	        final Uri helpUri = Uri.parse(helpUrl);
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(titleId)
	            .setIcon(android.R.drawable.stat_sys_warning)
	            .setMessage(messageId)
	            .setCancelable(false)
	            .setPositiveButton(android.R.string.ok, null)
	            .setNegativeButton("Learn more", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
	                    startActivity(intent);
	                }
	        });
	        return builder.create();
	    }
	    
	    
	    /**
	     * Replaces the language and/or country of the device into the given string.
	     * The pattern "%lang%" will be replaced by the device's language code and the pattern
	     * "%region%" will be replaced with the device's country code.
	     *
	     * @param str the string to replace the language/country within
	     * @return a string containing the local language and region codes
	     */
	    private String replaceLanguageAndRegion(String str) {
	        // Substitute language and or region if present in string
	        if (str.contains("%lang%") || str.contains("%region%")) {
	            // For an English (US) device, "x-%lang%-%region%" becomes "x-en-us".
	            Locale locale = Locale.getDefault();
	            str = str.replace("%lang%", locale.getLanguage().toLowerCase());
	            str = str.replace("%region%", locale.getCountry().toLowerCase());
	        }
	        return str;
	    }
	    
		private void StartBillingProcess() 
		{
			Tools.stat("PURCHASE", "buying: unlock");
			// A false return means the request could not be sent, so the not-supported dialog
			// opens; otherwise the outcome arrives later through the observer.
			if (!mBillingService.requestPurchase("unlock", mPayloadContents)) {
				showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
			}

		}
	    

	    private class DungeonsPurchaseObserver extends PurchaseObserver {
	        /**
	         * Passes the activity and the handler that callbacks are posted to.
	         */
	        public DungeonsPurchaseObserver(Handler handler) {
	            super(Main.this, handler);
	        }

	        @Override
	        public void onBillingSupported(boolean supported) {
	        	if (Tools.DEBUGGING)
	        	{
	        		Tools.stat("Billing", "supported: " + supported);
	        	}
	            // When billing is supported, the restored flag is loaded before restoreDatabase
	            // reads it, and the button art is refreshed afterwards.
	            if (supported) {
	            	Tools.CheckIfTransactionsRestored(context);
		    		restoreDatabase();
		        	CheckIfUnlocked();
	            } else {
	                showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
	            }
	        }

	        @Override
	        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
	                int quantity, long purchaseTime, String developerPayload) {
	        	
	            if (Tools.DEBUGGING) {
	                Tools.stat("Billing", "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
	            }
	            if (developerPayload == null) {
	            	Tools.stat("onPurchaseStateChange", "payload null, " + itemId + ", purchasestate:" + purchaseState.toString());
	            } else {
	            	Tools.stat("onPurchaseStateChange", "itemID: " + itemId + ", purchaseState: " + purchaseState + "\n\t" + developerPayload);
	            }
	            // PURCHASED saves the purchase record and CANCELED or REFUNDED removes it; both
	            // re-derive the unlock state and button art. Any other state is only logged.
	            if (purchaseState == Consts.PurchaseState.PURCHASED)
	            {
	            	Tools.stat("onPurchaseStateChange", "PURCHASED");
                	Tools.SavePurchaseXML(context);
	            	CheckIfUnlocked();
	            }
	            else if (purchaseState == Consts.PurchaseState.CANCELED || purchaseState == Consts.PurchaseState.REFUNDED)
	            {
	            	Tools.RemovePurchaseXML(context);
	            	CheckIfUnlocked();
	            }
	        }

	        @Override
	        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
	                Consts.ResponseCode responseCode) {
	            if (Tools.DEBUGGING) {
	                Tools.stat("Billing", request.mProductId + ": " + responseCode);
	            }
	            // Only logged; unlock changes arrive through onPurchaseStateChange.
	            if (responseCode == Consts.ResponseCode.RESULT_OK) {
	                if (Tools.DEBUGGING) {
	                    Tools.stat("Billing", "purchase was successfully sent to server");
	                }
	            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
	                if (Tools.DEBUGGING) {
	                    Tools.stat("Billing", "user canceled purchase");
	                }
	            } else {
	                if (Tools.DEBUGGING) {
	                    Tools.stat("Billing", "purchase failed");
	                }
	            }
	        }

	        @Override
	        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
	                Consts.ResponseCode responseCode) {
	            // A successful restore is recorded, so later restoreDatabase calls skip it unless
	            // forced.
	            if (responseCode == Consts.ResponseCode.RESULT_OK) {
	                if (Tools.DEBUGGING) {
	                    Tools.stat("Billing", "completed RestoreTransactions request");
	                }
	                Tools.TransactionsRestored(context);
	            } else {
	                if (Tools.DEBUGGING) {
	                    Tools.stat("Billing", "RestoreTransactions error: " + responseCode);
	                }
	            }
	        }


	    }
}
