/*
 * Lets the user pick a pixel text size with a seek bar, in a dialog whose label shows the title
 * and value drawn at that size. onCreateDialogView builds the view and sets the seekBar and
 * valueText fields that onBindDialogView and onProgressChanged then use. The chosen value is
 * stored as an int under the preference key only when the positive button is pressed.
 */
package com.dalviren;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference
implements SeekBar.OnSeekBarChangeListener {

	private int defaultValue;
	private int maxValue;
	private int minValue;
	private SeekBar seekBar;
	private TextView valueText;

	public SeekBarPreference(Context context) {
		this(context, null);
	}
	
	public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        final Resources res = context.getResources();
        // The default is the digit button size divided by the screen density, e.g. 96px at density
        // 2.0 gives 48. A non-positive density is treated as 1 to avoid dividing by zero.
        float defaultValue = res.getDimension(R.dimen.digit_button_size);
        final DisplayMetrics dm = res.getDisplayMetrics();
        float density = dm.density;
        if (density <= 0) density = 1;
        this.defaultValue = (int)Math.floor(defaultValue/ density);
        minValue = 8;
        // The seek bar runs from 0 to 88, and progress is stored offset by minValue, so saved
        // values span 8 to 96.
        maxValue = 96 - minValue;
	}

	private int getPersistedValue() {
		return getSharedPreferences().getInt(getKey(), defaultValue);
	}

	private void persistValue(int value) {
		// commit writes synchronously, and notifyChanged lets the preference list refresh its
		// display.
		getEditor().putInt(getKey(), value).commit();
		notifyChanged();
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		seekBar.setMax(maxValue);
		// Progress is the value minus minValue, so a stored 48 sets progress 40.
		seekBar.setProgress(getPersistedValue() - minValue);
		seekBar.setOnSeekBarChangeListener(this);
		valueText.setText(getTitle() + ": " + getPersistedValue());
		valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getPersistedValue());
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE)
			persistValue(seekBar.getProgress() + minValue);
	}

	@SuppressLint("RtlHardcoded")
	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Seek bar
		seekBar = new SeekBar(getContext());
		seekBar.setLayoutParams(layoutParams);

		// Value text
		valueText = new TextView(getContext());
		valueText.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		valueText.setGravity(Gravity.LEFT);
		valueText.setLayoutParams(layoutParams);
		valueText.setTextColor(Color.WHITE);

		layout.addView(seekBar);
		layout.addView(valueText);

		return layout;
	}

	@Override
	public void onProgressChanged(
			SeekBar seekBar, int progress, boolean fromUser) {
		valueText.setText(getTitle() + ": " +
				String.valueOf(minValue + progress));
		valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				minValue + progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {}
}
