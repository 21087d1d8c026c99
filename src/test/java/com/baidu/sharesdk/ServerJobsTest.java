package com.baidu.sharesdk;

import static org.junit.Assert.*;

import android.app.Activity;

import com.baidu.sharesdk.TestSupport.Recorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs that talk to the share server stand-in (stubs/openapi), from the library's public calls. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    private Activity activity;
    private BaiduSocialShare share;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.activity();
        share = BaiduSocialShare.getInstance(activity, TestSupport.APP_KEY);
    }

    @Test
    public void authorizeThroughTheWebDialogSavesTheToken() throws Exception {
        Recorder listener = new Recorder();
        share.authorize(activity, "sinaweibo", listener);
        TestSupport.playBrowser();
        assertNotNull(listener.auth);
        assertEquals("sinaweibo", listener.auth.getString("media_type"));
        assertTrue(share.isAccessTokenValid("sinaweibo"));
    }
}
