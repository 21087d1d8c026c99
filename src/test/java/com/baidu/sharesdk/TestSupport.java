/*
 * Gives the tests a clean library state and ways to drive it without a device or a user. activity
 * resets BaiduSocialShare's singleton and the SSO flags and grants permissions before building an
 * Activity. playBrowser and authorizeAtServer fetch the server's auth page without following
 * redirects and hand the Location on: the first to the open dialog's WebViewClient, the second
 * straight to AccessTokenHelper. Recorder collects callbacks, and together with await it lets a
 * test idle the main looper until a result arrives.
 */
package com.baidu.sharesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the tests share: the app's Activity, a listener that records, the browser, the logs. */
public final class TestSupport {

    /** The app key the share server stand-in knows (stubs/openapi/serve). */
    public static final String APP_KEY = "test_api_key";

    private TestSupport() {
    }

    /** An Activity of an app that was given the permissions its manifest asks for. */
    public static Activity activity() throws Exception {
        // Clearing the singleton by reflection makes getInstance build a fresh one for this test.
        // Turning off SSO means authorize always goes through the web dialog.
        Field instance = BaiduSocialShare.class.getDeclaredField("mShareInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Utility.setWeiboSsoEnable(false);
        Utility.setQQSsoEnable(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Idles the main looper until the condition holds (20 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling each round delivers results posted to the main thread, and the 20 ms sleep
            // gives worker threads time to post them.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Fails once 20 s have passed without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Plays the browser for the open auth dialog: asks the server for the page, hands the redirect on. */
    public static void playBrowser() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog must be the auth dialog with a WebView already loaded, and the URL it
        // last loaded is the auth page.
        WebView view = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        String url = shadowOf(view).getLastLoadedUrl();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Not following redirects keeps the Location header available, and its URL carries the
        // token or the error.
        conn.setInstanceFollowRedirects(false);
        String location = conn.getHeaderField("Location");
        conn.disconnect();
        // Passing the redirect to onPageStarted is how the dialog sees the result, so no page load
        // is needed; the final idle delivers the callback.
        shadowOf(view).getWebViewClient().onPageStarted(view, location, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the type in the tree, depth first. */
    public static <T> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // A view that is not a ViewGroup ends the loop at once. The method returns null when
        // nothing in the tree matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Saves a token for a type as the auth dialog does. */
    public static void saveToken(String type, String token) {
        Bundle values = new Bundle();
        values.putString("access_token", token);
        values.putString("media_type", type);
        new AccessTokenHelper(RuntimeEnvironment.getApplication()).saveToken(values);
    }

    /** A token the server really issued to this app for the type. */
    public static String authorizeAtServer(String type) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(
                Utility.getAuthUrlWithShareType(APP_KEY, type)).openConnection();
        conn.setInstanceFollowRedirects(false);
        // The redirect's query and fragment hold access_token, and parseUrl reads both.
        Bundle values = Utility.parseUrl(conn.getHeaderField("Location"));
        conn.disconnect();
        saveToken(type, values.getString("access_token"));
        return values.getString("access_token");
    }

    /** The lines the share server stand-in logged so far that contain the text. */
    public static long serverRequests(String text) throws Exception {
        // Counts lines rather than requests, so the text must be unique for a count of one to mean
        // one request.
        return Files.readAllLines(Paths.get(System.getProperty("openapi.log")), StandardCharsets.UTF_8)
                .stream().filter(l -> l.contains(text)).count();
    }

    /** Serves the bytes at http://127.0.0.1:PORT/pic.png; returns that URL. */
    public static String servePicture(byte[] data) throws Exception {
        // Port 0 lets the system choose a free port, which is read back after start to build the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pic.png", exchange -> {
            // Sending the length up front serves the body with a fixed Content-Length.
            exchange.sendResponseHeaders(200, data.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(data);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png";
    }

    /** A ShareListener that keeps what arrives. */
    public static class Recorder implements ShareListener {
        /**
         * The fields are volatile because callbacks can arrive on worker threads while the test
         * polls on the main thread.
         */
        public volatile Bundle auth;
        public volatile String response;
        public volatile BaiduShareException error;

        @Override
        public void onAuthComplete(Bundle values) {
            auth = values;
        }

        @Override
        public void onApiComplete(String responses) {
            response = responses;
        }

        @Override
        public void onError(BaiduShareException e) {
            error = e;
        }

        public Recorder awaitApi() throws Exception {
            // Returns once either callback has fired, so callers must still check error. Returning
            // this lets a test write assertError(r.awaitApi(), ...).
            TestSupport.await(() -> response != null || error != null);
            return this;
        }
    }
}
