/*
 * Robolectric tests for the AboutUs screen. They cover the six more-app slots filled from
 * preferences or bundled strings, the store links behind them, hiding the slots by a setting, the
 * continue path past the interstitial, and the rating dialog on back press. Each test starts from
 * TestApp.reset(), seeds preferences where needed and builds the activity through its full setup.
 * It then reads views, or the next started activity recorded by the application shadow. The arrays
 * ICONS and NAMES hold the image and name view ids of the six slots in slot order.
 */
package coupon.code.arbys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    /**
     * Index i holds slot i+1, matching the preference keys app_01 to app_06.
     */
    private static final int[] ICONS = {R.id.app_one, R.id.app_two, R.id.app_three, R.id.app_four, R.id.app_five, R.id.app_six};
    private static final int[] NAMES = {R.id.app_one_name, R.id.app_two_name, R.id.app_three_name,
            R.id.app_four_name, R.id.app_five_name, R.id.app_six_name};

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Called before every test in this class, so each one begins from the same state TestApp
        // sets up.
        TestApp.reset();
    }

    @Test
    public void showsMoreAppsWithIconsAndOpensTheirStorePages() throws Exception {
        // A project image passed as a file: URI, so the icons can load without a network.
        String icon = new File("src/main/res/drawable/ic_delete.png").toURI().toString();
        for (int i = 1; i <= 6; i++) {
            // Each key is "app_0" plus the slot number plus "_icon", so slot three uses
            // app_03_icon.
            TestApp.preferences().edit().putString("app_0" + i + "_icon", icon).commit();
        }
        // Overrides one name and one store id. The slots left alone fall back to bundled strings,
        // which the assertions on slots one and six check.
        TestApp.preferences().edit().putString("app_02_name", "Second").putString("app_03_url", "third.app").commit();
        // Registers a launchable store activity, so the package manager has a store package for
        // the market: link started below.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Main");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(store, launcher);

        final AboutUs activity = Robolectric.buildActivity(AboutUs.class).setup().get();

        assertEquals(application.getString(R.string.app_01_name), ((TextView) activity.findViewById(NAMES[0])).getText().toString());
        assertEquals("Second", ((TextView) activity.findViewById(NAMES[1])).getText().toString());
        assertEquals(application.getString(R.string.app_06_name), ((TextView) activity.findViewById(NAMES[5])).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttons_one).getVisibility());
        assertTrue(((ViewGroup) activity.findViewById(R.id.ad_layout)).getChildAt(0) instanceof AdView);
        // Icons arrive asynchronously, so the test waits until the last slot has a drawable before
        // checking all six.
        TestApp.runUntil(() -> ((ImageView) activity.findViewById(ICONS[5])).getDrawable() != null);
        for (int id : ICONS) {
            assertNotNull(((ImageView) activity.findViewById(id)).getDrawable());
        }

        activity.findViewById(R.id.app_three).performClick();
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals("com.android.vending", intent.getComponent().getPackageName());
        assertEquals(Uri.parse("market://details?id=third.app"), intent.getData());
    }

    @Test
    public void moreAppsHideUnlessShown() {
        // With show_more_apps set to "no", both button rows, the more-apps heading and the
        // separator must all be GONE.
        TestApp.preferences().edit().putString("show_more_apps", "no").commit();

        AboutUs activity = Robolectric.buildActivity(AboutUs.class).setup().get();

        for (int id : new int[]{R.id.buttons_one, R.id.buttons_two, R.id.more_apps, R.id.separator}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void continueGoesThroughTheInterstitialToStoreScreen() {
        AboutUs activity = Robolectric.buildActivity(AboutUs.class).setup().get();
        // A load that fails before the tap (the SDK's own answer) leaves the screen open.
        AdListener interstitial = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mInterstitialAd"), "adListener");
        // Fires the interstitial's failure callback directly. After it, no screen may have started
        // and the activity must still be open.
        interstitial.onAdFailedToLoad(3);
        assertNull(shadowOf(application).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // With the ad failed, the continue tap must open StoreScreen and finish AboutUs.
        activity.findViewById(R.id.continue_button).performClick();

        assertEquals(StoreScreen.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksToRateOrExit() {
        AboutUs activity = Robolectric.buildActivity(AboutUs.class).setup().get();

        // Back does not leave the screen. It shows the dialog tagged RateDialog.
        activity.onBackPressed();
        DialogFragment dialog = showing(activity);
        // Rate opens the store link for the app's own package and leaves the activity running.
        dialog.getView().findViewById(R.id.rate_button).performClick();
        Intent rate = shadowOf(application).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=coupon.code.arbys"), rate.getData());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // A second back press shows the dialog again, and its exit button must make the activity
        // finish.
        showing(activity).getView().findViewById(R.id.exit_button).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Runs pending fragment transactions first, because showing a dialog fragment is committed
     * asynchronously and the tag lookup could otherwise find nothing.
     */
    private static DialogFragment showing(AboutUs activity) {
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("RateDialog");
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }
}
