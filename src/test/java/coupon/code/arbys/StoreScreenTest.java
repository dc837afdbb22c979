/*
 * Tests the store screen under Robolectric against the local database that setUp seeds with six
 * codes: plain coupons (deal "no", basket "no"), deals (deal "yes") and one cart code (basket
 * "yes"). The helpers build the activity, lay out its RecyclerView to read the shown codes, click
 * tab layouts and fetch dialogs by tag. Database writes finish off the main thread, so tests poll
 * them through TestApp.runUntil before checking saved state. The tests cover the tab split and
 * sort, the ad banner and interstitial, moving codes into and out of the cart, emptying the cart,
 * and the back button.
 */
package coupon.code.arbys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import coupon.code.arbys.database.CodeItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreScreenTest {

    /**
     * Colour of the selected tab's title; PASSIVE is the same white at alpha 0x80, about half
     * opacity.
     */
    private static final int ACTIVE = Color.parseColor("#FFFFFF");
    private static final int PASSIVE = Color.parseColor("#80FFFFFF");

    @Before
    public void setUp() {
        // Must come before seeding, so that database() gives a helper bound to this test's
        // application and not to the previous test's.
        TestApp.reset();
        // The expected orders imply sorting by detail with case ignored: berry (DEAL1) comes
        // before Cherry (DEAL2), though plain String order puts 'C' before 'b'.
        TestApp.database().createCodes(Arrays.asList(
                TestApp.code("banana", "b2", "no", "no"),
                TestApp.code("Banana", "B1", "no", "no"),
                TestApp.code("apple", "A1", "no", "no"),
                TestApp.code("Cherry", "DEAL2", "yes", "no"),
                TestApp.code("berry", "DEAL1", "yes", "no"),
                TestApp.code("Date", "CART1", "yes", "yes")));
    }

    private static StoreScreen open() throws Exception {
        final StoreScreen activity = Robolectric.buildActivity(StoreScreen.class).setup().get();
        // Rows are filled from the database after setup, so this polls until the first row shows,
        // or fails after runUntil's limit.
        TestApp.runUntil(() -> rows(activity).size() > 0);
        return activity;
    }

    /**
     * The codes of the rows shown, in order.
     */
    private static List<String> rows(StoreScreen activity) {
        RecyclerView recyclerView = activity.findViewById(R.id.recycler_view);
        // RecyclerView only creates child views for rows that fit the laid-out area. 4000 px of
        // height leaves room for every row of these short lists, so the child count equals the row
        // count.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 4000);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            codes.add(((TextView) recyclerView.getChildAt(i).findViewById(R.id.code_text)).getText().toString());
        }
        return codes;
    }

    private static View row(StoreScreen activity, int position, int id) {
        // Called only for its layout pass, so the children match the adapter's current data.
        // position is an index among these laid-out children.
        rows(activity);
        View row = ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(position);
        // R.id.layout stands for the whole row view, on which a tap opens the code.
        return id == R.id.layout ? row : row.findViewById(id);
    }

    private static void tab(StoreScreen activity, int layout) {
        activity.findViewById(layout).performClick();
        // Runs the work that the click posted to the main looper before the caller reads the rows
        // or colours.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DialogFragment dialog(StoreScreen activity, String tag) {
        // A dialog's show() commits its fragment later, so pending transactions run first. A
        // missing tag gives null and a NullPointerException on the next line.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    /**
     * Reads the saved value straight from the database, matching the code case-sensitively; gives
     * null when no code matches.
     */
    private static String basket(String code) {
        for (CodeItem item : TestApp.database().getCodes()) {
            if (item.getCode().equals(code)) {
                return item.getBasket();
            }
        }
        return null;
    }

    @Test
    public void splitsSortsAndSwitchesTabs() throws Exception {
        StoreScreen activity = open();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TextView empty = activity.findViewById(R.id.emptyList);

        assertEquals(Arrays.asList("A1", "B1", "b2"), rows(activity));
        assertEquals(ACTIVE, ((TextView) activity.findViewById(R.id.coupon_name)).getCurrentTextColor());
        assertEquals(PASSIVE, ((TextView) activity.findViewById(R.id.cart_name)).getCurrentTextColor());
        assertFalse(toolbar.getMenu().findItem(R.id.delete).isVisible());
        assertEquals(View.GONE, empty.getVisibility());

        tab(activity, R.id.deals_layout);
        assertEquals(Arrays.asList("DEAL1", "DEAL2"), rows(activity));
        assertEquals(ACTIVE, ((TextView) activity.findViewById(R.id.deals_name)).getCurrentTextColor());
        assertEquals(PASSIVE, ((TextView) activity.findViewById(R.id.coupon_name)).getCurrentTextColor());
        assertFalse(toolbar.getMenu().findItem(R.id.delete).isVisible());

        tab(activity, R.id.cart_layout);
        assertEquals(Arrays.asList("CART1"), rows(activity));
        assertEquals(ACTIVE, ((TextView) activity.findViewById(R.id.cart_name)).getCurrentTextColor());
        assertTrue(toolbar.getMenu().findItem(R.id.delete).isVisible());
        assertEquals(View.VISIBLE, row(activity, 0, R.id.cart).getVisibility());

        // With no codes at all, a newly built screen shows the empty-list view instead of rows.
        TestApp.database().deleteCodes();
        final StoreScreen emptyStore = Robolectric.buildActivity(StoreScreen.class).setup().get();
        TestApp.runUntil(() -> emptyStore.findViewById(R.id.emptyList).getVisibility() == View.VISIBLE);
    }

    @Test
    public void rowTapOpensTheCodeEverySecondTapThroughTheInterstitial() throws Exception {
        StoreScreen activity = open();
        assertTrue(((ViewGroup) activity.findViewById(R.id.ad_layout)).getChildAt(0) instanceof AdView);
        // A load that fails before any tap (the SDK's own answer) shows no code.
        AdListener interstitial = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mInterstitialAd"), "adListener");
        interstitial.onAdFailedToLoad(3);
        activity.getFragmentManager().executePendingTransactions();
        assertNull(activity.getFragmentManager().findFragmentByTag("CodeDialog"));

        // Two taps in a row each end with the code dialog showing the tapped row's code: A1, then
        // B1.
        row(activity, 0, R.id.layout).performClick();
        assertEquals("A1", ((TextView) dialog(activity, "CodeDialog").getView().findViewById(R.id.code)).getText().toString());

        row(activity, 1, R.id.layout).performClick();
        assertEquals("B1", ((TextView) dialog(activity, "CodeDialog").getView().findViewById(R.id.code)).getText().toString());
    }

    @Test
    public void withAdsOffNoBannerAndEveryTapOpensTheCode() throws Exception {
        // commit() writes before returning, so the screen built in open() already reads "no".
        TestApp.preferences().edit().putString("show_ads", "no").commit();
        StoreScreen activity = open();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_layout)).getChildCount());

        // All three coupon rows are tapped in turn, and each tap opens its own code, with no tap
        // held back.
        for (int position : new int[]{0, 1, 2}) {
            row(activity, position, R.id.layout).performClick();
            assertEquals(rows(activity).get(position),
                    ((TextView) dialog(activity, "CodeDialog").getView().findViewById(R.id.code)).getText().toString());
        }
    }

    @Test
    public void codesMoveIntoAndOutOfTheCartAndStaySaved() throws Exception {
        StoreScreen activity = open();
        row(activity, 0, R.id.layout).performClick();
        // The code dialog's button moves A1 into the cart. The list drops it at once, while the
        // database write only completes later, hence the poll below.
        dialog(activity, "CodeDialog").getView().findViewById(R.id.code_button).performClick();
        assertEquals(Arrays.asList("B1", "b2"), rows(activity));
        TestApp.runUntil(() -> "yes".equals(basket("A1")));

        tab(activity, R.id.cart_layout);
        assertEquals(Arrays.asList("A1", "CART1"), rows(activity));
        // Taps the cart button of CART1, the second cart row, which takes it out of the cart.
        row(activity, 1, R.id.cart).performClick();
        assertEquals(Arrays.asList("A1"), rows(activity));
        TestApp.runUntil(() -> "no".equals(basket("CART1")));

        // A new screen reads the saved state. CART1 has deal "yes", so it now sorts into the deals
        // tab after berry and Cherry.
        StoreScreen reopened = open();
        assertEquals(Arrays.asList("B1", "b2"), rows(reopened));
        tab(reopened, R.id.deals_layout);
        assertEquals(Arrays.asList("DEAL1", "DEAL2", "CART1"), rows(reopened));
        tab(reopened, R.id.cart_layout);
        assertEquals(Arrays.asList("A1"), rows(reopened));
    }

    @Test
    public void deleteEmptiesTheCartAfterTheWarning() throws Exception {
        // A cart code with deal "no", so emptying the cart shows both destinations: coupons for
        // CART2, deals for CART1.
        TestApp.database().createCode(TestApp.code("apricot", "CART2", "no", "yes"));
        StoreScreen activity = open();
        tab(activity, R.id.cart_layout);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The delete item uses an action view, so the click goes to its icon child rather than
        // through the menu.
        toolbar.getMenu().findItem(R.id.delete).getActionView().findViewById(R.id.icon).performClick();
        DialogFragment warning = dialog(activity, "WarningDialog");
        assertEquals(activity.getString(R.string.warning_text),
                ((TextView) warning.getView().findViewById(R.id.warning_text)).getText().toString());
        warning.getView().findViewById(R.id.yes_button).performClick();

        final StoreScreen store = activity;
        // Emptying the cart finishes asynchronously, so the rows are polled until none remain.
        TestApp.runUntil(() -> rows(store).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyList).getVisibility());
        assertEquals("no", basket("CART1"));
        assertEquals("no", basket("CART2"));
        tab(activity, R.id.coupon_layout);
        // CART2's detail, apricot, sorts between apple and Banana.
        assertEquals(Arrays.asList("A1", "CART2", "B1", "b2"), rows(activity));
        tab(activity, R.id.deals_layout);
        assertEquals(Arrays.asList("DEAL1", "DEAL2", "CART1"), rows(activity));
    }

    @Test
    public void backOpensAboutUs() throws Exception {
        StoreScreen activity = open();

        activity.onBackPressed();

        assertEquals(AboutUs.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
