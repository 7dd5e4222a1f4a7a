/*
 * Downloads an object file and an optional skin file from links in the launching intent, writing
 * each to its given local path on a background thread. The worker posts progress and state changes
 * through a Handler to the UI thread. It switches to a Cancel button while a download runs and to
 * a Return button when done or failed. The UI thread stops the worker through iCancelThreads and
 * reads bObjectDone and bSkinDone to report RESULT_OK, or RESULT_CANCELED after deleting partial
 * files.
 */
package qualavex.hologramlwplite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Bar extends Activity {
	protected final String STR_ERROR_MSG = "An error has occurred.\nPlease check your connection\nor log cat for details.";
	protected final int SUCCESS_RETURN_CODE = 1;
	protected final int FAILURE_RETURN_CODE = 0;
	/**
	 * Set to 1 by Cancel or Back; the download loop checks it after each chunk. Volatile, so the
	 * worker sees the write made on the UI thread.
	 */
	protected volatile int iCancelThreads = 0;
	int INVISIBLE = View.INVISIBLE;
	int VISIBLE = View.VISIBLE;
	
	private int mProgressStatus = 0;
	/**
	 * Written by the worker and read by a posted runnable when that runs, so the label can show a
	 * later count than the one current at post time.
	 */
	private String sState = "";
	private String strObjectFilename = "", strObjectLink = "";
	private String strSkinFilename = "", strSkinLink = "";
	private String strDetermineFilename = "";
	private TextView tv1, tvItem;
	private ProgressBar mProgress;
	Button buttonReturn, buttonCancel; 
	private boolean bObjectDone = false, bSkinDone = false;
	
	/**
	 * Created while the activity is built on the UI thread, so every runnable the worker posts
	 * runs on that thread, where the views may be changed.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.download);
		tv1 = (TextView) findViewById(R.id.TextView01);
		tvItem = (TextView) findViewById(R.id.tvItem);
		
		buttonReturn = (Button) findViewById(R.id.Return);
		buttonReturn.setOnClickListener(mButtonReturnListener);
		buttonCancel = (Button) findViewById(R.id.Cancel);
		buttonCancel.setOnClickListener(mButtonCancelListener);
		
		// Without extras all four strings stay empty, so both downloads are skipped and both count
		// as done.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			strObjectFilename = extras.getString("objectfile"); 
			strObjectLink = extras.getString("objectlink"); 
			strSkinFilename = extras.getString("skinfile"); 
			strSkinLink = extras.getString("skinlink"); 
			Tools.stat("Bar.onCreate","strObjectLink: " + strObjectLink);
			Tools.stat("Bar.onCreate","strSkinLink: " + strSkinLink);
		}
 
		tv1.setText("starting download");
		// Keeps the part after the last '/', e.g. "/a/b/dog.obj" gives "dog.obj"; a name with no
		// '/' is kept whole, since lastIndexOf gives -1.
		strDetermineFilename = strObjectFilename.substring(strObjectFilename.lastIndexOf('/')+1); 
		tvItem.setText("Downloading " + strDetermineFilename);

		mProgress = (ProgressBar) findViewById(R.id.ProgressBar01);
	    mProgress.setMax(100);
		
		new Thread(new Runnable() {
			private int iProgress = 0;
			public void run() {
				mProgressStatus = doWork();

				// Update the progress bar
				mHandler.post(new Runnable() {
					public void run() {
						mProgress.setProgress(mProgressStatus);
					}
				});
			}
			
			// Runs the object download, then the skin download, one after the other on this
			// thread; a blank link counts as done. When both are over it hides the bar and shows
			// Return. On this path it returns 0, which run then posts as the bar's progress.
			private int doWork() { // perform the download here 
				int i = 0;
				if (this.iProgress == 0) { 
					bObjectDone = false;
					if (!strObjectLink.equals("")) {
						GetURLFile(strObjectLink,strObjectFilename);   
	
						File file = new File(strObjectFilename);
						// Success is judged by the file existing afterwards, not by GetURLFile's
						// return value.
						if(file.exists()){
							bObjectDone = true;
						} 
					} else {
						bObjectDone = true;
					}
					if (!strSkinLink.equals("")) {
						bSkinDone = false;
						Tools.stat("doWork","downloading strlink: " + strObjectLink);
						mHandler.post(new Runnable() {
							public void run() {
								mProgress.setProgress(0);
								strDetermineFilename = strSkinFilename.substring(strSkinFilename.lastIndexOf('/')+1); 
								tvItem.setText("Downloading " + strDetermineFilename);
								HideReturnButton();
							}
						});
						GetURLFile(strSkinLink,strSkinFilename);   
	
						File file = new File(strSkinFilename);
						if(file.exists()){ 
							bSkinDone = true;
						}  
					}  else {
						Tools.stat("doWork","strSkinLink is blank");
						bSkinDone = true;
					}
					  
					mHandler.post(new Runnable() {
						public void run() {
							mProgress.setVisibility(INVISIBLE);
							
							ShowReturnButton();
						}
					});
				} else {
					i = this.iProgress;
				}
				return i;
			}
			
			// Streams the URL into sFilename in 512-byte chunks until end of stream or
			// cancellation, posting a byte count after each read. On a caught
			// MalformedURLException or IOException it shows the error message and Return, then
			// gives false; otherwise it gives true only if the file exists.
			public boolean GetURLFile(String sURL, String sFilename) {
				try {
					URL sourceUrl = new URL(sURL);
					byte[] buffer = new byte[512];
					
					Tools.stat("GetURLFile","Opening URL: " + sourceUrl.toString());
					HttpURLConnection conn = (HttpURLConnection) sourceUrl.openConnection();
					conn.setDoInput(true);
					conn.connect();
							
					Tools.stat("GetURLFile","Creating file");
					FileOutputStream fos = new FileOutputStream(sFilename);
					
					// HttpURLConnection gives -1 when no length is sent, which the progress
					// formula below guards against.
					final int length = conn.getContentLength();
					Tools.stat("GetURLFile","File size: " + length);

					InputStream is = conn.getInputStream();
					int read;
					long l = 0;
					Tools.stat("Download","performing download loop");  
					do {
						read = is.read(buffer);
					    if (read > 0) {
					        fos.write(buffer, 0, read);
					    } 
						
						// At end of stream read is -1, so l drops by one. With the l+1 below, a
						// 1024-byte file read in two 512-byte chunks shows 513, 1025, then 1024 of
						// 1024 bytes.
						l += read; 
						// Tenths of the content length; 0 while no length is known.
						long lProg = length > 0 ? (l * 10) / length : 0;
						this.iProgress = (int)lProg;
						// Update content description / progress bar  
						
							sState =  (l+1) + "/" + length + " bytes";
							
							mHandler.post(new Runnable() {
								public void run() { 
									// The bar's maximum becomes the content length, and each post
									// adds 512, the buffer size, whatever the actual read count.
									mProgress.incrementProgressBy(512);
									mProgress.setMax(length);
									tv1.setText(sState);
								}
							});
						  
					} while(read != -1 && iCancelThreads == 0);
					
					// After a cancel the partial files are deleted, and execution still goes on to
					// the closes and the "Download complete" post below.
					if(iCancelThreads != 0) 
					{ 
						Tools.stat("Download","Thread cancelled");
						if(fos != null )
					    	fos.close(); 

						DeleteFiles(); 
					} 
					fos.close();
					is.close();
					conn.disconnect();
					Tools.stat("Download","download complete");
					
					mHandler.post(new Runnable() {
						public void run() { 
							tvItem.setText("Download complete");
						}
					});
				} 
				catch(MalformedURLException e) {
					mHandler.post(new Runnable() {
						public void run() { 
							mProgress.setMax(100);
							mProgress.incrementProgressBy(100);
							tv1.setText(STR_ERROR_MSG);
							tvItem.setText("");
							ShowReturnButton();
						}
					});
					
					e.printStackTrace();
					return false;
				}
				catch(IOException e) {
					Tools.stat("GetURLFile","IOException: " + e.getLocalizedMessage());
					mHandler.post(new Runnable() {
						public void run() { 
							mProgress.setMax(100);
							mProgress.incrementProgressBy(100);
							tv1.setText(STR_ERROR_MSG);
							tvItem.setText("");
							ShowReturnButton();
						}
					});
						
					e.printStackTrace();
					return false;
				}
				
				if (sFilename != ""){
				    File file = new File(sFilename);
				    if(file.exists()){
				    	return true;
				    } 
				}
				return false;
			}
		}).start();
		
 		
		tv1.setText("Starting download");
		
	}

	/**
	 * Deletes the object file and, if one is named, the skin file, using only the name after the
	 * last '/' resolved inside Tools.strHologramDataDir. Any exception is logged and swallowed.
	 */
	private void DeleteFiles() { 
		//delete object
		Tools.stat("DeleteFiles","Deleting files");
		try
		{  
			File fCurrentObject = new File(Tools.strHologramDataDir,strObjectFilename.substring(strObjectFilename.lastIndexOf('/')+1));
			fCurrentObject.delete();			

			//if exists, delete skin
			if (!"".equals(strSkinFilename)){   
				File fCurrentSkin = new File(Tools.strHologramDataDir,strSkinFilename.substring(strSkinFilename.lastIndexOf('/')+1));
				fCurrentSkin.delete();		
			}
		}
		catch (Exception e)
		{
			Tools.stat("DeleteFiles","There was a problem deleting the file: " + e.getMessage().toString());
		}
	}
	
	/**
	 * If both downloads finished, reports RESULT_OK; otherwise stops the worker, deletes partial
	 * files and reports RESULT_CANCELED. Either way the activity finishes.
	 */
	private View.OnClickListener mButtonCancelListener = new View.OnClickListener() {
		
		public void onClick(View v) { 
			if (bObjectDone && bSkinDone) { 
				Intent resultIntent = new Intent(); 
				setResult(Activity.RESULT_OK,resultIntent);
			} else { 
				iCancelThreads = 1; //to stop the download
				DeleteFiles(); //delete files that are half downloaded
				setResult(Activity.RESULT_CANCELED);
			} 
			  
			finish();
		}		
	};
	
	/**
	 * Same outcome as Cancel, but it does not set iCancelThreads.
	 */
	private View.OnClickListener mButtonReturnListener = new View.OnClickListener() { 
		public void onClick(View v) {  
			if (bObjectDone && bSkinDone) { 
				Intent resultIntent = new Intent(); 
				setResult(Activity.RESULT_OK,resultIntent);
			} else { 
				DeleteFiles(); //delete files that are half downloaded
				setResult(Activity.RESULT_CANCELED);
			} 
			
			finish();
		}		
	};

	public void HideReturnButton() {
		this.buttonReturn.setVisibility(INVISIBLE);    
		this.buttonCancel.setVisibility(VISIBLE);     
	}
	
	public void ShowReturnButton() {
		this.buttonReturn.setVisibility(VISIBLE);      
		this.buttonCancel.setVisibility(INVISIBLE);    
	}
	
	/**
	 * Back behaves exactly like Cancel.
	 */
	@Override
	public void onBackPressed() { 
		if (bObjectDone && bSkinDone) { 
			Intent resultIntent = new Intent(); 
			setResult(Activity.RESULT_OK,resultIntent);
		} else { 
			iCancelThreads = 1; //to stop the download
			DeleteFiles(); //delete files that are half downloaded
			setResult(Activity.RESULT_CANCELED);
		} 
		    
		finish();        
	} 
}
