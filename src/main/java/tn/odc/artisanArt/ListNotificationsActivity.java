/*
 * Reads every stored notification once in onCreate and lists them with NotificationAdapter,
 * reusing the news list layout.
 */
package tn.odc.artisanArt;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import tn.odc.artisanArt.adapter.NotificationAdapter;
import tn.odc.artisanArt.model.Notification;

/**
 * The stored notifications, newest first; a tap opens the screen of the notification's type.
 */
public class ListNotificationsActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The news layout is reused, so its progress bar is hidden at once and its no_rst text is
        // replaced with the notifications message.
        setContentView(R.layout.activity_list_actualites);
        initToolbar("Notifications");
        ArrayList<Notification> notifications = new Notification().selectAll();
        ((ListView) findViewById(R.id.list)).setAdapter(new NotificationAdapter(this, notifications));
        findViewById(R.id.ProgressBarActualite).setVisibility(View.GONE);
        TextView noResult = (TextView) findViewById(R.id.no_rst);
        noResult.setText(R.string.no_notification);
        // no_rst shows only when nothing is stored; the list is not reloaded while the screen is
        // open.
        noResult.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
