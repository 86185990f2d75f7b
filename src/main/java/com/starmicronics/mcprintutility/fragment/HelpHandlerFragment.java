/*
 * Turns a help request in its arguments into either a headless ExternalBrowserFragment or a
 * HelpWebViewActivity launch, then removes itself in the same onCreate. The Model argument (a
 * string resource id) picks one of two models, and the HelpType argument (a Help ordinal) picks
 * which URL or asset string is read from resources. The browser-bound help types put that string
 * under CUSTOM_URI. The two sheet types put it under ImageFromAsset with LoadOverview set. The
 * view cache is a lazily filled map from view id to View, emptied in onDestroyView.
 */
package com.starmicronics.mcprintutility.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.starmicronics.mcprintutility.HelpWebViewActivity;
import com.starmicronics.mcprintutility.R;
import com.starmicronics.mcprintutility.fragment.common.BaseFragment;
import com.starmicronics.mcprintutility.fragment.common.IKey;
import com.starmicronics.mcprintutility.fragment.help.HelpWebViewFragment;

import java.util.HashMap;

public final class HelpHandlerFragment extends BaseFragment {

    /**
     * Argument keys for this fragment; getKey delegates to IKeyUtil, so the real key string is
     * whatever that helper builds from the constant.
     */
    public enum BundleKey implements com.starmicronics.mcprintutility.fragment.common.IKey {
        Model,
        HelpType;

        public java.lang.String getKey() {
            return IKey.IKeyUtil.getKey(this);
        }

        @Override
        public java.lang.String getName() {
            return name();
        }
    }

    /**
     * Arguments carry the ordinal of these constants, so reordering or inserting constants changes
     * what stored integers mean.
     */
    public enum Help {
        Unknown,
        OnLineManual,
        SetupSheet,
        SafetySheet,
        OnLineManualLedPattern,
        OnlineManualFAQ,
        ProductWebSite
    }

    /**
     * Maps view id to the View found for it; created on first lookup.
     */
    private HashMap viewCache;
    /**
     * Holds no members; the private constructor only allows this one instance.
     */
    public static final HelpHandlerFragment.Companion Companion = new HelpHandlerFragment.Companion();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Assumes arguments were set; Bundle.getInt returns 0 for a missing key, which is the
        // ordinal of Unknown.
        int type = this.getArguments().getInt(HelpHandlerFragment.BundleKey.HelpType.getKey());
        HelpWebViewActivity.Model model;
        // Any other value, including 0 from a missing key, is treated as MCP3.
        switch (this.getArguments().getInt(HelpHandlerFragment.BundleKey.Model.getKey())) {
            case R.string.Common_MCP2:
                model = HelpWebViewActivity.Model.MCP2;
                break;
            default:
                model = HelpWebViewActivity.Model.MCP3;
        }

        boolean externalBrowser = false;
        Bundle args = new Bundle();
        int urlResId;
        // Unknown, or any value matching no branch, leaves externalBrowser false and args without
        // a URL, so HelpWebViewActivity is started with only the title.
        if (type == HelpHandlerFragment.Help.OnLineManual.ordinal()) {
            externalBrowser = true;

            urlResId = model == HelpWebViewActivity.Model.MCP2?R.string.OnlineManual_Url_MCP2:R.string.OnlineManual_Url_MCP3;
            String url = this.getString(urlResId);
            args.putString(ExternalBrowserFragment.BundleKey.CUSTOM_URI.getKey(), url);
        } else if (type == HelpHandlerFragment.Help.SetupSheet.ordinal()) {
            String url;
            if (model == HelpWebViewActivity.Model.MCP2) {
                url = this.getString(R.string.SetupSheet_Url_MCP2);
            } else {
                url = this.getString(R.string.SetupSheet_Url_MCP3);
            }

            // Both sheet types go to the web view, with the resource string as the asset to load
            // and LoadOverview enabled.
            args.putString(HelpWebViewFragment.BundleKey.ImageFromAsset.getKey(), url);
            args.putBoolean(HelpWebViewFragment.BundleKey.LoadOverview.getKey(), true);
        } else if (type == HelpHandlerFragment.Help.SafetySheet.ordinal()) {
            // The safety sheet reads the same resource whichever model was chosen.
            String url = this.getString(R.string.SafetyInstSheet_Url);
            args.putString(HelpWebViewFragment.BundleKey.ImageFromAsset.getKey(), url);
            args.putBoolean(HelpWebViewFragment.BundleKey.LoadOverview.getKey(), true);
        } else if (type == HelpHandlerFragment.Help.OnLineManualLedPattern.ordinal()) {
            externalBrowser = true;

            urlResId = model == HelpWebViewActivity.Model.MCP2?R.string.OnlineLedPattern_Url_MCP2:R.string.OnlineLedPattern_Url_MCP3;
            String url = this.getString(urlResId);
            args.putString(ExternalBrowserFragment.BundleKey.CUSTOM_URI.getKey(), url);
        } else if (type == HelpHandlerFragment.Help.OnlineManualFAQ.ordinal()) {
            externalBrowser = true;

            urlResId = model == HelpWebViewActivity.Model.MCP2?R.string.OnlineFAQ_Url_MCP2:R.string.OnlineFAQ_Url_MCP3;
            String url = this.getString(urlResId);
            args.putString(ExternalBrowserFragment.BundleKey.CUSTOM_URI.getKey(), url);
        } else if (type == HelpHandlerFragment.Help.ProductWebSite.ordinal()) {
            externalBrowser = true;

            urlResId = model == HelpWebViewActivity.Model.MCP2?R.string.ProductWebSite_Url_MCP2:R.string.ProductWebSite_Url_MCP3;
            String url = this.getString(urlResId);
            args.putString(ExternalBrowserFragment.BundleKey.CUSTOM_URI.getKey(), url);
        }

        if (externalBrowser) {
            // If a fragment with this tag is still attached, no second one is added.
            if (!(this.getFragmentManager().findFragmentByTag("HelpExternalBrowserFragment") != null)) {
                ExternalBrowserFragment browserFragment = new ExternalBrowserFragment();
                browserFragment.setArguments(args);
                // Added with a tag but no container, so it has no view of its own.
                this.getFragmentManager().beginTransaction().add(browserFragment, "HelpExternalBrowserFragment").commit();
            }
        } else {
            Context context = getActivity().getApplicationContext();
            Intent intent = new Intent(context, HelpWebViewActivity.class);
            // Passes this fragment's own TitleId argument through to the activity.
            args.putInt(BaseFragment.BaseBundle.TitleId.getKey(), this.getArguments().getInt(BaseFragment.BaseBundle.TitleId.getKey()));
            intent.putExtras(args);
            this.startActivity(intent);
        }
        // This fragment only dispatches the help request, so it removes itself afterwards.
        this.getFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public View findViewCached(int key) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (android.view.View) viewCache.get(key);
        if (view == null) {
            View root = this.getView();
            // Returns null without caching when the view hierarchy does not exist yet, so a later
            // call tries again.
            if (root == null) return null;

            view = root.findViewById(key);
            viewCache.put(key, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptied after the view is destroyed, so a recreated view is never served stale View
        // objects from the old hierarchy.
        this.clearViewCache();
    }

    public static final class Companion {


        private Companion() {
        }

    }
}
