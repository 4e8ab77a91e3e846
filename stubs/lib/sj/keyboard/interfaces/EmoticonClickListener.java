// Stand-in for the XhsEmoticonsKeyboard library (sj.keyboard), which no registry here serves: only the
// members this app calls.
package sj.keyboard.interfaces;

/**
 * Told when a cell of the emoticon panel is tapped: o is the tapped emoticon (null for the delete
 * cell), actionType is always 0 here (the panel has one kind of emoticon), isDelBtn is true for the
 * delete cell.
 */
public interface EmoticonClickListener<T> {

    void onEmoticonClick(T o, int actionType, boolean isDelBtn);
}
