/*
 * Builds the help pager's pages on first creation only. It picks the image-path key for the saved
 * help model, then walks the PageItem list from the arguments and adds one page per item that has
 * a path under that key. Each page uses the item's class, or HelpWebViewFragment when the class is
 * null, and the item's title. Pages keep the list's order.
 */
package com.starmicronics.mcprintutility.fragment.help

import android.os.Bundle
import com.starmicronics.mcprintutility.communication.PrinterInfo
import com.starmicronics.mcprintutility.fragment.common.IKey
import com.starmicronics.mcprintutility.fragment.common.PageItem
import com.starmicronics.mcprintutility.fragment.common.viewpager.PagerControlFragment

/**
 * Help pages of the saved help model. Each PageItem of ArrayClassItem carries an image path per
 * model; the page gets the saved model's path as HelpWebViewFragment's ImageFromAsset, and a page
 * with no path for that model is left out.
 */
class HelpImagePageControlFragment : PagerControlFragment() {

    enum class BundleKey : IKey {
        ModelMcp2ImagePath,
        ModelMcp3ImagePath,
        ArrayClassItem
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated fragment gets its pages back from the saved state in super.onCreate.
        if (savedInstanceState != null) {
            return
        }
        // As in the tutorial, any saved value but MCP2, or none, means MCP3.
        val pathKey = if (HelpModel.MCP2.name == PrinterInfo(context).helpModel) BundleKey.ModelMcp2ImagePath else BundleKey.ModelMcp3ImagePath
        // With no item list in the arguments, the pager gets no pages.
        val items = arguments?.getParcelableArrayList<PageItem>(BundleKey.ArrayClassItem.key) ?: return
        for (item in items) {
            val path = item.arguments.getString(pathKey.key) ?: continue
            val args = Bundle()
            args.putString(HelpWebViewFragment.BundleKey.ImageFromAsset.key, path)
            // If mSectionPageAdapter is null, nothing is added.
            mSectionPageAdapter?.add(item.activityClass ?: HelpWebViewFragment::class.java, args, getString(item.titleId))
        }
    }
}
