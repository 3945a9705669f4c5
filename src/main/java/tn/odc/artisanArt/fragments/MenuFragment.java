/*
 * Shows the app's navigation menu as a full-width dialog fragment. Its header is filled from the
 * session user, and the entry whose index the session stores is highlighted. onCreateDialog builds
 * the dialog and calls initVars, which finds the views, applies the stored selection through
 * setSelectedPos and routes every click to onClick. Most entries highlight themselves and then act
 * after a 100 ms delay: they switch activity and finish the current one, or open a sign-up,
 * connectivity or region dialog. Logging out goes through a confirmation dialog that clears the
 * session and stored preferences.
 */
package tn.odc.artisanArt.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import tn.odc.artisanArt.AproposActivity;
import tn.odc.artisanArt.HomeActivity;
import tn.odc.artisanArt.ListAbonnementActivity;
import tn.odc.artisanArt.ListFavorisActivity;
import tn.odc.artisanArt.ListProduitsActivity;
import tn.odc.artisanArt.ProfilManagerActivity;
import tn.odc.artisanArt.R;
import tn.odc.artisanArt.model.user;
import tn.odc.artisanArt.utils.AppConfig;
import tn.odc.artisanArt.utils.ConnectionDetector;
import tn.odc.artisanArt.utils.ConnectivityDialog;
import tn.odc.artisanArt.utils.SessionManger;

/**
 * Implements both listener interfaces itself, so one onClick switch on the view id serves every
 * menu entry.
 */
public class MenuFragment extends DialogFragment implements TextView.OnEditorActionListener,View.OnClickListener {

    /**
     * Obtained by casting the application in initVars; supplies the image loader options for the
     * header picture and the Regions data checked before opening the region list.
     */
    AppConfig appConfig;
    /**
     * Created in onCreateDialog before initVars runs, because every view lookup in initVars goes
     * through this dialog; confirmExit also dismisses it on logout.
     */
    Dialog dialog;
    RelativeLayout btnClose, close;
    CircleImageView UserImageMenu;
    TextView UserNameMenu, Regions, Deconnexion, Accueil, Produits, Apropos, favoris, abonnements, aide;
    LinearLayout ProfileContainer, menu_container;
    Intent intent;
    /**
     * Supplies the user id loaded into the header and stores the index of the selected entry
     * between menu openings.
     */
    SessionManger session;
    /**
     * Replaced in onCreateDialog by the user loaded for the session id; its Anonymous flag makes
     * profile, regions, favourites and subscriptions show a sign-up dialog instead.
     */
    user User;
    Bundle bundle;

