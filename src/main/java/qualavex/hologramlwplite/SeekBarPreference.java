/*
 * Builds the preference row from the standard view with a SeekBar under it, and sends every value
 * through onProgressChanged. That method keeps iValue, the persisted int and the summary in step.
 * onBindView then moves the bar to iValue each time the row is shown.
 */
package qualavex.hologramlwplite;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * An int preference set with a SeekBar (android:max, default 100). The summary shows the value.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	/**
	 * This namespace is used to read android:max from the preference's XML attributes.
	 */
	private static final String ANDROIDNS = "http://schemas.android.com/apk/res/android";
	private int iMax;
	private int iValue = 0;
	
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		iMax = attrs.getAttributeIntValue(ANDROIDNS, "max", 100);
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		// The default title and summary view stays on top, so setSummary still shows there.
		layout.addView(super.onCreateView(parent));
		SeekBar seekBar = new SeekBar(getContext());
		// This id lets onBindView find the bar again in a recycled row.
		seekBar.setId(android.R.id.progress);
		seekBar.setMax(iMax);
		seekBar.setOnSeekBarChangeListener(this);
		layout.addView(seekBar);
		return layout;
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		((SeekBar) view.findViewById(android.R.id.progress)).setProgress(iValue);
	}
	
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// A missing default reads as 0.
		return a.getInt(index, 0);
	}
	
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// With a stored value, say 42, that value is restored; otherwise the XML default is used.
		// Either way, the value is persisted and shown as the summary.
		onProgressChanged(null, restoreValue ? getPersistedInt(iValue) : (Integer) defaultValue, false);
	}
	
	/**
	 * Shows and stores the value. WallpaperSettings calls it with no SeekBar to show a stored
	 * value.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Every change, including each step of a drag, is written to storage.
		iValue = progress;
		persistInt(progress);
		setSummary(String.valueOf(progress));
	}
	
	public void onStartTrackingTouch(SeekBar seekBar) { }
	public void onStopTrackingTouch(SeekBar seekBar) { }
}
