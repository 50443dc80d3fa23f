/*
 * Launches the login activity through its full lifecycle on a fixed 360x640dp xxhdpi screen. It
 * prints each non-empty text the view tree shows, then draws the decor view into a bitmap and
 * writes that bitmap out as a PNG. Native graphics mode lets the draw produce real pixels.
 */
package com.tuya.appsdk.sample;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tuya.appsdk.sample.user.login.LoginMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches the manifest's launcher activity under Robolectric, prints
 * the texts the screen shows and saves a picture of it (target/start.png). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        for (String text : AppTestSupport.texts(root)) {
            if (!text.isEmpty()) {
                System.out.println("  " + text);
            }
        }
        // The width and height come from the decor view as laid out by setup(), so the picture
        // matches the configured screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // The parent directory is created first so the write also works when it does not exist
        // yet. The path is relative to the working directory.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the result.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath());
    }
}
