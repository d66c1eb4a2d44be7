/*
 * Inflates every file under src/main/res/layout inside one AppCompat activity. Each failure is
 * caught and recorded, and they are all reported together in one message at the end.
 */
package cn.elnedor.bottle;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Every layout inflates in an AppCompat-themed activity. */
public class LayoutsTest extends AppTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        AppCompatActivity activity = keep(Robolectric.buildActivity(AppCompatActivity.class)).setup().get();
        List<String> failed = new ArrayList<>();
        // Reads file names from the source tree, so the test must run with the module directory as
        // the working directory.
        String[] layouts = new File("src/main/res/layout").list();
        for (String file : layouts) {
            // Strips the 4-character ".xml" suffix to get the R.layout field name, for example
            // "activity_main.xml" becomes "activity_main".
            String name = file.substring(0, file.length() - 4);
            try {
                // attached to a fresh parent, so <merge> layouts inflate too
                LayoutInflater.from(activity).inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), true);
            } catch (RuntimeException | Error e) {
                // Catching Error as well as RuntimeException lets one broken layout be recorded
                // without stopping the loop over the rest.
                failed.add(name + ": " + e);
            }
        }
        // Guards against passing vacuously when the directory lists far fewer layouts than
        // expected.
        assertTrue(layouts.length > 100);
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
