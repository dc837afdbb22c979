/*
 * Shows caller-given text in caller-given colors and asks for yes or no. newInstance stores the
 * text and both color strings in the arguments bundle. onCreateView reads them, tints the text and
 * both buttons, and gives the buttons the same pressed-state background from ThemesHelper. Yes
 * calls the host activity's onWarningButtonClick and then dismisses, while no only dismisses and
 * tells the host nothing.
 */
package coupon.code.arbys._utilities;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import coupon.code.arbys.R;

/**
 * Asks to confirm text. "yes" calls the host activity's onWarningButtonClick, "no" only closes.
 */
public class DialogWarning extends DialogFragment {

    /**
     * The hosting activity must implement this, since the yes handler casts getActivity() to it.
     */
    public interface OnWarningListener {
        void onWarningButtonClick();
    }

    public static DialogWarning newInstance(String text, String backgroundColor, String foregroundColor) {
        Bundle args = new Bundle();
        args.putString("text", text);
        args.putString("background_color", backgroundColor);
        args.putString("foreground_color", foregroundColor);

        DialogWarning dialog = new DialogWarning();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_warning, container, false);

        String backgroundColor = getArguments().getString("background_color");
        String foregroundColor = getArguments().getString("foreground_color");
        ThemesHelper themesHelper = ThemesHelper.getInstance(getActivity());

        // Color.parseColor throws IllegalArgumentException on an unrecognized color string, so bad
        // arguments fail while the view is built.
        view.setBackgroundColor(Color.parseColor(backgroundColor));

        TextView warningText = view.findViewById(R.id.warning_text);
        warningText.setText(getArguments().getString("text"));
        warningText.setTextColor(Color.parseColor(foregroundColor));

        TextView yesButton = view.findViewById(R.id.yes_button);
        yesButton.setTextColor(Color.parseColor(foregroundColor));
        yesButton.setBackground(themesHelper.getColorStateListDrawable(false, foregroundColor, backgroundColor));
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnWarningListener) getActivity()).onWarningButtonClick();
                // Dismisses after the host callback, so the host's action runs while the dialog is
                // still attached.
                dismiss();
            }
        });

        TextView noButton = view.findViewById(R.id.no_button);
        noButton.setTextColor(Color.parseColor(foregroundColor));
        noButton.setBackground(themesHelper.getColorStateListDrawable(false, foregroundColor, backgroundColor));
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no callback here, so the host cannot tell a refusal apart from any
                // other close.
                dismiss();
            }
        });

        return view;
    }
}
