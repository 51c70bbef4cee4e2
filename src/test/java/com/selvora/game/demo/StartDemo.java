/*
 * Boots the demo for inspection by hand rather than for assertions. It starts the server, grants
 * permissions, builds the chosen activity and waits for an init result. It then prints the init
 * log lines and the visible texts of the screen, and renders the screen, or the showing dialog,
 * into target/screen.png. Native graphics mode makes drawing into the Bitmap produce real pixels.
 */
package com.selvora.game.demo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvora.common.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;

import static com.selvora.game.demo.DemoApp.*;

/**
 * Starts the demo under Robolectric against the platform server stand-in, prints what the screen
 * shows and saves it to target/screen.png. -Dactivity=h5 starts the H5 game instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDemo {

    @Test
    public void start() throws Exception {
        // Any other value, or none, starts MainActivity.
        boolean h5 = "h5".equals(System.getProperty("activity"));
        server();
        grantPermissions();
        // Debug logging lets SDK messages reach ShadowLog, which the waits below read.
        Log.setDebug(true);
        Class<? extends Activity> type = h5 ? YJH5Activity.class : MainActivity.class;
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // The H5 start logs "H5 init result" rather than init success or fail.
        waitFor(() -> logged("init success") || logged("init fail") || logged("H5 init result"));
        // For H5, also waits for its first dialog; for MainActivity the condition is true at once.
        waitFor(() -> !h5 || dialog() != null);
        idle();
        ShadowLog.getLogs().stream().filter(item -> item.msg.contains("init")).forEach(item -> System.out.println(item.msg));
        View screen = activity.getWindow().getDecorView();
        System.out.println("screen:");
        print(screen);
        Dialog dialog = dialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView());
            // A showing dialog replaces the activity as what gets drawn.
            screen = dialog.getWindow().getDecorView();
        }
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Width is fixed to the display and height is at most the display's, so content shorter
        // than the screen gives a shorter image.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
        // The height is at least 1 because createBitmap rejects a zero dimension.
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, screen.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        // The white fill makes transparent areas white in the PNG.
        bitmap.eraseColor(0xFFFFFFFF);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screen.png");
    }

    private static void print(View view) {
        // INVISIBLE and GONE views are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out; each printed line gives the class's simple name and the text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + " " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
