/*
 * Two outcomes a swiped card can have: like or dislike.
 */
package com.alvalio.hookup.dating.trans.CustomView.card;

public enum CardAction {
    LIKE, DISLIKE
}
