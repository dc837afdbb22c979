package coupon.code.arbys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The host's part, for the README's start command (surefire's default names leave it out of the
 * tests): launches the manifest's launcher activity under Robolectric, runs the main looper, and
 * builds each activity of this app that the app starts, until a screen waits for the user. Each
 * screen prints its class name and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(activity.getClass().getSimpleName());
            printTexts(activity.getWindow().getDecorView());
            intent = null;
            // Background work (a database write) runs on real threads: wait for it as well.
            for (int i = 0; i < 50 && intent == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent started = shadowOf(application).getNextStartedActivity();
                if (started != null && started.getComponent() != null
                        && started.getComponent().getPackageName().equals(application.getPackageName())) {
                    intent = started;
                }
            }
        }
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("    " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
