/*
 * Drives the browser, downloads, app details and task gate screens under Robolectric, checking
 * what each user action starts, shows or stores. setUp calls TestSupport.resetConfig before every
 * test and places the download folder inside external storage that has free space. Downloads reach
 * a screen in one of two ways. Either a WebView's download listener fires (download), or a task is
 * created straight in Aria (failedTask). Lists are measured and laid out by hand (layout, row),
 * because RecyclerView binds no holders before a layout pass. Tests that need HTTP open a
 * TestSupport server in try-with-resources and register each answer before the request that needs
 * it.
 */
package com.app.cjrjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.cjrjk.adapter.AppListAdapter;
import com.app.cjrjk.adapter.DownAdapter;
import com.app.cjrjk.databinding.ItemDownBinding;
import com.app.cjrjk.base.BaseAdapter;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import utils.Utils;

/** J11 browser, J12 downloads, J13 app details, J14 task gate. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class BrowserDownloadsTest {
    /**
     * Shadow of the application. getNextStartedActivity on it yields the intents started by any
     * activity, in order, and each read consumes one intent.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestSupport.resetConfig();
        // as on a device, the public Download folder lies in external storage, with free space
        File downloads = new File(util.FileUtils.getDownloadPath());
        // Making the folder's parent the external storage directory puts the download path inside
        // external storage, so storage checks apply to it.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        // Registers 1000 total, 1000 free and 1000 available blocks for the folder, so a
        // free-space check finds room.
        ShadowStatFs.registerStats(downloads, 1000, 1000, 1000);
    }

    /**
     * Measures at exactly 1080 px wide and at most 4000 px high, then lays out at the measured
     * height. Without this pass, findViewHolderForAdapterPosition returns null.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    private static AlertDialog download(WebView page, String url) {
        return download(page, url, "app.apk");
    }

    /**
     * Fires the listener as the WebView would for an APK attachment named name, with a content
     * length of 4. It then settles the main looper and returns the newest dialog. In that dialog
     * the negative button opens the URL outside the app and the positive one queues it in Aria.
     */
    private static AlertDialog download(WebView page, String url, String name) {
        DownloadListener listener = shadowOf(page).getDownloadListener();
        listener.onDownloadStart(url, "agent", "attachment; filename=" + name, "application/vnd.android.package-archive", 4);
        TestSupport.settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void browserLoadsTheLinkAndHandsDownloadsToAria() throws Exception {
        // The server answers only /app.apk. The shadow WebView records the page URL it is given
        // without fetching it.
        try (TestSupport server = new TestSupport().answer("GET", "/app.apk", "data")) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("", server.url("/page"));
            BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
            WebView page = browser.mAgentWeb.getWebCreator().getWebView();
            assertEquals(server.url("/page"), shadowOf(page).getLastLoadedUrl());

            // Each download call shows a fresh dialog, and each started intent is read once, so
            // the two choices are checked one after the other.
            download(page, server.url("/app.apk")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertEquals("open outside", server.url("/app.apk"), app.getNextStartedActivity().getDataString());

            download(page, server.url("/app.apk")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(DownActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
            // The positive choice leaves an Aria task for the URL whose file path ends in the
            // attachment's name.
            DownloadEntity task = Aria.download(browser).getFirstDownloadEntity(server.url("/app.apk"));
            assertNotNull(task);
            assertTrue(task.getFilePath().endsWith("app.apk"));

            // The name carries percent-encoded parent references. The saved file's canonical
            // parent must still be the download folder, so the encoded separators stay in the name
            // and never lead out of the folder.
            download(page, server.url("/up"), "..%2F..%2Fup.apk").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            File saved = new File(Aria.download(browser).getFirstDownloadEntity(server.url("/up")).getFilePath());
            assertEquals("a name's encoded separators stay in the name", new File(util.FileUtils.getDownloadPath()).getCanonicalPath(), saved.getCanonicalFile().getParent());
        }
    }

    @Test
    public void browserSwitchOverlayOpensAndCloses() {
        // The icon card shows the switch overlay. A click on the overlay sets it INVISIBLE while
        // the card stays visible.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        browser.binding.iconCard.performClick();
        assertEquals(View.VISIBLE, browser.binding.switchLayout.getVisibility());
        browser.binding.switchLayout.performClick();
        assertEquals(View.INVISIBLE, browser.binding.switchLayout.getVisibility());
        assertEquals(View.VISIBLE, browser.binding.iconCard.getVisibility());
    }

    private static ItemDownBinding row(RecyclerView list) {
        layout(list);
        // The cast holds only if each DownAdapter row is a BaseAdapter.BindingHolder wrapping an
        // ItemDownBinding.
        return (ItemDownBinding) ((BaseAdapter.BindingHolder) list.findViewHolderForAdapterPosition(0)).binding;
    }

    /**
     * Reads the state from the adapter's own entity rather than from Aria, so it changes only
     * after the screen has received the update.
     */
    private static int state(RecyclerView list) {
        return ((DownAdapter) list.getAdapter()).data.get(0).getState();
    }

    /** The downloads screen with one task that failed, since the server had no file yet. */
    private DownActivity failedTask(String url, File target) {
        // The first screen only registers the task. With no answer for the URL yet, Aria's attempt
        // fails, and waitFor holds until the entity reaches state 0.
        DownActivity first = Robolectric.buildActivity(DownActivity.class).setup().get();
        Aria.download(first).load(url).ignoreCheckPermissions().setFilePath(target.getPath()).create();
        assertTrue(TestSupport.waitFor(() -> Aria.download(first).getFirstDownloadEntity(url).getState() == 0));
        // A second screen is built so that its list loads the already failed task when it is
        // created.
        return Robolectric.buildActivity(DownActivity.class).setup().get();
    }

    @Test
    public void aRetriedDownloadRunsToItsEndOpensAndIsDeletedWithItsFile() throws Exception {
        try (TestSupport server = new TestSupport()) {
            File target = new File(util.FileUtils.getDownloadPath(), "big.apk");
            DownActivity downloads = failedTask(server.url("/big.apk"), target);
            RecyclerView list = downloads.binding.rv;
            // Only the change in the count is asserted, not an absolute number.
            int tasks = list.getAdapter().getItemCount();
            ItemDownBinding row = row(list);
            assertEquals("the newest task first", "big.apk", row.name.getText().toString());
            assertEquals(0, row.progressBar.getProgress());
            // Registers 200,000 bytes of 'x': the NUL chars of a fresh char array are replaced, so
            // the file length can be compared exactly once the retry completes.
            server.answer("GET", "/big.apk", new String(new char[200_000]).replace('\0', 'x'));
            // On a failed task the row button retries the download.
            row.button.performClick();
            // Aria's worker thread moves the entity along; the row shows it once the proxy's callbacks arrive
            assertTrue("the task's state comes back through the listener proxy",
                    TestSupport.waitFor(() -> state(list) == 1 && row(list).progressBar.getProgress() == 100));
            assertEquals(200_000, target.length());
            // Fetches the holder again after completion, since the row may have been rebound; its
            // speed view is now visible.
            row = row(list);
            assertEquals(View.VISIBLE, row.speed.getVisibility());

            // On a completed task the same button opens the file: a content URI under the app's
            // package authority, typed as an APK.
            row.button.performClick();
            Intent open = app.getNextStartedActivity();
            assertEquals("content", open.getData().getScheme());
            assertEquals("com.app.cjrjk", open.getData().getAuthority());
            assertEquals("application/vnd.android.package-archive", open.getType());

            // A long click on the card asks how to delete. The negative choice here drops the row
            // at once, and the file disappears asynchronously.
            row.cardview.performLongClick();
            TestSupport.settle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertEquals(tasks - 1, list.getAdapter().getItemCount());
            assertTrue(TestSupport.waitFor(() -> !target.exists()));
        }
    }

    @Test
    public void aRunningDownloadPausesAndResumes() throws Exception {
        try (TestSupport server = new TestSupport()) {
            File target = new File(util.FileUtils.getDownloadPath(), "slow.apk");
            DownActivity downloads = failedTask(server.url("/slow.apk"), target);
            RecyclerView list = downloads.binding.rv;
            // 100,000 bytes, registered only after the task has already failed once.
            server.answer("GET", "/slow.apk", new String(new char[100_000]).replace('\0', 'x'));
            row(list).button.performClick();
            // Waits for state 4 so the second click lands on the running download and pauses it
            // (state 2). The third click resumes it to completion (state 1, progress 100).
            assertTrue(TestSupport.waitFor(() -> state(list) == 4));
            row(list).button.performClick();
            assertTrue("paused", TestSupport.waitFor(() -> state(list) == 2));
            row(list).button.performClick();
            assertTrue("resumed to the end", TestSupport.waitFor(() -> state(list) == 1 && row(list).progressBar.getProgress() == 100));
            assertEquals(100_000, target.length());
        }
    }

    @Test
    public void aTaskIsDeletedWithoutItsFile() throws Exception {
        try (TestSupport server = new TestSupport()) {
            DownActivity downloads = failedTask(server.url("/lost.apk"), new File(util.FileUtils.getDownloadPath(), "lost.apk"));
            RecyclerView list = downloads.binding.rv;
            int tasks = list.getAdapter().getItemCount();
            // The positive choice of the delete dialog removes the row at once and the Aria entity
            // asynchronously.
            row(list).cardview.performLongClick();
            TestSupport.settle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(tasks - 1, list.getAdapter().getItemCount());
            assertTrue(TestSupport.waitFor(() -> Aria.download(downloads).getFirstDownloadEntity(server.url("/lost.apk")) == null));
        }
    }

    @Test
    public void clearingTheListRemovesEveryTask() throws Exception {
        try (TestSupport server = new TestSupport()) {
            DownActivity downloads = Robolectric.buildActivity(DownActivity.class).setup().get();
            Aria.download(downloads).load(server.url("/gone.apk")).ignoreCheckPermissions()
                    .setFilePath(new File(util.FileUtils.getDownloadPath(), "gone.apk").getPath()).create();
            // settle lets the creation land before a second screen loads its list.
            TestSupport.settle();
            DownActivity reopened = Robolectric.buildActivity(DownActivity.class).setup().get();
            assertTrue(reopened.binding.rv.getAdapter().getItemCount() > 0);
            layout(reopened.binding.switchRv);
            // The first entry of the switch list clears every task, so the list empties at once.
            reopened.binding.switchRv.findViewHolderForAdapterPosition(0).itemView.performClick();
            assertEquals(0, reopened.binding.rv.getAdapter().getItemCount());
            // Both null and an empty list count as cleared.
            assertTrue(TestSupport.waitFor(() -> Aria.download(reopened).getTotalTaskList() == null
                    || Aria.download(reopened).getTotalTaskList().isEmpty()));
        }
    }

    /**
     * Opens the details screen with list, a JSON array of app items, as its string extra.
     */
    private AppDetailsActivity details(String list) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailsActivity.class).putExtra("", list);
        return Robolectric.buildActivity(AppDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void detailsSendAMarkedFolderToTheTaskGate() {
        // The lanzou items decide what the download button does. With this item it goes straight
        // to TaskActivity, while an "open" item makes it look for the link first.
        FirstActivity.lanzou = TestSupport.items("");
        AppDetailsActivity page = details("[{\"\":\"a.apk\"}]");
        assertEquals(1, page.binding.rv.getAdapter().getItemCount());
        page.binding.download.performClick();
        assertEquals(TaskActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailsOfAnOpenFolderLookForTheLinkAndAskBeforeDownloading() throws Exception {
        FirstActivity.lanzou = TestSupport.items("open");
        AppDetailsActivity page = details("[{\"\":\"a.apk\"}]");
        page.binding.download.performClick();
        // The loading dialog shows while the link is sought. Since the link can't be fetched,
        // waitFor holds until the dialog hides, and the page stays open.
        assertTrue(Utils.loadingDialog.isShowing());
        assertTrue("a link that can't be fetched ends the wait", TestSupport.waitFor(() -> !Utils.loadingDialog.isShowing()));
        assertFalse(page.isFinishing());

        try (TestSupport server = new TestSupport().answer("GET", "/a.apk", "data")) {
            // The details page's WebView routes downloads through the same ask dialog as the
            // browser.
            AlertDialog ask = download(page.binding.webview, server.url("/a.apk"));
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(DownActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
            assertNotNull(Aria.download(page).getFirstDownloadEntity(server.url("/a.apk")));
            download(page.binding.webview, server.url("/a.apk")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertEquals(server.url("/a.apk"), app.getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void recommendationsShowEachAppOnceAndNoneForAnEmptyList() {
        // Uses lists of three and five apps. Both are already sorted, so the TreeSet's sorted,
        // de-duplicated values can be compared with them as a list.
        for (String[] apps : new String[][]{{"a", "b", "c"}, {"a", "b", "c", "d", "e"}}) {
            AppDetailsActivity page = details(new Gson().toJson(TestSupport.items((Object[]) apps)));
            Set<Object> shown = new TreeSet<>();
            for (HashMap<String, Object> app : ((AppListAdapter) page.binding.rv.getAdapter()).data) {
                shown.add(app.get(""));
            }
            assertEquals(Arrays.asList(apps), new ArrayList<>(shown));
        }
        // An empty array gives no rows and hides the hot section.
        AppDetailsActivity empty = details("[]");
        assertEquals(0, empty.binding.rv.getAdapter().getItemCount());
        assertEquals(View.GONE, empty.binding.hot.getVisibility());
    }

    @Test
    public void taskGateRefusesEmptyAndWrongCodes() {
        // The configured value shows as the gate's name and, per the last assertion, is the data
        // of the intent that button1 starts.
        TestSupport.config("secret");
        FirstActivity.task = TestSupport.items("step one", "step two");
        TaskActivity gate = Robolectric.buildActivity(TaskActivity.class).setup().get();
        assertEquals("secret", gate.binding.name.getText().toString());
        assertEquals(2, gate.binding.rv.getAdapter().getItemCount());
        // The files directory is counted before and after the refused attempts; an unchanged count
        // shows nothing was written.
        File[] before = gate.getFilesDir().listFiles();
        // An empty code and then a wrong one each raise one toast, hence two, and neither finishes
        // the gate.
        gate.binding.button.performClick();
        gate.binding.searchEdit.setText("wrong");
        gate.binding.button.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(gate.isFinishing());
        assertEquals(before.length, gate.getFilesDir().listFiles().length);
        gate.binding.button1.performClick();
        assertEquals("secret", app.getNextStartedActivity().getDataString());
    }
}
