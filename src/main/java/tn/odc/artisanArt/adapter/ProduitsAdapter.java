/*
 * Binds a list of string maps to cells, one map per row, and picks phone or tablet layouts by
 * screen size. Each map is read by key: an "id" of "-1" makes the add tile, and otherwise "id"
 * with "idImage" builds the product image URL, "type" toggles the promo icon and "nom" fills the
 * label. Normal cells keep their image and label views in a ViewHolder stored as the view tag. Add
 * tiles are inflated anew each time and get no tag.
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

public class ProduitsAdapter extends BaseAdapter {
	/**
	 * Kept as an AppCompatActivity because the constructor needs getApplication() to reach the
	 * shared AppConfig, which a plain Context does not offer.
	 */
	AppCompatActivity context;
	ArrayList<HashMap<String, String>> data;
	LayoutInflater Inflater;
	AppConfig appConfig;

	public ProduitsAdapter(AppCompatActivity context,
			ArrayList<HashMap<String, String>> data) {
		this.data = data;
		this.context = context;
		this.Inflater = LayoutInflater.from(this.context);
		// The application object is cast to AppConfig so every image load reuses its display
		// options; the cast throws if the app's Application class is of another type.
		appConfig = (AppConfig) context.getApplication();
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
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder Holder;

		// An item with id "-1" is the "add" tile
		if (data.get(position).get("id").equals("-1")) {
			// The recycled view is ignored here, so an add tile never reuses a product cell.
			// Because it gets no tag, a product row that later receives it as a recycled view
			// inflates a fresh cell.
			if (isTablet(context)) {
				view = Inflater.inflate(R.layout.add_home_adapter_tablet,
						parent, false);
			} else {
				view = Inflater.inflate(R.layout.add_home_adapter, parent,
						false);
			}
		} else {
			// A missing tag means either no view or a recycled add tile, so both cases inflate a
			// new cell instead of casting a null tag to ViewHolder.
			if (view == null || view.getTag() == null) {
				if (isTablet(context)) {
					view = Inflater.inflate(R.layout.one_section_item_tablet,
							parent, false);
				} else {
					view = Inflater.inflate(R.layout.one_section_item, parent,
							false);
				}

				Holder = new ViewHolder();
				Holder.Image = (ImageView) view.findViewById(R.id.image);
				Holder.nom = (TextView) view.findViewById(R.id.nom);

				view.setTag(Holder);
			} else {
				Holder = (ViewHolder) view.getTag();
			}

			// The promo icon shows only when "type" is exactly "promotion"; any other type, or
			// none, hides it.
			if (data.get(position).containsKey("type") && data.get(position).get("type").equals("promotion")) {
					view.findViewById(R.id.icon_promo).setVisibility(
							View.VISIBLE);

				} else
					view.findViewById(R.id.icon_promo).setVisibility(View.GONE);

			// The image path is the row's id followed by its idImage, so id 12 and idImage 40 end
			// the URL with /12/40.
			String url = "https://www.crafts-store.example/api/images/products/"
					+ data.get(position).get("id") + "/"
					+ data.get(position).get("idImage");
			ImageLoader.getInstance().displayImage(url, Holder.Image,
					appConfig.options);

			try {
				Holder.nom.setText(data.get(position).get("nom"));
			} catch (NullPointerException e) {

			}

		}
		return view;

	}

	static class ViewHolder {
		ImageView Image;
		TextView nom;
	}

	/**
	 * Masks the size bits of screenLayout, so large and xlarge screens count as tablets and small
	 * and normal ones do not.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

}
