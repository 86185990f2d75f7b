/*
 * Hosts LogoStoreFragment and records a successful result when the fragment reports a stored logo.
 */
package com.starmicronics.mcprintutility

import android.app.Activity
import com.starmicronics.mcprintutility.fragment.LogoStoreFragment
import com.starmicronics.mcprintutility.model.entities.LogoKeyCode

/** The logo screen re-reads the printer's logos only on RESULT_OK, so a stored logo sets it. **/
class LogoStoreActivity : FragmentHostActivity(), LogoStoreFragment.LogoStoreListener {
    override fun createFragment() = LogoStoreFragment()

    override fun onRegistered(keycode: LogoKeyCode) {
        // The screen stays open; the result is delivered whenever it finishes, and each further
        // store sets it again.
        setResult(Activity.RESULT_OK)
    }
}
