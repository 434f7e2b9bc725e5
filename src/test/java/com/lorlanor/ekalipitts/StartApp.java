/*
 * Runs the app's launch path under Robolectric and saves what the first screen looks like. The
 * splash activity is built and set up, and its next started intent names the screen it routed to.
 * That class is loaded by name and built with the same intent. The screen's decor view is then
 * laid out at a fixed 720 by 1280 pixels, drawn into a bitmap and written out as a PNG.
 */
package com.lorlanor.ekalipitts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lorlanor.ekalipitts.bosev2.BosePromoSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric the way the launcher does: the real App, then
 * BosePromoSplashActivity, then the screen it routes to. Prints that screen and saves a
 * screenshot of it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(BosePromoSplashActivity.class).setup().get();
        Intent route = shadowOf(splash).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screenClass = (Class<? extends Activity>) Class.forName(route.getComponent().getClassName());
        // Passing route to buildActivity hands the screen any extras the splash put on its intent.
        Activity screen = Robolectric.buildActivity(screenClass, route).setup().get();
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());

        View decor = screen.getWindow().getDecorView();
        // The decor view is not attached to a real display, so it has no size until it is measured
        // and laid out; drawing before these two steps would produce an empty bitmap. Native
        // graphics mode makes the draw produce real pixels.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        // The bitmap uses the same 720 by 1280 as the layout, so the view is neither clipped nor
        // padded.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
