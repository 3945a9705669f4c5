/*
 * Lists Notification objects as rows holding the message and a relative French time from
 * timeConverter, with the time view hidden when conversion gives an empty string. Each row's click
 * picks a target activity from the notification's type and passes its send_id together with the
 * notification id as the extra "id_notif". Views are reused through a tagged ViewHolder, while
 * font, background and texts are set again on every bind.
 */
package tn.odc.artisanArt.adapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import tn.odc.artisanArt.ArtisanProfile;
import tn.odc.artisanArt.EventProfile;
import tn.odc.artisanArt.ListProduitsActivity;
import tn.odc.artisanArt.ListSousCategorieActivity;
import tn.odc.artisanArt.ProduitProfile;
import tn.odc.artisanArt.R;
import tn.odc.artisanArt.model.Notification;

public class NotificationAdapter extends BaseAdapter {
    AppCompatActivity context;
    ArrayList<Notification> list;

    public NotificationAdapter(AppCompatActivity context, ArrayList<Notification> list) {
        this.context = context;
        this.list = list;

    }



    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {


        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder Holder;

        if (view == null) {

                // Inflated with the application context rather than the activity.
                view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.notification_item, viewGroup, false);

            Holder = new ViewHolder();
            Holder.description = (TextView) view.findViewById(R.id.desc);
            Holder.date = (TextView) view.findViewById(R.id.date);

            view.setTag(Holder);
        } else Holder = (ViewHolder) view.getTag();
        Typeface font = Typeface.createFromAsset(context.getAssets(), "helveticaneuelight.ttf");
        // Reset to white on each bind so a reused row never keeps another background.
        view.setBackgroundColor(context.getResources().getColor(R.color.white));
        Holder.description.setText(list.get(i).getMessage());
        Holder.description.setTypeface(font);
        String time = timeConverter(list.get(i).getDate());

        // An empty string means the date failed to parse, so the date line is hidden instead of
        // shown blank.
        if (!time.isEmpty()) {
            Holder.date.setText(time);
            Holder.date.setTypeface(font);
            Holder.date.setVisibility(View.VISIBLE);
        } else Holder.date.setVisibility(View.GONE);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // "product" and "events" are matched ignoring case, while the category prefixes
                // below are matched case-sensitively.
                if (list.get(i).getType().equalsIgnoreCase("product")) {
                    intent = new Intent(context, ProduitProfile.class);
                    intent.putExtra("id_product", list.get(i).getSend_id());
                    intent.putExtra("id_notif", String.valueOf(list.get(i).getId()));

                } else if (list.get(i).getType().equalsIgnoreCase("events")) {
                    intent = new Intent(context, EventProfile.class);
                    intent.putExtra("id_event", list.get(i).getSend_id());
                    intent.putExtra("id_notif", String.valueOf(list.get(i).getId()));
                } else if (list.get(i).getType().startsWith("category_0")) {
                    intent = new Intent(context, ListSousCategorieActivity.class);
                    intent.putExtra("id_parent", list.get(i).getSend_id());
                    // The type holds the category name after a space, so "category_0 X" stores and
                    // sends "X" as the name; a type without a space throws
                    // ArrayIndexOutOfBoundsException. The notification object itself is changed by
                    // this call.
                    list.get(i).setRootCat(list.get(i).getType().split(" ")[1]);
                    intent.putExtra("nom", list.get(i).getRootCat());
                    intent.putExtra("id_notif", String.valueOf(list.get(i).getId()));
                } else if (list.get(i).getType().startsWith("category_1")) {
                    intent = new Intent(context, ListProduitsActivity.class);
                    intent.putExtra("id_parent", list.get(i).getSend_id());
                    list.get(i).setRootCat(list.get(i).getType().split(" ")[1]);
                    intent.putExtra("nom", list.get(i).getRootCat());
                    intent.putExtra("id_notif", String.valueOf(list.get(i).getId()));
                } else {
                    intent = new Intent(context, ArtisanProfile.class);
                    intent.putExtra("id_supplier", list.get(i).getSend_id());
                    intent.putExtra("id_notif", String.valueOf(list.get(i).getId()));
                }
                context.startActivity(intent);
            }
        });

        return view;
    }

    static class ViewHolder {
        TextView description;
        TextView date;


    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" date into French relative text. For example, 2 days, 3 hours
     * and 15 minutes ago gives " il y a 2 jours , 3 heures et 15 minutes". Beyond 3 days it shows
     * the absolute date in French instead. A parse failure returns "".
     */
    public String timeConverter(String date) {
        String rstTime = "";
        String pattern = "yyyy-MM-dd HH:mm:ss";

        // Parsing uses the device's default time zone, so the difference below assumes the server
        // date is in that zone.
        DateFormat format = new SimpleDateFormat(pattern);
        try {
            Date notifDate = format.parse(date);
            long time = notifDate.getTime();

            long cTime = new Date().getTime();
            long diff = cTime - time;
            // mins is the minutes past the whole hour, hours the hours past the whole day, and day
            // the count of whole days; 26 hours 15 minutes gives day 1, hours 2, mins 15.
            int mins = (int) ((diff / (1000 * 60)) % 60);
            int hours = (int) ((diff / (1000 * 60 * 60)) % 24);
            int day = (int) (diff / (1000 * 60 * 60 * 24));
            if (day > 3) {
                SimpleDateFormat desiredFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.FRENCH);
                rstTime = "  " + desiredFormat.format(time);
            } else {
                // The prefix written here is later replaced, not extended, in the last two
                // branches.
                if (day == 0) {
                    rstTime = rstTime + "  il y a ";
                } else {
                    rstTime = " il y a " + day + " jours , ";
                }
                // Exact hours drop the minutes part, e.g. day 0 with 3 hours and 0 minutes gives "
                // il y a 3 heures".
                if (hours >= 2) {
                    if (mins == 0) {
                        rstTime += hours + " heures";
                    } else {
                        rstTime += hours + " heures et " + mins + " minutes";
                    }
                } else if (hours == 1 || day > 0) {
                    rstTime += hours + " heures et " + mins + " minutes";
                } else if (mins > 0) {
                    rstTime = "  Moins de " + mins + " minutes";
                } else {
                    rstTime = " il y a un instant";
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return rstTime;
    }


}
