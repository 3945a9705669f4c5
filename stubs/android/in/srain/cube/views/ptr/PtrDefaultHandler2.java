// Stand-in for the "ultra pull to refresh" library (in.srain.cube.views.ptr, load-more fork), which cannot be had
// here: not the real library, only the members the app calls.
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler2 extends PtrDefaultHandler {

    /**
     * True when the content is at its end (cannot scroll down any further, also when it is too short to scroll at
     * all), so a pull up may start.
     */
    public static boolean checkContentCanBePulledUp(PtrFrameLayout frame, View content, View footer) {
        return content != null && !content.canScrollVertically(1);
    }
}
