package mobile.accuposdisplay;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsSpinner;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Starts the display in its host, Robolectric, as a device would: storage granted, the connection
 * settings given as -Daddress, -Dport and -Ddisplay stored as an earlier setup left them (none
 * given: a new install), the main looper kept running for -Dseconds, then target/screen.png.
 * Run: mvn -q test -Dtest=DisplayLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = DisplayLauncher.DeviceSpinner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayLauncher
{
    /**
     * Robolectric's spinner calls its selection listener inside setSelection; a device calls it
     * after the next layout, when the spinner has its child views. This host does as a device.
     */
    @Implements(AbsSpinner.class)
    public static class DeviceSpinner extends ShadowAbsSpinner
    {
        @RealObject AbsSpinner spinner;

        @Implementation
        @Override
        protected void setSelection(int position)
        {
            reflector(SpinnerReflector.class, spinner).setSelection(position);
        }

        @ForType(AbsSpinner.class)
        interface SpinnerReflector
        {
            @Direct void setSelection(int position);
        }
    }

    @Test
    public void run() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (System.getProperty("address") != null)
        {
            context.getSharedPreferences("AccuPOSDisplay", Context.MODE_PRIVATE).edit()
                .putString("ServerAddress", System.getProperty("address"))
                .putString("ServerPort", System.getProperty("port", "10000"))
                .putString("DeviceId", System.getProperty("display", "Kitchen"))
                .commit();
        }
        ActivityController<AccuPOSDisplay> controller = Robolectric.buildActivity(AccuPOSDisplay.class).setup();
        run(Integer.parseInt(System.getProperty("seconds", "10")) * 1000L);
        screenshot(controller.get().getWindow().getDecorView(), "target/screen.png");
    }

    /** Keeps the main looper running for the given real time, its clock moving with it. */
    static void run(long millis) throws InterruptedException
    {
        for (long waited = 0; waited < millis; waited += 50)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Draws the activity's window and every window above it, such as dialogs, into a PNG. */
    static void screenshot(View decor, String path) throws Exception
    {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames())
        {
            View root = global.getRootView(name);
            if (root == decor || root.getVisibility() != View.VISIBLE || root.getWidth() == 0)
            {
                continue;
            }
            int x = (bitmap.getWidth() - root.getWidth()) / 2;
            int y = (bitmap.getHeight() - root.getHeight()) / 2;
            if (root.getLayoutParams() instanceof WindowManager.LayoutParams
                && (((WindowManager.LayoutParams) root.getLayoutParams()).gravity & Gravity.TOP) == Gravity.TOP)
            {
                y = ((WindowManager.LayoutParams) root.getLayoutParams()).y;
            }
            canvas.save();
            canvas.translate(x, y);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(path))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
