package com.baidu.sharesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.baidu.sharesdk.TestSupport.Recorder;
import com.baidu.sharesdk.weixin.Constants;
import com.baidu.sharesdk.weixin.WXAPIWrapper;
import com.baidu.sharesdk.weixin.WXEventHandlerActivity;
import com.baidu.sharesdk.weixin.WXSendReq;
import com.tencent.mm.sdk.openapi.BaseResp;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The jobs handed to other apps (Weibo/QQ clients, WeChat, SMS, mail) or to the device's storage. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    private Activity activity;
    private BaiduSocialShare share;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.activity();
        share = BaiduSocialShare.getInstance(activity, TestSupport.APP_KEY);
        set(WXAPIWrapper.class, "singleton", null);
        resetLogger();
    }

    @After
    public void tearDown() throws Exception {
        resetLogger();
    }

    // ---------------------------------------------------------------- single sign-on (job 12)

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
        Intent login = loginRequest(sso, "com.sina.weibo", 32973);
        shadowOf(sso).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("error", "denied").putExtra("error_description", "user denied"));
        assertEquals(100, listener.error.getErrorCode());
        assertEquals("user denied", listener.error.getMessage());
        assertTrue(sso.isFinishing());

        listener.error = null;
        sso = startSignOn("sinaweibo", listener);
        login = loginRequest(sso, "com.sina.weibo", 32973);
        shadowOf(sso).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(sso.isFinishing());
        assertNull(listener.error);
        assertNull(listener.auth);
        assertFalse(share.isAccessTokenValid("sinaweibo"));
    }

    @Test
    public void qqClientErrorCancelOrNoClientFinishesWithoutACall() throws Exception {
        share.supportQQSso("qq_key");
        Recorder listener = new Recorder();
        Activity sso = startSignOn("qqdenglu", listener);
        assertTrue(sso.isFinishing());

        installClient("com.tencent.mobileqq", "com.tencent.open.agent.AgentActivity");
        for (int result : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            sso = startSignOn("qqdenglu", listener);
            Intent login = loginRequest(sso, "com.tencent.mobileqq", 5657);
            shadowOf(sso).receiveResult(login, result,
                    new Intent().putExtra("error_code", 100044).putExtra("error_msg", "bad"));
            assertTrue(sso.isFinishing());
        }
        assertNull(listener.error);
        assertNull(listener.auth);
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

    /** The client's login screen the activity started for a result. */
    private static Intent loginRequest(Activity sso, String pkg, int code) {
        IntentForResult request = shadowOf(sso).getNextStartedActivityForResult();
        assertEquals(pkg, request.intent.getComponent().getPackageName());
        assertEquals(code, request.requestCode);
        return request.intent;
    }

    private void installClient(String pkg, String cls) {
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, cls));
    }

    // ---------------------------------------------------------------- helpers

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
