/*
 * Lists the user's subscriptions inside FavouritesActivity, taking the data from the activity's
 * getList(). The list is built on creation and again from fragmentBecameVisible, but only while
 * the ListView still has no rows, and an empty list shows the No_Abonnements placeholder instead.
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
import tn.odc.artisanArt.adapter.AbonnementAdapter;
import tn.odc.artisanArt.model.Abonnements;
import tn.odc.artisanArt.utils.FragmentInterface;

public class FollowFragment extends Fragment implements FragmentInterface {
    private ListView listAbonnements;

    private AbonnementAdapter abonnementAdapter;
    private RelativeLayout Notfound;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_follow, container, false);

        listAbonnements = (ListView) fragmentView.findViewById(R.id.list);
        Notfound = (RelativeLayout) fragmentView.findViewById(R.id.No_Abonnements);


            // A ListView that was just inflated has no child rows, so the subscriptions are loaded
            // on every creation.
            if (listAbonnements.getChildCount()==0){
                updateUI(((FavouritesActivity) getActivity()).getList());
            }

        return fragmentView;

    }

    /**
     * With no subscriptions only the Notfound placeholder is shown and no adapter is bound;
     * otherwise the placeholder is hidden and a new AbonnementAdapter fills the list.
     */
    private void updateUI(List<Abonnements> listFollow) {
        if (listFollow.size() == 0) {
            Notfound.setVisibility(View.VISIBLE);
        } else {
            Notfound.setVisibility(View.GONE);
            abonnementAdapter = new AbonnementAdapter(getActivity(), listFollow);
            listAbonnements.setAdapter(abonnementAdapter);
        }
    }

    @Override
    public void fragmentBecameVisible() {
        if (listAbonnements.getChildCount()==0){
            updateUI(((FavouritesActivity) getActivity()).getList());
        }
    }
}
