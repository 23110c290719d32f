// The start: does Android's part with Host (server stand-in, billing store stand-in, launcher
// entry) under Robolectric, runs until the feed has loaded, saves a picture of the screen to
// target/screens/start.png and prints what the screen shows.
package launcher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altator.hologram.ui.FeedFragment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

import server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Launcher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Start {
        @Test
        public void start() throws Exception {
            StubServer server = Host.startServer();
            try {
                Host.installStore();
                Activity activity = Host.launch().get();
                assertTrue("the feed did not load", Host.runUntil(() -> FeedFragment.feedSpots.size() > 1, 20000));
                Host.runUntil(() -> false, 3000); // the feed's pictures arrive
                View screen = activity.getWindow().getDecorView();
                Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                screen.draw(new Canvas(shot));
                File file = new File("target/screens/start.png");
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    shot.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                Set<String> texts = new LinkedHashSet<>();
                collectTexts(screen, texts);
                System.out.println("Screen (" + file + "): " + activity.getClass().getSimpleName());
                texts.forEach(t -> System.out.println("  " + t));
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) System.out.println("Opened over it: " + next.getComponent().getShortClassName());
            } finally {
                server.stop();
            }
        }

        /** The texts of the views that are on the screen (other pages of the tabs are not). */
        private static void collectTexts(View view, Set<String> texts) {
            if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collectTexts(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }
    }
}
