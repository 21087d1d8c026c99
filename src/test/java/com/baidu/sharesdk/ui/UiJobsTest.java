/*
 * Exercises the menus and dialogs from getSocialShareUserInterfaceInstance: the theme, simple and
 * box menus, the share dialog and the tieba dialog. setUp clears the UI singleton by reflection
 * and takes a fresh Activity and share instance. ShareUIConfiguration is a process-wide singleton,
 * so resetConfiguration puts a default page back for every index to keep one test's styling from
 * leaking into the next. Helpers find views by walking the tree, by numeric id or by text, and
 * compare images with the library's art. A route ends in an SMS intent, in the auth dialog
 * followed by the share dialog, or in the share dialog directly once a token exists.
 */
package com.baidu.sharesdk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.baidu.sharesdk.BaiduCommonProgressDialog;
import com.baidu.sharesdk.BaiduSocialShare;
import com.baidu.sharesdk.R.DrawableUtils;
import com.baidu.sharesdk.ShareContent;
import com.baidu.sharesdk.TestSupport;
import com.baidu.sharesdk.TestSupport.Recorder;
import com.baidu.sharesdk.Utility;

import java.io.File;
import java.nio.file.Files;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The ui package's share menus and dialogs (getSocialShareUserInterfaceInstance) and their configuration. */
@RunWith(RobolectricTestRunner.class)
public class UiJobsTest {

    private Activity activity;
    private BaiduSocialShare share;
    /**
     * JUnit makes a new instance for each test, so the Recorder never carries callbacks over from
     * another test.
     */
    private Recorder listener = new Recorder();
    private ShareContent content = new ShareContent("title", "text", "http://example.com/a");
    /**
     * The popup last opened by menu, checked after clicks to see whether the menu closed.
     */
    private PopupWindow popup;

    @Before
    public void setUp() throws Exception {
        // mShareUI caches the UI object, and clearing it makes the next
        // getSocialShareUserInterfaceInstance build a new one.
        Field ui = BaiduSocialShareUserInterface.class.getDeclaredField("mShareUI");
        ui.setAccessible(true);
        ui.set(null, null);
        activity = TestSupport.activity();
        share = BaiduSocialShare.getInstance(activity, TestSupport.APP_KEY);
    }

    @After
    public void resetConfiguration() {
        for (int i = 0; i < ShareUIPage.PAGE_INDEX_TOTAL_PAGES; i++) {
            // Adding a fresh ShareUIPage for each index replaces whatever a test configured for
            // it.
            ShareUIConfiguration.getInstance().addConfigPage(new ShareUIPage(i));
        }
    }

    @Test
    public void themeMenuShowsOneGridPageAndRoutesEachPlatform() throws Exception {
        // Id 3 is the menu title; id 1, its header, is styled in the configuration test.
        View root = menu("theme_style");
        assertEquals("分享到", ((TextView) root.findViewById(3)).getText().toString());
        WeiboGridView grid = pagedGrid(root);
        // At the default screen size all nine platforms fit on one pager page, so the dot row, the
        // grid's child 1, is hidden.
        assertEquals(1, all(grid, ViewPager.class).get(0).getAdapter().getCount());
        assertEquals(View.GONE, grid.getChildAt(1).getVisibility());
        assertEquals(Arrays.asList("新浪微博", "腾讯微博", "QQ空间", "开心网", "微信", "朋友圈", "短信", "邮件", "百度贴吧"),
                names(root));
        // Each cell carries its display name as a String tag, and the first one shows the sina
        // icon.
        assertTrue(shows(all(cells(root).get(0), ImageView.class).get(0), art("icon_sina")));

        // SMS needs no token: it starts an ACTION_SENDTO intent and closes the menu at once.
        cell(root, "短信").performClick();
        assertSmsStarted();
        assertFalse(popup.isShowing());

        // Every route closes the menu, so a new menu is opened for each click. With no token the
        // auth dialog opens first.
        cell(pagedGrid(menu("theme_style")), "新浪微博").performClick();
        assertAuthThenShareDialog("sinaweibo");

        // With a token saved beforehand, the share dialog opens directly.
        TestSupport.authorizeAtServer("qqweibo");
        cell(pagedGrid(menu("theme_style")), "腾讯微博").performClick();
        assertShareDialog("qqweibo");
        assertCancelSlidesOut(menu("theme_style"));
    }

