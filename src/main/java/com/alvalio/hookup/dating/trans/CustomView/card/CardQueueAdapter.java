/*
 * Adapter over People that creates the card views for CardQueueView. A missing person, or one
 * without an id, yields a fresh EmptyCard placeholder. Anyone else yields a PlayCardView, whose
 * content the caller binds with setContent. Positions past the end return null, which the queue
 * reads as having no more data.
 */
package com.alvalio.hookup.dating.trans.CustomView.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alvalio.hookup.dating.trans.Entity.People;
import com.alvalio.hookup.dating.trans.Utils.Common;

public class CardQueueAdapter extends ArrayAdapter<People> {

    private LayoutInflater inflater;

    public CardQueueAdapter(Context context, int resource) {
        super(context, resource);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null result is what stops CardQueueView's initial fill loop and keeps refills from
        // adding a card.
        if(position >= getCount()){
            return null;
        }
        CardViewHolder holder = null;

        People item = getItem(position);
        // Placeholders are created fresh each time and never reuse convertView.
        if(Common.empty(item) || Common.empty(item.getId())) {
            return new EmptyCard(getContext());
        }else {
            // A reused convertView is returned as it is, without binding the item; CardQueueView
            // always passes null here, so it gets a new view every call.
            if (null == convertView) {
                View view = new PlayCardView(getContext());
                holder = new CardViewHolder();
                holder.cardView = view;
                view.setTag(holder);
            } else {
                holder = (CardViewHolder) convertView.getTag();
            }
        }
        return holder.cardView;
    }

    /**
     * The holder of card views
     */
    private class CardViewHolder {
        public View cardView;
    }
}
