/*
 * Shows help pages in a WebView. It prefers the online page, falls back to a cached copy, and last
 * to HTML bundled in the app's assets. onCreate reads the over-scroll option, onCreateView builds
 * and configures the WebView, and onResume first shows the bundled page for the current locale,
 * then passes the fragment to StreamReader.load as a HelpLoader. The WebViewClient sends outside
 * links to other apps and turns mailto links into a mail chooser. On load errors it steps down
 * from the localized web page to English, from web to cache, and from cache to bundled assets,
 * using the cache mode set before each load to tell which kind of load failed.
 */
package com.brivirel.helpmorelib.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivirel.helpmorelib.HelpMore;
import com.brivirel.helpmorelib.MailConfig;
import com.brivirel.helpmorelib.R;
import com.brivirel.helpmorelib.utils.UrlBuilder;
import com.brivirel.helpmorelib.utils.DebugLog;
import com.brivirel.helpmorelib.utils.DeviceInfo;
import com.brivirel.helpmorelib.utils.HelpLoader;
import com.brivirel.helpmorelib.utils.JsBridge;
import com.brivirel.helpmorelib.utils.StreamReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HelpFragment extends Fragment implements HelpLoader
{
    private List<String> loadedUrls = new ArrayList<>();

    private WebView webView;

    /**
     * Element id scrolled into view after the next page finishes loading, then cleared.
     */
    private String scrollAnchor = null;
    /**
     * Taken from the "overScrollMode" argument; when false, setupWebView turns over-scrolling off
     * for the WebView.
     */
    boolean overScrollEnabled = false;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        Bundle bundle = getArguments();
        if ( bundle != null ) {
            // A missing key yields false, the same as having no arguments at all.
            overScrollEnabled = bundle.getBoolean( "overScrollMode" );
        }
        DebugLog.log( "onCreate" );
    }

    @Override
    public void onResume()
    {
        super.onResume();

        DebugLog.log( "onResume" );

        // onCreateView has already run by this point, so webView exists. The bundled page shows
        // content at once, and any later load replaces it.
        loadFromResources( UrlBuilder.getLocale() );

        StreamReader.load( this );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState )
    {
        DebugLog.log( "onCreateView" );

        View root = inflater.inflate( R.layout.help_fragment, container, false );
        webView = (WebView) root.findViewById( R.id.web_view );

        setupWebView();

        return root;
    }

    private void setupWebView()
    {
        DebugLog.log( "setupWebView" );

        WebSettings settings = webView.getSettings();
        // Caching must be enabled for loadCache to have anything to show when the network is
        // unreachable.
        settings.setAppCachePath( getActivity().getCacheDir().getAbsolutePath() );
        settings.setAppCacheEnabled( true );
        settings.setAllowFileAccess( true );
        // JavaScript is needed both for the bridge and for the javascript: URL that scrollToAnchor
        // loads.
        settings.setJavaScriptEnabled( true );

        JsBridge bridge = HelpMore.getConfig().getJsBridge();
        if ( bridge != null ) {
            // The bridge gets the activity before it is exposed to page scripts under its
            // interfaceName.
            bridge.setActivity( getActivity() );

            webView.addJavascriptInterface( bridge, bridge.interfaceName );
        }

        if ( !overScrollEnabled ) {
            webView.setOverScrollMode( View.OVER_SCROLL_NEVER );
        }
        webView.setBackgroundColor( HelpMore.getConfig().getBackgroundColor() );

        webView.setWebViewClient( webViewClient );
    }

    private WebViewClient webViewClient = new WebViewClient()
    {
        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url )
        {
            // Returning true tells the WebView the URL was handled here and must not be loaded in
            // place; false lets the WebView load it.
            boolean result = false;

            if ( url.startsWith( "http://" ) || url.startsWith( "https://" ) || url.startsWith( "tel:" ) || url.startsWith( "amzn:" ) ||
                    url.startsWith( "market:" ) || url.startsWith( "samsungapps:" ) ) {
                Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
                try {
                    // If no app can open the URL, the exception is swallowed but true is still
                    // returned, so tapping the link does nothing.
                    startActivity( intent );
                } catch ( Exception ignored ) {
                }
                result = true;
            } else if ( url.startsWith( "mailto:" ) ) {
                // If no app handles a message/rfc822 send, result stays false and the WebView
                // handles the mailto URL itself.
                if ( isMailAppAvailable() ) {
                    MailTo mt = MailTo.parse( url );
                    Intent intent = new Intent( Intent.ACTION_SEND );
                    intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    intent.setType( "message/rfc822" );
                    intent.putExtra( Intent.EXTRA_EMAIL, new String[] {mt.getTo()} );
                    intent.putExtra( Intent.EXTRA_CC, mt.getCc() == null ? null : new String[] {mt.getCc()} );
                    intent.putExtra( Intent.EXTRA_TEXT, mt.getCc() );

					MailConfig emailConfig = HelpMore.getConfig();

					String subject;
					String text;

					// The configured subject and body take precedence. An empty subject falls back
					// to the one in the mailto URL, and an empty body to the DeviceInfo text.
					subject = emailConfig.getEmailSubject();
					if ( TextUtils.isEmpty( subject ) ) {
						subject = mt.getSubject();
					}

					text = emailConfig.getEmailText();
					if ( TextUtils.isEmpty( text ) ) {
						text = DeviceInfo.getInfo( getContext() );
					}

                    intent.putExtra( Intent.EXTRA_SUBJECT, subject );
                    intent.putExtra( Intent.EXTRA_TEXT, text );

                    // The chooser lists every matching mail app for the user to pick from.
                    startActivity( Intent.createChooser( intent, "Send mail..." ) );
                    result = true;
                }
            }

            return result;
        }

        // Asks the PackageManager for default-category activities that accept a message/rfc822
        // SEND intent; an empty list gives false.
        private boolean isMailAppAvailable()
        {
            PackageManager packageManager = getContext().getPackageManager();
            Intent intent = new Intent( Intent.ACTION_SEND );
            intent.setType( "message/rfc822" );
            List activities = packageManager.queryIntentActivities( intent, PackageManager.MATCH_DEFAULT_ONLY );
            return activities.size() > 0;
        }

        @Override
        public void onReceivedError( WebView view, int errorCode, String description, String failingUrl )
        {
            DebugLog.log( "onReceivedError: " + errorCode + "\n description:" + description + "\n failingUrl: " +
                                failingUrl );

            // A host lookup failure means the host could not be reached. A web load then falls
            // back to the cache, while a failed cache load, recognised by its cache mode, goes to
            // the bundled page, so web and cache never keep retrying each other.
            if ( errorCode == WebViewClient.ERROR_HOST_LOOKUP ) {
                // The cache load itself failed too: nothing is cached, so the bundled page stays
                if ( view.getSettings().getCacheMode() == WebSettings.LOAD_CACHE_ELSE_NETWORK ) {
                    loadFromResources( UrlBuilder.getLocale() );
                } else {
                    DebugLog.log( "loadCache" );

                    loadCache();
                }
            } else {
                DebugLog.log( "loadFromResources" );

                // Other errors step down one level. A localized web page is retried online in
                // English, and a failing English page (its URL contains the English file name) is
                // replaced by the bundled English file, which ends the chain.
                if ( failingUrl.contains( UrlBuilder.getFileName( "en" ) ) ) {
                    loadFromResources( "en" );
                } else {
                    loadWebForLocale( "en" );
                }
            }
        }

        @Override
        public void onPageFinished( WebView view, String url )
        {
            super.onPageFinished( view, url );

            DebugLog.log( "WebViewClient.onPageFinished + " + url );

            // Runs after every finished load, but scrollAnchor is cleared after use, so each
            // anchor is scrolled to only once.
            scrollToAnchor();
        }

        @Override
        public void onPageStarted( WebView view, String url, Bitmap favicon )
        {
            super.onPageStarted( view, url, favicon );

            DebugLog.log( "WebViewClient.onPageStarted. url: " + url );
        }
    };

    public void loadWeb()
    {
        // Does nothing before onCreateView. LOAD_NO_CACHE forces a network fetch, so with no
        // network the load reaches the host-lookup branch of onReceivedError and from there
        // loadCache.
        if ( webView == null ) {
            return;
        }
        DebugLog.log( "loadWeb" );
        WebSettings settings = webView.getSettings();
        settings.setCacheMode( WebSettings.LOAD_NO_CACHE );

        String url = UrlBuilder.buildUrl( HelpMore.getConfig().getHelpUrl() );
        DebugLog.log( "###URL: " + url );

        webView.loadUrl( url );
    }

    @Override
    public void loadCache()
    {
        if ( webView == null ) {
            return;
        }

        DebugLog.log( "loadCache" );
        WebSettings settings = webView.getSettings();
        // onReceivedError checks for this mode to know that the cache attempt itself failed.
        settings.setCacheMode( WebSettings.LOAD_CACHE_ELSE_NETWORK );

        webView.loadUrl( UrlBuilder.buildUrl( HelpMore.getConfig().getHelpUrl() ) );
    }

    @Override
    public void loadWebForLocale( String locale )
    {
        // A null locale loads the default URL, built by UrlBuilder.buildUrl without a locale.
        if ( locale == null ) {
            loadWeb();
        } else {
            if ( webView == null ) {
                return;
            }
            DebugLog.log( "loadWeb with locale" );
            WebSettings settings = webView.getSettings();
            settings.setCacheMode( WebSettings.LOAD_NO_CACHE );

            String url = UrlBuilder.buildUrl( HelpMore.getConfig().getHelpUrl(), locale );
            DebugLog.log( "###URL: " + url );

            webView.loadUrl( url );
        }
    }

    private void scrollToAnchor()
    {
        if ( scrollAnchor != null ) {
            DebugLog.log( "start delayed: " + scrollAnchor );

            // Needs the JavaScript enabled in setupWebView, and an element with that id must exist
            // in the loaded page.
            webView.loadUrl( "javascript:document.getElementById('" + scrollAnchor + "').scrollIntoView();" );
            scrollAnchor = null;
        }
    }

    @Override
    public void loadFromResources( String locale )
    {
        DebugLog.log( "loadFromResources" );

        // A null or empty locale falls back to the current one from UrlBuilder.getLocale.
        if ( TextUtils.isEmpty( locale ) ) {
            DebugLog.log( "LOAD FROM RES, locale failed" );
            locale = UrlBuilder.getLocale();
        }
        DebugLog.log( "LOAD FROM RES " + locale );

        String folder = HelpMore.getConfig().getAssetsFolder();

        try {
            Context activity = getActivity();
            // A detached fragment has no activity to read assets from, so the method returns
            // without loading.
            if ( activity == null ) {
                return;
            }
            Resources resources = activity.getResources();

            if ( resources == null ) {
                return;
            }

            AssetManager assetManager = resources.getAssets();
            if ( assetManager == null ) {
                return;
            }
            // The asset path joins the configured folder and the locale's file name with a slash.
            InputStream stream = assetManager.open( folder + "/" + UrlBuilder.getFileName( locale ) );

            String content = StreamReader.read( stream );

            // The base URL points at the same asset folder, so relative links and images in the
            // HTML resolve against the bundled files.
            webView.loadDataWithBaseURL( "file:///android_asset/".concat( folder + "/" ), content, "text/html",
                                               "UTF-8", null );
        } catch ( IOException e ) {
            e.printStackTrace();
            // Fall back to the English page bundled in the assets, unless that one failed
            if ( !"en".equals( locale ) ) {
                // The retry passes "en", so it can recurse at most once.
                loadFromResources( "en" );
            }
        } catch ( NullPointerException e ) {
            // This also covers a null webView when the method runs before onCreateView; the load
            // is then abandoned.
            e.printStackTrace();
        }
    }
}
