/*
 * The single test method runs the whole start and passes the finished view tree to collect.
 * collect walks the tree depth first, so the texts print parents before children, in child order.
 * The native graphics mode is what lets decor.draw paint real pixels into the bitmap.
 */
package tn.odc.artisanArt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command (not part of the test suite): starts the back-end replacement,
 * launches the app's launcher activity under Robolectric, waits for its requests, saves a picture of
 * the screen as target/start-screen.png and prints the texts the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Back end: " + Backend.start());
        Activity activity = HomeActivityTest.launch();
        // The condition passed is always false, so Backend.waitFor alone decides when this
        // returns. The screen is drawn only after it returns.
        Backend.waitFor(() -> false);
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. A view not yet laid out has width or
        // height 0, and createBitmap then throws.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory. If the target folder does not
        // exist, FileOutputStream throws FileNotFoundException.
        File picture = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The quality argument of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collect(decor, texts);
        System.out.println("Screen " + activity.getClass().getSimpleName() + " saved as " + picture.getAbsolutePath());
        // Newlines are replaced so that each text prints on a single line.
        for (String text : texts)
            System.out.println("  " + text.replace('\n', ' '));
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree, so the children of a
     * hidden or gone parent are never reported. Buttons and edit fields are TextViews too, so
     * their non-empty text is collected.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
    }
}
