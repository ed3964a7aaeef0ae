/*
 * Fills an item view from the cursor's current row: title, a date-time in the default locale, the
 * HTML description and an image fetched in the background.
 */
package com.cyravo.NdebeleBible;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;

public class FeedItemBindingUtils extends ItemBindingUtils
{
    @Override
    public void bind(View view, Cursor cursor)
    {
        ((TextView) view.findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        // A NULL date, as stored when no date format matched, shows as empty text.
        int date = cursor.getColumnIndexOrThrow("date");
        ((TextView) view.findViewById(R.id.date)).setText(cursor.isNull(date) ? "" : DateFormat.getDateTimeInstance().format(cursor.getLong(date)));
        TextView description = view.findViewById(R.id.description);
        String html = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        // The description view is optional in a layout, and a NULL description leaves its text
        // untouched.
        if(description != null && html != null) {
            description.setText(Html.fromHtml(html, 0));
        }

        ImageView image = view.findViewById(R.id.image);
        String url = cursor.getString(cursor.getColumnIndexOrThrow("image"));
        if(url != null) {
            // One thread per bind downloads and decodes the image off the main thread. The bitmap
            // is posted back because views may only change on the main thread, and undecodable
            // data leaves the current image.
            new Thread(() -> {
                try(InputStream in = new URL(url).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    image.post(() -> {
                        if(bitmap != null) {
                            image.setImageBitmap(bitmap);
                        }
                    });
                } catch(Exception e) {
                    // the placeholder stays
                }
            }).start();
        }
    }
}
