/*
 * Builds a TabsActivity whose tab host is Bar and whose content is Pages. It checks that clicking
 * a tab moves the pager, that moving the pager selects the tab, and that a page hears onPagerOut
 * before the next page hears onPagerIn. Every Page writes to the static events list, which the
 * test clears first. Bar.askedBy records which TabSource asked for the tab count. Clicks go
 * through HomeTabOnclickLogic and paging through HomePagerLogic, so those logic classes are
 * exercised as wired into the template.
 */
package com.iflytek.libframework.templates.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.libframework.templates.tab.viewpager.AbstractViewPagerTabContentFragment;
import com.iflytek.libframework.templates.tab.viewpager.IViewPagerLogic;
import com.iflytek.libframework.templates.tab.viewpager.TabFragment;
import com.iflytek.libframework.templates.tab.viewpager.ViewPagerItemFragment;
import com.iflytek.libframework.templates.tab.viewpager.impl.FragmentArrayProvider;
import com.iflytek.libkuyinframework.R;
import com.iflytek.phoneshow.HomePagerLogic;
import com.iflytek.phoneshow.HomeTabOnclickLogic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab template: the tab bar and the pager switch each other, the pages hear when they are
 * left and entered, and the tab bar is asked for its count and height.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbstractTabActivityTest {

    /**
     * Static, so pages the fragment framework creates can record events without a reference to the
     * test.
     */
    static final List<String> events = new ArrayList<String>();

    /** A page that records when it is entered and left. */
    public static class Page extends ViewPagerItemFragment {
        /**
         * Set only by named; the name in each event tells which page moved.
         */
        private String name;

        static Page named(String name) {
            Page page = new Page();
            page.name = name;
            return page;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new TextView(inflater.getContext());
        }

        @Override
        public void onPagerIn() {
            // The base class is notified before the event is recorded, so its own handling of the
            // change happens first.
            super.onPagerIn();
            events.add("in " + name);
        }

        @Override
        public void onPagerOut() {
            super.onPagerOut();
            events.add("out " + name);
        }
    }

    /** Two tab views; the selected one is the current tab. Clicks go through the home tab logic. */
    public static class Bar extends AbstractTabHostFragment {
        static TabSource askedBy;
        /**
         * Filled by doCreateView in index order, so position i is tab index i for doSwitchTab and
         * getCurTabIndex.
         */
        final List<View> tabs = new ArrayList<View>();

        @Override
        protected View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            LinearLayout bar = new LinearLayout(inflater.getContext());
            for (int i = 0; i < 2; i++) {
                tabs.add(new TextView(inflater.getContext()));
                bar.addView(tabs.get(i));
            }
            return bar;
        }

        @Override
        protected Class<? extends TabLogic> getLogicClass() {
            return HomeTabOnclickLogic.class;
        }

        @Override
        protected List<View> getTabViews() {
            return tabs;
        }

        @Override
        protected void doSwitchTab(int tabIndex) {
            for (int i = 0; i < tabs.size(); i++) {
                // After a switch only the tab at tabIndex is selected; an index outside 0..1
                // leaves no tab selected.
                tabs.get(i).setSelected(i == tabIndex);
            }
        }

        @Override
        public int queryTabCount(TabSource tabSource) {
            // Records the caller, so the test can check that the TabFragment itself asks for the
            // count.
            askedBy = tabSource;
            return tabs.size();
        }

        @Override
        public int getTabHeight(Context ctx) {
            // The test reads this 77 back as the tab host's layout height.
            return 77;
        }
    }

    /** A pager of pages "a" and "b", with the home pager logic. */
    public static class Pages extends AbstractViewPagerTabContentFragment {
        @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);
            // Fragment onCreate runs before onCreateView, so the provider, with both pages, is set
            // before the pager view is built.
            setPagerProvider(new FragmentArrayProvider(new ViewPagerItemFragment[]{Page.named("a"), Page.named("b")}));
        }

        @Override
        protected IViewPagerLogic getViewPagerLogic() {
            return new HomePagerLogic();
        }
    }

    /** The bar below the pages (mode 2). */
    public static class TabsActivity extends AbstractTabActivity {
        @Override
        protected int getTabMode() {
            // The test reads this value back from TabFragment.tabStyle.
            return 2;
        }

        @Override
        protected Class<? extends AbstractTabHostFragment> getTabHostClass() {
            return Bar.class;
        }

        @Override
        protected Class<? extends AbstractTabContentFragment> getTabContentClass() {
            return Pages.class;
        }
    }

    @Test
    public void tabsAndPagesFollowEachOther() {
        events.clear();
        TabsActivity activity = Robolectric.buildActivity(TabsActivity.class).setup().get();
        // Runs posted work, so the first page has been entered before events are read.
        shadowOf(Looper.getMainLooper()).idle();
        TabFragment tabFragment = (TabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_root);
        Bar bar = (Bar) tabFragment.getFragmentManager().findFragmentById(R.id.tabhost);
        Pages pages = (Pages) tabFragment.getFragmentManager().findFragmentById(R.id.tabcontent);
        // The TabFragment holding both fragments is the TabSource that asked the bar for its
        // count.
        assertSame(tabFragment, Bar.askedBy);
        assertEquals(77, activity.findViewById(R.id.tabhost).getLayoutParams().height);
        assertEquals(2, tabFragment.tabStyle);
        // At start only page a has been entered; b hears nothing until it is shown.
        assertEquals("[in a]", events.toString());

        // A tab click moves the pager; the page left hears it first.
        bar.tabs.get(1).performClick();
        // One click moves the pager, the bar's index and the selected view together.
        assertEquals("[in a, out a, in b]", events.toString());
        assertEquals(1, pages.getViewPager().getCurrentItem());
        assertEquals(1, bar.getCurTabIndex());
        assertTrue(bar.tabs.get(1).isSelected());
        bar.tabs.get(1).performClick();
        // Clicking the current tab again adds no in or out events, so the count stays 3.
        assertEquals(3, events.size());

        // Paging by hand moves the tab bar.
        pages.getViewPager().setCurrentItem(0);
        // Calling setCurrentItem on the pager alone moves the bar's index and selection back to 0.
        assertEquals(0, bar.getCurTabIndex());
        assertEquals(0, pages.getCurTabIndex());
        assertTrue(bar.tabs.get(0).isSelected());
        assertFalse(bar.tabs.get(1).isSelected());
    }
}
