package coupon.code.arbys._utilities;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.database.FirebaseDatabase;

import coupon.code.arbys.R;

/**
 * Holds one shared instance; every later getInstance call returns it, whatever context is passed.
 */
public class UtilitiesHelper extends ContextWrapper {

    private static UtilitiesHelper mInstance;

    private UtilitiesHelper(Context base) {
        super(base);
    }

    /**
     * Only the first call's context is used, as with ThemesHelper.
     */
    public static UtilitiesHelper getInstance(Context base) {
        if (mInstance == null) {
            mInstance = new UtilitiesHelper(base);
        }
        return mInstance;
    }

    /**
     * The one database instance that every remote read goes through.
     */
    public static FirebaseDatabase getDatabase() {
        return FirebaseDatabase.getInstance();
    }

    /**
     * Height of the platform's status bar in pixels, or 0 when the platform has no such dimen.
     */
    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public boolean haveNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Offers the app's store link to any app that takes plain text. The context may be the
     * application's, so the chooser starts in a new task.
     */
    public void shareApplication(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text,
                "http://play.google.com/store/apps/details?id=" + context.getPackageName()));

        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_button));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
