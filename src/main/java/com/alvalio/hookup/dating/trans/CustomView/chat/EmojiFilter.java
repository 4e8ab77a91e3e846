package com.alvalio.hookup.dating.trans.CustomView.chat;

import android.widget.EditText;

import sj.keyboard.interfaces.EmoticonFilter;

/**
 * Draws the emoji typed or inserted into the chat field larger, as EmojiHelper does in the
 * message bubbles.
 */
public class EmojiFilter extends EmoticonFilter {

    @Override
    public void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (lengthAfter > 0 && editText.getText() != null) {
            EmojiHelper.enlargeEmoji(editText.getText(), start, start + lengthAfter);
        }
    }
}
