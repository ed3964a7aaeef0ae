/*
 * Runs the app under Robolectric from the home list to one screen, prints what it shows and saves
 * the window as a PNG. The list position and an optional item index come from the system
 * properties "screen" and "item". Started services run synchronously on the test thread.
 */
package com.cyravo.NdebeleBible;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/** The start: see README. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher
{
    static Activity openStarted(Activity from) throws Exception
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // setup() takes the activity through create, start and resume with the intent it was
        // started with.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    static void runServices(String url)
    {
        // Runs each pending service start on a fresh RssService, optionally replacing its URL,
        // then runs queued main-looper work such as the broadcasts it sent.
        for(Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildService(RssService.class).create().get().onHandleIntent(url == null ? intent : intent.putExtra("URL", url));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View view)
    {
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // Depth-first: a group of TextViews "A" and "B" yields " A B", trimmed to "A B"; other
        // views add nothing of their own.
        for(int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += " " + text(((ViewGroup) view).getChildAt(i));
        }
        return text.trim();
    }

    static Activity show(Activity screen) throws Exception
    {
        // Gives the background image threads time to finish; idling then applies the bitmaps they
        // posted.
        Thread.sleep(1000); // for the images
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(screen.getTitle() + " / " + screen.getActionBar().getSubtitle() + "\n" + text(screen.findViewById(android.R.id.content))
                + "\nToast: " + ShadowToast.getTextOfLatestToast());
        return screen;
    }

    @Test
    public void launch() throws Exception
    {
        ListView home = Robolectric.buildActivity(Activity_000.class).setup().get().getListView();
        home.performItemClick(null, Integer.getInteger("screen", 0), 0);
        Activity screen = openStarted((Activity) home.getContext());
        runServices(null);
        show(screen);
        // With "item" set, clicks that child of the recycler view's first child and shows the
        // screen it opens.
        if(Integer.getInteger("item") != null) {
            ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.recycler_view)).getChildAt(0)).getChildAt(Integer.getInteger("item")).performClick();
            screen = show(openStarted(screen));
        }
        View root = screen.getWindow().getDecorView();
        // Native graphics mode makes this draw real pixels, which are written to
        // target/screen.png.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
    }
}
