/*
 * Robolectric tests that launch MainActivity with its real layout and drive the HomeFragment
 * screen through views, key events and the WebView's shadow. Each test calls start first, because
 * every helper reads views from the controller it stores. The shadow records loaded URLs, reload
 * and goBack counts, and the installed clients. Tests call those clients directly to stand in for
 * engine callbacks such as progress, page finish, errors and link clicks. Listeners with no public
 * getter are read by reflection from private framework fields.
 */
package com.elroto.browser;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Search-engine prefix that free text is appended to, as the enter tests expect.
     */
    private static final String SEARCH = "https://www.google.com/search?q=";

    private ActivityController<MainActivity> controller;

    /**
     * A null intent gives a plain start with no link. setup() takes the activity through create,
     * start and resume, so the fragment's views exist afterwards.
     */
    private void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private View view(int id) {
        return controller.get().findViewById(id);
    }

    private WebView webView() {
        return (WebView) view(R.id.webView);
    }

    /**
     * The Robolectric shadow of the page's WebView. It lets the tests read the last loaded URL,
     * count reload and goBack calls, and reach the clients the fragment installed.
     */
    private ShadowWebView engine() {
        return shadowOf(webView());
    }

    private String bar() {
        return ((EditText) view(R.id.web_address)).getText().toString();
    }

    /** Types into the address bar and presses Enter; answers whether the key was consumed. */
    private boolean enter(String text) {
        EditText bar = (EditText) view(R.id.web_address);
        bar.setText(text);
        // The return value is whether the address bar's key handling consumed Enter. The enter
        // tests require true.
        return bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private void assertVisibility(int visibility, int... ids) {
        for (int id : ids) {
            // The view's resource entry name is the failure message, so a failing assertion names
            // the view that was wrong.
            assertEquals(controller.get().getResources().getResourceEntryName(id), visibility, view(id).getVisibility());
        }
    }

    private List<ImageButton> tiles() {
        List<ImageButton> tiles = new ArrayList<>();
        collectTiles(view(R.id.web_app), tiles);
        return tiles;
    }

    /**
     * Depth-first walk. Each ImageButton found under web_app counts as one tile, in layout order.
     */
    private static void collectTiles(View view, List<ImageButton> tiles) {
        if (view instanceof ImageButton) {
            tiles.add((ImageButton) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTiles(((ViewGroup) view).getChildAt(i), tiles);
            }
        }
    }

    /** Loads a page and plays the engine up to 100%, which installs the app's own WebViewClient. */
    private WebViewClient loadToEnd() {
        start(null);
        enter("https://example.com/");
        // Reaching 100% is what swaps in a different WebViewClient. Below 100 the client stays the
        // same, as the progress test shows.
        engine().getWebChromeClient().onProgressChanged(webView(), 100);
        return engine().getWebViewClient();
    }

    @Test
    public void startShowsHomeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Confirms the manifest's launcher entry points at MainActivity before starting from it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        start(launch);

        assertVisibility(VISIBLE, R.id.search, R.id.refresh, R.id.web_app);
        assertVisibility(GONE, R.id.nossl, R.id.validssl, R.id.stop, R.id.swipe, R.id.progress_bar);
        // The home grid is expected to hold 29 tiles, and nothing is loaded yet.
        assertEquals(29, tiles().size());
        assertNull(engine().getLastLoadedUrl());
    }

    @Test
    public void enterOnAddressLoadsItWithItsSslIcon() {
        start(null);

        assertTrue(enter("https://example.com/a"));
        assertEquals("https://example.com/a", engine().getLastLoadedUrl());
        assertVisibility(VISIBLE, R.id.validssl, R.id.swipe, R.id.stop);
        assertVisibility(GONE, R.id.nossl, R.id.search, R.id.web_app, R.id.refresh);

        assertTrue(enter("http://example.com/b"));
        assertEquals("http://example.com/b", engine().getLastLoadedUrl());
        assertVisibility(VISIBLE, R.id.nossl);
        assertVisibility(GONE, R.id.validssl);

        assertTrue(enter("example.com"));
        assertEquals("http://example.com", engine().getLastLoadedUrl());
        assertVisibility(VISIBLE, R.id.nossl);
        assertVisibility(GONE, R.id.validssl);
    }

    @Test
    public void enterOnOtherTextSearchesForIt() {
        start(null);

        assertTrue(enter("cats & dogs"));
        // Worked example: "cats & dogs" encodes spaces as %20 and "&" as %26. The same encoded
        // text fills both q and oq.
        assertEquals(SEARCH + "cats%20%26%20dogs&oq=cats%20%26%20dogs", engine().getLastLoadedUrl());
        assertVisibility(VISIBLE, R.id.validssl);
        assertVisibility(GONE, R.id.nossl, R.id.search);

        // Empty input still counts as a search and loads the prefix with empty query values.
        assertTrue(enter(""));
        assertEquals(SEARCH + "&oq=", engine().getLastLoadedUrl());
    }

    @Test
    public void eachTileWritesItsAddressAndLoadsIt() {
        start(null);

        Set<String> addresses = new HashSet<>();
        for (ImageButton tile : tiles()) {
            assertTrue(tile.performClick());
            assertTrue(bar(), bar().startsWith("http"));
            assertEquals(bar(), engine().getLastLoadedUrl());
            addresses.add(bar());
        }
        // 29 distinct addresses for 29 tiles means no two tiles share a URL.
        assertEquals(29, addresses.size());
    }

    @Test
    public void stopThenRefreshReloads() {
        start(null);
        enter("https://example.com/");

        view(R.id.stop).performClick();
        assertVisibility(VISIBLE, R.id.refresh);
        assertVisibility(GONE, R.id.stop);

        view(R.id.refresh).performClick();
        // Stop hides itself and shows refresh. Refresh must reload exactly once and swap the
        // buttons back.
        assertEquals(1, engine().getReloadInvocations());
        assertVisibility(VISIBLE, R.id.stop);
        assertVisibility(GONE, R.id.refresh);
    }

    @Test
    public void pullToRefreshReloadsAndDismissesSpinner() {
        start(null);
        enter("https://example.com/");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view(R.id.swipe);
        swipe.setRefreshing(true);

        // SwipeRefreshLayout has no getter for its listener, so this reads the one the fragment
        // registered from the private field.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
        listener.onRefresh();

        assertEquals(1, engine().getReloadInvocations());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void backGoesBackOnlyWithHistory() {
        start(null);
        // Views keep their listeners in an inner holder object, so reaching the key listener takes
        // two reflective reads.
        Object listenerInfo = ReflectionHelpers.getField(webView(), "mListenerInfo");
        View.OnKeyListener listener = ReflectionHelpers.getField(listenerInfo, "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // With empty history the listener returns false, which leaves the Back press unconsumed,
        // and goBack is never called.
        assertFalse(listener.onKey(webView(), KeyEvent.KEYCODE_BACK, back));
        assertEquals(0, engine().getGoBackInvocations());

        // Two entries make canGoBack true, so Back is consumed and calls goBack once.
        engine().pushEntryToHistory("https://example.com/1");
        engine().pushEntryToHistory("https://example.com/2");
        assertTrue(listener.onKey(webView(), KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, engine().getGoBackInvocations());
    }

    @Test
    public void progressShowsAddressAndFinishedLoadRestoresIdleState() {
        start(null);
        enter("https://example.com/");
        WebChromeClient chrome = engine().getWebChromeClient();
        WebViewClient initial = engine().getWebViewClient();
        ((EditText) view(R.id.web_address)).setText("typed meanwhile");

        chrome.onProgressChanged(webView(), 40);
        assertEquals(webView().getUrl(), bar());
        assertEquals(40, ((ProgressBar) view(R.id.progress_bar)).getProgress());
        // Progress below 100 leaves the WebViewClient installed at load time in place.
        assertSame(initial, engine().getWebViewClient());

        chrome.onProgressChanged(webView(), 100);
        WebViewClient client = engine().getWebViewClient();
        assertNotSame(initial, client);
        // Finishing the page puts the idle controls back: refresh shows, and stop and the progress
        // bar hide.
        client.onPageFinished(webView(), webView().getUrl());
        assertVisibility(VISIBLE, R.id.refresh);
        assertVisibility(GONE, R.id.stop, R.id.progress_bar);

        // Any later progress, here 10, brings the loading controls back.
        chrome.onProgressChanged(webView(), 10);
        assertVisibility(VISIBLE, R.id.progress_bar, R.id.stop);
        assertVisibility(GONE, R.id.refresh);
    }

    @Test
    public void loadErrorShowsBundledPage() throws Exception {
        WebViewClient client = loadToEnd();

        // A host lookup failure must replace the page with the bundled error file.
        client.onReceivedError(webView(), WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://example.com/");

        assertEquals("file:///android_asset/error.html", engine().getLastLoadedUrl());
        // open throws if error.html is not packaged, so this line fails the test in that case.
        controller.get().getAssets().open("error.html").close();
    }

    @Test
    public void appLinksOpenElsewhereAndOtherLinksLoadInPlace() {
        WebViewClient client = loadToEnd();

        // Phone, mail, and WhatsApp over both https and http must be handed to another app.
        for (String link : new String[] {"tel:+911234567890", "mailto:help@example.com",
                "https://api.whatsapp.com/send?phone=911234567890", "http://api.whatsapp.com/send"}) {
            assertTrue(link, client.shouldOverrideUrlLoading(webView(), link));
            // getNextStartedActivity removes the intent it returns, so each loop pass checks only
            // the activity its own link started.
            Intent opened = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(Uri.parse(link), opened.getData());
        }

        assertFalse(client.shouldOverrideUrlLoading(webView(), "https://example.com/next"));
        // An ordinary web link stays in the WebView, so no activity is started.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // With no app that takes the link, it is still kept out of the page, and nothing crashes.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView(), "tel:+911234567890"));
    }

    @Test
    public void openedWithLinkLoadsIt() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/news"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolves a browsable VIEW intent to check that the manifest routes web links to
        // MainActivity.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(MainActivity.class.getName(), handler.activityInfo.name);
        start(link);

        // A link passed in at launch is loaded at once, and the tile grid is hidden.
        assertEquals("https://example.com/news", engine().getLastLoadedUrl());
        assertVisibility(GONE, R.id.web_app);
    }

    @Test
    public void enterAfterRecreateRestoresInsteadOfLoading() {
        start(null);
        controller.recreate();

        // One fragment after recreation matches MainActivity adding it only when
        // savedInstanceState is null.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        enter("https://example.com/");
        // After recreation, Enter must not record a load on the new WebView.
        assertNull(engine().getLastLoadedUrl());
    }
}
