package cn.elnedor.bottle;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.elnedor.bottle.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the stand-in server, then the app from its manifest. SplashActivity's signature check stays in
 * force (there is no key for it), so the start begins behind it at MainActivity, where SplashActivity goes on
 * after a passing check. It prints the texts of the screen it reaches and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchMain extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + server.base);
        Activity main = launch(MainActivity.class);
        Activity screen = main;
        if (org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null) {
            screen = next(main);
        }
        System.out.println("screen: " + screen.getClass().getSimpleName()
                + (page(screen) != null ? " / " + page(screen).getClass().getSimpleName() : ""));
        for (String text : texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        assertTrue(png.length() > 0);
    }

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(LaunchMain.class).wasSuccessful() ? 0 : 1);
    }
}
