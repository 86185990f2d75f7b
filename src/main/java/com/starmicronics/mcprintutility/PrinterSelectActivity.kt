/*
 * Starts the printer search flow and stays open until a completion broadcast arrives. Its own
 * receiver and filter replace the host's, so communication errors do not close it.
 */
package com.starmicronics.mcprintutility

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.starmicronics.mcprintutility.fragment.PrinterRegistrationFragment
import com.starmicronics.mcprintutility.fragment.tutorial.PrinterSearchFragment

class PrinterSelectActivity : FragmentHostActivity() {
    override fun createFragment() = PrinterSearchFragment()

    // A completed registration returns to the caller, which reads the new printer on RESULT_OK.
    override val mReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Replaces the host's error filter, so only the completion action reaches this receiver.
     */
    override fun createIntentFilter() = IntentFilter(PrinterRegistrationFragment.ACTION_PRINTER_SETTING_COMPLETE)
}
