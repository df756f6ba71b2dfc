/*
 * Opens each page of the main screen by its bottom navigation item under Robolectric, then checks
 * the texts its views show and the intent each click starts. setUp empties FirstActivity's static
 * config and lists and puts "1.0" into the config. Each test then fills the lists it needs before
 * page() builds the activity, so they are in place when the page is created. Intents are read back
 * one at a time from the shadow application, so every click is checked before the next one is
 * made.
 */
package com.app.cjrjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.app.cjrjk.fragment.FourFragment;
import com.app.cjrjk.fragment.OneFragment;
import com.app.cjrjk.fragment.ThreeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import utils.Utils;

/** J3 home page, J8 notices page, J9 me page, as the main screen shows them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class PagesTest {
    /**
     * One shadow application serves the whole test: it grants the permission in setUp and records
     * started activities, and getNextStartedActivity removes each intent as it hands it out.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.resetConfig();
        TestSupport.config("1.0");
        app.grantPermissions("");
    }

    /**
     * Builds a fresh MainActivity each call and keeps it in activity, so the last test can check
     * isFinishing on that same instance. Selecting the item only moves the ViewPager2; settle()
     * then runs about a second of main-looper time so the fragment gets attached. The fragment is
     * looked up by "f" plus the adapter's item id for the current page, which is the tag
     * FragmentStateAdapter gives its fragments. type.cast throws ClassCastException if another
     * page is shown, and gives null if no fragment has that tag.
     */
    private <T> T page(int item, Class<T> type) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.binding.navigation.setSelectedItemId(item);
        TestSupport.settle();
        return type.cast(activity.getSupportFragmentManager()
                .findFragmentByTag("f" + activity.binding.viewpager.getAdapter().getItemId(activity.binding.viewpager.getCurrentItem())));
    }

    /**
     * A RecyclerView in a test gets no layout pass from a window, so it is measured at exactly
     * 1080 px wide and at most 4000 px tall, then laid out, to create its view holders.
     * findViewHolderForAdapterPosition gives null for a position that was not laid out, so
     * clicking it would throw NullPointerException.
     */
    private static void clickItem(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Null when nothing was started since the last read, which the third me-page place relies on.
     */
    private Intent started() {
        return app.getNextStartedActivity();
    }

    @Test
    public void homePageShowsTheConfigBannerAndTools() {
        FirstActivity.banner = TestSupport.items("");
        // The two tools differ only in their value, so clicking each one shows both ways a tool is
        // routed.
        FirstActivity.homeTools = TestSupport.items("", "market://details");
        OneFragment home = page(R.id.home, OneFragment.class);
        assertEquals("1.0", home.binding.title.getText().toString());
        assertEquals("1.0", home.binding.gdtz.getText().toString());
        // The banner's first child is the ViewPager2 it wraps, and a ViewPager2's first child is
        // its internal RecyclerView, which holds the banner pages.
        RecyclerView bannerPages = (RecyclerView) ((ViewGroup) home.binding.banner.getChildAt(0)).getChildAt(0);
        assertEquals(1, bannerPages.getAdapter().getItemCount());
        clickItem(bannerPages, 0);
        assertEquals(BrowserActivity.class.getName(), started().getComponent().getClassName());

        assertEquals(2, home.binding.rv.getAdapter().getItemCount());
        clickItem(home.binding.rv, 0);
        assertEquals("an in-app tool opens the browser", BrowserActivity.class.getName(), started().getComponent().getClassName());
        clickItem(home.binding.rv, 1);
        Intent outside = started();
        // No component means an implicit intent, resolved by its action and data rather than by a
        // named activity class.
        assertNull("any other tool goes to its link outside", outside.getComponent());
        assertEquals("market://details", outside.getDataString());

        home.binding.iconCard.performClick();
        // The icon card's click goes out through a chooser intent, not to a fixed activity.
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        home.binding.searchCard.performClick();
        assertEquals(SearchAppActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void noticesPageListsTheInformEntries() {
        FirstActivity.inform = TestSupport.items("", "https://notice");
        ThreeFragment notices = page(R.id.entertainment, ThreeFragment.class);
        assertEquals(2, notices.binding.rv.getAdapter().getItemCount());
        clickItem(notices.binding.rv, 0);
        assertEquals(BrowserActivity.class.getName(), started().getComponent().getClassName());
        clickItem(notices.binding.rv, 1);
        assertEquals("https://notice", started().getDataString());
        notices.binding.iconCard.performClick();
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
    }

    @Test
    public void mePageOpensWithFewerItemsThanPlaces() {
        // Two items for three places: the first two places are filled in order and the third is
        // left with no text and no link.
        FirstActivity.fourItem = TestSupport.items("", "https://item");
        FourFragment me = page(R.id.me, FourFragment.class);
        assertEquals("1.0", me.binding.name.getText().toString());
        assertEquals("https://item", me.binding.twoName.getText().toString());
        assertEquals("", me.binding.threeName.getText().toString());
        me.binding.itemOne.performClick();
        assertEquals(BrowserActivity.class.getName(), started().getComponent().getClassName());
        me.binding.itemTwo.performClick();
        assertEquals("https://item", started().getDataString());
        me.binding.itemThree.performClick();
        assertNull("the third place has no item", started());
        me.binding.one.performClick();
        assertEquals(DownActivity.class.getName(), started().getComponent().getClassName());
        me.binding.two.performClick();
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
    }

    @Test
    public void mePageClearsTheCacheBehindTheLoadingDialog() {
        FourFragment me = page(R.id.me, FourFragment.class);
        me.binding.three.performClick();
        // The dialog is a static in Utils, so it is read here without going through the fragment.
        // While the dialog shows, str already names the cache path. waitFor then runs the main
        // looper until the dialog is dismissed. The activity still running afterwards shows that
        // clearing the cache does not close the screen.
        assertTrue(Utils.loadingDialog.isShowing());
        assertTrue(me.str.endsWith("cache"));
        assertTrue(TestSupport.waitFor(() -> !Utils.loadingDialog.isShowing()));
        assertFalse(activity.isFinishing());
    }
}
