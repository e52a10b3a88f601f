/*
 * Shows one URL in a full-screen WebView hosted by its own activity. loadURL puts the URI and
 * optional headers into the intent and starts the activity. onCreate builds the WebView and its
 * layout straight away, because runOnUiThread runs at once on the main thread. The first onResume
 * loads the URI, or finishes the activity when there is none. The urlLoaded flag stops later
 * resumes from reloading the page. onDestroy flushes cookies and tears the view down.
 */
package games.h365.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WebViewController extends Activity {
  private static String TAG = "WebViewController";
  /**
   * Both paths are relative to the app data directory, which is the parent of getFilesDir().
   */
  private static final String APP_WEBVIEW_SEED_PATH = "/app_webview/variations_seed";
  private static final String APP_WEBVIEW_SEED_NEW_PATH = "/app_webview/variations_seed_new";
  private static final String EXTRA_HEADERS = "games.platform.sdk.util.WebViewController.EXTRA_HEADERS";
  private static final String EXTRA_URI = "games.platform.sdk.util.WebViewController.EXTRA_URI";
  /**
   * Always this activity, set in onCreate before initImpl runs.
   */
  private Activity activity;
  private FrameLayout layout = null;
  /**
   * Reset in onCreate and set by launchImpl, so each instance loads its URI only once.
   */
  private boolean urlLoaded;
  private WebView webView;

  /**
   * Deletes the two seed files under the app data directory before the WebView is created. Any
   * exception is printed and creation goes on.
   */
  private void clearChromeSeedCache() {
    try {
        deleteFileIfExist(new File(activity.getFilesDir().getParentFile(), APP_WEBVIEW_SEED_PATH));
        deleteFileIfExist(new File(activity.getFilesDir().getParentFile(), APP_WEBVIEW_SEED_NEW_PATH));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private boolean deleteFileIfExist(final File file)
  {
    // Returns false without deleting when the path is not a regular file, for example a missing
    // file or a directory.
    return (file.isFile() && file.exists()) ? file.delete() : false;
  }

  private void destroyImpl() {
    // Cookies are flushed to storage first, then loading stops and the view is removed from the
    // layout before it is destroyed.
    CookieManager.getInstance().flush();
    webView.stopLoading();
    layout.removeView(webView);
    webView.destroy();
    webView = null;
  }

  private void handleResumeIntent(Intent intent) {
    Bundle bundle = intent.getExtras();
    if (bundle != null) {
      final Uri uri = bundle.getParcelable(EXTRA_URI);
      final Bundle headers = bundle.getBundle(EXTRA_HEADERS);
      // Only a non-null URI other than Uri.EMPTY is loaded. Headers are optional and may be null.
      if (uri != null && !uri.equals(Uri.EMPTY)) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            launchImpl(uri, headers);
          }
        });
        return;
      }
    }

    // With no bundle or no usable URI, there is nothing to show, so the activity closes.
    finish();
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void initImpl() {

    // Must run before new WebView so the deleted files are not in use.
    clearChromeSeedCache();

    webView = new WebView(activity);
    // Set to debug-able only for debug build.
    try {
      String applicationPackageName = activity.getPackageName();
      ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(applicationPackageName, 0);

      // Remote debugging of web contents is turned on only when the app is built debuggable. A
      // failed package lookup is silently ignored.
      if (0 != (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
        WebView.setWebContentsDebuggingEnabled(true);
      }
    } catch (Exception ignored) {}

    webView.setFocusable(true);
    webView.setFocusableInTouchMode(true);
    WebViewDeepLinkHelper webViewDeepLinkHelper = new WebViewDeepLinkHelper(activity);
    // The client gets a helper tied to this activity, so the app's deep links met while browsing
    // can be passed to DeepLinkActivity.
    webView.setWebViewClient(new WebViewCustomClient(webViewDeepLinkHelper, false));
    WebSettings settings = webView.getSettings();
    settings.setSupportZoom(true);
    settings.setBuiltInZoomControls(true);
    settings.setDisplayZoomControls(false);
    settings.setLoadWithOverviewMode(true);
    settings.setUseWideViewPort(true);
    settings.setJavaScriptEnabled(true);
    settings.setAllowUniversalAccessFromFileURLs(false);
    settings.setAllowFileAccessFromFileURLs(false);
    settings.setMediaPlaybackRequiresUserGesture(false);
    settings.setDatabaseEnabled(true);
    settings.setDomStorageEnabled(true);

    // The frame layout is created and attached to the content view only once. Each WebView is
    // added to it at full size.
    if (layout == null) {
      layout = new FrameLayout(activity);
      activity.addContentView(layout, new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT));
      layout.setFocusable(true);
      layout.setFocusableInTouchMode(true);
    }

    layout.addView(webView, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
  }

  private void launchImpl(Uri uri, Bundle headers) {
    String url = uri.toString();
    Log.i(TAG, url);
    if (headers == null) {
      webView.loadUrl(url);
    } else {
      Map<String, String> headerMap = new HashMap<>();
      // Each header value is read with getString, so a key holding a non-string value is sent with
      // a null value.
      for (String key : headers.keySet()) {
        headerMap.put(key, headers.getString(key));
      }
      webView.loadUrl(url, headerMap);
    }

    // Set after loadUrl so that onResume skips handleResumeIntent from now on.
    urlLoaded = true;
  }

  /**
   * Starts the activity without headers, so launchImpl uses the plain loadUrl.
   */
  public static void loadURL(Context context, Uri uri) {
    Intent intent = new Intent(context, WebViewController.class);
    intent.putExtra(EXTRA_URI, uri);
    context.startActivity(intent);
  }

  /**
   * Each string entry of headers becomes one HTTP request header on the first load.
   */
  public static void loadURL(Context context, Uri uri, Bundle headers) {
    Intent intent = new Intent(context, WebViewController.class);
    intent.putExtra(EXTRA_URI, uri);
    intent.putExtra(EXTRA_HEADERS, headers);
    context.startActivity(intent);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    urlLoaded = false;
    activity = this;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        initImpl();
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        destroyImpl();
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Only the first resume after onCreate loads the intent's URI. Returning from another screen
    // keeps the current page.
    if (!urlLoaded) {
      handleResumeIntent(getIntent());
    }
  }
}
