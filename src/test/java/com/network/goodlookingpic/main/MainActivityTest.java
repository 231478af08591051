/*
 * Robolectric tests of the main screen, run against a stub backend started once for the class. The
 * first test clicks each of the four bottom tabs and checks that the pager moves to that tab's
 * page, which holds the expected fragment class, is added and is shown. The second test sets the
 * stub's version to 9 and checks that no alert dialog appears once the version check has logged.
 */
package com.network.goodlookingpic.main;

import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.network.goodlookingpic.Backend;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.activity.MainActivity;
import com.network.goodlookingpic.fragment.HomeFragment2;
import com.network.goodlookingpic.fragment.MineFragment;
import com.network.goodlookingpic.fragment.PhotoFragment;
import com.network.goodlookingpic.fragment.UtilFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit runs this once before any test in the class, so both tests share one started backend.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Test
    public void showsFourTabsAndEachTabShowsItsPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vpMain);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        // The tabs and the page classes are paired by index: tabs[i] must bring up pages[i].
        int[] tabs = {R.id.rbPic, R.id.rbUtil, R.id.rbMine, R.id.rbHome};
        Class<?>[] pages = {PhotoFragment.class, UtilFragment.class, MineFragment.class, HomeFragment2.class};
        for (int i = 0; i < tabs.length; i++) {
            RadioButton tab = activity.findViewById(tabs[i]);
            assertTrue(tab.isShown());
            tab.performClick();
            // Gives the click's page change and fragment work time to finish before the pager is
            // read.
            Backend.settle(100);
            // The tabs are listed in a different order from the pager, so tab i sits at pager
            // position i + 1, wrapping around: the last tab, rbHome at i = 3, gives (3 + 1) % 4 =
            // 0.
            int position = (i + 1) % 4;
            assertEquals(position, pager.getCurrentItem());
            // FragmentPagerAdapter's instantiateItem hands back the fragment already attached at
            // that position, so this reads the page the click showed and does not build a fresh
            // one.
            Fragment page = (Fragment) adapter.instantiateItem(pager, position);
            assertSame(pages[i], page.getClass());
            assertTrue(page.isAdded());
            assertTrue(page.getView().isShown());
        }
    }

    @Test
    public void theSameVersionBringsNoUpdateDialog() throws Exception {
        // The test expects version 9 to match the app's own, so the check should find nothing to
        // offer.
        Backend.post("/stub/setting", "{\"version\":9}");
        Robolectric.buildActivity(MainActivity.class).setup();
        // A log entry under the MainActivityNew tag is taken as the sign that the version check
        // has run.
        Backend.waitFor("the version check", () -> !ShadowLog.getLogsForTag("MainActivityNew").isEmpty());
        // Leaves time for a dialog posted after that log, so that its absence means something.
        Backend.settle(200);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
