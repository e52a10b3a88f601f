/*
 * Shows a URL in a WebView inside an AlertDialog whose "back to game" button stays disabled for
 * closeButtonDelay milliseconds. When isNeedDomContentLoaded is set, the dialog appears only once
 * page script calls sdkOverlayWebView.domContentLoadedCallback. Otherwise it appears right after
 * loading starts. The isLaunched and isOverlayShowed flags limit each instance to one load and one
 * dialog. destroy flushes cookies, tears down the WebView and then calls the close callback.
 */
package games.h365.sdk.appbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import games.h365.sdk.CloseCallback;
import games.h365.sdk.R;
import games.h365.sdk.util.WebViewCustomClient;
import games.h365.sdk.util.WebViewDeepLinkHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class OverlayAppBrowser implements AppBrowser {

  private static String TAG = "OverlayAppBrowser";
  private WebView webView;
  private Activity activity;
  private boolean isOpenBrowserFromUrl;
  private boolean isNeedDomContentLoaded;
  /**
   * Delay in milliseconds before the dialog can be closed. At 0, the button is enabled on the next
   * pass of the handler's looper.
   */
  private int closeButtonDelay = 0;
  public OverlayAppBrowser(Activity context, int closeButtonDelay, boolean isOpenBrowserFromUrl,
      boolean isNeedDomContentLoaded, CloseCallback closeActionCallback) {
    activity = context;
    this.closeButtonDelay = closeButtonDelay;
    this.isOpenBrowserFromUrl = isOpenBrowserFromUrl;
    this.isNeedDomContentLoaded = isNeedDomContentLoaded;
    this.closeActionCallback = closeActionCallback;
  }

  public OverlayAppBrowser(Activity context, boolean isOpenBrowserFromUrl, boolean isNeedDomContentLoaded) {
    activity = context;
    this.isOpenBrowserFromUrl = isOpenBrowserFromUrl;
    this.isNeedDomContentLoaded = isNeedDomContentLoaded;
    this.closeActionCallback = null;
  }

  /**
   * May be null. It is called on every closeOverlay, whether or not a WebView exists.
   */
  CloseCallback closeActionCallback;

  @Override
  public void destroy() {
    closeOverlay();
  }

  /**
   * Set by the first launchUrl call. No code here clears it, so later calls on this instance load
   * nothing.
   */
  boolean isLaunched = false;
  boolean isOverlayShowed = false;

  private void closeOverlay() {
    // runOnUiThread runs the block at once if called on the UI thread, and queues it otherwise.
    // The close callback below is called on the caller's thread either way, so it may run before
    // the WebView is gone.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Flushed before the null check, so cookies are persisted even when no WebView was ever
        // created.
        CookieManager.getInstance().flush();
        // Nothing to tear down before a launch or after an earlier destroy.
        if (webView == null)
          return;
        webView.stopLoading();
        webView.destroy();
        webView = null;
      }
    });
    if (closeActionCallback != null)
      closeActionCallback.onCallback();
  }

  private void loadInNewWebView(String url, Bundle headers) {
    // A new WebView is created for every load and replaces the field.
    webView = new WebView(activity);
    webView.setFocusable(true);
    webView.setFocusableInTouchMode(true);

    // The bridge is added only when the dialog must wait for the page. Page script reaches it as
    // the global object sdkOverlayWebView.
    if (isNeedDomContentLoaded) {
      webView.addJavascriptInterface(new OverlayWebViewJSInterface(), "sdkOverlayWebView");
    }

    WebViewDeepLinkHelper deepLinkHelper = new WebViewDeepLinkHelper(activity);
    webView.setWebViewClient(new WebViewCustomClient(deepLinkHelper, isOpenBrowserFromUrl));

    if (headers == null) {
      webView.loadUrl(url);
    } else {
      // Bundle.getString gives null for values that are not strings, so those headers are sent
      // with null values.
      Map<String, String> extraHeaders = new HashMap<>();
      Set<String> keys = headers.keySet();
      for (String key : keys) {
        extraHeaders.put(key, headers.getString(key));
      }

      webView.loadUrl(url, extraHeaders);
    }
    webSetting();
  }

  /**
   * WebView calls JavascriptInterface methods on a background thread, not the UI thread, so
   * showOverlay is posted to the UI thread.
   */
  public class OverlayWebViewJSInterface {
    @JavascriptInterface
    public void domContentLoadedCallback() {
      Log.i(TAG, "onDomContentLoadedCallback");
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showOverlay();
        }
      });

    }
  }

  private void showOverlay() {
    // Makes this method idempotent, so a repeated DOM callback cannot open a second dialog.
    if (isOverlayShowed)
      return;
    isOverlayShowed = true;

    AlertDialog.Builder overlayBuilder =
        new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
    // The WebView is reused as the dialog's content view, so it must already exist from
    // loadInNewWebView.
    overlayBuilder.setView(webView);

    overlayBuilder.setNeutralButton(activity.getString(R.string.back_to_game),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // destroy tears down the WebView and fires the close callback before the dialog is
            // dismissed.
            destroy();
            dialog.cancel();
          }
        });

    AlertDialog overlayDialog = overlayBuilder.show();
    // Back presses and outside taps are ignored until the delayed task below makes the dialog
    // cancelable again.
    overlayDialog.setCancelable(false);

    Button backButton = overlayDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
    backButton.setEnabled(false);

    // new Handler() binds to the calling thread's looper. Every call path here reaches showOverlay
    // on the UI thread.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        overlayDialog.setCancelable(true);
        backButton.setEnabled(true);
        backButton.setText(activity.getString(R.string.back_to_game));
      }
    }, closeButtonDelay);
  }

  @Override
  public void launchUrl(Uri uri) {

    if (isLaunched)
      return;
    isLaunched = true;

    String url = uri.toString();
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        loadInNewWebView(url, null);
        Log.i(TAG, "launchUrl : " + uri.toString());
        // Without the DOM signal, the dialog shows at once. Otherwise it waits for the JS
        // callback.
        if (!isNeedDomContentLoaded) {
          showOverlay();
        } else {
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
              if (!isOverlayShowed)
                launchUrl(uri);
            }
          }, 3000);
        }
      }
    });
  }

  @Override
  public void launchUrl(Uri uri, Bundle headers) {

    if (isLaunched)
      return;
    isLaunched = true;

    String url = uri.toString();
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        loadInNewWebView(url, headers);
        if (!isNeedDomContentLoaded) {
          showOverlay();
        } else {
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
              if (!isOverlayShowed)
                launchUrl(uri, headers);
            }
          }, 3000);
        }
      }
    });
  }

  /**
   * Remote WebView debugging is switched on only when the app is built debuggable. A failure to
   * read package info is ignored and leaves debugging off.
   */
  private void webSetting() {
    try {
      String pkgName = activity.getPackageName();
      int flag = activity.getPackageManager().getApplicationInfo(pkgName, 0).flags;
      if ((flag & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
        WebView.setWebContentsDebuggingEnabled(true);
      }
    } catch (Exception ex) {

    }

    WebSettings settings = webView.getSettings();
    settings.setSupportZoom(true);
    settings.setBuiltInZoomControls(true);
    settings.setDisplayZoomControls(false);

    settings.setLoadWithOverviewMode(true);
    settings.setUseWideViewPort(true);
    // JavaScript must be on for the sdkOverlayWebView bridge to be callable.
    settings.setJavaScriptEnabled(true);
    settings.setAllowUniversalAccessFromFileURLs(false);
    settings.setMediaPlaybackRequiresUserGesture(false);
    settings.setDatabaseEnabled(true);
    settings.setDomStorageEnabled(true);
  }
}
