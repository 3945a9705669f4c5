/*
 * Lists the user's favourites inside FavouritesActivity, taking the data from the activity's
 * getListFav(). The list is built on creation and again from fragmentBecameVisible, but only while
 * the ListView still has no rows, and an empty list shows the No_fav placeholder instead.
 */
package tn.odc.artisanArt.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;

import tn.odc.artisanArt.FavouritesActivity;
import tn.odc.artisanArt.R;
import tn.odc.artisanArt.adapter.FavorisAdapter;
import tn.odc.artisanArt.model.Favoris;
import tn.odc.artisanArt.utils.FragmentInterface;

public class FavFragment extends Fragment implements FragmentInterface {
    RelativeLayout No_fav;

    FavorisAdapter favorisAdapter;
    ListView list;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentview = inflater.inflate(R.layout.fragment_fav, container, false);

        No_fav = (RelativeLayout) fragmentview.findViewById(R.id.No_fav);
        list = (ListView) fragmentview.findViewById(R.id.ListFavoris);

        // A freshly inflated ListView has no child rows yet, so this fills it on every creation.
        if (list.getChildCount()==0){
            updateUI(((FavouritesActivity) getActivity()).getListFav());
        }
        return fragmentview;
    }

    /**
     * On an empty list only the placeholder is shown and no adapter is set; otherwise the
     * placeholder is hidden and a new FavorisAdapter is bound.
     */
    private void updateUI(List<Favoris> listFav) {
        if (listFav.size() == 0) {
            No_fav.setVisibility(View.VISIBLE);
        } else {
            No_fav.setVisibility(View.GONE);
            favorisAdapter=new FavorisAdapter(getActivity(),listFav);
            list.setAdapter(favorisAdapter);
        }
    }

    /**
     * Uses the same row check, so a list that already shows rows is not rebuilt, while an empty
     * result is fetched again on each visit.
     */
    @Override
    public void fragmentBecameVisible() {
        if (list.getChildCount()==0){
            updateUI(((FavouritesActivity) getActivity()).getListFav());
        }
    }
}
