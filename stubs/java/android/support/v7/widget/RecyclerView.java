// Stand-in for the support library's RecyclerView (Maven Central serves none): a scrolling column of
// rows of as many items as the layout manager has spans, all bound anew on each change.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends ScrollView
{
    private final LinearLayout rows;
    private LayoutManager layoutManager;
    private ItemDecoration decoration = new ItemDecoration() {};

    public RecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void setLayoutManager(LayoutManager layoutManager)
    {
        this.layoutManager = layoutManager;
    }

    public void addItemDecoration(ItemDecoration decoration)
    {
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
            LinearLayout rows = recyclerView.rows;
            int spans = recyclerView.layoutManager.getSpanCount();
            rows.removeAllViews();
            for(int position = 0; position < getItemCount(); position++) {
                if(position % spans == 0) {
                    rows.addView(new LinearLayout(rows.getContext()));
                    ((LinearLayout) rows.getChildAt(position / spans)).setWeightSum(spans);
                }
                ViewGroup row = (ViewGroup) rows.getChildAt(position / spans);
                VH holder = onCreateViewHolder(row, getItemViewType(position));
                onBindViewHolder(holder, position);
                Rect offsets = new Rect();
                recyclerView.decoration.getItemOffsets(offsets, holder.itemView, recyclerView, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                params.setMargins(offsets.left, offsets.top, offsets.right, offsets.bottom);
                row.addView(holder.itemView, params);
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
        abstract int getSpanCount();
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
