/*
 * Robolectric tests for the app library screens: the tabbed folder pages, the app list, the folder
 * browser and the app search. The app list and the folder browser first read a folder page with
 * GET and then post that page's text back to the same path to get the file list. TestSupport runs
 * a local server that records each request as method, path and body, as the assertions show.
 * Screens load on worker threads, so each test waits for a condition before asserting. setUp
 * resets the config and grants permissions before every test.
 */
package com.app.cjrjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.cjrjk.fragment.AppListFragment;
import com.app.cjrjk.fragment.TwoFragment;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

/** J4 app library pages, J5 app list, J6 folder browser, J7 app search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class AppLibraryTest {
    /**
     * A file-list answer with two entries, a.apk and b.apk, used as the POST reply in several
     * tests.
     */
    private static final String FILES = "{\"\":[{\"\":\"a.apk\"},{\"\":\"b.apk\"}]}";
    /**
     * The application shadow is used to grant permissions and to read started activities in order.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestSupport.resetConfig();
        app.grantPermissions("");
    }

    private static void layout(RecyclerView list) {
        // The list is measured 1080 px wide and up to 4000 px tall and then laid out by hand, so
        // view holders exist for the click that follows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    private AppListFragment appList(String url, ArrayList<HashMap<String, Object>> top) {
        // A bare host activity, so only the fragment under test loads content.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppListFragment fragment = new AppListFragment(url, 0, top);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void libraryHasAPagePerFolder() {
        // the hidden key holds one value per entry: the folder's pinned apps, read as its link and title too
        FirstActivity.lanzou = TestSupport.items(TestSupport.items("top"), TestSupport.items("other"));
        ActivityController<LanzouActivity> controller = Robolectric.buildActivity(LanzouActivity.class).setup();
        // Settled before and after recreate, so the assertions see the pages built after a
        // restart.
        TestSupport.settle();
        LanzouActivity library = controller.recreate().get();
        TestSupport.settle();
        // Two folder entries give two pages and two tabs.
        assertEquals(2, library.binding.viewpager.getAdapter().getItemCount());
        assertEquals(2, library.binding.tabs.getTabCount());
        assertEquals("[{=top}]", library.binding.tabs.getTabAt(0).getText().toString());
        // ViewPager2 tags its page fragments "f" plus the item id, which is how the page on screen
        // is found.
        Fragment shown = library.getSupportFragmentManager().findFragmentByTag("f" + library.binding.viewpager.getAdapter().getItemId(0));
        assertTrue("after a restart the page is the folder's new list", shown instanceof AppListFragment && shown.getView() != null);

        TestSupport.config("1.0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.binding.navigation.setSelectedItemId(R.id.notifications);
        // Waits until the bottom navigation has created its page fragments, more than four in all.
        assertTrue(TestSupport.waitFor(() -> main.getSupportFragmentManager().getFragments().size() > 4));
        TwoFragment page = (TwoFragment) main.getSupportFragmentManager().findFragmentByTag("f" + main.binding.viewpager.getAdapter().getItemId(1));
        assertEquals("[{=other}]", page.binding.tabs.getTabAt(1).getText().toString());
        page.binding.iconCard.performClick();
        // Each card tap starts one activity, read from the shadow's queue in the order started.
        assertEquals(DownActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        page.binding.searchCard.performClick();
        assertEquals(SearchAppActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appListReadsTheFolderPageThenItsFiles() throws Exception {
        // GET answers with the page text x, and POST answers with the two-file list.
        try (TestSupport server = new TestSupport().answer("GET", "/folder", "x").answer("POST", "/folder", FILES)) {
            AppListFragment list = appList(server.url("/folder"), TestSupport.items("pinned"));
            assertTrue(TestSupport.waitFor(() -> list.binding.rv.getAdapter() != null));
            // The page is read first, then its text is posted back, as the recorded requests show.
            assertEquals("GET /folder", server.requests.get(0));
            assertEquals("POST /folder =x", server.requests.get(1));
            // the pinned app, the page's one sub-folder, then the two files
            assertEquals(4, list.binding.rv.getAdapter().getItemCount());
            assertEquals("b.apk", list.listmap.get(3).get(""));
            // The retry layout stays hidden when loading succeeds.
            assertEquals(View.GONE, list.binding.layout.getVisibility());
            layout(list.binding.rv);
            // Clicking the last row opens the details screen with that file's entry as JSON.
            list.binding.rv.findViewHolderForAdapterPosition(3).itemView.performClick();
            Intent details = app.getNextStartedActivity();
            assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
            assertEquals("[{\"\":\"b.apk\"}]", details.getStringExtra(""));
        }
    }

    @Test
    public void aFailedFolderPageShowsTheRetryCard() throws Exception {
        // No answers are registered yet, so the first page read fails.
        try (TestSupport server = new TestSupport()) {
            AppListFragment list = appList(server.url("/folder"), new ArrayList<>());
            assertTrue(TestSupport.waitFor(() -> list.binding.layout.getVisibility() == View.VISIBLE));
            // A failed load leaves the list with no adapter at all.
            assertNull(list.binding.rv.getAdapter());
            // Answers are added to the running server before the retry, so the retry succeeds.
            server.answer("GET", "/folder", "x").answer("POST", "/folder", FILES);
            list.binding.sx.performClick();
            // The tap hides the card at once, before the reload completes.
            assertEquals(View.GONE, list.binding.layout.getVisibility());
            assertTrue(TestSupport.waitFor(() -> list.binding.rv.getAdapter() != null));
            // With no pinned apps, one sub-folder plus two files gives 3.
            assertEquals(3, list.binding.rv.getAdapter().getItemCount());
        }
    }

    @Test
    public void aMalformedFileListKeepsWhatThePageGave() throws Exception {
        // The POST answer is not a file list, so only the pinned app and the page's sub-folder
        // remain, which gives 2.
        try (TestSupport server = new TestSupport().answer("GET", "/folder", "x").answer("POST", "/folder", "<html>")) {
            AppListFragment list = appList(server.url("/folder"), TestSupport.items("pinned"));
            assertTrue(TestSupport.waitFor(() -> list.binding.rv.getAdapter() != null));
            assertEquals(2, list.binding.rv.getAdapter().getItemCount());
        }
    }

    @Test
    public void folderBrowserListsTheFilesAndDescribesTheFolder() throws Exception {
        try (TestSupport server = new TestSupport().answer("GET", "/f", "y").answer("POST", "/f", FILES)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), LanzouFolderActivity.class).putExtra("", server.url("/f"));
            LanzouFolderActivity folder = Robolectric.buildActivity(LanzouFolderActivity.class, intent).setup().get();
            assertTrue(TestSupport.waitFor(() -> folder.binding.rv.getAdapter() != null));
            // The browser posts back what the page gave, just as the app list does.
            assertEquals("POST /f =y", server.requests.get(1));
            assertEquals(3, folder.binding.rv.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, folder.binding.contentCard.getVisibility());
            // The page text y is the folder description; it appears in the content card and again
            // in the dialog that tapping the card opens.
            assertEquals("y", folder.binding.content.getText().toString());
            folder.binding.contentCard.performClick();
            TextView description = ShadowDialog.getLatestDialog().findViewById(R.id.sub_title);
            assertEquals("y", description.getText().toString());
            // button1 closes the dialog.
            ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
            assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void aFolderPageThatFailsEndsTheRefresh() throws Exception {
        try (TestSupport server = new TestSupport()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), LanzouFolderActivity.class).putExtra("", server.url("/gone"));
            LanzouFolderActivity folder = Robolectric.buildActivity(LanzouFolderActivity.class, intent).setup().get();
            // First waits for the GET to be made, then for the refresh state to return to None,
            // which shows that the failed load ended the refresh.
            assertTrue(TestSupport.waitFor(() -> server.requests.contains("GET /gone")));
            assertTrue(TestSupport.waitFor(() -> folder.binding.srl.getState() == RefreshState.None));
        }
    }

    @Test
    public void appSearchWithoutAKeywordDoesNothing() {
        SearchAppActivity search = Robolectric.buildActivity(SearchAppActivity.class).setup().get();
        // Searching with an empty field must open no dialog.
        search.binding.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.settle();
        assertNull("no folder dialog", ShadowDialog.getLatestDialog());
    }
}
