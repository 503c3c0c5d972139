/*
 * A checkbox preference whose ad-gated locking is delegated to a RewardedPreferenceHelper. The
 * helper is created and initialized from the XML attributes in the constructor, refreshed before
 * each row view is created or bound, bound to the row, and released when the preference is
 * removed.
 */
package com.lansavan.ads.core.rewarded;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansavan.ads.core.R;

import unnamed.RewardedPreferenceHelper;

public class RewardedCheckPreference extends CheckBoxPreference {

    public RewardedCheckPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper(context, attrs);
    }

    public RewardedPreferenceHelper adHelper;

    public void initHelper(Context context, AttributeSet attrs) {
        adHelper = RewardedPreferenceHelper.create(this);
        adHelper.init(context, attrs);
    }

    public void updateHelperState() {
        if (null != adHelper) {
            adHelper.refreshLockState();
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        Context context = getContext();
        // Lock state is refreshed before the row is built. The superclass view is created but then
        // replaced by a custom layout inflated without a parent.
        updateHelperState();
        super.onCreateView(parent);
        return LayoutInflater.from(context)
                .inflate(R.layout.com_lansavan_ads_rewarded_checkpreference_item, null);
    }

    @Override
    public void onPrepareForRemoval() {
        super.onPrepareForRemoval();
        if (null != adHelper) {
            adHelper.release();
        }
        // Cleared after release, so later create or bind calls skip the helper.
        adHelper = null;
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        updateHelperState();
        if (null != adHelper) {
            adHelper.bindView(view);
        }
    }

    @Override
    public void notifyChanged() {
        super.notifyChanged();
    }
}
