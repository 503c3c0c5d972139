/*
 * A float setting shown as a SeekBar with 30 positions. Position p stands for (p + 1) / 10, so it
 * runs from 0.1 to 3.0. The value is read from and written to the stored string. Locking disables
 * the bar at its next bind.
 */
package com.lansavan.opengleslivewallpaper.core;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.lansavan.fallingmoneywallpaperlte.R;

/**
 * A float setting on a SeekBar: 0.1 to 3.0 in steps of 0.1 (1.0 in the middle of the usual
 * range), stored as a float string.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    private static final int STEPS = 29;
    private boolean locked = false;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.seekbar_preference);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        // notifyChanged rebinds the view, and that is where the lock takes effect.
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        final SeekBar bar = (SeekBar) view.findViewById(R.id.seekBar);
        // The listener comes off while the stored value is set, then goes back on.
        bar.setOnSeekBarChangeListener(null);
        bar.setMax(STEPS);
        // "1.0" gives round(10) - 1 = 9; "3.0" gives 29. SeekBar clamps any value outside 0 to 29.
        bar.setProgress(Math.round(Float.valueOf(getPersistedString("1.0")) * 10) - 1);
        bar.setEnabled(!locked);
        bar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags persist a value; changes made by code are ignored.
        if (!fromUser) return;
        final String value = String.valueOf((progress + 1) / 10f);
        // An attached change listener can refuse the value, and then nothing is stored.
        if (callChangeListener(value)) persistString(value);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
