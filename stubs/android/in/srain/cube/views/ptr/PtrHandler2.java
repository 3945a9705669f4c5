// Stand-in for the "ultra pull to refresh" library (in.srain.cube.views.ptr, load-more fork), which cannot be had
// here: not the real library, only the members the app calls.
package in.srain.cube.views.ptr;

import android.view.View;

/** A PtrHandler that also handles the pull up at the end of the content (load more). */
public interface PtrHandler2 extends PtrHandler {

    boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer);

    void onLoadMoreBegin(PtrFrameLayout frame);
}
