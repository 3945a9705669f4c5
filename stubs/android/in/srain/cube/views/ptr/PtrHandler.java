// Stand-in for the "ultra pull to refresh" library (in.srain.cube.views.ptr, load-more fork), which cannot be had
// here: not the real library, only the members the app calls.
package in.srain.cube.views.ptr;

import android.view.View;

/** Decides whether a pull down may start and is told when the refresh begins. */
public interface PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
