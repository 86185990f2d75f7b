package com.starmicronics.mcprintutility.fragment.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.microsoft.appcenter.analytics.Analytics;
import com.starmicronics.mcprintutility.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Metadata(d1 = "\0t\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\u0002\n\u0002\u0010 \n\u0002\b\u0005\n\u0002\u0010\u0015\n\0\n\u0002\u0010\t\n\0\n\u0002\u0010\b\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u000b\n\u0002\u0010\u000e\n\u0002\b\t\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u000b\b&\u0018\0 H2\u00020\u0001:\u0001HB\u0005\u00a2\u0006\u0002\u0010\u0002J\u0016\u0010)\u001a\u00020\r2\f\u0010*\u001a\b\u0012\u0004\u0012\u00020\r0\fH\u0004J\b\u0010+\u001a\u00020\rH\u0002J\b\u0010,\u001a\u00020\rH\u0014J\n\u0010-\u001a\u0004\u0018\u00010.H\u0002J\u0006\u0010/\u001a\u00020\u000fJ\b\u00100\u001a\u00020\u000fH\u0004J\b\u00101\u001a\u00020\rH\u0004J\u0012\u00102\u001a\u00020\r2\b\u00103\u001a\u0004\u0018\u00010.H\u0014J\u0012\u00104\u001a\u00020\r2\b\u00105\u001a\u0004\u0018\u00010.H\u0014J\u0012\u00106\u001a\u00020\r2\b\u00107\u001a\u0004\u0018\u000108H\u0016J(\u00109\u001a\u0004\u0018\u00010:2\b\u0010;\u001a\u0004\u0018\u00010<2\b\u0010=\u001a\u0004\u0018\u00010>2\b\u00107\u001a\u0004\u0018\u000108H\u0016J\b\u0010?\u001a\u00020\rH\u0016J\b\u0010@\u001a\u00020\rH\u0016J\b\u0010A\u001a\u00020\rH\u0016J\u0010\u0010B\u001a\u00020\r2\u0006\u0010C\u001a\u00020.H\u0004J\u001a\u0010B\u001a\u00020\r2\u0006\u0010C\u001a\u00020.2\b\u0010D\u001a\u0004\u0018\u000108H\u0004J\b\u0010E\u001a\u00020\rH\u0002J\b\u0010F\u001a\u00020\rH\u0014J\b\u0010G\u001a\u00020\rH\u0004R \u0010\u0003\u001a\b\u0012\u0004\u0012\u00020\u00050\u0004X\u0084.\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0006\u0010\u0007\"\u0004\b\b\u0010\tR\u001a\u0010\n\u001a\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\r0\f0\u000bX\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u000e\u001a\u00020\u000fX\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u0010\u001a\u00020\u000fX\u0082\u000e\u00a2\u0006\u0002\n\0R \u0010\u0011\u001a\b\u0012\u0004\u0012\u00020\u00050\u0012X\u0084.\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0013\u0010\u0014\"\u0004\b\u0015\u0010\u0016R\u000e\u0010\u0017\u001a\u00020\u0018X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0019\u001a\u00020\u001aX\u0082\u000e\u00a2\u0006\u0002\n\0R\u001a\u0010\u001b\u001a\u00020\u001cX\u0084\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u001d\u0010\u001e\"\u0004\b\u001f\u0010 R\u001c\u0010!\u001a\u0004\u0018\u00010\"X\u0084\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b#\u0010$\"\u0004\b%\u0010&R\u000e\u0010'\u001a\u00020\u001aX\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010(\u001a\u00020\u000fX\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006I", d2 = {"Lcom/starmicronics/mcprintutility/fragment/common/BaseListFragment;",
        "Landroid/support/v4/app/ListFragment;", "()V", "adapter", "Landroid/widget/ArrayAdapter;",
        "Lcom/starmicronics/mcprintutility/fragment/common/ItemList;", "getAdapter", "()Landroid/widget/ArrayAdapter;",
        "setAdapter", "(Landroid/widget/ArrayAdapter;)V", "callbackList", "Ljava/util/ArrayList;", "Lkotlin/Function0;",
        "", "isOrientationLocked", "", "isPaused", "list", "", "getList", "()Ljava/util/List;", "setList",
        "(Ljava/util/List;)V", "logCheckTimeList", "", "logTimeMillis", "", "mOrientationOrigin", "",
        "getMOrientationOrigin", "()I", "setMOrientationOrigin", "(I)V", "mProgressDialog",
        "Landroid/app/ProgressDialog;", "getMProgressDialog", "()Landroid/app/ProgressDialog;", "setMProgressDialog",
        "(Landroid/app/ProgressDialog;)V", "previousTapTime", "showProgressAtNextResume", "checkBackground", "callback",
        "clearKeepScreenOn", "dismissProgressDialog", "getFragmentTitle", "", "isDoubleTap", "isShowingProgressDialog",
        "lockOrientation", "microsoftLoggerWithAction", "actionValue", "microsoftLoggerWithTime", "propertyName",
        "onCreate", "savedInstanceState", "Landroid/os/Bundle;", "onCreateView", "Landroid/view/View;", "inflater",
        "Landroid/view/LayoutInflater;", "container", "Landroid/view/ViewGroup;", "onDestroy", "onPause", "onResume",
        "sendBroadcast", "action", "bundle", "setKeepScreenOn", "showProgressDialog", "unlockOrientation", "Companion",
        "app_release"})
