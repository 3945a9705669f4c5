// Stand-in for the "ultra pull to refresh" library (in.srain.cube.views.ptr, load-more fork), which cannot be had
// here: not the real library. The real header draws its string as animated line segments; this one is a plain
// text view showing the string, dim while pulled and full while loading.
package in.srain.cube.views.ptr.header;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;

public class StoreHouseHeader extends TextView implements PtrUIHandler {

    public StoreHouseHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        setAlpha(0.4f);
    }

    public void initWithString(String str) {
        setText(str);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        setAlpha(0.4f);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        setAlpha(0.4f);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        setAlpha(1f);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        setAlpha(0.4f);
    }
}
