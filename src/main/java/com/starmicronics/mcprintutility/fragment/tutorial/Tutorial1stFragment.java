/*
 * Shows the first tutorial page, where the user picks one of two printer models with radio buttons
 * and a WebView shows the power-on image URL for that model. onViewCreated restores the saved
 * choice from PrinterInfo, checks the matching button and loads its image. Later radio changes
 * save the new model and reload the image. View lookups go through findViewCached, whose map is
 * emptied when the view is destroyed.
 */
package com.starmicronics.mcprintutility.fragment.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.starmicronics.mcprintutility.R;
import com.starmicronics.mcprintutility.ResourceIds;
import com.starmicronics.mcprintutility.communication.PrinterInfo;
import com.starmicronics.mcprintutility.fragment.help.HelpModel;
import com.starmicronics.mcprintutility.model.entities.WebViewLoader;

import java.util.HashMap;

import kotlin.NoWhenBranchMatchedException;

/**
 * First tutorial page: lets the user choose the printer model and shows its power-on image.
 */
public final class Tutorial1stFragment extends TutorialFragment {

    private HashMap viewCache;

    /**
     * Maps the model to a string resource holding the image URL and hands it to WebViewLoader for
     * the cached WebView; a model other than MCP2 or MCP3 throws NoWhenBranchMatchedException.
     */
    private void modelChange(HelpModel model) {
        int resId;
        switch (model) {
            case MCP2:
                resId = R.string.Tutorial_mcp2_PowerOnImage;
                break;
            case MCP3:
                resId = R.string.Tutorial_mcp3_PowerOnImage;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        String url = getString(resId);
        WebViewLoader.INSTANCE.load(
                (WebView)findViewCached(ResourceIds.Id.webView),
                url
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no inflater the fragment returns no view, so getView stays null and every
        // findViewCached call later yields null.
        if (inflater != null) {
            return inflater.inflate(R.layout.fragment_tutorial_1st, container, false);
        }
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((RadioGroup) findViewCached(ResourceIds.Id.modelRadioGroup)).setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Any checked id other than the MCP2 button falls back to MCP3, including
                        // -1 when the group is cleared.
                        HelpModel model = HelpModel.MCP3;
                        switch (checkedId) {
                            case R.id.mcp2RadioButton:
                                model = HelpModel.MCP2;
                                break;
                            default:
                                break;
                        }
                        // The choice is saved before reloading so that the next onViewCreated
                        // restores it.
                        new PrinterInfo(getContext()).saveHelpModel(model.name());
                        modelChange(model);
                    }
                }
        );

        // model / image
        HelpModel model = HelpModel.MCP2.name().equals(new PrinterInfo(getContext()).getHelpModel())
                ? HelpModel.MCP2
                : HelpModel.MCP3;

        // The saved value was compared with the enum name of MCP2, so a missing or unknown value
        // selects MCP3.
        RadioButton checkedRadioButton;
        if (model == HelpModel.MCP2) {
            checkedRadioButton = (RadioButton)findViewCached(ResourceIds.Id.mcp2RadioButton);
        } else {
            checkedRadioButton = (RadioButton)findViewCached(ResourceIds.Id.mcp3RadioButton);
        }
        // The change listener is already attached, so checking a button that was not checked fires
        // it as well. That saves the same model again and loads the image before the explicit
        // modelChange call.
        checkedRadioButton.setChecked(true);
        modelChange(model);

        WebView webView = (WebView)findViewCached(ResourceIds.Id.webView);
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing URLs
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());

        ((WebView)findViewCached(ResourceIds.Id.webView)).clearCache(true);

        webView = (WebView)findViewCached(ResourceIds.Id.webView);
        WebSettings webSetting = webView.getSettings();
        // Pinch zoom is enabled here, while the next setting hides the on-screen zoom buttons.
        webSetting.setBuiltInZoomControls(true);

        webView = (WebView)findViewCached(ResourceIds.Id.webView);
        webSetting = webView.getSettings();
        webSetting.setDisplayZoomControls(false);

        webView = (WebView)findViewCached(ResourceIds.Id.webView);
        webSetting = webView.getSettings();
        // A wide viewport together with overview mode lets the page lay out at its own width and
        // then be zoomed out to fit the screen.
        webSetting.setUseWideViewPort(true);

        webView = (WebView)findViewCached(ResourceIds.Id.webView);
        webSetting = webView.getSettings();
        webSetting.setLoadWithOverviewMode(true);
    }

    @Override
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public View findViewCached(int viewId) {
        // The map is created on the first lookup and is keyed by the boxed view id.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(viewId);
        if (view == null) {
            View rootView = this.getView();
            // Before the view exists, or after it is destroyed, nothing is found and nothing is
            // cached.
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(viewId);
            // A null result from findViewById is stored, but the null check above treats it as a
            // miss, so that id is searched again on every call.
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache here stops lookups from returning views of the destroyed hierarchy
        // once a new one is created.
        this.clearViewCache();
    }
}
