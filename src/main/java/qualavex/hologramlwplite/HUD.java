/*
 * Shows a small floating options panel over other apps, with two seek bars that set the object
 * size and depth held in Tools, plus reset and close buttons. onCreate builds two system-alert
 * windows: a translucent dark strip, and the control panel on top of it. Both are anchored at the
 * bottom centre and are 160 dp tall. Moving a bar writes straight into Tools, while reset and
 * close also save both values to the default shared preferences. Closing removes both windows and
 * stops the service, and bExiting keeps onDestroy from removing them a second time.
 */
package qualavex.hologramlwplite;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class HUD extends Service {
	/**
	 * Application context, kept static so the click listeners can open shared preferences with it;
	 * it is set in onCreate before any listener can fire.
	 */
	static Context context;
	WindowManager wm;
	/**
	 * Set once the close button has removed the windows, so a second click or the later onDestroy
	 * does nothing more to them.
	 */
	boolean bExiting = false;
	TextView tvTitle, tvCloseButton, tvTransparentBox, tvResetButton;
	static SeekBar sbSize, sbDepth;
	WindowManager.LayoutParams wmRelTouch_Params, wmpTransparencyOverlay_Params;
	RelativeLayout relativeLayout;
	
	@Override
	public IBinder onBind(Intent intent) {
	    return null;
	}

	@Override
	public void onCreate() {
	    super.onCreate();
	    Log.e("Hud", "HUD Started");
	    
	    // Pixels per dp, used to turn the 160 dp window height into pixels; for example, 160 * 2.0
	    // gives 320 px on a density-2.0 screen.
	    float fdpiScale = getBaseContext().getResources().getDisplayMetrics().density;
	    Tools.stat("onCreate","fdpiScale:" + fdpiScale);
	    
	    bExiting = false;
	    relativeLayout = new RelativeLayout(this);
	    RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    RelativeLayout.LayoutParams ltitleparams = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    RelativeLayout.LayoutParams lsbSizeparams = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    RelativeLayout.LayoutParams lsbDepthparams = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    RelativeLayout.LayoutParams lcloseparams = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    RelativeLayout.LayoutParams lresetparams = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    
	    context = getApplicationContext();

	    tvTransparentBox = new TextView(this);
	    // Alpha 100 of 255 gives a dark grey that is about 39% opaque; making the view clickable
	    // lets the strip consume taps that land on it.
	    tvTransparentBox.setBackgroundColor(Color.argb(100, 50, 50, 50));
	    tvTransparentBox.setId(93);
	    tvTransparentBox.setClickable(true);
	    
	    tvTitle = new TextView(this);
	    tvTitle.setTextColor(Color.WHITE);
	    tvTitle.setBackgroundColor(Color.TRANSPARENT);
	    tvTitle.setText(" Options");
	    tvTitle.setTextSize(22);
	    // The title's id anchors both seek bars' ALIGN_LEFT rules, so it must be set before those
	    // rules are built below.
	    tvTitle.setId(1);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	    // Both bars come from the same layout resource; inflating with a null parent ignores the
	    // root's layout attributes, so the RelativeLayout params below decide placement.
	    sbSize = (SeekBar)inflater.inflate(R.layout.customseekbar, null);
	    sbSize.setId(49);
	    sbDepth = (SeekBar)inflater.inflate(R.layout.customseekbar, null);
	    sbDepth.setId(47);
	    
	    // Progress is set before the listeners are attached, so these starting values do not pass
	    // back through msbSizeListener or msbDepthListener.
	    sbSize.setProgress(Tools.iObjectSize);
	    sbDepth.setProgress(Tools.iObjectDepth);
	    
	    tvCloseButton = new TextView(this);
	    tvCloseButton.setText(" X  ");
	    tvCloseButton.setTypeface(Typeface.DEFAULT_BOLD);
	    tvCloseButton.setTextColor(Color.WHITE);
	    tvCloseButton.setTextSize(20);
	    tvCloseButton.setId(6);
	    
	    tvResetButton = new TextView(this);
	    tvResetButton.setText("@ ");
	    tvResetButton.setTypeface(Typeface.DEFAULT_BOLD);
	    tvResetButton.setTextColor(Color.WHITE);
	    tvResetButton.setTextSize(20);
	    tvResetButton.setId(7);
	    
	    tvCloseButton.setOnClickListener(mbtnCloseListener);
	    tvResetButton.setOnClickListener(mbtnResetListener);
	    
	    sbSize.setOnSeekBarChangeListener(msbSizeListener);
	    sbDepth.setOnSeekBarChangeListener(msbDepthListener);

	    ltitleparams.addRule(RelativeLayout.ALIGN_TOP);
	    ltitleparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    
	    // The size bar sits under the title and the depth bar sits under the size bar, stacking
	    // the three vertically.
	    lsbSizeparams.addRule(RelativeLayout.ALIGN_LEFT, tvTitle.getId());
	    lsbSizeparams.addRule(RelativeLayout.BELOW, tvTitle.getId());
	    
	    lsbDepthparams.addRule(RelativeLayout.ALIGN_LEFT, tvTitle.getId());
	    lsbDepthparams.addRule(RelativeLayout.BELOW, sbSize.getId());

	    lcloseparams.addRule(RelativeLayout.ALIGN_TOP);
	    lcloseparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    
	    lresetparams.addRule(RelativeLayout.ALIGN_TOP);
	    // The reset button is placed just left of the close button, which is pinned to the right
	    // edge.
	    lresetparams.addRule(RelativeLayout.LEFT_OF, tvCloseButton.getId());
	    
	    // Panel window: a system-alert overlay that reports touches outside itself and, with the
	    // flags added below, never takes key focus and may extend past the screen edges.
	    wmRelTouch_Params = new WindowManager.LayoutParams(
		    	WindowManager.LayoutParams.WRAP_CONTENT, 
		    	WindowManager.LayoutParams.WRAP_CONTENT,
		    	WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
		    	PixelFormat.TRANSLUCENT
	    );
	    wmRelTouch_Params.flags = wmRelTouch_Params.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
	    wmRelTouch_Params.flags = wmRelTouch_Params.flags | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
	    wmRelTouch_Params.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL;
	    wmRelTouch_Params.setTitle("title");
	    // The fixed height overrides WRAP_CONTENT and matches the strip's height, so the two
	    // bottom-anchored windows line up.
	    wmRelTouch_Params.height = (int)(160 * fdpiScale);
	    
	    // Strip window: full width, with the same bottom-centre gravity and height as the panel,
	    // serving as its translucent backdrop.
	    wmpTransparencyOverlay_Params = new WindowManager.LayoutParams(
		    	WindowManager.LayoutParams.FILL_PARENT, 
		    	WindowManager.LayoutParams.FILL_PARENT,
		    	WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
		    	PixelFormat.TRANSLUCENT
	    );
	    wmpTransparencyOverlay_Params.flags = wmpTransparencyOverlay_Params.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
	    wmpTransparencyOverlay_Params.flags = wmpTransparencyOverlay_Params.flags | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
	    wmpTransparencyOverlay_Params.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL;
	    wmpTransparencyOverlay_Params.setTitle("title");
	    wmpTransparencyOverlay_Params.height = (int)(160 * fdpiScale);
	    
	    wm = (WindowManager) getSystemService(WINDOW_SERVICE);
	    
	    // Added before the panel window so the strip lies underneath the controls.
	    wm.addView(tvTransparentBox, wmpTransparencyOverlay_Params);
	    relativeLayout.addView(tvTitle, ltitleparams);
	    relativeLayout.addView(tvCloseButton, lcloseparams);
	    relativeLayout.addView(tvResetButton, lresetparams);
	    relativeLayout.addView(sbSize, lsbSizeparams);
	    relativeLayout.addView(sbDepth, lsbDepthparams);
    	// The panel window is added only after all five views are in the layout.
    	wm.addView(relativeLayout, wmRelTouch_Params);
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();	    

	    // Clears the flag and removes the windows even when the service is stopped without the X
	    // button being used.
	    Tools.bHud = false;
	    // When the close button has already run, bExiting is true and the windows are gone, so
	    // removing them again is skipped.
	    if (!bExiting && wm != null) {
	    	wm.removeView(tvTransparentBox);
	    	wm.removeView(relativeLayout);
	    }
	}

	private View.OnClickListener mbtnCloseListener = new View.OnClickListener() {   
		public void onClick(View v) {
			// Guards against a second click removing the windows twice while the service is still
			// stopping.
			if (!bExiting) {
				
				bExiting = true;
				Tools.stat("HUD", "X mbtnCloseListener clicked");
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			    SharedPreferences.Editor editor = settings.edit();

			    // These are the keys the wallpaper engine reads in onSharedPreferenceChanged, so
			    // committing here also pushes the values to its renderer through its registered
			    // listener.
			    editor.putInt("iObjectSize", Tools.iObjectSize);
			    editor.putInt("iObjectDepth", Tools.iObjectDepth);
			    
			    // commit writes synchronously, so the values are stored before the service is
			    // stopped.
			    editor.commit();
				KillServiceAndView();
			}
	    }
	};

	private View.OnClickListener mbtnResetListener = new View.OnClickListener() {   
		public void onClick(View v) {
			Tools.stat("HUD", "mbtnResetListener clicked");
			// The reset values match the defaults the wallpaper engine uses when these keys are
			// absent.
			Tools.iObjectSize = 30;
			Tools.iObjectDepth = 30;
			
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		    SharedPreferences.Editor editor = settings.edit();

		    editor.putInt("iObjectSize", Tools.iObjectSize);
		    editor.putInt("iObjectDepth", Tools.iObjectDepth);
		    
		    editor.commit();
			// If a bar was elsewhere, setProgress fires its listener, which writes the same 30
			// back into Tools.
			sbSize.setProgress(Tools.iObjectSize);
			sbDepth.setProgress(Tools.iObjectDepth);
	    }
	};

	private SeekBar.OnSeekBarChangeListener msbDepthListener = new SeekBar.OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar w, int progress, boolean fromTouch) {
			Tools.stat("HUD", "onDepthProgressChanged:" + progress);
			// Updates Tools live while dragging; the value reaches preferences only through reset
			// or close.
			Tools.iObjectDepth = progress;
		}

		public void onStartTrackingTouch(SeekBar w) { }
		public void onStopTrackingTouch(SeekBar w) { }    	
	};

	private SeekBar.OnSeekBarChangeListener msbSizeListener = new SeekBar.OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar w, int progress, boolean fromTouch) {
			Tools.stat("HUD", "onSizeProgressChanged:" + progress);
			// Like the depth bar, this is a live update of Tools that is saved only on reset or
			// close.
			Tools.iObjectSize = progress;
		}

		public void onStartTrackingTouch(SeekBar w) { }
		public void onStopTrackingTouch(SeekBar w) { }    	
	};

	private void KillServiceAndView() {
		// The flag is cleared here and in onDestroy, so it ends up false however the service
		// stops.
		Tools.bHud = false;
		if (wm != null) {
			wm.removeView(tvTransparentBox);
			wm.removeView(relativeLayout);
		}
		
		// The explicit intent for this class stops this service; onDestroy then runs with bExiting
		// already true.
		Intent serviceIntent = new Intent(getApplicationContext(), HUD.class);
		serviceIntent.setAction("qualavex.hologramlwplite.HUD");
		try {
		    getApplicationContext().stopService(serviceIntent);
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

}
