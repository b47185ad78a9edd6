/*
 * Robolectric tests for the calculator's web screen and menu: they check which asset page Read me
 * loads for each locale, the screen's title and back controls, how it loads and fixes URLs, its
 * WebViewClient, whether ad banners appear with and without a network, and the About dialog and
 * Exit item. The readMe helper takes the real route from the calculator's menu and hands its
 * started intent to web, so each Read me test starts the screen the way the app does.
 */
package com.dalviren;

import static com.dalviren.Keys.press;
import static com.dalviren.Keys.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
    /**
     * setup() runs the activity through create, start, resume and visible, so views and extras are
     * handled before the caller looks at them.
     */
    private static to_web_activity web(Intent intent) {
        return Robolectric.buildActivity(to_web_activity.class, intent).setup().get();
    }

    /**
     * Gives the URL the shadow WebView was last asked to load, not a rendered page, so tests
     * compare strings only.
     */
    private static String loaded(to_web_activity web) {
        return shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    /** Opens Read me from the calculator's menu and returns the screen it starts. */
    private static to_web_activity readMe() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pops whatever intent MainActivity started during setup, so the later
        // getNextStartedActivity returns the intent from the Read me item.
        shadowOf(main).getNextStartedActivity();
        press(main, "menu_item");
        assertNotNull(shadowOf(main).getOptionsMenu().findItem(R.id.readme));
        shadowOf(main).clickMenuItem(R.id.readme);
        to_web_activity web = web(shadowOf(main).getNextStartedActivity());
        String page = loaded(web).substring("file:///android_asset/".length());
        assertTrue(web.getAssets().open(page).read() > 0);
        return web;
    }

    @Test
    public void menuOpensTheEnglishReadMeAndBackArrowsCloseIt() throws Exception {
        to_web_activity web = readMe();
        assertEquals("file:///android_asset/readme_en.htm", loaded(web));
        assertEquals("Read me", text(web, R.id.ItemName));
        press(web, "ivBack2Main");
        assertTrue(web.isFinishing());
        web = readMe();
        press(web, "ivBack2Main1");
        assertTrue(web.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void readMeInSimplifiedChinese() throws Exception {
        assertEquals("file:///android_asset/readme_cn.htm", loaded(readMe()));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void readMeInOtherChinese() throws Exception {
        assertEquals("file:///android_asset/readme_tw.htm", loaded(readMe()));
    }

    @Test
    public void webPageUrlTitleClientAndNoExtra() {
        to_web_activity web = web(new Intent().putExtra("web_url", "http://localhost/a b+c")
                .putExtra("title_id", R.string.app_name));
        // The screen rewrites both the space and the plus sign as %20 before loading.
        assertEquals("http://localhost/a%20b%20c", loaded(web));
        assertEquals("Time Calculator", text(web, R.id.ItemName));
        WebView view = web.findViewById(R.id.webView1);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // True means the client handled the link itself, and the next assert shows it loaded the
        // link in the same view.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://localhost/next"));
        assertEquals("http://localhost/next", loaded(web));
        client.onReceivedError(view, WebViewClient.ERROR_CONNECT, "refused", "http://localhost/next");
        assertEquals("Oh no! refused", ShadowToast.getTextOfLatestToast());

        // An intent with no web_url extra makes the screen finish at once.
        assertTrue(web(new Intent()).isFinishing());
    }

    @Test
    public void bannersShowOnlyWithANetwork() {
        LinearLayout ads = web(new Intent().putExtra("web_url", "read_me")).findViewById(R.id.linearLayoutAdmob);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivity();
        press(main, "imbtnNo1 btndsp1");
        LogActivity log = Robolectric.buildActivity(LogActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(((LinearLayout) log.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so the banner container is hidden
        // and left with no children.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ads = web(new Intent().putExtra("web_url", "read_me")).findViewById(R.id.linearLayoutAdmob);
        assertEquals(View.GONE, ads.getVisibility());
        assertEquals(0, ads.getChildCount());
    }

    @Test
    public void aboutShowsNameAndVersionAndExitCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Time Calculator", shadowOf(about).getTitle());
        assertEquals("Version 1.0", shadowOf(about).getMessage());
        shadowOf(main).clickMenuItem(R.id.exit);
        assertTrue(main.isFinishing());
    }
}
