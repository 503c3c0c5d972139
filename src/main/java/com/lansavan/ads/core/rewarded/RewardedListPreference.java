/*
 * A list preference whose selection dialog can be locked by a RewardedPreferenceHelper. Before
 * each row view is created or bound, the helper's refreshLockState result sets dialogEnabled,
 * which showDialog checks. The summary appears only when an entry is selected, and setting a value
 * redraws the row.
 */
package com.lansavan.ads.core.rewarded;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansavan.ads.core.R;

import unnamed.RewardedPreferenceHelper;

public class RewardedListPreference extends ListPreference {

    public RewardedListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper(context, attrs);
    }

    public RewardedPreferenceHelper adHelper;
    /**
     * True until the helper reports a lock; keeps its last value once the helper is released.
     */
    public boolean dialogEnabled = true;

    public void initHelper(Context context, AttributeSet attrs) {
        adHelper = RewardedPreferenceHelper.create(this);
        adHelper.init(context, attrs);
    }

    public void updateDialogState() {
        if (null != adHelper) {
            // Inverts the helper's result: true (locked) disables the dialog and false enables it.
            dialogEnabled = false == adHelper.refreshLockState();
        }
    }

    @Override
    public void showDialog(Bundle state) {
        // While locked, tapping the preference opens nothing and the value stays unchanged.
        if (dialogEnabled) {
            super.showDialog(state);
        }
    }

    @Override
    public CharSequence getSummary() {
        CharSequence entry = getEntry();
        CharSequence summary = super.getSummary();
        if ((null != summary) && (null != entry)) {
            // The superclass has already filled the summary's format with the selected entry;
            // without both, no summary is shown.
            return summary;
        }
        return null;
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        Context context = getContext();
        updateDialogState();
        super.onCreateView(parent);
        return LayoutInflater.from(context)
                .inflate(R.layout.com_lansavan_ads_rewarded_listpreference_item, null);
    }

    @Override
    public void onPrepareForRemoval() {
        super.onPrepareForRemoval();
        // As in the checkbox variant, the helper is dropped after removal and every later use
        // checks for null.
        if (null != adHelper) {
            adHelper.release();
        }
        adHelper = null;
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        updateDialogState();
        if (null != adHelper) {
            adHelper.bindView(view);
        }
    }

    @Override
    public void notifyChanged() {
        super.notifyChanged();
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // Notifies listeners so the row redraws with the summary for the new value.
        notifyChanged();
    }
}
