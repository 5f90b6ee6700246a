/*
 * Drives RemoteConfig's request methods against a mock server, one queued answer per call, and
 * checks which answers change its static fields, stored preferences, bus messages and listeners.
 * setUp first takes the launch request, so the requests a test makes follow in order. Each test
 * gets its own application, so onCreate requests the config again each time.
 */
package app.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.liquid.box.message.MessageEvent;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.shadows.ShadowLog;

/**
 * Each test's launch finds nothing queued and gets a 404; the tests then queue the answers of the
 * calls they make.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private static final MockWebServer server = new MockWebServer();
    /**
     * Filled by onMessage only while this instance is registered, between setUp and tearDown.
     */
    private final List<Integer> events = new ArrayList<>();

    /**
     * With fail-fast, an empty queue is answered at once instead of holding the connection, so
     * each launch request completes.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ((QueueDispatcher) server.getDispatcher()).setFailFast(true);
        server.start();
        System.setProperty("retrofithttp.baseUrl", server.url("/").toString());
    }

    @Before
    public void setUp() throws Exception {
        // Takes the launch request sent from onCreate, so later takeRequest calls see only this
        // test's own requests.
        assertEquals("/config", server.takeRequest().getPath());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessage(MessageEvent event) {
        events.add(event.type);
    }

    /**
     * Queues one answer, taken by the next request. Single quotes become double quotes, so JSON
     * needs no escapes.
     */
    private static void answer(String json) {
        server.enqueue(new MockResponse().setBody(json.replace('\'', '"')));
    }

    @Test
    public void requestConfigLeavesFieldsOnBadAnswers() throws Exception {
        // A known value that any applied answer carrying first_task 9 would overwrite.
        RemoteConfig.firstTask = 7;
        // Not applied: code is 0.
        answer("{'code':0,'data':{'first_task':9,'config_data':{}}}");
        RemoteConfig.requestConfig();
        // code 1 but no data at all.
        answer("{'code':1}");
        RemoteConfig.requestConfig();
        // data without config_data is not applied either, though it carries first_task.
        answer("{'code':1,'data':{'first_task':9,'guide_news_img':'x','dl_task_flag':1}}");
        RemoteConfig.requestConfig();
        // An HTTP 500 reaches the callback as an error.
        server.enqueue(new MockResponse().setResponseCode(500));
        RemoteConfig.requestConfig();

        // None of the four answers was applied, so firstTask keeps 7 and no message was posted.
        assertEquals(7, RemoteConfig.firstTask);
        assertTrue(events.isEmpty());
        // Still true, as no reviewing_splash_ad value was stored.
        assertTrue(RemoteConfig.isReviewSplashAd());
        // The launch plus four calls make five requests, and the stored counter reads 6.
        assertEquals(6, PrefsUtil.getInt("file_answer_data", "key_request_config", 0));
        // Five EventReporter log lines after the five requests.
        assertEquals(5, ShadowLog.getLogsForTag("EventReporter").size());
    }

    @Test
    public void behaviorConfigHandsShareUrlToCallback() {
        List<String> urls = new ArrayList<>();
        // On code 1, share_video_url goes to the callback and limit is copied to limitFlag.
        answer("{'code':1,'data':{'share_video_url':'http://share','limit':'l','reco_switch':1}}");
        RemoteConfig.requestBehaviorConfig(urls::add);
        assertEquals(List.of("http://share"), urls);
        assertEquals("l", RemoteConfig.limitFlag);
    }

    @Test
    public void behaviorConfigWithoutCallbackOrCode1() {
        answer("{'code':1,'data':{'end_text':'e','cp_ad_flag':'c'}}");
        // A null callback is accepted; the answer's fields are still applied.
        RemoteConfig.requestBehaviorConfig(null);
        assertEquals("c", RemoteConfig.cpAdFlag);

        List<String> urls = new ArrayList<>();
        // With code 2, the callback is not called and no field changes, so endText keeps the e
        // from the first answer.
        answer("{'code':2,'data':{'end_text':'x','share_video_url':'http://other'}}");
        RemoteConfig.requestBehaviorConfig(urls::add);
        assertTrue(urls.isEmpty());
        assertEquals("e", RemoteConfig.endText);
    }

    @Test
    public void requestAgreementPostsAndIgnoresAnswer() throws Exception {
        // A marker value that an applied end_text would replace.
        RemoteConfig.endText = "kept";
        answer("{'code':1,'data':{'end_text':'x'}}");
        RemoteConfig.requestAgreement();
        // Sent as a POST to /agreement_force. Its answer is not applied, though it carries
        // end_text.
        assertEquals("POST /agreement_force HTTP/1.1", server.takeRequest().getRequestLine());
        assertEquals("kept", RemoteConfig.endText);
    }

    @Test
    public void reviewSplashAdFollowsStoredConfig() {
        // Before any config is applied, the flag reads true.
        assertTrue(RemoteConfig.isReviewSplashAd());
        // A stored reviewing_splash_ad of false turns the flag off.
        answer("{'code':1,'data':{'config_data':{'reviewing_splash_ad':false}}}");
        RemoteConfig.requestConfig();
        assertFalse(RemoteConfig.isReviewSplashAd());
    }

    @Test
    public void listenersHearEachAppliedConfigUntilRemoved() {
        List<String> heard = new ArrayList<>();
        // Removes itself during its first call, so it hears only the first applied config.
        RemoteConfig.addListener(new ConfigListener() {
            @Override
            public void onConfigChanged() {
                heard.add("once");
                RemoteConfig.removeListener(this);
            }
        });
        ConfigListener kept = () -> heard.add("kept");
        // Added twice and removed once, it still hears each applied config exactly once, so
        // registrations count per add.
        RemoteConfig.addListener(kept);
        RemoteConfig.addListener(kept);
        RemoteConfig.removeListener(kept);
        String applied = "{'code':1,'data':{'config_data':{}}}";
        answer(applied);
        RemoteConfig.requestConfig();
        // Replacing the only 1 gives code 0, so this answer is not applied and no listener is
        // called.
        answer(applied.replace('1', '0'));
        RemoteConfig.requestConfig();
        answer(applied);
        RemoteConfig.requestConfig();
        // Removes the last registration of kept, so the fourth answer reaches no listener.
        RemoteConfig.removeListener(kept);
        answer(applied);
        RemoteConfig.requestConfig();
        // once and kept come from the first answer, and the second kept from the third.
        assertEquals(List.of("once", "kept", "kept"), heard);
    }

    @Test
    public void fileProviderAuthorityMatchesManifestPackage() {
        String manifestPackage = new AndroidManifest(Paths.get("src/main/AndroidManifest.xml"), null, null)
                .getPackageName();
        // The authority must be the package name read from the manifest file, followed by
        // .fileprovider.
        assertEquals(manifestPackage + ".fileprovider", FileProviderAuthority.fileProviderAuthority);
        assertEquals("", FileProviderAuthority.emptyAuthority);
    }
}
