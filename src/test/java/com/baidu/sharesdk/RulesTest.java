/*
 * Checks Utility's length, URL and platform rules, AccessTokenHelper's token lifetime and
 * ShareContent's picture rules, with no network involved. Robolectric supplies a working Bundle
 * and SharedPreferences. The tests are independent except in two places: the platform table must
 * be loaded by initPlatformsConfig before it is queried, and the token test writes straight into
 * the "baidu_share_sdk" preferences to back-date a saved token.
 */
package com.baidu.sharesdk;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the library's calls rest on: Utility's length, URL, list and platform rules, token age, one picture. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void lengthCountsWideCharactersWholeAndOthersHalfRoundedUp() {
        // Narrow characters count half a unit each and the total is rounded up, so "a" is 1 and
        // "ab" is still 1.
        assertEquals(0, Utility.calculateLength(""));
        assertEquals(1, Utility.calculateLength("a"));
        assertEquals(1, Utility.calculateLength("ab"));
        // Each wide character counts a whole unit, so two give 2; adding one narrow character
        // makes 2.5, which rounds up to 3.
        assertEquals(2, Utility.calculateLength("分享"));
        assertEquals(3, Utility.calculateLength("分享a"));
        // 280 narrow characters make exactly 140 units, the figure the share dialog's counter
        // shows as 140/140.
        assertEquals(140, Utility.calculateLength(new String(new char[280]).replace('\0', 'x')));
    }

    @Test
    public void urlParametersAreEncodedAndParsedFromQueryAndFragment() {
        Bundle params = new Bundle();
        // The value mixes a space, the reserved & and = and a multi-byte character, which pins the
        // form encoding: the space becomes +, reserved characters are percent-escaped and the wide
        // character is escaped as its UTF-8 bytes.
        params.putString("content", "a b&c=分");
        params.putByteArray("pic", new byte[] {1});
        // Only string values reach the query, so the byte-array entry is left out of the encoded
        // result.
        String encoded = Utility.encodeUrl(params);
        assertEquals("content=a+b%26c%3D%E5%88%86", encoded);

        // parseUrl collects keys from both the query and the fragment into one Bundle and
        // percent-decodes the values, so %20 comes back as a space.
        Bundle parsed = Utility.parseUrl("http://h/p?error_code=2&x=a%20b#access_token=t1&media_type=kaixin");
        assertEquals("2", parsed.getString("error_code"));
        assertEquals("a b", parsed.getString("x"));
        assertEquals("t1", parsed.getString("access_token"));
        assertEquals("kaixin", parsed.getString("media_type"));

        // In a round trip, the auth URL built for a key and a type carries them back as client_id
        // and media_type, with response_type set to token.
        Bundle auth = Utility.parseUrl(Utility.getAuthUrlWithShareType("k", "qqweibo"));
        assertEquals("k", auth.getString("client_id"));
        assertEquals("qqweibo", auth.getString("media_type"));
        assertEquals("token", auth.getString("response_type"));
    }

    @Test
    public void platformTableAnswersByTypePositionAndDisplayName() {
        // The table is loaded from the application's resources, and every query below depends on
        // this call having run.
        Utility.initPlatformsConfig(RuntimeEnvironment.getApplication());
        // The list keeps this fixed order. getTypeByPos indexes into it, and so do the share
        // dialog's icon ids, which are 100 plus the index.
        assertEquals(Arrays.asList("sinaweibo", "qqweibo", "qqdenglu", "kaixin", "weixin_session",
                "weixin_timeline", "sms", "email", "tieba"), Utility.getSupportPlatforms());
        // isCheckMediaType accepts sms but rejects tieba and unknown types, so it is not the same
        // set as getSupportPlatforms.
        assertTrue(Utility.isCheckMediaType("sms"));
        assertFalse(Utility.isCheckMediaType("tieba"));
        assertFalse(Utility.isCheckMediaType("facebook"));
        // isBaiduPlatformSupport is true for kaixin and false for weixin_session, so it splits the
        // supported list as well.
        assertTrue(Utility.isBaiduPlatformSupport("kaixin"));
        assertFalse(Utility.isBaiduPlatformSupport("weixin_session"));
        assertEquals("qqdenglu", Utility.getTypeByPos(2));
        assertEquals("icon_tencent", Utility.getPlatformIconName("qqweibo"));
        assertEquals("logo_weixin_timeline", Utility.getPlatformLogoName("weixin_timeline"));
        // Each type has a selected and a gray choice icon, and the boolean picks between them.
        assertEquals("icon_sharechoise_sina", Utility.getShareChoiceIconByType("sinaweibo", true));
        assertEquals("icon_share_sina_gray", Utility.getShareChoiceIconByType("sinaweibo", false));
        // Display names map back to a type and to an icon name, so a menu label can be turned into
        // a route.
        assertEquals("sms", Utility.getTypeByDisplayName("短信"));
        assertEquals("icon_tieba", Utility.getIconNameByName("百度贴吧"));
        // minus keeps the first array's order and drops every entry that appears in the second.
        assertArrayEquals(new String[] {"qqweibo", "kaixin"},
                Utility.minus(new String[] {"sinaweibo", "qqweibo", "kaixin"}, new String[] {"sinaweibo"}));
    }

    @Test
    public void tokenIsValidForSevenDaysAndTokenListSkipsMissingTypes() {
        // The helper and getTokenList read the same application preferences, so a token saved
        // through one is seen by the other.
        Application app = RuntimeEnvironment.getApplication();
        AccessTokenHelper helper = new AccessTokenHelper(app);
        // Nothing has been saved for the type yet, so it starts out invalid.
        assertFalse(helper.isAccessTokenValid("sinaweibo"));
        Bundle values = new Bundle();
        values.putString("access_token", "tok-s");
        values.putString("media_type", "sinaweibo");
        helper.saveToken(values);
        assertTrue(helper.isAccessTokenValid("sinaweibo"));
        // getTokenList skips kaixin, which has no token, instead of leaving an empty slot, so one
        // saved token yields just "tok-s".
        assertEquals("tok-s", Utility.getTokenList(app, new String[] {"kaixin", "sinaweibo"}));

        // Eight days is past the seven-day lifetime. The JSON is written directly under the type's
        // key so that the time stored in expires_in is older than allowed.
        long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 3600 * 1000;
        app.getSharedPreferences("baidu_share_sdk", 0).edit()
                .putString("sinaweibo", "{\"access_token\":\"tok-s\",\"expires_in\":" + eightDaysAgo + "}").commit();
        assertFalse(helper.isAccessTokenValid("sinaweibo"));
        // Cleaning removes the stored entry, so getAccessToken then returns null rather than the
        // expired token.
        helper.cleanAccessToken("sinaweibo");
        assertNull(helper.getAccessToken("sinaweibo"));
    }

    @Test
    public void shareContentKeepsOnePictureSource() {
        // ShareContent holds at most one picture source: bytes, a local path or a URL.
        ShareContent content = new ShareContent("t", "c", "http://u");
        content.addImageByContent(new byte[] {1, 2});
        // Bytes need an upload; a picture URL does not.
        assertTrue(content.needUploadPic());
        // Adding a local path drops the bytes added before it.
        content.addImageByLocalUrl("/sdcard/a.png");
        assertNull(content.getImageData());
        assertEquals("/sdcard/a.png", content.getLocalUri());
        // Setting a URL drops the local path and ends the need to upload.
        content.setImageUrl("http://p/x.png");
        assertNull(content.getLocalUri());
        assertFalse(content.needUploadPic());
        // A null URL is ignored and the current one stays; clearImage is what removes it.
        content.setImageUrl(null);
        assertEquals("http://p/x.png", content.getImageUrl());
        content.clearImage();
        assertNull(content.getImageUrl());
    }
}
