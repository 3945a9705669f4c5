/*
 * Fills a grid with one product image per entry of data, where each entry's "id" value and the
 * constructor's id together select the image to fetch. getView inflates a tablet or phone layout
 * depending on screen size, caches the ImageView in a tagged ViewHolder so recycled cells skip the
 * lookup, and loads the image through ImageLoader with the shared AppConfig options.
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

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import tn.odc.artisanArt.R;
import tn.odc.artisanArt.utils.AppConfig;

public class GridProduitsProfileAdapter extends BaseAdapter {

    Context context;
    AppConfig appConfig;
    ArrayList<HashMap<String, String>> data;
    String id;
    LayoutInflater Inflater;

    public GridProduitsProfileAdapter(Context context, ArrayList<HashMap<String, String>> data,String id) {
        this.context = context;
        this.data = data;
        this.id=id;
        this.Inflater = LayoutInflater.from(context);
        // The context must be an AppCompatActivity whose application is an AppConfig, or these
        // casts throw ClassCastException.
        this.appConfig=(AppConfig)((AppCompatActivity)context).getApplication();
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
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder Holder;

            // The tablet or phone layout is chosen only when a cell is first inflated; recycled
            // cells keep theirs.
            if (convertView == null) {

                if (GridProduitsProfileAdapter.isTablet(context)) {

                    convertView = Inflater.inflate(R.layout.one_img_deco_tablet, parent, false);

                } else {

                    convertView = Inflater.inflate(R.layout.one_img_deco, parent, false);

                }


                Holder = new GridProduitsProfileAdapter.ViewHolder();
                Holder.image = (ImageView) convertView.findViewById(R.id.ImgIdeeDeoc);


                convertView.setTag(Holder);
            } else Holder = (GridProduitsProfileAdapter.ViewHolder) convertView.getTag();

            // The constructor's id goes first in the path and the entry's "id" value second.
            String Url = "https://www.craftsite.example/api/images/products/" + id + "/" + data.get(position).get("id");
            ImageLoader.getInstance().displayImage(Url, Holder.image, appConfig.options);

        return convertView;
    }
    static class ViewHolder {
        ImageView image;


    }

    /**
     * Masks the size bits of screenLayout; large and xlarge screens count as tablets, small and
     * normal do not.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
