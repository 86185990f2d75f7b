/*
 * Subclasses choose a fragment and the two flags, and this class does the rest. onCreate adds the
 * fragment once under a fixed tag and enables Up, the options menu follows reloadMenu, and the
 * error receiver is wired in through BaseActivity's mReceiver and createIntentFilter.
 */
package com.starmicronics.mcprintutility

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Menu
import android.view.MenuItem

/**
 * Screen that shows one fragment, which gets the intent extras as its arguments.
 * reloadMenu: the fragment shows and handles R.id.reloadIcon of menu_reload (hidden until then).
 * finishOnCommunicateError: the fragment closes the screen with the local broadcast
 * "PrinterCommunicateError".
 */
abstract class FragmentHostActivity(
        private val reloadMenu: Boolean = false,
        private val finishOnCommunicateError: Boolean = false) : BaseActivity() {

    /** The hosted fragment; null leaves the screen empty. **/
    protected abstract fun createFragment(): Fragment?

    override val mReceiver: BroadcastReceiver? = if (!finishOnCommunicateError) null else object : BroadcastReceiver() {
        // Any broadcast that arrives here closes the screen; the intent's contents are not read.
        override fun onReceive(context: Context?, intent: Intent?) {
            finish()
        }
    }

    /**
     * Returned even when finishOnCommunicateError is false; with no receiver, BaseActivity
     * registers nothing and the filter goes unused.
     */
    override fun createIntentFilter(): IntentFilter = IntentFilter("PrinterCommunicateError")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A recreated activity gets its fragment back from the fragment manager.
        if (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) == null) {
            createFragment()?.let {
                // An activity started with no extras still gives the fragment an empty Bundle, so
                // its arguments are never null.
                it.arguments = intent.extras ?: Bundle()
                // android.R.id.content places the fragment in the activity's root content view, so
                // no layout file is needed.
                supportFragmentManager.beginTransaction().add(android.R.id.content, it, FRAGMENT_TAG).commit()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (reloadMenu) {
            menuInflater.inflate(R.menu.menu_reload, menu)
        }
        // Returns true even without the reload menu, which then leaves the menu empty.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up closes the screen; any other item (reloadIcon) goes on to the fragment.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Only one fragment per activity carries this tag, which is how a recreated activity finds
         * it.
         */
        private const val FRAGMENT_TAG = "FragmentHostActivity"
    }
}
