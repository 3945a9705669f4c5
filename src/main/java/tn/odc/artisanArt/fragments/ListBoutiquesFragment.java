/*
 * Shows a vertical list of shops in a RecyclerView, plus a filter panel that narrows the list by
 * region and category. onCreateView inflates the layout, starts an unfiltered load through
 * JSONListArtisansBoutiques, and calls initVar. initVar fills the filter lists from the
 * application's AppConfig and wires their tap handlers into the shared SelectedRegions and
 * SelectedCategories lists. show swaps the shop list for the filter panel. Its Valider button
 * either restarts the activity when nothing is selected, or starts a filtered load with those
 * selection lists and then shows chips naming the choices.
 */
package tn.odc.artisanArt.fragments;

import android.app.Activity;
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

/**
 * All filter state lives in fields, so it lasts only as long as this fragment instance; both the
 * reset button and an empty Valider restart the activity, which builds a fresh instance with empty
 * selections.
 */
public class ListBoutiquesFragment extends Fragment {

    /**
     * Set from the Application object in initVar; its Regions and Categories lists are the source
     * for every filter entry and every index lookup below.
     */
    AppConfig appConfig;
    public View view;
    Button Valider, Annuler;
    FilterCategoriesAdapter filterCategoriesAdapter;
    FilterRegionsAdapter filterRegionsAdapter;
    RecyclerView listBoutiques;
    /**
     * Each filter is split over two lists: the first shows the first three entries, and the
     * "Suite" list holds the rest and is toggled by footer buttons.
     */
    ExpandableHeightListView list_regions, list_regionsSuite, list_categorires, list_categoriesSuite;
    Button Filter;
    RelativeLayout listBoutiquesContainer;
    RelativeLayout BtnResetContainer;
    Button BtnReset;
    View filterLayout;
    LinearLayout BtnSelectedRegions, BtnSelectedCat;
    TextView txtSelectedRegions, txtSelectedCatégories;
    /**
     * Footer buttons built in code rather than found in the layout; LoadMore buttons sit under the
     * short lists, Reduire buttons under the "Suite" lists.
     */
    Button LoadMoreRegions, LoadMoreCategories;
    Button ReduireRegions, ReduireCatégories;
    /**
     * Regions and Categories hold the first three AppConfig entries; the Suite lists hold entries
     * from index 3 on. Both are filled once in initVar.
     */
    public ArrayList<Region> Regions = new ArrayList<>();
    public ArrayList<Region> RegionsSuite = new ArrayList<>();
    public ArrayList<Categorie> Categories = new ArrayList<>();
    public ArrayList<Categorie> CategoriesSuite = new ArrayList<>();
    /**
     * Shared by both adapters of a filter and by the tap handlers, so a pick made in either half
     * of a list lands in the same list, in tap order.
     */
    ArrayList<Region> SelectedRegions = new ArrayList<>();
    ArrayList<Categorie> SelectedCategories = new ArrayList<>();
    LinearLayout noRstFound;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public ListBoutiquesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list_boutiques, container, false);
        noRstFound = (LinearLayout) view.findViewById(R.id.No_boutique);
        listBoutiques = (RecyclerView) view.findViewById(R.id.ListArtisansBoutiquesFull);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listBoutiques.setLayoutManager(layoutManager);

        Filter = (Button) view.findViewById(R.id.btnFiltre);
        // Looked up in the hosting activity's layout, not in this fragment's view.
        BtnReset = (Button) getActivity().findViewById(R.id.BtnReset);
        BtnResetContainer = (RelativeLayout) view.findViewById(R.id.BtnResetContainer);

        // Unfiltered load: no region or category lists, and 0 as the last argument, unlike the
        // filtered call in show, which passes 1.
        JSONListArtisansBoutiques jsonListArtisansBoutiques = new JSONListArtisansBoutiques("revendeur", view, (AppCompatActivity) getActivity(), null, null, 0);
        jsonListArtisansBoutiques.handleListWithoutFilter();

        listBoutiquesContainer = (RelativeLayout) view.findViewById(R.id.BoutiqueListContainer);
        // This lookup in the activity's layout replaces the one made in the fragment view above,
        // so every later visibility change acts on the activity's container.
        BtnResetContainer = (RelativeLayout) getActivity().findViewById(R.id.BtnResetContainer);
        BtnSelectedRegions = (LinearLayout) view.findViewById(R.id.BtnSelectedRegions);
        txtSelectedRegions = (TextView) view.findViewById(R.id.txtSelectedRegions);
        BtnSelectedCat = (LinearLayout) view.findViewById(R.id.BtnSelectedCatégories);
        txtSelectedCatégories = (TextView) view.findViewById(R.id.txtSelectedCatégories);

        listBoutiquesContainer.setVisibility(View.VISIBLE);
        filterLayout = view.findViewById(R.id.filterLayout);
        // Runs before the Filter listener is set, so the filter lists are already filled when the
        // panel first opens.
        initVar(filterLayout);
        Filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BtnResetContainer.setVisibility(View.GONE);
                show(filterLayout);
            }
        });
        BtnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset finishes the activity and starts it again with the same intent, which
                // drops every selection and reloads the unfiltered list.
                getActivity().finish();
                getActivity().startActivity(getActivity().getIntent());
            }
        });
        return view;
    }

    /**
     * Each call sets fresh listeners on Valider and Annuler, replacing those from any earlier
     * call, so repeated openings do not stack handlers.
     */
    private void show(final View filterLayout) {
        listBoutiquesContainer.setVisibility(View.INVISIBLE);
        filterLayout.setVisibility(View.VISIBLE);
        BtnResetContainer.setVisibility(View.GONE);
        Valider = (Button) filterLayout.findViewById(R.id.Valider);
        Annuler = (Button) filterLayout.findViewById(R.id.Annuler);

        Valider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, the activity restarts, which gives the same unfiltered
                // list as a reset.
                if (SelectedCategories.isEmpty() && SelectedRegions.isEmpty()) {
                    getActivity().finish();

                    getActivity().startActivity(getActivity().getIntent());
                } else {
                    // Passes the live selection lists, not copies taken at this moment.
                    JSONListArtisansBoutiques jsonListArtisansBoutiques = new JSONListArtisansBoutiques("revendeur", view, (AppCompatActivity) getActivity(), SelectedRegions, SelectedCategories, 1);
                    jsonListArtisansBoutiques.makeFilteredList();
                }
                listBoutiquesContainer.setVisibility(View.VISIBLE);
                filterLayout.setVisibility(View.INVISIBLE);
                BtnResetContainer.setVisibility(View.VISIBLE);
                // Once a filter is applied, the Filter button is hidden for good; the region and
                // category chips below become the way back into the panel.
                Filter.setVisibility(View.GONE);
                if (!SelectedRegions.isEmpty()) {
                    BtnSelectedRegions.setVisibility(View.VISIBLE);
                    txtSelectedRegions.setText(getRegionsName(SelectedRegions));
                    // Reopening from a chip only flips visibility; the earlier Valider and Annuler
                    // listeners stay in place, so the panel still works.
                    BtnSelectedRegions.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            listBoutiquesContainer.setVisibility(View.INVISIBLE);
                            filterLayout.setVisibility(View.VISIBLE);
                            BtnResetContainer.setVisibility(View.GONE);
                        }
                    });
                } else {
                    BtnSelectedRegions.setVisibility(View.GONE);
                }
                if (!SelectedCategories.isEmpty()) {
                    BtnSelectedCat.setVisibility(View.VISIBLE);
                    txtSelectedCatégories.setText(getCategoriesName(SelectedCategories));
                    BtnSelectedCat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listBoutiquesContainer.setVisibility(View.INVISIBLE);
                            filterLayout.setVisibility(View.VISIBLE);

                            BtnResetContainer.setVisibility(View.GONE);

                        }
                    });
                } else {
                    BtnSelectedCat.setVisibility(View.GONE);
                }
            }
        });
        Annuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listBoutiquesContainer.setVisibility(View.VISIBLE);
                filterLayout.setVisibility(View.INVISIBLE);
                // Filter is hidden only after Valider, so its visibility tells whether a filter is
                // in effect and whether the reset bar should come back.
                if (Filter.getVisibility() == View.VISIBLE) {
                    BtnResetContainer.setVisibility(View.GONE);
                } else {
                    BtnResetContainer.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    /**
     * Joins names with a bare comma. For example, picks named A, B and C give "A,B,C", and a
     * single pick A gives "A". An empty list returns an empty string.
     */
    private String getCategoriesName(ArrayList<Categorie> selectedCategories) {
        String Categ = "";
        if (!selectedCategories.isEmpty()) {
            if (selectedCategories.size() == 1) {
                Categ += selectedCategories.get(0).getName();
            } else {
                for (int i = 0; i < selectedCategories.size(); i++) {
                    Categ += selectedCategories.get(i).getName();
                    if (i != selectedCategories.size() - 1) {
                        Categ += ",";
                    }
                }
            }
        }

        return Categ;
    }

    /**
     * Same join as getCategoriesName but with a comma and a space, so picks A and B give "A, B".
     */
    private String getRegionsName(ArrayList<Region> selectedList) {
        String reg = "";
        if (!selectedList.isEmpty()) {
            if (selectedList.size() == 1) {
                reg += selectedList.get(0).getName();
            } else {
                for (int i = 0; i < selectedList.size(); i++) {
                    reg += selectedList.get(i).getName();
                    if (i != selectedList.size() - 1) {
                        reg += ", ";
                    }
                }
            }
        }
        return reg;
    }

    /**
     * Builds both filters from AppConfig, attaches adapters and footer buttons, and wires the tap
     * and expand/collapse handlers. It must run before show, since Valider reads the selection
     * lists it fills.
     */
    private void initVar(View filterLayout) {
        appConfig = (AppConfig) getActivity().getApplication();
        // The filter layout has a min/max section that this screen does not use, so it is hidden
        // here.
        filterLayout.findViewById(R.id.MinMax).setVisibility(View.GONE);
        filterLayout.findViewById(R.id.MinMaxHeader).setVisibility(View.GONE);
        list_regions = (ExpandableHeightListView) filterLayout.findViewById(R.id.list_regions);
        list_regionsSuite = (ExpandableHeightListView) filterLayout.findViewById(R.id.list_regionsSuite);
        list_categorires = (ExpandableHeightListView) filterLayout.findViewById(R.id.list_categories);
        list_categoriesSuite = (ExpandableHeightListView) filterLayout.findViewById(R.id.list_categoriesSuite);

        // With five regions, indices 0 to 2 go to Regions and indices 3 and 4 go to RegionsSuite.
        // With three or fewer, the Suite list stays empty.
        for (int i = 0; i < appConfig.Regions.size(); i++) {
            if (i < 3) {
                Regions.add(appConfig.Regions.get(i));
            } else {
                RegionsSuite.add(appConfig.Regions.get(i));

            }
        }
        for (int i = 0; i < appConfig.Categories.size(); i++) {
            if (i < 3) {
                Categories.add(appConfig.Categories.get(i));
            } else {
                CategoriesSuite.add(appConfig.Categories.get(i));

            }
        }
        // Four separate inflations, because a view can have only one parent, so each footer needs
        // its own button instance.
        LoadMoreRegions = (Button) ((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.button_load_more, null, false);
        LoadMoreRegions.setText(R.string.filter_regions_more);
        ReduireRegions = (Button) ((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.button_load_more, null, false);
        ReduireRegions.setText(getString(R.string.list_filter_close));
        LoadMoreCategories = (Button) ((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.button_load_more, null, false);
        LoadMoreCategories.setText(R.string.filter_categories_more);
        ReduireCatégories = (Button) ((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.button_load_more, null, false);
        ReduireCatégories.setText(getString(R.string.list_filter_close));

        // The footer is added before setAdapter, an order that older ListView versions require.
        // Both region adapters receive the same SelectedRegions list.
        filterRegionsAdapter = new FilterRegionsAdapter((AppCompatActivity) getActivity(), Regions, SelectedRegions);
        list_regions.addFooterView(LoadMoreRegions);
        list_regions.setAdapter(filterRegionsAdapter);
        list_regions.setExpanded(true);
        // The field now refers to the second adapter only; the first keeps working because
        // list_regions still holds it.
        filterRegionsAdapter = new FilterRegionsAdapter((AppCompatActivity) getActivity(), RegionsSuite, SelectedRegions);
        list_regionsSuite.addFooterView(ReduireRegions);
        list_regionsSuite.setAdapter(filterRegionsAdapter);
        list_regionsSuite.setExpanded(true);

        filterCategoriesAdapter = new FilterCategoriesAdapter((AppCompatActivity) getActivity(), Categories, SelectedCategories);
        list_categorires.addFooterView(LoadMoreCategories);
        list_categorires.setAdapter(filterCategoriesAdapter);
        list_categorires.setExpanded(true);
        filterCategoriesAdapter = new FilterCategoriesAdapter((AppCompatActivity) getActivity(), CategoriesSuite, SelectedCategories);
        list_categoriesSuite.addFooterView(ReduireCatégories);
        list_categoriesSuite.setAdapter(filterCategoriesAdapter);
        list_categoriesSuite.setExpanded(true);

        list_regions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                ImageView imageView = (ImageView) view.findViewById(R.id.mark);
                TextView name = (TextView) view.findViewById(R.id.name);
                // Whether an entry is selected is read from its check mark's visibility, not from
                // SelectedRegions, so the mark and the list must change together.
                if (imageView.getVisibility() == View.GONE) {

                    imageView.setVisibility(View.VISIBLE);
                    name.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
                    // Position maps straight into appConfig.Regions because this list shows
                    // indices 0 to 2 in the same order.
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
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                ImageView imageView = (ImageView) view.findViewById(R.id.mark);
                TextView name = (TextView) view.findViewById(R.id.name);
                if (imageView.getVisibility() == View.GONE) {

                    imageView.setVisibility(View.VISIBLE);
                    name.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
                    // Adds 3 to map back to the full list. With five regions, tapping position 1
                    // here selects appConfig.Regions.get(4).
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
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                ImageView imageView = (ImageView) view.findViewById(R.id.mark);
                TextView name = (TextView) view.findViewById(R.id.name);
                if (imageView.getVisibility() == View.GONE) {

                    imageView.setVisibility(View.VISIBLE);
                    name.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
                    // Same direct index mapping as regions: positions 0 to 2 are the first three
                    // AppConfig categories.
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
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                ImageView imageView = (ImageView) view.findViewById(R.id.mark);
                TextView name = (TextView) view.findViewById(R.id.name);
                if (imageView.getVisibility() == View.GONE) {

                    imageView.setVisibility(View.VISIBLE);
                    name.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
                    // Offset of 3 for the same reason as regions: this list starts at AppConfig
                    // index 3.
                    SelectedCategories.add(appConfig.Categories.get(position + 3));
                } else {
                    imageView.setVisibility(View.GONE);
                    name.setTextColor(ContextCompat.getColor(getContext(), R.color.Edit_text_hint_Dark));
                    SelectedCategories.remove(SelectedCategories.indexOf(appConfig.Categories.get(position + 3)));
                }
            }
        });
        LoadMoreRegions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer is removed so the short list no longer offers "more" while the
                // remaining entries are shown below it.
                list_regions.removeFooterView(LoadMoreRegions);
                list_regionsSuite.setVisibility(View.VISIBLE);
            }
        });
        ReduireRegions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list_regionsSuite.setVisibility(View.GONE);
                // Collapsing hides the rest and puts the "more" footer back, undoing the LoadMore
                // step; the selections are left untouched.
                list_regions.addFooterView(LoadMoreRegions);
            }
        });

        LoadMoreCategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same expand step as for regions, applied to the category lists.
                list_categorires.removeFooterView(LoadMoreCategories);
                list_categoriesSuite.setVisibility(View.VISIBLE);
            }
        });
        ReduireCatégories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list_categoriesSuite.setVisibility(View.GONE);
                // Same collapse step as for regions, so the categories can be expanded and
                // collapsed any number of times.
                list_categorires.addFooterView(LoadMoreCategories);

            }
        });

    }


}
