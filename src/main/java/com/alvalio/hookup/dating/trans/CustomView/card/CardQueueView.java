/*
 * Stack of up to QUEUE_SIZE swipeable profile cards fed by a CardQueueAdapter. setAdapter loads
 * the first cards into mCards, with the head as the top card. Each card gets a slot (translation
 * and size) stored at the same index in cardInitPositions, and stays hidden until
 * startInitAnimation fades it in. Dragging the top card tilts it and pulls the card behind it
 * toward the front slot. Releasing past MAX_MOVE_DISTANCE with an allowed action throws the card
 * off and, when the animation ends, shifts the rest forward and loads the next adapter item.
 * Otherwise everything springs back, and a refused over-range like opens the VIP upgrade screen
 * after 200 ms.
 */
package com.alvalio.hookup.dating.trans.CustomView.card;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import androidx.core.view.GestureDetectorCompat;

import com.nineoldandroids.view.ViewHelper;
import com.alvalio.hookup.dating.trans.Activity.VipUpgradeActivity;
import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.CallBack.CallBack;
import com.alvalio.hookup.dating.trans.Fragment.SparkFragment;
import com.alvalio.hookup.dating.trans.Manager.UserInfoHolder;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;

import java.util.LinkedList;

public class CardQueueView extends RelativeLayout implements GestureDetector.OnGestureListener {

    /**
     * Horizontal drag distance in raw screen pixels. Going past it commits a swipe, and it is also
     * the full scale for the back-card interpolation and the match-icon scale.
     */
    private static final int MAX_MOVE_DISTANCE = 360;
    /**
     * Passed through Common.dip2px to get the front slot's x offset and the per-slot inset.
     */
    private static final int TOP_CARD_MARGIN = 15;
    /**
     * Largest number of cards held in mCards and laid out at once.
     */
    public static final int QUEUE_SIZE = 3;
    private static final int TOP_CARD_MARGIN_LR = 0;

    /**
     * Queue of live card views; peek() is the top card and index i sits in slot i.
     */
    private LinkedList<View> mCards = new LinkedList<>();
    /**
     * Slot geometry in pixels, appended once per card in initCards; slots past 1 repeat slot 1's
     * values.
     */
    private LinkedList<CardInitPosition> cardInitPositions = new LinkedList<>();
    /**
     * Adapter index of the newest card loaded into the queue; each refill asks the adapter for the
     * next index.
     */
    private int mReadyToQueuePosition = 0;
    /**
     * Count of cards thrown so far, reported as the position in onCardProcessed.
     */
    private int mCurPosition = 0;

    private CardEventListener cardEventListener;
    private CardQueueAdapter mAdapter;

    private GestureDetectorCompat mDetector;
    /**
     * Raw touch coordinates captured on ACTION_DOWN; each drag and release measures from these.
     */
    private int mXStart;
    private int mYStart;

    private SparkFragment parentFragment;

    public CardQueueView(Context context) {
        super(context);
        setup();
    }

