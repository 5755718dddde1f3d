/*
 * Robolectric tests of MainActivity against the stub catalogue server. They cover tab icons and
 * menu targets, the two-press back exit, paging and refresh of the online lists, the error view
 * and retry when the service is off or the server is down, and the delayed ad views. The helpers
 * read state straight from views and adapters, and waitUntil is used wherever results arrive
 * later.
 */
package com.solbevel.uzbekmuzika.surakahaba;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.solbevel.uzbekmuzika.surakahaba.config.AppConfig;
import com.solbevel.uzbekmuzika.surakahaba.fragment.OnlineFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stub.AppLauncher;
import stub.CatalogueServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static stub.AppLauncher.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    @After
    public void reset() {
        System.clearProperty("stub.status");
        CatalogueServer.start();
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void icons(MainActivity a, int... ids) {
        // The selected tab shows the _press version of its icon. Each check compares the drawable
        // resource each of the three tab icons was created from.
        SmartTabLayout t = a.findViewById(R.id.viewpagertab);
        for (int i = 0; i < 3; i++) {
            ImageView v = t.getTabAt(i).findViewById(R.id.iconTab);
            assertEquals(ids[i], shadowOf(v.getDrawable()).getCreatedFromResId());
        }
    }

    static RecyclerView list(OnlineFragment f) {
        return f.getView().findViewById(R.id.my_recycler_view);
    }

    static int rows(OnlineFragment f) {
        return list(f).getAdapter().getItemCount();
    }

    static String first(OnlineFragment f) {
        // Reads the title of the first child view in the list.
        return ((TextView) list(f).getChildAt(0).findViewById(R.id.title)).getText().toString();
    }

    static View empty(OnlineFragment f) {
        // This is the loading layout. Its second child is shown after a failed load, and clicking
        // the layout retries.
        return f.getView().findViewById(R.id.myLoadingLayout);
    }

    static String next(MainActivity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static void back(MainActivity a, boolean toast) {
        // A press either shows the press-again toast and keeps the activity, or shows no toast and
        // finishes it.
        ShadowToast.reset();
        a.onBackPressed();
        assertEquals(toast ? a.getString(R.string.msg_press_back_press_again) : null,
                ShadowToast.getTextOfLatestToast());
        assertEquals(!toast, a.isFinishing());
    }

    @Test
    public void tabsMenuAndBack() {
        MainActivity a = (MainActivity) AppLauncher.launch(true);
        icons(a, R.drawable.icon_star_press, R.drawable.icon_hot, R.drawable.icon_setting);
        assertEquals("New", ((TextView) ((SmartTabLayout) a.findViewById(R.id.viewpagertab))
                .getTabAt(0).findViewById(R.id.titleTab)).getText().toString());
        ((ViewPager) a.findViewById(R.id.viewPage)).setCurrentItem(2);
        icons(a, R.drawable.icon_star, R.drawable.icon_hot, R.drawable.icon_setting_press);
        ((ViewPager) a.findViewById(R.id.viewPage)).setCurrentItem(1);
        icons(a, R.drawable.icon_star, R.drawable.icon_hot_press, R.drawable.icon_setting);

        shadowOf(a).clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), next(a));
        shadowOf(a).clickMenuItem(R.id.action_settings);
        assertEquals(SettingActivity.class.getName(), next(a));

        back(a, true);
        // 2100 ms later the first press has expired, so the toast shows again. 1900 ms after that,
        // the press still counts and the activity finishes, so the window lies between those two
        // times.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        back(a, true);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        back(a, false);
    }

    @Test
    public void onlinePagesRefreshAndOrder() {
        MainActivity a = main();
        OnlineFragment f = a.newFragment;
        waitUntil(() -> rows(f) == 10 && rows(a.hotFragment) == 10);
        assertEquals("Dutor Sadolari", first(f));
        assertEquals("To'y Bazmi", first(a.hotFragment));
        ViewPager featured = f.getView().findViewById(R.id.viewPageSong);
        assertEquals(5, featured.getAdapter().getCount());
        assertEquals(View.GONE, empty(f).getVisibility());

        // Scrolling to the last of the ten rows loads the next page, which adds two rows; the
        // featured pager keeps its five pages.
        list(f).scrollToPosition(9);
        waitUntil(() -> rows(f) == 12);
        assertEquals(5, featured.getAdapter().getCount());

        SwipeRefreshLayout s = f.getView().findViewById(R.id.swipe_container);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(s, "mListener")).onRefresh();
        waitUntil(() -> rows(f) == 10 && !s.isRefreshing());
        assertEquals(5, featured.getAdapter().getCount());
        // Setting the featured index to the last page, 4, and waiting for it to change shows that
        // the pager wraps round to page 0.
        ReflectionHelpers.setField(f, "currentPagerIndex", 4);
        waitUntil(() -> (int) ReflectionHelpers.getField(f, "currentPagerIndex") != 4);
        assertEquals(0, featured.getCurrentItem());
    }

    @Test
    public void serviceOffAndServerDown() {
        System.setProperty("stub.status", "0");
        // A non-empty value that the service-off answer is expected to clear.
        AppConfig.SEARCH_URL = "x";
        MainActivity a = main();
        waitUntil(() -> AppConfig.SEARCH_URL.isEmpty());
        waitUntil(() -> ((android.view.ViewGroup) empty(a.newFragment)).getChildAt(1).isShown());
        assertEquals(0, rows(a.newFragment));

        System.clearProperty("stub.status");
        CatalogueServer.stop();
        OnlineFragment f = main().newFragment;
        waitUntil(() -> ((android.view.ViewGroup) empty(f)).getChildAt(1).isShown());
        assertEquals(0, rows(f));
        CatalogueServer.start();
        // With the server back, clicking the error view retries, loads ten rows and hides the
        // view.
        empty(f).performClick();
        waitUntil(() -> rows(f) == 10);
        assertEquals(View.GONE, empty(f).getVisibility());
    }

    @Test
    public void adLoaderShowsAdViews() {
        MainActivity a = main();
        View ad = a.newFragment.getView().findViewById(R.id.myFbAdsview);
        View hotAd = a.hotFragment.getView().findViewById(R.id.myFbAdsview);
        // The ad views start hidden in both fragments and show once 1100 ms have passed on the
        // main looper.
        assertEquals(View.GONE, ad.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(View.VISIBLE, hotAd.getVisibility());
    }
}
