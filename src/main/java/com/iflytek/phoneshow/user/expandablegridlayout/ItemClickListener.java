/*
 * Callbacks for taps on grid items and on section headers.
 */
package com.iflytek.phoneshow.user.expandablegridlayout;

public interface ItemClickListener {

    void itemClicked(SectionItem item, int position);

    void sectionClicked(Section section, int position);

}
