/*
 * Reports RecyclerView row clicks together with the row's adapter position. addTo keeps one
 * instance in the view's tag, so repeated calls reuse it. The constructor gives one shared click
 * listener to the rows already attached, and through an attach-state listener to each row attached
 * later. That click listener finds the row's position at click time and passes it to the current
 * listener, if one is set.
 */
package tn.odc.artisanArt.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import tn.odc.artisanArt.R;

/**
 * Item clicks for a RecyclerView: every attached row gets a click listener that reports the
 * row's adapter position.
 */
public class ItemClickSupport {
    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener == null)
                return;
            // The position is looked up when the click happens, not stored on the row, so it
            // follows inserts and removals. A row that is being removed or is not laid out gives
            // NO_POSITION, and its click is dropped.
            int position = recyclerView.getChildAdapterPosition(v);
            if (position != RecyclerView.NO_POSITION)
                onItemClickListener.onItemClicked(recyclerView, position, v);
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setTag(R.id.utils_item_click_support, this);
        for (int i = 0; i < recyclerView.getChildCount(); i++)
            recyclerView.getChildAt(i).setOnClickListener(onClickListener);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(onClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.utils_item_click_support);
        if (support == null)
            support = new ItemClickSupport(view);
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
