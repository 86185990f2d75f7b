/*
 * Base fragment for tutorial pages that caches findViewById results per view id in a lazily
 * created map. It returns null while the fragment has no view and clears the map in onDestroyView,
 * so a recreated view hierarchy is looked up afresh.
 */
package com.starmicronics.mcprintutility.fragment.tutorial;

import android.view.View;

import com.starmicronics.mcprintutility.fragment.common.BaseFragment;

import java.util.HashMap;

public class TutorialFragment extends BaseFragment {

    public static final TutorialFragment.Companion Companion = new TutorialFragment.Companion();

    private HashMap viewCache;

    public static final class Companion {
        private Companion() {
        }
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
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(viewId);
        // An id whose lookup gave null is stored, but it is still searched again, since a stored
        // null reads as a miss.
        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
}
