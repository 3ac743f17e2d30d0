/*
 * Shows one tab's list of offers. onViewCreated reads a JSON array string of offers from the
 * fragment arguments and filters it one of two ways: by a set of numeric type codes when a TYPE
 * int array is present, otherwise by a validity label. Each filter rebuilds the offers list from
 * scratch and hands it, together with this fragment, to an OfferAdapter on the offer_rv
 * RecyclerView, which gets a vertical layout. attachSheet must be called before dismissSheet,
 * since sheet is lateinit.
 */
package com.galrelix.tndplus.offers

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galrelix.tndplus.R
import kotlinx.android.synthetic.main.fragment_offer_child.*
import org.json.JSONArray

class OfferChildFragment : Fragment() {
    lateinit var offers: ArrayList<Offer>;
    lateinit var sheet: DialogFragment;
    /**
     * Lower-case period phrases that are compared against lower-cased validity text. A tab label
     * such as "6 MONTH" becomes "6 month" after lower-casing, so it can match these.
     */
    private val validityLabels = arrayOf("1 month", "3 month", "6 month", "12 month")

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_offer_child, container, false)
    }

    fun attachSheet(frag: DialogFragment) {
        sheet = frag
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments nothing is loaded and the RecyclerView is given no adapter.
        val bundle =arguments?: return
        if (bundle.containsKey("TYPE")) {
            val offer = bundle.getString("offer")
            val type = bundle.getIntArray("TYPE")
            loadOffersByType(offer, type)
        } else {
            val offer = bundle.getString("offer")
            val type = bundle.getString("VALIDITY")
            // The label is lower-cased so that contains can match it against lower-cased validity
            // text. "OTHER" becomes "other", which selects the branch that excludes the four
            // standard periods.
            loadOffersByValidity(offer, type.toLowerCase())

        }
    }

    fun dismissSheet() {
        sheet.dismiss();
    }

    /**
     * Matching is by substring. For type "3 month", a validity of "3 Month Pack" lower-cases to "3
     * month pack" and is kept. Missing fields fall back to the defaults of optString and optInt.
     */
    fun loadOffersByValidity(offer: String, type: String) {
        offers = ArrayList()
        val jsonOffer = JSONArray(offer)
        // For an empty array the range 0..-1 is empty, and an adapter over an empty list is still
        // set.
        for (i in 0..jsonOffer.length() - 1) {
            val o = jsonOffer.optJSONObject(i)
            if (type == "other") {
                // Keep only offers whose validity matches none of the standard periods
                val vality = o.optString("validity").toLowerCase()
                if (!vality.contains(validityLabels.get(0))) {
                    if (!vality.contains(validityLabels.get(1))) {
                        if (!vality.contains(validityLabels.get(2))) {
                            if (!vality.contains(validityLabels.get(3))) {
                                offers.add(Offer(o.optString("description"), o.optString("description_1"), o.optInt("amount"), o.optString("validity"), o.optInt("type")))
                            }
                        }
                    }
                }
            } else {
                if (o.optString("validity").toLowerCase().contains(type)) {
                    offers.add(Offer(o.optString("description"), o.optString("description_1"), o.optInt("amount"), o.optString("validity"), o.optInt("type")))
                }
            }
        }
        // If the fragment has no context, the adapter is null and the RecyclerView ends up with no
        // adapter.
        val adapter = context?.let { OfferAdapter(offers, it, this) }
        offer_rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        offer_rv.adapter = adapter
    }

    /**
     * Keeps offers whose integer type is one of the given codes. With codes [5, 6], an object with
     * type 6 is kept and one with type 4 is dropped. An object without a type reads as 0 through
     * optInt, so it is kept only if 0 is among the codes.
     */
    fun loadOffersByType(offer: String, type: IntArray) {
        Log.w("ARRAY", type.contentToString())
        offers = ArrayList()
        val jsonOffer = JSONArray(offer)
        for (i in 0..jsonOffer.length() - 1) {
            val o = jsonOffer.optJSONObject(i)
            if (type.contains(o.optInt("type"))) {
                offers.add(Offer(o.optString("description"), o.optString("description_1"), o.optInt("amount"), o.optString("validity"), o.optInt("type")))

            }
        }
        val adapter = context?.let { OfferAdapter(offers, it, this) }
        offer_rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        offer_rv.adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
