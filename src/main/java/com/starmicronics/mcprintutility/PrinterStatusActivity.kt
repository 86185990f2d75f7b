/*
 * Hosts PrinterStatusFragment with the reload menu; the IsErrorHistory extra switches what it
 * shows.
 */
package com.starmicronics.mcprintutility

import com.starmicronics.mcprintutility.fragment.PrinterStatusFragment
import com.starmicronics.mcprintutility.fragment.common.IKey

class PrinterStatusActivity : FragmentHostActivity(reloadMenu = true) {
    override fun createFragment() = PrinterStatusFragment()

    enum class BundleKey : IKey {
        /** true: shows the printer's error history instead of its status **/
        IsErrorHistory
    }
}
