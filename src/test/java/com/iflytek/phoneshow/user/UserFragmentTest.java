/*
 * Tests the Mine tab and the pages it opens against a stub server with data set up by an earlier
 * login. The helper userWithABoughtShowAndAWork logs in, buys s1, uploads a work and logs out,
 * leaving server data for the tests to find. The first test logs in on the tab and checks the
 * name, phone, counts and local-show preview. The second loads the home catalogue and opens the
 * change-show and history pages, checking what each pager page lists and that a tap opens the
 * detail. A third checks that reusing one section header view does not notify the state listener.
 * The page, text, themeNames, texts and collect helpers read the views' TextViews recursively.
 */
package com.iflytek.phoneshow.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.common.executor.ExecutorManager;
import com.iflytek.phoneshow.detail.PhoneShowDetailActivity;
import com.iflytek.phoneshow.fragments.SquareFragmet;
import com.iflytek.phoneshow.module.res.SmartCallBaseInfo;
import com.iflytek.phoneshow.module.set.module.buy;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.module.user.m_smartcall;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.upload.DiyManager;
import com.iflytek.phoneshow.user.expandablegridlayout.Section;
import com.iflytek.phoneshow.user.expandablegridlayout.SectionStateChangeListener;
import com.iflytek.phoneshow.user.expandablegridlayout.SectionedExpandableGridAdapter;
import com.iflytek.phresanduser.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab, its counts and show previews, the change-show and history pages. */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {
    /**
     * A new phone and server per test, so the user and purchases made by the helper exist only for
     * this test.
     */
    @Rule
    public MineEnv.Phone phone = new MineEnv.Phone();

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void loggingInOnTheTabShowsTheUserTheirCountsAndTheirShows() throws Exception {
        // A returning user: bought a show and uploaded a work on an earlier visit; one more work is on the phone only.
        userWithABoughtShowAndAWork("13800138000");
        final UserFragment tab = MineEnv.mineTab();
        View v = tab.getView();
        // Before login the tab shows the not-logged-in string.
        assertEquals(app.getString(R.string.psres_not_login), text(v, R.id.username));
        // Tapping the header opens the login dialog that MineEnv.login fills in.
        v.findViewById(R.id.user_header).performClick();
        MineEnv.login("13800138000");
        assertEquals("user8000", text(v, R.id.username));
        // The phone number is shown grouped 3-4-4.
        assertEquals("138 0013 8000", text(v, R.id.user_phnm));
        NetShowBean local = new NetShowBean();
        local.uuid = "local-work";
        local.name = "Mine";
        // This work is saved only on the phone, never sent to the server.
        DiyManager.getInstance(app).savaDiyItem(local);

        // The login fetched the user's counts: the server's (1 bought, 1 work) plus the work on the phone.
        MineEnv.runStartedTasks();
        MineEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(tab.getView(), R.id.payed).equals("已购买(1)");
            }
        });
        // One work on the server plus the one on the phone gives 2.
        assertEquals("DIY(2)", text(v, R.id.diy));

        // The show set as local show (its poster on the phone) is previewed from the tab.
        local.poster = phone.newFile("poster.png").getAbsolutePath();
        local.scid = "s1";
        UserManager.getInstance(app).setLocalShow(local);
        // Called directly so the tab re-reads the local show just set. The button text then
        // changes and the thumbnail becomes clickable.
        tab.onResume();
        assertEquals("更换", text(v, R.id.set_local_show));
        v.findViewById(R.id.local_show_thumb_layout).performClick();
        tab.getFragmentManager().executePendingTransactions();
        // The preview dialog is added with the empty tag, and it must be that fragment type.
        assertNotNull(tab.getFragmentManager().findFragmentByTag(""));
        assertTrue(tab.getFragmentManager().findFragmentByTag("") instanceof PhoneShowPreviewDialogFragment);
    }

    @Test
    public void changeAndHistoryPagesListTheServersShowsAndATapOpensTheDetail() throws Exception {
        // The home catalogue (the first tab) loads its columns; the first is the "recommended" page.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SquareFragmet()).commitNow();
        MineEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The key appears once the first catalogue column has loaded. The change page's
                // first page relies on this data being present.
                return ExecutorManager.getInstance().dataMap.containsKey("key_home_first_res");
            }
        });
        userWithABoughtShowAndAWork("13800138000");
        MineEnv.login(home, "13800138000");

        // Passing the text shown on the button ("更换") makes changeLocalShow start
        // UserChangeShowActivity. The started intent is then read from home's shadow.
        new UserLogic(home, "1003").changeLocalShow("更换");
        final UserChangeShowActivity change = Robolectric.buildActivity(UserChangeShowActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        MineEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Pages 0, 1 and 2 must each show their own item. Pages whose fragment is not
                // created yet yield no texts, so the wait goes on.
                return texts(page(change, 0)).contains("Waves") && texts(page(change, 1)).contains("Dawn")
                        && texts(page(change, 2)).contains("My work");
            }
        });
        // Dawn is the first theme listed on page 0.
        assertEquals("Dawn", themeNames(page(change, 0)).get(0));
        // Page 1 lists only Dawn, the one bought show.
        assertEquals("[Dawn]", themeNames(page(change, 1)).toString());

        // A tap on a bought show opens its detail.
        page(change, 1).findViewById(R.id.itemView).performClick();
        Intent detail = shadowOf(change).getNextStartedActivity();
        assertEquals(PhoneShowDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail gets the bought show as a SmartCallBaseInfo extra whose id is s1.
        assertEquals("s1", ((SmartCallBaseInfo) detail.getSerializableExtra(PhoneShowDetailActivity.KEY_SMARTCALL_INFO)).id);

        // The histories open on the page asked for, even when it is not the first one.
        new UserLogic(home, "1003").enterUserDiyHistory();
        final UserShowHistoryActivity history = Robolectric.buildActivity(UserShowHistoryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        MineEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(page(history, 0)).contains("Dawn") && texts(page(history, 1)).contains("My work");
            }
        });
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void aHeaderViewShownAgainForAnotherSectionLeavesTheFirstAsItWas() {
        // The DIY list's headers: the opened one, then the same view for a closed one as the list scrolls.
        final List<String> changes = new ArrayList<String>();
        ArrayList<Object> rows = new ArrayList<Object>();
        rows.add(new Section("本地"));
        rows.add(new Section("已同步到云端"));
        ((Section) rows.get(1)).isExpanded = false;
        GridLayoutManager grid = new GridLayoutManager(app, 2);
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(grid);
        RecyclerView.Adapter adapter = new SectionedExpandableGridAdapter(app, rows, grid, null,
                new SectionStateChangeListener() {
                    @Override
                    public void onSectionStateChanged(Section section, boolean isExpanded) {
                        changes.add(section.getName() + " " + isExpanded);
                    }
                });
        // Passes the layout id as the view type.
        RecyclerView.ViewHolder header = adapter.createViewHolder(list, R.layout.layout_section);
        adapter.bindViewHolder(header, 0);
        adapter.bindViewHolder(header, 1);
        // Rebinding the header for section 1 after section 0 must not fire the listener for either
        // section. One entry in changes would mean that binding changed a section's state.
        assertEquals("[]", changes.toString());
    }

    /** Makes the user of phone, with the show s1 bought and one uploaded work, then logs out. */
    private void userWithABoughtShowAndAWork(String phone) throws Exception {
        // A throwaway screen to host the login dialog.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MineEnv.login(screen, phone);
        buy order = new buy();
        order.scid = "s1";
        order.settype = "1";
        assertTrue(MineEnv.send(order).requestSuc());
        m_smartcall work = new m_smartcall();
        work.name = "My work";
        work.type = "2";
        // The uploaded work gets token t1 and type "2", with a resource URL on the server.
        work.rsurl = "http://client.service.example/files/show/s5/1.png";
        work.token = "t1";
        assertTrue(MineEnv.send(work).requestSuc());
        // Logging out means the test's own login starts from a logged-out tab.
        UserManager.getInstance(app).clearUserInfo();
        // Drains the services started for this first login, so a later runStartedTasks runs only
        // the next login's tasks.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // the first login's tasks are for a user who has gone
        }
    }

    private static View page(FragmentActivity a, int index) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<index>", so this finds
        // page index of the viewpager.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
        // An empty placeholder view is returned while the page's fragment or its view does not
        // exist yet, so callers see no texts instead of a null.
        return f == null || f.getView() == null ? new View(a) : f.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> themeNames(View root) {
        List<String> names = new ArrayList<String>();
        collect(root, names, R.id.mThemeName);
        return names;
    }

    private static List<String> texts(View root) {
        List<String> all = new ArrayList<String>();
        collect(root, all, 0);
        return all;
    }

    private static void collect(View v, List<String> out, int id) {
        // An id of 0 matches every TextView, and any other id matches only TextViews with that id.
        if (v instanceof TextView && (id == 0 || v.getId() == id)) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out, id);
            }
        }
    }
}
