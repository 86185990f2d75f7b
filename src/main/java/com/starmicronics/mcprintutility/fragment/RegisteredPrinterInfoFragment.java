/*
 * Shows the registered printer's interface type, info text, MAC address and model logo, and opens
 * PrinterSelectActivity when the container is tapped. onResume builds a new PrinterInfo each time
 * and refreshes every field from it. An UNDEFINED interface blinks in red, and any other type is
 * shown in dark gray with no animation. Views are reached through findViewCached, a lazily filled
 * id-to-View map that onDestroyView empties. interfaceMap supplies the interface label, falling
 * back to RegisteredPrinterUndefined for types it lacks.
 */
package com.starmicronics.mcprintutility.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.starmicronics.mcprintutility.BaseActivity;
import com.starmicronics.mcprintutility.PrinterSelectActivity;
import com.starmicronics.mcprintutility.R;
import com.starmicronics.mcprintutility.ResourceIds;
import com.starmicronics.mcprintutility.communication.InterfaceType;
import com.starmicronics.mcprintutility.communication.PrinterInfo;
import com.starmicronics.mcprintutility.fragment.common.BaseFragment;
import com.starmicronics.mcprintutility.fragment.tutorial.PrinterSearchFragment;

import java.util.HashMap;
import java.util.Map;

public final class RegisteredPrinterInfoFragment extends BaseFragment {

    private HashMap viewCache;
    /**
     * Label per interface type. Any type missing here, such as UNDEFINED, falls back to
     * RegisteredPrinterUndefined in onResume.
     */
    private final Map<InterfaceType, Integer> interfaceMap = kotlin.collections.MapsKt.mutableMapOf(kotlin.TuplesKt.to(InterfaceType.BLUETOOTH, Integer.valueOf(R.string.RegisteredPrinterBluetooth)), kotlin.TuplesKt.to(InterfaceType.LAN, Integer.valueOf(R.string.RegisteredPrinterLAN)), kotlin.TuplesKt.to(InterfaceType.USB, Integer.valueOf(R.string.RegisteredPrinterUSB)));

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A null inflater yields no view, and then findViewCached in later callbacks returns null.
        return inflater != null ? inflater.inflate(R.layout.fragment_registered_printer_info, container, false) : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ConstraintLayout) this.findViewCached(ResourceIds.Id.container)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The launch is skipped when isDoubleTap reports true, so repeated quick taps do
                // not start the selection screen more than once.
                if (!RegisteredPrinterInfoFragment.this.isDoubleTap()) {
                    Bundle args = new Bundle();
                    // All three interfaces are turned on for the search.
                    args.putBoolean(PrinterSearchFragment.BundleKey.BLUETOOTH.getKey(), true);
                    args.putBoolean(PrinterSearchFragment.BundleKey.LAN.getKey(), true);
                    args.putBoolean(PrinterSearchFragment.BundleKey.USB.getKey(), true);
                    Context context = RegisteredPrinterInfoFragment.this.getActivity().getApplicationContext();
                    Intent intent = new Intent(context, PrinterSelectActivity.class);
                    // Title goes under the BaseActivity key, since the receiver is an activity,
                    // not a fragment.
                    args.putInt(BaseActivity.BaseBundle.TitleId.getKey(), R.string.MenuOperationCheck_SelectPrinter);
                    intent.putExtras(args);
                    RegisteredPrinterInfoFragment.this.startActivity(intent);
                    // Called right after startActivity so the custom open animations apply to this
                    // transition.
                    RegisteredPrinterInfoFragment.this.getActivity().overridePendingTransition(R.anim.open_in_anim, R.anim.open_out_anim);
                }

            }
        });
    }

    @Override
    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public View findViewCached(int key) {
        // The cache is created on the first lookup rather than at construction.
        if(this.viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View)viewCache.get(key);
        if(view == null) {
            View rootView;
            // Before onCreateView or after the view is destroyed there is no root, so null is
            // returned and nothing is cached.
            if((rootView = this.getView()) == null) {
                return null;
            }

            view = rootView.findViewById(key);
            viewCache.put(key, view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new PrinterInfo on every resume means the fields are re-read each time the fragment
        // comes back to the front, for example after returning from PrinterSelectActivity.
        Context context = this.getContext();
        PrinterInfo printerInfo = new PrinterInfo(context);
        TextView textView = (TextView)this.findViewCached(ResourceIds.Id.InterfaceTypeTextView);
        // A type with no entry gives null here, which selects RegisteredPrinterUndefined below.
        Integer labelId = this.interfaceMap.get(printerInfo.getType());
        textView.setText(this.getString(labelId != null?labelId.intValue():R.string.RegisteredPrinterUndefined));
        textView = (TextView)this.findViewCached(ResourceIds.Id.PrinterInfoTextView);
        textView.setText(printerInfo.getPrinterInfo());
        textView = (TextView)this.findViewCached(ResourceIds.Id.MacAddressTextView);
        textView.setText(printerInfo.getMacAddr());
        // An unregistered interface blinks in red to draw attention.
        if (printerInfo.getType() == InterfaceType.UNDEFINED) {
            // The else branch stops the blink and restores the color, because the same cached
            // TextView keeps its state across resumes.
            Animation aniFadeIn = AnimationUtils.loadAnimation(this.getActivity(), R.anim.blink);
            ((TextView)this.findViewCached(ResourceIds.Id.InterfaceTypeTextView)).startAnimation(aniFadeIn);
            ((TextView)this.findViewCached(ResourceIds.Id.InterfaceTypeTextView)).setTextColor(Color.RED);
        } else {
            ((TextView)this.findViewCached(ResourceIds.Id.InterfaceTypeTextView)).clearAnimation();
            ((TextView)this.findViewCached(ResourceIds.Id.InterfaceTypeTextView)).setTextColor(Color.DKGRAY);
        }

        // getFirmwareName must not return null, or compareTo throws.
        String firmwareName = printerInfo.getFirmwareName();
        // compareTo equal to 0 is an exact, case-sensitive match; any other firmware name gives
        // resource id 0, which names no drawable.
        int resId = firmwareName.compareTo("mC-Print2") == 0 ? R.drawable.mcprint2_logo
                : firmwareName.compareTo("mC-Print3") == 0 ? R.drawable.mcprint3_logo : 0;

        ((ImageView)this.findViewCached(ResourceIds.Id.modelImageView)).setImageResource(resId);
    }
}
