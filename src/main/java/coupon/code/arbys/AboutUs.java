/*
 * Shows an about screen styled with two colour strings, with an optional banner ad, six "more
 * apps" buttons that open store pages, and a continue button that leads to StoreScreen through an
 * interstitial ad. onCreate builds everything, reading ad unit IDs, app names, store IDs and icon
 * URLs from default preferences under fixed keys, with string resources as fallbacks. The continue
 * tap and the interstitial's listener share the restartAd flag. A tap on a loaded ad shows it;
 * otherwise the tap sets the flag and reloads, and the listener then shows the ad or, on failure,
 * moves on. App icons are fetched by a background task once the buttons exist, and the back key
 * opens a rate dialog whose exit callback finishes the activity.
 */
package coupon.code.arbys;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import coupon.code.arbys._utilities.DialogRate;
import coupon.code.arbys._utilities.ThemesHelper;
import coupon.code.arbys._utilities.UtilitiesHelper;

import java.io.InputStream;
import java.net.URL;

public class AboutUs extends AppCompatActivity implements DialogRate.OnRateExitListener {

    /**
     * Every lookup passes a string resource as its default, so a value stored under the same key
     * takes precedence over the resource.
     */
    private SharedPreferences preferences;
    /**
     * Expected in "#RRGGBB" form, because several lines drop the leading '#' and prepend two alpha
     * digits; a value that already carries alpha would give a string Color.parseColor rejects.
     */
    private String backgroundColor;
    private String foregroundColor;

    /**
     * Held as fields rather than locals because LoadIconsAsyncTask sets their bitmaps after
     * onCreate has returned.
     */
    private ImageView appOneButton;
    private ImageView appTwoButton;
    private ImageView appThreeButton;
    private ImageView appFourButton;
    private ImageView appFiveButton;
    private ImageView appSixButton;

