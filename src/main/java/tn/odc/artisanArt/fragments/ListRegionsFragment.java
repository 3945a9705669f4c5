package tn.odc.artisanArt.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tn.odc.artisanArt.R;

/**
 * Liste des régions ouverte depuis le menu. Elle héberge RegionFragment, qui affiche les régions
 * d'AppConfig et abonne ou désabonne l'utilisateur à la région touchée.
 */
public class ListRegionsFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_list_regions, container, false);
        view.findViewById(R.id.regions_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Après une recréation, le gestionnaire enfant restaure lui-même RegionFragment.
        if (savedInstanceState == null)
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.regions_container, new RegionFragment())
                    .commit();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
