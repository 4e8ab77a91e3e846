// Stand-in for the XhsEmoticonsKeyboard library (sj.keyboard), which no registry here serves: only the
// members this app calls.
package sj.keyboard.data;

import java.util.List;

import sj.keyboard.interfaces.EmoticonClickListener;

/**
 * One set of emoticons for the keyboard's emoticon panel: the emoticons (each cell shows
 * String.valueOf(emoticon)) and the listener their cells and the set's delete cell report to.
 */
public class PageSetEntity<T> {

    private final List<T> emoticonList;
    private final EmoticonClickListener<T> emoticonClickListener;

    public PageSetEntity(List<T> emoticonList, EmoticonClickListener<T> emoticonClickListener) {
        this.emoticonList = emoticonList;
        this.emoticonClickListener = emoticonClickListener;
    }

    public List<T> getEmoticonList() {
        return emoticonList;
    }

    public EmoticonClickListener<T> getEmoticonClickListener() {
        return emoticonClickListener;
    }
}
