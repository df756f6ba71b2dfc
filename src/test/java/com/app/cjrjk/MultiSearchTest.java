/*
 * Drives the multi search screen: a keyword is typed and the first mode of the switch list is
 * picked. The view pager then holds one page per mode, and each page is checked by showing it and
 * waiting on its list. The keyword is a TestSupport server URL, so each page's requests reach
 * paths the test answers or leaves unanswered. controller and search hold the current screen;
 * search() sets them, a recreate replaces them, and every later helper reads them. count returns
 * -1 for a list with no adapter, which tells a list that was never filled apart from an empty one.
 */
package com.app.cjrjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.cjrjk.fragment.HcWallFragment;
import com.app.cjrjk.fragment.MusicTwoFragment;
import com.app.cjrjk.fragment.SniffWebFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.slider.Slider;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import androidx.appcompat.app.AppCompatActivity;

import java.time.Duration;
import java.util.function.Supplier;

import listener.MusicItemClickListener;

/** J10 multi search: the keyword, the mode list, and the pages the hidden mode names build. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class MultiSearchTest {
    /**
     * Two image entries, so each page answered with this body adds two rows.
     */
    private static final String WALL = "{\"\":{\"\":[{\"\":\"http://127.0.0.1/1.png\"},{\"\":\"http://127.0.0.1/2.png\"}]}}";
    private ActivityController<SearchActivity> controller;
    private SearchActivity search;

    @Before
    public void setUp() {
        TestSupport.resetConfig();
    }

    /** Types the keyword and picks the first mode of the switch list, as the user does. */
    private SearchActivity search(String keyword) {
        // Kept so that tests can later recreate, pause or destroy the same screen.
        controller = Robolectric.buildActivity(SearchActivity.class).setup();
        search = controller.get();
        search.binding.searchEdit.setText(keyword);
        return pickMode();
    }

    private SearchActivity pickMode() {
        RecyclerView modes = search.binding.switchRv;
        // Lays the switch list out so its first holder exists and can be clicked.
        modes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        modes.layout(0, 0, 1080, modes.getMeasuredHeight());
        modes.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.settle();
        return search;
    }

    private void show(int page) {
        // Switches without smooth scrolling and settles so the page's fragment is created. It then
        // lays out the whole window at 1080 by 2400 so the page's lists bind rows.
        search.binding.viewpager.setCurrentItem(page, false);
        TestSupport.settle();
        View screen = search.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 2400);
    }

    private static int count(Supplier<RecyclerView> list) {
        RecyclerView rv = list.get();
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    @Test
    public void everyModeNameMatchesSoEveryPageIsBuilt() {
        search("cats");
        assertEquals(View.VISIBLE, search.binding.tabs.getVisibility());
        // Twelve modes give twelve pages and twelve tabs, and the switch overlay is hidden once a
        // mode is picked.
        assertEquals(12, search.binding.viewpager.getAdapter().getItemCount());
        assertEquals(12, search.binding.tabs.getTabCount());
        assertEquals(View.INVISIBLE, search.binding.switchLayout.getVisibility());
    }

    @Test
    public void aRestartedSearchComesBackAndShowsTheNewPages() {
        search("cats");
        show(6);
        // recreate builds a new activity, so search is reassigned and a mode picked again. The
        // assertion is then on the new screen's page-6 fragment.
        search = controller.recreate().get();
        pickMode();
        show(6);
        assertTrue("the page the new search built is shown", search.wallFragment1.isAdded() && search.wallFragment1.getView() != null);
    }

    @Test
    public void wallpapersFetchListAndPage() throws Exception {
        // Wallpaper requests append a page offset to the keyword: /w gives /w0 for the first page
        // and /w30 for the next.
        try (TestSupport server = new TestSupport().answer("GET", "/w0", WALL).answer("GET", "/w30", WALL)) {
            search(server.url("/w"));
            show(6);
            assertTrue(TestSupport.waitFor(() -> count(() -> search.wallFragment1.binding.rv) == 2));
            assertTrue(TestSupport.waitFor(() -> search.wallFragment1.binding.srl.getState() == RefreshState.None));
            // Loading more is started only after the first refresh has ended. autoLoadMore returns
            // true when it starts, and the second page's two rows make four in all.
            assertTrue(search.wallFragment1.binding.srl.autoLoadMore());
            assertTrue(server.requests.toString(), TestSupport.waitFor(() -> count(() -> search.wallFragment1.binding.rv) == 4));
            assertTrue(server.requests.contains("GET /w30"));
            show(7);
            // Page 7 is a second wallpaper source that also lists two entries.
            assertTrue(TestSupport.waitFor(() -> count(() -> search.wallFragment2.binding.rv) == 2));
        }
    }

    @Test
    public void aFailedWallpaperPageEndsTheRefresh() throws Exception {
        try (TestSupport server = new TestSupport()) {
            search(server.url("/none"));
            show(6);
            // No answer is registered, so /none0 fails. The page sets no adapter and must still
            // end its refresh.
            assertTrue(TestSupport.waitFor(() -> server.requests.contains("GET /none0")));
            TestSupport.settle();
            assertEquals(-1, count(() -> search.wallFragment1.binding.rv));
            assertFalse(search.wallFragment1.binding.srl.isRefreshing());
        }
    }

    @Test
    public void appSourcesFetchAndList() throws Exception {
        String apps = "{\"\":[{\"\":\"1\"},{\"\":\"2\"},{\"\":\"3\"}]}";
        // /a answers a JSON list of three apps. /a1 answers a bare body, which page 9 turns into
        // two rows, one per cut.
        try (TestSupport server = new TestSupport().answer("GET", "/a", apps).answer("GET", "/a1", "ab")) {
            search(server.url("/a"));
            show(9);
            assertTrue("each cut of the page is an app", TestSupport.waitFor(() -> count(() -> search.vxatAppFragment.binding.rv) == 2));
            SmartRefreshLayout more = search.vxatAppFragment.binding.srl;
            assertTrue(TestSupport.waitFor(() -> more.getState() == RefreshState.None) && more.autoLoadMore());
            // The next page asks for /a2, which has no answer yet. That load fails, and the layout
            // goes back to None with two rows.
            assertTrue(TestSupport.waitFor(() -> server.requests.contains("GET /a2") && more.getState() == RefreshState.None));
            // Answering /a2 now and loading more again gives four rows, so the failed page is
            // asked for again instead of being skipped.
            server.answer("GET", "/a2", "cd");
            assertTrue(more.autoLoadMore());
            assertTrue("a page that failed is asked for again", TestSupport.waitFor(() -> count(() -> search.vxatAppFragment.binding.rv) == 4));
            show(10);
            // Pages 10 and 11 read the JSON list from /a, three rows each.
            assertTrue(TestSupport.waitFor(() -> count(() -> search.hlxAppFragment.binding.rv) == 3));
            show(11);
            assertTrue(TestSupport.waitFor(() -> count(() -> search.hlxSqAppFragment.binding.rv) == 3));
            RecyclerView list = search.hlxSqAppFragment.binding.rv;
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            // Clicking the second row of page 11 opens the details screen with a one-item JSON
            // array holding that app.
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
            assertEquals("[{\"\":\"2\"}]", details.getStringExtra(""));
        }
    }

    @Test
    public void sniffingSortsWhatThePageLoads() throws Exception {
        try (TestSupport server = new TestSupport().answer("GET", "/p.png", "png").answer("GET", "/s.mp3", "mp3")) {
            search(server.url("/page"));
            SniffWebFragment web = search.sniffWebFragment;
            WebView page = web.mAgentWeb.getWebCreator().getWebView();
            assertEquals(server.url("/page"), shadowOf(page).getLastLoadedUrl());
            // Feeds three loaded resources to the fragment's WebViewClient. /missing.png has no
            // answer, so only the image and the audio that could be fetched are kept.
            shadowOf(page).getWebViewClient().onLoadResource(page, server.url("/p.png"));
            shadowOf(page).getWebViewClient().onLoadResource(page, server.url("/s.mp3"));
            shadowOf(page).getWebViewClient().onLoadResource(page, server.url("/missing.png"));
            // images and audios are static lists on SniffWebFragment, read straight from the
            // class.
            assertTrue(TestSupport.waitFor(() -> SniffWebFragment.images.size() == 1 && SniffWebFragment.audios.size() == 1));
            assertEquals("3", SniffWebFragment.images.get(0).get(""));
            // The video list has an adapter but no entries, hence 0 rather than -1.
            show(1);
            assertEquals(1, count(() -> search.sniffImageFragment.binding.rv));
            show(3);
            assertEquals(1, count(() -> search.sniffAudioFragment.binding.rv));
            assertEquals(0, count(() -> search.sniffVideoFragment.binding.rv));

            show(0);
            // Two history entries let the WebView go back once, so the first back press is taken
            // by the page and the second finishes the screen.
            shadowOf(page).pushEntryToHistory(server.url("/page"));
            shadowOf(page).pushEntryToHistory(server.url("/next"));
            search.onBackPressed();
            assertFalse("back goes back in the page first", search.isFinishing());
            search.onBackPressed();
            assertTrue(search.isFinishing());
        }
    }

    @Test
    public void musicRequestsFailWithTheHiddenAddress() throws Exception {
        try (TestSupport server = new TestSupport()) {
            search(server.url("/m"));
            show(4);
            TestSupport.settle();
            // The music source's request fails, leaving page 4 with no adapter and its refresh
            // ended.
            assertNull("the hidden address leaves no list", search.musicOneFragment.binding.rv.getAdapter());
            assertFalse(search.musicOneFragment.binding.srl.isRefreshing());
        }
    }

    @Test
    public void aMusicTwoSongPlaysInItsSheetAndSeeks() throws Exception {
        try (TestSupport server = new TestSupport()) {
            search(server.url("/m"));
            show(5);
            MusicTwoFragment music = search.musicTwoFragment;
            assertNull("the hidden address leaves no list", music.binding.rv.getAdapter());
            String song = server.url("/song.mp3");
            // Registers a 60,000 ms song with no preparation delay, so the shadow player can start
            // at once and its position advances with looper time.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60000, 0));
            // Calls the listener directly with a one-item row built from the song URL, which opens
            // a bottom sheet titled with that URL.
            new MusicItemClickListener(music).onItemClick(music.binding.rv, TestSupport.items(song).get(0), 0);
            BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
            assertEquals(song, ((TextView) sheet.findViewById(R.id.title)).getText().toString());
            // After three seconds of looper time the player is running, and the slider, valued in
            // milliseconds, has followed to at least 2000.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(music.mediaPlayer.isPlaying());
            assertTrue("the slider follows the song", music.seekBar.getValue() >= 2000);

            Slider slider = music.seekBar;
            View root = sheet.findViewById(R.id.title).getRootView();
            // The sheet's root is laid out so the slider has a size and touch coordinates map onto
            // its range.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 1080, root.getMeasuredHeight());
            float y = slider.getHeight() / 2f;
            // Per the assertions below, a down at the slider's middle sets tracking false, and the
            // up sets it true again.
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, y, 0));
            assertFalse("a drag holds the syncing", music.tracking);
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, slider.getWidth() / 2f, y, 0));
            assertTrue(music.tracking);
            float picked = slider.getValue();
            // The middle of a 60,000 ms range lies near 30,000, so the picked value exceeds 20,000
            // even with the track's padding.
            assertTrue(picked > 20000);
            shadowOf(Looper.getMainLooper()).idle();
            // After idling, the player's position must be within 1000 ms of the picked value.
            assertEquals("the song goes where the slider was let go", picked, music.mediaPlayer.getCurrentPosition(), 1000);

            // The sheet's close button hides it and stops the song. Destroying the screen
            // afterwards releases the player to the END state.
            sheet.findViewById(R.id.button1).performClick();
            TestSupport.settle();
            assertFalse(sheet.isShowing());
            assertFalse("closing stops the song", music.mediaPlayer.isPlaying());
            controller.pause().stop().destroy();
            assertEquals("leaving frees the player", ShadowMediaPlayer.State.END, shadowOf(music.mediaPlayer).getState());
        }
    }

    @Test
    public void htmlWallpapersComeFromTheRenderedPage() throws Exception {
        // Hosts the fragment in a plain AppCompatActivity, outside the search screen.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        HcWallFragment wall = new HcWallFragment("http://127.0.0.1/hc");
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, wall).commitNow();
        TestSupport.settle();
        web.HtmlWebView view = (web.HtmlWebView) findHtmlView(wall);
        // The fragment loads its base URL with 1 appended.
        assertEquals("http://127.0.0.1/hc1", shadowOf(view).getLastLoadedUrl());
        // The page's HTML reaches the fragment through the HtmlBridge JavaScript interface.
        // Invoking its html method by reflection hands it HTML as the page's script would.
        Object bridge = shadowOf(view).getJavascriptInterface("HtmlBridge");
        java.lang.reflect.Method html = bridge.getClass().getMethod("html", String.class);
        // setAccessible lets the call go through even if the bridge class itself is not public.
        html.setAccessible(true);
        html.invoke(bridge, "<a>");
        assertTrue(TestSupport.waitFor(() -> wall.binding.rv.getAdapter() != null));
        assertEquals(3, wall.binding.rv.getAdapter().getItemCount());
        // Recreating the host with the fragment attached must complete without throwing.
        host.recreate();
    }

    private static WebView findHtmlView(HcWallFragment wall) throws ReflectiveOperationException {
        // webView is a private field of HcWallFragment, so it is read by reflection.
        java.lang.reflect.Field field = HcWallFragment.class.getDeclaredField("webView");
        field.setAccessible(true);
        return (WebView) field.get(wall);
    }
}
