/*
 * Adds two wizard pages, in display order, on first creation only. Each page gets an empty bundle
 * and a title from string resources, and nothing is added if the adapter is null.
 */
package com.starmicronics.mcprintutility.fragment.tutorial

import android.os.Bundle
import com.starmicronics.mcprintutility.R
import com.starmicronics.mcprintutility.fragment.common.viewpager.WizardPagerFragment

/**
 * Printer setting by camera: the self-test print page, then the QR code scan page.
 */
class CameraTutorialFragment : WizardPagerFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated fragment gets its pages back from the saved state in super.onCreate.
        if (savedInstanceState != null) {
            return
        }
        mSectionPageAdapter?.add(CameraTutorial1stFragment::class.java, Bundle(), getString(R.string.Tutorial_CameraPage1stTitle))
        mSectionPageAdapter?.add(CameraTutorial2ndFragment::class.java, Bundle(), getString(R.string.Tutorial_CameraPage2ndTitle))
    }
}
