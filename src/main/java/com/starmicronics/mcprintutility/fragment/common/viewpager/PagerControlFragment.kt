/*
 * Runs a multi-page flow in a ViewPager whose page fragments are built by an inner adapter from
 * three parallel lists: class names, argument bundles and titles. Previous and next buttons, a
 * page indicator and the activity title all follow the selected page. onCreate builds the adapter
 * and restores its lists from saved state, onViewCreated wires the key, page-change and button
 * listeners, and onActivityCreated attaches the adapter and sets the indicator's page count.
 * Moving back from the first page or forward from the last finishes the hosting activity.
 */
package com.starmicronics.mcprintutility.fragment.common.viewpager

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.starmicronics.mcprintutility.R
import com.starmicronics.mcprintutility.ResourceIds
import com.starmicronics.mcprintutility.fragment.common.BaseFragment
import com.starmicronics.mcprintutility.fragment.common.PageIndicatorView

open class PagerControlFragment : BaseFragment() {
    /**
     * When true, releasing a key finishes the activity at once instead of first stepping back
     * through the pages.
     */
    protected var mIsFinished = false
    protected var mSectionPageAdapter: SectionFragmentPagerAdapter? = null

    /**
     * The label uses the indicator's page count rather than the adapter's count; for example, with
     * 3 pages and currentItem 2, 3 == 2 + 1, so the button reads Finish.
     */
    private fun updateNextButton() {
        val nextButton = requireView().findViewById<Button>(ResourceIds.Id.nextButton)
        val numPage = requireView().findViewById<PageIndicatorView>(ResourceIds.Id.page_indicator_view).pagesNumber
        val currentPage = requireView().findViewById<ViewPager>(ResourceIds.Id.viewPager).currentItem
        nextButton.text = getString(if (numPage == currentPage + 1) R.string.Common_Finish else R.string.Common_Next)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.common_fragment_page, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Uses the child fragment manager, so page fragments belong to this fragment rather than
        // to the activity.
        mSectionPageAdapter = SectionFragmentPagerAdapter(childFragmentManager)
        if (savedInstanceState != null) {
            // Replaces the adapter's lists with the saved ones; on a first creation they stay
            // empty until pages are added with add.
            mSectionPageAdapter?.restoreInstanceState(savedInstanceState)
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
                // Releasing any key goes back one page, or finishes the activity on the first page or once mIsFinished is set
                if (event.action != KeyEvent.ACTION_DOWN) {
                    if (!mIsFinished) {
                        if (requireView().findViewById<ViewPager>(ResourceIds.Id.viewPager).currentItem != 0) {
                            val viewPager = requireView().findViewById<ViewPager>(ResourceIds.Id.viewPager)
                            viewPager.currentItem = (viewPager.currentItem - 1)
                            return true
                        }
                    }
                    requireActivity().finish()
                }
                return true
            }
        })
        // The root view has to be focusable in touch mode and hold focus, or the key listener
        // above never receives events.
        view?.isFocusableInTouchMode = true
        view?.requestFocusFromTouch()
        requireView().findViewById<HoldableViewPager>(ResourceIds.Id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Runs on every scroll callback, so the label also updates after a page change
                // made in code through currentItem.
                updateNextButton()
            }

            override fun onPageSelected(position: Int) {
                // The title of page 0 is set separately in onActivityCreated, since this callback
                // is not fired for the pager's first page.
                requireActivity().title = mSectionPageAdapter?.getPageTitle(position)
                val pageIndicator = requireView().findViewById<PageIndicatorView>(ResourceIds.Id.page_indicator_view)
                pageIndicator.selectPage(position)
                microsoftLoggerWithTime("page" + position)
                // Stores the current time in logTimeMillis right after the page index is logged.
                logTimeMillis = System.currentTimeMillis()
            }
        })
        requireView().findViewById<Button>(ResourceIds.Id.prevButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // On the first page there is no earlier page, so the previous button finishes the
                // activity.
                if (requireView().findViewById<HoldableViewPager>(ResourceIds.Id.viewPager).currentItem == 0){
                    requireActivity().finish()
                }
                val viewPager = requireView().findViewById<HoldableViewPager>(ResourceIds.Id.viewPager)
                viewPager.currentItem = (viewPager.currentItem - 1)
            }
        })
        requireView().findViewById<Button>(ResourceIds.Id.nextButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val adapter = mSectionPageAdapter
                // With 4 pages and currentItem 3, 4 == 3 + 1, so the activity finishes; with no
                // adapter the pager just advances.
                if (adapter != null && adapter.count == requireView().findViewById<HoldableViewPager>(ResourceIds.Id.viewPager).currentItem + 1){
                    requireActivity().finish()
                } else {
                    val viewPager = requireView().findViewById<HoldableViewPager>(ResourceIds.Id.viewPager)
                    viewPager.currentItem = (viewPager.currentItem + 1)
                }
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireActivity().title = mSectionPageAdapter?.getPageTitle(0)
        // This limit equals MaxPageNumber, so every page the adapter can hold stays alive once it
        // has been created.
        requireView().findViewById<HoldableViewPager>(ResourceIds.Id.viewPager).offscreenPageLimit = 10
        requireView().findViewById<HoldableViewPager>(ResourceIds.Id.viewPager).adapter = mSectionPageAdapter
        // The indicator count is set only here, so pages added or removed later do not change it.
        requireView().findViewById<PageIndicatorView>(ResourceIds.Id.page_indicator_view).pagesNumber = mSectionPageAdapter?.count ?: 0
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        if (outState != null) {
            // Written under the three SAVE_KEY keys that restoreInstanceState reads back in
            // onCreate.
            mSectionPageAdapter?.saveInstanceState(outState)
        }
    }


    /**
     * Page i is described by mClassName[i], mBundle[i] and mTitle[i]. Every add and remove changes
     * all three lists together, so they keep the same length.
     */
    inner class SectionFragmentPagerAdapter(val mFm: FragmentManager) : FragmentPagerAdapter(mFm) {
        private val mClassName = ArrayList<String>()
        private val mBundle = ArrayList<Bundle>()
        private val mTitle = ArrayList<String>()

        private fun internalAdd(className: String, bundle: Bundle, title: String) {
            mClassName.add(className)
            mBundle.add(bundle)
            mTitle.add(title)
            // Makes the pager ask again for the count and for item positions after each added
            // page.
            notifyDataSetChanged()
        }

        // Fragments still held by the manager keep their position; any other is recreated
        override fun getItemPosition(`object`: Any?): Int {
            // Only the manager's fragments at indices below the page count are compared; with 3
            // pages and 2 held fragments, indices 0 and 1 are checked.
            val count = mClassName.size - 1
            if (count >= 0) {
                for (i in 0..count) {
                    if (i < mFm.fragments.size) {
                        if (`object` != null && `object` == mFm.fragments[i]) {
                            return PagerAdapter.POSITION_UNCHANGED
                        }
                    }
                    if (i == count) {
                        break
                    }
                }
            }
            return PagerAdapter.POSITION_NONE
        }

        override fun getItem(position: Int): Fragment {
            // Creates the page fragment from its class name by reflection and passes the stored
            // bundle as its arguments.
            return Fragment.instantiate(requireActivity(), mClassName[position], mBundle[position])
        }

        fun saveInstanceState(outState: Bundle) {
            outState.putStringArray(SAVE_KEY_CLASS_NAME, mClassName.toTypedArray())
            outState.putParcelableArray(SAVE_KEY_BUNDLE, mBundle.toTypedArray())
            outState.putStringArray(SAVE_KEY_TITLE, mTitle.toTypedArray())
        }

        fun add(cls: Class<*>, bundle: Bundle, title: String) {
            // Once 10 pages exist, further calls are ignored without any error.
            if (MaxPageNumber <= mClassName.size) {
                return
            }
            internalAdd(cls.name, bundle, title)
        }

        override fun getCount(): Int {
            return mClassName.size
        }

        fun restoreInstanceState(savedInstanceState: Bundle) {
            val className = savedInstanceState.getStringArray(SAVE_KEY_CLASS_NAME)
            val bundle = savedInstanceState.getParcelableArray(SAVE_KEY_BUNDLE)
            val title = savedInstanceState.getStringArray(SAVE_KEY_TITLE)
            mClassName.clear()
            mBundle.clear()
            mTitle.clear()
            // Entries are added back in saved order through internalAdd, which notifies the pager
            // once for each page.
            val count = className.size - 1
            if (count >= 0) {
                for (i in 0..count) {
                    internalAdd(className[i], bundle[i] as Bundle, title[i])
                    if (i == count) {
                        break
                    }
                }
            }
        }

        override fun getPageTitle(position: Int): CharSequence {
            // An out-of-range position gives an empty title, for example page 0 while no pages
            // have been added.
            return if (position < mTitle.size) mTitle[position] else ""
        }

        fun clear() {
            // All child fragments are removed in one transaction before the three lists are
            // emptied.
            val transaction = mFm.beginTransaction()
            for (fragment in mFm.fragments) {
                transaction.remove(fragment)
            }
            transaction.commit()
            mClassName.clear()
            mBundle.clear()
            mTitle.clear()
        }

        fun remove() {
            // Keeps at least one page. It removes the last fragment the manager holds and the list
            // entries at that same index, so with 3 held fragments, index 2 is dropped.
            if (mClassName.size <= 1) {
                return
            }
            val index = mFm.fragments.size - 1
            val fragment = mFm.fragments[index]
            mFm.beginTransaction().remove(fragment).commit()
            mClassName.removeAt(index)
            mBundle.removeAt(index)
            mTitle.removeAt(index)
            notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * Upper bound that add enforces on the number of pages.
         */
        private const val MaxPageNumber = 10
        const val SAVE_KEY_CLASS_NAME = "save_key_class_name"
        const val SAVE_KEY_BUNDLE = "save_key_bundle"
        const val SAVE_KEY_TITLE = "save_key_title"
    }
}
