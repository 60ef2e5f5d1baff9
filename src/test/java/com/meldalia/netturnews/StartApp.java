/*
 * Launches the app, waits until the list has more than one row, prints the title and every shown,
 * non-empty text in depth-first order, and renders the decor view into a PNG file.
 */
package com.meldalia.netturnews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would start its launcher activity, against the backend stand-in, prints the
 * first screen and writes it to target/screen.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends Driver {

    @Test
    public void start() throws Exception {
        launch();
        ListView news = (ListView) activity.findViewById(R.id.task_list_vertical);
        waitUntil(() -> news.getAdapter().getCount() > 1);

        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + title());
        print(screen);
        // The bitmap takes the decor view's laid-out size. With native graphics mode, draw
        // produces real pixels, and PNG ignores the quality value of 100.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the stream throws
        // FileNotFoundException if target does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Written: target/screen.png");
    }

    private static void print(View view) {
        // A view that is not shown ends the walk for its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
