// Stand-in for the "ultra pull to refresh" library (in.srain.cube.views.ptr, load-more fork), which cannot be had
// here: not the real library, only the members the app calls.
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler {

    /** True when the content is at its top (cannot scroll up any further), so a pull down may start. */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return content != null && !content.canScrollVertically(-1);
    }
}
