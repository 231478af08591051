/*
 * Browses the specs from the main activity against the stub backend. It covers the home tab's two
 * tab strips sharing one pager, pull-to-refresh, leaving while a load is pending, the
 * all-categories screen, search, the shooting guide and the photo-guide pager. Fragments are found
 * through the support FragmentManager, either by class or by the tag FragmentPagerAdapter gives a
 * page. A spec click is checked by reading the HomeListBean.DataBean extra from the
 * TypeDetailActivity intent it starts. Failures and delays come from Backend.divert replacing the
 * default ProxySelector, which the tests restore in finally.
 */
package com.network.goodlookingpic.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.network.goodlookingpic.Backend;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.activity.ChooseTypeActivity;
import com.network.goodlookingpic.activity.HowToTakePicActivity;
import com.network.goodlookingpic.activity.MainActivity;
import com.network.goodlookingpic.activity.SearchActivity;
import com.network.goodlookingpic.activity.TypeDetailActivity;
import com.network.goodlookingpic.bean.HomeListBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing the specs from the app's start (home tab, all categories, search, guide, photo-guide tab). */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * The expected tab titles in order. Their count is also the signal, in the waits, that the
     * categories have arrived.
     */
    private static final String[] CATEGORIES = {"热门证件", "常用尺寸", "考试报名", "签证证件", "职业资格", "其他证件"};
    @BeforeClass
    public static void backend() throws Exception {
        // Started once for the class; every test's screens load from it.
        Backend.start();
    }

    @Test
    public void homeTabShowsCategoriesHotListAndOpensSpecs() throws Exception {
        // No consent or guest token is needed for browsing, so the activity is only set up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = homeView(main);
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        TabLayout pinned = home.findViewById(R.id.tabLayout2);
        RecyclerView hot = home.findViewById(R.id.rvHot);
        Backend.waitFor("the categories and the hot list", () -> tabs.getTabCount() == CATEGORIES.length && hot.getAdapter() != null);
        assertTabs(tabs, 0);
        assertTabs(pinned, 0);
        assertEquals(6, hot.getAdapter().getItemCount()); // the hot category has nine specs
        // Page 0 of the fragment's own page list holds the first category's spec list.
        RecyclerView list = ((HomeFragment2) fragment(main, HomeFragment2.class)).fragments.get(0).getView().findViewById(R.id.rvList);
        Backend.waitFor("the first category's specs", () -> list.getAdapter() != null);
        assertEquals(9, list.getAdapter().getItemCount());

        Backend.settle(300);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The first spec of the first category, the hot row 2, the banner and rl2 each start the
        // detail screen with their own spec, read from the started intent.
        assertEquals("一寸", detail(main).name);
        hot.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tvName).performClick();
        assertEquals("护照", detail(main).name);
        home.findViewById(R.id.ivBanner).performClick();
        assertEquals("1", detail(main).id);
        home.findViewById(R.id.rl2).performClick();
        HomeListBean.DataBean two = detail(main);
        assertEquals("二寸", two.name);
        assertEquals(413, two.sdWidth);

        // the pinned strip shows on scrolling down; both strips move the same pager
        NestedScrollView scroll = home.findViewById(R.id.scMain);
        ViewPager pager = home.findViewById(R.id.viewPager);
        assertEquals(View.GONE, pinned.getVisibility());
        // Scrolling by the full content height moves the main strip out of view, which makes the
        // pinned strip show.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        assertEquals(View.VISIBLE, pinned.getVisibility());
        // A tab on either strip moves the pager, and the other strip then shows the same tab as
        // selected.
        pinned.getTabAt(2).view.performClick();
        Backend.settle(200);
        assertEquals(2, pager.getCurrentItem());
        assertTabs(tabs, 2);
        tabs.getTabAt(0).view.performClick();
        Backend.settle(200);
        assertEquals(0, pager.getCurrentItem());
        assertTabs(pinned, 0);
    }

    @Test
    public void pullToRefreshReloadsOnceAndAFailedLoadStopsTheSpinner() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = homeView(main);
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        SwipeRefreshLayout refresh = home.findViewById(R.id.swMain);
        ViewPager pager = home.findViewById(R.id.viewPager);
        Backend.waitFor("the categories", () -> tabs.getTabCount() == CATEGORIES.length);
        // The list is read again after the reload, so pages.get(0) then gives the page the reload
        // built, while before still holds the old one.
        List<Fragment> pages = ((HomeFragment2) fragment(main, HomeFragment2.class)).fragments;
        Fragment before = pages.get(0);

        // Plays the gesture: the spinner turns on and the app's refresh listener runs.
        pull(refresh);
        Backend.waitFor("the reload", () -> !refresh.isRefreshing());
        Backend.settle(500);
        assertTabs(tabs, 0);
        assertTabs(home.findViewById(R.id.tabLayout2), 0);
        assertEquals(CATEGORIES.length, pager.getAdapter().getCount());
        // the pages built by the reload are the ones shown; the old ones are gone
        assertFalse(before.isAdded());
        RecyclerView list = pages.get(0).getView().findViewById(R.id.rvList);
        Backend.waitFor("the reloaded page's specs", () -> list.getAdapter() != null);

        // the home host unreachable: its connections go to a dead proxy
        ProxySelector original = Backend.divert("api.photoapp.example", null);
        try {
            pull(refresh);
            Backend.waitFor("the failed reload", () -> !refresh.isRefreshing());
        } finally {
            // Put back in finally so later requests reach the stub even if the wait fails.
            ProxySelector.setDefault(original);
        }
        assertEquals("请检查您的网络连接", ShadowToast.getTextOfLatestToast());
        // After the failed reload the toast asks the user to check the network, and the tabs from
        // the earlier load stay as they were.
        assertTabs(tabs, 0);
    }

    @Test
    public void leavingBeforeTheCategoriesArriveDropsThem() throws Exception {
        // The home host's answers are held until this latch counts down.
        CountDownLatch answer = new CountDownLatch(1);
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions on any thread are collected instead of ending the run. The empty
        // list at the end shows that the late answers caused no crash.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // the home host's answers wait until the screen is gone
        ProxySelector original = Backend.divert("api.photoapp.example", answer);
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            Backend.settle(1000); // the other screens' first loads
            // The activity is destroyed while its category request is still held, and only then is
            // the answer released.
            main.pause().stop().destroy();
            answer.countDown();
            Backend.settle(1500);
        } finally {
            ProxySelector.setDefault(original);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void allCategoriesShowsTabsWithSelectionAndAnEmptyCategory() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        homeView(main).findViewById(R.id.tvMore).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseTypeActivity.class.getName(), intent.getComponent().getClassName());
        ChooseTypeActivity all = Robolectric.buildActivity(ChooseTypeActivity.class, intent).setup().get();
        TabLayout tabs = all.findViewById(R.id.tabLayout);
        ViewPager pager = all.findViewById(R.id.viewPager);
        Backend.waitFor("the categories", () -> tabs.getTabCount() == CATEGORIES.length);
        assertTabs(tabs, 0);

        // Category 5 has no specs, so its page shows tvNo and hides the list.
        tabs.getTabAt(5).view.performClick();
        Backend.settle(200);
        assertEquals(5, pager.getCurrentItem());
        assertTabs(tabs, 5);
        // page() finds the page only once the adapter has made it, after the tab is chosen.
        View empty = page(all, 5).getView();
        Backend.waitFor("the empty category", () -> empty.findViewById(R.id.tvNo).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.rvList).getVisibility());

        // The visa category lists four specs, and row 1 opens the spec named 美国签证.
        tabs.getTabAt(3).view.performClick();
        Backend.settle(200);
        assertTabs(tabs, 3);
        RecyclerView list = page(all, 3).getView().findViewById(R.id.rvList);
        Backend.waitFor("the visa specs", () -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getItemCount());
        Backend.settle(300);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("美国签证", detail(all).name);
        all.findViewById(R.id.ivBack).performClick();
        assertTrue(all.isFinishing());
    }

    @Test
    public void searchListsMatchesRefusesAnEmptyNameAndOpensAMatch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        homeView(main).findViewById(R.id.llSearch).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText name = search.findViewById(R.id.etSearch);
        RecyclerView list = search.findViewById(R.id.rvSearch);

        // A name of blanks counts as empty: a toast appears and no search is made, so the list
        // gets no adapter.
        name.setText("  ");
        search.findViewById(R.id.tvSearch).performClick();
        Backend.settle(1000);
        assertEquals("请输入证件照名称", ShadowToast.getTextOfLatestToast());
        assertNull(list.getAdapter()); // a search for "" would list every spec

        // A name with no matches shows tvNo.
        name.setText("无此规格");
        search.findViewById(R.id.tvSearch).performClick();
        Backend.waitFor("no match", () -> search.findViewById(R.id.tvNo).getVisibility() == View.VISIBLE);

        // "签证" matches two specs, and tvNo is hidden again.
        name.setText("签证");
        search.findViewById(R.id.tvSearch).performClick();
        Backend.waitFor("the matches", () -> list.getAdapter() != null);
        assertEquals(View.GONE, search.findViewById(R.id.tvNo).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        Backend.settle(300);
        assertEquals("日本签证", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvName)).getText().toString());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        HomeListBean.DataBean spec = detail(search);
        // The opened spec carries its id, its name and non-zero size limits.
        assertEquals("16", spec.id);
        assertEquals("日本签证", spec.name);
        assertTrue(spec.sdWidth > 0 && spec.sdFileMax > 0);
    }

    @Test
    public void questionEntriesOpenTheShootingGuide() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // rlQuestion on the home tab and rlQuestion on the mine tab both open the guide.
        homeView(main).findViewById(R.id.rlQuestion).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HowToTakePicActivity.class.getName(), intent.getComponent().getClassName());
        HowToTakePicActivity guide = Robolectric.buildActivity(HowToTakePicActivity.class, intent).setup().get();
        assertEquals("如何拍摄证件照", ((TextView) guide.findViewById(R.id.tvTitle)).getText().toString());
        guide.findViewById(R.id.ivBack).performClick();
        assertTrue(guide.isFinishing());

        // rbMine switches the bottom tab so the mine fragment's view is in place.
        main.findViewById(R.id.rbMine).performClick();
        fragment(main, MineFragment.class).getView().findViewById(R.id.rlQuestion).performClick();
        assertEquals(HowToTakePicActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photoGuideTabCountsItsFivePages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Found by class among all of the manager's fragments, so the photo tab need not be
        // selected.
        View photo = fragment(main, PhotoFragment.class).getView();
        TextView number = photo.findViewById(R.id.tvNumber);
        ViewPager pages = photo.findViewById(R.id.main_bannerpager);
        // The counter is the 1-based page over the page count: setCurrentItem(2) shows 3/5.
        assertEquals("1/5", number.getText().toString());
        assertEquals(5, pages.getAdapter().getCount());
        pages.setCurrentItem(2);
        assertEquals("3/5", number.getText().toString());
        pages.setCurrentItem(4);
        assertEquals("5/5", number.getText().toString());
    }

    private static View homeView(MainActivity main) {
        return fragment(main, HomeFragment2.class).getView();
    }

    /**
     * Returns the first fragment of the given type that the manager holds, and fails the test if
     * there is none.
     */
    private static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The category page the FragmentPagerAdapter keeps for position i of R.id.viewPager. */
    private static Fragment page(FragmentActivity activity, int i) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". The tag
        // exists only after the adapter has made that page, so this fails for a page never shown.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
        assertTrue(f instanceof HomeListFragment);
        return f;
    }

    /** Titles in order, the "热门" icon only on titles containing 热门, and only the selected tab black with its indicator. */
    private static void assertTabs(TabLayout tabs, int selected) {
        assertEquals(CATEGORIES.length, tabs.getTabCount());
        // The selected tab is recognised by its text colour matching the black resource.
        int black = tabs.getResources().getColor(R.color.black);
        for (int i = 0; i < CATEGORIES.length; i++) {
            View custom = tabs.getTabAt(i).getCustomView();
            TextView text = custom.findViewById(R.id.tab_item_text_unselect);
            assertEquals(CATEGORIES[i], text.getText().toString());
            // Index 2 of the compound drawables is the end drawable, where the icon sits.
            assertEquals(CATEGORIES[i].contains("热门"), text.getCompoundDrawables()[2] != null);
            assertEquals("tab " + i, i == selected, text.getCurrentTextColor() == black);
            assertEquals("tab " + i, i == selected, custom.findViewById(R.id.tab_item_indicator).getVisibility() == View.VISIBLE);
        }
    }

    /** Waits for the spec detail the screen starts and returns the spec it was given. */
    private static HomeListBean.DataBean detail(Activity from) throws Exception {
        // The started intent goes into a list because the lambda cannot assign a local.
        // getNextStartedActivity consumes the start, so it is taken only once.
        List<Intent> started = new ArrayList<>();
        Backend.waitFor("the spec detail", () -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                started.add(next);
            }
            return !started.isEmpty();
        });
        Intent intent = started.get(0);
        assertEquals(TypeDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Returns the first extra that is a DataBean, whatever its key.
        for (String key : intent.getExtras().keySet()) {
            if (intent.getExtras().get(key) instanceof HomeListBean.DataBean) {
                return (HomeListBean.DataBean) intent.getExtras().get(key);
            }
        }
        throw new AssertionError("no spec in " + intent);
    }

    /** What the refresh gesture does: spinner on, then the app's listener. */
    private static void pull(SwipeRefreshLayout refresh) throws Exception {
        // The listener is read by reflection from the private mListener field. setRefreshing(true)
        // only shows the spinner and does not call the listener, so onRefresh is called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }
}
