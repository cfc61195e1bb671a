/*
 * Drives the app from the splash screen through each screen it starts, two seconds of main-looper
 * time at a time, until no new start is queued, then prints the last screen's visible text.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bj.jhwlkj.ytcl.AppTestBase;
import com.bj.jhwlkj.ytcl.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The README's start command: starts the app from BaseApp and SplashActivity with the stub server up,
 * follows the screens it opens, and prints the one it reaches with its visible text.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next;
        do {
            // Two seconds of looper time let delayed posts run before the queue of started intents
            // is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            next = nextStarted();
            if (next != null) {
                // The newly built screen replaces the current one, so the printed screen is the
                // last one started.
                screen = launch(next);
            }
        } while (next != null);
        StringBuilder text = new StringBuilder();
        collect(screen.getWindow().getDecorView(), text);
        System.out.println("Screen: " + screen.getClass().getName() + "\n" + text);
    }

    private static void collect(View view, StringBuilder text) {
        // isShown is false for a view with any hidden ancestor, so a hidden subtree is skipped as
        // a whole.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews, including empty EditTexts, add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
