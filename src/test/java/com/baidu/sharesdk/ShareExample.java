/*
 * Plays the README flow in an Activity. onCreate gets the singleton and calls authorize, whose
 * dialog the test answers with playBrowser. onAuthComplete then shares the same content, and
 * onApiComplete stores the reply in a volatile field that the test polls. TestSupport.activity
 * runs first to reset the singleton and grant permissions, and the share menu is opened only after
 * the share has finished.
 */
package com.baidu.sharesdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * README's example: an app's Activity that authorizes Sina Weibo, shares to it and opens the share
 * menu. Run it with: stubs/openapi/serve mvn test -Dtest=ShareExample
 */
@RunWith(RobolectricTestRunner.class)
public class ShareExample {

    public static class ExampleActivity extends Activity implements ShareListener {
        private BaiduSocialShare socialShare;
        private final ShareContent content = new ShareContent("Hello", "Shared from the example",
                "http://www.baidu.com");
        /**
         * Volatile because the reply may be written from the thread that delivers the result while
         * the test reads it in await.
         */
        volatile String shared;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            socialShare = BaiduSocialShare.getInstance(this, "test_api_key");
            socialShare.authorize(this, "sinaweibo", this);
        }

        @Override
        public void onAuthComplete(Bundle values) {
            System.out.println("authorized: " + values.getString("media_type"));
            // Chaining the share from onAuthComplete means it always runs with a token.
            socialShare.share(this, "sinaweibo", content, this);
        }

        @Override
        public void onApiComplete(String response) {
            System.out.println("shared: " + response);
            shared = response;
        }

        @Override
        public void onError(BaiduShareException e) {
            System.out.println("error: " + e);
        }

        void openMenu() {
            // The box-style menu opens as a popup window, which the test finds through the
            // application shadow.
            socialShare.getSocialShareUserInterfaceInstance().showShareMenu(this, content, "box_style", this);
        }
    }

    @Test
    public void authorizeShareAndOpenTheMenu() throws Exception {
        // Resets the singleton and grants permissions before the Activity below is created.
        TestSupport.activity();
        ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        TestSupport.playBrowser();
        TestSupport.await(() -> app.shared != null);
        assertNotNull(app.shared);
        app.openMenu();
        PopupWindow menu = shadowOf(app.getApplication()).getLatestPopupWindow();
        System.out.println("menu shown: " + menu.isShowing());
        assertTrue(menu.isShowing());
    }
}
