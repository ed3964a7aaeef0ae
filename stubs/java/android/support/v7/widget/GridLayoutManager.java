// Stand-in for the support library's GridLayoutManager (Maven Central serves none): the items in a row.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends RecyclerView.LayoutManager
{
    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount)
    {
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanCount()
    {
        return spanCount;
    }
}
