package com.cyravo.NdebeleBible;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyravo.NdebeleBible.FeedContract.ItemsTable;

/** A feed screen's rows from a cursor over its items; with no items, one row says so. */
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.ViewHolder>
{
    public interface OnItemClickListener
    {
        void onItemClick(long itemId);
    }

    private final Context context;
    private final AndromoActivity bindingSource;
    private final OnItemClickListener listener;
    private final boolean refreshEnabled;
    private final String[] aspectRatio;
    private Cursor cursor;

    /** aspectRatio: the images' width to height, as "16:9". */
    public FeedAdapter(Context context, AndromoActivity bindingSource, OnItemClickListener listener, boolean refreshEnabled, String aspectRatio)
    {
        this.context = context;
        this.bindingSource = bindingSource;
        this.listener = listener;
        this.refreshEnabled = refreshEnabled;
        this.aspectRatio = aspectRatio.split(":");
    }

    public void swapCursor(Cursor newCursor)
    {
        if(cursor != null) {
            cursor.close();
        }
        cursor = newCursor;
        notifyDataSetChanged();
    }

    private boolean isEmpty()
    {
        return cursor == null || cursor.getCount() == 0;
    }

    @Override
    public int getItemCount()
    {
        return isEmpty() ? 1 : cursor.getCount();
    }

    @Override
    public int getItemViewType(int position)
    {
        return isEmpty() ? 1 : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if(viewType == 1) {
            TextView text = new TextView(context);
            text.setText(refreshEnabled ? R.string.no_items_pull_to_refresh : R.string.no_items);
            return new ViewHolder(text);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.rss_item, parent, false);
        view.findViewById(R.id.image).addOnLayoutChangeListener((image, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int height = (right - left) * Integer.parseInt(aspectRatio[1]) / Integer.parseInt(aspectRatio[0]);
            if(image.getLayoutParams().height != height) {
                image.getLayoutParams().height = height;
                image.post(image::requestLayout);
            }
        });
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        if(!isEmpty()) {
            cursor.moveToPosition(position);
            bindingSource.getItemBindingUtils().bind(holder.itemView, cursor);
            long itemId = cursor.getLong(cursor.getColumnIndexOrThrow(ItemsTable._ID));
            holder.itemView.setOnClickListener(view -> listener.onItemClick(itemId));
        }
    }

    static final class ViewHolder extends RecyclerView.ViewHolder
    {
        ViewHolder(View itemView)
        {
            super(itemView);
        }
    }
}
