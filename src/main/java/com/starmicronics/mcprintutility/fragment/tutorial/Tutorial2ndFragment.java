/*
 * Shows the tutorial step where the user picks which printer interfaces to use and reports which
 * ones are allowed. Each change of the radio group turns the checked button into three booleans,
 * one per INTERFACE_KEY, and sends them in a Bundle through sendBroadcast under
 * DiscoveryTutorialFragment.ACTION_NEXT_ALLOWED. Views are looked up through a HashMap cache that
 * findViewCached fills lazily and onDestroyView clears.
 */
package com.starmicronics.mcprintutility.fragment.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.starmicronics.mcprintutility.R;
import com.starmicronics.mcprintutility.ResourceIds;
import com.starmicronics.mcprintutility.fragment.common.IKey;

import java.util.HashMap;

public final class Tutorial2ndFragment extends TutorialFragment {

    private HashMap viewCache;

    /**
     * Supplies the Bundle keys for the three interface flags; getKey derives each key through
     * IKeyUtil and getName returns the constant's name, such as LAN.
     */
    public enum INTERFACE_KEY implements IKey {
        BLUETOOTH,
        LAN,
        USB;

        @Override
        public String getKey() {
            return IKey.IKeyUtil.getKey(this);
        }

        @Override
        public String getName() {
            return name();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater != null ? inflater.inflate(R.layout.fragment_tutorial_2nd, container, false) : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((RadioGroup) findViewCached(ResourceIds.Id.radioGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                // An interface is allowed when its own button or the "all" button is checked
                Bundle bundle = new Bundle();
                // Each flag compares the checked id with the button ids. Example: checking the LAN
                // button gives BLUETOOTH false, LAN true, USB false, while checking the all button
                // makes all three true; if no button is checked the id is -1 and all three are
                // false.
                bundle.putBoolean(
                        INTERFACE_KEY.BLUETOOTH.getKey(),
                        ((RadioGroup) Tutorial2ndFragment.this.findViewCached(ResourceIds.Id.radioGroup)).getCheckedRadioButtonId() == ((RadioButton) Tutorial2ndFragment.this.findViewCached(ResourceIds.Id.bluetoothRadioButton)).getId()
                        || ((RadioGroup) Tutorial2ndFragment.this.findViewCached(ResourceIds.Id.radioGroup)).getCheckedRadioButtonId() == ((RadioButton) Tutorial2ndFragment.this.findViewCached(ResourceIds.Id.allRadioButton)).getId()
                );
                bundle.putBoolean(
                        INTERFACE_KEY.LAN.getKey(),
                        ((RadioGroup) Tutorial2ndFragment.this.findViewCached(ResourceIds.Id.radioGroup)).getCheckedRadioButtonId() == ((RadioButton) Tutorial2ndFragment.this.findViewCached(ResourceIds.Id.lanRadioButton)).getId()
                        || ((RadioGroup) Tutorial2ndFragment.this.findViewCached(ResourceIds.Id.radioGroup)).getCheckedRadioButtonId() == ((RadioButton) Tutorial2ndFragment.this.findViewCached(ResourceIds.Id.allRadioButton)).getId()
                );
                bundle.putBoolean(
                        INTERFACE_KEY.USB.getKey(),
                        ((RadioGroup) Tutorial2ndFragment.this.findViewCached(ResourceIds.Id.radioGroup)).getCheckedRadioButtonId() == ((RadioButton) Tutorial2ndFragment.this.findViewCached(ResourceIds.Id.usbRadioButton)).getId()
                        || ((RadioGroup) Tutorial2ndFragment.this.findViewCached(ResourceIds.Id.radioGroup)).getCheckedRadioButtonId() == ((RadioButton) Tutorial2ndFragment.this.findViewCached(ResourceIds.Id.allRadioButton)).getId()
                );
                // All three keys are set on every change, so a previous choice never leaves a
                // stale true flag in the sent Bundle.
                Tutorial2ndFragment.this.sendBroadcast(
                        DiscoveryTutorialFragment.ACTION_NEXT_ALLOWED,
                        bundle
                );
            }
        });
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Looks up views by ID and caches them. A null lookup is stored but reads back as a miss, so
     * it is searched again on the next call. When getView() yields null, nothing is cached and null is
     * returned.
     */
    @Override
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            // Because views are found via findViewById with the same id, each cached button's
            // getId() equals that id, which the comparisons in the listener rely on.
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after destruction stops a recreated view from being compared against buttons of
        // the old hierarchy.
        clearViewCache();
    }
}
