/*
 * Shows the screen that follows loading. It can start two ad SDKs and a banner, sizes a status-bar
 * spacer, and wires three outlined buttons to rate the app, share it and move on. Ad settings come
 * from default shared preferences, with string resources as the fallback. The banner view is
 * created only when ads are on, so each lifecycle override checks it for null first.
 */
package coupon.code.arbys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import coupon.code.arbys._utilities.ThemesHelper;
import coupon.code.arbys._utilities.UtilitiesHelper;

public class LaunchScreen extends AppCompatActivity {

    /**
     * Stays null unless show_ads was "yes" in onCreate.
     */
    private AdView adView;
    private UtilitiesHelper utilitiesHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Only the exact string "yes" turns ads on. A missing key counts as "yes", but "Yes", "no"
        // or any other value skips both SDK setups and the banner.
        if (sp.getString("show_ads", "yes").equals("yes")) {
            StartAppSDK.init(this, sp.getString("start_app_id", getString(R.string.start_app_id)), true);
        }

        setContentView(R.layout.activity_launch_screen);

        if (sp.getString("show_ads", "yes").equals("yes")) {
            // Each ID is read from preferences first and falls back to the bundled string resource
            // when the key is absent.
            MobileAds.initialize(this, sp.getString("admob_app_id", getString(R.string.admob_app_id)));

            String banner_id = sp.getString("banner_launch_screen_id", getString(R.string.banner_launch_screen_id));

            AdRequest ad_request = new AdRequest.Builder()
                    .build();

            // The ad container must be a RelativeLayout for the cast below. The banner is built in
            // code at the standard banner size and attached before the request is sent.
            View layout = findViewById(R.id.ad_layout);

            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(banner_id);
            ((RelativeLayout) layout).addView(adView);
            adView.loadAd(ad_request);
        }

        utilitiesHelper = UtilitiesHelper.getInstance(this);
        ThemesHelper themesHelper = ThemesHelper.getInstance(this);

        // Both values go through Color.parseColor, which throws IllegalArgumentException unless
        // they are color strings such as #RRGGBB or #AARRGGBB.
        final String background_color = getString(R.string.background_color);
        final String foreground_color = getString(R.string.foreground_color);

        View status_tint = findViewById(R.id.status_tint);
        // Setting the height before the first layout pass makes the spacer as tall as the status
        // bar, so the content starts below it.
        status_tint.getLayoutParams().height = utilitiesHelper.getStatusBarHeight();

        getWindow().getDecorView().setBackgroundColor(Color.parseColor(background_color));

        TextView rate_button = findViewById(R.id.rate_button);
        rate_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app through a market URI first. If no activity handles that URI,
                // the ActivityNotFoundException branch opens the web details page for the same
                // package name.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));

                // FLAG_ACTIVITY_NEW_DOCUMENT exists only from API 21, so older releases use
                // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET. In both cases NO_HISTORY drops the store
                // screen from history once the user leaves it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                } else {
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });

        TextView share_button = findViewById(R.id.share_button);
        share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utilitiesHelper.shareApplication(getApplicationContext());
            }
        });

        TextView start_text_button = findViewById(R.id.start_text_button);
        start_text_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish runs before startActivity so this screen leaves the back stack. The
                // activity stays usable until it is destroyed, so the launch still goes through.
                Intent intent = new Intent(LaunchScreen.this, AboutUs.class);
                finish();
                startActivity(intent);
            }
        });

        // Each button gets its own rounded outline with 6 dp corners, a 1 dp foreground stroke and
        // a background fill, wrapped in a ripple. The null mask bounds the ripple by that outline.
        // The buttons need separate instances because one drawable holds a single set of bounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable rate_button_background = new GradientDrawable();
            rate_button_background.setCornerRadius(themesHelper.dpToPixels(6));
            rate_button_background.setStroke(themesHelper.dpToPixels(1), Color.parseColor(foreground_color));
            rate_button_background.setColor(Color.parseColor(background_color));
            rate_button.setBackground(new RippleDrawable(themesHelper.getColorStateList(80, foreground_color, background_color), rate_button_background, null));

            GradientDrawable share_button_background = new GradientDrawable();
            share_button_background.setCornerRadius(themesHelper.dpToPixels(6));
            share_button_background.setStroke(themesHelper.dpToPixels(1), Color.parseColor(foreground_color));
            share_button_background.setColor(Color.parseColor(background_color));
            share_button.setBackground(new RippleDrawable(themesHelper.getColorStateList(80, foreground_color, background_color), share_button_background, null));

            GradientDrawable start_button_background = new GradientDrawable();
            start_button_background.setCornerRadius(themesHelper.dpToPixels(6));
            start_button_background.setStroke(themesHelper.dpToPixels(1), Color.parseColor(foreground_color));
            start_button_background.setColor(Color.parseColor(background_color));
            start_text_button.setBackground(new RippleDrawable(themesHelper.getColorStateList(80, foreground_color, background_color), start_button_background, null));
        } else {
            // RippleDrawable is unavailable before API 21, so a state-list drawable from the theme
            // helper supplies the pressed look.
            rate_button.setBackground(themesHelper.getColorStateListDrawable(false, foreground_color, background_color));
            share_button.setBackground(themesHelper.getColorStateListDrawable(false, foreground_color, background_color));
            start_text_button.setBackground(themesHelper.getColorStateListDrawable(false, foreground_color, background_color));
        }

    }

    /**
     * The banner is paused before the superclass call and resumed after it, so it runs only while
     * the activity is in the foreground.
     */
    @Override
    public void onPause() {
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
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

}
