/*
 * Feeds a RecyclerView from a cursor of feed items, showing a single placeholder row when there is
 * no cursor or it is empty. Rows are filled through the binding source's ItemBindingUtils, and a
 * tap passes the row's _id to the listener activity. Each item image keeps its height at the
 * configured ratio to its width.
 */
package com.cyravo.NdebeleBible;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final Context context;
    private final AndromoActivity bindingSource;
    private final RSSActivityBase listener;
    private final boolean refreshEnabled;
    /**
     * Width and height parts of a "W:H" ratio, e.g. "16:9" gives {"16", "9"}.
     */
    private final String[] aspectRatio;
    private Cursor cursor;

    public FeedAdapter(Context context, AndromoActivity bindingSource, RSSActivityBase listener, boolean refreshEnabled, String aspectRatio)
    {
        this.context = context;
        this.bindingSource = bindingSource;
        this.listener = listener;
        this.refreshEnabled = refreshEnabled;
        this.aspectRatio = aspectRatio.split(":");
    }

    /**
     * Takes ownership of the new cursor and closes the old one; null closes the current cursor and
     * brings back the placeholder.
     */
    public void swapCursor(Cursor newCursor)
    {
        if(cursor != null) {
            cursor.close();
        }
        cursor = newCursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return Math.max(1, cursor == null ? 0 : cursor.getCount());
    }

    @Override
    public int getItemViewType(int position)
    {
        return cursor == null || cursor.getCount() == 0 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if(viewType == 1) {
            TextView empty = new TextView(context);
            empty.setText(refreshEnabled ? R.string.no_items_pull_to_refresh : R.string.no_items);
            return new RecyclerView.ViewHolder(empty) {};
        }
        View view = LayoutInflater.from(context).inflate(R.layout.rss_item, parent, false);
        view.findViewById(R.id.image).addOnLayoutChangeListener((image, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // e.g. ratio 16:9 at a width of 320 px gives 320 * 9 / 16 = 180 px, truncated by
            // integer division.
            int height = (right - left) * Integer.parseInt(aspectRatio[1]) / Integer.parseInt(aspectRatio[0]);
            // Changing the height only when it differs keeps the listener from re-triggering
            // itself, and the new layout is requested after the current pass rather than inside
            // it.
            if(image.getLayoutParams().height != height) {
                image.getLayoutParams().height = height;
                image.post(image::requestLayout);
            }
        });
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if(getItemViewType(position) == 0) {
            cursor.moveToPosition(position);
            bindingSource.getItemBindingUtils().bind(holder.itemView, cursor);
            // Copied into a local before the listener is made, so a tap reports this row even
            // after the shared cursor has moved.
            long itemId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            holder.itemView.setOnClickListener(view -> listener.onItemClick(itemId));
        }
    }
}
