/*
 * Shows a paged list of playlists fetched from a remote service, with swipe-to-refresh, a retry
 * tap on the loading view, and a pager of featured tracks that advances every four seconds.
 * onCreateView builds the views and posts the first load. loadSongs is the single entry point for
 * initial, refresh and load-more requests, and the loading flag lets only one request run at a
 * time. The success callback decodes the response, updates the shared search URLs in AppConfig and
 * the stored service status, and appends playlists to the list the adapter shares. It fills the
 * featured pager only from the first page. Timer ticks are handed to the main-thread handler
 * before they touch the pager.
 */
package com.solbevel.uzbekmuzika.surakahaba.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import changeworld.ads.utils.AdPrefs;
import changeworld.ads.utils.DeviceUtils;
import changeworld.ads.view.FbAdsView;

import com.facebook.ads.m;
import com.google.gson.Gson;
import com.solbevel.uzbekmuzika.surakahaba.MainActivity;
import com.solbevel.uzbekmuzika.surakahaba.R;
import com.solbevel.uzbekmuzika.surakahaba.util.AppPrefs;
import com.solbevel.uzbekmuzika.surakahaba.util.DimenUtils;
import com.solbevel.uzbekmuzika.surakahaba.util.PayloadCodec;
import com.solbevel.uzbekmuzika.surakahaba.adapter.SongAdapter;
import com.solbevel.uzbekmuzika.surakahaba.adapter.SongPagerAdapter;
import com.solbevel.uzbekmuzika.surakahaba.config.AppConfig;
import com.solbevel.uzbekmuzika.surakahaba.componentui.LoadingLayout;
import com.solbevel.uzbekmuzika.surakahaba.componentui.SpacingItemDecoration;
import com.solbevel.uzbekmuzika.surakahaba.listener.OnChangeListener;
import com.solbevel.uzbekmuzika.surakahaba.model.Playlist;
import com.solbevel.uzbekmuzika.surakahaba.model.Track;
import com.solbevel.uzbekmuzika.surakahaba.network.ResponseParser;
import com.solbevel.uzbekmuzika.surakahaba.network.ServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OnlineFragment extends Fragment {

    /**
     * Both onCreate and onCreateView assign it to the current activity.
     */
    private MainActivity mainActivity;
    private SongAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * The same list instance is handed to SongAdapter in initViews, so adding to or clearing it
     * here changes what the adapter shows once notifyDataSetChanged runs.
     */
    List<Playlist> playlists;

    /**
     * Refreshed on each scroll event by the scroll listener and read only there, to decide when
     * the end of the list is near.
     */
    int firstVisiblePosition, visibleCount, totalCount;
    SwipeRefreshLayout refreshLayout;
    private ViewPager songPager;
    private SongPagerAdapter pagerAdapter;
    /**
     * Pages of the featured pager; the pager adapter receives this list through setFragments, and
     * AutoScrollTask reads its size to wrap the index.
     */
    private ArrayList<SongItemFragment> pageFragments;
    private LinearLayout rootLayout;
    FbAdsView adView;
    /**
     * A cancelled java.util.Timer cannot schedule tasks again, so every restart goes through
     * startAutoScroll, which builds a new Timer.
     */
    Timer autoScrollTimer;
    /**
     * Read from the "action" argument in onCreateView and sent with every request, so the fragment
     * must be created with arguments that contain it.
     */
    String action;

    /**
     * Request modes for loadSongs: initial shows the full loading view, refresh uses the swipe
     * spinner, and load-more keeps the list visible and appends to it.
     */
    private final int MODE_INITIAL = 0;
    private final int MODE_REFRESH = 1;
    private final int MODE_LOAD_MORE = 2;

    private LoadingLayout loadingLayout;
    /**
     * Set when loadSongs starts a request and cleared by success or failure; a second call in
     * between returns at once, and the scroll listener checks it before asking for more.
     */
    private boolean loading = false;
    /**
     * Page number sent with the next request; initial and refresh reset it to 1, and each
     * successful response sets it to current_page plus one.
     */
    private int nextPage = 1;
    /**
     * Set from total_page in each response; the scroll listener stops requesting more once the
     * loaded item count divided by PAGE_SIZE equals it.
     */
    private int totalPages = 1;
    private int serviceStatus = 0;

    /**
     * How many rows beyond the first visible one may remain before the next page is requested, so
     * loading starts just before the true end.
     */
    int prefetchDistance = 1;

    public OnlineFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = ((MainActivity) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycle_online, container, false);
        mainActivity = ((MainActivity) getActivity());
        this.action = getArguments().getString("action");
        initViews(view);
        showLoading();
        // The first request runs 100 ms later through the handler rather than inside onCreateView,
        // while the loading view is already showing.
        handler.postDelayed(initialLoadTask, 100);

        return view;
    }

    protected void initViews(View view) {
        adView = (FbAdsView) view.findViewById(R.id.myFbAdsview);
        rootLayout = (LinearLayout) view.findViewById(R.id.myLayoutRootView);
        playlists = new ArrayList<>();
        adapter = new SongAdapter(mainActivity, playlists);

        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(mainActivity);
        recyclerView.setLayoutManager(layoutManager);
        // One-dp spacing between rows, converted to pixels for this activity's screen density.
        recyclerView.addItemDecoration(new SpacingItemDecoration(1, DimenUtils.dpToPx(mainActivity, 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleCount = recyclerView.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // Example: with 20 items in the adapter, 5 rows attached and the first visible row
                // at position 14, 20 - 5 = 15 is at most 14 + 1, so the end counts as near and a
                // load may start.
                if ((totalCount - visibleCount) <= (firstVisiblePosition + prefetchDistance)) {
                    if (!loading) {
                        // load the next page only while every loaded page was full and pages remain
                        if (adapter.getItems().size() >= AppConfig.PAGE_SIZE && adapter.getItems().size() % AppConfig.PAGE_SIZE == 0 && adapter.getItems().size() / AppConfig.PAGE_SIZE != totalPages) {
                            // Example: with exactly 2 × PAGE_SIZE items and totalPages 3, the
                            // count is a whole number of pages and 2 is not 3, so page three is
                            // requested. With totalPages 2, or with any partly filled page,
                            // nothing more is loaded.
                            loadSongs(MODE_LOAD_MORE);
                        }
                    }
                }
            }
        });

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe-down runs a refresh, which restarts paging from page 1 and restarts the
                // pager rotation.
                loadSongs(MODE_REFRESH);
            }
        });
        refreshLayout.setEnabled(true);
        // This container stays hidden until a load-more request shows it; initial and refresh
        // requests and every response hide it again.
        rootLayout.setVisibility(View.GONE);
        loadingLayout = (LoadingLayout) view.findViewById(R.id.myLoadingLayout);
        loadingLayout.setOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the loading view retries with an initial load, which shows the spinner
                // again and starts from page 1.
                loadSongs(MODE_INITIAL);
            }
        });

        setupToolbar(view);
        initPager(view);
    }

    private void initPager(View view) {
        pageFragments = new ArrayList<>();
        songPager = (ViewPager) view.findViewById(R.id.viewPageSong);
        pagerAdapter = new SongPagerAdapter(getChildFragmentManager());
        CircleIndicator indicator = (CircleIndicator) view.findViewById(R.id.indicator);
        songPager.setAdapter(pagerAdapter);
        indicator.setViewPager(songPager);
        // With the indicator's observer registered, its dots follow the page count when
        // pagerAdapter.notifyDataSetChanged runs after the first page arrives.
        pagerAdapter.registerDataSetObserver(indicator.getDataSetObserver());

        // Auto-scroll starts before any featured page exists; the wrap check in AutoScrollTask
        // keeps the index at 0 while the list is empty.
        startAutoScroll(4);
    }

    /**
     * The pager index the auto-scroll last moved to; it changes only inside the handler's Runnable
     * or in loadSongs, and a refresh resets it to 0.
     */
    int currentPagerIndex = 0;

    /**
     * This runs on the Timer's own thread. The index change and setCurrentItem are wrapped in a
     * Runnable posted to the main-thread handler.
     */
    class AutoScrollTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                public void run() {
                    // Wraps after the last page: with 3 pages the index goes 0, 1, 2, 0. With no
                    // pages, size - 1 is -1, so the index stays at 0.
                    if (currentPagerIndex >= pageFragments.size() - 1) {
                        currentPagerIndex = 0;
                    } else {
                        currentPagerIndex++;
                    }
                    songPager.setCurrentItem(currentPagerIndex);
                }
            });
        }
    }

    public void startAutoScroll(int intervalInSecond) {
        autoScrollTimer = new Timer();
        // The first tick runs with no delay, then one runs every intervalInSecond seconds; an
        // interval of 4 gives a period of 4000 ms.
        autoScrollTimer.scheduleAtFixedRate(new AutoScrollTask(), 0, intervalInSecond * 1000);
    }

    private void setupToolbar(View view) {
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(" ");
    }

    /**
     * Hides the native ad when the stored ad-free status is 1 and an ad-free code is stored.
     * Otherwise it shows the ad view and asks it to load an ad with the banner id string resource.
     * The null checks let a call that comes before initViews do nothing.
     */
    public void onAdsReady() {
        if (AdPrefs.getAdFreeStatus(mainActivity) == 1 && !AdPrefs.getAdFreeCode(mainActivity).equals("")) {
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        } else {
            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
                adView.loadNativeAd(m.a_2.HEIGHT_100, getString(R.string.facebook_banner_id));
            }
        }
    }

    /**
     * Sends one request for page nextPage with the fragment's action. The mode decides only which
     * progress indicator shows and whether paging restarts at 1. The callback applies the results
     * and clears the loading flag on both success and failure.
     */
    private void loadSongs(int mode) {
        if (loading) {
            return;
        }
        loading = true;
        if (mode == MODE_INITIAL) {
            rootLayout.setVisibility(View.GONE);
            setRefreshing(false);
            refreshLayout.setEnabled(false);
            showLoading();
            nextPage = 1;
        } else if (mode == MODE_REFRESH) {
            // A refresh restarts the pager rotation from the first page on a new Timer, because
            // the cancelled one cannot be reused.
            autoScrollTimer.cancel();
            currentPagerIndex = 0;
            startAutoScroll(4);
            rootLayout.setVisibility(View.GONE);
            setRefreshing(true);
            hideLoading();
            nextPage = 1;
        } else {
            // Load-more keeps the nextPage set by the previous response, so the request asks for
            // the page after the one already shown.
            rootLayout.setVisibility(View.VISIBLE);
            setRefreshing(false);
            hideLoading();
        }
        ServiceFactory.createService(true).getData("", AppConfig.CLIENT_ID,
                AppConfig.CLIENT_TYPE, action, nextPage, AppConfig.PAGE_SIZE,
                mainActivity.getPackageName(), DeviceUtils.getDeviceId(mainActivity),
                DeviceUtils.getCountryCode(mainActivity),
                new Callback<Object>() {
                    @Override
                    public void success(Object results, Response response) {
                        loading = false;
                        rootLayout.setVisibility(View.GONE);
                        setRefreshing(false);
                        hideLoading();
                        refreshLayout.setEnabled(true);
                        // A null body shows the empty view and leaves any rows already listed in
                        // place.
                        if (results == null) {
                            showEmpty();
                            return;
                        }

                        // The response object is serialized again with Gson, unwrapped by
                        // convert and decoded by decode before it is read as JSON.
                        String jsonResponse = new Gson().toJson(results);
                        try {
                            String payload = DimenUtils.convert(jsonResponse);
                            String decryptedResponse = PayloadCodec.decode(payload);
                            JSONObject responseJson = new JSONObject(decryptedResponse);
                            // These AppConfig fields are static, so every reader sees the search
                            // URLs from the most recent response.
                            AppConfig.DEFAULT_ICON = responseJson.optString("default_icon");
                            serviceStatus = responseJson.optInt("service_status");
                            AppConfig.SEARCH_URL = responseJson.optString("url_search");
                            AppConfig.SEARCH_NEXT_URL = responseJson.optString("search_next");
                            AppConfig.SEARCH_PLAY_URL = responseJson.optString("url_search_play");
                            AppPrefs.setServiceStatus(mainActivity, serviceStatus);
                            // A service status of 0 clears the search URLs and the list, so the
                            // visible state matches the stored status.
                            if (serviceStatus == 0) {
                                AppConfig.SEARCH_URL = "";
                                AppConfig.SEARCH_PLAY_URL = "";
                                playlists.clear();
                                adapter.notifyDataSetChanged();
                                showEmpty();
                            } else {
                                totalPages = responseJson.optInt("total_page");
                                // Example: a response with current_page 1 sets nextPage to 2, and
                                // only that case fills the featured pager below.
                                nextPage = responseJson.optInt("current_page") + 1;
                                String resultsJson = responseJson.toString();
                                if (resultsJson == null || resultsJson.isEmpty()) {
                                    showEmpty();
                                    return;
                                }
                                // A refresh clears the old rows only now, so the previous list
                                // stays on screen until new data has arrived.
                                if (mode == MODE_REFRESH) {
                                    playlists.clear();
                                    pageFragments.clear();
                                }
                                List<Playlist> pagePlaylists = ResponseParser
                                        .parsePlaylists(jsonResponse);
                                if (pagePlaylists != null) {
                                    playlists.addAll(pagePlaylists);
                                }

                                adapter.notifyDataSetChanged();
                                // An empty result with no earlier rows shows the empty view in
                                // place of a blank list.
                                if (adapter.getItems() == null
                                        || adapter.getItems().size() == 0) {
                                    showEmpty();
                                }

                                // the featured pager is filled only with the first page
                                if (nextPage == 2) {
                                    List<Track> featuredTracks = ResponseParser.parseTopTracks(jsonResponse);
                                    if (featuredTracks != null) {
                                        for (int i = 0; i < featuredTracks.size(); i++) {
                                            pageFragments.add(SongItemFragment.newInstance(featuredTracks
                                                    .get(i), featuredTracks, i, new OnChangeListener() {
                                                        @Override
                                                        public void onChange(int position) {
                                                            mainActivity.updatePlayer();
                                                            mainActivity.updateControls();
                                                        }
                                                    }));
                                        }
                                        pagerAdapter.setFragments(pageFragments);
                                        pagerAdapter.notifyDataSetChanged();
                                        // The offscreen limit equals the track count, so all
                                        // featured pages stay created while the pager moves
                                        // between them.
                                        songPager.setOffscreenPageLimit(featuredTracks.size());
                                    }
                                    // The pager is hidden when no featured page was built.
                                    if (pageFragments == null || pageFragments.isEmpty()) {
                                        songPager.setVisibility(View.GONE);
                                    } else {
                                        songPager.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // By this point loading is already false. A parse error shows the
                            // empty view only when nothing is listed yet, so a failed later page
                            // keeps the rows already shown.
                            if (adapter.getItems().size() == 0) {
                                showEmpty();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (adapter.getItems().size() == 0) {
                                showEmpty();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        hideLoading();
                        loading = false;
                        rootLayout.setVisibility(View.GONE);
                        setRefreshing(false);
                        hideLoading();
                        if (adapter.getItems() == null
                                || adapter.getItems().size() == 0) {
                            showEmpty();
                        }
                        refreshLayout.setEnabled(true);
                        AppConfig.SEARCH_URL = "";
                        AppConfig.SEARCH_PLAY_URL = "";
                        AppPrefs.setServiceStatus(mainActivity, 0);
                    }
                });
    }

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that creates the
     * fragment; the delayed first load and each auto-scroll step both run through it.
     */
    Handler handler = new Handler();
    Runnable initialLoadTask = new Runnable() {
        @Override
        public void run() {
            loadSongs(MODE_INITIAL);
        }
    };


    /**
     * Public and null-checked, so a call made before the refresh layout is found does nothing.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }

    protected void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setLoading(true);
    }

    /**
     * Reuses the loading view with its spinner off; that view's click listener still retries with
     * an initial load.
     */
    protected void showEmpty() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setLoading(false);
    }

    protected void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The next view starts its own auto-scroll in initPager.
        autoScrollTimer.cancel();
        super.onDestroyView();
    }

    /**
     * Rebinds both the featured pager and the playlist list to their current data without sending
     * a request.
     */
    public void refreshAdapter() {
        pagerAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

}
