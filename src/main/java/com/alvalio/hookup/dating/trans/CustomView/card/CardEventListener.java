/*
 * Callbacks the card queue fires as a swipe starts, finishes, and cards run out.
 */
package com.alvalio.hookup.dating.trans.CustomView.card;

public interface CardEventListener {

    void preCardProcess();
    void onCardProcessing();
    void onCardProcessed(int position, CardAction action);
    void onCardEmpty();
}
