/*
 * Shows the artisan list with a filter panel for regions and categories. onCreateView loads the
 * list through an unfiltered JSONListArtisansBoutiques request. initVar then fills the panel from
 * the regions and categories held in the application's AppConfig, splitting each into a first
 * three and the rest behind a load-more footer. Taps on panel rows add or remove entries in
 * SelectedRegions and SelectedCategories, which the adapters also receive. show wires Valider to
 * send those selections in a filtered request and then shows chips naming them, while Reset, or
 * validating an empty selection, finishes and relaunches the activity.
 */
package tn.odc.artisanArt.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;

import java.util.ArrayList;

import tn.odc.artisanArt.R;
import tn.odc.artisanArt.adapter.FilterCategoriesAdapter;
import tn.odc.artisanArt.adapter.FilterRegionsAdapter;
import tn.odc.artisanArt.model.Categorie;
import tn.odc.artisanArt.model.Region;
import tn.odc.artisanArt.utils.AppConfig;
import tn.odc.artisanArt.utils.JsonRequests.JSONListArtisansBoutiques;

public class ListArtisansFragment extends Fragment {

    View view,filterLayout;
    ExpandableHeightListView list_regions,list_regionsSuite,list_categorires,list_categoriesSuite;
    Button LoadMoreRegions, LoadMoreCategories,ReduireRegions,ReduireCatégories,Valider,Annuler,Filter,BtnReset;
    public ArrayList<Region> Regions = new ArrayList<>();
    public ArrayList<Region> RegionsSuite = new ArrayList<>();
    public ArrayList<Categorie> Categories = new ArrayList<Categorie>();
    public ArrayList<Categorie> CategoriesSuite = new ArrayList<Categorie>();
    FilterRegionsAdapter filterRegionsAdapter;
    FilterCategoriesAdapter filterCategoriesAdapter;
    AppConfig appConfig;
    /**
     * Shared by both region adapters and both region click handlers, so a choice made in either
     * list lands in one selection; nothing in this class clears it wholesale, and restarting the
     * activity is how it starts empty again.
     */
    ArrayList<Region> SelectedRegions = new ArrayList<>();
    ArrayList<Categorie> SelectedCategories = new ArrayList<Categorie>();
    RecyclerView listArtisans;
    LinearLayout noRstFound,BtnSelectedCat,BtnSelectedRegions;
    TextView txtSelectedRegions,txtSelectedCatégories;
    RelativeLayout listAtisansContainer,BtnResetContainer;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.fragment_list_artisans, container, false);
        noRstFound=(LinearLayout)view.findViewById(R.id.No_artisans);
        listArtisans=(RecyclerView)view.findViewById(R.id.ListArtisansBoutiquesFull);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);
        listArtisans.setLayoutManager(layoutManager);
        Filter=(Button) view.findViewById(R.id.btnFiltre);
        // The reset button is looked up in the activity's layout rather than the fragment's, so it
        // must exist there; its container is likewise taken from the activity a few lines down,
        // replacing the lookup from the fragment view just below.
        BtnReset=(Button)getActivity().findViewById(R.id.BtnReset);
        BtnResetContainer=(RelativeLayout)view.findViewById(R.id.BtnResetContainer);
        // Null selections and a last argument of 0 set this first load apart from the filtered
        // request in show, which passes the two selection lists and 1.
        JSONListArtisansBoutiques jsonListArtisansBoutiques=new JSONListArtisansBoutiques("artisant",view,(AppCompatActivity)getActivity(),null,null,0);
        jsonListArtisansBoutiques.handleListWithoutFilter();
        listAtisansContainer=(RelativeLayout)view.findViewById(R.id.ArtisanListContainer);
        BtnResetContainer=(RelativeLayout)getActivity().findViewById(R.id.BtnResetContainer);
        BtnSelectedRegions=(LinearLayout)view.findViewById(R.id.BtnSelectedRegions);
        txtSelectedRegions=(TextView)view.findViewById(R.id.txtSelectedRegions);
        BtnSelectedCat=(LinearLayout)view.findViewById(R.id.BtnSelectedCatégories);
        txtSelectedCatégories=(TextView)view.findViewById(R.id.txtSelectedCatégories);
        listAtisansContainer.setVisibility(View.VISIBLE);
        filterLayout=view.findViewById(R.id.filterLayout);
        // initVar has to run before the panel can be opened, since it fills the row lists, footers
        // and click handlers the panel relies on.
        initVar(filterLayout);
        Filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show(filterLayout);
            }
        });

        BtnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing and relaunching with the same intent rebuilds the screen from scratch,
                // which drops every selection and brings back the unfiltered list.
                getActivity().finish();
                getActivity().startActivity(getActivity().getIntent());

            }
        });
        return view;
    }



    /**
     * Swaps the artisan list for the filter panel and hides the reset area. Valider and Annuler
     * are looked up and given listeners on every call; setOnClickListener replaces any earlier
     * listener, so opening the panel again does not stack handlers.
     */
    private void show(final View filterLayout) {

       listAtisansContainer.setVisibility(View.INVISIBLE);
        filterLayout.setVisibility(View.VISIBLE);
        BtnResetContainer.setVisibility(View.GONE);
        Valider=(Button)filterLayout.findViewById(R.id.Valider);
        Annuler=(Button)filterLayout.findViewById(R.id.Annuler);
        Valider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, validating acts like Reset and restarts the activity; the
                // visibility changes below still run on the finishing instance.
                if (SelectedCategories.isEmpty() && SelectedRegions.isEmpty()){
                    getActivity().finish();
                    getActivity().startActivity(getActivity().getIntent());
                }else{
                    JSONListArtisansBoutiques jsonListArtisansBoutiques=new JSONListArtisansBoutiques("artisant",view,(AppCompatActivity)getActivity(),SelectedRegions,SelectedCategories,1);
                    jsonListArtisansBoutiques.makeFilteredList();
                }
             // From here the list is back and the Filter button stays hidden for the rest of this
             // instance, which Annuler later reads as the sign that a filter has been applied.
             listAtisansContainer.setVisibility(View.VISIBLE);
             filterLayout.setVisibility(View.INVISIBLE);
             BtnResetContainer.setVisibility(View.VISIBLE);
             Filter.setVisibility(View.GONE);
             // Each non-empty selection gets a chip with its joined names, and an empty one hides
             // its chip so a chip from an earlier Valider does not linger.
             if (!SelectedRegions.isEmpty()){
               BtnSelectedRegions.setVisibility(View.VISIBLE);
               txtSelectedRegions.setText(getRegionsName(SelectedRegions));
               BtnSelectedRegions.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                     // This reopens the panel with the current selections kept, in place of the list.
                     listAtisansContainer.setVisibility(View.INVISIBLE);
                     filterLayout.setVisibility(View.VISIBLE);
                     BtnResetContainer.setVisibility(View.GONE);
                   }
               });
             }else{BtnSelectedRegions.setVisibility(View.GONE);}
             if(!SelectedCategories.isEmpty()){
                 BtnSelectedCat.setVisibility(View.VISIBLE);
                 txtSelectedCatégories.setText(getCategoriesName(SelectedCategories));
                 BtnSelectedCat.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         listAtisansContainer.setVisibility(View.INVISIBLE);
                         filterLayout.setVisibility(View.VISIBLE);
                         BtnResetContainer.setVisibility(View.GONE);

                     }
                 });
             }else{ BtnSelectedCat.setVisibility(View.GONE);}
            }
        });
        Annuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listAtisansContainer.setVisibility(View.VISIBLE);
                filterLayout.setVisibility(View.INVISIBLE);
                // Filter is only hidden by Valider, so a visible Filter means no filter is active
                // and the reset area stays hidden; otherwise the reset area returns next to the
                // chips.
                if (Filter.getVisibility()==View.VISIBLE){
                    BtnResetContainer.setVisibility(View.GONE);
                }else{
                    BtnResetContainer.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Joins category names with a bare comma, so Wood and Clay give "Wood,Clay", and an empty list
     * gives "". The single-item branch yields the same string the loop would.
     */
    private String getCategoriesName(ArrayList<Categorie> selectedCategories) {
        String Categ="";
        if (!selectedCategories.isEmpty()){

            if (selectedCategories.size()==1){
                Categ=Categ+selectedCategories.get(0).getName();
            }else{
                for (int i=0;i<selectedCategories.size();i++){
                    Categ=Categ+selectedCategories.get(i).getName();
                    if (i!=selectedCategories.size()-1){
                        Categ=Categ+",";
                    }
                }
            }
        }
        return Categ;
    }

    /**
     * Same join as getCategoriesName but with a comma and a space, so regions A and B give "A, B";
     * the two chip texts therefore use different separators.
     */
    private String getRegionsName(ArrayList<Region> selectedList) {

        String reg="";
        if (!selectedList.isEmpty()){
            if ( selectedList.size()==1){
                reg=reg+selectedList.get(0).getName();
            }else{
                for (int i=0;i<selectedList.size();i++){
                    reg=reg+selectedList.get(i).getName();
                    if (i!=selectedList.size()-1){
                        reg=reg+", ";
                    }

                }
            }

        }

        return reg;
    }

    private void initVar(View filterLayout) {
        // The cast requires the application class to be AppConfig, or it throws
        // ClassCastException. Its Regions and Categories lists are read here and again by the row
        // click handlers, which index into them.
        appConfig= (AppConfig)getActivity().getApplication();
        // The min and max part of the filter layout is hidden, since only region and category
        // choices are wired up on this screen.
        filterLayout.findViewById(R.id.MinMax).setVisibility(View.GONE);
        filterLayout.findViewById(R.id.MinMaxHeader).setVisibility(View.GONE);
        list_regions=(ExpandableHeightListView)filterLayout.findViewById(R.id.list_regions);
        list_regionsSuite=(ExpandableHeightListView)filterLayout.findViewById(R.id.list_regionsSuite);
        list_categorires=(ExpandableHeightListView)filterLayout.findViewById(R.id.list_categories);
       list_categoriesSuite=(ExpandableHeightListView)filterLayout.findViewById(R.id.list_categoriesSuite);
        int i;
        // The first three regions go to the first list and the rest to the second; with five
        // regions, indices 0 to 2 fill Regions and 3 to 4 fill RegionsSuite. The click handlers
        // undo this split by adding 3 to positions in the second list.
        for (i=0; i<appConfig.Regions.size();i++){
            if (i<3){
                Regions.add(appConfig.Regions.get(i));
            }else{
                RegionsSuite.add(appConfig.Regions.get(i));
            }

        }

        for (i=0; i<appConfig.Categories.size();i++){
            if (i<3)
                Categories.add(appConfig.Categories.get(i));
            else
                CategoriesSuite.add(appConfig.Categories.get(i));

        }
       // Four separate footer buttons are inflated from the same layout with no parent, because
       // one view can sit in only one list; each then gets its own label.
       LoadMoreRegions = (Button) ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.button_load_more, null, false);
        LoadMoreRegions.setText(R.string.filter_regions_more);
       ReduireRegions = (Button) ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.button_load_more, null, false);
        ReduireRegions.setText(getString(R.string.list_filter_close));
       LoadMoreCategories = (Button) ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.button_load_more, null, false);
        LoadMoreCategories.setText(R.string.filter_categories_more);
        ReduireCatégories = (Button) ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.button_load_more, null, false);
        ReduireCatégories.setText(getString(R.string.list_filter_close));



        // Both region adapters share SelectedRegions, and the field keeps only the last adapter
        // made. Each footer is added before setAdapter, which ListView required before KitKat.
        filterRegionsAdapter=new FilterRegionsAdapter((AppCompatActivity)getActivity(), Regions,SelectedRegions);
        list_regions.addFooterView(LoadMoreRegions);
        list_regions.setAdapter(filterRegionsAdapter);
        // Expanded, the list measures the full height of its rows instead of scrolling on its own
        // inside the panel.
        list_regions.setExpanded(true);

        filterRegionsAdapter=new FilterRegionsAdapter((AppCompatActivity)getActivity(), RegionsSuite,SelectedRegions);
        list_regionsSuite.addFooterView(ReduireRegions);
        list_regionsSuite.setAdapter(filterRegionsAdapter);
        list_regionsSuite.setExpanded(true);

        // The category lists mirror the region setup, with SelectedCategories shared between both
        // adapters.
        filterCategoriesAdapter=new FilterCategoriesAdapter((AppCompatActivity)getActivity(), Categories,SelectedCategories);
        list_categorires.addFooterView(LoadMoreCategories);
        list_categorires.setAdapter(filterCategoriesAdapter);
        list_categorires.setExpanded(true);

        filterCategoriesAdapter=new FilterCategoriesAdapter((AppCompatActivity)getActivity(), CategoriesSuite,SelectedCategories);
        list_categoriesSuite.addFooterView(ReduireCatégories);
        list_categoriesSuite.setAdapter(filterCategoriesAdapter);
        list_categoriesSuite.setExpanded(true);

        list_regions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView imageView = (ImageView) view.findViewById(R.id.mark);
                TextView name = (TextView) view.findViewById(R.id.name);
                // The mark's visibility stands for membership in SelectedRegions: hidden means
                // add, shown means remove. Position maps straight into appConfig.Regions because
                // this list holds its first three entries. Removal finds the entry by indexOf, so
                // mark and list must stay in step, as an index of -1 would make remove throw.
                if (imageView.getVisibility() == View.GONE) {
                    imageView.setVisibility(View.VISIBLE);
                    name.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
                    SelectedRegions.add(appConfig.Regions.get(position));
                } else {
                    imageView.setVisibility(View.GONE);
                    name.setTextColor(ContextCompat.getColor(getContext(), R.color.Edit_text_hint_Dark));
                    SelectedRegions.remove(SelectedRegions.indexOf(appConfig.Regions.get(position)));
                }
            }
        });

        list_regionsSuite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView imageView = (ImageView) view.findViewById(R.id.mark);
                TextView name = (TextView) view.findViewById(R.id.name);
                if (imageView.getVisibility() == View.GONE) {
                    imageView.setVisibility(View.VISIBLE);
                    name.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
                    // Positions here are offset by the three rows of the first list, so position 0
                    // is appConfig.Regions index 3.
                    SelectedRegions.add(appConfig.Regions.get(position + 3));
                } else {
                    imageView.setVisibility(View.GONE);
                    name.setTextColor(ContextCompat.getColor(getContext(), R.color.Edit_text_hint_Dark));
                    SelectedRegions.remove(SelectedRegions.indexOf(appConfig.Regions.get(position + 3)));
                }
            }
        });

            list_categorires.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ImageView imageView = (ImageView) view.findViewById(R.id.mark);
                    TextView name = (TextView) view.findViewById(R.id.name);
                    // Same toggle as for regions, keyed on the mark and mapping position directly
                    // into appConfig.Categories.
                    if (imageView.getVisibility() == View.GONE) {
                        imageView.setVisibility(View.VISIBLE);
                        name.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
                        SelectedCategories.add(appConfig.Categories.get(position));
                    } else {
                        imageView.setVisibility(View.GONE);
                        name.setTextColor(ContextCompat.getColor(getContext(), R.color.Edit_text_hint_Dark));
                        SelectedCategories.remove(SelectedCategories.indexOf(appConfig.Categories.get(position)));
                    }
                }
            });

        list_categoriesSuite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView imageView = (ImageView) view.findViewById(R.id.mark);
                TextView name = (TextView) view.findViewById(R.id.name);
                if (imageView.getVisibility() == View.GONE) {
                    imageView.setVisibility(View.VISIBLE);
                    name.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
                    // Offset by 3 as for regions: position 1 here is appConfig.Categories index 4.
                    SelectedCategories.add(appConfig.Categories.get(position+3));
                } else {
                    imageView.setVisibility(View.GONE);
                    name.setTextColor(ContextCompat.getColor(getContext(), R.color.Edit_text_hint_Dark));
                    SelectedCategories.remove(SelectedCategories.indexOf(appConfig.Categories.get(position+3)));
                }
            }
        });


        LoadMoreRegions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The load-more footer comes off the first list while the second list, whose
                // footer is the close button, is shown beneath it, so only one of the two buttons
                // is on screen.
                list_regions.removeFooterView(LoadMoreRegions);
                list_regionsSuite.setVisibility(View.VISIBLE);
            }
        });

        ReduireRegions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list_regionsSuite.setVisibility(View.GONE);
                // Collapsing hides the second list and puts the load-more footer back; selections
                // made in the hidden rows stay in SelectedRegions.
                list_regions.addFooterView(LoadMoreRegions);
            }
        });

        // Categories expand and collapse the same way, and their hidden rows keep their selections
        // too.
        LoadMoreCategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list_categorires.removeFooterView(LoadMoreCategories);
                list_categoriesSuite.setVisibility(View.VISIBLE);
            }
        });
        ReduireCatégories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list_categoriesSuite.setVisibility(View.GONE);
                list_categorires.addFooterView(LoadMoreCategories);
            }
        });

    }



}
