package com.alvalio.hookup.dating.trans.CustomView.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.data.PageSetEntity;
import sj.keyboard.interfaces.EmoticonClickListener;

/**
 * The chat's emoji: a fixed set of Unicode emoji for the keyboard's emoticon panel, typing them
 * into the chat field, and drawing them a little larger than the text around them.
 */
public class EmojiHelper {

    private static final int[] CODE_POINTS = {
            0x1F600, 0x1F601, 0x1F602, 0x1F923, 0x1F603, 0x1F604, 0x1F605, 0x1F606,
            0x1F609, 0x1F60A, 0x1F60B, 0x1F60E, 0x1F60D, 0x1F618, 0x1F642, 0x1F917,
            0x1F914, 0x1F610, 0x1F644, 0x1F60F, 0x1F622, 0x1F62D, 0x1F621, 0x1F631,
            0x1F44D, 0x1F44F, 0x1F64F, 0x1F525, 0x1F389, 0x1F339, 0x1F48B, 0x1F495};

    private static final List<String> EMOJI;

    static {
        List<String> list = new ArrayList<>();
        for (int codePoint : CODE_POINTS) {
            list.add(new String(Character.toChars(codePoint)));
        }
        EMOJI = Collections.unmodifiableList(list);
    }

    private static final float EMOJI_SCALE = 1.2f;

    /**
     * One emoticon set, the fixed emoji, whose cells report to listener.
     */
    public static PageSetAdapter getCommonAdapter(Context context, EmoticonClickListener<String> listener) {
        PageSetAdapter adapter = new PageSetAdapter();
        adapter.add(new PageSetEntity<>(EMOJI, listener));
        return adapter;
    }

    /**
     * A tapped emoji replaces the selection of editText (or goes in at the cursor); the delete
     * cell works as the backspace key.
     */
    public static EmoticonClickListener<String> getCommonEmoticonClickListener(final EditText editText) {
        return (emoji, actionType, isDelBtn) -> {
            if (isDelBtn) {
                editText.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            } else if (emoji != null) {
                int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
                int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
                editText.getText().replace(start, end, emoji);
            }
        };
    }

    /**
     * Shows content in textView with its emoji drawn larger.
     */
    public static void spannableEmoticonFilter(TextView textView, String content) {
        SpannableString text = new SpannableString(content);
        enlargeEmoji(text, 0, text.length());
        textView.setText(text);
    }

    /**
     * Marks every emoji of the set that lies within start..end of text.
     */
    static void enlargeEmoji(Spannable text, int start, int end) {
        String s = text.toString();
        for (String emoji : EMOJI) {
            int from = s.indexOf(emoji, start);
            while (from >= 0 && from + emoji.length() <= end) {
                text.setSpan(new RelativeSizeSpan(EMOJI_SCALE), from, from + emoji.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = s.indexOf(emoji, from + emoji.length());
            }
        }
    }
}
