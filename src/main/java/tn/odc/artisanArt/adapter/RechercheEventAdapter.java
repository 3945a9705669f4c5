/*
 * Fills one search-result row per Event with its name, its adresse2 as the place, a French date
 * range, and an image from the events module folder named by the event's image name. getView
 * reuses a recycled row layout and applies a light font from the assets to the text views. It
 * hands the start and end dates to delaiChanger, which writes the formatted period straight into
 * the date TextView. Images go through the shared ImageLoader with per-row options that add an
 * HTTP Basic Authorization header built from the CLE_WEBSERVICE string, and they are cached in
 * memory only.
 */
package tn.odc.artisanArt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import tn.odc.artisanArt.R;
import tn.odc.artisanArt.model.Event;

public class RechercheEventAdapter extends ArrayAdapter<Event> {
    Context context;

    public RechercheEventAdapter(Context context, List<Event> events) {
        // Resource id 0 is passed because getView inflates item_recherche_event itself.
        super(context, 0, events);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Event event = getItem(position);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "helveticaneuelight.ttf");

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_recherche_event, parent, false);
        }
        // Lookup view for data population
        ImageView imageView = (ImageView) convertView.findViewById(R.id.img);
        TextView tvName = (TextView) convertView.findViewById(R.id.name);
        tvName.setTypeface(font);
        TextView tvDate = (TextView) convertView.findViewById(R.id.date);
        tvDate.setTypeface(font);
        TextView tvLieu=(TextView) convertView.findViewById(R.id.lieu);
        tvLieu.setTypeface(font);
        tvName.setText(event.getName());
        // The place is shown after a leading space; string concatenation prints a null adresse2 as
        // "null".
        tvLieu.setText(" " + event.getAdresse2());
        // delaiChanger sets tvDate's text itself. Both dates must be yyyy-MM-dd strings, or its
        // fixed-position substrings fail.
        delaiChanger(event.getDateDebut(),event.getDateFin(),tvDate);


        String url = "https://www.crafts-store.example/modules/khomsaevents/views/img/"+event.getImageName();
        HashMap<String, String> headers = new HashMap<String, String>();
        String apikey = String.format("%s:%s", context.getString(R.string.CLE_WEBSERVICE), "");
        // The key is sent as the user name with an empty password, Base64-encoded with NO_WRAP so
        // no newline enters the header.
        String auth = "Basic " + Base64.encodeToString(apikey.getBytes(), Base64.NO_WRAP);
        headers.put("Authorization", auth);
        // Display options sending the web service key as a header with the image request
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(context.getResources().getColor(R.color.gray)))
                .showImageForEmptyUri(R.mipmap.place_holder)
                .showImageOnFail(R.mipmap.place_holder).cacheInMemory(true)
                .extraForDownloader(headers)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        // A gray fill shows while loading and the placeholder on failure. Bitmaps are RGB_565 and
        // are kept in memory only, never on disk.
        ImageLoader.getInstance().displayImage(url, imageView,options);
        // Return the completed view to render on screen
        return convertView;
    }


    private String dateConverter(String dateDebut){
        String[] dateItems = dateDebut.split("-");
        return " "+dateItems[2]+"-"+dateItems[1]+"-"+dateItems[0];

    }
    // Writes the period between two yyyy-MM-dd dates as French text
    public void delaiChanger(String dateDebut, String dateFin, TextView tvDelai) {
        // Month names start as "Error" and keep that value when the two digits match no case, for
        // example "13".
        String moisChg = "Error";
        // Fields are cut at fixed positions: year 0-3, month 5-6 and day from 8 to the end. A date
        // shorter than 8 characters throws StringIndexOutOfBoundsException.
        String moisDebutChiffre = dateDebut.substring(5, 7);
        String moisFinChiffre = dateFin.substring(5, 7);
        // The day keeps its leading zero, so day 05 prints as "05".
        String jourDebutChiffre = dateDebut.substring(8, dateDebut.length());
        String anneeChiffre = dateDebut.substring(0, 4);
        String moisFin = "Error";
        String jourFinChiffre = dateFin.substring(8, dateFin.length());
        String anneeFinChiffre = dateFin.substring(0, 4);
        // Maps the two-digit month to a short French name. Switching on a String needs the value
        // to be non-null, which the substring above guarantees.
        switch (moisDebutChiffre) {
            case "01":
                moisChg = "Jan";
                break;
            case "02":
                moisChg = "Fev";
                break;
            case "03":
                moisChg = "Mars";
                break;
            case "04":
                moisChg = "Avr";
                break;
            case "05":
                moisChg = "Mai";
                break;
            case "06":
                moisChg = "Juin";
                break;
            case "07":
                moisChg = "Juil";
                break;
            case "08":
                moisChg = "Août";
                break;
            case "09":
                moisChg = "Sept";
                break;
            case "10":
                moisChg = "Oct";
                break;
            case "11":
                moisChg = "Nov";
                break;
            case "12":
                moisChg = "Déc";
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
        String resultat;
        // Months are compared by name, which gives the same result as comparing digits because the
        // mapping is one-to-one. The exception is two unmapped months: both read "Error" and so
        // count as equal. With the same month and year, day 05 to day 12 of month 03 gives "Du 05
        // au 12 Mars" followed by the year.
        if (moisFin.equalsIgnoreCase(moisChg)) {
            if (anneeFinChiffre.equals( anneeChiffre)){
                resultat = "Du " + jourDebutChiffre + " au " + jourFinChiffre + " " + moisChg + " " + anneeChiffre;
            }else
                resultat = "Du " + jourDebutChiffre + " " + moisChg + " " + anneeChiffre +" au "+jourFinChiffre+" " + moisFin + " " + anneeFinChiffre;

        } else {
            // Different months in one year print the year once at the end: day 28 of month 02 to
            // day 03 of month 03 gives "Du 28 Fev au 03 Mars" and then the year. When the years
            // differ, both outer branches produce the same full form with each year.
            if (anneeFinChiffre.equals( anneeChiffre)){
                resultat = "Du " + jourDebutChiffre + " " + moisChg + " au " + jourFinChiffre + " " + moisFin +" " + anneeChiffre;
            }else
                resultat = "Du " + jourDebutChiffre + " " + moisChg + " " + anneeChiffre +" au "+jourFinChiffre+" " + moisFin + " " + anneeFinChiffre;
        }
        tvDelai.setText(resultat);
    }

}