    @Test
    @Config(qualifiers = "h400dp")
    public void themeMenuSplitsPlatformsThatDoNotFitIntoPagesWithDots() throws Exception {
        // At 400dp of height only two rows of three fit, so the nine platforms split into pages of
        // six and three and the dots appear.
        WeiboGridView grid = pagedGrid(menu("theme_style"));
        ViewPager pager = all(grid, ViewPager.class).get(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(6, cells(pager.getChildAt(0)).size());
        assertEquals(Arrays.asList("短信", "邮件", "百度贴吧"), names(pager.getChildAt(1)));
        assertEquals(View.VISIBLE, grid.getChildAt(1).getVisibility());
        List<ImageView> dots = all(grid.getChildAt(1), ImageView.class);
        // There are five dot views; only as many as there are pages are visible, and the rest are
        // gone.
        for (int i = 0; i < 5; i++) {
            assertEquals(i < 2 ? View.VISIBLE : View.GONE, dots.get(i).getVisibility());
        }
        Bitmap white = DrawableUtils.getBitmap(activity, "white_point");
        Bitmap gray = DrawableUtils.getBitmap(activity, "gray_point");
        // The white dot marks the current page.
        assertTrue(shows(dots.get(0), white) && shows(dots.get(1), gray));

        pager.setCurrentItem(1, false);
        // The dots update when scrolling settles, so after moving the pager the test calls that
        // callback by hand.
        grid.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertTrue(shows(dots.get(0), gray) && shows(dots.get(1), white));
    }

    @Test
    @Config(qualifiers = "w170dp-h370dp")
    public void themeMenuOnANarrowShortScreenTakesOneRowAPageAndSwipesPastTheFiveDots() throws Exception {
        // At 170dp by 370dp one cell fits per page, giving nine pages. With more pages than dots
        // the dot row stays hidden, yet the pager still reaches page 5.
        WeiboGridView grid = pagedGrid(menu("theme_style"));
        ViewPager pager = all(grid, ViewPager.class).get(0);
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals(Arrays.asList("新浪微博"), names(pager.getChildAt(0)));
        assertEquals(View.GONE, grid.getChildAt(1).getVisibility());
        pager.setCurrentItem(5, false);
        grid.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(5, pager.getCurrentItem());
    }

    @Test
    public void simpleMenuOpensTiebaPageWithBackUrlAndRoutesOthers() throws Exception {
        // A real PNG served locally gives the tieba page a picture URL to pass on.
        String picture = TestSupport.servePicture(png());
        content.setImageUrl(picture);
        View root = menu("simple_style");
        List<String> texts = new ArrayList<>();
        all(root, Button.class).forEach(b -> texts.add(b.getText().toString()));
        // The simple menu uses buttons rather than cells, with longer labels for the two weixin
        // entries, and ends with cancel.
        assertEquals(Arrays.asList("新浪微博", "腾讯微博", "QQ空间", "开心网", "微信好友", "微信朋友圈", "短信", "邮件", "百度贴吧",
                "取消"), texts);

        // Opening tieba first asks the server for a back URL, which the server log counts.
        long backUrls = TestSupport.serverRequests("share/back/url");
        text(root, "百度贴吧").performClick();
        assertEquals(backUrls + 1, TestSupport.serverRequests("share/back/url"));
        Dialog tieba = ShadowDialog.getLatestDialog();
        // The tieba dialog shows its progress circle until the page finishes loading.
        assertEquals(View.VISIBLE, progress(tieba).getVisibility());
        // Idling 100 ms lets the dialog's setup load its page.
        tieba = dialog(100);
        WebView web = all(tieba.getWindow().getDecorView(), WebView.class).get(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://tieba.baidu.com/mo/q/openshare?"));
        // The tieba URL carries the title as ti, the content as tx, the picture as imgurl and the
        // server's jump address as url.
        Bundle query = Utility.parseUrl(url);
        assertEquals("title", query.getString("ti"));
        assertEquals("text", query.getString("tx"));
        assertEquals(picture, query.getString("imgurl"));
        assertTrue(query.getString("url").startsWith("https://openapi.baidu.com/social/api/2.0/share/back/jump?id="));
        assertNotNull(text(tieba.getWindow().getDecorView(), "分享到贴吧"));
        // onPageFinished hides the progress circle, and id 2 is the button that closes the dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, progress(tieba).getVisibility());
        tieba.findViewById(2).performClick();
        assertFalse(tieba.isShowing());

        // The remaining routes are clicked on the same root view. qqdenglu is authorized first so
        // that it goes straight to the share dialog.
        text(root, "短信").performClick();
        assertSmsStarted();
        text(root, "开心网").performClick();
        assertAuthThenShareDialog("kaixin");
        TestSupport.authorizeAtServer("qqdenglu");
        text(root, "QQ空间").performClick();
        assertShareDialog("qqdenglu");
        assertCancelSlidesOut(root);
    }

    @Test
    public void boxMenuRoutesGridPositionsAndMissingArgumentsReport100() throws Exception {
        // Null content reports 100 through onError, and no popup opens.
        share.getSocialShareUserInterfaceInstance().showShareMenu(activity, null, "box_style", listener);
        assertEquals(100, listener.error.getErrorCode());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        GridView grid = all(menu("box_style"), GridView.class).get(0);
        // The box menu is a GridView over the nine platforms in getSupportPlatforms order, and
        // position 8 is tieba with its logo art.
        assertEquals(9, grid.getAdapter().getCount());
        View item = grid.getAdapter().getView(8, null, grid);
        assertEquals("百度贴吧", all(item, TextView.class).get(0).getText().toString());
        assertTrue(shows(all(item, ImageView.class).get(0), art("logo_tieba")));

        // Positions follow the same order: 6 is sms, 1 is qqweibo and 3 is kaixin.
        grid.performItemClick(null, 6, 0);
        assertSmsStarted();
        assertFalse(popup.isShowing());
        all(menu("box_style"), GridView.class).get(0).performItemClick(null, 1, 0);
        assertAuthThenShareDialog("qqweibo");
        TestSupport.authorizeAtServer("kaixin");
        all(menu("box_style"), GridView.class).get(0).performItemClick(null, 3, 0);
        assertShareDialog("kaixin");
        assertCancelSlidesOut(menu("box_style"));
    }

    @Test
    public void shareDialogTogglesPictureAndPlatformsAndSendsWithProgress() throws Exception {
        // The picture is a local file in the cache directory, so the dialog shows it without a
        // download.
        File file = new File(activity.getCacheDir(), "pic.png");
        Files.write(file.toPath(), png());
        content.addImageByLocalUrl(file.getPath());
        TestSupport.authorizeAtServer("sinaweibo");
        TestSupport.authorizeAtServer("qqweibo");
        ShareDialog shareDialog = new ShareDialog(share);
        shareDialog.startDialog(activity, content, "sinaweibo", listener);
        Dialog dialog = dialog(50);
        View root = dialog.getWindow().getDecorView();

        // Id 16 switches between a progress bar and the picture, and child 1 is the picture. Id 12
        // is the picture toggle, gray while a picture is attached.
        ViewSwitcher picture = (ViewSwitcher) dialog.findViewById(16);
        assertEquals(1, picture.getDisplayedChild());
        ImageView indicator = (ImageView) dialog.findViewById(12);
        assertTrue(shows(indicator, art("icon_image_gray")));
        // The delete button hides the picture and itself and flips the toggle; clicking the toggle
        // brings the picture back.
        ImageButton delete = all(root, ImageButton.class).get(0);
        delete.performClick();
        assertEquals(View.INVISIBLE, picture.getVisibility());
        assertEquals(View.INVISIBLE, delete.getVisibility());
        assertTrue(shows(indicator, art("icon_image")));
        indicator.performClick();
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertTrue(shows(indicator, art("icon_image_gray")));

        // Platform icons have ids of 100 plus their index in getSupportPlatforms, and a click
        // switches between selected and gray art.
        ImageView sina = (ImageView) dialog.findViewById(100);
        assertTrue(shows(sina, art("icon_sharechoise_sina")));
        sina.performClick();
        assertTrue(shows(sina, art("icon_share_sina_gray")));
        // With no platform selected, send shows an alert instead of sending.
        dialog.findViewById(ShareDialog.ID_SEND_BUTTON).performClick();
        assertEquals("请选择要分享的平台", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        dialog.findViewById(101).performClick();
        // kaixin has no token, so selecting it opens the auth dialog, and its icon turns selected
        // only after playBrowser completes the authorization.
        dialog.findViewById(103).performClick();
        TestSupport.playBrowser();
        assertTrue(shows((ImageView) dialog.findViewById(103), art("icon_sharechoise_kaixin")));
        // chooseShareSite keeps platforms in the order they were picked.
        assertEquals(Arrays.asList("qqweibo", "kaixin"), shareDialog.chooseShareSite);

        EditText edit = (EditText) dialog.findViewById(5);
        assertNotNull(text(root, "4/140"));
        edit.setSelection(edit.length());
        // Inserting 290 narrow characters is cut down to 280, the most that stays within 140
        // units.
        edit.getText().insert(edit.getSelectionStart(), new String(new char[290]).replace('\0', 'x'));
        assertEquals(280, edit.length());
        assertNotNull(text(root, "140/140"));
        edit.setText("sent with picture");
        // Sending to two platforms with a local picture makes exactly one batch upload request,
        // and the server logs the content once.
        long uploads = TestSupport.serverRequests("share_batch/upload");
        dialog.findViewById(ShareDialog.ID_SEND_BUTTON).performClick();
        // The progress circle shows while the request runs, and afterwards the dialog closes
        // itself.
        assertEquals(View.VISIBLE, progress(dialog).getVisibility());
        listener.awaitApi();
        assertTrue(listener.response, listener.response.contains("qqweibo,kaixin"));
        assertEquals(uploads + 1, TestSupport.serverRequests("share_batch/upload"));
        assertEquals(1, TestSupport.serverRequests("content=sent with picture"));
        TestSupport.await(() -> !dialog.isShowing());
    }

    @Test
    public void shareDialogShowsPictureBytesAtOnceAndUrlAfterProgressAndSendsWithoutRemovedOne() throws Exception {
        // Picture bytes are shown without waiting, so child 1 is displayed at once.
        content.addImageByContent(png());
        // 150 wide characters already exceed 140 units.
        content.setContent(new String(new char[150]).replace('\0', '字'));
        new ShareDialog(share).startDialog(activity, content, "sinaweibo", listener);
        Dialog withBytes = dialog(50);
        assertEquals(1, ((ViewSwitcher) withBytes.findViewById(16)).getDisplayedChild());
        // preset text past the limit: typing near its start trims back to the start and stops there
        EditText edit = (EditText) withBytes.findViewById(5);
        edit.setSelection(1);
        edit.getText().insert(1, "字");
        // The insert makes 151 characters and two are removed, leaving 149 with the cursor at 0.
        assertEquals(149, edit.length());
        assertEquals(0, edit.getSelectionStart());
        // Cancel closes the dialog without sending.
        withBytes.findViewById(ShareDialog.ID_CANCEL_BUTTON).performClick();
        assertFalse(withBytes.isShowing());

        TestSupport.authorizeAtServer("kaixin");
        ShareContent remote = new ShareContent("title", "from url", "http://example.com/b");
        remote.setImageUrl(TestSupport.servePicture(png()));
        List<Runnable> download = new ArrayList<>();
        // Queuing AsyncTasks instead of running them keeps the progress bar visible until the
        // download is released.
        ShadowPausedAsyncTask.overrideExecutor(download::add);
        new ShareDialog(share).startDialog(activity, remote, "kaixin", listener);
        Dialog dialog = dialog(50);
        ViewSwitcher picture = (ViewSwitcher) dialog.findViewById(16);
        assertTrue(picture.getCurrentView() instanceof ProgressBar);
        // Running the queued task downloads the picture, and await idles until the result posted
        // back shows child 1.
        download.get(0).run();
        TestSupport.await(() -> picture.getDisplayedChild() == 1);

        // The picture is removed before sending, so no pic_url reaches the server and its count
        // stays the same.
        all(dialog.getWindow().getDecorView(), ImageButton.class).get(0).performClick();
        long pictures = TestSupport.serverRequests("pic_url=");
        dialog.findViewById(ShareDialog.ID_SEND_BUTTON).performClick();
        listener.awaitApi();
        assertEquals(1, TestSupport.serverRequests("content=from url"));
        assertEquals(pictures, TestSupport.serverRequests("pic_url="));
    }

    @Test
    public void configuredHeaderButtonAndTextColoursReplaceTheDefaults() throws Exception {
        // Pages set here stay in the singleton until resetConfiguration restores the defaults.
        ShareUIConfiguration config = ShareUIConfiguration.getInstance();
        Drawable header = new ColorDrawable(Color.BLUE);
        Drawable button = new ColorDrawable(Color.CYAN);
        ShareUIPage menuPage = new ShareUIPage(ShareUIPage.PAGE_INDEX_MENU_DIALOG);
        // An element's colour styles text and its drawable styles the background. In the share
        // dialog only the send button has the button's resource id; cancel keeps its default
        // background but takes the header's text colour.
        menuPage.addUIElement(new ShareUIElement(ShareUIElement.ELEMENT_TYPE_HEADER, Color.RED, header));
        config.addConfigPage(menuPage);
        ShareUIPage sharePage = new ShareUIPage(ShareUIPage.PAGE_INDEX_SHARE_DIALOG);
        sharePage.addUIElement(new ShareUIElement(ShareUIElement.ELEMENT_TYPE_HEADER, Color.GREEN, header));
        ShareUIElement send = new ShareUIElement(ShareUIElement.ELEMENT_TYPE_BUTTON, Color.YELLOW, button);
        send.setResourceId(ShareDialog.ID_SEND_BUTTON);
        sharePage.addUIElement(send);
        config.addConfigPage(sharePage);
        // The tieba dialog takes its style from the auth dialog's page index.
        ShareUIPage tiebaPage = new ShareUIPage(ShareUIPage.PAGE_INDEX_AUTH_DIALOG);
        tiebaPage.addUIElement(new ShareUIElement(ShareUIElement.ELEMENT_TYPE_HEADER, Color.MAGENTA, header));
        // This button element has no resource id and still styles view id 2 of the tieba dialog.
        tiebaPage.addUIElement(new ShareUIElement(ShareUIElement.ELEMENT_TYPE_BUTTON, 0, button));
        config.addConfigPage(tiebaPage);

        View menu = menu("theme_style");
        assertSame(header, menu.findViewById(1).getBackground());
        assertEquals(Color.RED, ((TextView) menu.findViewById(3)).getCurrentTextColor());

        new ShareDialog(share).startDialog(activity, content, "sinaweibo", listener);
        Dialog dialog = dialog(50);
        assertSame(header, dialog.findViewById(ShareDialog.ID_TEXTVIEWLAYOUT).getBackground());
        assertEquals(Color.GREEN, ((TextView) text(dialog.getWindow().getDecorView(), "分享到平台")).getCurrentTextColor());
        TextView sendView = (TextView) dialog.findViewById(ShareDialog.ID_SEND_BUTTON);
        assertSame(button, sendView.getBackground());
        assertEquals(Color.YELLOW, sendView.getCurrentTextColor());
        TextView cancel = (TextView) dialog.findViewById(ShareDialog.ID_CANCEL_BUTTON);
        assertNotSame(button, cancel.getBackground());
        assertEquals(Color.GREEN, cancel.getCurrentTextColor());

        new TiebaShareDialog().startTiebaDialog(activity, "http://tieba.baidu.com/mo/q/openshare");
        Dialog tieba = dialog(100);
        assertSame(header, tieba.findViewById(1).getBackground());
        assertSame(button, tieba.findViewById(2).getBackground());
        assertEquals(Color.MAGENTA, ((TextView) text(tieba.getWindow().getDecorView(), "分享到贴吧")).getCurrentTextColor());

        // a page made with its background colour is cleared like the others
        config.addConfigPage(new ShareUIPage(ShareUIPage.PAGE_INDEX_MENU_DIALOG, Color.GRAY));
        // clearPages removes every page, so the menu header falls back to its default background.
        config.clearPages();
        assertNotSame(header, menu("theme_style").findViewById(1).getBackground());
    }

    // ---------------------------------------------------------------- helpers

    private View menu(String style) {
        // Each call opens a new popup, and the latest one is kept so the test can see it close.
        share.getSocialShareUserInterfaceInstance().showShareMenu(activity, content, style, listener);
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** The theme menu's grid once its pages were built (run() is posted from a thread). */
    private WeiboGridView pagedGrid(View root) throws Exception {
        WeiboGridView grid = all(root, WeiboGridView.class).get(0);
        // Waits until the grid has two children, the pager and the dot row.
        TestSupport.await(() -> grid.getChildCount() == 2);
        return grid;
    }

    private static List<LinearLayout> cells(View root) {
        List<LinearLayout> cells = new ArrayList<>();
        for (LinearLayout l : all(root, LinearLayout.class)) {
            // Only platform cells carry a String tag, their display name, so other layouts are
            // skipped.
            if (l.getTag() instanceof String) {
                cells.add(l);
            }
        }
        return cells;
    }

    private static List<Object> names(View root) {
        List<Object> names = new ArrayList<>();
        for (LinearLayout cell : cells(root)) {
            names.add(cell.getTag());
        }
        return names;
    }

    private static View cell(View root, String name) {
        // An unknown name gives index -1, and get then throws, which fails the test.
        return cells(root).get(names(root).indexOf(name));
    }

    /** A menu's cancel button plays the 300 ms slide-out, then closes the menu. */
    private void assertCancelSlidesOut(View root) {
        text(root, "取消").performClick();
        assertTrue(popup.isShowing());
        // Idling 400 ms covers the 300 ms animation with some margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(popup.isShowing());
    }

    private Dialog dialog(long setupMillis) {
        // Idles for the dialog's setup time, then takes the latest dialog, which must be a
        // BaiduCommonProgressDialog that is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(setupMillis));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BaiduCommonProgressDialog && dialog.isShowing());
        return dialog;
    }

    private void assertSmsStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        // The SMS body is the content text, a space and the content URL.
        assertEquals("text http://example.com/a", intent.getStringExtra("sms_body"));
    }

    private void assertShareDialog(String type) {
        Dialog dialog = dialog(50);
        assertNotNull(dialog.findViewById(ShareDialog.ID_SEND_BUTTON));
        // The share dialog preselects the type it was opened for, so its icon at 100 plus the
        // type's index shows the selected art.
        ImageView icon = (ImageView) dialog.findViewById(100 + Utility.getSupportPlatforms().indexOf(type));
        assertTrue(shows(icon, art(Utility.getShareChoiceIconByType(type, true))));
    }

    private void assertAuthThenShareDialog(String type) throws Exception {
        WebView web = all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class).get(0);
        // The loaded auth page must be for the clicked type before playBrowser completes it.
        assertEquals(type, Utility.parseUrl(shadowOf(web).getLastLoadedUrl()).getString("media_type"));
        TestSupport.playBrowser();
        assertShareDialog(type);
    }

    /** The progress circle BaiduCommonProgressDialog lays over its content (added first, drawn last). */
    private static ProgressBar progress(Dialog dialog) {
        List<ProgressBar> bars = all(dialog.getWindow().getDecorView(), ProgressBar.class);
        // The overlay circle is the last ProgressBar in depth-first order, which passes over the
        // picture switcher's bar.
        return bars.get(bars.size() - 1);
    }

    private static View text(View root, String text) {
        for (TextView view : all(root, TextView.class)) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        // Throwing names the missing label in the failure instead of causing a null pointer later.
        throw new AssertionError("no text " + text);
    }

    /**
     * Collects every match depth first, each parent before its children.
     */
    private static <T> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    private Bitmap art(String name) {
        // The library's art by name; sameAs then requires equal size, config and pixels.
        return DrawableUtils.getOriBitmap(activity, name);
    }

    private static boolean shows(ImageView view, Bitmap bitmap) {
        // The view must hold a BitmapDrawable, or the cast fails the test.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(bitmap);
    }

    /** A real PNG: the placeholder art of one icon. */
    private byte[] png() throws Exception {
        // The raw bytes of the icon_tieba drawable give a valid PNG without any file of the test's
        // own.
        try (InputStream in = activity.getResources().openRawResource(
                activity.getResources().getIdentifier("icon_tieba", "drawable", activity.getPackageName()))) {
            return in.readAllBytes();
        }
    }
}
