/*
 * Reads a colour from a theme attribute, with a colour resource as the fallback.
 */
package theme;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.material.color.MaterialColors;

public class ThemeUtils {
    /** The theme's colour for attr, or the colour resource fallback where the theme has none. */
    public static int resolveColor(Context context, int attr, int fallback) {
        // The fallback is resolved before the lookup, so it must be a valid colour resource even
        // when the theme defines attr.
        return MaterialColors.getColor(context, attr, ContextCompat.getColor(context, fallback));
    }
}
