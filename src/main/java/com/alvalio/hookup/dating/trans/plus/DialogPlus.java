/*
 * Shows a holder's content in a dimmed Dialog whose translucent window fills the screen. Builder
 * gathers the options, and create() passes them to the constructor. The constructor asks the
 * holder for its view, places it by gravity and margins inside a FrameLayout root, wires clicks
 * and keys, and builds the Dialog around the root. show() and dismiss() run the optional in and
 * out animations. The dismissing flag marks an out animation in progress: during it isShowing()
 * reports false and further dismiss() calls are ignored. Cancelling calls the cancel listener
 * before dismissing.
 */
package com.alvalio.hookup.dating.trans.plus;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * A content holder shown over the screen at the top, bottom or centre, inside an
 * android.app.Dialog whose window fills the screen. Taps on the dimmed area and back cancel it
 * when it is cancelable.
 */
public class DialogPlus {

    public enum Gravity {
        TOP, BOTTOM, CENTER
    }

    private final Dialog dialog;
    private final Holder holder;
    private final View holderView;
    private final int inAnimation;
    private final int outAnimation;
    private final boolean cancelable;
    private final OnClickListener onClickListener;
    private final OnDismissListener onDismissListener;
    private final OnCancelListener onCancelListener;
    private final OnBackPressListener onBackPressListener;
    /**
     * True from the start of an out animation until the window closes after it.
     */
    private boolean dismissing;

    public DialogPlus(Builder builder) {
        Context context = builder.getContext();
        holder = builder.holder;
        inAnimation = builder.inAnimation;
        outAnimation = builder.outAnimation;
        cancelable = builder.cancelable;
        onClickListener = builder.onClickListener;
        onDismissListener = builder.onDismissListener;
        onCancelListener = builder.onCancelListener;
        onBackPressListener = builder.onBackPressListener;

        FrameLayout root = new FrameLayout(context);
        // Half-transparent black; the root covers the whole window, so this is the dimmed area
        // around the content.
        root.setBackgroundColor(0x80000000);
        // Cancels only when cancelable; otherwise a tap on the dim area is swallowed and does
        // nothing.
        root.setOnClickListener(v -> {
            if (cancelable) {
                cancel();
            }
        });

        // Routes key events from the content to onKey as well, so back behaves the same whether
        // the content or the dialog window has the key.
        View.OnKeyListener keyListener = (v, keyCode, event) -> onKey(keyCode, event);
        // Both values go to the holder before getView, which reads them while it builds its views
        // (ViewHolder applies them to its inflated layout).
        holder.setBackgroundColor(builder.backgroundColorResourceId);
        holder.setOnKeyListener(keyListener);
        holderView = holder.getView(LayoutInflater.from(context), root, builder.gravity);
        // Full width, the content's own height, pinned by toGravity to the top, centre or bottom
        // of the screen.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, toGravity(builder.gravity));
        params.setMargins(builder.margins[0], builder.margins[1], builder.margins[2], builder.margins[3]);
        // Taps inside the content must not reach the dimmed area behind it.
        holderView.setClickable(true);
        root.addView(holderView, params);

        // Item clicks are wired only for a ListHolder; the wrapper hands this DialogPlus to the
        // caller's listener along with the item, view and position.
        if (holder instanceof ListHolder && builder.onItemClickListener != null) {
            ((ListHolder) holder).setOnItemClickListener((item, view, position) ->
                    builder.onItemClickListener.onItemClick(DialogPlus.this, item, view, position));
        }
        if (onClickListener != null) {
            // The view tree is walked once, here, so views added to the content later get no
            // listener.
            assignClickListener(holder.getInflatedView());
        }

        // The translucent theme keeps the screen behind visible through the dim root.
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // onKey consumes every back event, so whether back cancels is decided by onKey's own
        // cancelable check rather than by the Dialog's.
        dialog.setCancelable(cancelable);
        dialog.setOnKeyListener((d, keyCode, event) -> onKey(keyCode, event));
        // Runs whenever the window actually closes: at once without an out animation, else after
        // it ends, so onDismiss comes after onCancel.
        dialog.setOnDismissListener(d -> {
            if (onDismissListener != null) {
                onDismissListener.onDismiss(DialogPlus.this);
            }
        });
    }

    /**
     * BOTTOM falls through to the default, so each value maps to the android.view.Gravity constant
     * of the same name.
     */
    private static int toGravity(Gravity gravity) {
        switch (gravity) {
            case TOP:
                return android.view.Gravity.TOP;
            case CENTER:
                return android.view.Gravity.CENTER;
            default:
                return android.view.Gravity.BOTTOM;
        }
    }

