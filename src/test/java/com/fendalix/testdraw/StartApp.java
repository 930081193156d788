package com.fendalix.testdraw;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's host here (README: starting the app): launches MainActivity, with the picture named
 * by -Dpicture=FILE shared to it as an ACTION_SEND of image/* when given (and -Dgrid=N taps the
 * grid's plus button N times), then ProjectList, lets each settle and writes a PNG of its screen.
 * Not a test: the test command doesn't run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction(Intent.ACTION_MAIN);
        String picture = System.getProperty("picture");
        if (picture != null && !picture.isEmpty()) {
            intent.setAction(Intent.ACTION_SEND).setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(picture).getAbsoluteFile()));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        for (int tap = Integer.getInteger("grid", 0); tap > 0; tap--) {
            main.findViewById(R.id.btnAddGrid).performClick();
        }
        screen(main.getWindow().getDecorView(), "main");
        screen(Robolectric.buildActivity(ProjectList.class).setup().get().getWindow().getDecorView(), "project_list");
    }

    private static void screen(View view, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
