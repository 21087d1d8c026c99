/*
 * Drives BaiduSocialShare's network calls end to end against a local OpenAPI server, whose request
 * log path comes from the openapi.log system property. Each test starts from a fresh Activity and
 * singleton through TestSupport.activity. Tokens come either from playing the auth dialog's
 * browser or from authorizeAtServer, and results are awaited on a Recorder for onApiComplete or
 * onError. Evidence from the server side is read back from its log, so each share's text is made
 * unique, and a single matching line proves one request along with its method and path.
 */
package com.baidu.sharesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;

import com.baidu.sharesdk.R.DrawableUtils;
import com.baidu.sharesdk.TestSupport.Recorder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The library's public calls that talk to the share server stand-in (stubs/openapi). */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * Base of the social API paths, used to call user/info directly through requestSocialApi.
     */
    private static final String API = "https://openapi.baidu.com/social/api/2.0/";

    private Activity activity;
    private BaiduSocialShare share;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.activity();
        share = BaiduSocialShare.getInstance(activity, TestSupport.APP_KEY);
    }

    /** Share content with a text no other test sends, so the server log tells the shares apart. */
    private static ShareContent content(String text) {
        // System.nanoTime makes the text unique across tests and runs, so serverLine's count of
        // one can match only this share.
        return new ShareContent("title", text + " " + System.nanoTime(), "http://example.com/page");
    }

    private static JSONObject json(Recorder r) throws Exception {
        // When onError has fired, the test fails with the error's code and message instead of a
        // bare JSON parse failure on a null response.
        assertNull(r.error == null ? null : r.error.getErrorCode() + " " + r.error.getMessage(), r.error);
        return new JSONObject(r.response);
    }

    private static void assertError(Recorder r, int code, String message) {
        assertNotNull("no error", r.error);
        assertEquals(code, r.error.getErrorCode());
        assertEquals(message, r.error.getMessage());
    }

    /** The one line of the server's request log that contains the text. */
    private static String serverLine(String text) throws Exception {
        // Asserting exactly one matching line first catches double sends before the line is read.
        assertEquals(1, TestSupport.serverRequests(text));
        return Files.readAllLines(Paths.get(System.getProperty("openapi.log")), StandardCharsets.UTF_8)
                .stream().filter(l -> l.contains(text)).findFirst().get();
    }

    private String string(String name) {
        // Expected messages come from the library's own string resources, so the checks do not
        // depend on their wording.
        return DrawableUtils.getString(activity, name);
    }

    @Test
    public void getInstanceNeedsAKeyAndKeepsOneInstance() {
        // An empty key is refused, and a second call with the same key returns the same instance.
        assertThrows(IllegalArgumentException.class, () -> BaiduSocialShare.getInstance(activity, ""));
        assertSame(share, BaiduSocialShare.getInstance(activity, TestSupport.APP_KEY));
    }

    @Test
    public void authorizeThroughTheWebDialogSavesTheToken() throws Exception {
        Recorder listener = new Recorder();
        // authorize opens the web auth dialog. playBrowser answers it with the server's redirect,
        // which fires onAuthComplete and saves the token.
        share.authorize(activity, "sinaweibo", listener);
        TestSupport.playBrowser();
        assertNotNull(listener.auth);
        assertEquals("sinaweibo", listener.auth.getString("media_type"));
        assertTrue(share.isAccessTokenValid("sinaweibo"));
    }

    @Test
    public void authorizeErrorPageReportsTheMappedMessage() throws Exception {
        Recorder listener = new Recorder();
        share.authorize(activity, "sms", listener); // a type the server cannot authorize: 112
        TestSupport.playBrowser();
        // The error page's code 112 is mapped to the error_msg_112 string, and no token is saved
        // for the type.
        assertError(listener, 112, string("error_msg_112"));
        assertNull(listener.auth);
        assertFalse(share.isAccessTokenValid("sms"));
    }

    @Test
    public void singlePlatformShareSharesWithTheTokenOrAfterTheAuthDialog() throws Exception {
        // With a kaixin token already saved, the share goes straight to the server as a GET and no
        // dialog opens.
        TestSupport.authorizeAtServer("kaixin");
        ShareContent withToken = content("single with token");
        Recorder listener = new Recorder();
        share.singlePlatformShareWithShareType(activity, "kaixin", withToken, listener);
        assertEquals("kaixin", json(listener.awaitApi()).getString("media_type"));
        assertTrue(serverLine(withToken.getContent()).startsWith("GET /social/api/2.0/share "));

        ShareContent afterAuth = content("single after auth");
        Recorder second = new Recorder();
        // Without a qqweibo token, the same call first opens the auth dialog and shares once it
        // completes, so one listener gets both onAuthComplete and onApiComplete.
        share.singlePlatformShareWithShareType(activity, "qqweibo", afterAuth, second);
        TestSupport.playBrowser();
        assertEquals("qqweibo", second.auth.getString("media_type"));
        assertEquals("qqweibo", json(second.awaitApi()).getString("media_type"));
        assertTrue(share.isAccessTokenValid("qqweibo"));
        assertTrue(serverLine(afterAuth.getContent()).startsWith("GET /social/api/2.0/share "));
    }

    @Test
    public void multiplePlatformShareAlertsOnAnEmptyListAndSharesInOneBatch() throws Exception {
        Recorder empty = new Recorder();
        // An empty type list shows an alert and fires neither callback.
        BaiduSocialShare.multiplePlatformShareWithShareType(activity, new String[0], content("none"), empty);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertEquals(string("choone_plateform"), shadowOf(alert).getMessage().toString());
        assertNull(empty.response);
        assertNull(empty.error);

        TestSupport.authorizeAtServer("sinaweibo");
        TestSupport.authorizeAtServer("qqdenglu");
        // Records the thread that delivers the result, so the test can check that it ends
        // afterwards.
        Thread[] worker = new Thread[1];
        Recorder listener = new Recorder() {
            @Override
            public void onApiComplete(String responses) {
                worker[0] = Thread.currentThread();
                super.onApiComplete(responses);
            }
        };
        BaiduSocialShare.multiplePlatformShareWithShareType(activity, new String[] {"sinaweibo", "qqdenglu"},
                content("multiple"), listener);
        // Both types succeed in one batch, and the server lists them in request order, joined by
        // commas.
        assertEquals("sinaweibo,qqdenglu", json(listener.awaitApi()).getString("success"));
        TestSupport.await(() -> !worker[0].isAlive()); // the share's own pool ends with it
    }

    @Test
    public void userInfoRequestSocialApiAndCleaningTheToken() throws Exception {
        String token = TestSupport.authorizeAtServer("sinaweibo");
        Recorder info = new Recorder();
        // The call uses the saved token, and the reply carries the type that was asked for.
        share.getUserInfoWithShareType(activity, "sinaweibo", info);
        JSONObject user = json(info.awaitApi());
        assertEquals("user", user.getString("username"));
        assertEquals("sinaweibo", user.getString("media_type"));

        Bundle params = new Bundle();
        params.putString("access_token", token);
        Recorder api = new Recorder();
        // requestSocialApi sends caller-built parameters to an API path; here the same user info
        // is requested with the token passed by hand.
        share.requestSocialApi(API + "user/info", params, "GET", api);
        assertEquals("user", json(api.awaitApi()).getString("media_uid"));

        assertTrue(share.isAccessTokenValid("sinaweibo"));
        // The Activity overload drops the token just as the one-argument form does later in this
        // file.
        share.cleanAccessToken(activity, "sinaweibo");
        assertFalse(share.isAccessTokenValid("sinaweibo"));
    }

    @Test
    public void authorizeWithAValidTokenAnswersAtOnce() throws Exception {
        String token = TestSupport.authorizeAtServer("qqdenglu");
        Recorder listener = new Recorder();
        // A still-valid token makes authorize call onAuthComplete at once with the saved token and
        // open no dialog.
        share.authorize(activity, "qqdenglu", listener);
        assertEquals(token, listener.auth.getString("access_token"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareChecksItsArgumentsAndAuthorizesBeforeSharing() throws Exception {
        Recorder missing = new Recorder();
        // share checks its arguments first: null content gives 100 and an unknown type gives
        // 10003, both delivered without waiting.
        share.share(activity, "kaixin", null, missing);
        assertError(missing, 100, string("Error_Miss_Parameter"));
        Recorder badType = new Recorder();
        share.share(activity, "facebook", content("bad type"), badType);
        assertError(badType, 10003, string("Error_Invalid_Platform_Type"));

        ShareContent afterAuth = content("share after auth");
        Recorder listener = new Recorder();
        // Unlike singlePlatformShareWithShareType, share sends its request as a POST.
        share.share(activity, "kaixin", afterAuth, listener);
        TestSupport.playBrowser();
        assertEquals("kaixin", listener.auth.getString("media_type"));
        assertEquals("kaixin", json(listener.awaitApi()).getString("media_type"));
        assertTrue(serverLine(afterAuth.getContent()).startsWith("POST /social/api/2.0/share "));
    }

    @Test
    public void sendShareContentUploadsPictureBytesOrALocalFileUpTo4MB() throws Exception {
        TestSupport.authorizeAtServer("qqweibo");
        ShareContent bytes = content("upload bytes");
        // Picture bytes switch the request to the upload path, and the server reports the size it
        // received.
        bytes.addImageByContent(new byte[1234]);
        Recorder first = new Recorder();
        share.sendShareContent("qqweibo", bytes, first);
        assertEquals(1234, json(first.awaitApi()).getInt("pic_size"));
        assertTrue(serverLine(bytes.getContent()).matches("POST /social/api/2.0/share/upload .* pic=<1234 bytes>"));

        File file = File.createTempFile("share", ".jpg");
        Files.write(file.toPath(), new byte[2345]);
        ShareContent local = content("upload file");
        // A local file path is read and uploaded the same way, and its file size comes back.
        local.addImageByLocalUrl(file.getPath());
        Recorder second = new Recorder();
        share.sendShareContent("qqweibo", local, second);
        assertEquals(2345, json(second.awaitApi()).getInt("pic_size"));
        assertTrue(serverLine(local.getContent()).matches("POST /social/api/2.0/share/upload .* pic=<2345 bytes>"));
        file.delete();

        ShareContent big = content("too big");
        // A picture of 4 * 1024 * 1024 + 1 bytes is refused with 113 without any wait, so the size
        // check runs before sending.
        big.addImageByContent(new byte[4 * 1024 * 1024 + 1]);
        Recorder tooBig = new Recorder();
        share.sendShareContent("qqweibo", big, tooBig);
        assertError(tooBig, 113, string("Error_Exceed_Maximun_Upload_File_Size"));
    }

    @Test
    public void shareToCommunitiesReportsRefusedTypesAndCleansTheirTokens() throws Exception {
        TestSupport.authorizeAtServer("sinaweibo");
        // A token the server never issued makes kaixin fail. The batch reply splits types into
        // success and fail, and the failing type's token is removed while sinaweibo's stays.
        TestSupport.saveToken("kaixin", "21.made-up");
        Recorder listener = new Recorder();
        share.shareToCommunities(activity, new String[] {"sinaweibo", "kaixin"}, content("batch"), listener);
        JSONObject answer = json(listener.awaitApi());
        assertEquals("sinaweibo", answer.getString("success"));
        assertEquals("kaixin", answer.getString("fail"));
        assertFalse(share.isAccessTokenValid("kaixin"));
        assertTrue(share.isAccessTokenValid("sinaweibo"));

        ShareContent picture = content("batch upload");
        picture.addImageByContent(new byte[3456]);
        Recorder upload = new Recorder();
        // With a picture the batch goes to the share_batch/upload path, and fail is an empty
        // string rather than absent when every type succeeds.
        share.shareToCommunities(activity, new String[] {"sinaweibo"}, picture, upload);
        assertEquals("", json(upload.awaitApi()).getString("fail"));
        assertTrue(serverLine(picture.getContent()).matches("POST /social/api/2.0/share_batch/upload .* pic=<3456 bytes>"));
    }

    @Test
    public void imageUriFetchesTheAskedPictureAndTokensAreCleaned() throws Exception {
        // getImageURI downloads into a file named tempfile in the working directory. Deleting it
        // before and after keeps a leftover file from passing the checks.
        File temp = new File("tempfile");
        temp.delete();
        try {
            byte[] picture = {1, 2, 3, 4, 5};
            String address = TestSupport.servePicture(picture);
            Uri uri = share.getImageURI(address);
            assertEquals(temp.getAbsolutePath(), uri.getPath());
            assertArrayEquals(picture, Files.readAllBytes(temp.toPath()));
            byte[] other = {6, 7, 8};
            // A second download overwrites the same file and returns an equal Uri.
            assertEquals(uri, share.getImageURI(TestSupport.servePicture(other)));
            assertArrayEquals(other, Files.readAllBytes(temp.toPath()));
        } finally {
            temp.delete();
        }

        TestSupport.authorizeAtServer("sinaweibo");
        TestSupport.authorizeAtServer("kaixin");
        // Cleaning one type leaves the others, while cleanAllAccessToken also drops tokens saved
        // outside authorize, such as email.
        share.cleanAccessToken("kaixin");
        assertFalse(share.isAccessTokenValid("kaixin"));
        assertTrue(share.isAccessTokenValid("sinaweibo"));
        TestSupport.saveToken("email", "t-email");
        share.cleanAllAccessToken();
        assertFalse(share.isAccessTokenValid("sinaweibo"));
        assertFalse(share.isAccessTokenValid("email"));
    }

    @Test
    public void networkChecksReportMissingPermissionAndNoNetwork() throws Exception {
        // Without INTERNET, authorize fails with 10001 before any dialog opens.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        Recorder noPermission = new Recorder();
        share.authorize(activity, "sinaweibo", noPermission);
        assertError(noPermission, 10001, string("Error_No_Access_Network_Priviledge"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, getUserInfoWithShareType reports 10002 without waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        Recorder offline = new Recorder();
        share.getUserInfoWithShareType(activity, "sinaweibo", offline);
        assertError(offline, 10002, string("Error_No_Network_Support"));
    }

    @Test
    public void missingAndRefusedTokensAndServerErrorsReachOnError() throws Exception {
        Recorder noToken = new Recorder();
        // With no saved token the result is 110 with the library's own message, delivered at once.
        share.sendShareContent("kaixin", content("no token"), noToken);
        assertError(noToken, 110, "Access Token not exist");

        // A token the server does not know also gives 110, but it comes from the server's reply,
        // so it needs awaitApi and carries the server's message.
        TestSupport.saveToken("qqweibo", "21.unknown");
        Recorder unknown = new Recorder();
        share.sendShareContent("qqweibo", content("unknown token"), unknown);
        assertError(unknown.awaitApi(), 110, "invalid access token");

        TestSupport.authorizeAtServer("sinaweibo");
        Recorder empty = new Recorder();
        // Empty content gets past the library and is refused by the server with 100.
        share.sendShareContent("sinaweibo", new ShareContent("title", "", "http://example.com"), empty);
        assertError(empty.awaitApi(), 100, "missing parameter: content");
    }
}
