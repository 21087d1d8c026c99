package com.baidu.sharesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.baidu.sharesdk.R.DrawableUtils;
import com.baidu.sharesdk.TestSupport.Recorder;
import com.baidu.sharesdk.weixin.Constants;
import com.baidu.sharesdk.weixin.WXAPIWrapper;
import com.baidu.sharesdk.weixin.WXEventHandlerActivity;
import com.baidu.sharesdk.weixin.WXSendReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAPIImpl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the library hands to other apps (Weibo/QQ clients, WeChat, SMS, mail) or to the device's storage. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    private Activity activity;
    private BaiduSocialShare share;
    private byte[] pic;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.activity();
        share = BaiduSocialShare.getInstance(activity, TestSupport.APP_KEY);
        set(WXAPIWrapper.class, "singleton", null);
        pic = png();
        resetLogger();
    }

    @After
    public void tearDown() throws Exception {
        resetLogger();
    }

    // ---- single sign-on

    @Test
    public void weiboSingleSignOnTradesTheClientTokenAndSavesIt() throws Exception {
        share.supportWeiBoSso("wb_key");
        installClient("com.sina.weibo", "com.sina.weibo.SSOActivity");
        Recorder listener = new Recorder();
        Activity sso = startSignOn("sinaweibo", listener);
        Intent login = loginRequest(sso, "com.sina.weibo", 32973);
        assertEquals("wb_key", login.getStringExtra("app_key"));
        assertEquals(OssUtility.SINA_SCOPE, login.getStringExtra("scope"));
        assertEquals(activity.getPackageName(), login.getStringExtra("package_name"));

        long exchanges = TestSupport.serverRequests("oauth/2.0/token");
        shadowOf(sso).receiveResult(login, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "wb-token").putExtra("uid", "wb-user").putExtra("expires_in", 3600));
        TestSupport.await(() -> listener.auth != null || listener.error != null);
        assertNull(listener.error);
        assertEquals("sinaweibo", listener.auth.getString("media_type"));
        assertEquals("wb-user", listener.auth.getString("media_uid"));
        assertEquals(exchanges + 1, TestSupport.serverRequests("oauth/2.0/token"));
        assertTrue(share.isAccessTokenValid("sinaweibo"));
        assertTrue(sso.isFinishing());
    }

    @Test
    public void qqSingleSignOnTradesTheClientTokenAndSavesIt() throws Exception {
        share.supportQQSso("qq_key");
        installClient("com.tencent.mobileqq", "com.tencent.open.agent.AgentActivity");
        Recorder listener = new Recorder();
        Activity sso = startSignOn("qqdenglu", listener);
        Intent login = loginRequest(sso, "com.tencent.mobileqq", 5657);
        assertEquals("qq_key", login.getStringExtra("app_id"));
        assertEquals(OssUtility.QQ_SCOPE, login.getStringExtra("scope"));

        shadowOf(sso).receiveResult(login, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "qq-token").putExtra("openid", "qq-open").putExtra("expires_in", "7776000"));
        TestSupport.await(() -> listener.auth != null || listener.error != null);
        assertNull(listener.error);
        assertEquals("qqdenglu", listener.auth.getString("media_type"));
        assertEquals("qq-open", listener.auth.getString("media_uid"));
        assertTrue(share.isAccessTokenValid("qqdenglu"));
        assertTrue(sso.isFinishing());
    }

    @Test
    public void weiboClientErrorReportsCode100AndCancelOrNoClientEndsAsTheCodeSays() throws Exception {
        share.supportWeiBoSso("wb_key");
        Recorder listener = new Recorder();
        Activity sso = startSignOn("sinaweibo", listener);
        assertEquals(100, listener.error.getErrorCode());
        assertTrue(sso.isFinishing());
        assertNull(shadowOf(sso).getNextStartedActivity());

        installClient("com.sina.weibo", "com.sina.weibo.SSOActivity");
        listener.error = null;
        sso = startSignOn("sinaweibo", listener);
        shadowOf(sso).receiveResult(loginRequest(sso, "com.sina.weibo", 32973), Activity.RESULT_OK,
                new Intent().putExtra("error", "denied").putExtra("error_description", "user denied"));
        assertEquals(100, listener.error.getErrorCode());
        assertEquals("user denied", listener.error.getMessage());
        assertTrue(sso.isFinishing());

        listener.error = null;
        sso = startSignOn("sinaweibo", listener);
        shadowOf(sso).receiveResult(loginRequest(sso, "com.sina.weibo", 32973), Activity.RESULT_CANCELED, null);
        assertTrue(sso.isFinishing());
        assertTrue(listener.error == null && listener.auth == null);
        assertFalse(share.isAccessTokenValid("sinaweibo"));
    }

    @Test
    public void qqNoClientErrorOrReplyWithoutOpenidReportCode100AndCancelEndsWithoutACall() throws Exception {
        share.supportQQSso("qq_key");
        Recorder listener = new Recorder();
        Activity sso = startSignOn("qqdenglu", listener);
        assertEquals(100, listener.error.getErrorCode());
        assertTrue(sso.isFinishing());

        installClient("com.tencent.mobileqq", "com.tencent.open.agent.AgentActivity");
        Intent[] answers = {new Intent().putExtra("error_code", 100044).putExtra("error_msg", "bad"),
                new Intent().putExtra("access_token", "qq-token")};
        String[] messages = {"bad", DrawableUtils.getString(activity, "Error_Miss_Parameter")};
        for (int i = 0; i < answers.length; i++) {
            listener.error = null;
            sso = startSignOn("qqdenglu", listener);
            shadowOf(sso).receiveResult(loginRequest(sso, "com.tencent.mobileqq", 5657), Activity.RESULT_OK, answers[i]);
            assertEquals(100, listener.error.getErrorCode());
            assertEquals(messages[i], listener.error.getMessage());
            assertTrue(sso.isFinishing());
        }

        listener.error = null;
        sso = startSignOn("qqdenglu", listener);
        shadowOf(sso).receiveResult(loginRequest(sso, "com.tencent.mobileqq", 5657), Activity.RESULT_CANCELED, null);
        assertTrue(sso.isFinishing());
        assertTrue(listener.error == null && listener.auth == null);
        assertFalse(share.isAccessTokenValid("qqdenglu"));
    }

    /** authorize with sign-on on: the started PlatformSsoCallBackActivity, built and shown. */
    private Activity startSignOn(String type, Recorder listener) throws Exception {
        share.authorize(activity, type, listener);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlatformSsoCallBackActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(type, started.getStringExtra("platform"));
        assertEquals(TestSupport.APP_KEY, started.getStringExtra("client_id"));
        return Robolectric.buildActivity(PlatformSsoCallBackActivity.class, started).setup().get();
    }

    /** The client's login screen, started for a result. */
    private static Intent loginRequest(Activity sso, String pkg, int code) {
        IntentForResult request = shadowOf(sso).getNextStartedActivityForResult();
        assertEquals(pkg, request.intent.getComponent().getPackageName());
        assertEquals(code, request.requestCode);
        return request.intent;
    }

    private void installClient(String pkg, String cls) {
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, cls));
    }

    // ---- WeChat

    @Test
    public void weixinWebPageCarriesTitleTextBackUrlAndThumbFromEachPictureSource() throws Exception {
        share.supportWeixin("wx_app");
        installWechat(WXAPIImpl.TIMELINE_SUPPORTED_VERSION);
        ShareContent[] p = pictures(), contents = {p[0], p[1], p[2], content()};
        for (int i = 0; i < contents.length; i++) {
            share.share(activity, i % 2 == 0 ? "weixin_session" : "weixin_timeline", contents[i], new Recorder());
            Intent sent = sentToWechat();
            assertEquals("wx_app", sent.getStringExtra("_wxapi_appid"));
            assertEquals(i % 2, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            assertEquals("webpage", sent.getStringExtra("_wxobject_type"));
            assertEquals("Title", sent.getStringExtra("_wxobject_title"));
            assertEquals("text", sent.getStringExtra("_wxobject_description"));
            assertEquals("http://example.com/page", redirect(sent.getStringExtra("_wxwebpageobject_webpageUrl")));
            byte[] thumb = sent.getByteArrayExtra("_wxobject_thumbdata");
            assertEquals(i < 3 ? 80 : -1, thumb == null ? -1 : width(thumb));
        }

        // a picture address that gives no picture: the page goes without a thumb and the progress closes
        ShareContent missing = content();
        missing.setImageUrl("https://openapi.baidu.com/social/missing.png");
        share.share(activity, "weixin_session", missing, new Recorder());
        assertEquals("http://example.com/page", redirect(sentToWechat().getStringExtra("_wxwebpageobject_webpageUrl")));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void weixinImageSendsThePictureFromEachSource() throws Exception {
        share.supportWeixin("wx_app");
        installWechat(WXAPIImpl.TIMELINE_SUPPORTED_VERSION);
        for (ShareContent c : pictures()) {
            c.setWxShareFlag(Constants.WeiXinShareType.IMAGE);
            share.sendShareContent("weixin_timeline", c, new Recorder());
            Intent sent = sentToWechat();
            assertEquals(1, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            assertEquals("image", sent.getStringExtra("_wxobject_type"));
            assertEquals(80, width(sent.getByteArrayExtra("_wximageobject_imageData")));
            assertEquals(80, width(sent.getByteArrayExtra("_wxobject_thumbdata")));
        }
        ShareContent none = content();
        none.setWxShareFlag(Constants.WeiXinShareType.IMAGE);
        share.sendShareContent("weixin_session", none, new Recorder());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void weixinMissingOrTooOldForTheTimelineShowsItsToast() throws Exception {
        assertThrows(IllegalArgumentException.class, () -> share.share(activity, "weixin_session", content(), new Recorder()));
        share.supportWeixin("wx_app");
        share.share(activity, "weixin_session", content(), new Recorder());
        assertEquals("该手机还没有安装微信，请您进行确认", ShadowToast.getTextOfLatestToast());
        installWechat(WXAPIImpl.TIMELINE_SUPPORTED_VERSION - 1);
        share.share(activity, "weixin_timeline", content(), new Recorder());
        assertEquals("微信版本过低，无法分享到朋友圈，请您进行确认", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        share.share(activity, "weixin_session", content(), new Recorder());
        assertEquals(0, sentToWechat().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        // each sender keeps its own scene: a timeline sender leaves a later chat sender in the chat
        installWechat(WXAPIImpl.TIMELINE_SUPPORTED_VERSION);
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "wx_app", true);
        WXSendReq timeline = new WXSendReq(api, activity, true);
        new WXSendReq(api, activity).sendTextMessage("chat");
        assertEquals(0, sentToWechat().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        timeline.sendTextMessage("moments");
        assertEquals(1, sentToWechat().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void weixinAnswerOkReportsOneShareStatisticAndOtherAnswersNone() throws Exception {
        share.supportWeixin("wx_app");
        installWechat(WXAPIImpl.TIMELINE_SUPPORTED_VERSION);
        share.share(activity, "weixin_session", content(), new Recorder());
        sentToWechat();
        long before = TestSupport.serverRequests("share/statistics");
        assertTrue(Robolectric.buildActivity(WXEventHandlerActivity.class, wechatAnswer(-2)).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WXEventHandlerActivity.class, wechatAnswer(BaseResp.ErrCode.ERR_OK)).setup()
                .get().isFinishing());
        TestSupport.await(() -> TestSupport.serverRequests("share/statistics") > before);
        Thread.sleep(300);
        assertEquals(before + 1, TestSupport.serverRequests("share/statistics"));
    }

    // ---- SMS and e-mail

    @Test
    public void smsAndTextOnlyMailStartTheirAppsWithTheTextAndUrl() throws Exception {
        share.share(activity, "sms", content(), new Recorder());
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:"), sms.getData());
        assertEquals("text http://example.com/page", sms.getStringExtra("sms_body"));

        share.share(activity, "email", content(), new Recorder());
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Title", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("text\r\n\nhttp://example.com/page", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(mail.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void mailAttachesThePictureFromEachSource() throws Exception {
        ShareContent[] contents = pictures();
        // a downloaded or given picture is lent from the app's private files through ShareFileProvider
        String[] attached = {"content://com.baidu.sharesdk.sharefiles/pic.png",
                Uri.fromFile(new File(contents[1].getLocalUri())).toString(),
                "content://com.baidu.sharesdk.sharefiles/sharePic.png"};
        for (int i = 0; i < contents.length; i++) {
            share.sendShareContent("email", contents[i], new Recorder());
            Intent mail = started();
            assertEquals("Title", mail.getStringExtra(Intent.EXTRA_SUBJECT));
            Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals(attached[i], stream.toString());
            try (java.io.InputStream in = activity.getContentResolver().openInputStream(stream)) {
                assertArrayEquals(pic, in.readAllBytes());
            }
        }
    }

    // ---- SocialShareLogger

    @Test
    public void loggerWritesNothingUntilOnThenEvery30LinesOrOnCommit() throws Exception {
        File log1 = logFile(1), log2 = logFile(2);
        SocialShareLogger.debug("off");
        SocialShareLogger.e("E", "off");
        SocialShareLogger.commit();
        assertFalse(log1.exists() || log2.exists());

        SocialShareLogger.on();
        for (int i = 0; i < 30; i++) {
            switch (i % 5) {
                case 0: SocialShareLogger.debug("line" + i); break;
                case 1: SocialShareLogger.d("D", "line" + i); break;
                case 2: SocialShareLogger.i("I", "line" + i); break;
                case 3: SocialShareLogger.w("W", "line" + i); break;
                default: SocialShareLogger.e("E", "line" + i);
            }
        }
        TestSupport.await(() -> log2.exists() && lines(log2).size() == 30);
        String text = new String(Files.readAllBytes(log2.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.matches("(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\t\\w+\tline\\d+\r\n){30}"));
        assertTrue(text.contains("\tBaiduSSLog\tline0\r\n") && text.contains("\tE\tline29\r\n"));
        assertFalse(log1.exists());

        SocialShareLogger.i("I", "single");
        TestSupport.await(() -> {
            SocialShareLogger.commit();
            return lines(log2).size() == 31;
        });
        assertTrue(lines(log2).get(30).endsWith("\tI\tsingle"));
    }

    @Test
    public void loggerKeepsToTheNewerFileSwitchesAt5MbAndPreciousLinesNameTheCaller() throws Exception {
        File log1 = logFile(1), log2 = logFile(2);
        Files.write(log2.toPath(), "old\r\n".getBytes(StandardCharsets.UTF_8));
        log2.setLastModified(System.currentTimeMillis() - 60000);
        try (RandomAccessFile full = new RandomAccessFile(log1, "rw")) {
            full.setLength(5 * 1024 * 1024);
        }
        SocialShareLogger.on();
        SocialShareLogger.enablePreciousLog();
        SocialShareLogger.w("W", "precious"); int line = new Throwable().getStackTrace()[0].getLineNumber();
        TestSupport.await(() -> {
            SocialShareLogger.commit();
            return log2.exists() && lines(log2).size() == 1;
        });
        assertEquals(5 * 1024 * 1024, log1.length());
        assertTrue(lines(log2).get(0), lines(log2).get(0).endsWith(
                "\tprecious@loggerKeepsToTheNewerFileSwitchesAt5MbAndPreciousLinesNameTheCaller(...)(DeviceJobsTest.java:"
                + line + ")"));
    }

    /** sslogN.txt in the logger's directory on mounted external storage, removed first. */
    private static File logFile(int n) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(get(SocialShareLogger.class, "LOG_FILE_NAME_PATH") + "sslog" + n + ".txt");
        file.getParentFile().mkdirs();
        file.delete();
        return file;
    }

    private static java.util.List<String> lines(File file) throws Exception {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    private static ShareContent content() {
        return new ShareContent("Title", "text", "http://example.com/page");
    }

    private void installWechat(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = WXAPIImpl.WECHAT_PACKAGE;
        info.versionCode = versionCode;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** The next Intent an app was started with (it may come from a worker thread). */
    private Intent started() throws Exception {
        Intent[] sent = new Intent[1];
        TestSupport.await(() -> (sent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return sent[0];
    }

    private Intent sentToWechat() throws Exception {
        Intent sent = started();
        assertEquals(WXAPIImpl.WECHAT_PACKAGE, sent.getPackage());
        return sent;
    }

    private static Intent wechatAnswer(int errCode) {
        return new Intent(RuntimeEnvironment.getApplication(), WXEventHandlerActivity.class)
                .putExtra(BaseResp.KEY_ERRCODE, errCode);
    }

    /** Where the share server's back URL leads. */
    private static String redirect(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setInstanceFollowRedirects(false);
        String location = conn.getHeaderField("Location");
        conn.disconnect();
        return location;
    }

    /** An 80 x 60 PNG: small enough for WeChat's 32 KB thumbnail limit even as Robolectric's raw PNG. */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static int width(byte[] png) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(png)).getWidth();
    }

    /** The picture from a URL, a file on external storage (where WXSendReq looks) and bytes. */
    private ShareContent[] pictures() throws Exception {
        File file = new File((String) get(WXSendReq.class, "SDCARD_ROOT"), "share.png");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), pic);
        ShareContent[] contents = {content(), content(), content()};
        contents[0].setImageUrl(TestSupport.servePicture(pic));
        contents[1].addImageByLocalUrl(file.getPath());
        contents[2].addImageByContent(pic);
        return contents;
    }

    // ---- helpers

    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static Object get(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void resetLogger() throws Exception {
        set(SocialShareLogger.class, "logger_on", false);
        set(SocialShareLogger.class, "logger_precious", false);
        set(SocialShareLogger.class, "m_bInit", false);
        set(SocialShareLogger.class, "mCurFileIndex", 1);
        ((java.util.List<?>) get(SocialShareLogger.class, "mLogArray")).clear();
    }
}
