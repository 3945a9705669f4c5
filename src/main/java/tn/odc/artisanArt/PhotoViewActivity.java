/*
 * Shows the URLs from the "Images" extra as swipeable pages through PhotoViewAdapter, opens on the
 * index given in "Position", and closes on BtnClose.
 */
package tn.odc.artisanArt;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import tn.odc.artisanArt.adapter.PhotoViewAdapter;

/**
 * Full-screen zoomable pictures ("Images", URLs), opened at "Position" (an int as a String).
 */
public class PhotoViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PhotoViewAdapter(this, getIntent().getStringArrayListExtra("Images")));
        // "Position" arrives as text and is parsed here; for example, "2" opens the third picture,
        // while a missing or non-numeric value throws NumberFormatException.
        pager.setCurrentItem(Integer.parseInt(getIntent().getStringExtra("Position")));
        findViewById(R.id.BtnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
