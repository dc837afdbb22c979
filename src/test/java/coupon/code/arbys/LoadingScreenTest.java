/*
 * Robolectric tests for LoadingScreen, which reads remote apps, settings and codes, stores them in
 * preferences and the local database, and then opens LaunchScreen. The DATABASE JSON is served
 * through TestApp.remoteDatabase. When none is set the read is refused, and the bundled string
 * resources must be written instead. runUntilNextScreen drives the loopers until a start is
 * recorded, since loading finishes asynchronously. Further tests cover a pause during the load, a
 * second delivery of the data, and the offline path with its reconnect button and later recovery.
 */
package coupon.code.arbys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import coupon.code.arbys.database.CodeItem;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoadingScreenTest {

    /**
     * One app entry under app_03, one code with deal "yes" and used 7, and two settings. The code
     * has no basket field.
     */
    private static final String DATABASE = "{"
            + "\"apps\": {\"app_03\": {\"id\": \"app_03\", \"name\": \"Third\", \"icon\": \"file:/icon3.png\", \"url\": \"third.app\"}},"
            + "\"codes\": [{\"detail\": \"Free drink\", \"code\": \"DRINK\", \"deal\": \"yes\", \"used\": 7, \"liked\": 3,"
            + " \"status\": \"Verified\", \"success\": \"80%\", \"worked\": \"today\", \"expiration\": \"2027-05-01\"}],"
            + "\"settings\": [{\"name\": \"show_ads\", \"value\": \"no\"}, {\"name\": \"interstitial_id\", \"value\": \"remote-id\"}]}";

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestApp.reset();
    }

    /**
     * Peeks first so the wait does not consume the intent, then takes it for the caller.
     */
    private Intent runUntilNextScreen() throws Exception {
        TestApp.runUntil(() -> shadowOf(application).peekNextStartedActivity() != null);
        return shadowOf(application).getNextStartedActivity();
    }

    @Test
    public void loadsAppsSettingsAndCodesThenOpensLaunchScreen() throws Exception {
        // Stores one row with basket "no" and one with basket "yes" before loading. Only the cart
        // row may survive next to the remote code.
        TestApp.database().createCodes(Arrays.asList(
                TestApp.code("Old online code", "OLD", "no", "no"),
                TestApp.code("Kept in cart", "CART", "no", "yes")));
        TestApp.remoteDatabase(DATABASE);

        LoadingScreen activity = Robolectric.buildActivity(LoadingScreen.class).setup().get();
        Intent next = runUntilNextScreen();

        assertEquals(LaunchScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        SharedPreferences preferences = TestApp.preferences();
        // An app entry is flattened into preferences as its id, an underscore and the field name,
        // as in app_03_name.
        assertEquals("Third", preferences.getString("app_03_name", null));
        assertEquals("file:/icon3.png", preferences.getString("app_03_icon", null));
        assertEquals("third.app", preferences.getString("app_03_url", null));
        // Each setting is stored under its own name, replacing the bundled value.
        assertEquals("no", preferences.getString("show_ads", null));
        assertEquals("remote-id", preferences.getString("interstitial_id", null));

        List<CodeItem> codes = TestApp.database().getCodes();
        // Two rows must remain: the remote DRINK, stored with basket "no", and the kept CART row.
        // The OLD row is gone.
        assertEquals(2, codes.size());
        assertEquals("DRINK", codes.get(0).getCode());
        assertEquals("no", codes.get(0).getBasket());
        assertEquals("yes", codes.get(0).getDeal());
        assertEquals(7, codes.get(0).getUsed());
        assertEquals("2027-05-01", codes.get(0).getExpiration());
        assertEquals("CART", codes.get(1).getCode());
    }

    @Test
    public void pauseWhileLoadingStillOpensLaunchScreenOnceAfterResume() throws Exception {
        TestApp.remoteDatabase(DATABASE);

        ActivityController<LoadingScreen> controller = Robolectric.buildActivity(LoadingScreen.class).setup();
        // A pause and resume during the load must neither lose the pending start nor cause a
        // second one.
        controller.pause().resume();

        assertEquals(LaunchScreen.class.getName(), runUntilNextScreen().getComponent().getClassName());
        // Idles a further second to catch any duplicate start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull("LaunchScreen is opened once", shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void aSecondReadingOfTheCodesReplacesTheFirst() throws Exception {
        TestApp.remoteDatabase(DATABASE);
        LoadingScreen activity = Robolectric.buildActivity(LoadingScreen.class).setup().get();
        runUntilNextScreen();

        // The listeners answer again, as after a remote change; the serial write queue then drains.
        activity.loadData();
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch written = new CountDownLatch(1);
        // A task queued on the serial executor runs only after every task queued before it, so the
        // latch opens once the earlier writes have finished.
        AsyncTask.SERIAL_EXECUTOR.execute(written::countDown);
        assertTrue(written.await(5, TimeUnit.SECONDS));

        // The second copy must replace the first rather than add to it, leaving one code.
        assertEquals(1, TestApp.database().getCodes().size());
    }

    @Test
    public void refusedReadWritesBundledDefaultsAndMovesOn() throws Exception {
        // No remote database is set, so the read is refused.
        Robolectric.buildActivity(LoadingScreen.class).setup();
        Intent next = runUntilNextScreen();

        assertEquals(LaunchScreen.class.getName(), next.getComponent().getClassName());
        SharedPreferences preferences = TestApp.preferences();
        for (int i = 1; i <= 6; i++) {
            for (String field : new String[]{"name", "icon", "url"}) {
                String key = "app_0" + i + "_" + field;
                // Looks up the string resource named like the key, such as app_02_url, and expects
                // the preference to hold that resource's value.
                int id = application.getResources().getIdentifier(key, "string", application.getPackageName());
                assertEquals(key, application.getString(id), preferences.getString(key, null));
            }
        }
        for (String key : new String[]{"show_ads", "show_more_apps", "start_app_id", "admob_app_id",
                "banner_launch_screen_id", "banner_about_us_screen_id", "banner_store_screen_id", "interstitial_id"}) {
            int id = application.getResources().getIdentifier(key, "string", application.getPackageName());
            assertEquals(key, application.getString(id), preferences.getString(key, null));
        }
    }

    @Test
    public void offlineShowsReconnectAndLoadsOnceConnected() throws Exception {
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen count as offline.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        TestApp.remoteDatabase(DATABASE);

        LoadingScreen activity = Robolectric.buildActivity(LoadingScreen.class).setup().get();
        View reconnect = activity.findViewById(R.id.reconnect_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_internet_text).getVisibility());
        assertEquals(View.VISIBLE, reconnect.getVisibility());

        reconnect.performClick();
        // Reconnect opens the Wi-Fi settings screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(application).getNextStartedActivity().getAction());

        // Three idle seconds while offline must start nothing and keep the button shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(application).getNextStartedActivity());
        assertEquals(View.VISIBLE, reconnect.getVisibility());

        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Within one idle second after connecting, the offline views must be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, reconnect.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_internet_text).getVisibility());

        Intent next = runUntilNextScreen();
        assertEquals(LaunchScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("Third", TestApp.preferences().getString("app_03_name", null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // LaunchScreen must open only once, even after recovering from offline.
        assertNull("LaunchScreen is opened once", shadowOf(application).getNextStartedActivity());
    }
}
