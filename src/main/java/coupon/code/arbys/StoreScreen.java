/*
 * Runs a store screen whose three tabs list coupon codes, deals and a cart, all filled from one
 * database read and kept sorted by detail, then by code. onCreate themes the views, sets up banner
 * and interstitial ads and starts LoadAndRefreshDataAsyncTask. That task's onPostExecute splits
 * the rows into couponsList, dealsList and cartList by their basket and deal flags. Tab clicks set
 * activeList and call updateAdapter, which sorts all three lists and hands one of them to the
 * shared CodeAdapter. Row clicks and dialog callbacks move items between the lists in memory and
 * write the changed flags back through the same task on a background thread.
 */
package coupon.code.arbys;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.RippleDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import coupon.code.arbys._utilities.DialogCode;
import coupon.code.arbys._utilities.DialogWarning;
import coupon.code.arbys._utilities.ThemesHelper;
import coupon.code.arbys._utilities.UtilitiesHelper;
import coupon.code.arbys.database.CodeItem;
import coupon.code.arbys.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the listener for adapter rows, for the code dialog's add action and for the warning
 * dialog, so all three callbacks edit the same three lists.
 */
public class StoreScreen extends AppCompatActivity implements CodeAdapter.OnItemClickListener ,
        DialogCode.OnCodeAddListener, DialogWarning.OnWarningListener {

    /**
     * Names the tab on screen. The values match the switch cases in updateAdapter, showCodeDialog
     * and onItemClick, where any value other than coupons or deals is handled as the cart.
     */
    private String activeList = "coupons";
    /**
     * Holds items with neither the basket nor the deal flag set to "yes". load_lists replaces this
     * reference rather than filling the existing list.
     */
    private List<CodeItem> couponsList = new ArrayList<>();
    /**
     * Holds items whose deal flag is "yes" and whose basket flag is not.
     */
    private List<CodeItem> dealsList = new ArrayList<>();
    /**
     * Holds items whose basket flag is "yes", whatever their deal flag.
     */
    private List<CodeItem> cartList = new ArrayList<>();

    private ImageView couponIcon;
    private TextView couponTextView;
    private ImageView dealsIcon;
    private TextView dealsTextView;
    private ImageView cartIcon;
    private TextView cartTextView;
    private TextView emptyListTextView;

    private AdView adView;

    private String backgroundColor;
    private String foregroundColor;

    /**
     * Set in onCreateOptionsMenu. The tab listeners toggle it so the delete action shows only on
     * the cart tab.
     */
    private MenuItem deleteMenuItem;

    private DatabaseHelper databaseHelper;
    private CodeAdapter codeAdapter;
    private ThemesHelper themesHelper;

    private SharedPreferences preferences;
    private InterstitialAd mInterstitialAd;
    /**
     * Position and type of the last clicked row, stored so the interstitial listener can open that
     * row's dialog later.
     */
    private int codeDialogPosition;
    private String codeDialogType;
    /**
     * Alternates between 0 and 1 across row clicks while ads are on. A value of 1 means the next
     * click goes through the interstitial.
     */
    private int codeDialogClickCount;
    /**
     * Set to true by an ad-gated click and kept until onAdOpened or onAdFailedToLoad shows the
     * dialog.
     */
    private boolean codeDialogPending;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_screen);

        /*Get Single instance objects*/
        databaseHelper = DatabaseHelper.getInstance(this);
        themesHelper = ThemesHelper.getInstance(this);
        UtilitiesHelper helper = UtilitiesHelper.getInstance(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        //Colors of app
        backgroundColor = getString(R.string.background_color);
        foregroundColor = getString(R.string.foreground_color);

        //Ads ........................................................................................................................
        if (preferences.getString("show_ads", "yes").equals("yes")) {

            // The banner unit id comes from preferences, falling back to the string resource when
            // the key is absent.
            String adId = preferences.getString("banner_store_screen_id", getString(R.string.banner_store_screen_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            View adLayout = findViewById(R.id.ad_layout);

            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(adId);

            // Visibility follows the last load result: a loaded ad is shown and a failed one is
            // set to GONE, so it takes no layout space.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (adView.getVisibility() == View.GONE) {
                        adView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    if (adView.getVisibility() == View.VISIBLE) {
                        adView.setVisibility(View.GONE);
                    }
                }
            });

            ((RelativeLayout) adLayout).addView(adView);

            // The request is sent only after the view has its size, unit id and listener and sits
            // in the layout.
            adView.loadAd(adRequest);
        }

        // Unlike the banner, the interstitial is built and loaded whatever show_ads holds. Only
        // onItemClick checks the preference before showing it.
        String id_interstitial = preferences.getString("interstitial_id", getString(R.string.interstitial_id));

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(id_interstitial);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // This listener and onItemClick share codeDialogPending, codeDialogPosition and
        // codeDialogType. Between them they open the code dialog either when the ad opens or when
        // a pending load fails.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // A click that found no ad ready waits for this load.
                if (codeDialogPending) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdOpened() {
                // Show the pending code dialog once the ad opens.
                codeDialogPending = false;
                // Uses the row stored by onItemClick, so the dialog matches the click that
                // triggered the ad.
                showCodeDialog(codeDialogPosition, codeDialogType);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Loads the next interstitial right away, so a later gated click may find one
                // ready.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(errorCode);
                // A failed load still shows the pending dialog, so the click does not go
                // unanswered. A load that no click waits for shows nothing.
                if (codeDialogPending) {
                    codeDialogPending = false;
                    showCodeDialog(codeDialogPosition, codeDialogType);
                }
            }
        });


        // Status bar background color and height ..................................................
        View status = findViewById(R.id.status);
        // Puts an alpha byte in front of the #RRGGBB color. For example, "#FFFFFF" becomes
        // "#40FFFFFF", an alpha of 0x40 out of 0xFF, about 25% opaque. A color that already held
        // alpha would give ten hex digits, and parseColor would throw IllegalArgumentException.
        status.setBackgroundColor(Color.parseColor("#40" + backgroundColor.substring(1)));
        status.getLayoutParams().height = helper.getStatusBarHeight();
        findViewById(R.id.status_tint).getLayoutParams().height = helper.getStatusBarHeight();

        //Toolbar and set its color.....................................................................................................
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar swaps the two colors: foreground as the fill and background as the title
        // text.
        toolbar.setBackgroundColor(Color.parseColor(foregroundColor));
        toolbar.setTitleTextColor(Color.parseColor(backgroundColor));
        setSupportActionBar(toolbar);
        getWindow().getDecorView().setBackgroundColor(Color.parseColor(backgroundColor));


        /*Setting tabs icons and texts*/
        couponIcon = findViewById(R.id.coupon);
        // mutate() gives this icon its own drawable state, so the tint does not spread to other
        // users of the same resource. MULTIPLY blends the icon with the color, and the coupons tab
        // starts in full color as the selected one.
        couponIcon.getDrawable().mutate().setColorFilter
                (Color.parseColor(backgroundColor), PorterDuff.Mode.MULTIPLY);
        couponTextView = findViewById(R.id.coupon_name);
        couponTextView.setTextColor(Color.parseColor(backgroundColor));

        dealsIcon = findViewById(R.id.deals);
        dealsIcon.getDrawable().mutate().setColorFilter
                (Color.parseColor("#80" + backgroundColor.substring(1)), PorterDuff.Mode.MULTIPLY);
        dealsTextView = findViewById(R.id.deals_name);
        dealsTextView.setTextColor(Color.parseColor("#80" + backgroundColor.substring(1)));

        cartIcon = findViewById(R.id.cart);
        cartIcon.getDrawable().mutate().setColorFilter
                (Color.parseColor("#80" + backgroundColor.substring(1)), PorterDuff.Mode.MULTIPLY);
        cartTextView = findViewById(R.id.cart_name);
        cartTextView.setTextColor(Color.parseColor("#80" + backgroundColor.substring(1)));

        /*Coupon List on click listener*/
        RelativeLayout couponLayout = findViewById(R.id.coupon_layout);
        // Each tab listener sets activeList and refreshes the adapter. It then paints its own icon
        // and text in full color and the other two at half alpha, and shows the delete action only
        // for the cart.
        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activeList = "coupons";
                updateAdapter(activeList);

                couponIcon.getDrawable().mutate().setColorFilter
                        (Color.parseColor(backgroundColor), PorterDuff.Mode.MULTIPLY);
                couponTextView.setTextColor(Color.parseColor(backgroundColor));

                dealsIcon.getDrawable().mutate().setColorFilter
                        (Color.parseColor("#80" + backgroundColor.substring(1)), PorterDuff.Mode.MULTIPLY);
                dealsTextView.setTextColor(Color.parseColor("#80" + backgroundColor.substring(1)));

                cartIcon.getDrawable().mutate().setColorFilter
                        (Color.parseColor("#80" + backgroundColor.substring(1)), PorterDuff.Mode.MULTIPLY);
                cartTextView.setTextColor(Color.parseColor("#80" + backgroundColor.substring(1)));

                deleteMenuItem.setVisible(false);
            }
        });

        /*Deals list on click listener*/
        RelativeLayout dealsLayout = findViewById(R.id.deals_layout);
        dealsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activeList = "deals";
                updateAdapter(activeList);

                couponIcon.getDrawable().mutate().setColorFilter
                        (Color.parseColor("#80" + backgroundColor.substring(1)), PorterDuff.Mode.MULTIPLY);
                couponTextView.setTextColor(Color.parseColor("#80" + backgroundColor.substring(1)));

                dealsIcon.getDrawable().mutate().setColorFilter
                        (Color.parseColor(backgroundColor), PorterDuff.Mode.MULTIPLY);
                dealsTextView.setTextColor(Color.parseColor(backgroundColor));

                cartIcon.getDrawable().mutate().setColorFilter
                        (Color.parseColor("#80" + backgroundColor.substring(1)), PorterDuff.Mode.MULTIPLY);
                cartTextView.setTextColor(Color.parseColor("#80" + backgroundColor.substring(1)));

                deleteMenuItem.setVisible(false);

            }
        });

        /*Cart List on click listener*/
        RelativeLayout cartLayout = findViewById(R.id.cart_layout);
        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activeList = "cart";
                updateAdapter(activeList);

                couponIcon.getDrawable().mutate().setColorFilter
                        (Color.parseColor("#80" + backgroundColor.substring(1)), PorterDuff.Mode.MULTIPLY);
                couponTextView.setTextColor(Color.parseColor("#80" + backgroundColor.substring(1)));

                dealsIcon.getDrawable().mutate().setColorFilter
                        (Color.parseColor("#80" + backgroundColor.substring(1)), PorterDuff.Mode.MULTIPLY);
                dealsTextView.setTextColor(Color.parseColor("#80" + backgroundColor.substring(1)));

                cartIcon.getDrawable().mutate().setColorFilter
                        (Color.parseColor(backgroundColor), PorterDuff.Mode.MULTIPLY);
                cartTextView.setTextColor(Color.parseColor(backgroundColor));

                deleteMenuItem.setVisible(true);
            }
        });

        /*Some extra views*/
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        // The adapter starts on the empty couponsList. Rows appear once load_lists finishes and
        // updateAdapter passes it the loaded list.
        codeAdapter = new CodeAdapter(this, couponsList, "coupons", backgroundColor, foregroundColor);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setBackgroundColor(Color.parseColor(backgroundColor));
        themesHelper.setRecyclerViewScrollBarColor(recyclerView, foregroundColor);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(codeAdapter);


        /*Setting ripple effects according to android versions*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

            // On API 21 and later each tab layout gets its own RippleDrawable instance, built from
            // the same color state list.
            RippleDrawable couponsRippleDrawable = new RippleDrawable
                    (themesHelper.getColorStateList(80, backgroundColor, foregroundColor), null, null);

            RippleDrawable dealsRippleDrawable = new RippleDrawable
                    (themesHelper.getColorStateList(80, backgroundColor, foregroundColor), null, null);

            RippleDrawable cartRippleDrawable = new RippleDrawable
                    (themesHelper.getColorStateList(80, backgroundColor, foregroundColor), null, null);

            couponLayout.setBackground(couponsRippleDrawable);
            dealsLayout.setBackground(dealsRippleDrawable);
            cartLayout.setBackground(cartRippleDrawable);
        }

        else{
            // Older versions get ThemesHelper's rounded state-list drawable instead of a ripple.
            couponLayout.setBackground(
                    themesHelper.getColorStateListDrawableRounded(false, backgroundColor, foregroundColor));
            dealsLayout.setBackground(
                    themesHelper.getColorStateListDrawableRounded(false, backgroundColor, foregroundColor));
            cartLayout.setBackground(
                    themesHelper.getColorStateListDrawableRounded(false, backgroundColor, foregroundColor));
        }


        emptyListTextView = findViewById(R.id.emptyList);
        // updateAdapter shows this text whenever the selected list is empty.
        emptyListTextView.setTextColor(Color.parseColor(foregroundColor));

        //Async task for loading from database
        new LoadAndRefreshDataAsyncTask("load_lists").execute();
    }

    /**
     * Inflates the menu and keeps the delete item. Its action view is a tinted ImageButton that
     * opens the warning dialog, and clicks are taken from that button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        deleteMenuItem = menu.findItem(R.id.delete);

        ImageButton imageButton = deleteMenuItem.getActionView().findViewById(R.id.icon);
        imageButton.setImageResource(R.drawable.ic_delete);
        imageButton.getDrawable().mutate().setColorFilter
                (Color.parseColor(backgroundColor), PorterDuff.Mode.MULTIPLY);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWarningDialog();
            }
        });

        // The item starts hidden. Only the cart tab listener makes it visible, and the other two
        // tabs hide it again.
        deleteMenuItem.setVisible(false);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

            /*Setting menu item Ripple effects and view ripples*/
            RippleDrawable deleteRipple = new RippleDrawable
                    (themesHelper.getColorStateList(80,
                            backgroundColor, foregroundColor), null, null);

            imageButton.setBackground(deleteRipple);

        }

        else{
            imageButton.setBackground(
                    themesHelper.getColorStateListDrawableRounded(false, backgroundColor, foregroundColor));
        }

        // Returning true shows the menu.
        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {

        // Back closes this screen and opens AboutUs instead of returning to the previous activity.
        Intent intent = new Intent(this, AboutUs.class);
        finish();
        startActivity(intent);
    }

    /**
     * Opens DialogCode for the item at position in the list named by type. coupons and deals pick
     * their own lists, and any other type uses cartList. position must index that list, or get
     * throws IndexOutOfBoundsException.
     */
    public void showCodeDialog(int position, String type){

        /*Replacing any previous code dialog*/
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("CodeDialog");

        // Removing the old dialog in the same transaction keeps at most one fragment tagged
        // CodeDialog.
        if (prev != null) {
            ft.remove(prev);
        }

        // Adding to the back stack lets Back pop the transaction and close the dialog.
        ft.addToBackStack(null);

        //Use of static method to pass arguments to dialog.
        DialogCode dialog;
        switch (type) {
            case "coupons":
                dialog = DialogCode.
                        newInstance(position, type, couponsList.get(position), backgroundColor, foregroundColor);
                break;

            case "deals":
                dialog = DialogCode.
                        newInstance(position, type, dealsList.get(position), backgroundColor, foregroundColor);
                break;

            default:
                dialog = DialogCode.
                        newInstance(position, type, cartList.get(position), backgroundColor, foregroundColor);
                break;
        }
        // show commits the transaction under the tag that the next call looks up.
        dialog.show(ft, "CodeDialog");
    }

    /**
     * Opens the delete confirmation with the same replace-and-show steps as showCodeDialog. This
     * activity receives its callback in onWarningButtonClick.
     */
    public void showWarningDialog(){

        /*Replacing any previous warning dialog*/
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("WarningDialog");

        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        //Use of static method to pass arguments to dialog.
        DialogWarning dialog = DialogWarning.newInstance(getString(R.string.warning_text),
                backgroundColor, foregroundColor);
        dialog.show(ft, "WarningDialog");

    }

    /**
     * Sorts all three lists, not only the chosen one, so an item moved into another list is
     * already in order when its tab opens. It then sets the empty-list text and hands the chosen
     * list reference and its type to the adapter. Any name other than coupons or deals shows the
     * cart.
     */
    public void updateAdapter(String list){

        sortLists();

        switch (list){
            case "coupons":
                if (couponsList.isEmpty()){
                    emptyListTextView.setVisibility(View.VISIBLE);
                }
                else{
                    emptyListTextView.setVisibility(View.GONE);
                }
                codeAdapter.updateList(couponsList, "coupons");
                break;

            case "deals" :
                if (dealsList.isEmpty()){
                    emptyListTextView.setVisibility(View.VISIBLE);
                }
                else{
                    emptyListTextView.setVisibility(View.GONE);
                }
                codeAdapter.updateList(dealsList, "deals");
                break;

            default:
                if (cartList.isEmpty()){
                    emptyListTextView.setVisibility(View.VISIBLE);
                }
                else{
                    emptyListTextView.setVisibility(View.GONE);
                }
                codeAdapter.updateList(cartList, "cart");
        }
    }

    /*Method to sort list*/
    public void sortLists(){

        // Orders by detail ignoring case, then by code ignoring case when details are equal. For
        // example, details "Fries" and "fries" tie, so codes "B2" and "a1" put "a1" first. A null
        // detail or code throws NullPointerException.
        Comparator<CodeItem> comparator = new Comparator<CodeItem>() {
            @Override
            public int compare(CodeItem codeItem, CodeItem t1) {
                int x = codeItem.getDetail().compareToIgnoreCase(t1.getDetail());
                if (x != 0){
                    return x;
                }

                return codeItem.getCode().compareToIgnoreCase(t1.getCode());
            }
        };

            // Collections.sort is stable, so items equal on both keys keep their current relative
            // order.
            Collections.sort(couponsList, comparator);
            Collections.sort(dealsList, comparator);
            Collections.sort(cartList, comparator);
    }

    @Override
    public void onItemClick(int position, String type, String click) {

        if (click.equals("add")){
            switch (type) {
                case "coupons":
                    // The flag is set before the task starts, and the task holds this same
                    // CodeItem, so it writes the new basket value. The item is read before
                    // remove(position), because removing shifts later rows up by one.
                    couponsList.get(position).setBasket("yes");
                    new LoadAndRefreshDataAsyncTask("update_code", couponsList.get(position)).execute();
                    cartList.add(couponsList.get(position));
                    couponsList.remove(position);
                    break;

                case "deals":
                    dealsList.get(position).setBasket("yes");
                    new LoadAndRefreshDataAsyncTask("update_code", dealsList.get(position)).execute();
                    cartList.add(dealsList.get(position));
                    dealsList.remove(position);
                    break;

                default:
                    // Taking an item out of the cart sends it back by its deal flag: deal "yes"
                    // goes to deals, and anything else goes to coupons.
                    cartList.get(position).setBasket("no");
                    new LoadAndRefreshDataAsyncTask("update_code", cartList.get(position)).execute();
                    if (cartList.get(position).getDeal().equals("yes")){
                        dealsList.add(cartList.get(position));
                    }
                    else{
                        couponsList.add(cartList.get(position));
                    }
                    cartList.remove(position);
                    break;
            }
            // Refreshes the tab that was clicked. updateAdapter also sorts the list the item
            // joined.
            updateAdapter(type);
        }

        else {
            //Show code dialog
            if (preferences.getString("show_ads", "yes").equals("yes")){

                // Stored before either branch so the ad listener can open the right row later.
                codeDialogPosition = position;
                codeDialogType = type;

                // Trace with ads on: click 1 finds the count at 0, shows the dialog and sets the
                // count to 1. Click 2 finds 1, resets it to 0 and goes through the ad. Click 3
                // shows the dialog directly again.
                if (codeDialogClickCount == 1) {
                    codeDialogClickCount = 0;
                    codeDialogPending = true;

                    // If an ad is ready, onAdOpened shows the dialog. Otherwise a new load ends in
                    // onAdLoaded, which shows the ad, or in onAdFailedToLoad, which shows the
                    // dialog.
                    if (mInterstitialAd.isLoaded()){
                        mInterstitialAd.show();
                    }

                    else{
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                }

                else {
                    codeDialogClickCount = 1;
                    showCodeDialog(position, type);
                }
            }

            else{
                // With ads off, every click opens the dialog directly and the counter is left
                // untouched.
                showCodeDialog(position, type);
            }
        }
    }


    @Override
    public void OnCodeAdd(int position, String type) {

        switch (type) {
            case "coupons":
                couponsList.get(position).setBasket("yes");
                new LoadAndRefreshDataAsyncTask("update_code", couponsList.get(position)).execute();
                cartList.add(couponsList.get(position));
                couponsList.remove(position);
                break;

            case "deals":
                dealsList.get(position).setBasket("yes");
                new LoadAndRefreshDataAsyncTask("update_code", dealsList.get(position)).execute();
                cartList.add(dealsList.get(position));
                dealsList.remove(position);
                break;

            default:
                cartList.get(position).setBasket("no");
                new LoadAndRefreshDataAsyncTask("update_code", cartList.get(position)).execute();
                if (cartList.get(position).getDeal().equals("yes")){
                    dealsList.add(cartList.get(position));
                }
                else{
                    couponsList.add(cartList.get(position));
                }
                cartList.remove(position);
                break;
        }
        updateAdapter(type);
    }

    @Override
    public void onWarningButtonClick() {

        // The loop walks cartList by index without removing anything. The items leave cartList
        // only after the database write, in onPostExecute.
        for (int i=0; i<cartList.size(); i++){
            cartList.get(i).setBasket("no");
            if (cartList.get(i).getDeal().equals("yes")){
                dealsList.add(cartList.get(i));
            }

            else {
                couponsList.add(cartList.get(i));
            }
        }
        // The task gets a copy of cartList, so the cart can change while updateCodes runs. Only
        // the items written leave cartList, in onPostExecute.
        new LoadAndRefreshDataAsyncTask("update_codes", new ArrayList<>(cartList)).execute();
    }


    /**
     * Runs one database job per instance, chosen by type: load_lists reads all codes, update_code
     * writes one item and update_codes writes a list. doInBackground does the work off the main
     * thread, and onPostExecute updates the lists and views on it. update_code has no follow-up
     * step.
     */
    private class LoadAndRefreshDataAsyncTask extends AsyncTask<Void, Integer, String> {

        /**
         * Carries the input for update_codes and the output of load_lists.
         */
        List<CodeItem> codesList;
        String type;
        /**
         * Holds the single item written by update_code.
         */
        CodeItem codeItem;

        public LoadAndRefreshDataAsyncTask(String type){
            this.type = type;
        }

        public LoadAndRefreshDataAsyncTask(String type, CodeItem codeItem){
            this.codeItem = codeItem;
            this.type = type;
        }

        public LoadAndRefreshDataAsyncTask(String type, List<CodeItem> codesList){
            this.type = type;
            this.codesList = codesList;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... voids) {

            // A type that matches no case does nothing here, and onPostExecute ignores it too.
            switch (type) {
                case "load_lists":
                    // Reads the codes off the main thread. They are split into the three lists in
                    // onPostExecute, on the main thread, where the tabs sort and show those lists.
                    codesList = databaseHelper.getCodes();
                    break;

                case "update_code":
                        databaseHelper.updateCode(codeItem);
                    break;

                case "update_codes" :
                    databaseHelper.updateCodes(codesList);
                    break;
            }
            // The result is always null. The work is carried in fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            switch (type){
                case "load_lists":
                    // Replaces couponsList with the fresh list. The adapter still holds the list
                    // from onCreate until updateAdapter hands it the new reference.
                    couponsList = codesList;
                    // Iterator.remove drops rows during the walk without a
                    // ConcurrentModificationException. Basket is tested first, so an item with
                    // both basket and deal set to "yes" goes to the cart. Rows with neither flag
                    // stay in couponsList.
                    for (Iterator<CodeItem> iterator = couponsList.iterator(); iterator.hasNext();){
                        CodeItem item = iterator.next();
                        if (item.getBasket().equals("yes")){
                            cartList.add(item);
                            iterator.remove();
                        }
                        else if (item.getDeal().equals("yes")){
                            dealsList.add(item);
                            iterator.remove();
                        }
                    }
                    // Shows whichever tab is active now, which may have changed while the read
                    // ran.
                    updateAdapter(activeList);
                    break;

                case "update_codes":
                    // Runs on the main thread after the database write. It takes the written
                    // items out of the cart and refreshes the cart tab, whichever tab is active.
                    cartList.removeAll(codesList);
                    updateAdapter("cart");
            }
        }
    }
}
