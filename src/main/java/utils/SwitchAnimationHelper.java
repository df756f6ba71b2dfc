package utils;

/** The app's helper under the name this package's callers use. */
public class SwitchAnimationHelper extends util.SwitchAnimationHelper {
}