    /**
     * Returns the superclass view unchanged; the visible content comes from the dialog built in
     * onCreateDialog.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        // The dialog is built here rather than inflated as a view, so the menu uses the window
        // animation defined in the given style.
        dialog = new Dialog(getActivity(),R.style.TranslateAnimation);
        dialog.setContentView(R.layout.menu);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.khomsa_background);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar
        // color.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar));
        }
        // Copying the current window attributes first means only the width changes, which
        // stretches the menu across the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        User = new user();
        session = new SessionManger(getContext());

        // Must run after setContentView and after session is created, since it looks up views in
        // the dialog and reads the stored position from the session.
        initVars();

        User = User.getUserByID(session.getUserID());

        if(!User.Anonymous) {
            // A value starting with "http" is used as a full address; anything else is taken as a
            // file name and appended to the fixed profile-picture base address, so "a.jpg" loads
            // from that base followed by "a.jpg".
            if(User.image.startsWith("http"))
                ImageLoader.getInstance().displayImage(User.image, UserImageMenu, appConfig.optionsWithoutParams);
            else
                ImageLoader.getInstance().displayImage("http://www.crafts-shop.example/ws/customerprofilepictures/"+User.image, UserImageMenu, appConfig.optionsWithoutParams);

            String DisplayName = User.prenom + " " + User.nom;
            UserNameMenu.setText(DisplayName);
        }else {
            UserNameMenu.setVisibility(View.GONE);
            dialog.findViewById(R.id.modif).setVisibility(View.INVISIBLE);
            UserImageMenu.setImageResource(R.mipmap.khomsa2);
        }

          return  dialog ;
    }


    /**
     * Caches every menu view from the dialog and wires the click handlers; the help entry is
     * hidden on tablets and only gets a listener on smaller screens.
     */
    public void initVars() {
        appConfig = (AppConfig) getActivity().getApplication();

        UserImageMenu = (CircleImageView) dialog.findViewById(R.id.UserImageMenu);

        UserNameMenu = (TextView) dialog.findViewById(R.id.UserNameMenu);
        ProfileContainer = (LinearLayout) dialog.findViewById(R.id.ProfileContainer);
        Regions = (TextView) dialog.findViewById(R.id.Regions);
        Deconnexion = (TextView) dialog.findViewById(R.id.out);
        Accueil = (TextView) dialog.findViewById(R.id.Accueil);
        Produits = (TextView) dialog.findViewById(R.id.Produits);
        Apropos = (TextView) dialog.findViewById(R.id.aPropos);
        btnClose = (RelativeLayout) dialog.findViewById(R.id.quit);
        close = (RelativeLayout) dialog.findViewById(R.id.clickQuit);
        favoris = (TextView) dialog.findViewById(R.id.favoris);
        abonnements = (TextView) dialog.findViewById(R.id.abonnemnts);
        menu_container = (LinearLayout) dialog.findViewById(R.id.menu_container);
        aide = (TextView) dialog.findViewById(R.id.demo);

        // Restores the highlight from the last menu use before any click can change it.
        setSelectedPos(session.getPos());

        ProfileContainer.setOnClickListener(this);
        Accueil.setOnClickListener(this);
        Produits.setOnClickListener(this);
        Regions.setOnClickListener(this);
        favoris.setOnClickListener(this);
        abonnements.setOnClickListener(this);

        Deconnexion.setOnClickListener(this);

        if(!isTablet(getActivity()))
            aide.setOnClickListener(this);
        else
            aide.setVisibility(View.GONE);

        btnClose.setOnClickListener(this);
        Apropos.setOnClickListener(this);
        close.setOnClickListener(this);


    }

    /**
     * Highlights the item at the given index in orange on white at size 22 and resets every other
     * item to white text, no background and size 20. The array order defines the indexes used in
     * onClick: 0 home, 1 regions, 2 products, 3 favourites, 4 subscriptions, 5 help, 6 about. The
     * index is written back to the session only when it matches one of the seven items, so an
     * index of 7 or more clears every highlight and leaves the stored value as it was.
     */
    private void setSelectedPos(int selectedPos) {
        TextView[] items = {Accueil, Regions, Produits, favoris, abonnements, aide, Apropos};

        for (int i = 0; i< items.length ; i++) {
            if (i == selectedPos) {
                // Null entries are skipped.
                if (items[i] != null) {
                    items[i].setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
                    items[i].setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                    items[i].setTextSize(22);
                }

                // The session is updated even when the view is null, so the stored selection does
                // not depend on whether the item was found.
                session.setPos(i);
            } else {
                if (items[i] != null) {
                    items[i].setTextSize(20);
                    items[i].setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    // Resource id 0 removes the background drawable, undoing the white background
                    // set for a selected item.
                    items[i].setBackgroundResource(0);
                }
            }
        }
    }

