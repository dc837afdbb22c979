/*
 * Robolectric tests for LaunchScreen: its banner, the rate, share and start buttons, the web
 * fallback for rating, and turning the banner off by setting. Each test resets TestApp and builds
 * the activity with full setup. It then reads the intents the application shadow records, where
 * each getNextStartedActivity call takes the oldest start not yet read.
 */
package coupon.code.arbys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchScreenTest {

    /**
     * The web address the rate button falls back to. The share text must also contain it.
     */
    private static final String WEB_PAGE = "http://play.google.com/store/apps/details?id=coupon.code.arbys";

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestApp.reset();
    }

    @Test
    public void showsBannerAndRatesSharesAndStarts() {
        LaunchScreen activity = Robolectric.buildActivity(LaunchScreen.class).setup().get();
        ViewGroup adLayout = activity.findViewById(R.id.ad_layout);
        // With ads on, the layout holds exactly one child, the banner AdView.
        assertEquals(1, adLayout.getChildCount());
        assertTrue(adLayout.getChildAt(0) instanceof AdView);

        activity.findViewById(R.id.rate_button).performClick();
        Intent rate = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=coupon.code.arbys"), rate.getData());

        activity.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser must carry FLAG_ACTIVITY_NEW_TASK, since the share helper may start it from
        // a context that is not an activity.
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The share text must include this package's store web link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(WEB_PAGE));

        activity.findViewById(R.id.start_text_button).performClick();
        // Start opens AboutUs and finishes LaunchScreen.
        assertEquals(AboutUs.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateOpensTheWebPageWhenNoStoreAppAnswers() {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        // Only the web link resolves. With checkActivities on, starting the market: link throws
        // ActivityNotFoundException, which sends the rate button to its fallback.
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_PAGE)), browser);
        shadowOf(application).checkActivities(true);

        LaunchScreen activity = Robolectric.buildActivity(LaunchScreen.class).setup().get();
        activity.findViewById(R.id.rate_button).performClick();

        assertEquals(Uri.parse(WEB_PAGE), shadowOf(application).getNextStartedActivity().getData());
    }

    @Test
    public void noBannerWhenAdsAreOff() {
        // Setting show_ads to "no" must leave the ad layout with no children.
        TestApp.preferences().edit().putString("show_ads", "no").commit();

        LaunchScreen activity = Robolectric.buildActivity(LaunchScreen.class).setup().get();

        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_layout)).getChildCount());
    }
}