    public CardQueueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public CardQueueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        mDetector = new GestureDetectorCompat(getContext(), this);
    }

    /**
     * Resets the thrown-card count and the card queue before rebuilding from the new adapter.
     */
    public void setAdapter(CardQueueAdapter adapter) {
        mCurPosition = 0;
        this.mAdapter = adapter;
        mCards.clear();
        initCards();
    }

    public void setCardEventListener(CardEventListener listener) {
        this.cardEventListener = listener;
    }

    private void initCards() {
        // The context must be an Activity; the screen width sets the slot widths.
        int screenWidth = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth();

        removeAllViews();
        int loop = 0;
        // Asks the adapter for positions 0, 1, 2 and stops at the first null, so fewer cards are
        // created when data runs short.
        for (int i = 0; i < QUEUE_SIZE; i++) {

            View card = mAdapter.getView(i, null, null);
            if(Common.empty(card)) {
                break;
            }
            mCards.offer(card);
            // loop is clamped at 1, so the third card shares the second card's geometry. With
            // dip2px(15)=45 and a 1080-pixel screen, slot 0 is x=45, width 990; slots 1 and 2 are
            // x=90, width 900, and 90 pixels shorter.
            if (i < 2) {
                loop = i;
            }
            mReadyToQueuePosition = i;
            CardInitPosition ip = new CardInitPosition();
            ip.x = Common.dip2px(TOP_CARD_MARGIN) + Common.dip2px(TOP_CARD_MARGIN) * loop;
            ip.y = Common.dip2px(TOP_CARD_MARGIN_LR) + loop * 3 * Common.dip2px(TOP_CARD_MARGIN_LR);
            ip.width = screenWidth - 2 * Common.dip2px(TOP_CARD_MARGIN) - 2 * loop * Common.dip2px(TOP_CARD_MARGIN);
            ip.height = calcCardHeight() - 2 * loop * Common.dip2px(TOP_CARD_MARGIN);

            // Inserting at child index 0 draws each later card beneath the earlier ones, so card 0
            // is on top.
            addView(card, 0, new LayoutParams(ip.width, ip.height));
            card.setTranslationX(ip.x);
            card.setTranslationY(ip.y);

            // Only PlayCardViews get content and a touch listener; an EmptyCard placeholder cannot
            // be dragged.
            if(card instanceof PlayCardView) {
                PlayCardView playCardView = (PlayCardView)card;
                playCardView.setContent(mAdapter.getItem(i));

                card.setOnTouchListener(new CardOnTouchListener());
            }

            // Back cards start with their frame transparent; scaleCard fades it in as a card moves
            // forward.
            if (i > 0) {
                View cardFrame = card.findViewById(R.id.card_frame);
                if(cardFrame != null) {
                    cardFrame.setAlpha(0);
                }
            }
            card.setVisibility(View.GONE); //init invisible !
            cardInitPositions.offer(ip);
        }
        requestLayout();
    }

    /**
     * Screen height minus 120 dp as converted by Common.dip2px; the front slot uses the full
     * value.
     */
    public int calcCardHeight() {
        int screenHeight = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getHeight();
        return screenHeight - Common.dip2px(120);
    }

    /**
     * Fades the cards in one after another, 500 ms apart. With an empty queue the loop does
     * nothing and callBack is not called.
     */
    public void startInitAnimation(final CallBack callBack) {
        for (int i = 0; i < mCards.size(); i++) {
            View card = mCards.get(i);
            card.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_center);
            animation.setStartOffset(i * 500);
            if (i == mCards.size() - 1) { // notify once the last card has faded in
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if(callBack != null) {
                            callBack.process();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
            }
            card.startAnimation(animation);
        }
    }

    /**
     * The holder of card position data
     */
    private class CardInitPosition {
        /**
         * Translation and layout size of one slot, in pixels.
         */
        public int x;
        public int y;
        public int width;
        public int height;
    }

    /**
     * Only top-card events reach the detector, and onTouch ignores its return values, so none of
     * these callbacks changes how dragging works.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        PlayCardView card = (PlayCardView) mCards.peek();
        card.getContent();
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }


    /**
     * Attached to every PlayCardView; only the current top card reacts.
     */
    public class CardOnTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(final View view, MotionEvent event) {
            // Raw screen coordinates stay steady while the card moves under the finger.
            int currX = (int) event.getRawX();
            int currY = (int) event.getRawY();
            // Returning false for back cards leaves their touches unconsumed.
            if (!isTopCard(view)) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mXStart = currX;
                    mYStart = currY;
                    if(cardEventListener != null) {
                        cardEventListener.preCardProcess();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    dragTopCard(view, currX, currY);
                    // Picks which back cards follow the drag. With three cards only index 1 moves;
                    // with two cards index 1 moves; with one card none move.
                    int i = 1;
                    while (i < mCards.size() - 1 || i < mCards.size() && mCards.size() < QUEUE_SIZE) {
                        scaleCard(i, currX - mXStart);
                        i++;
                    }
                    requestLayout();
                    break;
                case MotionEvent.ACTION_UP:
                    // Direction alone picks the action; vertical movement is ignored.
                    CardAction action = getAction(currX, currY);

                    // Strictly greater, so a drag of exactly 360 pixels springs back.
                    boolean overRange = Math.abs(currX - mXStart) > MAX_MOVE_DISTANCE;
                    if(cardEventListener != null) {
                        cardEventListener.onCardProcessing();
                    }
                    // ProcessCard refuses a like once the daily limit is reached, which sends the
                    // release into the spring-back branch.
                    if (overRange && ProcessCard(action)) {
                        makeChoice(action);
                        break;
                    } else {
                        rebounceTopCardBack(view); // move back to start point
                        // Uses the same index rule as the move handler, so every card that
                        // followed the drag is animated back.
                        i = 1;
                        while (i < mCards.size() - 1 || i < mCards.size() && mCards.size() < QUEUE_SIZE) {
                            queueCardBack(i); // move back to init pos and scale up
                            i++;
                        }
                        // Only a refused like reaches this branch while over range; the context
                        // must be a BaseActivity.
                        if(overRange) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((BaseActivity)getContext()).startNextActivity(getContext(), VipUpgradeActivity.class, 1);
                                }
                            }, 200);
                        }
                    }
                    break;
            }
            // Checked again because a committed swipe has already polled the card, so the thrown
            // card's release is not passed to the detector.
            if (isTopCard(view)) {
                mDetector.onTouchEvent(event); //detect scroll and fling
            }
            return true;
        }
    }

    /**
     * Identity comparison with the queue head.
     */
    private boolean isTopCard(View v) {
        return v == mCards.peek();
    }


    /**
     * Returns null when the queue is empty or the head is an EmptyCard.
     */
    public PlayCardView getTopCard() {
        View childView = mCards.peek();
        if(childView instanceof PlayCardView) {
            return (PlayCardView)childView;
        }else {
            return null;
        }
    }

    /**
     * Also callable directly. It removes the head, animates it away, and reports the count from
     * before the increment, so the first card is reported as 0. An empty queue does nothing.
     */
    public void makeChoice(CardAction action){
        if (mCards.size() > 0) {
            throwProcessedCard(mCards.poll(), action);
            if(cardEventListener != null) {
                cardEventListener.onCardProcessed(mCurPosition, action);
            }
            mCurPosition ++;
        }
    }
    /**
     * Runs when a throw animation ends. An empty queue reports onCardEmpty instead of refilling.
     * Otherwise card i animates into slot i, which moves the former second card into the front
     * slot.
     */
    private void addNewCardToQueue() {
            int size = mCards.size();
            if(size == 0){
                cardEventListener.onCardEmpty();
                return;
            }
            for (int i = 0; i < size; i++) {
                queueCardBack(i); // move back to ready pos
            }
            // Past the end of the data the adapter returns null, so no card is added and the queue
            // shrinks.
            mReadyToQueuePosition ++;
            PlayCardView newCard = (PlayCardView)mAdapter.getView(mReadyToQueuePosition, null, null);
            if(newCard != null) {
                mCards.offer(newCard);
                // After a throw from a full queue, size is 2, so the new card takes slot 1's
                // geometry, which slot 2 shares. Child index 0 puts it under the others.
                addView(newCard, 0, new LayoutParams(cardInitPositions.get(size - 1).width, cardInitPositions.get(size - 1).height));
                newCard.setContent(mAdapter.getItem(mReadyToQueuePosition));

                newCard.setTranslationX(cardInitPositions.get(size - 1).x);
                newCard.setTranslationY(cardInitPositions.get(size - 1).y);
                newCard.findViewById(R.id.card_frame).setAlpha(0f);
                newCard.setOnTouchListener(new CardOnTouchListener());
            }
    }

    /**
     * Tells the parent fragment, then moves the card's absolute X to ±2000 and Y to 200 while it
     * rotates by calcAngle(MAX_MOVE_DISTANCE), all over 800 ms. The queue already points at the
     * next card, so it can be dragged while this animation runs.
     */
    private void throwProcessedCard(final View card, CardAction action) {
        if(parentFragment != null) {
            parentFragment.scaleMatchAction(action);
        }
        ObjectAnimator positionX = null;
        ObjectAnimator positionY = null;
        ObjectAnimator rotation = null;
        switch (action) {
            case DISLIKE:
                positionX = ObjectAnimator.ofFloat(card, "X", -2000f);
                positionY = ObjectAnimator.ofFloat(card, "Y", 200f);
                rotation = ObjectAnimator.ofFloat(card, "rotation", (calcAngle(MAX_MOVE_DISTANCE) * -1));

                break;
            case LIKE:
                positionX = ObjectAnimator.ofFloat(card, "X", 2000f);
                positionY = ObjectAnimator.ofFloat(card, "Y", 200f);
                rotation = ObjectAnimator.ofFloat(card, "rotation", calcAngle(MAX_MOVE_DISTANCE));
                break;
        }
        positionX.setDuration(800);
        positionY.setDuration(800);
        rotation.setDuration(800);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(positionX, positionY, rotation);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal and refill wait for the animation to end, so the thrown card stays
                // visible until then.
                Log.d("okio", "just got in the phone !");
                removeView(card);
                addNewCardToQueue();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
		set.start();
    }

    private void dragTopCard(View card, int currX, int currY) {
            // Offsets from the front slot's x by the finger's travel and rotates about the centre;
            // dragging 180 pixels right on a 1080-pixel screen tilts the card 3 degrees.
            ViewHelper.setTranslationX(card, Common.dip2px(TOP_CARD_MARGIN) + currX - mXStart);
            ViewHelper.setTranslationY(card, Common.dip2px(TOP_CARD_MARGIN_LR) + currY - mYStart);
            ViewHelper.setPivotX(card, card.getMeasuredWidth() * 0.5f);
            ViewHelper.setPivotY(card, card.getMeasuredHeight() * 0.5f);
            ViewHelper.setRotation(card, calcAngle(currX - mXStart));
        CardAction action = getAction(currX, currY);
        float scale = 0f;
        // Icon scale grows linearly to 1 at MAX_MOVE_DISTANCE; a 180-pixel drag gives 0.5.
        if(Math.abs(currX - mXStart) > MAX_MOVE_DISTANCE) {
            scale = 1f;
        }else {
            scale = Math.abs(currX - mXStart) / (float) MAX_MOVE_DISTANCE;
        }
        if(parentFragment != null) {
            parentFragment.showMatchActionIcon(action, scale);
        }
    }

    /**
     * Moves card i from slot i toward slot i-1 by the ratio min(|x|, 360)/360, and uses that ratio
     * as its frame alpha. A 90-pixel drag gives 0.25, so with widths 900 and 990 the card becomes
     * 922 pixels wide.
     */
    private void scaleCard(int i, int x) {
        View card = mCards.get(i);
        int dx;
        if (Math.abs(x) <= MAX_MOVE_DISTANCE) {
            dx = Math.abs(x);
        } else {
            dx = MAX_MOVE_DISTANCE;
        }
        float ratio = dx / (float) MAX_MOVE_DISTANCE;

        card.setTranslationX(cardInitPositions.get(i).x + (cardInitPositions.get(i - 1).x - cardInitPositions.get(i).x) * ratio);
        card.setTranslationY(cardInitPositions.get(i).y + (cardInitPositions.get(i - 1).y - cardInitPositions.get(i).y) * ratio);
        // Replaces the layout params with plain RelativeLayout params of the interpolated size.
        LayoutParams params = new LayoutParams((int) (cardInitPositions.get(i).width + (cardInitPositions.get(i - 1).width - cardInitPositions.get(i).width) * ratio),
                (int) (cardInitPositions.get(i).height + (cardInitPositions.get(i - 1).height - cardInitPositions.get(i).height) * ratio));
        card.setLayoutParams(params);
        View newCardFrame = card.findViewById(R.id.card_frame);
        if(newCardFrame != null) {
            newCardFrame.setAlpha(ratio);
        }
    }

    /**
     * Returns the top card to slot 0 with no rotation over 800 ms, using the
     * OvershootInterpolator, which is set last, and hides the match icon.
     */
    private void rebounceTopCardBack(View card) {

        AnimatorSet set = new AnimatorSet();

        ObjectAnimator moveLeft = ObjectAnimator.ofFloat(card, "translationX", cardInitPositions.get(0).x);
        moveLeft.setDuration(800);
        ObjectAnimator moveTop = ObjectAnimator.ofFloat(card, "translationY", cardInitPositions.get(0).y);
        moveTop.setDuration(800);
        ObjectAnimator rotation = ObjectAnimator.ofFloat(card, "rotation", 0f);
        rotation.setDuration(800);

        set.playTogether(moveLeft, moveTop, rotation);
        set.setInterpolator(new AccelerateInterpolator());
        set.setInterpolator(new OvershootInterpolator(1f));
        set.start();
        if(parentFragment != null) {
            parentFragment.hideMatchAction();
        }
    }

    /**
     * Animates card i back to slot i's size and translation in 200 ms; its frame becomes opaque
     * only in the front slot.
     */
    private void queueCardBack(int i) {
        View card = mCards.get(i);

        AnimatorSet set = new AnimatorSet();
        ObjectAnimator resizeX = ObjectAnimator.ofInt(card, "width", cardInitPositions.get(i).width);
        resizeX.setDuration(200);
        ObjectAnimator resizeY = ObjectAnimator.ofInt(card, "height", cardInitPositions.get(i).height);
        resizeY.setDuration(200);
        ObjectAnimator moveBack = ObjectAnimator.ofFloat(card, "translationX", cardInitPositions.get(i).x);
        moveBack.setDuration(200);
        ObjectAnimator moveTop = ObjectAnimator.ofFloat(card, "translationY", cardInitPositions.get(i).y);
        moveTop.setDuration(200);
        ObjectAnimator alphaChange = ObjectAnimator.ofFloat(card.findViewById(R.id.card_frame), "alpha", i == 0 ? 1f : 0f);
        alphaChange.setDuration(200);

        set.playTogether(resizeX, resizeY, moveBack, moveTop, alphaChange);
        set.start();
    }

    /**
     * Integer arithmetic truncating toward zero: 90*dx/(5*screen width). On a 1080-pixel screen
     * dx=360 gives 6 degrees and dx=-180 gives -3.
     */
    private int calcAngle(int dx) {
        int angle = 90 * dx / (getContext().getResources().getDisplayMetrics().widthPixels * 5);
        return angle;
    }

    /**
     * Only a move strictly to the right counts as LIKE; no movement or a move left is DISLIKE.
     */
    private CardAction getAction(int currX, int currY) {
        if (currX > mXStart) {
            return CardAction.LIKE;
        }else {
            return CardAction.DISLIKE;
        }

    }

    /**
     * Same rule as ProcessCard: dislikes are always allowed, and likes only while
     * isMatchPlayDayLimit() is false.
     */
    private boolean canProcessCard(CardAction action) {
        if(action == CardAction.DISLIKE) {
            return true;
        }else if(UserInfoHolder.getInstance().isMatchPlayDayLimit()) {
            return false;
        }
            return true;
    }
    /**
     * Decides on release whether an over-range swipe is thrown or sprung back.
     */
    private boolean ProcessCard(CardAction action) {
        if(action == CardAction.DISLIKE) {
            return true;
        }else if(action == CardAction.LIKE && !UserInfoHolder.getInstance().isMatchPlayDayLimit()) {
            return true;
        }
        return false;
    }

    /**
     * Optional; while it is null, the match-icon and scale calls are skipped.
     */
    public void setParentFragment(SparkFragment parentFragment) {
        this.parentFragment = parentFragment;
    }
}