    /**
     * Every view with an id in the content reports its clicks to the dialog's OnClickListener;
     * lists keep their own item clicks.
     */
    private void assignClickListener(View view) {
        // AdapterView rejects setOnClickListener with an exception, and its rows belong to its
        // adapter, so lists are neither given a listener nor walked into. A view group with an id
        // gets the listener, and its children are still walked.
        if (view.getId() != View.NO_ID && !(view instanceof AdapterView)) {
            view.setOnClickListener(v -> onClickListener.onClick(DialogPlus.this, v));
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                assignClickListener(group.getChildAt(i));
            }
        }
    }

    private boolean onKey(int keyCode, KeyEvent event) {
        // Other keys return false and go on to normal handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Back acts only at key up, so one press fires the listeners once, while the down event is
        // still consumed. The back-press listener runs even when the dialog is not cancelable;
        // when it is cancelable, cancel follows.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (onBackPressListener != null) {
                onBackPressListener.onBackPressed(this);
            }
            if (cancelable) {
                cancel();
            }
        }
        return true;
    }

    private void cancel() {
        // The cancel listener runs before dismiss starts, so it still sees the dialog showing.
        if (onCancelListener != null) {
            onCancelListener.onCancel(this);
        }
        dismiss();
    }

    /**
     * The holder's inflated content, unlike holderView, which is the outer view the holder
     * returned (for ViewHolder, the container with headers and footers).
     */
    public View getHolderView() {
        return holder.getInflatedView();
    }

    /**
     * Searches holderView, so headers and footers added through the holder are found too.
     */
    public View findViewById(int id) {
        return holderView.findViewById(id);
    }

    public boolean isShowing() {
        // False while the out animation runs, though the window is still up.
        return dialog.isShowing() && !dismissing;
    }

    public void show() {
        // A show while the window is open does nothing. This includes a show during the out
        // animation, so the dialog still closes when that animation ends.
        if (dialog.isShowing()) {
            return;
        }
        dismissing = false;
        dialog.show();
        if (inAnimation != 0) {
            holderView.startAnimation(AnimationUtils.loadAnimation(dialog.getContext(), inAnimation));
        }
    }

    /**
     * With an out animation the window closes when the animation ends.
     */
    public void dismiss() {
        // A dismiss is ignored when the window is closed or an out animation is already running,
        // so a double tap starts only one animation.
        if (!dialog.isShowing() || dismissing) {
            return;
        }
        // 0 means no out animation, so the window closes at once.
        if (outAnimation == 0) {
            dialog.dismiss();
            return;
        }
        dismissing = true;
        Animation animation = AnimationUtils.loadAnimation(dialog.getContext(), outAnimation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // Posted so the window closes after the animation callback has returned, not from
                // inside it. dismissing is cleared afterwards.
                holderView.post(() -> {
                    dialog.dismiss();
                    dismissing = false;
                });
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        holderView.startAnimation(animation);
    }

    /**
     * Defaults: bottom gravity, cancelable, background resource 0 (ViewHolder then keeps the
     * layout's own), zero margins and no animations. setContentHolder must be called before
     * create, since the constructor calls the holder's methods.
     */
    public static class Builder {
        private final Context context;
        private Holder holder;
        private Gravity gravity = Gravity.BOTTOM;
        private boolean cancelable = true;
        private int backgroundColorResourceId;
        /**
         * Left, top, right, bottom, in setMargins' order, read back in the same order by the
         * constructor.
         */
        private final int[] margins = new int[4];
        private int inAnimation;
        private int outAnimation;
        private OnClickListener onClickListener;
        private OnItemClickListener onItemClickListener;
        private OnDismissListener onDismissListener;
        private OnCancelListener onCancelListener;
        private OnBackPressListener onBackPressListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public Builder setContentHolder(Holder holder) {
            this.holder = holder;
            return this;
        }

        public Builder setGravity(Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Takes a color resource id, e.g. android.R.color.white.
         */
        public Builder setBackgroundColorResourceId(int colorResId) {
            this.backgroundColorResourceId = colorResId;
            return this;
        }

        public Builder setMargins(int left, int top, int right, int bottom) {
            margins[0] = left;
            margins[1] = top;
            margins[2] = right;
            margins[3] = bottom;
            return this;
        }

        public Builder setInAnimation(int animResId) {
            this.inAnimation = animResId;
            return this;
        }

        public Builder setOutAnimation(int animResId) {
            this.outAnimation = animResId;
            return this;
        }

        public Builder setOnClickListener(OnClickListener listener) {
            this.onClickListener = listener;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.onItemClickListener = listener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            this.onCancelListener = listener;
            return this;
        }

        public Builder setOnBackPressListener(OnBackPressListener listener) {
            this.onBackPressListener = listener;
            return this;
        }

        /**
         * Each call builds a new DialogPlus with its own Dialog and asks the holder for its views
         * again.
         */
        public DialogPlus create() {
            return new DialogPlus(this);
        }
    }
}
