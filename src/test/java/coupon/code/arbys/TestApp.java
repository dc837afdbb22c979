package coupon.code.arbys;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import coupon.code.arbys._utilities.ThemesHelper;
import coupon.code.arbys._utilities.UtilitiesHelper;
import coupon.code.arbys.database.CodeItem;
import coupon.code.arbys.database.DatabaseHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Shared steps of the tests: fresh singletons, the remote database file, and waiting for work
 * that runs on background threads (AsyncTask) and then on the main looper.
 */
final class TestApp {

    private TestApp() {
    }

    /**
     * The singletons keep the first context they get; each test's application is a new one.
     */
    static void reset() {
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ThemesHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(UtilitiesHelper.class, "mInstance", null);
        System.clearProperty("firebase.database.file");
    }

    /**
     * Points the remote database at a new file that holds json.
     */
    static void remoteDatabase(String json) throws Exception {
        File file = File.createTempFile("database", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database.file", file.getPath());
    }

    static void runUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("condition not met in time", condition.call());
    }

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static DatabaseHelper database() {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    static CodeItem code(String detail, String code, String deal, String basket) {
        CodeItem item = new CodeItem();
        item.setDetail(detail);
        item.setCode(code);
        item.setDeal(deal);
        item.setBasket(basket);
        item.setUsed(10);
        item.setLiked(5);
        item.setStatus("Verified");
        item.setSuccess("90%");
        item.setWorked("today");
        item.setExpiration("2027-01-01");
        return item;
    }
}
