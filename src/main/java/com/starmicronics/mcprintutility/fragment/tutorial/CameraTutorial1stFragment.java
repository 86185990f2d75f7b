/*
 * Shows the first camera tutorial page and wires its help button to open HelpPagerActivity on the
 * self-print help pages under a test-print title. Views are fetched through a per-fragment HashMap
 * cache that findViewCached fills on demand and onDestroyView empties, so lookups after the view
 * is recreated search the new hierarchy rather than the old one.
 */
package com.starmicronics.mcprintutility.fragment.tutorial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.starmicronics.mcprintutility.BaseActivity;
import com.starmicronics.mcprintutility.HelpPagerActivity;
import com.starmicronics.mcprintutility.R;
import com.starmicronics.mcprintutility.ResourceIds;

import java.util.HashMap;

public final class CameraTutorial1stFragment extends TutorialFragment {

    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null inflater gives no view, and Android only calls onViewCreated for a fragment that
        // has a view, so the help listener is set only when inflation happened.
        return inflater != null ? inflater.inflate(R.layout.fragment_camera_tutorial_1st, container, false) : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Button) findViewCached(ResourceIds.Id.helpButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A tap that isDoubleTap() flags returns before any intent is built, so it opens
                // no extra help screen.
                if (CameraTutorial1stFragment.this.isDoubleTap()) {
                    return;
                }
                Bundle bundle = new Bundle();
                // The help pages are chosen by the Serializable enum value SELF_PRINT and the
                // title by a string resource id, each stored under the key its owning class
                // defines.
                bundle.putSerializable(HelpPagerActivity.BundleKey.DESCRIPTION.getKey(), HelpPagerActivity.Help.SELF_PRINT);
                bundle.putInt(BaseActivity.BaseBundle.TitleId.getKey(), R.string.MenuInitialSetting_HowToTestPrint);
                Context context = CameraTutorial1stFragment.this.getActivity().getApplicationContext();
                Intent intent = new Intent(context, HelpPagerActivity.class);
                intent.putExtras(bundle);
                CameraTutorial1stFragment.this.startActivity(intent);
                // overridePendingTransition only affects the next pending transition, so it must
                // stay directly after the intent is handed to startActivity(...).
                CameraTutorial1stFragment.this.getActivity().overridePendingTransition(R.anim.open_in_anim, R.anim.open_out_anim);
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
     * Same lazy cache as the other tutorial steps. Null results are looked up again, and nothing
     * is cached while getView() is null.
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
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache after the view is torn down drops references to the old views, so a
        // later findViewCached cannot hand back a button from the destroyed layout.
        clearViewCache();
    }
}
