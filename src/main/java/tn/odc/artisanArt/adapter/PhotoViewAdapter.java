/*
 * Pages through image URIs in a ViewPager, one zoomable PhotoView per page. instantiateItem first
 * asks ImageLoader's memory cache for bitmaps of the page's URI: with none it starts a normal load
 * with the AppConfig options, otherwise it sets a cached bitmap directly. destroyItem removes the
 * page's view, and isViewFromObject compares by identity because the page object is the view
 * itself.
 */
package tn.odc.artisanArt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;
import java.util.List;

import tn.odc.artisanArt.utils.AppConfig;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewAdapter extends PagerAdapter {
    ArrayList<String> Images;
    AppConfig appConfig;
    public PhotoViewAdapter(Context context, ArrayList<String> Images) {


        this.Images = Images;
        // The context must be an AppCompatActivity whose application is an AppConfig; the context
        // itself is not kept.
        appConfig = (AppConfig) ((AppCompatActivity) context).getApplication();

    }

    @Override
    public int getCount() {
        return Images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(container.getContext());
        ImageLoader imageLoader = ImageLoader.getInstance();
        List<Bitmap> Bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(Images.get(position), imageLoader.getMemoryCache());
        // With no cached copy, ImageLoader fills the view asynchronously.
        if (Bitmaps.isEmpty()) imageLoader.displayImage(Images.get(position), photoView, appConfig.options);
        else {
            List<String> BitmapsKeys = MemoryCacheUtils.findCacheKeysForImageUri(Images.get(position), imageLoader.getMemoryCache());
            // Keys and bitmaps are read as index-aligned lists. The text before the last "_" of a
            // key, where its size begins, is compared with the URI. When several cached sizes
            // match, the last match is shown.
            if (Bitmaps.size() > 1) {
                for (int i = 0; i < Bitmaps.size(); i++) {
                    String key = BitmapsKeys.get(i);
                    if (key.substring(0, key.lastIndexOf("_")).equals(Images.get(position))) photoView.setImageBitmap(Bitmaps.get(i));
                }
            } else photoView.setImageBitmap(Bitmaps.get(0));
        }
        // The page fills the container in both dimensions.
        container.addView(photoView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the added view as the page key.
        return view==object;
    }

}
