package com.game.idlemurpg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.getcapacitor.MessageHandler;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts MainActivity under Robolectric and plays the page: each line of the file named by
 * -Dmessages is one message posted through the bridge's JavaScript interface; every answer and
 * event the page receives is printed, and so is the app's Logcat. Where a device or its user would
 * act, the runner plays their part: the storage has 2 GiB free, and the user backs out of every
 * screen a message opens (the permission dialog, the sign-in screen), which answers it RESULT_CANCELED.
 * Run: mvn test -Dtest=PageRunner -Dmessages=examples/messages.jsonl
 * Without -Dmessages it does nothing (its name keeps it out of a plain mvn test).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHarness.RecordingWebView.class)
public class PageRunner {

    @Test
    public void run() throws Exception {
        String file = System.getProperty("messages");
        if (file == null || file.isEmpty()) return;
        ShadowLog.stream = System.out;
        // Robolectric reports no free storage unless told, and the asset cache then stores nothing.
        ShadowStatFs.registerStats(new File("/"), 1 << 20, 1 << 19, 1 << 19);
        PageHarness page = PageHarness.start();
        MessageHandler handler = (MessageHandler) page.webView().getJavascriptInterface(MessageHandler.INTERFACE_NAME);
        for (String line : Files.readAllLines(Paths.get(file))) {
            if (line.isBlank()) continue;
            System.out.println("page -> " + line);
            handler.postMessage(line);
            String callbackId = new JSONObject(line).optString("callbackId");
            page.waitFor(() -> {
                backOutOfScreens(page);
                return page.answer(callbackId);
            });
            print(page);
        }
        // Events sent after the last answer get a second to arrive.
        Thread.sleep(1000);
        page.idle();
        print(page);
    }

    private int shown;

    private void print(PageHarness page) {
        List<JSONObject> received = page.received();
        for (; shown < received.size(); shown++) {
            System.out.println("page <- " + received.get(shown));
        }
    }

    /** The user backs out of each screen the app started for a result. */
    private static void backOutOfScreens(PageHarness page) {
        ShadowActivity activity = shadowOf(page.activity());
        for (ShadowActivity.IntentForResult screen; (screen = activity.getNextStartedActivityForResult()) != null; ) {
            System.out.println("user backs out of " + screen.intent);
            activity.receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        }
    }
}
