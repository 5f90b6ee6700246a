/*
 * Fetches remote configuration from two endpoints and keeps the parsed values in public static
 * fields that other code reads directly, each starting at a built-in default. requestConfig
 * reports a request event carrying a counter kept in preferences and posts to the config endpoint.
 * On a response whose code is 1, it copies values from data and its nested config_data, persists
 * two of them, may trigger activation, posts an event bus message and then notifies registered
 * listeners. requestBehaviorConfig fills a second group of fields and hands the share URL to an
 * optional callback. Responses with any other code leave the fields unchanged.
 */
package app.remoteconfig;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.liquid.box.message.MessageEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfig {
    private static final String logTag = RemoteConfig.class.getSimpleName();
    public static String endText = "";
    public static String defaultText = "";
    /**
     * Default used until requestBehaviorConfig succeeds; a response without share_video_url then
     * sets it to the empty string, since optString without a fallback returns empty.
     */
    public static String shareVideoUrl = "http://video-static.cdn-one.example/video_app/share_video/index.html?package_name=com.answer.dashen";
    public static int rewardToastFlag = 0;
    /**
     * These two start at false and 0 and are set only by requestBehaviorConfig.
     */
    public static boolean bannerAd;
    public static int canForceClose;
    public static String versionedMusicUrl2 = "http://music-files.cdn-one.example/music_h5/test/index.html#/main_index?version_name=";
    public static String uiAnswerFlag = "d";
    public static String uiToastFlag = "d";
    public static String uiFontFlag = "d";
    public static String answerDescFlag = "d";
    public static int gdtDialog = 0;
    public static int oaidFlag = 0;
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    public static String versionName = "1.0";
    public static String submitTimeFlag = "d";
    public static String toastMsgFlag = "d";
    public static String limitFlag = "d";
    public static String ybFlag = "d";
    public static String noNeed = "no_need";
    /**
     * Replaced from config_data on each successful requestConfig, as are the other page URLs
     * below.
     */
    public static String userAgreementUrl = "http://h5.app-pages.example/user?package_name=com.answer.dashen";
    public static String userPrivacyUrl = "http://h5.app-pages.example/?package_name=com.answer.dashen";
    public static String howToPlayUrl = "http://music-static.cdn-one.example/music_h5/dev/index.html#/play?package_name=com.answer.dashen";
    public static String userCancelUrl = "http://quiz-static.app-web.example/h5/online/index.html#/is_log_out?package_name=com.answer.dashen";
    public static int retryLimit = 500;
    /**
     * Parsed with the same fallback of 5, so a response lacking first_task keeps this value.
     */
    public static int firstTask = 5;
    public static String navFlag = "d";
    public static String guideNewsImg = "";
    public static String luckyRuleUrl = "http://quiz-static.app-web.example/h5/online/index.html#/rotary_table";
    public static String kedaUrl = "";
    /**
     * Starts at 1, but requestConfig reads it with no fallback, so a successful response without
     * reviewing sets it to 0.
     */
    public static int reviewing = 1;
    public static int uiFlag = 0;
    public static int uiWindowFlag = 0;
    public static int uiWindowFlag2 = 0;
    public static int needLevel = 0;
    public static int needAmount = 0;
    public static boolean luckyPhone = false;
    public static int luckyPhone2 = 0;
    public static int zbTaskFlag = 0;
    public static String luckyPhoneIcon;
    public static String likeMusicRule = "d";
    /**
     * Starts at 1, but requestBehaviorConfig reads reco_switch with no fallback, so an absent key
     * turns it into 0.
     */
    public static int recoSwitch = 1;
    public static int friendsAb = 0;
    public static int friendsLotteryForbid = 1;
    public static int statusBarFlag = 0;
    public static int dlTaskFlag = 0;
    public static int dayInFlag = 0;
    public static int newGuideFlag = 0;
    public static int pkFlag = 0;
    public static String helpCenterUrl = "http://quiz-static.app-web.example/h5/online/index.html#/help_center";
    public static String dividendsUserUrl = "";
    public static String dividendsExtractUrl = "";
    public static int dividendsFlag = 0;
    public static int delGoldFlag = 0;
    public static JSONArray answerConf = null;
    public static int reviewExtract = 0;
    public static String toConfirmSubsidiesFlag = "d";
    public static int adSlotFlag = 0;
    /**
     * Starts at -1, which the parser's fallback of 0 never yields, so -1 remains only until a
     * successful requestConfig unless the server sends it.
     */
    public static int gpsReview = -1;
    public static int getWifiList = 1;
    /**
     * requestConfig falls back to this same number when scan_space_time is absent.
     */
    public static int scanSpaceTime = 86400000;

    public static int extraFlag = 0;

    /**
     * These three have no initializer, so they read 0 until a successful requestConfig sets them.
     */
    public static int luckyDrawPop;
    public static int luckyDrawFlag;
    public static int hideCgTaskFlag;
    public static String cpAdFlag;

    /**
     * Reports the request and bumps the stored counter before posting to the config endpoint;
     * fields change only inside the success callback.
     */
    public static void requestConfig() {
        LogUtil.log("MiitHelper", "start request config");
        HashMap<String, String> map = new HashMap<>();
        map.put("request_config", System.currentTimeMillis() + "");
        map.put("is_get_oaid", oaidFlag + "");
        // The counter defaults to 1, so the first call sends get_count 1 and stores 2, and the
        // next sends 2 and stores 3.
        int count = PrefsUtil.getInt("file_answer_data", "key_request_config", 1);
        map.put("get_count", count + "");
        EventReporter.report("u_request_config", map);
        // Incremented before the request is sent, so it counts attempts whether or not the request
        // succeeds.
        PrefsUtil.putInt("file_answer_data", "key_request_config", count + 1);
        RetrofitHttpManager.post("https://api.app-web.example/config")
                .execute(new BaseCallBack() {
                    @Override
                    public void onSuccess(Object response) {
                        handleConfig((String) response);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    public void handleConfig(String response) {
                        // Hands the raw response to the base callback before parsing, so that
                        // happens even if parsing below fails or the code is not 1.
                        super.onSuccess(response);
                        // Any exception in here is swallowed; one thrown midway leaves the fields
                        // already assigned updated and the later ones unchanged, and skips the
                        // event and listener calls.
                        try {
                            LogUtil.log(logTag, "requestConfig=" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing code reads as 0, which fails the check below.
                            int code = jsonObject.optInt("code");
                            JSONObject data = jsonObject.optJSONObject("data");
                            // Read before the code check, so a response lacking "data" or
                            // "config_data" throws here and nothing below is applied.
                            JSONObject configData = data.getJSONObject("config_data");
                            if (code == 1) {
                                firstTask = data.optInt("first_task", 5);
                                guideNewsImg = data.optString("guide_news_img");
                                dlTaskFlag = data.optInt("dl_task_flag", 0);
                                // optString with no fallback gives an empty string when a key is
                                // absent, so these URLs lose their defaults rather than keeping
                                // them.
                                userAgreementUrl = configData.optString("user_agreement");
                                userPrivacyUrl = configData.optString("user_privacy_url");
                                howToPlayUrl = configData.optString("how_to_play");
                                userCancelUrl = configData.optString("user_cancel_url");
                                luckyRuleUrl = configData.optString("lucky_rule_url");

                                navFlag = configData.optString("nav_flag", "d");

                                kedaUrl = configData.optString("keda_url");
                                reviewing = configData.optInt("reviewing");
                                luckyDrawPop = data.optInt("lucky_draw_pop");
                                zbTaskFlag = data.optInt("zb_task_flag", 0);
                                luckyDrawFlag = data.optInt("lucky_draw_flag_II");
                                hideCgTaskFlag = data.optInt("hide_cg_task_flag");
                                // Kept in memory here and also persisted below, where
                                // isReviewSplashAd reads it.
                                reviewingSplashAd = configData.optBoolean("reviewing_splash_ad");
                                friendsLotteryForbid = configData.optInt("friends_lottery_forbid", 1);
                                friendsAb = configData.optInt("friends_ab", 0);
                                answerConf = configData.optJSONArray("answer_conf");
                                pkFlag = configData.optInt("pk_flag", 0);
                                helpCenterUrl = configData.optString("help_center_url");
                                delGoldFlag = configData.optInt("del_gold_flag", 0);
                                reviewExtract = configData.optInt("review_extract", 0);
                                uiAnswerFlag = configData.optString("ui_answer_flag", "d");
                                uiToastFlag = configData.optString("ui_toast_flag", "d");
                                uiFontFlag = configData.optString("ui_font_flag", "d");
                                ybFlag = configData.optString("yb_flag", "d");
                                answerDescFlag = configData.optString("answer_desc_flag", "d");
                                gpsReview = configData.optInt("gps_review", 0);
                                gdtDialog = configData.optInt("gdt_dialog", 0);
                                getWifiList = configData.optInt("get_wifi_list", 1);
                                scanSpaceTime = configData.optInt("scan_space_time", 86400000);

                                // startup_flag is only persisted, not held in any field.
                                PrefsUtil.putString("file_user_data", "key_show_splash_ad", configData.optString("startup_flag", "d"));
                                PrefsUtil.putBoolean("file_ad_video", "key_review_splash_ad", reviewingSplashAd);

                                // Activation runs only when activate is present and true;
                                // optBoolean treats absence as false.
                                if (configData.optBoolean("activate")) {
                                    ActivationHelper.activate();
                                }
                                // Posted after every field above is assigned, so subscribers
                                // reading the fields see the new values.
                                EventBus.getDefault().post(new MessageEvent(11));
                                // A copy, so that a listener may remove itself while being called.
                                List<ConfigListener> copy;
                                synchronized (listeners) {
                                    copy = new ArrayList<>(listeners);
                                }
                                for (ConfigListener listener : copy) {
                                    listener.onConfigChanged();
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                });
    }

    public static void requestAgreement() {
        RetrofitHttpManager.post("https://api.app-web.example/agreement_force")
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object response) {
                        handleAgreement((String) response);
                    }

                    public void handleAgreement(String response) {

                    }

                    @Override
                    public void onError(ApiException e) {

                    }
                });
    }

    /**
     * Written only by requestConfig; readers use isReviewSplashAd, which goes to preferences
     * instead.
     */
    private static boolean reviewingSplashAd;

    /**
     * Reads the persisted value, not the field, so it survives restarts and returns true until a
     * successful requestConfig has stored one.
     */
    public static boolean isReviewSplashAd() {
        return PrefsUtil.getBoolean("file_ad_video", "key_review_splash_ad", true);
    }

    /**
     * Posts to the behaviors endpoint and, on code 1, overwrites a second group of fields and then
     * passes the new share URL to the callback, which may be null.
     */
    public static void requestBehaviorConfig(ShareUrlCallback callback) {

        RetrofitHttpManager.post("https://api.app-web.example/behaviors/config")
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object response) {
                        handleConfig((String) response);
                    }

                    public void handleConfig(String response) {
                        LogUtil.log("cfg", "/behaviors/config " + response);
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code");
                            // If data is absent while code is 1, the first read below throws, the
                            // catch swallows it, and neither the fields nor the callback are
                            // touched.
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (code == 1) {
                                // Keys read without a fallback reset their fields to an empty
                                // string, 0 or false when absent, not to the initial defaults.
                                endText = data.optString("end_text");
                                shareVideoUrl = data.optString("share_video_url");
                                rewardToastFlag = data.optInt("reward_toast_flag");
                                canForceClose = data.optInt("can_force_close");
                                recoSwitch = data.optInt("reco_switch");
                                uiFlag = data.optInt("ui_flag");
                                needLevel = data.optInt("need_level");
                                needAmount = data.optInt("need_amount");
                                bannerAd = data.optBoolean("banner_ad");
                                luckyPhone = data.optBoolean("lucky_phone",false);
                                luckyPhone2 = data.optInt("lucky_phone2");
                                luckyPhoneIcon = data.optString("lucky_phone_icon");
                                uiWindowFlag = data.optInt("ui_window_flag", 0);
                                uiWindowFlag2 = data.optInt("ui_window_flag2", 0);
                                likeMusicRule = data.optString("like_music_rule");
                                statusBarFlag = data.optInt("status_bar_flag");
                                dayInFlag = data.optInt("day_in_flag", 0);
                                newGuideFlag = data.optInt("new_guide_flag", 0);


                                dividendsExtractUrl = data.optString("dividends_extract_url");
                                dividendsUserUrl = data.optString("dividends_user_url");
                                dividendsFlag = data.optInt("dividends_flag", 0);
                                // These string flags fall back to d, matching their initial
                                // values; limitFlag comes from the key limit.
                                submitTimeFlag = data.optString("submit_time_flag", "d");
                                toastMsgFlag = data.optString("toast_msg_flag", "d");
                                limitFlag = data.optString("limit", "d");
                                // cpAdFlag has no initial value and no fallback, so it stays null
                                // until a response arrives and becomes empty if the key is
                                // missing.
                                cpAdFlag = data.optString("cp_ad_flag");
                                toConfirmSubsidiesFlag = data.optString("to_confirm_subsidies_flag", "d");

                                // The callback gets the value just stored, which may be empty; it
                                // is never called on errors or other codes.
                                if (callback != null) {
                                    callback.onShareUrlReceived(shareVideoUrl);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                    // Errors are ignored here: no field changes and the callback is not called.
                    @Override
                    public void onError(ApiException e) {

                    }
                });
    }

    /**
     * Receives the share video URL after a successful requestBehaviorConfig.
     */
    public interface ShareUrlCallback {
        void onShareUrlReceived(String url);
    }


    /**
     * Guarded by its own monitor; add, remove and the copy taken in requestConfig lock on it.
     * Duplicates are allowed and remove drops only the first match.
     */
    private final static List<ConfigListener> listeners = new ArrayList<>();


    /**
     * A listener added twice is notified twice on each successful requestConfig.
     */
    public static void addListener(ConfigListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public static void removeListener(ConfigListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }


}
