package com.starmicronics.mcprintutility.fragment.common.viewpager

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet

/**
 * The pager of PagerControlFragment's layout.
 */
class HoldableViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)
