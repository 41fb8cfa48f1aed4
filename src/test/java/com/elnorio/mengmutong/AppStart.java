package com.elnorio.mengmutong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.elnorio.mengmutong.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * The start (scripts/start.sh): Robolectric creates MengMuApp and starts the launcher activity of the manifest
 * against the backend stand-in, then follows every screen the app opens by itself. Each screen reached is
 * reported (activity and visible texts) on stdout and in target/start/report.txt, with a PNG beside it.
 * Not a test: surefire's default includes leave it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppDriver.startServer();
        File dir = new File("target/start");
        dir.mkdirs();
        try (PrintWriter report = new PrintWriter(new FileWriter(new File(dir, "report.txt")))) {
            Activity screen = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            for (int n = 1; screen != null; n++) {
                AppDriver.idleUntil(() -> false, 1000);
                String name = screen.getClass().getSimpleName();
                File png = AppDriver.screenshot(screen, new File(dir, String.format("%02d-%s.png", n, name)));
                String line = "screen " + n + ": " + name + " " + AppDriver.visibleTexts(screen) + " -> " + png;
                System.out.println(line);
                report.println(line);
                // the next screen the app opens by itself, if one comes within 15 seconds
                AppDriver.idleUntil(() -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null, 15000);
                screen = AppDriver.next();
            }
        }
    }
}
