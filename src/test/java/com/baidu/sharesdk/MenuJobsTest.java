/*
 * Robolectric tests that open the share menu of BaiduSocialShare in its three styles and the
 * ShareDialog and AuthDialog it leads to, and check them through the rendered view trees. Each
 * test gets an activity and share object from setUp, authorizes platforms through TestSupport,
 * opens a menu or dialog, runs the main looper until idle, then clicks views found by their
 * string-resource text. Sent shares are checked in the log file named by the openapi.log system
 * property, and errors through the one Recorder passed to every call.
 */
package com.baidu.sharesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.sharesdk.R.DrawableUtils;
import com.baidu.sharesdk.TestSupport.Recorder;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The com.baidu.sharesdk share menus (showShareMenu theme/simple/box style), AuthDialog and ShareDialog. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    private Activity activity;
    private BaiduSocialShare share;
    /**
     * Shared by every menu and dialog in a test, so error assertions read whatever callback
     * reached it last.
     */
    private final Recorder listener = new Recorder();

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.activity();
        share = BaiduSocialShare.getInstance(activity, TestSupport.APP_KEY);
    }

    @Test
    public void themeMenuGridOpensShareDialogOrAuthThenShareDialog() throws Exception {
        checkMenu("theme_style");
        // The theme menu's header is two spaces before the share_to string, and it must match
        // exactly because text() compares with equals.
        assertTrue(hasText(showMenu("theme_style").getContentView(), "  " + str("share_to")));
    }

    @Test
    public void simpleMenuButtonsOpenShareDialogOrAuthThenShareDialog() throws Exception {
        checkMenu("simple_style");
    }

    @Test
    public void boxMenuGridOpensShareDialogOrAuthThenShareDialogAndUnknownStyleShowsNothing() throws Exception {
        checkMenu("box_style");

        // Views are counted before and after rather than against zero, because checkMenu has
        // already added windows; an unknown style must add neither popup nor dialog.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        int before = windows.getViews().size();
        share.showShareMenu(activity, content("menu-none"), "other_style", listener);
        idle();
        assertEquals(before, windows.getViews().size());
    }

    @Test
    public void shareDialogCounterFollowsCalculateLengthAndTextIsCutPast140() throws Exception {
        // "分享" is two wide characters, so the counter starts at "2/140".
        ShareDialog counted = openShareDialog(content("分享"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertSame(counted.shareDialog, dialog);
        for (String text : new String[] {"share_to_plateform", "cancel", "share"}) {
            assertTrue(text, hasText(counted.allLayout, str(text)));
        }
        assertNotNull(counted.sinaView.getDrawable());
        assertEquals("2/140", counted.countView.getText().toString());

        type(counted, "abc"); // wide characters count whole, others half rounded up
        assertEquals("4/140", counted.countView.getText().toString());
        // Adding 140 wide characters to a count of 4 would reach 144, so the text is cut back to
        // exactly 140 while the typed start "分享abc字" survives.
        type(counted, repeat("字", 140));
        assertEquals(140, Utility.calculateLength(counted.contextEditText.getText().toString()));
        assertTrue(counted.contextEditText.getText().toString().startsWith("分享abc字"));
        assertEquals("140/140", counted.countView.getText().toString());

        // an older dialog's cancel closes that dialog, also once a newer one is shown
        ShareDialog newer = openShareDialog(content("newer"));
        // Cancel is taken from the older dialog's own view, so it must close that dialog and leave
        // the newer one showing.
        counted.cancelView.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(newer.shareDialog.isShowing());

        // preset text past the limit: typing near its start trims back to the start and stops there
        ShareDialog over = openShareDialog(content(repeat("字", 150)));
        // Worked case: 150 wide characters plus one typed at position 1 make 151; the trim removes
        // the typed character and the one before it, leaving 149 and the cursor at 0, still over
        // the limit.
        over.contextEditText.setSelection(1);
        type(over, "字");
        assertEquals(repeat("字", 149), over.contextEditText.getText().toString());
        assertEquals(0, over.contextEditText.getSelectionStart());
    }

    @Test
    public void shareDialogPlatformsToggleAndOneWithoutTokenAsksForAuthorization() throws Exception {
        // Only qqweibo is authorized here; openShareDialog authorizes sinaweibo, and the dialog
        // starts with just that platform chosen.
        TestSupport.authorizeAtServer("qqweibo");
        ShareDialog shareDialog = openShareDialog(content("toggle"));
        assertEquals(1, shareDialog.chooseShareSite.size());

        shareDialog.sinaView.performClick();
        assertTrue(shareDialog.chooseShareSite.isEmpty());
        // tencentweibo already has a token, so tapping it selects it without an auth dialog, and
        // re-selecting sinaweibo gives two.
        shareDialog.tencentWeiboView.performClick();
        shareDialog.sinaView.performClick();
        assertEquals(2, shareDialog.chooseShareSite.size());

        // kaixin has no token, so it is not chosen until the browser flow finishes; then the auth
        // dialog closes and the share dialog is still up.
        shareDialog.kaxinView.performClick();
        Dialog auth = authDialog();
        assertFalse(shareDialog.chooseShareSite.contains("kaixin"));
        TestSupport.playBrowser();
        assertFalse(auth.isShowing());
        assertTrue(shareDialog.chooseShareSite.contains("kaixin"));
        assertTrue(shareDialog.shareDialog.isShowing());
    }

    @Test
    public void deletedPictureIsNotSentAndTheNextDialogKeepsItsPicture() throws Exception {
        // The picture bytes are an icon from the project's resources, served so the dialog loads
        // them by URL.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon_sina.png"));
        ShareContent content = content("menujobs-nopic");
        content.setImageUrl(TestSupport.servePicture(png));
        ShareDialog first = openShareDialog(content);
        ImageView picture = first.shareImageView;
        // The picture loads off the main thread, so the test waits for a drawable before deleting
        // it.
        TestSupport.await(() -> picture.getDrawable() != null);

        // Deleting hides both the image and its button, and the request sent afterwards must carry
        // no pic_url.
        first.delPicButton.performClick();
        assertEquals(View.GONE, picture.getVisibility());
        assertEquals(View.GONE, first.delPicButton.getVisibility());
        first.shareView.performClick();
        TestSupport.await(() -> sentLine("content=menujobs-nopic") != null);
        assertFalse(sentLine("content=menujobs-nopic").contains("pic_url"));

        // the next dialog keeps its picture
        ShareContent next = content("menujobs-nextpic");
        next.setImageUrl(TestSupport.servePicture(png));
        ShareDialog second = openShareDialog(next);
        // A new dialog with its own picture must send pic_url, so the deletion does not leak into
        // later dialogs.
        second.shareView.performClick();
        TestSupport.await(() -> sentLine("content=menujobs-nextpic") != null);
        assertTrue(sentLine("content=menujobs-nextpic").contains("pic_url"));
    }

    @Test
    public void sendAlertsOnEmptyTextOrNoPlatformElseSharesAndCloses() throws Exception {
        String token = TestSupport.authorizeAtServer("sinaweibo");
        ShareDialog sent = openShareDialog(content("menujobs-sent"));
        Dialog dialog = sent.shareDialog;

        // Empty text alerts content_null instead of sending.
        sent.contextEditText.setText("");
        sent.shareView.performClick();
        assertEquals(str("content_null"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        type(sent, "menujobs-sent");
        // Unselecting sinaweibo leaves no platform, so sending alerts choone_plateform and nothing
        // is logged.
        sent.sinaView.performClick();
        sent.shareView.performClick();
        assertEquals(str("choone_plateform"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(sentLine("content=menujobs-sent"));

        sent.sinaView.performClick();
        sent.shareView.performClick();
        TestSupport.await(() -> !dialog.isShowing());
        // The request must carry the token that authorizeAtServer returned.
        assertTrue(sentLine("content=menujobs-sent").contains("access_tokens=" + token));
        assertEquals(str("success"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // a share the server refuses reaches the caller's listener and the dialog stays open
        TestSupport.saveToken("sinaweibo", "21.unknown");
        ShareDialog refused = openShareDialog(content("menujobs-refused"));
        refused.shareView.performClick();
        TestSupport.await(() -> listener.error != null);
        assertEquals(110, listener.error.getErrorCode());
        assertTrue(refused.shareDialog.isShowing());
    }

    /**
     * Shows the menu, checks its cells, taps sinaweibo (token valid: ShareDialog) and kaixin (no token:
     * AuthDialog, then ShareDialog once the browser is played), then cancels a third menu.
     */
    private void checkMenu(String style) throws Exception {
        // sinaweibo gets a valid token so tapping it opens the share dialog directly, while kaixin
        // has none.
        TestSupport.authorizeAtServer("sinaweibo");
        // The names are in cell order, so index 0 is sinaweibo and index 3 is kaixin for the taps
        // below.
        String[] names = {str("sinaweibo"), str("tencentweibo"), str("qzone"), str("kaixin")};

        PopupWindow menu = showMenu(style);
        ViewGroup platforms = platforms(menu);
        for (int i = 0; i < names.length; i++) {
            // Grid styles build cells through an adapter, so cells are built with getView; the
            // simple style holds its buttons as direct children.
            boolean grid = platforms instanceof AdapterView;
            View cell = grid ? ((AdapterView<?>) platforms).getAdapter().getView(i, null, platforms)
                    : platforms.getChildAt(i);
            assertTrue(names[i], hasText(cell, names[i]));
            if (grid) { // icon above the name
                assertNotNull(((ImageView) ((ViewGroup) cell).getChildAt(0)).getDrawable());
            }
        }

        // Tapping sinaweibo closes the menu and opens the share dialog, which is then cancelled so
        // the next steps start clean.
        tap(menu, 0);
        assertFalse(menu.isShowing());
        text(shareDialogShown().getWindow().getDecorView(), str("cancel")).performClick();

        menu = showMenu(style);
        tap(menu, 3);
        assertFalse(menu.isShowing());
        Dialog auth = authDialog();
        assertTrue(hasText(auth.getWindow().getDecorView(), str("auth_account")));
        WebView web = TestSupport.first(auth.getWindow().getDecorView(), WebView.class);
        // The login page must be loaded for the tapped platform, shown by media_type=kaixin in its
        // URL.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("media_type=kaixin"));
        TestSupport.playBrowser();
        assertFalse(auth.isShowing());
        shareDialogShown();

        // an older menu's cancel closes that menu, also once a newer one is shown
        PopupWindow older = showMenu(style);
        menu = showMenu(style);
        cancelButton(older).performClick();
        // Moves the main looper clock 500 ms so delayed work posted by the cancel click also runs
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(older.isShowing());
        assertTrue(menu.isShowing());
        cancelButton(menu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(menu.isShowing());
    }

    private PopupWindow showMenu(String style) {
        share.showShareMenu(activity, content("menu"), style, listener);
        idle();
        // The menu is the application's latest popup window, so showMenu must be called right
        // before using its result.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu;
    }

    /** The share dialog on screen: the latest dialog, holding the share screen. */
    private Dialog shareDialogShown() {
        // Relies on the share dialog being the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(hasText(dialog.getWindow().getDecorView(), str("share_to_plateform")));
        return dialog;
    }

    /** The auth dialog on screen: the latest dialog, holding the login page. */
    private static Dialog authDialog() {
        Dialog auth = ShadowDialog.getLatestDialog();
        assertTrue(auth.isShowing());
        assertNotNull(TestSupport.first(auth.getWindow().getDecorView(), WebView.class));
        return auth;
    }

    private Button cancelButton(PopupWindow menu) {
        // The cancel view must be a Button; anything else with that text fails the test.
        View cancel = text(menu.getContentView(), str("cancel"));
        assertTrue(cancel instanceof Button);
        return (Button) cancel;
    }

    /** The grid of a grid menu, else the line menu's column of buttons. */
    private ViewGroup platforms(PopupWindow menu) {
        // Grid menus hold an AdapterView; otherwise the platform buttons are the siblings of the
        // sinaweibo button under one parent.
        AdapterView<?> grid = TestSupport.first(menu.getContentView(), AdapterView.class);
        return grid != null ? grid : (ViewGroup) text(menu.getContentView(), str("sinaweibo")).getParent();
    }

    private void tap(PopupWindow menu, int position) {
        ViewGroup group = platforms(menu);
        // performItemClick with a null view drives the grid's item click listener for that
        // position as a touch would.
        if (group instanceof AdapterView) {
            ((AdapterView<?>) group).performItemClick(null, position, 0);
        } else {
            group.getChildAt(position).performClick();
        }
        idle();
    }

    private ShareDialog openShareDialog(ShareContent content) throws Exception {
        // The dialog is started for sinaweibo, so it is authorized first if its token is not
        // valid.
        if (!new AccessTokenHelper(activity).isAccessTokenValid("sinaweibo")) {
            TestSupport.authorizeAtServer("sinaweibo");
        }
        ShareDialog dialog = new ShareDialog();
        dialog.startDialog(activity, content, "sinaweibo", listener);
        idle();
        return dialog;
    }

    /** Types at the cursor, as the keyboard does. */
    private static void type(ShareDialog dialog, String text) {
        // Inserting at the cursor makes the edit go through the dialog's text handling the way
        // keyboard input does.
        dialog.contextEditText.getText().insert(dialog.contextEditText.getSelectionStart(), text);
    }

    private static View text(View view, String text) {
        // Matches the whole text exactly; a partial or padded label is not found.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // AdapterView children are skipped because their cells come from the adapter, which
        // checkMenu and tap reach directly.
        for (int i = 0; view instanceof ViewGroup && !(view instanceof AdapterView)
                && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        return text(view, text) != null;
    }

    /** The share_batch request the server stand-in logged with the text, or null. */
    private static String sentLine(String text) throws Exception {
        // Reads the whole log on each call and returns the first share_batch line containing the
        // text, so texts must be unique per test.
        return Files.readAllLines(Paths.get(System.getProperty("openapi.log"))).stream()
                .filter(l -> l.contains("/share_batch ") && l.contains(text)).findFirst().orElse(null);
    }

    private String str(String name) {
        return DrawableUtils.getString(activity, name);
    }

    private static ShareContent content(String text) {
        return new ShareContent("title", text, "http://example.com/page");
    }

    private static String repeat(String s, int n) {
        // Builds n NUL characters and replaces each with s, so repeat("字", 3) gives "字字字".
        return new String(new char[n]).replace("\0", s);
    }

    private static void idle() {
        // Runs only tasks due now on the main looper; delayed tasks need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
