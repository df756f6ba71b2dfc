/*
 * Changes FirstActivity's duration and skip button directly on each tick. Whatever schedules it
 * owns the timing.
 */
package callbacks;

import com.app.cjrjk.FirstActivity;

/** One second of the splash countdown; at zero it goes on as the skip button does. */
public final class CountdownRunnable implements Runnable {
    private final FirstActivity activity;

    public CountdownRunnable(FirstActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The count drops before it is checked, so a tick from 1 presses skip instead of showing
        // 0.
        activity.duration--;
        if (activity.duration <= 0) {
            // performClick runs the skip button's own listener, so the countdown and the button
            // leave the splash the same way.
            activity.binding.materialbutton1.performClick();
        } else {
            activity.binding.materialbutton1.setText(String.valueOf(activity.duration));
        }
    }
}
