package support;

/** The app's helper under the name this package's callers use. */
public class TextHelper extends util.SwitchAnimationHelper {
}
