package ru.ixrotor.deplus;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens Main under Robolectric, the app's host here, and draws its screen to a PNG
 * (target/main.png, or the file named by -Dscreen=...). Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

    @Test
    public void start() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        View root = main.getWindow().getDecorView();
        // The decor view has its size because setup() has already laid it out; NATIVE graphics
        // mode makes draw() paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target can be chosen with -Dscreen; relative paths resolve against the working
        // directory.
        File png = new File(System.getProperty("screen", "target/main.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An empty file would mean nothing was encoded.
        assertTrue(png.length() > 0);
        System.out.println("Main's screen: " + png.getAbsolutePath());
    }
}
