/*
 * Shows a promo code in a titleless dialog that fills the screen width, with every value read from
 * the fragment arguments "name", "Code", "description", "DateDeb" and "DateFin". onCreateView
 * fills the views and reformats both dates through dateConverter, and the close button dismisses
 * the dialog.
 */
package tn.odc.artisanArt.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import tn.odc.artisanArt.R;

public class CodePromoFragment extends DialogFragment {
    TextView PromoTitle;
    TextView Code;
    TextView Description;
    TextView DateDeb;
    TextView DateFin;
    Button BtnClose;
    View view;
    String Type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window.requestFeature must run before the dialog's content is set, so it comes before
        // the layout is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.dialog_code_promo, container, false);

        PromoTitle = (TextView) view.findViewById(R.id.PromoTitle);
        Description = (TextView) view.findViewById(R.id.promoDescription);
        DateDeb = (TextView) view.findViewById(R.id.DateDeb);
        DateFin = (TextView) view.findViewById(R.id.DateFin);
        Code = (TextView) view.findViewById(R.id.code_promo);

        BtnClose = (Button) view.findViewById(R.id.BtnClose);

        Bundle arguments = getArguments();

        PromoTitle.setText(getString(R.string.PromoTitle, arguments.get("name")));
        Description.setMovementMethod(new ScrollingMovementMethod());

        // Only the text before the first space is kept, so a date followed by a time loses the
        // time before the date is reordered.
        String[] items = arguments.getString("DateDeb").split(" ");
        DateDeb.setText(getString(R.string.DateDeb, dateConverter(items[0])));
        items = arguments.getString("DateFin").split(" ");
        DateFin.setText(getString(R.string.DateFin, dateConverter(items[0])));
        Code.setText(arguments.getString("Code"));
        Description.setText(arguments.getString("description"));

        BtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    /**
     * Splits on "-" and reverses the three parts with a leading space, so "A-B-C" becomes "
     * C-B-A"; fewer than three parts throws ArrayIndexOutOfBoundsException.
     */
    private String dateConverter(String date) {
        String[] dateItems = date.split("-");

        return " " + dateItems[2] + "-" + dateItems[1] + "-" + dateItems[0];
    }

    @Override
    public void onResume() {
        // Each time the dialog resumes, its window is set to full width, with the height following
        // the content.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

}
