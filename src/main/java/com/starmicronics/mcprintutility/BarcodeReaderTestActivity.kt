/*
 * Hosts BarcodeReaderTestFragment with the host's defaults: no reload menu, and the screen stays
 * open on communication errors.
 */
package com.starmicronics.mcprintutility

import com.starmicronics.mcprintutility.fragment.BarcodeReaderTestFragment

class BarcodeReaderTestActivity : FragmentHostActivity() {
    override fun createFragment() = BarcodeReaderTestFragment()
}
