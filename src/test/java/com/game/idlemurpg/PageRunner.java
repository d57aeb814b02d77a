package com.game.idlemurpg;

import com.getcapacitor.MessageHandler;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts MainActivity under Robolectric and plays the page: each line of the file named by
 * -Dmessages is one message posted through the bridge's JavaScript interface; every answer and
 * event the page receives is printed. Run: mvn test -Dtest=PageRunner -Dmessages=examples/messages.jsonl
 * Without -Dmessages it does nothing (its name keeps it out of a plain mvn test).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHarness.RecordingWebView.class)
public class PageRunner {

    @Test
    public void run() throws Exception {
        String file = System.getProperty("messages");
        if (file == null || file.isEmpty()) return;
        PageHarness page = PageHarness.start();
        MessageHandler handler = (MessageHandler) page.webView().getJavascriptInterface(MessageHandler.INTERFACE_NAME);
        for (String line : Files.readAllLines(Paths.get(file))) {
            if (line.isBlank()) continue;
            System.out.println("page -> " + line);
            handler.postMessage(line);
            page.await(new JSONObject(line).optString("callbackId"));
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
}
