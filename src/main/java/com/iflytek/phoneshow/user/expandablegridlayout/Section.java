package com.iflytek.phoneshow.user.expandablegridlayout;

/**
 * A header of the expandable grid: its name, the count shown beside it, and whether its items are
 * listed under it.
 */
public class Section {

    private final String name;

    private int count;

    /**
     * Whether the section's items are shown; a new section starts expanded.
     */
    public boolean isExpanded = true;

    public Section(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
