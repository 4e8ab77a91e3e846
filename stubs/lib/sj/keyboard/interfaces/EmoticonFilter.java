// Stand-in for the XhsEmoticonsKeyboard library (sj.keyboard), which no registry here serves: only the
// members this app calls.
package sj.keyboard.interfaces;

import android.widget.EditText;

/**
 * A filter that EmoticonsEditText runs on every text change, e.g. to turn emoticon codes into images.
 */
public abstract class EmoticonFilter {

    /**
     * Called after the text of editText changed: lengthAfter characters at start replaced lengthBefore.
     */
    public abstract void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter);
}
