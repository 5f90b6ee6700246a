/*
 * Checks what a single launch-time config answer leaves behind: RemoteConfig fields, two
 * preference files, one bus message and the reported events.
 */
package app.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.liquid.box.message.MessageEvent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric creates the Application from the manifest, and its onCreate requests the
 * config from the server started here. The Application is created lazily, once a receiver is on
 * the bus.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RemoteConfigAppTest {
    /**
     * Static and started once in startServer, so the answer is queued before the application first
     * exists.
     */
    private static final MockWebServer server = new MockWebServer();
    /**
     * Static because the static Receiver fills it. It collects the type of each MessageEvent
     * posted while the receiver is registered.
     */
    static final List<Integer> events = new ArrayList<>();

    public static class Receiver {
        @Subscribe
        public void onMessage(MessageEvent event) {
            events.add(event.type);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Only one answer is queued, for the single launch request. Single quotes become double
        // quotes to form valid JSON.
        server.enqueue(new MockResponse().setBody(("{'code':1,'data':{'first_task':9,'config_data':"
                + "{'nav_flag':'n','reviewing_splash_ad':false,'startup_flag':'s','activate':true}}}")
                .replace('\'', '"')));
        server.start();
        // Set before the application is created, so the launch request, whose URL would otherwise
        // go elsewhere, reaches this server.
        System.setProperty("retrofithttp.baseUrl", server.url("/").toString());
    }

    @Test
    public void launchRequestsAndAppliesConfig() throws Exception {
        // Must come first: with lazy loading, fetching the application on the next line creates it
        // and runs onCreate, and messages posted then only reach subscribers already registered.
        EventBus.getDefault().register(new Receiver());
        Context context = RuntimeEnvironment.getApplication();
        // The HTTP manager runs requests on the calling thread, so the launch request has already
        // finished and takeRequest returns it without waiting.
        RecordedRequest request = server.takeRequest();
        assertEquals("POST /config HTTP/1.1", request.getRequestLine());
        // Each expected value traces back to the queued answer: first_task 9, nav_flag n,
        // reviewing_splash_ad false, startup_flag s.
        assertEquals(9, RemoteConfig.firstTask);
        assertEquals("n", RemoteConfig.navFlag);
        assertFalse(RemoteConfig.isReviewSplashAd());
        assertEquals("s", context.getSharedPreferences("file_user_data", 0)
                .getString("key_show_splash_ad", null));
        // After the single launch request, the stored counter reads 2.
        assertEquals(2, context.getSharedPreferences("file_answer_data", 0)
                .getInt("key_request_config", 0));
        // Applying this answer posted exactly one bus message, of type 11.
        assertEquals(List.of(11), events);
        String reports = ShadowLog.getLogsForTag("EventReporter").toString();
        // EventReporter writes each report to the log, so the log lines show both events.
        assertTrue(reports, reports.contains("u_request_config") && reports.contains("u_activate"));
        // Prints the name and value of each public field of RemoteConfig after launch, for
        // inspection only; nothing is asserted on it.
        for (java.lang.reflect.Field field : RemoteConfig.class.getFields()) {
            System.out.println("RemoteConfig." + field.getName() + " = " + field.get(null));
        }
    }
}
