/*
 * Boots MainActivity once and lets the main looper run two seconds of posted work. It then prints
 * the city and every route name in the right drawer, and renders the window's decor view into
 * target/screen.png. It does not extend AppTest, so it builds its own activity with no granted
 * permissions or simulated fixes. Native graphics mode is what makes the draw produce real pixels.
 */
package com.cyrimex.android;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import com.cyrimex.android.activities.MainActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// The app's start (README): left out of the plain test run
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds of looper time lets callbacks posted during setup, such as map readiness,
        // run before the statics are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("City: " + MainActivity.cityName);
        ListAdapter routes = MainActivity.drawerRightList.getAdapter();
        for (int i = 0; i < routes.getCount(); i++) {
            System.out.println("Route: " + ((Cursor) routes.getItem(i)).getString(1));
        }
        View screen = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative, so the target folder must exist in the working directory.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
