/*
 * Builds a filter panel for a list of products, artisans or shops. Region and category checklists
 * come from the application's AppConfig, and a price slider and checkbox are shown only for
 * products. onCreateView restores earlier choices from the arguments and splits each catalogue
 * into a first list of three entries and a hidden continuation list opened by a footer button. It
 * also keeps SelectedRegions and SelectedCategories in step with taps on rows. Valider runs
 * filtrer_produits and Annuler removes the fragment.
 */
package tn.odc.artisanArt.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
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
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.Slider;

import java.util.ArrayList;

import tn.odc.artisanArt.ListProduitsActivity;
import tn.odc.artisanArt.R;
import tn.odc.artisanArt.adapter.FilterCategoriesAdapter;
import tn.odc.artisanArt.adapter.FilterRegionsAdapter;
import tn.odc.artisanArt.model.Categorie;
import tn.odc.artisanArt.model.Region;
import tn.odc.artisanArt.utils.AppConfig;
import tn.odc.artisanArt.utils.JsonRequests.JSONListProduits;

public class FilterFragment extends Fragment implements View.OnClickListener {
    /**
     * Regions and Categories hold the first three catalogue entries and the "Suite" lists hold the
     * rest, so a row's catalogue index is its position, plus 3 in a Suite list.
     */
    public ArrayList<Region> Regions = new ArrayList<>();
    public ArrayList<Region> RegionsSuite = new ArrayList<>();
    public ArrayList<Categorie> Categories = new ArrayList<>();
    public ArrayList<Categorie> CategoriesSuite = new ArrayList<>();
    ExpandableHeightListView list_regions;
    ExpandableHeightListView list_regionsSuite;
    FilterRegionsAdapter filterRegionsAdapter;
    Button ReduireRegions;
    Button LoadMoreRegions;
    Button LoadMoreCategories;
    Button ReduireCatégories;
    ExpandableHeightListView list_categorires;
    ExpandableHeightListView list_categoriesSuite;
    FilterCategoriesAdapter filterCategoriesAdapter;
    AppConfig appConfig;
    Slider prix;
    TextView txtMaxPrice;
    TextView txtMinPrice;
    CheckBox checkboxPrix;
    RelativeLayout MinMax;
    LinearLayout MinMaxHeader;
    Button Valider;
    Button Annuler;
    /**
     * Slider value captured at validation time and passed to the request as the price limit.
     */
    int selectedPrice;
    /**
     * These lists are shared with the adapters and changed in place by the row click handlers, so
     * the adapters and the request see the same selection.
     */
    ArrayList<Region> SelectedRegions = new ArrayList<>();
    ArrayList<Categorie> SelectedCategories = new ArrayList<>();
    View view;
    String Type;

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_filter_produits, container, false);

        appConfig = (AppConfig) getActivity().getApplication();
        list_regions = (ExpandableHeightListView) view.findViewById(R.id.list_regions);
        list_regionsSuite = (ExpandableHeightListView) view.findViewById(R.id.list_regionsSuite);
        list_categorires = (ExpandableHeightListView) view.findViewById(R.id.list_categories);
        list_categoriesSuite = (ExpandableHeightListView) view.findViewById(R.id.list_categoriesSuite);
        prix = (Slider) view.findViewById(R.id.Prix);
        txtMaxPrice = (TextView) view.findViewById(R.id.txtMaxPrice);
        txtMinPrice = (TextView) view.findViewById(R.id.txtMinPrice);
        checkboxPrix = (CheckBox) view.findViewById(R.id.checkboxPrix);
        MinMax = (RelativeLayout) view.findViewById(R.id.MinMax);
        MinMaxHeader = (LinearLayout) view.findViewById(R.id.MinMaxHeader);
        Valider = (Button) view.findViewById(R.id.Valider);
        Annuler = (Button) view.findViewById(R.id.Annuler);

        Valider.setOnClickListener(this);
        Annuler.setOnClickListener(this);


        Bundle arguments = getArguments();

        // "type" decides which controls are shown and whether filtrer_produits does anything; the
        // optional keys restore a previous selection, price and checkbox state.
        Type = arguments.getString("type");
        if (arguments.containsKey("Regions"))
            SelectedRegions = arguments.getParcelableArrayList("Regions");

        if (arguments.containsKey("Catégories"))
            SelectedCategories = arguments.getParcelableArrayList("Catégories");
        if (arguments.containsKey("Prix"))
            prix.setValue(arguments.getInt("Prix"), true);

        if (arguments.containsKey("ShowPrice"))
            checkboxPrix.setChecked(arguments.getBoolean("ShowPrice"));

        // Artisans and shops have no price, so the whole price section is hidden and the slider
        // range is never set for them.
        if (TextUtils.equals(Type, "artisans") || TextUtils.equals(Type, "boutiques")) {
            MinMax.setVisibility(View.GONE);
            checkboxPrix.setVisibility(View.GONE);
            MinMaxHeader.setVisibility(View.GONE);
        } else {
            prix.setValueRange(appConfig.MinPrice, appConfig.MaxPrice, true);
            // Updates the label with the slider's current value on every move, whether from the
            // user or not.
            prix.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
                @Override
                public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                    txtMaxPrice.setText(getActivity().getString(R.string.txtSliderPrix, prix.getValue()));
                }
            });
            txtMinPrice.setText(getActivity().getString(R.string.txtSliderPrix, appConfig.MinPrice));
            txtMaxPrice.setText(getActivity().getString(R.string.txtSliderPrix, prix.getValue()));
        }

        // Example: with 5 regions, indices 0 to 2 go to Regions and 3 to 4 go to RegionsSuite.
        for (int i = 0; i < appConfig.Regions.size(); i++) {
            if (i < 3)
                Regions.add(appConfig.Regions.get(i));
            else
                RegionsSuite.add(appConfig.Regions.get(i));
        }
        for (int i = 0; i < appConfig.Categories.size(); i++) {
            if (i < 3)
                Categories.add(appConfig.Categories.get(i));
            else
                CategoriesSuite.add(appConfig.Categories.get(i));
        }


        // The four footer buttons are inflated from the same layout with no parent, then given
        // their own text and click handlers below.
        LoadMoreRegions = (Button) ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.button_load_more, null, false);
        LoadMoreRegions.setText(R.string.filter_regions_more);


        ReduireRegions = (Button) ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.button_load_more, null, false);

        ReduireRegions.setText(getString(R.string.list_filter_close));


        LoadMoreCategories = (Button) ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.button_load_more, null, false);

        LoadMoreCategories.setText(R.string.filter_categories_more);


        ReduireCatégories = (Button) ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.button_load_more, null, false);

        ReduireCatégories.setText(getString(R.string.list_filter_close));

        // Both region adapters receive the same SelectedRegions list, so marks in either list
        // reflect one shared selection.
        filterRegionsAdapter = new FilterRegionsAdapter((AppCompatActivity) getActivity(), Regions, SelectedRegions);

        // The footer is added before setAdapter, which older ListView versions require;
        // setExpanded(true) makes the list take the full height of its rows.
        list_regions.addFooterView(LoadMoreRegions);

        list_regions.setAdapter(filterRegionsAdapter);
        list_regions.setExpanded(true);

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


        // The row's check mark visibility is the toggle state: hidden means not yet selected, so
        // the tap selects the item, turns it orange and adds it, and otherwise reverses all three.
        list_regions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ImageView imageView = (ImageView) view.findViewById(R.id.mark);
                TextView name = (TextView) view.findViewById(R.id.name);

                if (imageView.getVisibility() == View.GONE) {
                    imageView.setVisibility(View.VISIBLE);
                    name.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
                    // In the first list, position equals the catalogue index, because this list
                    // holds entries 0 to 2.
                    SelectedRegions.add(appConfig.Regions.get(position));
                } else {
                    imageView.setVisibility(View.GONE);
                    name.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
                    // The item is located by indexOf, which relies on the model's equals, and is
                    // removed by that index.
                    SelectedRegions.remove(SelectedRegions.indexOf(appConfig.Regions.get(position)));
                }


            }
        });

        // Same toggle as the first region list, with position offset by 3: row 0 here is catalogue
        // entry 3.
        list_regionsSuite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ImageView imageView = (ImageView) view.findViewById(R.id.mark);
                TextView name = (TextView) view.findViewById(R.id.name);

                if (imageView.getVisibility() == View.GONE) {
                    imageView.setVisibility(View.VISIBLE);
                    name.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
                    SelectedRegions.add(appConfig.Regions.get(position + 3));
                } else {
                    imageView.setVisibility(View.GONE);
                    name.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
                    SelectedRegions.remove(SelectedRegions.indexOf(appConfig.Regions.get(position + 3)));
                }


            }
        });


        // Category version of the region toggle; position maps directly to the index in
        // appConfig.Categories.
        list_categorires.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ImageView imageView = (ImageView) view.findViewById(R.id.mark);
                TextView name = (TextView) view.findViewById(R.id.name);

                if (imageView.getVisibility() == View.GONE) {
                    imageView.setVisibility(View.VISIBLE);
                    name.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
                    SelectedCategories.add(appConfig.Categories.get(position));

                } else {
                    imageView.setVisibility(View.GONE);
                    name.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
                    SelectedCategories.remove(SelectedCategories.indexOf(appConfig.Categories.get(position)));
                }


            }
        });

        // Suite categories start at catalogue index 3, so position 1 here selects
        // appConfig.Categories entry 4.
        list_categoriesSuite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ImageView imageView = (ImageView) view.findViewById(R.id.mark);
                TextView name = (TextView) view.findViewById(R.id.name);

                if (imageView.getVisibility() == View.GONE) {
                    imageView.setVisibility(View.VISIBLE);
                    name.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
                    SelectedCategories.add(appConfig.Categories.get(position + 3));

                } else {
                    imageView.setVisibility(View.GONE);
                    name.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
                    SelectedCategories.remove(SelectedCategories.indexOf(appConfig.Categories.get(position + 3)));
                }


            }
        });


        // Expanding removes this footer from the short list and shows the continuation list, whose
        // own footer collapses it again.
        LoadMoreRegions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list_regions.removeFooterView(LoadMoreRegions);
                list_regionsSuite.setVisibility(View.VISIBLE);
            }
        });


        // Collapsing hides the continuation list and puts the expand footer back, so both buttons
        // can be used again and again.
        ReduireRegions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list_regionsSuite.setVisibility(View.GONE);
                list_regions.addFooterView(LoadMoreRegions);
            }
        });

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


        return view;
    }


    /**
     * Handles only the two bottom buttons; cancelling removes this fragment without changing the
     * selection lists or sending a request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Annuler:
                getFragmentManager().beginTransaction().remove(FilterFragment.this).commit();
                break;
            case R.id.Valider:
                filtrer_produits();
                break;
        }
    }

    /**
     * Masks the size bits of screenLayout and treats large or bigger screens as tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Does nothing unless the type is "produits".
     */
    public void filtrer_produits() {

        if (TextUtils.equals(Type, "produits")) {
            Boolean ShowProductsWithoutPrice = true;
            if (!checkboxPrix.isChecked())
                ShowProductsWithoutPrice = false;
            selectedPrice = prix.getValue();

            // When no region or category is picked, unpriced products are still shown and the
            // slider sits at the minimum, nothing is filtered. The activity is then restarted with
            // its own intent to reload the full list, and this fragment is not removed here.
            if (SelectedCategories.isEmpty() && SelectedRegions.isEmpty() && ShowProductsWithoutPrice && selectedPrice == appConfig.MinPrice) {
                getActivity().finish();
                startActivity(getActivity().getIntent());

            } else {
                // Otherwise the filters, the checkbox state, the chosen price and the configured
                // minimum go to JSONListProduits, which fetches the filtered list into
                // ListProduitsActivity; then the panel is removed.
                JSONListProduits jsonListProduits = new JSONListProduits((ListProduitsActivity) getActivity(), SelectedRegions, SelectedCategories, ShowProductsWithoutPrice, selectedPrice, appConfig.MinPrice);
                jsonListProduits.makeRequestFull();
                getFragmentManager().beginTransaction().remove(FilterFragment.this).commit();
            }

        }
    }
}
