/*
 * The layout id must be in the arguments under LayoutIdKey's key; with no arguments the !! throws,
 * and a missing key reads as 0, which is no layout resource.
 */
package com.starmicronics.mcprintutility.fragment.common

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Shows the layout whose id is given in the arguments under BundleKey.LayoutIdKey.
 */
open class SimpleFragment : Fragment() {

    enum class BundleKey : IKey {
        LayoutIdKey
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(arguments!!.getInt(BundleKey.LayoutIdKey.key), container, false)
    }
}
