/*
 * Feeds a RecyclerView with coupon rows built from CodeItem objects, each showing detail text, the
 * code, a usage count and a like count in two colour strings. The adapter keeps its own copy of
 * the items plus a type string, and updateList replaces both and rebinds. Clicks are forwarded to
 * the hosting context, which must implement OnItemClickListener. Each forwarded click carries the
 * row's current position, the type, and "open" for the row or "add" for the cart icon.
 */
package coupon.code.arbys;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import coupon.code.arbys._utilities.ThemesHelper;
import coupon.code.arbys.database.CodeItem;

import java.util.ArrayList;
import java.util.List;

public class CodeAdapter extends RecyclerView.Adapter<CodeAdapter.ViewHolder> {

    /**
     * The adapter's own ArrayList, filled by copying, so later changes to the caller's list show
     * only after updateList.
     */
    private List<CodeItem> list;
    private ThemesHelper themesHelper;
    private String backgroundColor;
    private String foregroundColor;
    /**
     * When it is "cart" the cart icon is shown; the value is also sent back with every click.
     */
    private String type;

    /**
     * Base holder type; onCreateViewHolder creates only the CodeViewHolder subclass.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    public interface OnItemClickListener {
        /**
         * The position comes from getAdapterPosition, so it can be RecyclerView.NO_POSITION (-1)
         * if the row is no longer bound.
         */
        void onItemClick(int position, String type, String action);
    }

    private OnItemClickListener onItemClickListener;

    public CodeAdapter(Context context, List<CodeItem> list, String type, String backgroundColor, String foregroundColor) {
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
        this.type = type;
        this.list = new ArrayList<>();
        this.list.addAll(list);
        this.themesHelper = ThemesHelper.getInstance(context);
        try {
            // The context has to be the click listener; a failed cast is rethrown with a message
            // naming that requirement.
            onItemClickListener = (OnItemClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement OnItemClickListener.");
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_code, parent, false);
        return new CodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder genericHolder, final int position) {
        // This cast holds because onCreateViewHolder always returns a CodeViewHolder and
        // getItemViewType always returns 0.
        final CodeViewHolder holder = (CodeViewHolder) genericHolder;

        CodeItem item = list.get(position);
        holder.name.setText(item.getDetail());
        holder.name.setTextColor(Color.parseColor(foregroundColor));
        holder.codeText.setText(item.getCode());
        holder.codeText.setTextColor(Color.parseColor(foregroundColor));
        // The code box is the background colour with a 1 dp foreground outline and 6 dp corners.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(themesHelper.dpToPixels(6));
        drawable.setStroke(themesHelper.dpToPixels(1), Color.parseColor(foregroundColor));
        drawable.setColor(Color.parseColor(backgroundColor));
        holder.codeText.setBackground(drawable);
        // Two equal colours turn the gradient into a solid foreground fill, which gives the
        // overlay rounded corners.
        int[] colors = {Color.parseColor(foregroundColor), Color.parseColor(foregroundColor)};
        GradientDrawable drawableTwo = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawableTwo.setCornerRadius(themesHelper.dpToPixels(6));
        holder.overlayText.setTextColor(Color.parseColor(backgroundColor));
        holder.overlayText.setBackground(drawableTwo);
        // mutate gives this view its own drawable state, so the MULTIPLY tint does not spread to
        // other rows that share the same resource.
        holder.statisticsIcon.getDrawable().mutate().setColorFilter(Color.parseColor(foregroundColor), PorterDuff.Mode.MULTIPLY);
        // A used count of 12 gives the text "12 People Used"; likes follow the same pattern with "
        // Likes".
        holder.statisticsText.setText(item.getUsed() + " People Used");
        holder.statisticsText.setTextColor(Color.parseColor(foregroundColor));
        holder.likeIcon.getDrawable().mutate().setColorFilter(Color.parseColor(foregroundColor), PorterDuff.Mode.MULTIPLY);
        holder.likeText.setText(item.getLiked() + " Likes");
        holder.likeText.setTextColor(Color.parseColor(foregroundColor));
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time instead of using the bound position, so it
                // stays correct if rows were inserted or moved since binding.
                onItemClickListener.onItemClick(holder.getAdapterPosition(), type, "open");
            }
        });
        // Holders are reused between positions, so every bind resets the row to enabled.
        holder.layout.setEnabled(true);

        if (type.equals("cart")) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        holder.icon.getDrawable().mutate().setColorFilter(Color.parseColor(foregroundColor), PorterDuff.Mode.MULTIPLY);
        // The listener is set even when the icon is GONE; a view that is gone receives no taps.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(holder.getAdapterPosition(), type, "add");
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable drawableInvisible = new GradientDrawable();
            drawableInvisible.setCornerRadius(themesHelper.dpToPixels(6));
            drawableInvisible.setStroke(themesHelper.dpToPixels(1), Color.parseColor(foregroundColor));
            drawableInvisible.setColor(Color.parseColor(backgroundColor));
            // The ripple colour is the foreground at alpha 0x80; "#FFFFFF" becomes "#80FFFFFF".
            // The icon's ripple has no content drawable, only the ripple itself.
            holder.layout.setBackground(new RippleDrawable(themesHelper.getColorStateList("#80" + foregroundColor.substring(1), backgroundColor), drawableInvisible, null));
            holder.icon.setBackground(new RippleDrawable(themesHelper.getColorStateList("#80" + foregroundColor.substring(1), backgroundColor), null, null));
        } else {
            // Before API 21, state-list drawables from ThemesHelper take the place of the ripples.
            holder.layout.setBackground(themesHelper.getRoundedBackgroundStateListDrawable("#FF", backgroundColor, foregroundColor));
            holder.icon.setBackground(themesHelper.getColorStateListDrawableRounded(false, foregroundColor, backgroundColor));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Replaces the type and the contents together, then notifyDataSetChanged rebinds every visible
     * row, so the cart icon visibility follows the new type.
     */
    public void updateList(List<CodeItem> list, String type) {
        this.type = type;
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, which the cast in onBindViewHolder relies on.
        return 0;
    }

    public static class CodeViewHolder extends ViewHolder {
        public RelativeLayout layout;
        public TextView name;
        public TextView codeText;
        public TextView overlayText;
        public ImageView statisticsIcon;
        public TextView statisticsText;
        public ImageView likeIcon;
        public TextView likeText;
        public ImageView icon;

        public CodeViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.layout);
            name = view.findViewById(R.id.name);
            // The cart image is looked up under R.id.cart but stored as icon.
            icon = view.findViewById(R.id.cart);
            codeText = view.findViewById(R.id.code_text);
            overlayText = view.findViewById(R.id.overlay_text);
            statisticsIcon = view.findViewById(R.id.statistics_icon);
            statisticsText = view.findViewById(R.id.statistics_text);
            likeIcon = view.findViewById(R.id.like_icon);
            likeText = view.findViewById(R.id.like_text);
        }
    }
}
