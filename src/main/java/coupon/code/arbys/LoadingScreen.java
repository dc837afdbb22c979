/*
 * Waits for three remote database nodes (apps, codes and settings) to report, then opens the
 * launch screen. Settings and app entries go into default shared preferences; when a read is
 * cancelled, string-resource values are written instead. Codes replace the online rows in the
 * local database through a background task. A handler-driven poller checks the three flags every
 * 100 ms. While offline, it checks connectivity every second and restarts loading when the
 * connection returns.
 */
package coupon.code.arbys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import coupon.code.arbys._utilities.ThemesHelper;
import coupon.code.arbys._utilities.UtilitiesHelper;
import coupon.code.arbys._utilities.models.AppItem;
import coupon.code.arbys._utilities.models.SettingsItem;
import coupon.code.arbys.database.CodeItem;
import coupon.code.arbys.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class LoadingScreen extends AppCompatActivity {

    private TextView noInternetTextView, reconnectButton;
    private UtilitiesHelper utilitiesHelper;
    /**
     * The listeners and the poller share these flags. The three loaded flags only ever turn true.
     * noInternet switches the poller between waiting for data and waiting for the network.
     * dataLoadStarted stays true once loadData has run, which tells onResume whether to start
     * loading or only repost the poller.
     */
    private boolean appsLoaded, codesLoaded, settingsLoaded, noInternet, dataLoadStarted;
    private DatabaseHelper databaseHelper;
    /**
     * Each codes reading replaces this with a new list, and each background task keeps a reference
     * to the list it was built with.
     */
    private List<CodeItem> couponsList = new ArrayList<>();
    private SharedPreferences sp;

    private Handler loadingHandler;
    /**
     * Runs on the main thread through loadingHandler and reposts itself until it opens the launch
     * screen or hands off to loadData. The delay is 100 ms while loading and 1000 ms while
     * offline.
     */
    private Runnable refreshDataThread = new Runnable() {
        public void run() {
            if (!noInternet) {
                // All three flags must be true. For example, with apps and settings done but the
                // codes task still writing, it keeps polling every 100 ms.
                if (appsLoaded && codesLoaded && settingsLoaded) {
                    Intent intent = new Intent(LoadingScreen.this, LaunchScreen.class);
                    startActivity(intent);
                    finish();
                } else {
                    loadingHandler.postDelayed(this, 100);
                }
            } else {
                // It does not repost itself here, because loadData clears noInternet and posts
                // this runnable again.
                if (utilitiesHelper.haveNetworkConnection()) {
                    loadData();
                } else {
                    loadingHandler.postDelayed(this, 1000);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_screen);

        // Locking the current orientation stops a rotation from recreating the activity mid-load,
        // which would run onCreate again and register a second set of listeners.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        ThemesHelper themesHelper = ThemesHelper.getInstance(this);

        utilitiesHelper = UtilitiesHelper.getInstance(this);
        databaseHelper = DatabaseHelper.getInstance(this);
        // Created on the main thread, so the poller and its reposts run there, as do the database
        // callbacks and onPostExecute that set the flags.
        loadingHandler = new Handler();

        String background_color = getString(R.string.background_color);
        String foreground_color = getString(R.string.foreground_color);
        String warning_color = getString(R.string.warning_color);

        getWindow().getDecorView().setBackgroundColor(Color.parseColor(background_color));

        ((TextView) findViewById(R.id.name)).setTextColor(Color.parseColor(foreground_color));
        ((TextView) findViewById(R.id.loading_text)).setTextColor(Color.parseColor(foreground_color));
        ((TextView) findViewById(R.id.loading_text_dots)).setTextColor(Color.parseColor(foreground_color));
        noInternetTextView = findViewById(R.id.no_internet_text);
        noInternetTextView.setTextColor(Color.parseColor(warning_color));
        reconnectButton = findViewById(R.id.reconnect_button);
        reconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings. Nothing else is needed on return, because the
                // offline poller notices when a connection comes back.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        // Gives the button the same rounded, ripple-wrapped outline as the launch screen buttons
        // from API 21, and a theme state-list drawable before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(themesHelper.dpToPixels(6));
            drawable.setStroke(themesHelper.dpToPixels(1), Color.parseColor(foreground_color));
            drawable.setColor(Color.parseColor(background_color));
            RippleDrawable background = new RippleDrawable(themesHelper.getColorStateList(80, foreground_color, background_color), drawable, null);
            reconnectButton.setBackground(background);
        } else {
            reconnectButton.setBackground(themesHelper.getColorStateListDrawable(false, foreground_color, background_color));
        }

        ProgressBar spinner = findViewById(R.id.spinner);
        // mutate gives this spinner its own drawable state, so the multiply filter does not tint
        // other views that share the same drawable.
        spinner.getIndeterminateDrawable().mutate().setColorFilter(Color.parseColor(foreground_color), PorterDuff.Mode.MULTIPLY);

        // Must be assigned before loadData runs below, since its listeners write to these
        // preferences.
        sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (utilitiesHelper.haveNetworkConnection()) {
            loadData();
        } else {
            showReconnect();
        }

    }

    @Override
    public void onPause() {
        // Stops the poller while paused so it cannot open the launch screen from the background.
        // The listeners and the codes task keep running and setting their flags, and the poller
        // reads them once onResume posts it again.
        loadingHandler.removeCallbacks(refreshDataThread);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!dataLoadStarted) {
            if (utilitiesHelper.haveNetworkConnection()) {
                loadData();
            } else {
                showReconnect();
            }
        } else {
            // onPause removed the poller: it starts again, once, so the screen still moves on.
            loadingHandler.removeCallbacks(refreshDataThread);
            loadingHandler.postDelayed(refreshDataThread, 0);
        }
    }

    public void loadData() {
        // Sets the start flag and clears offline mode before posting the poller, so its first run,
        // with no delay, takes the waiting-for-data branch.
        dataLoadStarted = true;
        noInternet = false;
        noInternetTextView.setVisibility(View.GONE);
        reconnectButton.setVisibility(View.GONE);

        if (loadingHandler != null) {
            loadingHandler.postDelayed(refreshDataThread, 0);
        }

        // Value listeners fire on the first read and again on each later change. Each item's id
        // prefixes three keys: an item with id app_03 writes app_03_name, app_03_icon and
        // app_03_url. These are the same keys the cancellation fallback fills from resources for
        // app_01 to app_06.
        UtilitiesHelper.getDatabase().getReference("apps").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot ds) {
                for (DataSnapshot snapshot : ds.getChildren()) {
                    AppItem item = snapshot.getValue(AppItem.class);

                    sp.edit().putString(item.getId() + "_name", item.getName()).apply();
                    sp.edit().putString(item.getId() + "_icon", item.getIcon()).apply();
                    sp.edit().putString(item.getId() + "_url", item.getUrl()).apply();
                }

                appsLoaded = true;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                sp.edit().putString("app_01_name", getString(R.string.app_01_name)).apply();
                sp.edit().putString("app_01_icon", getString(R.string.app_01_icon)).apply();
                sp.edit().putString("app_01_url", getString(R.string.app_01_url)).apply();

                sp.edit().putString("app_02_name", getString(R.string.app_02_name)).apply();
                sp.edit().putString("app_02_icon", getString(R.string.app_02_icon)).apply();
                sp.edit().putString("app_02_url", getString(R.string.app_02_url)).apply();

                sp.edit().putString("app_03_name", getString(R.string.app_03_name)).apply();
                sp.edit().putString("app_03_icon", getString(R.string.app_03_icon)).apply();
                sp.edit().putString("app_03_url", getString(R.string.app_03_url)).apply();

                sp.edit().putString("app_04_name", getString(R.string.app_04_name)).apply();
                sp.edit().putString("app_04_icon", getString(R.string.app_04_icon)).apply();
                sp.edit().putString("app_04_url", getString(R.string.app_04_url)).apply();

                sp.edit().putString("app_05_name", getString(R.string.app_05_name)).apply();
                sp.edit().putString("app_05_icon", getString(R.string.app_05_icon)).apply();
                sp.edit().putString("app_05_url", getString(R.string.app_05_url)).apply();

                sp.edit().putString("app_06_name", getString(R.string.app_06_name)).apply();
                sp.edit().putString("app_06_icon", getString(R.string.app_06_icon)).apply();
                sp.edit().putString("app_06_url", getString(R.string.app_06_url)).apply();

                appsLoaded = true;
            }
        });
        UtilitiesHelper.getDatabase().getReference("codes").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot ds) {
                // Stored online codes are cleared before the fresh list is inserted, and each new
                // item is stored with basket "no". Each reading fills a new list, so an earlier
                // write still running keeps its own.
                databaseHelper.deleteOnlineCodes();
                couponsList = new ArrayList<>();

                for (DataSnapshot snapshot : ds.getChildren()) {
                    CodeItem item = snapshot.getValue(CodeItem.class);
                    item.setBasket("no");
                    couponsList.add(item);
                }

                // codesLoaded is set only in the task's onPostExecute, so the poller waits for the
                // database write to finish, not just the download.
                new RefreshDataAsyncTask().execute();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read leaves the stored codes unchanged and only lets loading finish.
                codesLoaded = true;
            }
        });
        UtilitiesHelper.getDatabase().getReference("settings").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot ds) {
                // Each settings entry becomes one preference keyed by its name; this is how
                // show_ads and the ad and banner IDs reach the launch screen. Names outside the
                // fallback list are stored as well.
                for (DataSnapshot snapshot : ds.getChildren()) {
                    SettingsItem item = snapshot.getValue(SettingsItem.class);

                    sp.edit().putString(item.getName(), item.getValue()).apply();
                }

                settingsLoaded = true;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Writes the keys the ad screens read, taking each value from string resources.
                sp.edit().putString("show_ads", getString(R.string.show_ads)).apply();
                sp.edit().putString("show_more_apps", getString(R.string.show_more_apps)).apply();
                sp.edit().putString("start_app_id", getString(R.string.start_app_id)).apply();
                sp.edit().putString("admob_app_id", getString(R.string.admob_app_id)).apply();
                sp.edit().putString("banner_launch_screen_id", getString(R.string.banner_launch_screen_id)).apply();
                sp.edit().putString("banner_about_us_screen_id", getString(R.string.banner_about_us_screen_id)).apply();
                sp.edit().putString("banner_store_screen_id", getString(R.string.banner_store_screen_id)).apply();
                sp.edit().putString("interstitial_id", getString(R.string.interstitial_id)).apply();

                settingsLoaded = true;
            }
        });

    }

    /**
     * Shows the offline message and button and switches the poller to connectivity checks every
     * second.
     */
    public void showReconnect() {
        noInternet = true;
        noInternetTextView.setVisibility(View.VISIBLE);
        reconnectButton.setVisibility(View.VISIBLE);

        // onCreate and the first onResume both come here when offline: one poller is enough.
        loadingHandler.removeCallbacks(refreshDataThread);
        loadingHandler.postDelayed(refreshDataThread, 1000);
    }

    private class RefreshDataAsyncTask extends AsyncTask<Void, Integer, String> {

        /**
         * Captured when the task is constructed, right after the list is filled. A later reading
         * that replaces couponsList does not change what this task writes.
         */
        List<CodeItem> codesList = couponsList;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread and hands createCodes the whole list from one reading.
            databaseHelper.createCodes(codesList);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, where the poller reads this flag.
            codesLoaded = true;
        }
    }

}