public abstract class BaseListFragment extends ListFragment {
    
    public static final BaseListFragment.Companion Companion = new BaseListFragment.Companion(null);
    private long previousTapTime;
    private final ArrayList<Function0<Unit>> callbackList = (ArrayList) (new ArrayList());
    private long logTimeMillis;
    private final int[] logCheckTimeList = kotlin.collections.ArraysKt.sortedArray(new int[]{5, 10, 20, 30, 60, 120, 300});
    protected List<ItemList> list;
    protected ArrayAdapter<ItemList> adapter;
    private boolean isPaused = true;
    private boolean showProgressAtNextResume;
    private HashMap viewCache;
    private boolean isOrientationLocked;
    private int mOrientationOrigin = -1;
    private ProgressDialog mProgressDialog;
    private String progressTag;
    
    
    
    private void setKeepScreenOn() {
        FragmentActivity activity = getActivity();
        
        
        
        
        Window window;
        if (activity != null) {
            window = activity.getWindow();
            
            
            
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        
        
        
    }
    
    private void clearKeepScreenOn() {
        FragmentActivity activity = getActivity();
        
        
        
        
        Window window;
        if (activity != null) {
            window = activity.getWindow();
            
            
            
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        
        
        
    }
    
    
    
    private String getFragmentTitle() {
        
        Bundle arguments = getArguments();
        int titleId = 0;
        if (arguments != null) {
            titleId = arguments.getInt(BaseFragment.BaseBundle.TitleId.getKey());
        }
        
        return titleId != 0 ? getResources().getResourceEntryName(titleId) : null;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater != null ? inflater.inflate(R.layout.fragment_base_list, container,
                false) : (View) null;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.logTimeMillis = System.currentTimeMillis();
        this.list = (List) (new ArrayList());
        FragmentActivity activity = this.getActivity();
        Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
        List items = this.list;
        if (items == null) {
            Intrinsics.throwUninitializedPropertyAccessException("list");
        }
        
        this.adapter = (ArrayAdapter) (new ItemListAdapter(activity, (List) items));
        ListAdapter listAdapter = (ListAdapter) this.adapter;
        if (listAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        
        
        this.setListAdapter(listAdapter);
        Context context = (Context) this.getActivity();
        this.mProgressDialog = new ProgressDialog(context);
        ProgressDialog dialog = this.mProgressDialog;
        if (dialog != null) {
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage((CharSequence) this.getString(R.string.Common_Communicating));
            dialog.setCancelable(false);
        }
        
        this.microsoftLoggerWithAction("open_frag");
    }
    
    protected final void sendBroadcast(String action, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intent intent = new Intent();
        intent.setAction(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        LocalBroadcastManager.getInstance((Context) this.getActivity()).sendBroadcast(intent);
    }
    
    protected final void checkBackground(Function0<Unit> callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        if (!this.isPaused && this.isAdded()) {
            callback.invoke();
        } else {
            this.callbackList.add(callback);
        }
    }
    
    protected void dismissProgressDialog() {
        this.unlockOrientation();
        ProgressDialog dialog = this.mProgressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        this.clearKeepScreenOn();
    }
    
    public void clearViewCache() {
        if (viewCache != null) {
            this.viewCache.clear();
        }
    }

    public void clearFindViewByIdCache() { clearViewCache(); }
    
    protected final List<ItemList> getList() {
        List items = this.list;
        if (items == null) {
            Intrinsics.throwUninitializedPropertyAccessException("list");
        }
        
        return items;
    }
    
    protected final ArrayAdapter<ItemList> getAdapter() {
        ArrayAdapter listAdapter = this.adapter;
        if (listAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        
        return listAdapter;
    }
    
    protected final boolean isShowingProgressDialog() {
        ProgressDialog dialog = this.mProgressDialog;
        return dialog != null ? dialog.isShowing() : false;
    }
    
    protected final void lockOrientation() {
        if (!this.isOrientationLocked) {
            this.isOrientationLocked = true;
            FragmentActivity activity = this.getActivity();
            Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
            this.mOrientationOrigin = activity.getRequestedOrientation();
            FragmentActivity currentActivity = this.getActivity();
            Intrinsics.checkExpressionValueIsNotNull(currentActivity, "activity");
            currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }
    
    protected final void unlockOrientation() {
        this.isOrientationLocked = false;
        FragmentActivity activity = this.getActivity();
        
        
        
        if (activity != null) {
            activity.setRequestedOrientation(this.mOrientationOrigin);
        }
    }
    
    public final boolean isDoubleTap() {
        long current = System.currentTimeMillis();
        boolean result = current - this.previousTapTime < 1000L;
        this.previousTapTime = current;
        return result;
    }
    
    protected void showProgressDialog() {
        this.lockOrientation();
        ProgressDialog dialog = this.mProgressDialog;
        if (dialog != null) {
            dialog.show();
        }
        
        this.setKeepScreenOn();
    }

    // Names the running progress for the caller; the ProgressDialog has no tag to take it.
    protected final void setProgressTag(String tag) { this.progressTag = tag; }
    
    protected final void sendBroadcast(String action) {
        Intrinsics.checkParameterIsNotNull(action, "action");
        this.sendBroadcast(action, (Bundle) null);
    }
    
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = (HashMap) (new HashMap());
        }
        
        HashMap cache = this.viewCache;
        
        View view;
        if ((view = (View) cache.get(id)) == null) {
            view = this.getView();
            if (view == null) {
                return null;
            }
            
            View found = view.findViewById(id);
            this.viewCache.put(id, found);
            view = found;
        }
        
        return view;
    }

    public View findCachedViewById(int id) { return findCachedView(id); }
    
    protected void microsoftLoggerWithAction(String actionValue) {
        if (actionValue == null) {
            return;
        }
        Map properties = (Map) (new HashMap());
        properties.put("Action", actionValue);
        
        if (this.getFragmentTitle() != null) {
            Analytics.trackEvent(this.getFragmentTitle(), properties);
        }
        
    }
    
    
    
    protected void microsoftLoggerWithTime(String propertyName) {
        if (propertyName == null) {
            return;
        }
        
        long timeSec = (System.currentTimeMillis() - this.logTimeMillis) / 1000L;
        // Elapsed seconds rounded up to the next bucket of logCheckTimeList
        int currentTime = this.logCheckTimeList[this.logCheckTimeList.length - 1] + 1;
        int[] provider = this.logCheckTimeList;
        
        for (int keyword : provider) {
            if (timeSec < keyword) {
                currentTime = keyword;
                break;
            }
        }
        
        Map properties = (Map) (new HashMap());
        properties.put(propertyName + "_Time", String.valueOf(currentTime));
        properties.put(propertyName + "_DetailTime", String.valueOf(timeSec));
        if (this.getFragmentTitle() != null) {
            Analytics.trackEvent(this.getFragmentTitle(), properties);
        }
        
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        this.isPaused = false;
        if (this.showProgressAtNextResume) {
            this.showProgressAtNextResume = false;
            this.showProgressDialog();
        }
        
        Iterator iterator = ((Iterable) this.callbackList).iterator();
        
        while (iterator.hasNext()) {
            Function0 callback = (Function0) iterator.next();
            (callback).invoke();
        }
        
        this.callbackList.clear();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        this.isPaused = true;
        if (this.isShowingProgressDialog()) {
            this.dismissProgressDialog();
            this.showProgressAtNextResume = true;
        }
        
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.microsoftLoggerWithTime("close");
    }
    
    @Metadata(d1 = "\0\u0012\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\b\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0005", d2 = {"Lcom/starmicronics/mcprintutility/fragment/common/BaseListFragment$Companion;",
            "", "()V", "DoubleTapTime", "", "app_release"})
    public static final class Companion {
        private Companion() {
        }
        
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
