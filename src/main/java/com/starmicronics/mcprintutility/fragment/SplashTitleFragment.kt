package com.starmicronics.mcprintutility.fragment

import com.starmicronics.mcprintutility.fragment.common.SimpleFragment

/**
 * Second splash title: the layout given under SimpleFragment.BundleKey.LayoutIdKey. The skip by
 * tap is handled by SplashActivity's container.
 */
class SplashTitleFragment : SimpleFragment()
