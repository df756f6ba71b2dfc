/*
 * Tests the splash activity's config load, the main activity's pages, sheets and back handling,
 * and AaaActivity. Splash tests stop FirstActivity partway, then point makeHttpRequest at a
 * TestSupport server on the loopback address. A body that is not the config, and a 404, must each
 * end with the splash finishing. Main-screen tests set the static config first, because the bottom
 * sheets shown right after main() depend on it. ShadowDialog keeps every dialog shown during the
 * test, in the order they appeared.
 */
package com.app.cjrjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.cjrjk.databinding.DialogInformBinding;
import com.app.cjrjk.fragment.ThreeFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** J1 splash and config, J2 main screen, J17 plain page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class SplashMainTest {
    @Before
    public void setUp() {
        // FirstActivity's fields are static, so without this a value left by an earlier test in
        // the same JVM could change which sheets appear.
        TestSupport.resetConfig();
        // The permission the app asks for is a hidden string: granted, the main screen skips its dialog,
        // whose animation asset is a hidden name too.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("");
    }

    /** The splash screen as far as it gets: its loading dialog's background is the hidden colour "". */
    private static FirstActivity splash() {
        ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class);
        try {
            controller.setup();
        } catch (StringIndexOutOfBoundsException hiddenColour) {
            // Color.parseColor("") stops onCreate after the loading dialog shows
        }
        // The controller still holds the activity after setup threw, so tests can use its
        // loadDialog and fields.
        return controller.get();
    }

    /**
     * settle() lets the work the activity posts at start (pages, sheets) run before the test
     * looks.
     */
    private MainActivity main() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        return activity;
    }

    @Test
    public void splashClosesTheAppWhenTheConfigCantBeRead() throws Exception {
        FirstActivity splash = splash();
        assertTrue(splash.loadDialog.isShowing());
        // try-with-resources closes the server socket even when an assertion fails, which ends its
        // accept thread.
        try (TestSupport server = new TestSupport().answer("GET", "/config", "not the config")) {
            splash.makeHttpRequest(server.url("/config"));
            // waitFor runs the main looper in steps, so whatever the request posts to the main
            // thread gets handled before isFinishing is checked.
            assertTrue(TestSupport.waitFor(splash::isFinishing));
            assertFalse(splash.loadDialog.isShowing());
            assertEquals(1, splash.tries);
        }
    }

    @Test
    public void splashClosesTheAppWhenTheServerFails() throws Exception {
        FirstActivity splash = splash();
        try (TestSupport server = new TestSupport()) {
            splash.makeHttpRequest(server.url("/missing"));
            assertTrue(TestSupport.waitFor(splash::isFinishing));
            // "/missing" has no answer, so the server sends 404 with an empty body; exactly one
            // recorded request shows the failure led to no second request.
            assertEquals(1, server.requests.size());
        }
    }

    @Test
    public void bottomNavigationSwitchesTheFourPages() {
        TestSupport.config("1.0");
        MainActivity activity = main();
        int[] items = {R.id.home, R.id.notifications, R.id.entertainment, R.id.me};
        Class<?>[] pages = {com.app.cjrjk.fragment.OneFragment.class, com.app.cjrjk.fragment.TwoFragment.class,
                ThreeFragment.class, com.app.cjrjk.fragment.FourFragment.class};
        // The loop walks from the last page down to the first. The pager starts on page 0, so
        // every select changes the page, including the first one.
        for (int page = 3; page >= 0; page--) {
            activity.binding.navigation.setSelectedItemId(items[page]);
            TestSupport.settle();
            assertEquals(page, activity.binding.viewpager.getCurrentItem());
            Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("f" + activity.binding.viewpager.getAdapter().getItemId(page));
            assertTrue(pages[page].isInstance(shown));
            // Resumed, not just attached, shows the visible page reached the top lifecycle state.
            assertTrue(shown.isResumed());
        }
    }

    @Test
    public void informAndUpdateSheetsShowTheConfig() {
        // Every config key holds "2.0" here. Against the "1.0" of the next test this makes two
        // sheets appear, the update sheet being the second.
        TestSupport.config("2.0");
        main();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(dialog instanceof BottomSheetDialog && dialog.isShowing());
            TextView title = dialog.findViewById(R.id.title);
            assertEquals("2.0", title.getText().toString());
            // The title's parent carries the sheet's MaterialShapeDrawable. Corner sizes are read
            // against an empty RectF, so only absolute sizes count: relative ones would come out
            // 0.
            ShapeAppearanceModel corners = ((MaterialShapeDrawable) ((View) title.getParent()).getBackground()).getShapeAppearanceModel();
            assertTrue("rounded top corners", corners.getTopLeftCornerSize().getCornerSize(new RectF()) > 0
                    && corners.getBottomLeftCornerSize().getCornerSize(new RectF()) == 0);
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.button1).getVisibility());
        }
        // the update sheet's buttons open the config's link; the outside app is missing here, so it closes
        Dialog update = ShadowDialog.getShownDialogs().get(1);
        // With this on, Robolectric throws ActivityNotFoundException for an intent nothing
        // resolves, instead of only recording it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        update.findViewById(R.id.button3).performClick();
        assertFalse(update.isShowing());
    }

    @Test
    public void theSameVersionShowsNoUpdateSheet() {
        TestSupport.config("1.0");
        main();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // With one sheet, index 0 is the inform sheet, and its image card is shown.
        assertTrue(ShadowDialog.getShownDialogs().get(0).findViewById(R.id.image_card).getVisibility() == View.VISIBLE);
    }

    @Test
    public void emptyConfigValuesHideTheButtonsAndTheInformSheet() {
        TestSupport.config("");
        main();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The only sheet left when every value is empty is the update sheet, and it is also the
        // latest one shown.
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, update.findViewById(R.id.image_card).getVisibility());
        for (int button : new int[]{R.id.button1, R.id.button2, R.id.button3}) {
            assertEquals(View.GONE, update.findViewById(button).getVisibility());
        }
        update.onBackPressed();
        assertTrue("an empty forced-update value keeps the sheet", update.isShowing());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws InterruptedException {
        TestSupport.config("1.0");
        MainActivity activity = main();
        // The first press only warns with a toast.
        activity.onBackPressed();
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        Thread.sleep(2100); // the app reads the wall clock
        // Worked case: press, 2.1 s gap, press: the gap is over two seconds, so the second press
        // counts as a first one. The third press comes at once, inside the window, so the activity
        // finishes.
        activity.onBackPressed();
        assertFalse("more than two seconds later it only warns again", activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheNoticesPageAsksItsWebPageFirst() {
        TestSupport.config("1.0");
        MainActivity activity = main();
        activity.binding.navigation.setSelectedItemId(R.id.entertainment);
        TestSupport.settle();
        // The press on the notices page ends in the same single warning toast and leaves the
        // activity open.
        activity.onBackPressed();
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void plainPageOpensWithItsCardsAndBackCloses() {
        AaaActivity activity = Robolectric.buildActivity(AaaActivity.class).setup().get();
        // cardOne's top-left corner must have a nonzero absolute size; the empty RectF hides
        // relative sizes, as above.
        assertTrue(activity.binding.cardOne.getShapeAppearanceModel().getTopLeftCornerSize().getCornerSize(new android.graphics.RectF()) > 0);
        activity.binding.back.performClick();
        assertTrue(activity.isFinishing());
    }
}
