package tn.odc.artisanArt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import tn.odc.artisanArt.fragments.MenuFragment;
import tn.odc.artisanArt.tooltip.Tooltip;
import tn.odc.artisanArt.utils.JsonRequests.JSONListActualites;
import tn.odc.artisanArt.utils.JsonRequests.JSONListArtisansBoutiques;
import tn.odc.artisanArt.utils.JsonRequests.JSONListCategories;
import tn.odc.artisanArt.utils.JsonRequests.JSONListEvenements;
import tn.odc.artisanArt.utils.JsonRequests.JSONListPromotions;
import tn.odc.artisanArt.utils.JsonRequests.JSONaLaUne;
import tn.odc.artisanArt.utils.SessionManger;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Home screen (launcher): the highlighted item, then the sections categories, artisans and shops,
 * promotions, events and news, each filled by its JSON helper. While "demo_complete" is not set in
 * the "start" preferences, a tooltip on the menu button shows the guided tour (phones only).
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    // The sections show three items; one more tells the helpers to add the "voir tout" cell.
    private static final int LIMIT = 4;
    // Menu position of Accueil in MenuFragment
    private static final int MENU_POS = 0;

    Toolbar toolbar;
    ImageButton menu_button;
    SharedPreferences preferences;
    private Tooltip.TooltipView mTooltipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar));
        }
        setContentView(R.layout.activity_home);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        menu_button = (ImageButton) findViewById(R.id.menu_button);
        menu_button.setOnClickListener(this);
        findViewById(R.id.search_button).setOnClickListener(this);

        new SessionManger(this).setPos(MENU_POS);

        WindowManager windowManager = getWindowManager();
        new JSONaLaUne(this).makeRequestALaUne();
        new JSONListCategories(this, windowManager).makeRequestHome();
        new JSONListArtisansBoutiques(LIMIT, this, windowManager).makeRequestHome();
        new JSONListPromotions(LIMIT, this, windowManager).makeRequestHome();
        new JSONListEvenements(LIMIT, this, windowManager).makeRequestHome();
        new JSONListActualites(LIMIT, this, windowManager).makeRequestHome();

        // Guided tour: "Aide" in the menu clears demo_complete and restarts this screen
        preferences = getSharedPreferences("start", Context.MODE_PRIVATE);
        if (!isTablet(this) && !preferences.getBoolean("demo_complete", false)) {
            // The anchor must be laid out before the tooltip is placed under it
            menu_button.post(new Runnable() {
                @Override
                public void run() {
                    showDemo();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from a profile screen, Accueil is again the current menu entry
        new SessionManger(this).setPos(MENU_POS);
    }

    private void showDemo() {
        if (isFinishing())
            return;
        mTooltipView = Tooltip.make(this,
                new Tooltip.Builder()
                        .anchor(menu_button, Tooltip.Gravity.BOTTOM)
                        .fitToScreen(true)
                        .text(getString(R.string.home_demo_menu))
                        .withArrow(true)
                        .closePolicy(new Tooltip.ClosePolicy()
                                .insidePolicy(false, false)
                                .outsidePolicy(false, false), 0L)
                        .maxWidth(getScreenWidth() / 2)
                        .withOverlay(false)
                        .setDismiss(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                endDemo();
                            }
                        })
                        .build());
        mTooltipView.show();
    }

    /**
     * Removes the tooltip and marks the tour as done, so the next start shows none.
     */
    private void endDemo() {
        if (mTooltipView != null && mTooltipView.isShown())
            mTooltipView.remove();
        preferences.edit().putBoolean("demo_complete", true).apply();
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_button:
                // Opening the menu also ends the tour
                if (mTooltipView != null && mTooltipView.isShown())
                    endDemo();
                FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                MenuFragment dialogFragment = new MenuFragment();
                dialogFragment.show(fm, "fragment_edit_name");
                break;
            case R.id.search_button:
                startActivity(new Intent(this, RechercheActivity.class));
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
