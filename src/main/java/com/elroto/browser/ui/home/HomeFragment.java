/*
 * Builds a one-screen browser from an address bar, a grid of shortcut buttons and a WebView. Every
 * shortcut button, the Enter key and a "link" fragment argument work the same way: they write an
 * address into the bar and call WebAction. WebAction hides the grid, applies the WebView settings
 * and loads the text as a URL or as a search query, with a lock icon showing the scheme. The
 * WebChromeClient it installs copies load progress and the current URL back into the bar and swaps
 * the stop and refresh buttons. Once a page reaches full progress, it also installs a
 * WebViewClient that handles errors, page completion and external link schemes.
 */
package com.elroto.browser.ui.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elroto.browser.R;

/**
 * Fragment hosting the browser UI; all views are bound in onCreateView, and WebAction relies on
 * them being set, so it must not run before that method has bound them.
 */
public class HomeFragment extends Fragment {

    /**
     * stop and refresh are shown one at a time: stop while a page loads, refresh once
     * onPageFinished reports the load done.
     */
    ImageButton downloadVideo, add_new_tab, refresh, stop;
    ImageButton sellvell, elroto, gmail, amazon, flipkart, snapdeal, myntra, youtube, bp, hotstar, voot, gaana, fb, twt, insta, linkedin, cb, cricket, google, bings, yahoo, ebay, gdrive, outlook, wiki, quora, printerest, d11, my11;
    /**
     * After WebAction, search is hidden and exactly one of nossl or validssl is visible, depending
     * on whether the loaded address is https.
     */
    ImageView nossl, validssl, search;
    EditText url;
    /**
     * Container of the shortcut grid; WebAction hides it and shows the swipe layout in its place.
     */
    LinearLayout web_app;
    WebView webView;
    SwipeRefreshLayout swipe;
    ProgressBar progressBar;
    /**
     * getWebAddress holds the bar text read by the most recent WebAction call.
     */
    String newLink, seturl, getWebAddress, getdeeplink;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

       // attachToRoot is false because the fragment framework adds the returned view to the
       // container itself.
       final View root = inflater.inflate(R.layout.fragment_home, container, false);

        downloadVideo = root.findViewById(R.id.DownloadVideo);
        add_new_tab = root.findViewById(R.id.add_tab);
        web_app = root.findViewById(R.id.web_app);
        search = root.findViewById(R.id.search);
        nossl = root.findViewById(R.id.nossl);
        validssl = root.findViewById(R.id.validssl);
        url = root.findViewById(R.id.web_address);
        stop = root.findViewById(R.id.stop);
        refresh = root.findViewById(R.id.refresh);
        swipe = root.findViewById(R.id.swipe);
        progressBar = root.findViewById(R.id.progress_bar);
        // Matches the 0 to 100 scale that WebChromeClient.onProgressChanged reports.
        progressBar.setMax(100);
        webView = root.findViewById(R.id.webView);
        sellvell = root.findViewById(R.id.sellvell);
        elroto = root.findViewById(R.id.elroto);
        gmail = root.findViewById(R.id.gmail);
        amazon = root.findViewById(R.id.amazon);
        flipkart = root.findViewById(R.id.flipkart);
        snapdeal = root.findViewById(R.id.sd);
        myntra = root.findViewById(R.id.myntra);
        youtube = root.findViewById(R.id.yt);
        bp = root.findViewById(R.id.bp);
        hotstar = root.findViewById(R.id.hotstar);
        voot = root.findViewById(R.id.voot);
        gaana = root.findViewById(R.id.gaana);
        fb = root.findViewById(R.id.fb);
        twt = root.findViewById(R.id.twt);
        insta = root.findViewById(R.id.insta);
        linkedin = root.findViewById(R.id.linkedin);
        cb = root.findViewById(R.id.cb);
        cricket = root.findViewById(R.id.cricket);
        google = root.findViewById(R.id.google);
        bings = root.findViewById(R.id.bing);
        yahoo = root.findViewById(R.id.yahoo);
        ebay = root.findViewById(R.id.ebay);
        gdrive = root.findViewById(R.id.gdrive);
        outlook = root.findViewById(R.id.outlook);
        wiki = root.findViewById(R.id.wiki);
        quora = root.findViewById(R.id.quora);
        printerest = root.findViewById(R.id.printeret);
        d11 = root.findViewById(R.id.d11);
        my11 = root.findViewById(R.id.my11);


        /* Code when user directly paste and search url */
        webView.setWebViewClient(new WebViewClient());

