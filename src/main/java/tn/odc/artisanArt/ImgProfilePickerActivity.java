package tn.odc.artisanArt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

/**
 * Lets the user pick a picture from the gallery and returns its content URI as the String extra
 * "result" (ProfilManagerActivity resolves it through MediaStore).
 */
public class ImgProfilePickerActivity extends AppCompatActivity {

    static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Intent result = new Intent();
            result.putExtra("result", data.getData().toString());
            setResult(Activity.RESULT_OK, result);
        } else
            setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
