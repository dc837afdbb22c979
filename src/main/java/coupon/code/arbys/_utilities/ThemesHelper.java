/*
 * Builds theme-colored UI pieces at runtime from color strings: ColorStateLists for tinting,
 * StateListDrawables that show one shape while a view is pressed, focused or activated and another
 * otherwise, and a vertical scrollbar thumb for a RecyclerView. Every GradientDrawable here uses a
 * 6 dp corner radius and, where stroked, a 1 dp stroke, both converted to pixels by dpToPixels
 * from the wrapped Context's display density. One shared instance is handed out by getInstance.
 * Colors go through Color.parseColor, so a malformed string throws IllegalArgumentException, and
 * helpers that cut off the first character expect the "#RRGGBB" form.
 */
package coupon.code.arbys._utilities;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ThemesHelper extends ContextWrapper {

    /**
     * Created lazily by getInstance and then kept for the life of the process, so the first
     * Context passed in stays the base for every later call.
     */
    private static ThemesHelper mInstance;



    private ThemesHelper(Context base) {
        super(base);
    }

    /**
     * Returns the existing instance whenever one exists; the base argument only matters on the
     * first call.
     */
    public static ThemesHelper getInstance(Context base) {
        if (mInstance == null) {
            mInstance = new ThemesHelper(base);
        }
        return mInstance;
    }


    /**
     * The alpha's decimal digits are placed in front of the six hex digits after "#", so alpha 80
     * with "#FF0000" becomes "#80FF0000". A two-digit alpha and a "#RRGGBB" active color are
     * needed to make a valid 8-digit string; other lengths make parseColor throw.
     */
    public ColorStateList getColorStateList(int alpha, String activeColor, String passiveColor) {
        // ColorStateList picks the first row whose states all match, so an enabled view takes the
        // active color; the empty last row catches the rest, such as a disabled view, and gets the
        // passive color.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{android.R.attr.state_focused}, // focused
                new int[]{android.R.attr.state_activated}, // activated
                new int[]{}
        };

        int[] colors = new int[]{
                Color.parseColor("#" + alpha + activeColor.substring(1)),
                Color.parseColor("#" + alpha + activeColor.substring(1)),
                Color.parseColor("#" + alpha + activeColor.substring(1)),
                Color.parseColor("#" + alpha + activeColor.substring(1)),
                Color.parseColor(passiveColor)
        };

        return new ColorStateList(states, colors);
    }

    /**
     * Same state rows as the alpha overload, but both colors are parsed as given, so any form
     * parseColor accepts works here.
     */
    public ColorStateList getColorStateList(String activeColor, String passiveColor) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{android.R.attr.state_focused}, // focused
                new int[]{android.R.attr.state_activated}, // activated
                new int[]{}
        };

        int[] colors = new int[]{
                Color.parseColor(activeColor),
                Color.parseColor(activeColor),
                Color.parseColor(activeColor),
                Color.parseColor(activeColor),
                Color.parseColor(passiveColor)
        };

        return new ColorStateList(states, colors);
    }

    /**
     * The default shape is filled with noneColor and has no stroke; the highlighted shape adds a 1
     * dp highlightColor stroke and is filled with noneColor when solid, or else with
     * highlightColor at alpha 0x80, e.g. "#3366CC" becomes "#803366CC".
     */
    public StateListDrawable getTransparentSelectableDrawableRounded(boolean solid, String noneColor, String highlightColor) {
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(dpToPixels(6));
        border.setColor(Color.parseColor(noneColor));

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(dpToPixels(6));
        gradientDrawable.setStroke(dpToPixels(1), Color.parseColor(highlightColor));
        if (solid) {
            gradientDrawable.setColor(Color.parseColor(noneColor));
        }
        else {
            gradientDrawable.setColor(Color.parseColor("#80" + highlightColor.substring(1)));
        }

        // StateListDrawable also uses the first matching entry, so the empty-state fallback must
        // be added last; added first it would match every state and hide the highlight.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, gradientDrawable);
        stateListDrawable.addState(new int[] {android.R.attr.state_focused}, gradientDrawable);
        stateListDrawable.addState(new int[] {android.R.attr.state_activated}, gradientDrawable);
		stateListDrawable.addState(new int[] { }, border);

        return stateListDrawable;
    }


    /**
     * Both shapes are top-to-bottom gradients whose two stops are the same color, giving a flat
     * fill, and both carry a 1 dp stroke in color; the non-solid highlight fills with color at
     * alpha 0x80.
     */
    public StateListDrawable getColorStateListDrawable(boolean solid, String color, String normal) {

        int[] colors = new int[]{
                Color.parseColor(normal), 
                Color.parseColor(normal)
        };

        GradientDrawable border = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        border.setStroke(dpToPixels(1), Color.parseColor(color));
        border.setCornerRadius(dpToPixels(6));
		
		GradientDrawable gradientDrawable;
		
		if (solid) {
			int[] colorize = new int[]{
				Color.parseColor(color), 
				Color.parseColor(color)
			};
			gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorize);
		}
		else {
			int[] colorize = new int[]{
				Color.parseColor("#80" + color.substring(1)), 
				Color.parseColor("#80" + color.substring(1))
			};
        	gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorize);
		}
		
		gradientDrawable.setStroke(dpToPixels(1), Color.parseColor(color));
        gradientDrawable.setCornerRadius(dpToPixels(6));

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, gradientDrawable);
        stateListDrawable.addState(new int[] {android.R.attr.state_focused}, gradientDrawable);
        stateListDrawable.addState(new int[] {android.R.attr.state_activated}, gradientDrawable);
		stateListDrawable.addState(new int[] { }, border);

        return stateListDrawable;
    }

    /**
     * Same as getColorStateListDrawable except neither shape has a stroke, so states differ only
     * by fill.
     */
    public StateListDrawable getColorStateListDrawableRounded(boolean solid, String color, String normal) {

        int[] colors = new int[]{
                Color.parseColor(normal), 
                Color.parseColor(normal)
        };

        GradientDrawable border = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        border.setCornerRadius(dpToPixels(6));
		
		GradientDrawable gradientDrawable;
		
		if (solid) {
			int[] colorize = new int[]{
				Color.parseColor(color), 
				Color.parseColor(color)
			};
			gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorize);
		}
		else {
			int[] colorize = new int[]{
				Color.parseColor("#80" + color.substring(1)), 
				Color.parseColor("#80" + color.substring(1))
			};
        	gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorize);
		}
		
        gradientDrawable.setCornerRadius(dpToPixels(6));

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, gradientDrawable);
        stateListDrawable.addState(new int[] {android.R.attr.state_focused}, gradientDrawable);
        stateListDrawable.addState(new int[] {android.R.attr.state_activated}, gradientDrawable);
		stateListDrawable.addState(new int[] { }, border);

        return stateListDrawable;
    }

    /**
     * Highlighted states show accentColor at alpha 0x40 with a full accent stroke; the default
     * shows whiteColor with a stroke whose alpha comes from transparency, which must carry the "#"
     * itself, e.g. "#40" with "#112233" gives "#40112233".
     */
    public StateListDrawable getRoundedBackgroundStateListDrawable(String transparency, String whiteColor, String accentColor) {

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(dpToPixels(6));
        gradientDrawable.setStroke(dpToPixels(1), Color.parseColor(accentColor));
        gradientDrawable.setColor(Color.parseColor("#40" + accentColor.substring(1)));

        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(dpToPixels(6));
        border.setStroke(dpToPixels(1), Color.parseColor(transparency + accentColor.substring(1)));
        border.setColor(Color.parseColor(whiteColor));

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, gradientDrawable);
        stateListDrawable.addState(new int[] {android.R.attr.state_focused}, gradientDrawable);
        stateListDrawable.addState(new int[] {android.R.attr.state_activated}, gradientDrawable);
		stateListDrawable.addState(new int[] { }, border);

        return stateListDrawable;
    }



    /**
     * Swaps the vertical scrollbar thumb by reaching through reflection into View's private scroll
     * cache and its scrollbar. The cache may be null before scrollbars are set up, and the field
     * or method may not exist on a given platform build; any such exception is caught and printed,
     * leaving the thumb unchanged.
     */
    public void setRecyclerViewScrollBarColor(RecyclerView recyclerView, String color) {
        try {
            Field f = View.class.getDeclaredField("mScrollCache");
            f.setAccessible(true);
            Object scrollabilityCache = f.get(recyclerView);

            Field fScrollBar = scrollabilityCache.getClass().getDeclaredField("scrollBar");
            fScrollBar.setAccessible(true);
            Object scrollBar = fScrollBar.get(scrollabilityCache);

            Method setVerticalThumbDrawable = scrollBar.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
            setVerticalThumbDrawable.setAccessible(true);

            // The thumb is a plain rectangle 3 dp wide filled with the given color.
            ShapeDrawable thumbShape = new ShapeDrawable(new RectShape());

            thumbShape.getPaint().setColor(Color.parseColor(color));
            thumbShape.setIntrinsicWidth(dpToPixels(3));

            setVerticalThumbDrawable.invoke(scrollBar, thumbShape);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Multiplies by display density and rounds to nearest: at density 2.0, 6 dp gives 12 px; at
     * 1.5, 1 dp gives 1.5 and rounds to 2.
     */
    public int dpToPixels(int dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }


}
