/*
 * Runnable entry point: it builds the app and its main screen under Robolectric, prints the theme,
 * the switch texts and the light state, and saves a screenshot. It asserts nothing.
 */
package com.SoltaVia.FlashLightSuper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ToggleButton;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Starts the app as Android does, with Robolectric as the host: the application class from the
 * manifest, then MainActivity created, started, resumed and given window focus. It prints what the
 * main screen shows and writes target/main-screen.png. Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        FlashLightApplication app = Phone.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        // The flash looper runs first so the engine's first tick has happened, then the main
        // looper so posted UI work is done before reading.
        shadowOf(app.flashHandler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();

        boolean classic = FlashSettings.getInstance(app).isClassicTheme();
        // The torch counts as on only when a camera is open and its flash mode reads torch;
        // otherwise a visible flWhite view counts as the white screen being lit.
        boolean torch = app.cameraAvailable
                && Camera.Parameters.FLASH_MODE_TORCH.equals(app.camera.getParameters().getFlashMode());
        boolean whiteScreen = activity.findViewById(R.id.flWhite).getVisibility() == View.VISIBLE;
        System.out.println("Main screen, " + (classic ? "classic" : "Christmas") + " theme");
        // Only the light switch of the current theme is printed: tbSwitch for classic,
        // tbSwitchChristmas otherwise.
        for (int id : new int[]{classic ? R.id.tbSwitch : R.id.tbSwitchChristmas, R.id.soundSwitch, R.id.themeSwitch}) {
            System.out.println("  switch: " + ((ToggleButton) activity.findViewById(id)).getText());
        }
        System.out.println("  light: " + (torch ? "on (torch)" : whiteScreen ? "on (white screen)" : "off"));

        View root = activity.getWindow().getDecorView();
        // Draws the decor view at its laid-out size into an ARGB_8888 bitmap and writes it as PNG.
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: target/main-screen.png");
    }
}
