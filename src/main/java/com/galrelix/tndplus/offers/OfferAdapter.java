/*
 * Feeds a list of Offer objects to a RecyclerView, inflating one offer_item row per position and
 * filling its four text views from the offer at that position. Tapping a row sends a local
 * broadcast with action "amount", carrying the offer's amount as a string, and then asks the
 * owning OfferChildFragment to dismiss its sheet. The context and fragment given to the
 * constructor are shared by every row's click handler, so they must stay usable for as long as
 * rows can be tapped.
 */
package com.galrelix.tndplus.offers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelix.tndplus.R;

import java.util.ArrayList;

public final class OfferAdapter extends RecyclerView.Adapter {
    @Override
    public int getItemCount() {
        // The constructor keeps the caller's list itself, so this count follows any later change
        // the caller makes to that list.
        return this.offer.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOfferViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createOfferViewHolder is the only source of holders and it always
        // returns an OfferViewHolder.
        bindOffer((OfferViewHolder) holder, position);
    }

    private ArrayList<Offer> offer;
    private Context context;
    private OfferChildFragment fragment;

    public OfferAdapter(ArrayList<Offer> offer, Context context, OfferChildFragment frag) {
        super();
        this.offer = offer;
        this.context = context;
        this.fragment = frag;
    }

    public final class OfferViewHolder extends RecyclerView.ViewHolder {

        public OfferViewHolder(View itemView) {
            super(itemView);
        }

        public final void bind(final Offer offer) {
            TextView desc1 = (TextView) itemView.findViewById(R.id.desc1);
            desc1.setText(offer.getDesc1());
            TextView desc2 = (TextView) itemView.findViewById(R.id.desc2);
            desc2.setText(offer.getDesc2());
            TextView amount = (TextView) itemView.findViewById(R.id.amount);
            // Concatenating with "" makes a String; an int passed straight to setText would be
            // read as a string resource id.
            amount.setText("" + offer.getAmount());
            TextView validity = (TextView) itemView.findViewById(R.id.validity);
            validity.setText(offer.getValidity());
            // The listener is set again on every bind, so a recycled row sends the amount of the
            // offer it now shows.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent intent = new Intent("amount");
                    // The extra is a String, not an int: an amount of 199 is sent as "199", so
                    // receivers must read it with getStringExtra.
                    intent.putExtra("amount", "" + offer.getAmount());
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    getFragment().dismissSheet();
                }
            });
        }
    }

    public void bindOffer(OfferAdapter.OfferViewHolder holder, int position) {
        Offer o = this.offer.get(position);
        holder.bind(o);
    }

    public OfferViewHolder createOfferViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to itself; the parent is
        // passed only so the row's layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_item, parent, false);
        return new OfferViewHolder(view);
    }


    public final Context getContext() {
        return this.context;
    }

    public final OfferChildFragment getFragment() {
        return this.fragment;
    }
}