        // Loads the typed address when Enter is pressed in the bar; until WebAction installs its
        // own client, the plain WebViewClient set just above keeps navigation inside the view.
        url.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {

                // Only the key-down event is acted on, so one press triggers one load and the
                // matching key-up is ignored.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // savedInstanceState is the bundle captured when the view was created:
                        // when it is null, Enter loads the bar text; when the fragment was
                        // recreated with a bundle, Enter restores the saved WebView state instead.
                        if (savedInstanceState == null) {
                            refresh.setVisibility(View.GONE);
                            stop.setVisibility(View.VISIBLE);
                            WebAction();
                            // Returning true consumes Enter so no further handling of that key
                            // runs; the restore branch falls through to false.
                            return true;
                        } else {
                            webView.restoreState(savedInstanceState);
                        }
                    }
                }
                return false;
            }
        });


        /*get url from my11circle */
        my11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every shortcut follows this pattern: put a fixed https address in the bar, then
                // call WebAction, which reads the bar back, so the https branch runs and validssl
                // is shown.
                url.setText("https://www.my11circle.com/");
                WebAction();
            }
        });

        /*get url from dream Sports */
        d11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("https://www.dream11.com/");
                WebAction();
            }
        });

        /**get url from Printerest */
        printerest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("https://pinterest.com/");
                WebAction();
            }
        });

        /**get url from quora */
        quora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("https://www.quora.com/");
                WebAction();
            }
        });

        /**get url from wiki */
        wiki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("https://www.wikipedia.org/");
                WebAction();
            }
        });

        /**get url from outlook */
        outlook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("https://outlook.com/");
                WebAction();
            }
        });

        /**get url from google drive */
        gdrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The query part is kept as typed; it still matches Patterns.WEB_URL, so the
                // address is loaded as given rather than sent to search.
                url.setText("https://drive.google.com/?tab=oo&authuser=0");
                WebAction();
            }
        });

        /**get url from ebay */
        ebay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("https://ebay.com/");
                WebAction();
            }
        });

        /**get url from yahoo */
        yahoo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("https://yahoo.com/");
                WebAction();
            }
        });

        /**get url from bing */
        bings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("https://bing.com/");
                WebAction();
            }
        });

        /**get url from google */
        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("https://google.com/");
                WebAction();
            }
        });

        /**get url from instagram*/
        insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("https://instagram.com/");
                WebAction();
            }
        });

        /**get url from the shop site*/
        sellvell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("https://shop.example/");
                WebAction();
            }
        });

        /**get url from the home site */
        elroto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("https://vendor.example/");
                WebAction();
            }
        });

        /**get url from gmail */
        gmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("https://accounts.google.com/b/0/AddMailService");
                WebAction();
            }
        });

        /** get url from amazon */
        amazon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("https://www.amazon.in/");
                WebAction();
            }
        });

        /** get url from flipkart */
        flipkart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("https://www.flipkart.com/");
                WebAction();
            }
        });

        /** get url from snapdeal */
        snapdeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("https://www.snapdeal.com/");
                WebAction();
            }
        });

        /** get url from myntra */
        myntra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("https://www.myntra.com/");
                WebAction();
            }
        });

        /** get url from youtube */
        youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("https://m.youtube.com/");
                WebAction();
            }
        });

        /** get url from bp */
        bp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("https://bhojpuriplanet.co.in/");
                WebAction();
            }
        });

        /** get url from hotstar */
        hotstar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("https://www.hotstar.com/");
                WebAction();
            }
        });

        /** get url from voot */
        voot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("https://www.voot.com/");
                WebAction();
            }
        });

        /** get url from gaana */
        gaana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("https://gaana.com/");
                WebAction();
            }
        });

        /** get url from facebook */
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("https://m.facebook.com/");
                WebAction();
            }
        });

        /** get url from twitter */
        twt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("https://mobile.twitter.com/");
                WebAction();
            }
        });

        /** get url from linkedin */
        linkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("https://www.linkedin.com/");
                WebAction();
            }
        });

        /** get url from cricbuzz */
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url.setText("https://www.cricbuzz.com/");
                WebAction();
            }
        });

        /** get url from cricket */
        cricket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This address uses plain http, so WebAction takes its isHttpUrl branch and shows
                // the nossl icon instead of validssl.
                url.setText("http://vendor.example/cricket");
                WebAction();
            }
        });


        /**Refresh the page using the SwipeRefresh Layout*/
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is cleared at once, and the progress bar driven by
                // onProgressChanged shows the reload instead.
                swipe.setRefreshing(false);
                webView.reload();
            }
        });


        /* WebView code for Back button pressed on the website **/
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back steps through the WebView history while there is any; returning false on
                // the first page lets the key reach the hosting activity.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        /** Stop Loading the Page */
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps back to refresh right away, since a stopped load may not bring the page to
                // full progress.
                stop.setVisibility(View.GONE);
                refresh.setVisibility(View.VISIBLE);
                webView.stopLoading();
            }
        });


        /** reload the page */
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows stop during the reload; onPageFinished swaps back to refresh when it ends.
                refresh.setVisibility(View.GONE);
                stop.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });

        // Runs after all listeners are set, so a "link" passed in the arguments opens at once
        // through the same path as a typed address.
        Bundle bundle = getArguments();
        if (bundle != null) {
            url.setText(bundle.getString("link"));
            WebAction();
        }

        return root;

    }

    /**
     * Prepares and starts a load of the bar text; it is called again for every navigation request
     * and installs a new WebChromeClient each time.
     */
    public void WebAction() {
        // Swaps the shortcut grid for the page area and shows the loading controls before anything
        // loads.
        web_app.setVisibility(View.GONE);
        swipe.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        refresh.setVisibility(View.GONE);
        stop.setVisibility(View.VISIBLE);
        // Passing true also deletes cached files on disk, so a load started here cannot reuse
        // resources cached by earlier WebAction calls.
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Cached resources are used even when expired and the network only when no copy exists;
        // since the cache was just cleared, this takes effect for resources fetched during this
        // session.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().
                setLayoutAlgorithm(WebSettings.
                        LayoutAlgorithm.NARROW_COLUMNS);
        // Wide viewport together with overview mode lays the page out at its declared width,
        // zoomed out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSavePassword(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden by the next call.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().
                setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setAllowContentAccess(true);
        // File and content access is allowed, but scripts in file: pages may not read other file:
        // URLs or other origins.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.setClickable(true);

        getWebAddress = url.getText().toString();
        // Patterns.WEB_URL must match the whole text, for example "example.com" matches while
        // "hello world" does not because of the space.
        if (Patterns.WEB_URL.matcher(getWebAddress).matches()) {
            if (URLUtil.isHttpsUrl(getWebAddress)) {
                webView.loadUrl(getWebAddress);
                search.setVisibility(View.GONE);
                nossl.setVisibility(View.GONE);
                validssl.setVisibility(View.VISIBLE);
            } else if (URLUtil.isHttpUrl(getWebAddress)) {
                search.setVisibility(View.GONE);
                nossl.setVisibility(View.VISIBLE);
                validssl.setVisibility(View.GONE);
                webView.loadUrl(getWebAddress);
            } else {
                search.setVisibility(View.GONE);
                nossl.setVisibility(View.VISIBLE);
                validssl.setVisibility(View.GONE);
                webView.loadUrl("http://" + getWebAddress);
            }
        } else {
            // Not a URL: run it as a Google search, query encoded
            String query = Uri.encode(getWebAddress);
            webView.loadUrl("https://www.google.com/search?q=" + query + "&oq=" + query);
            search.setVisibility(View.GONE);
            nossl.setVisibility(View.GONE);
            validssl.setVisibility(View.VISIBLE);
        }

        /**Track loading progress and show the current URL in the address bar */
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

                super.onProgressChanged(view, progress);
                // The bar mirrors the WebView's current address on every progress event, so
                // redirects and link clicks show up there and text typed during a load is
                // replaced.
                url.setText(webView.getUrl());
                progressBar.setProgress(progress);
                // Reshows the loading controls when a new load starts after onPageFinished hid the
                // bar, for example a link click whose first progress event is 10.
                if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                    stop.setVisibility(View.VISIBLE);
                    refresh.setVisibility(View.GONE);
                    swipe.setRefreshing(false);
                }
                // The full WebViewClient is installed only when a load first reaches 100, so
                // during that first load the plain client from onCreateView is still active; each
                // later event at 100 installs a fresh instance.
                if (progress == 100) {
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            // Any load error replaces the page with the bundled asset error page;
                            // this is the older int-code overload of the callback.
                            webView.loadUrl("file:///android_asset/error.html");
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // Ends the load state: stop becomes refresh, and the swipe spinner and
                            // progress bar are hidden.
                            stop.setVisibility(View.GONE);
                            refresh.setVisibility(View.VISIBLE);
                            swipe.setRefreshing(false);
                            progressBar.setVisibility(View.GONE);
                        }

                        /** Open tel, mailto and WhatsApp links in external apps */
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // tel:, mailto: and the two api links (https or http) are handed to
                            // another app through an ACTION_VIEW intent; every other URL returns
                            // false so the WebView loads it itself.
                            if (url != null && (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("https://api.whatsapp") || url.startsWith("http://api.whatsapp"))) {
                                try {
                                    view.getContext().startActivity(
                                            new Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse(url)
                                            )
                                    );
                                } catch (ActivityNotFoundException e) {
                                    // No app takes this link: it is still not loaded in place.
                                }
                                // Returning true even when no app accepts the intent keeps these
                                // links from loading inside the WebView.
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                } else {
                    // Any progress below 100 keeps the bar visible until onPageFinished hides it.
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * onResume and onPause only call through to the superclass; the WebView is not paused or
     * resumed here.
     */
    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }
}
