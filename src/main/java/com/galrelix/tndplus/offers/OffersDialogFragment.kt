/*
 * Full-screen dialog with a transparent background that pages offer lists across five tabs. The
 * tabs are grouped by offer type code when the int "type" in its arguments is 1, and by validity
 * period for any other value. Each tab is an OfferChildFragment built by the chosen pager adapter
 * from this dialog's arguments: the "offer" JSON string is passed on unchanged, plus either a TYPE
 * int array or a VALIDITY label. Every child receives this dialog through attachSheet, so a child
 * can dismiss it. Arguments must be set before the view is created, because they are read with !!.
 */
package com.galrelix.tndplus.offers

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.galrelix.tndplus.R

class OffersDialogFragment : DialogFragment() {
    lateinit var sectionsPagerAdapter: FragmentPagerAdapter

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_offers, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.setCanceledOnTouchOutside(true)
        // A missing arguments bundle throws here.
        val bundle = arguments!!
        when(bundle.getInt("type")){
            1-> sectionsPagerAdapter = TypeTabAdapter(childFragmentManager)
            else-> sectionsPagerAdapter = ValidityTabAdapter(childFragmentManager)
        }
        val pager = view.findViewById<View>(R.id.pager) as ViewPager
        pager.adapter = sectionsPagerAdapter
        // Switch to the second page and back to the first once the pager is laid out
        pager.post {
            pager.setCurrentItem(1, false)
            pager.setCurrentItem(0, false)
            pager.postInvalidate()
        }

    }

    /**
     * The full-size layout is applied again once the dialog window is started, in addition to the
     * call in onViewCreated.
     */
    override fun onStart() {
        super.onStart()
        dialog.window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Maps each pager position to a set of type codes, so that codes 1 through 14 are spread over
     * five tabs. Position 4 collects 3 and 7 through 14, and positions beyond 4 yield no fragment.
     */
    inner class TypeTabAdapter(fm: FragmentManager) :
            FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment? {

            val frag = OfferChildFragment()
            frag.attachSheet(this@OffersDialogFragment)
            val pl = Bundle()
            // The child also receives the dialog's type value. OfferChildFragment chooses its
            // filter by whether the TYPE key is present, not by this value.
            pl.putInt("type", this@OffersDialogFragment.arguments!!.getInt("type"))
            // Inside this inner class, arguments resolves to the dialog's own arguments, so the
            // same offer JSON reaches every tab.
            pl.putString("offer", arguments?.getString("offer"))
            when (position) {
                0 -> pl.putIntArray("TYPE", intArrayOf(1))
                1 -> pl.putIntArray("TYPE", intArrayOf(2))
                2 -> pl.putIntArray("TYPE", intArrayOf(5, 6))
                3 -> pl.putIntArray("TYPE", intArrayOf(4))
                4 -> pl.putIntArray("TYPE", intArrayOf(3, 7, 8, 9, 10, 11, 12, 13, 14))
                else-> return null
            }
            frag.arguments = pl
            return frag
        }


        override fun getCount(): Int {
            return 5
        }

        /**
         * Titles follow the same positions as getItem, so position 2 titled "3G/4G" shows codes 5
         * and 6. Out-of-range positions fall back to "TALK TIME".
         */
        override fun getPageTitle(position: Int): CharSequence {
            val caption = when (position) {
                0 -> "TALK TIME"
                1 -> "FULL TT"
                2 -> "3G/4G"
                3 -> "2G"
                4 -> "SPECIAL"
                else -> "TALK TIME"
            }
            return caption
        }
    }


    /**
     * Builds the validity tabs. Each caption is sent as VALIDITY, then lower-cased by the child
     * and matched by substring, so "12 MONTH" keeps offers whose validity contains "12 month".
     * "OTHER" keeps offers that match none of the four periods.
     */
    inner class ValidityTabAdapter(fm: FragmentManager) :
            FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {

            val frag = OfferChildFragment()
            frag.attachSheet(this@OffersDialogFragment)
            val pl = Bundle()
            pl.putInt("type", this@OffersDialogFragment.arguments!!.getInt("type"))
            pl.putString("offer", arguments?.getString("offer"))
            // Positions outside 0..4 fall back to the 1 MONTH filter, while getCount limits the
            // pager to five pages.
            val caption = when (position) {
                0 -> "1 MONTH"
                1 -> "3 MONTH"
                2 -> "6 MONTH"
                3 -> "12 MONTH"
                4 -> "OTHER"
                else -> "1 MONTH"
            }
            pl.putString("VALIDITY", caption)
            frag.arguments = pl

            return frag
        }


        override fun getCount(): Int {
            return 5
        }

        /**
         * Display titles differ from the VALIDITY captions above, which are the ones the child
         * actually filters on.
         */
        override fun getPageTitle(position: Int): CharSequence {
            val caption = when (position) {
                0 -> "1 MONTH PACK"
                1 -> "3 MONTH PACK"
                2 -> "6 MONTH PACK"
                3 -> "12 MONTH PACK"
                4 -> "OTHER  PACKS"
                else -> "1 MONTH PACK"
            }
            return caption
        }
    }


}
