package tn.odc.artisanArt;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import tn.odc.artisanArt.fragments.MenuFragment;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the list screens: the orange toolbar (layout toolbar_menu) with the screen title and the
 * menu_button that opens MenuFragment, the status bar colour and the Calligraphy font context.
 */
public abstract class MenuActivity extends AppCompatActivity {

    /**
     * Must be called after setContentView.
     */
    protected void initToolbar(CharSequence title) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar));
        }
        ((TextView) findViewById(R.id.toolbar_title)).setText(title);
        findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                MenuFragment dialogFragment = new MenuFragment();
                dialogFragment.show(fm, "fragment_edit_name");
            }
        });
    }

    /**
     * The menu closes the screen it leaves, so a screen opened from it is alone in its task: back
     * then leads to the home screen.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot())
            startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
