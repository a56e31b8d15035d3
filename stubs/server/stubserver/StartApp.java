package stubserver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.rallelin.boafocus2018.MainActivityOld;
import com.rallelin.boafocus2018.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the stand-in server, launches the launcher MainActivityOld under Robolectric,
 * follows the activity it hands over to, and saves a picture of the screen shown to target/screen.png.
 * With -Dstart.cell=NUMBER it first logs that number in through the app's own screens (LoginActivity, then OtpActivity
 * with the code the stand-in's SMS gateway sent), so the main screen is shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer.ensureStarted();
        // the SMS code is read with the user's leave
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECEIVE_SMS);
        android.app.Activity shown = Robolectric.buildActivity(MainActivityOld.class).setup().get();
        String cell = System.getProperty("start.cell");
        if (cell != null && shown.isFinishing()) {
            shown = follow(shown);
            ((EditText) shown.findViewById(R.id.etVerifyMobile)).setText(cell);
            shown.findViewById(R.id.btnVerifyMobile).performClick();
            shown = follow(shown);
            ((EditText) shown.findViewById(R.id.etOtp)).setText(StandInServer.lastOtp(cell));
            shown.findViewById(R.id.btnCkeckOtp).performClick();
            shown = follow(shown);
        } else if (shown.isFinishing()) {
            shown = follow(shown);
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

    /** Starts the activity the given one handed over to (waiting up to 20 s for the app's tasks to get there). */
    private static android.app.Activity follow(android.app.Activity from) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(from).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        android.content.Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return from;
        }
        Class<?> type = Class.forName(next.getComponent().getClassName());
        ActivityController<? extends android.app.Activity> controller =
                Robolectric.buildActivity(type.asSubclass(android.app.Activity.class), next);
        return controller.setup().get();
    }
}
