/*
 * Opens the picture set and short video screens with api lists that can't produce a working
 * request, and checks that both come up empty without finishing. setUp resets the shared config
 * before each test. Each test sets a static api list on FirstActivity before building the screen,
 * so the screen sees the list when it is created.
 */
package com.app.cjrjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J15 picture sets and J16 short videos. Every field of an api entry sits under the one hidden key,
 * so its address, method, headers and params are one value: the request can't reach a server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class MediaTest {
    @Before
    public void setUp() {
        TestSupport.resetConfig();
    }

    @Test
    public void pictureSetWithAnUnreachableApiListsNothing() {
        FirstActivity.atlas_api = TestSupport.items("");
        AtlasActivity atlas = Robolectric.buildActivity(AtlasActivity.class).setup().get();
        // settle runs whatever the failed request posts back before the list is checked.
        TestSupport.settle();
        assertEquals(0, atlas.shortVideoAdapter.getItemCount());
        assertEquals(View.GONE, atlas.binding.fab.getVisibility());
        // The floating button stays hidden but must still carry its icon.
        assertNotNull("the floating button has its icon", atlas.binding.fab.getDrawable());
        assertFalse(atlas.isFinishing());
    }

    @Test
    public void shortVideosWithoutAMethodRequestNothing() {
        FirstActivity.shortvideo_api = TestSupport.items("{}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortVideoActivity.class).putExtra("", "");
        ShortVideoActivity videos = Robolectric.buildActivity(ShortVideoActivity.class, intent).setup().get();
        TestSupport.settle();
        // No items arrive, yet the list itself stays visible.
        assertEquals(0, videos.shortVideoAdapter.getItemCount());
        assertEquals(View.VISIBLE, videos.binding.rv.getVisibility());
    }
}