    private InterstitialAd mInterstitialAd;
    private AdView adView;
    /**
     * True once the user has tapped continue while no interstitial was ready; the listener uses it
     * to decide whether a finished load is shown and whether a failed load navigates away.
     */
    private boolean restartAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us_screen);

        final UtilitiesHelper utilitiesHelper = UtilitiesHelper.getInstance(this);
        final ThemesHelper themesHelper = ThemesHelper.getInstance(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        backgroundColor = getString(R.string.background_color);
        foregroundColor = getString(R.string.foreground_color);

        // The banner is built only when "show_ads" is "yes", which is also the default when the
        // key is unset; otherwise adView stays null, and the lifecycle methods check for that.
        if (preferences.getString("show_ads", "yes").equals("yes")) {
            String bannerAdId = preferences.getString("banner_about_us_screen_id", getString(R.string.banner_about_us_screen_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            View layout = findViewById(R.id.ad_layout);
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(bannerAdId);
            ((RelativeLayout) layout).addView(adView);
            adView.loadAd(adRequest);
        }

        String interstitialAdId = preferences.getString("interstitial_id", getString(R.string.interstitial_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(interstitialAdId);
        // The interstitial is requested as soon as the screen is created, before any tap, so a
        // quick load lets the first tap show it directly.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Without this check a preloaded ad would pop up unprompted; it is shown here only
                // after a tap that found no ad ready.
                if (restartAd) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Intent intent = new Intent(AboutUs.this, StoreScreen.class);
                // Finishing before starting StoreScreen takes this screen off the back stack, so
                // back from the store screen does not return here.
                finish();
                startActivity(intent);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Only a tap that waits for this ad moves on; a failed load before the tap waits
                // for the button.
                if (restartAd) {
                    Intent intent = new Intent(AboutUs.this, StoreScreen.class);
                    finish();
                    startActivity(intent);
                }
            }
        });

        // Status bar area gets the background color at 0x40 alpha
        View view = findViewById(R.id.status);
        // For example, a background of "#1A2B3C" becomes "#401A2B3C", the same colour at about a
        // quarter opacity.
        view.setBackgroundColor(Color.parseColor("#40" + backgroundColor.substring(1)));
        // Both status views are sized to the status bar height that UtilitiesHelper reports.
        view.getLayoutParams().height = utilitiesHelper.getStatusBarHeight();
        view = findViewById(R.id.status_tint);
        view.getLayoutParams().height = utilitiesHelper.getStatusBarHeight();
        getWindow().getDecorView().setBackgroundColor(Color.parseColor(backgroundColor));

        TextView aboutText = findViewById(R.id.about_text);
        aboutText.setTextColor(Color.parseColor(foregroundColor));

        final TextView continueButton = findViewById(R.id.continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the preloaded ad is ready it is shown, and closing it leads on to
                // StoreScreen. If not, the flag is set and a new request is made, so navigation
                // waits for onAdLoaded or onAdFailedToLoad.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    restartAd = true;
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            }
        });

        LinearLayout buttonsOne = findViewById(R.id.buttons_one);
        // The button rows and the "more apps" header take the foreground colour, and the header
        // text and separator take the background colour, inverting the scheme of the rest of the
        // screen.
        buttonsOne.setBackgroundColor(Color.parseColor(foregroundColor));

        LinearLayout buttonsTwo = findViewById(R.id.buttons_two);
        buttonsTwo.setBackgroundColor(Color.parseColor(foregroundColor));

        View separator = findViewById(R.id.separator);
        separator.setBackgroundColor(Color.parseColor(backgroundColor));

        TextView moreApps = findViewById(R.id.more_apps);
        moreApps.setBackgroundColor(Color.parseColor(foregroundColor));
        moreApps.setTextColor(Color.parseColor(backgroundColor));

        TextView appOneName = findViewById(R.id.app_one_name);
        // Each of the six names follows the same key pattern, "app_0N_name", with a matching
        // string resource as the default.
        appOneName.setText(preferences.getString("app_01_name", getString(R.string.app_01_name)));

        TextView appTwoName = findViewById(R.id.app_two_name);
        appTwoName.setText(preferences.getString("app_02_name", getString(R.string.app_02_name)));

        TextView appThreeName = findViewById(R.id.app_three_name);
        appThreeName.setText(preferences.getString("app_03_name", getString(R.string.app_03_name)));

        TextView appFourName = findViewById(R.id.app_four_name);
        appFourName.setText(preferences.getString("app_04_name", getString(R.string.app_04_name)));

        TextView appFiveName = findViewById(R.id.app_five_name);
        appFiveName.setText(preferences.getString("app_05_name", getString(R.string.app_05_name)));

        TextView appSixName = findViewById(R.id.app_six_name);
        appSixName.setText(preferences.getString("app_06_name", getString(R.string.app_06_name)));

        appOneButton = findViewById(R.id.app_one);
        appOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value is passed to openStore as a package ID, not as a full link.
                openStore(preferences.getString("app_01_url", getString(R.string.app_01_url)));
            }
        });

        appTwoButton = findViewById(R.id.app_two);
        appTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore(preferences.getString("app_02_url", getString(R.string.app_02_url)));
            }
        });

        appThreeButton = findViewById(R.id.app_three);
        appThreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore(preferences.getString("app_03_url", getString(R.string.app_03_url)));
            }
        });

        appFourButton = findViewById(R.id.app_four);
        appFourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore(preferences.getString("app_04_url", getString(R.string.app_04_url)));
            }
        });

        appFiveButton = findViewById(R.id.app_five);
        appFiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore(preferences.getString("app_05_url", getString(R.string.app_05_url)));
            }
        });

        appSixButton = findViewById(R.id.app_six);
        appSixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore(preferences.getString("app_06_url", getString(R.string.app_06_url)));
            }
        });

        // RippleDrawable exists only from API 21. Its content is a rounded rectangle with 6 dp
        // corners and a 1 dp foreground outline over the background fill. Older devices get a
        // state-list drawable from ThemesHelper instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable drawableInvisible = new GradientDrawable();
            drawableInvisible.setCornerRadius(themesHelper.dpToPixels(6));
            drawableInvisible.setStroke(themesHelper.dpToPixels(1), Color.parseColor(foregroundColor));
            drawableInvisible.setColor(Color.parseColor(backgroundColor));
            continueButton.setBackground(new RippleDrawable(themesHelper.getColorStateList(80, foregroundColor, backgroundColor), drawableInvisible, null));
        } else {
            continueButton.setBackground(themesHelper.getColorStateListDrawable(false, foregroundColor, backgroundColor));
        }

        // Any value other than "yes" hides both button rows, the header and the separator
        // together; "yes" is the default when unset.
        if (preferences.getString("show_more_apps", "yes").equals("yes")) {
            buttonsOne.setVisibility(View.VISIBLE);
            buttonsTwo.setVisibility(View.VISIBLE);
            moreApps.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
        } else {
            buttonsOne.setVisibility(View.GONE);
            buttonsTwo.setVisibility(View.GONE);
            moreApps.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }

        // Started last, after all six button fields are assigned, because onPostExecute writes to
        // them.
        new LoadIconsAsyncTask().execute();
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume; it is
        // skipped when ads are disabled and adView is null.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner before the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; only the rate dialog's exit callback finishes
        // it.
        showRateDialog();
    }

    private void showRateDialog() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Any dialog already added under the same tag is removed in the same transaction, so
        // repeated back presses show a single dialog.
        Fragment prev = getFragmentManager().findFragmentByTag("RateDialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        // Adding the transaction to the back stack lets a back press pop the dialog.
        transaction.addToBackStack(null);
        DialogRate newFragment = DialogRate.newInstance(backgroundColor, foregroundColor);
        newFragment.show(transaction, "RateDialog");
    }

    /**
     * Builds a separate interstitial with its own listener that shows the ad as soon as it loads.
     * It opens StoreScreen when the ad is closed or fails to load, without finishing this
     * activity.
     */
    private void showInterstitialAd() {
        String interstitialAdId = preferences.getString("interstitial_id", getString(R.string.interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(interstitialAdId);
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Intent intent = new Intent(AboutUs.this, StoreScreen.class);
                startActivity(intent);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Intent intent = new Intent(AboutUs.this, StoreScreen.class);
                startActivity(intent);
            }
        });
    }

    private void openStore(String appId) {
        Intent goToStoreIntent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
        goToStoreIntent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
        goToStoreIntent.setData(Uri.parse("market://details?id=" + appId));
        startActivity(goToStoreIntent);
    }

    @Override
    public void onRateExit() {
        // Called through DialogRate.OnRateExitListener when the rate dialog exits, ending this
        // screen.
        finish();
    }

    // Downloads the icons of the listed apps and shows them on the buttons
    private class LoadIconsAsyncTask extends AsyncTask<Void, Integer, String> {

        /**
         * Written on the background thread in doInBackground and read in onPostExecute; AsyncTask
         * runs these steps in order, so the main thread sees the decoded values.
         */
        Bitmap iconOne;
        Bitmap iconTwo;
        Bitmap iconThree;
        Bitmap iconFour;
        Bitmap iconFive;
        Bitmap iconSix;

        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(Void... arg0) {
            try {
                try (InputStream stream = new URL(preferences.getString("app_01_icon", getString(R.string.app_01_icon))).openStream()) {
                    iconOne = BitmapFactory.decodeStream(stream);
                }
                try (InputStream stream = new URL(preferences.getString("app_02_icon", getString(R.string.app_02_icon))).openStream()) {
                    iconTwo = BitmapFactory.decodeStream(stream);
                }
                try (InputStream stream = new URL(preferences.getString("app_03_icon", getString(R.string.app_03_icon))).openStream()) {
                    iconThree = BitmapFactory.decodeStream(stream);
                }
                try (InputStream stream = new URL(preferences.getString("app_04_icon", getString(R.string.app_04_icon))).openStream()) {
                    iconFour = BitmapFactory.decodeStream(stream);
                }
                try (InputStream stream = new URL(preferences.getString("app_05_icon", getString(R.string.app_05_icon))).openStream()) {
                    iconFive = BitmapFactory.decodeStream(stream);
                }
                try (InputStream stream = new URL(preferences.getString("app_06_icon", getString(R.string.app_06_icon))).openStream()) {
                    iconSix = BitmapFactory.decodeStream(stream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is unused; onPostExecute ignores its argument.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the views can be touched here; a null bitmap leaves its
            // button without an image.
            appOneButton.setImageBitmap(iconOne);
            appTwoButton.setImageBitmap(iconTwo);
            appThreeButton.setImageBitmap(iconThree);
            appFourButton.setImageBitmap(iconFour);
            appFiveButton.setImageBitmap(iconFive);
            appSixButton.setImageBitmap(iconSix);
        }
    }
}
