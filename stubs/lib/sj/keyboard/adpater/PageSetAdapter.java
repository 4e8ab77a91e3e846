// Stand-in for the XhsEmoticonsKeyboard library (sj.keyboard), which no registry here serves: only the
// members this app calls.
package sj.keyboard.adpater;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.data.PageSetEntity;

/**
 * The emoticon sets handed to XhsEmoticonsKeyBoard.setAdapter; the panel shows them one after another.
 */
public class PageSetAdapter {

    private final List<PageSetEntity> pageSetEntityList = new ArrayList<>();

    public void add(PageSetEntity pageSetEntity) {
        pageSetEntityList.add(pageSetEntity);
    }

    public List<PageSetEntity> getPageSetEntityList() {
        return pageSetEntityList;
    }
}