    /**
     * Returning false tells the framework the editor action was not consumed.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        return false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // Resets the "demo_complete" flag in the "start" preferences to false and restarts
            // HomeActivity; the flag is written before startActivity.
            case R.id.demo :
                setSelectedPos(5);

                // The 100 ms delay lets the highlight applied just above be drawn before the
                // activity changes; the other delayed entries below use the same pattern.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        intent = new Intent(getActivity(), HomeActivity.class);

                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("start",Context.MODE_PRIVATE);

                        sharedPreferences.edit().putBoolean("demo_complete", false).apply();

                        startActivity(intent);
                        getActivity().finish();
                        dismiss();
                    }
                }, 100);
                break;

            case R.id.quit :
                dialog.dismiss();
                break;

            case R.id.clickQuit :
                dialog.dismiss();
                break;

            // The profile header checks connectivity first; with a connection, anonymous users get
            // the account dialog and signed-in users open the profile screen, or the menu just
            // closes if that screen is already showing.
            case R.id.ProfileContainer:
                ConnectionDetector connectionDetector = new ConnectionDetector(getContext());
                boolean connectingToInternet = connectionDetector.isConnectingToInternet();
                if (!connectingToInternet) {
                    ConnectivityDialog.getInstance().show(getActivity());
                } else {
                    if(User.Anonymous)
                    {
                        FragmentTransaction fm = getFragmentManager().beginTransaction();
                        CreateAccountDialog dialog = new CreateAccountDialog();
                        dialog.show(fm,"dialog");
                    } else {
                        if (getActivity() instanceof ProfilManagerActivity) {
                            dismiss();
                        } else {
                            intent = new Intent(getActivity(), ProfilManagerActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }
                }
                break;

            case R.id.Accueil:
                setSelectedPos(0);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When the target activity is already in front, only the menu closes;
                        // otherwise the target starts and the current activity finishes, so the
                        // back stack does not grow with each menu use.
                        if (getActivity() instanceof HomeActivity) {
                            dismiss();
                        } else {
                            intent = new Intent(getActivity(), HomeActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                            dismiss();
                        }
                    }
                },100);


                break;

            // Requires a connection and a signed-in user. When appConfig.Regions is null nothing
            // happens after the delay and the menu stays open with the entry highlighted.
            case R.id.Regions:
                setSelectedPos(1);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ConnectionDetector connectionDetector = new ConnectionDetector(getContext());
                        boolean connectingToInternet = connectionDetector.isConnectingToInternet();
                        if (!connectingToInternet) {
                            ConnectivityDialog.getInstance().show(getActivity());
                        } else if (User.Anonymous) {
                            FragmentTransaction fm = getFragmentManager().beginTransaction();
                            CreateAccountDialog dialog = new CreateAccountDialog();
                            dialog.show(fm, "dialog");
                        } else if (appConfig.Regions != null) {
                            SharedPreferences preferences = getActivity().getSharedPreferences("check_info", Context.MODE_PRIVATE);

                            // The "show" flag defaults to true, so the explanation dialog appears
                            // until the user confirms it with the checkbox ticked.
                            if (preferences.getBoolean("show", true)) {
                                show();
                            } else {
                                FragmentTransaction fm = getFragmentManager().beginTransaction();
                                ListRegionsFragment dialog = new ListRegionsFragment();
                                dialog.show(fm, "dialog");
                            }
                        }
                    }
                },100);

                break;

            case R.id.Produits:
                setSelectedPos(2);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() instanceof ListProduitsActivity) {
                            dismiss();
                        } else {
                            intent = new Intent(getActivity(), ListProduitsActivity.class);
                            // Passes "menu" = "0" to the products screen; the about screen
                            // receives the same extra further down.
                            intent.putExtra("menu", "0");
                            startActivity(intent);
                            getActivity().finish();
                            dismiss();
                        }
                    }
                },100);

                break;

            // Favourites and subscriptions follow the same order of checks: connection, then
            // anonymous user, then whether the target screen is already in front.
            case R.id.favoris:
                setSelectedPos(3);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ConnectionDetector connectionDetector = new ConnectionDetector(getContext());
                        boolean connectingToInternet = connectionDetector.isConnectingToInternet();
                        if (!connectingToInternet) {
                            ConnectivityDialog.getInstance().show(getActivity());
                        } else if (User.Anonymous) {
                            FragmentTransaction fm = getFragmentManager().beginTransaction();
                            CreateAccountDialog dialog = new CreateAccountDialog();
                            dialog.show(fm, "dialog");
                        } else if (getActivity() instanceof ListFavorisActivity) {
                            dismiss();
                        } else {
                            intent = new Intent(getActivity(), ListFavorisActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                            dismiss();
                        }
                    }
                },100);
                break;

            case R.id.abonnemnts:
                setSelectedPos(4);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ConnectionDetector connectionDetector = new ConnectionDetector(getContext());
                        boolean connectingToInternet = connectionDetector.isConnectingToInternet();
                        if (!connectingToInternet) {
                            ConnectivityDialog.getInstance().show(getActivity());
                        } else if (User.Anonymous) {
                            FragmentTransaction fm = getFragmentManager().beginTransaction();
                            CreateAccountDialog dialog = new CreateAccountDialog();
                            dialog.show(fm, "dialog");
                        } else if (getActivity() instanceof ListAbonnementActivity) {
                            dismiss();
                        } else {
                            intent = new Intent(getActivity(), ListAbonnementActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                            dismiss();
                        }
                    }
                },100);
                break;

            case R.id.aPropos:
                setSelectedPos(6);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() instanceof AproposActivity) {
                            dismiss();
                        } else {
                            intent = new Intent(getActivity(), AproposActivity.class);
                            intent.putExtra("menu", "0");
                            startActivity(intent);
                            getActivity().finish();
                            dismiss();
                        }
                    }
                },100);

                break;

            // Logout highlights its own entry by hand instead of using setSelectedPos, so the
            // stored selection is not overwritten; the stored item is only shown as unselected and
            // is restored in confirmExit if the user cancels.
            case R.id.out:
                Deconnexion.setTextColor(ContextCompat.getColor(getContext(),R.color.orange));
                Deconnexion.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.white));
                Deconnexion.setTextSize(22);

                TextView[] items = {Accueil, Regions, Produits, favoris, abonnements, aide, Apropos};
                // Uses the same item order as setSelectedPos, so the stored position points at the
                // entry highlighted last.
                items[session.getPos()].setTextSize(20);
                items[session.getPos()].setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                items[session.getPos()].setBackgroundResource(0);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        confirmExit();
                    }
                },100);

                break;
        }
    }

    /**
     * Shows the explanation of the region list once before opening it. Pressing OK stores "show"
     * as the inverse of the checkbox, so ticking it skips this dialog on later taps. It then opens
     * ListRegionsFragment and closes the explanation.
     */
    private void show() {

        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(getActivity());

        View convertView = getActivity().getLayoutInflater().inflate(R.layout.region_explication, null);

        final CheckBox dont = (CheckBox)convertView.findViewById(R.id.dont);

        alertDialog.setView(convertView);
        final android.support.v7.app.AlertDialog alert = alertDialog.create();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alert.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        alert.getWindow().setAttributes(lp);
        alert.show();

        Button b = (Button)convertView.findViewById(R.id.okButton);

        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SharedPreferences sp = getActivity().getSharedPreferences("check_info",Context.MODE_PRIVATE);
                SharedPreferences.Editor spe = sp.edit();
                spe.putBoolean("show", !dont.isChecked());
                // commit writes synchronously, so the flag is saved before the region list opens.
                spe.commit();
                FragmentTransaction fm = getFragmentManager().beginTransaction();
                ListRegionsFragment dialog = new ListRegionsFragment();
                dialog.show(fm,"dialog");
                alert.dismiss();
            }
        });

        // The title divider is looked up by name in the framework resources; when no such view
        // exists the lookup yields null and the recoloring is skipped.
        int titleDividerId = alert.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View titleDivider = alert.findViewById(titleDividerId);
        if (titleDivider != null)
            titleDivider.setBackgroundColor(Color.parseColor("#ff7200"));

    }

    /**
     * Asks for confirmation before logging out. The dialog cannot be cancelled by back or an
     * outside touch, so it closes only through one of its two buttons.
     */
    private void confirmExit() {
        final Dialog alert = new Dialog(getActivity());
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setContentView(R.layout.confirm_exit);
        alert.setCancelable(false);
        Button Submit = (Button) alert.findViewById(R.id.Valider);
        Button Close = (Button) alert.findViewById(R.id.Annuler);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alert.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        alert.getWindow().setAttributes(lp);

        Submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Confirming closes the menu, clears the session and the Facebook login, and
                // empties both the default preferences and "my_preferences" before finishing the
                // activity.
                dialog.dismiss();
                session.logoutUser();
                LoginManager.getInstance().logOut();

                PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().clear().apply();

                SharedPreferences settings = getActivity().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
                settings.edit().clear().apply();

                alert.dismiss();
                getActivity().finish();
            }
        });

        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling removes the logout highlight and reapplies the stored selection,
                // which the logout click left unselected.
                Deconnexion.setTextSize(20);
                Deconnexion.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                Deconnexion.setBackgroundResource(0);

                setSelectedPos(session.getPos());

                alert.dismiss();
            }
        });

        alert.show();
    }

    /**
     * Masks the screen-size bits of the configuration and compares them with the large size class.
     * With the platform constants normal = 2, large = 3 and xlarge = 4, large and xlarge screens
     * count as tablets and a normal phone does not.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
