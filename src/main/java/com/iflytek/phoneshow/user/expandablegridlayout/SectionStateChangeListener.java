package com.iflytek.phoneshow.user.expandablegridlayout;

/**
 * This is a listener for notifying changes in section state
 */
public interface SectionStateChangeListener {

    /**
     * @param section    the section which has been expanded/collapsed
     * @param isExpanded current state of the section view after the click has been performed
     */
    void onSectionStateChanged(Section section, boolean isExpanded);

}
