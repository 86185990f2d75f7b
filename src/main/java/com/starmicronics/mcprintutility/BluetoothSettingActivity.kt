package com.starmicronics.mcprintutility

import android.support.v4.app.Fragment

/** Opens with its title only; nothing in the app fills this screen yet. **/
class BluetoothSettingActivity : FragmentHostActivity() {
    override fun createFragment(): Fragment? = null
}
