/*
 * Subclasses override mReceiver and createIntentFilter, and onCreate reads both once, so changing
 * them afterwards does not change what is registered. getCachedView keeps a lazily built map of
 * looked-up views so that repeated lookups skip findViewById.
 */
package com.starmicronics.mcprintutility

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.starmicronics.mcprintutility.fragment.common.IKey

/**
 * Base of the app's screens. The title comes from the extras (TitleId, else TopTitleId), and
 * mReceiver gets the local broadcasts of createIntentFilter() from onCreate to onDestroy.
 */
abstract class BaseActivity : AppCompatActivity() {

    /** Receiver of the actions in createIntentFilter(); null registers nothing. **/
    protected open val mReceiver: BroadcastReceiver? = null

    /**
     * The receiver actually registered, so onDestroy unregisters only what onCreate registered.
     */
    private var registeredReceiver: BroadcastReceiver? = null

    /**
     * Built on first use by getCachedView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * A filter with no action matches nothing, so a receiver without an overriding filter gets no
     * broadcasts.
     */
    protected open fun createIntentFilter(): IntentFilter = IntentFilter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A screen opened from a menu row gets TitleId; the top menu gets TopTitleId.
        val titleId = intent.getIntExtra(BaseBundle.TitleId.key, intent.getIntExtra(BaseBundle.TopTitleId.key, 0))
        if (titleId != 0) {
            setTitle(titleId)
        }

        // Read here, after subclass property initializers have run, so a subclass's override is
        // already set.
        mReceiver?.let {
            LocalBroadcastManager.getInstance(this).registerReceiver(it, createIntentFilter())
            registeredReceiver = it
        }
    }

    override fun onDestroy() {
        registeredReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
        registeredReceiver = null
        super.onDestroy()
    }

    /** Looks up a view by id once and keeps it for later calls. **/
    open fun getCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cache[id]
        // A view that findViewById cannot find is cached as null and looked up again on the next
        // call, so a view added later is still found.
        if (view == null) {
            view = findViewById(id)
            cache[id] = view
        }
        return view
    }

    /**
     * The same lookup under this name, sharing the one cache.
     */
    open fun `_$_findCachedViewById`(id: Int): View? = getCachedView(id)

    /** Extras keys. **/
    enum class BaseBundle : IKey {
        /** String id of the screen title **/
        TitleId,
        /** String id of the top menu's title **/
        TopTitleId
    }
}
