package tn.odc.artisanArt.utils;

import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;

/**
 * Lays a GridView out as one horizontal row (to scroll inside a HorizontalScrollView): one column
 * per item, each itemSize dp wide.
 */
public class gridViewManager {

    public void setSettings(GridView grid, int itemCount, WindowManager windowManager, int itemSize) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int columnWidth = (int) (itemSize * metrics.density);

        ViewGroup.LayoutParams params = grid.getLayoutParams();
        if (params == null)
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = columnWidth * itemCount + grid.getHorizontalSpacing() * Math.max(itemCount - 1, 0);
        grid.setLayoutParams(params);
        grid.setStretchMode(GridView.NO_STRETCH);
        grid.setColumnWidth(columnWidth);
        grid.setNumColumns(itemCount);
    }
}
