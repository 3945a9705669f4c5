/*
 * Shows product cells built from maps keyed "id", "idImage", "nom" and an optional "type". getView
 * inflates a tablet or phone cell, stores its image and name views in a tagged ViewHolder for
 * reuse, toggles a promo icon from the entry's type, loads the image from the entry's id and
 * idImage through ImageLoader with the AppConfig options, and sets the name. The activity's
 * application must be an AppConfig for the constructor's cast to succeed.
 */
package tn.odc.artisanArt.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import tn.odc.artisanArt.R;
import tn.odc.artisanArt.utils.AppConfig;

public class ListProduitsAdapter extends BaseAdapter {

    AppCompatActivity context;
    AppConfig appConfig;
    ArrayList<HashMap<String, String>> data;
    LayoutInflater Inflater;

    public ListProduitsAdapter(AppCompatActivity context, ArrayList<HashMap<String, String>> data) {
        this.data = data;
        this.context = context;
        this.Inflater = LayoutInflater.from(context);
        appConfig = (AppConfig)context.getApplication();
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

    ViewHolder Holder;

        if (convertView == null) {

            // Layout choice is made once per inflated cell, so a recycled cell keeps its tablet or
            // phone form.
            if (ListProduitsAdapter.isTablet(context)) {

                convertView = Inflater.inflate(R.layout.one_grid_item_tablet, parent, false);

            } else {

                convertView = Inflater.inflate(R.layout.one_grid_item, parent, false);

            }


            Holder = new ViewHolder();
            Holder.Image = (ImageView) convertView.findViewById(R.id.image);
            Holder.nom=(TextView)convertView.findViewById(R.id.nom);

            convertView.setTag(Holder);
        }else Holder = (ViewHolder) convertView.getTag();

        // The promo icon is shown only when type is "promotion" and hidden for other types.
        // Without a "type" key, it is hidden.
        if(data.get(position).containsKey("type")){


            // The icon is looked up with findViewById on every bind since the holder does not keep
            // it, and GONE is set explicitly because a recycled cell may still show the icon from
            // an earlier promotion row.
            if(data.get(position).get("type").equals("promotion"))    convertView.findViewById(R.id.icon_promo).setVisibility(View.VISIBLE);
            else convertView.findViewById(R.id.icon_promo).setVisibility(View.GONE);
        } else convertView.findViewById(R.id.icon_promo).setVisibility(View.GONE);

        // Product id and image id form the last two path segments of the image address.
        String url = "https://www.craftsite.example/api/images/products/"+data.get(position).get("id")+"/"+data.get(position).get("idImage");
        ImageLoader.getInstance().displayImage(url, Holder.Image, appConfig.options);
        // A NullPointerException from this call is caught and ignored, leaving the label with
        // whatever text it had.
        try{
        Holder.nom.setText(data.get(position).get("nom"));}
        catch (NullPointerException e){

        }

        return convertView;
    }
    /**
     * Large and xlarge screen size classes count as tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    static class ViewHolder {
        TextView nom;
        ImageView Image;
    }
}
