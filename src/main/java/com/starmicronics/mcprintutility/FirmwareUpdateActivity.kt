package com.starmicronics.mcprintutility

import android.support.v4.app.Fragment

/** Opens with its title only; nothing in the app fills this screen yet. **/
class FirmwareUpdateActivity : FragmentHostActivity() {
    override fun createFragment(): Fragment? = null
}
