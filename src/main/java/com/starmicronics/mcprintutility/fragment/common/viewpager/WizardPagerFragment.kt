package com.starmicronics.mcprintutility.fragment.common.viewpager

/**
 * A PagerControlFragment whose subclasses add their wizard pages to mSectionPageAdapter (in
 * onCreate, after super.onCreate) and move through them with the prev/next buttons.
 */
open class WizardPagerFragment : PagerControlFragment()
