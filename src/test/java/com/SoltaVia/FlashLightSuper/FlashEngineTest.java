/*
 * Robolectric tests of the flash engine in FlashLightApplication. Phone.drag sets the wheel, the
 * flash looper is advanced in 100 ms steps, and the torch state read by Phone.torch is reduced to
 * the lengths of its runs.
 */
package com.SoltaVia.FlashLightSuper;

import static com.SoltaVia.FlashLightSuper.Phone.drag;
import static com.SoltaVia.FlashLightSuper.Phone.torch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FlashEngineTest {
    private FlashLightApplication app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = Phone.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
    }

    /**
     * The torch, sampled every 100 ms while the engine runs: the lengths of its lit and dark runs.
     */
    private List<Integer> runs(int samples) {
        List<Integer> runs = new ArrayList<>();
        Boolean last = null;
        for (int i = 0; i < samples; i++) {
            // Advances only the flash engine's looper, so its ticks run in virtual time.
            shadowOf(app.flashHandler.getLooper()).idleFor(Duration.ofMillis(100));
            if (last != null && last == torch(app)) {
                runs.set(runs.size() - 1, runs.get(runs.size() - 1) + 1);
            } else {
                runs.add(1);
            }
            last = torch(app);
        }
        return runs;
    }

    @Test
    public void steadyAtZero() {
        // A single run of 30 samples means the light never changes at the bottom of the wheel.
        assertEquals(Arrays.asList(30), runs(30));
        assertTrue(torch(app));
    }

    @Test
    public void strobesBetweenAndFasterHigherUp() {
        drag(activity.findViewById(R.id.hwWheel), 40);
        // More runs in the same 60 samples means faster switching; the higher position must give
        // over twice as many.
        int slow = runs(60).size();
        drag(activity.findViewById(R.id.hwWheel), 800);
        int fast = runs(60).size();
        assertTrue(slow > 5);
        assertTrue(fast > 2 * slow);
    }

    @Test
    public void sosAtTheTop() {
        drag(activity.findViewById(R.id.hwWheel), 5000);
        // Each run is one SOS step in 100 ms samples, e.g. 600 ms gives 6, and the 18 steps add up
        // to the 68 samples.
        assertEquals(Arrays.asList(2, 2, 2, 2, 2, 6, 6, 2, 6, 2, 6, 6, 2, 2, 2, 2, 2, 14), runs(68));
        assertEquals(18, app.sosIndex);
        assertEquals(0, app.sosCycle);
        // One more tick wraps the index to 0, counts the cycle and moves on to step 1.
        runs(1);
        assertEquals(1, app.sosIndex);
        assertEquals(1, app.sosCycle);
    }

    @Test
    public void nothingAfterPauseFlash() {
        drag(activity.findViewById(R.id.hwWheel), 40);
        app.pauseFlash();
        // With no tick left queued, the torch keeps its state, so there is a single run.
        assertEquals(1, runs(30).size());
    }

    @Test
    public void lightStaysOffWhenStoredOff() {
        drag(activity.findViewById(R.id.hwWheel), 40);
        // After the switch is clicked, the light must stay off through every sample.
        activity.findViewById(R.id.tbSwitch).performClick();
        assertEquals(1, runs(30).size());
        assertFalse(torch(app));
    }
}
