/*
 * Starts a StubServer, points the app's server setting at its base URL through a system property,
 * and builds the main screen under Robolectric. It then lays the screen out at 480 by 800, prints
 * every visible text or hint in its view tree, and writes a PNG of the drawn screen. The finally
 * block clears the property and stops the server whether the screen starts, draws or fails to
 * save.
 */
package com.caltetix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltetix.activitys.MainActivity_;
import com.caltetix.marsbase.utils.ServerSetting;
import com.caltetix.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the stand-in server, points the app at it, starts the
 * launcher screen under Robolectric, prints the texts it shows and saves it as
 * target/start-screen.png. Left out of the test run; run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        // Port 0 asks for a free port, as the base test class does; baseUrl then carries the port
        // actually bound.
        StubServer server = new StubServer(0);
        server.start();
        // Set before the activity is built, so anything the screen reads during setup already sees
        // this server.
        System.setProperty(ServerSetting.PROPERTY, server.baseUrl());
        try {
            Activity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
            // Runs the tasks posted to the main looper, so the screen's startup work is done
            // before it is measured.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            // Measuring and laying out at exactly 480 by 800 matches the bitmap below, so the
            // drawing fills the whole image.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            System.out.println("Screen " + activity.getClass().getSimpleName() + " shows:");
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            // try-with-resources closes the file even if compress throws; the target directory
            // must already exist or the stream cannot open.
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getAbsolutePath());
        } finally {
            System.clearProperty(ServerSetting.PROPERTY);
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // Skips invisible and gone views together with all their children, so only what the screen
        // shows is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty text falls back to the hint, so blank input fields still print their
            // prompt; a null or empty hint prints nothing.
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        // Recurses depth-first in child order, so the printed order follows the view tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
