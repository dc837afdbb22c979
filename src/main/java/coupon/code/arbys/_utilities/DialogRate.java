/*
 * Shows a rating prompt in caller-given colors, with one button that opens this app's store
 * listing and one that hands control to the host activity's onRateExit. newInstance stores the two
 * color strings in the arguments bundle, and onCreateView reads them back. Both buttons get the
 * same pressed-state background from the shared ThemesHelper. The rate button tries a market: link
 * first, falls back to a web link when no activity answers, and then dismisses. The exit button
 * leaves dismissal to the host.
 */
package coupon.code.arbys._utilities;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import coupon.code.arbys.R;

/**
 * Asks for a rating. "rate" opens this app's store page, "exit" calls the host activity's
 * onRateExit.
 */
public class DialogRate extends DialogFragment {

    /**
     * The host activity must implement this, since the exit click casts getActivity() to it.
     */
    public interface OnRateExitListener {
        void onRateExit();
    }

    public static DialogRate newInstance(String backgroundColor, String foregroundColor) {
        Bundle args = new Bundle();
        args.putString("background_color", backgroundColor);
        args.putString("foreground_color", foregroundColor);

        DialogRate dialog = new DialogRate();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rate, container, false);

        String backgroundColor = getArguments().getString("background_color");
        String foregroundColor = getArguments().getString("foreground_color");
        // A single helper instance builds the background drawable for both buttons.
        ThemesHelper themesHelper = ThemesHelper.getInstance(getActivity());

        view.setBackgroundColor(Color.parseColor(backgroundColor));
        ((TextView) view.findViewById(R.id.rate_text)).setTextColor(Color.parseColor(foregroundColor));

        TextView rateButton = view.findViewById(R.id.rate_button);
        rateButton.setTextColor(Color.parseColor(foregroundColor));
        rateButton.setBackground(themesHelper.getColorStateListDrawable(false, foregroundColor, backgroundColor));
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = getActivity().getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    // Reached only when no activity handles the market: URI. The same package id
                    // then goes into a web link, which a browser can open.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
                // Dismisses after either start, so the prompt is gone when the user comes back.
                dismiss();
            }
        });

        // Unlike the rate button, this button does not call dismiss, so what happens next is up to
        // onRateExit.
        TextView exitButton = view.findViewById(R.id.exit_button);
        exitButton.setTextColor(Color.parseColor(foregroundColor));
        exitButton.setBackground(themesHelper.getColorStateListDrawable(false, foregroundColor, backgroundColor));
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnRateExitListener) getActivity()).onRateExit();
            }
        });

        return view;
    }
}
