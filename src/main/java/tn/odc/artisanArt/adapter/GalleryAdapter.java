/*
 * An activity that, on creation, calls the superclass and then sets the activity_gallery_adapter
 * layout as its content.
 */
package tn.odc.artisanArt.adapter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import tn.odc.artisanArt.R;

public class GalleryAdapter extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_adapter);
    }
}
