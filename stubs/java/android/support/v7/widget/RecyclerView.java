// Stand-in for the support library's RecyclerView: binds all anew on each change.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ScrollView;

public class RecyclerView extends ScrollView
{
    private final GridLayout grid;
    private ItemDecoration decoration = new ItemDecoration() {};

    public RecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        grid = new GridLayout(context);
        addView(grid);
    }

    public void setLayoutManager(LayoutManager layoutManager)
    {
        grid.setColumnCount(layoutManager.spanCount);
    }

    public void addItemDecoration(ItemDecoration decoration)
    {
        // Replaces any earlier decoration, while the library class keeps a list and applies every
        // one added.
        this.decoration = decoration;
    }

    public void setAdapter(Adapter adapter)
    {
        adapter.recyclerView = this;
        adapter.notifyDataSetChanged();
    }

    public abstract static class Adapter<VH extends ViewHolder>
    {
        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position)
        {
            return 0;
        }

        public final void notifyDataSetChanged()
        {
            GridLayout grid = recyclerView.grid;
            grid.removeAllViews();
            // Builds a new holder for every item on each call, with no recycling, unlike the
            // library class.
            for(int position = 0; position < getItemCount(); position++) {
                VH holder = onCreateViewHolder(grid, getItemViewType(position));
                onBindViewHolder(holder, position);
                Rect offsets = new Rect();
                // Passes null for the State, which the library class never does.
                recyclerView.decoration.getItemOffsets(offsets, holder.itemView, recyclerView, null);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
                params.width = 0;
                params.setMargins(offsets.left, offsets.top, offsets.right, offsets.bottom);
                grid.addView(holder.itemView, params);
            }
        }
    }

    public abstract static class ViewHolder
    {
        public final View itemView;

        public ViewHolder(View itemView)
        {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager
    {
        final int spanCount;

        LayoutManager(int spanCount)
        {
            this.spanCount = spanCount;
        }
    }

    public abstract static class ItemDecoration
    {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state)
        {
        }
    }

    public static class State
    {
    }
}
