/*
 * Base class for the app's support-library fragments. It defers work queued through
 * checkBackground until the fragment is resumed, and shows a spinner progress dialog that also
 * locks orientation and keeps the screen on. It sends local broadcasts and reports open and close
 * events to App Center analytics, caches findViewById lookups, and detects double taps. The
 * isPaused flag, callbackList and showProgressAtNextResume are shared by onPause, onResume and
 * checkBackground. The dialog exists only after onCreate, so show and dismiss before that have no
 * dialog to act on.
 */
package com.starmicronics.mcprintutility.fragment.common;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.microsoft.appcenter.analytics.Analytics;
import com.starmicronics.mcprintutility.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseFragment extends Fragment {
    public static final Companion Companion = new Companion(null);
    /**
     * Callbacks waiting for the next onResume(). They run in the order added, then the list is
     * emptied.
     */
    private final ArrayList<Function0<Unit>> callbackList = new ArrayList();
    private ProgressDialog progressDialog;
    /**
     * Starts true so that callbacks queued before the first onResume() wait for it instead of
     * running early.
     */
    private boolean isPaused = true;
    /**
     * Set by onPause() only when a dialog was showing, and consumed by onResume().
     */
    private boolean showProgressAtNextResume;
    /**
     * Requested orientation saved by lockOrientation(). -1 is
     * ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, so unlocking before any lock requests
     * unspecified.
     */
    private int mOrientationOrigin = -1;
    /**
     * Start time for the elapsed seconds that microsoftLoggerWithTime reports. It is reset in
     * onCreate() and may be changed through setLogTimeMillis.
     */
    private long logTimeMillis;
    /**
     * Bucket bounds in seconds. They must stay ascending so the first bound above the elapsed time
     * is the smallest one.
     */
    private final int[] logCheckTimeList = ArraysKt.sortedArray(new int[]{5, 10, 20, 30, 60, 120, 300});
    /**
     * Maps Integer view ids to views. It is created lazily by findViewCached and emptied when the
     * view hierarchy is destroyed.
     */
    private HashMap viewCache;
    /**
     * Starts at 0, so the first isDoubleTap() call always sees a huge gap and returns false.
     */
    private long previousTapTime;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Argument keys for fragments. TitleId holds a resource id whose entry name becomes the
     * analytics event name.
     */
    public enum BaseBundle implements IKey {
        TitleId;

        BaseBundle() {
        }

        public String getKey() {
            return IKey.DefaultImpls.getKey(this);
        }

        @Override
        public String getName() {
            return name();
        }
    }

    private final void setKeepScreenOn() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    private final void clearKeepScreenOn() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Bundle.getInt returns 0 for a missing key, and 0 means no title, giving null. Otherwise it
     * returns the resource's entry name, not its localized text. A null title turns off all
     * analytics logging in this class.
     */
    private final String getFragmentTitle() {
        Bundle bundle = getArguments();
        int resId = 0;
        if (bundle != null) {
            resId = bundle.getInt(BaseBundle.TitleId.getKey());
        }
        String str = null;
        if (resId != 0) {
            str = getResources().getResourceEntryName(resId);
        }
        return str;
    }

    protected final void setLogTimeMillis(long logTimeMillis) {
        this.logTimeMillis = logTimeMillis;
    }

    protected final long getLogTimeMillis() {
        return this.logTimeMillis;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.logTimeMillis = System.currentTimeMillis();
        // Built from the activity context and not cancelable, so only dismissProgressDialog()
        // closes it.
        this.progressDialog = new ProgressDialog(getActivity());
        ProgressDialog progressDialog = this.progressDialog;
        if (progressDialog != null) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.Common_Communicating));
            progressDialog.setCancelable(false);
        }
        // Logs an event with Action=open_frag under the fragment title.
        microsoftLoggerWithAction("open_frag");
    }

    protected final void sendBroadcast(String action, Bundle args) {
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intent intent = new Intent();
        intent.setAction(action);
        if (args != null) {
            intent.putExtras(args);
        }
        // LocalBroadcastManager delivers only to receivers registered inside this app's process.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    // Runs the callback now when resumed, otherwise queues it until the next resume.
    protected final void checkBackground(Function0<Unit> callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // A fragment that is not attached also queues, even while not paused.
        if (this.isPaused || !isAdded()) {
            this.callbackList.add(callback);
        } else {
            callback.invoke();
        }
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    public void _$_clearFindViewByIdCache() { clearViewCache(); }

    /**
     * Restores orientation first, then hides the dialog and drops the keep-screen-on flag. This
     * reverses showProgressDialog().
     */
    protected void dismissProgressDialog() {
        unlockOrientation();
        ProgressDialog progressDialog = this.progressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        clearKeepScreenOn();
    }

    protected final ProgressDialog getMProgressDialog() {
        return this.progressDialog;
    }

    protected final boolean isShowingProgressDialog() {
        ProgressDialog progressDialog = this.progressDialog;
        if (progressDialog != null) {
            return progressDialog.isShowing();
        }
        return false;
    }

    protected final void lockOrientation() {
        // Skipped while the dialog is already showing. A second show call therefore cannot
        // overwrite the saved orientation with the locked value and leave the screen locked after
        // dismissal.
        if (!isShowingProgressDialog()) {
            FragmentActivity activity = getActivity();
            Intrinsics.checkExpressionValueIsNotNull((Object) activity, "activity");
            this.mOrientationOrigin = activity.getRequestedOrientation();
            // When the requested orientation is already portrait, it is left unchanged.
            if (this.mOrientationOrigin != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity = getActivity();
                Intrinsics.checkExpressionValueIsNotNull((Object) activity, "activity");
                // SCREEN_ORIENTATION_LOCKED holds whatever rotation the screen currently has.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        }
    }

    protected final void unlockOrientation() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(this.mOrientationOrigin);
        }
    }

    public final boolean isDoubleTap() {
        long current = System.currentTimeMillis();
        boolean isDoubleTap = false;
        // Taps under 1000 ms apart count. previousTapTime moves on every call, so taps at 0, 800
        // and 1900 ms give false, true, false, because 1900 - 800 = 1100.
        if (current - this.previousTapTime < 1000) {
            isDoubleTap = true;
        }
        this.previousTapTime = current;
        return isDoubleTap;
    }

    protected void finishFragment() {
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    protected final void sendAction(String action) {
        Intrinsics.checkParameterIsNotNull(action, "action");
        sendBroadcast(action, null);
    }

    protected void microsoftLoggerWithAction(String action) {
        if (action != null) {
            Map<String, String> properties = new HashMap();
            properties.put("Action", action);
            if (getFragmentTitle() != null) {
                Analytics.trackEvent(getFragmentTitle(), properties);
            }
        }
    }

    /**
     * Locks orientation before showing and keeps the screen on while communicating.
     * dismissProgressDialog undoes both.
     */
    protected void showProgressDialog() {
        lockOrientation();
        ProgressDialog progressDialog = this.progressDialog;
        if (progressDialog != null) {
            progressDialog.show();
        }
        setKeepScreenOn();
    }

    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A null result from findViewById is stored but reads back as null, so it is looked up
        // again on the next call.
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            // Without a view hierarchy it returns null and caches nothing.
            if (root == null) {
                view = null;
            } else {
                view = root.findViewById(id);
                this.viewCache.put(Integer.valueOf(id), view);
            }
        }
        return view;
    }

    public View findCachedViewById(int id) { return findViewCached(id); }

    // Support 28 Fragment has no requireView()/requireArguments(): the same for the subclasses.
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view");
        }
        return view;
    }

    public final Bundle requireArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new IllegalStateException("Fragment " + this + " has no arguments");
        }
        return arguments;
    }

    public View _$_findCachedViewById(int id) { return findViewCached(id); }

    // Logs the elapsed seconds both exactly and rounded up to the next bucket of logCheckTimeList.
    protected void microsoftLoggerWithTime(String action) {
        if (action != null) {
            Map<String, String> properties = new HashMap();
            // Whole seconds, truncated toward zero.
            long time = (System.currentTimeMillis() - this.logTimeMillis) / ((long) 1000);
            // Fallback for times past the last bucket: 300 + 1 = 301.
            int index = this.logCheckTimeList[this.logCheckTimeList.length - 1] + 1;
            for (int checkTimeInverse : this.logCheckTimeList) {
                // The comparison is strict. 4 s gives 5, 5 s gives 10, 45 s gives 60, and 300 s or
                // more gives 301.
                if (time < ((long) checkTimeInverse)) {
                    index = checkTimeInverse;
                    break;
                }
            }
            properties.put(action + "_Time", String.valueOf(index));
            properties.put(action + "_DetailTime", String.valueOf(time));
            if (getFragmentTitle() != null) {
                Analytics.trackEvent(getFragmentTitle(), properties);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed hierarchy, so keeping them would hand stale
        // views to a recreated view.
        clearViewCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isPaused = false;
        // Re-shows a dialog that onPause() hid, before the queued callbacks run.
        if (this.showProgressAtNextResume) {
            this.showProgressAtNextResume = false;
            showProgressDialog();
        }
        // Runs after isPaused is cleared, so a callback that calls checkBackground while attached
        // runs at once instead of being queued.
        for (Function0<Unit> it : this.callbackList) {
            it.invoke();
        }
        this.callbackList.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isPaused = true;
        // Hides the dialog while paused and remembers to show it again at the next onResume(). Dismissing
        // also restores the saved orientation.
        if (isShowingProgressDialog()) {
            dismissProgressDialog();
            this.showProgressAtNextResume = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports the close action with the time spent since creation.
        microsoftLoggerWithTime("close");
    }
}
