/*
 * Builds a dialog that shows one code's detail, code, status, success, worked and expiration
 * lines, all tinted with a caller-given foreground color over a caller-given background color.
 * newInstance packs the position, type, item and both colors into the arguments bundle, and
 * onCreateView reads them back, so the dialog needs no other state to be rebuilt. The single
 * button's label depends on type: the exact string "cart" gives the remove label and anything else
 * the add label. Either way, a click hands the same position and type to the host activity's
 * OnCodeAdd and then closes the dialog.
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
import coupon.code.arbys.database.CodeItem;

/**
 * Shows one code with its details. Its button moves the item into the cart, or out of it when
 * type is "cart", through the host activity's OnCodeAdd.
 */
public class DialogCode extends DialogFragment {

    /**
     * The activity hosting the dialog must implement this, because the click handler casts
     * getActivity() to it and any other host fails there with a ClassCastException.
     */
    public interface OnCodeAddListener {
        void OnCodeAdd(int position, String type);
    }

    /**
     * Values go into the arguments Bundle and not into fields, since a fragment the framework
     * recreates gets back only its arguments. Both colors are strings that Color.parseColor reads
     * later, such as "#FFFFFF".
     */
    public static DialogCode newInstance(int position, String type, CodeItem item, String backgroundColor, String foregroundColor) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("type", type);
        args.putParcelable("item", item);
        args.putString("background_color", backgroundColor);
        args.putString("foreground_color", foregroundColor);

        DialogCode dialog = new DialogCode();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_code, container, false);

        final int position = getArguments().getInt("position");
        final String type = getArguments().getString("type");
        CodeItem item = getArguments().getParcelable("item");
        String backgroundColor = getArguments().getString("background_color");
        String foregroundColor = getArguments().getString("foreground_color");

        // Color.parseColor throws IllegalArgumentException for a string it does not recognize, so
        // bad color arguments fail here while the view is built.
        view.setBackgroundColor(Color.parseColor(backgroundColor));

        setText(view, R.id.detail, item.getDetail(), foregroundColor);
        setText(view, R.id.code, item.getCode(), foregroundColor);
        setText(view, R.id.status, getString(R.string.status) + ": " + item.getStatus(), foregroundColor);
        setText(view, R.id.success, getString(R.string.success) + ": " + item.getSuccess(), foregroundColor);
        setText(view, R.id.worked, getString(R.string.worked) + ": " + item.getWorked(), foregroundColor);
        setText(view, R.id.expiration, getString(R.string.expiration) + ": " + item.getExpiration(), foregroundColor);

        // The equals call is made on type, so a null type throws here.
        TextView codeButton = setText(view, R.id.code_button,
                getString(type.equals("cart") ? R.string.remove_from_cart : R.string.add_to_cart), foregroundColor);
        codeButton.setBackground(ThemesHelper.getInstance(getActivity())
                .getColorStateListDrawable(false, foregroundColor, backgroundColor));
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnCodeAddListener) getActivity()).OnCodeAdd(position, type);
                // Closes only after the host has handled the position and type, both captured as
                // finals when the view was built.
                dismiss();
            }
        });

        return view;
    }

    /**
     * Sets the text and text color on the view found by id and returns it, so the caller can go on
     * styling it as a button.
     */
    private static TextView setText(View view, int id, String text, String color) {
        TextView textView = view.findViewById(id);
        textView.setText(text);
        textView.setTextColor(Color.parseColor(color));
        return textView;
    }
}
