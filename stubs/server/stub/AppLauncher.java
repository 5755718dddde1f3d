// The app's host here, a stand-in for a device: starts the stub catalogue server, launches
// SplashActivity under Robolectric, follows the route the app takes (tapping Next on the terms
// screen, as a person would) and prints what the screen it lands on shows.
package stub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solbevel.uzbekmuzika.surakahaba.R;
import com.solbevel.uzbekmuzika.surakahaba.SplashActivity;
import com.solbevel.uzbekmuzika.surakahaba.TermAndServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        Activity screen = launch(true);
        View root = screen.getWindow().getDecorView();
        waitUntil(() -> !loading(root));
        String toast = ShadowToast.getTextOfLatestToast();
        System.out.println("Landed on " + screen.getClass().getSimpleName() + ":\n" + text(root)
                + (toast == null ? "" : "Message: " + toast + "\n"));
    }

    /** Launches the app and follows its route; returns the screen it lands on. */
    public static Activity launch(boolean acceptTerms) {
        CatalogueServer.start();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Unlike a device, Robolectric's main looper runs posted work only when driven, so one
        // second of looper time is run here before looking for the next screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity next = follow(activity);
        if (acceptTerms && next instanceof TermAndServiceActivity) {
            next.findViewById(R.id.mytextViewNext).performClick();
            next = follow(next);
        }
        return next;
    }

    /** Waits for the activity to start another, and starts that one. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            Class<Activity> type = (Class<Activity>) Class.forName(next[0].getComponent().getClassName());
            // On a device the started activity launches by itself; here nothing launches it, so it
            // is built and set up from the recorded intent.
            return Robolectric.buildActivity(type, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, with time passing, until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            // Looper time moves only through idleFor, unlike a device, where it runs on its own.
            // The real sleep below lets work on other threads, such as the catalogue server's,
            // make progress in the meantime.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** Whether a progress bar shows on the screen under the view. */
    public static boolean loading(View view) {
        if (view instanceof ProgressBar) {
            return onScreen(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (loading(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The text of every TextView on the screen under the view, a line each. */
    public static String text(View view) {
        if (view instanceof TextView) {
            return onScreen(view) && ((TextView) view).length() > 0 ? ((TextView) view).getText() + "\n" : "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
