/*
 * Binds home-screen items, each a string map, to phone or tablet cells chosen by screen size. An
 * item whose "id" is "-1" becomes the add tile. Every other item is drawn according to its "type":
 * each known type gets its own image URL built from "id", "idImage" or "image_name", and
 * categories may also show their parent name. Normal cells keep their image, name and
 * parent-category views in a ViewHolder tag. Add tiles are always inflated anew and get no tag, so
 * a recycled add tile is never taken for a normal cell.
 */
package tn.odc.artisanArt.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import tn.odc.artisanArt.R;
import tn.odc.artisanArt.utils.AppConfig;

public class homeAdapter extends ArrayAdapter<HashMap<String, String>> {
    AppCompatActivity context;
    AppConfig appConfig;

    public homeAdapter(AppCompatActivity context, ArrayList<HashMap<String,String>> items) {
        // Resource id 0 is passed because getView inflates its own layouts.
        super(context, 0, items);
        this.context = context;
        // The application is cast to AppConfig to share its image display options; the cast throws
        // if the Application class is another type.
        appConfig = (AppConfig) context.getApplication();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder Holder;
        HashMap<String,String> r = getItem(position);

            // An item with id "-1" is the "add" tile
            if (r.get("id").equals("-1")) {
                if (isTablet(context)) {
                    view = LayoutInflater.from(getContext()).inflate(
                            R.layout.add_home_adapter_tablet, parent, false);
                } else {
                    view = LayoutInflater.from(getContext()).inflate(
                            R.layout.add_home_adapter, parent, false);
                }
            } else {

                // Check if we are using a recycled view, if not we need to inflate a new one
                if (view == null || view.getTag() == null) {

                    // A null tag also covers a recycled add tile. That tile is replaced by a fresh
                    // normal cell before its child views are looked up.
                    Holder = new ViewHolder();
                    if (isTablet(context)) {
                        view = LayoutInflater.from(getContext()).inflate(
                                R.layout.one_section_item_tablet, parent, false);
                    } else {
                        view = LayoutInflater.from(getContext()).inflate(
                                R.layout.one_section_item, parent, false);
                    }


                    Holder.Image = (ImageView) view.findViewById(R.id.image);
                    Holder.nom = (TextView) view.findViewById(R.id.nom);
                    Holder.rootCat = (TextView) view.findViewById(R.id.root);
                    view.setTag(Holder);
                } else {
                    Holder = (ViewHolder) view.getTag();
                }

            String url=null;
            // The label is reset to hidden first, because a recycled cell may still show the
            // parent name of an earlier category row.
            Holder.rootCat.setVisibility(View.GONE);


              // Type strings are matched case-sensitively. "produit" uses id and idImage,
              // "categories" uses the category_default image of id, "artisant" and "revendeur" use
              // the supplier image of id, and "Evenement" and "actualite" each use a module folder
              // with image_name. Any other type leaves url null.
              if (r.get("type").equals("produit")) {
                  url = "https://www.crafts-store.example/api/images/products/"
                          + r.get("id") + "/"
                          + r.get("idImage");
              }else if (r.get("type").equals("categories")){

                  // "{}" marks a category with no parent, and then the parent label stays
                  // hidden, as on rows of the other types.
                  if (r.get("name_cat_mere").equals("{}")){
                      Holder.rootCat.setVisibility(View.GONE);
                  }else {
                      Holder.rootCat.setText(r.get("name_cat_mere"));
                      Holder.rootCat.setVisibility(View.VISIBLE);
                  }
                  url = "https://www.crafts-store.example/api/images/categories/"
                          + r.get("id") + "/category_default";

              }else if ((r.get("type").equals("artisant"))||(r.get("type").equals("revendeur"))){
                  url = "https://www.crafts-store.example/api/images/suppliers/"
                          + r.get("id");

              }else if (r.get("type").equals("Evenement")){
                  url="https://www.crafts-store.example/modules/khomsaevents/views/img/"+r.get("image_name");
              }else if (r.get("type").equals("actualite")){
                    url="https://www.crafts-store.example/modules/khomsaactualiter/views/img/"+r.get("image_name");
              }

                // The shared AppConfig options are used, so what a null url shows depends on those
                // options.
                ImageLoader.getInstance().displayImage(url, Holder.Image,
                        appConfig.options);



                try {
                    Holder.nom.setText(r.get("nom"));
                } catch (NullPointerException e) {

                }

            }
        return (view);

    }



    /**
     * Masks the size bits of screenLayout: large and xlarge screens count as tablets, small and
     * normal ones do not.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    static class ViewHolder {
        ImageView Image;
        TextView nom;
        TextView rootCat;
    }

}
