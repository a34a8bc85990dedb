/*
 * The start: runs the app in Robolectric, its host. It starts the stand-in servers, points
 * AppConfig at them, launches WebViewActivity, runs the main looper for a few seconds and prints
 * each call that the web page receives. Run it with the command in README.md.
 */
package com.talbeto.stubs;

import android.os.Looper;

import com.talbeto.common.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {

    private static final long RUN_MS = 5000;
    private static final long STEP_MS = 100;

    @Test
    public void run() throws Exception {
        StandIns standIns = StandIns.start();
        ActivityController<WebViewActivity> app = Robolectric.buildActivity(WebViewActivity.class).setup();
        int printed = 0;
        for (long ms = 0; ms < RUN_MS; ms += STEP_MS) {
            Thread.sleep(STEP_MS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            var calls = ShadowLog.getLogsForTag("HddWebView");
            for (; printed < calls.size(); printed++) {
                System.out.println("web page <- " + calls.get(printed).msg);
            }
        }
        app.pause().stop().destroy();
        standIns.stop();
    }
}
