package stubserver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.rallelin.boafocus2018.MainActivityOld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the stand-in server, launches the launcher MainActivityOld under Robolectric,
 * follows the activity it hands over to, and saves a picture of the screen shown to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer.ensureStarted();
        android.app.Activity shown = Robolectric.buildActivity(MainActivityOld.class).setup().get();
        android.content.Intent next = shadowOf(shown).getNextStartedActivity();
        if (shown.isFinishing() && next != null) {
            Class<?> type = Class.forName(next.getComponent().getClassName());
            ActivityController<? extends android.app.Activity> controller =
                    Robolectric.buildActivity(type.asSubclass(android.app.Activity.class), next);
            shown = controller.setup().get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        View root = shown.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen shown: " + shown.getClass().getName() + " -> target/screen.png");
    }
}
