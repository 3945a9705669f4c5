/*
 * Binds a list of Event objects into a RecyclerView, where a null entry stands for a loading row
 * and a non-null entry becomes an event card. getItemViewType picks the row kind,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills the card
 * with image, name, address, a French date range from delaiChanger and a past-event overlay from
 * setEventStatus. The event being bound is kept in the shared field event, so setEventStatus is
 * only correct when called after onBindViewHolder assigns it. Tapping a card's image opens
 * EventProfile with that Event as an extra.
 */
package tn.odc.artisanArt.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import tn.odc.artisanArt.EventProfile;
import tn.odc.artisanArt.R;
import tn.odc.artisanArt.model.Event;
import tn.odc.artisanArt.utils.AppConfig;

public class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    Context context;
    ArrayList<Event> events;
    /**
     * Row kind codes returned by getItemViewType and tested in onCreateViewHolder.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    AppConfig appConfig;
    /**
     * Holds the item of the bind in progress; setEventStatus reads it instead of taking a
     * parameter.
     */
    Event event;



    public EventAdapter(AppCompatActivity context, ArrayList<Event> events) {
        this.events = events;
        this.context = context;
        // The activity's application must be an AppConfig, or this cast throws ClassCastException;
        // its options are reused for every image load.
        this.appConfig=(AppConfig)context.getApplication();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Only VIEW_ITEM gets an event card; any other code falls through to the progress row
        // layout.
        if (viewType == VIEW_ITEM) {
            //inflate your layout and pass it to view holder

            View view = LayoutInflater.from(context).inflate(
                    R.layout.item_event, parent, false);
            vh = new EventAdapter.ViewHolder(view);

        } else  {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_bar_item, parent, false);

            vh = new EventAdapter.ProgressViewHolder(v);
        }

        return vh;
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder , final  int position) {
        if (holder instanceof EventAdapter.ViewHolder ) {
            // Assigning the shared field here is what lets setEventStatus further down see the
            // same event.
            event = events.get(position);
            // The font is loaded from assets again on every bind and applied to all four text
            // views.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "helveticaneuelight.ttf");
            ((ViewHolder) holder).nom.setTypeface(font);
            ((ViewHolder) holder).adresse.setTypeface(font);
            ((ViewHolder) holder).delai.setTypeface(font);
            ((ViewHolder) holder).oldEventText.setTypeface(font);
            // An empty image name shows the bundled placeholder; a null name would throw on
            // equals.
            if (!event.getImageName().equals("")) {

                String url = "https://www.craftsite.example/modules/khomsaevents/views/img/" + event.getImageName();
                // All listener callbacks are empty, so only the AppConfig display options shape
                // how the image loads.
                ImageLoader.getInstance().displayImage(url, ((ViewHolder) holder).Image, appConfig.options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            }
                        }, new ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {

                            }
                        }
                );


            } else ((ViewHolder) holder).Image.setImageResource(R.mipmap.place_holder);
            ((ViewHolder) holder).nom.setText(event.getName());
            ((ViewHolder) holder).adresse.setText(" " + event.getAdresse2());
            // Both dates are expected as "yyyy-MM-dd" strings, which delaiChanger slices by fixed
            // positions.
            delaiChanger(event.getDateDebut(), event.getDateFin(), ((ViewHolder) holder).delai);
            setEventStatus((ViewHolder) holder);

            ((ViewHolder) holder).Image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time is read again at click time to fetch the
                    // event sent to EventProfile.
                    Event event = events.get(position);
                    Intent intent = new Intent(context, EventProfile.class);
                    intent.putExtra("EventList", event);
                    intent.putExtra("who", "List");
                    context.startActivity(intent);
                }
            });

        }else {
           ((ProgressViewHolder)holder).progressBar.setIndeterminate(true);

        }

    }

    private void setEventStatus(ViewHolder holder){
        // Both branches set visibility because holders are recycled and may still carry the
        // overlay from an older past event.
        if(before(event.getDateFin(), new Date())){
            holder.oldEventShadow.setVisibility(View.VISIBLE);
            holder.oldEventText.setVisibility(View.VISIBLE);
        }else{
            holder.oldEventShadow.setVisibility(View.GONE);
            holder.oldEventText.setVisibility(View.GONE);
        }
    }

    /**
     * Parses dateFin as "yyyy-MM-dd", which yields midnight of that day, so an end date of today
     * is already before now; the isToday check keeps such events from counting as past. Only days
     * strictly before today return true, and an unparseable date returns false.
     */
    private boolean before(String dateFin,  Date date) {
        boolean before = false;
        try {
            String pattern = "yyyy-MM-dd";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            Date fin = simpleDateFormat.parse(dateFin);
            if (fin.before(date)) {
                if(!DateUtils.isToday(fin.getTime())){
                    before =  true;
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return before;
    }

    @Override
    public int getItemCount() {

        return  events.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null placeholder in the list produces the progress row, so callers append null to show
        // loading.
        return events.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }


    /**
     * Slices fixed positions: year from 0 to 4, month from 5 to 7, day from 8 to the end. Strings
     * shorter than seven characters throw StringIndexOutOfBoundsException. Month codes are turned
     * into French abbreviations and then compared as names, so equal names with equal years print
     * one month and one year.
     */
    public void delaiChanger(String dateDebut, String dateFin, TextView tvDelai) {
        String moisDebutChiffre = dateDebut.substring(5, 7);
        String moisFinChiffre = dateFin.substring(5, 7);
        String jourDebutChiffre = dateDebut.substring(8, dateDebut.length());
        String anneeChiffre = dateDebut.substring(0, 4);
        String jourFinChiffre = dateFin.substring(8, dateFin.length());
        String anneeFinChiffre = dateFin.substring(0, 4);
        // Stays "Error" when the month code is not one of "01" to "12".
        String moisLettre = "Error";
        String moisFin = "Error";
        switch (moisDebutChiffre) {
            case "01":
                moisLettre = "Jan";
                break;
            case "02":
                moisLettre = "Fev";
                break;
            case "03":
                moisLettre = "Mars";
                break;
            case "04":
                moisLettre = "Avr";
                break;
            case "05":
                moisLettre = "Mai";
                break;
            case "06":
                moisLettre = "Juin";
                break;
            case "07":
                moisLettre = "Juil";
                break;
            case "08":
                moisLettre = "Août";
                break;
            case "09":
                moisLettre = "Sept";
                break;
            case "10":
                moisLettre = "Oct";
                break;
            case "11":
                moisLettre = "Nov";
                break;
            case "12":
                moisLettre = "Déc";
                break;
        }
        switch (moisFinChiffre) {
            case "01":
                moisFin = "Jan";
                break;
            case "02":
                moisFin = "Fev";
                break;
            case "03":
                moisFin = "Mars";
                break;
            case "04":
                moisFin = "Avr";
                break;
            case "05":
                moisFin = "Mai";
                break;
            case "06":
                moisFin = "Juin";
                break;
            case "07":
                moisFin = "Juil";
                break;
            case "08":
                moisFin = "Août";
                break;
            case "09":
                moisFin = "Sept";
                break;
            case "10":
                moisFin = "Oct";
                break;
            case "11":
                moisFin = "Nov";
                break;
            case "12":
                moisFin = "Déc";
                break;
        }


        String str;
        // Same month and year with days 05 and 07 gives "  Du 05 au 07 Mars yyyy"; equal days give
        // just "  05 Mars yyyy".
        if (moisFin.equalsIgnoreCase(moisLettre)) {
            if (anneeFinChiffre.equals(anneeChiffre)) {
                if (jourDebutChiffre.equalsIgnoreCase(jourFinChiffre)) {
                    str = "  " + jourDebutChiffre + " " + moisLettre + " " + anneeChiffre;

                } else {
                    str = "  Du " + jourDebutChiffre + " au " + jourFinChiffre + " " + moisLettre + " " + anneeChiffre;

                }
            } else
                str = "  Du " + jourDebutChiffre + " " + moisLettre + " " + anneeChiffre +
                        " au " + jourFinChiffre + " " + moisFin + " " + anneeFinChiffre;
        } else {
            // Different months in one year print the year only once, after the end month.
            if (anneeFinChiffre.equals(anneeChiffre)) {
                str = "  Du " + jourDebutChiffre + " " + moisLettre + " " +
                        "au " + jourFinChiffre + " " + moisFin + " " + anneeChiffre;

            } else
                str = "  Du " + jourDebutChiffre + " " + moisLettre + " " + anneeChiffre + " au " + jourFinChiffre
                        + " " + moisFin + " " + anneeFinChiffre;
        }

        tvDelai.setText(str);

    }




    /**
     * Looks up the card's views once at creation so binds reuse them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView Image;
        TextView nom;
        TextView adresse;
        TextView delai;
        TextView oldEventText;

        View oldEventShadow;

        public ViewHolder( View convertView) {
            super(convertView);
            Image = (ImageView) convertView.findViewById(R.id.img_Event_List);
            nom = (TextView) convertView.findViewById(R.id.txt_title_List);
            adresse = (TextView) convertView.findViewById(R.id.txt_Adress_List);
            delai = (TextView) convertView.findViewById(R.id.txt_Delai_List);
            oldEventText = (TextView)convertView.findViewById(R.id.oldEvent);
            oldEventShadow = convertView.findViewById(R.id.oldEventShadow);
        }
    }

    /**
     * Holder for the loading row; onBindViewHolder only sets its bar to indeterminate.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }
}
