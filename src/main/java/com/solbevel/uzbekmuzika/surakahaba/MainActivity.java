/*
 * Home screen with a three-page ViewPager (new and hot online lists, and settings) and custom icon
 * tabs, plus ad setup and press-back-twice-to-exit. The three resource arrays are indexed by page
 * position, and the pager's page count comes from titleResIds. onCreate builds the views, then
 * starts the ad network. When its init finishes, whether it succeeds or fails, ads are loaded, and
 * every ad outcome tells the online fragments created so far that ads are ready. refreshAdapter
 * passes refreshes on to those same fragments.
 */
package com.solbevel.uzbekmuzika.surakahaba;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import changeworld.ads.network.AdNetwork;
import changeworld.ads.network.InitListener;

import com.solbevel.uzbekmuzika.surakahaba.dialog.SleepTimerDialog;
import com.solbevel.uzbekmuzika.surakahaba.fragment.OnlineFragment;
import com.solbevel.uzbekmuzika.surakahaba.fragment.SettingFragment;
import com.solbevel.uzbekmuzika.surakahaba.util.AppPrefs;
import com.solbevel.uzbekmuzika.surakahaba.util.MessageHelper;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class MainActivity extends BaseActivity {
    /**
     * Set in MainPagerAdapter.getItem when the pager creates each page, and null until then;
     * notifyAdsReady and refreshFragments check for null.
     */
    OnlineFragment newFragment, hotFragment;
    OnlineFragment libraryFragment;
    public SleepTimerDialog sleepTimerDialog;
    private MainPagerAdapter pagerAdapter;
    private Toolbar toolbar;
    private ViewPager viewPager;
    /**
     * Parallel to iconResIds and selectedIconResIds: index i gives the title, normal icon and
     * selected icon of page i, so all three arrays must keep the same order and length.
     */
    private final int[] titleResIds = new int[]{
            R.string.home_album_new,
            R.string.home_album_hot,
            R.string.settings

    };
    private final int[] iconResIds = new int[]{
            R.drawable.icon_star,
            R.drawable.icon_hot,
            R.drawable.icon_setting
    };
    private final int[] selectedIconResIds = new int[]{
            R.drawable.icon_star_press,
            R.drawable.icon_hot_press,
            R.drawable.icon_setting_press
    };
    changeworld.ads.ad.AdLoader adLoader;

    Handler handler = new Handler();
    /**
     * True for 2000 ms after a first back press; a second press in that window closes the
     * activity.
     */
    boolean backPressedOnce = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        initViews();
        sleepTimerDialog = new SleepTimerDialog(this);
        initAdNetwork();
        // A stored install version of -1 is replaced with 0.
        if (AppPrefs.getInstallVersion(this) == -1) {
            AppPrefs.setInstallVersion(appContext,0);
        }
        // A zero or negative interval is replaced with 30.
        if (AppPrefs.getInterval(this) <= 0) {
            AppPrefs.setInterval(this, 30);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewPage);
        viewPager.setAdapter(pagerAdapter);
        // A limit of length minus 1, here 2, keeps all three pages alive while switching tabs.
        viewPager.setOffscreenPageLimit(titleResIds.length - 1);

        tabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);
        tabLayout.setDistributeEvenly(true);

        // The custom tab view is set before setViewPager, which builds the tabs from it.
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                return inflater.inflate(R.layout.custom_tab_text_icon, container, false);
            }
        });

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every tab is first drawn unselected and then the chosen one is redrawn selected;
                // positions 0 to 2 are written out, matching the three pages.
                updateTab((LinearLayout) tabLayout.getTabAt(0), 0, false);
                updateTab((LinearLayout) tabLayout.getTabAt(1), 1, false);
                updateTab((LinearLayout) tabLayout.getTabAt(2), 2, false);

                updateTab((LinearLayout) tabLayout.getTabAt(position), position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setViewPager(viewPager);

        // Page 0 is marked selected by hand, because the page-change listener fires only on later
        // changes.
        updateTab((LinearLayout) tabLayout.getTabAt(0), 0, true);
        updateTab((LinearLayout) tabLayout.getTabAt(1), 1, false);
        updateTab((LinearLayout) tabLayout.getTabAt(2), 2, false);


    }

    /**
     * Looks up the tab's title and icon views and sets them from the arrays, using the pressed
     * icon when select is true; index must lie within the arrays.
     */
    private void updateTab(LinearLayout tabView, int index, boolean select) {
        TextView titleTab = (TextView) tabView.findViewById(R.id.titleTab);
        ImageView iconTab = (ImageView) tabView.findViewById(R.id.iconTab);
        titleTab.setText(titleResIds[index]);
        if (select) {
            iconTab.setImageResource(selectedIconResIds[index]);
        } else {
            iconTab.setImageResource(iconResIds[index]);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Home is consumed with no action.
            case android.R.id.home:

                break;
            case R.id.action_search:
                openSearch();
                break;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void openSearch() {
        Intent intent = new Intent(MainActivity.this, SearchActivity.class);
        // Search opens with ACTION_GET_CONTENT set on the Intent.
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivity(intent);
    }

    public class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titleResIds.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its fragment manager has no fragment for
            // the position yet, so the stored references are set only when a page is first built.
            // A position other than 0 to 2 returns null.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    newFragment = new OnlineFragment();
                    Bundle b = new Bundle();
                    // The "action" argument tells each OnlineFragment which list it shows, "new"
                    // here and "hot" for page 1.
                    b.putString("action", "new");
                    newFragment.setArguments(b);
                    fragment = newFragment;
                    break;
                case 1:
                    hotFragment = new OnlineFragment();
                    Bundle b1 = new Bundle();
                    b1.putString("action", "hot");
                    hotFragment.setArguments(b1);
                    fragment = hotFragment;
                    break;
                case 2:
                    fragment = new SettingFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titleResIds[position]);

        }
    }

    @Override
    public void onBackPressed() {

        // An open player panel is collapsed first. Otherwise a second press within 2000 ms exits,
        // and a first press shows a hint and arms backPressedOnce.
        if (slidingPanel != null && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (backPressedOnce) {
            super.onBackPressed();
        } else {
            backPressedOnce = true;
            MessageHelper.getInstance(this).show(getString(R.string.msg_press_back_press_again));
            // Clears the flag after 2000 ms, so a later single press only shows the hint again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);

        }
    }


    private void initAdNetwork() {
        // onError and onComplete both go on to loadAds, so ads are requested even when init
        // reports an error.
        AdNetwork.getInstance(this).init(new InitListener() {
            @Override
            public void onError(String s) {
                loadAds();
            }

            @Override
            public void onComplete() {
                loadAds();
            }
        });

    }

    private void loadAds() {
        adLoader = new changeworld.ads.ad.AdLoader(this);
        // All four outcomes do the same two steps, so fragments are told ads are ready however the
        // load ends.
        adLoader.load(new changeworld.ads.network.AdListener() {
            @Override
            public void onAdLoaded() {
                notifyAdsReady();
                changeworld.ads.util.AdHelper.init(appContext);
            }

            @Override
            public void onAdFailed() {
                notifyAdsReady();
                changeworld.ads.util.AdHelper.init(appContext);
            }

            @Override
            public void onAdClosed() {
                notifyAdsReady();
                changeworld.ads.util.AdHelper.init(appContext);
            }

            @Override
            public void onAdSkipped() {
                notifyAdsReady();
                changeworld.ads.util.AdHelper.init(appContext);
            }
        });

    }

    /**
     * Only fragments that already exist are notified; pages not built yet are skipped.
     */
    private void notifyAdsReady() {

        if (newFragment != null) {
            newFragment.onAdsReady();
        }
        if (hotFragment != null) {
            hotFragment.onAdsReady();
        }
        if (libraryFragment != null) {
            libraryFragment.onAdsReady();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adLoader exists only once the ad network init has called back, so it may still be null
        // here.
        if (adLoader != null) {
            adLoader.destroy();
        }

    }

    @Override
    protected void refreshAdapter() {
        super.refreshAdapter();
        refreshFragments();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Asks each created online fragment to redraw its list; refreshAdapter runs this after the
     * base refresh.
     */
    public void refreshFragments() {
        if (hotFragment != null) {
            hotFragment.refreshAdapter();
        }
        if (newFragment != null) {
            newFragment.refreshAdapter();
        }
        if (libraryFragment != null) {
            libraryFragment.refreshAdapter();
        }
    }

}
