/*
 * Opens an authorize URI in the in-app browser and hands the resulting callback intent to
 * AuthProvider. authenticate starts the activity with the URI as an extra. Each onResume passes
 * the current intent to handleResumeIntent. The first pass launches the browser. A later pass,
 * after onNewIntent has swapped in the callback intent, delivers that intent and finishes.
 * intentLaunched is kept in the saved state, so a recreated instance waits for the callback
 * instead of launching again.
 */
package games.h365.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import games.h365.sdk.appbrowser.AppBrowser;
import games.h365.sdk.appbrowser.AppBrowserHelper;
import games.h365.sdk.auth.AuthProvider;

public class AuthenticationActivity extends Activity {
  public static final String CALLBACK_PATH = "auth";
  private static final String EXTRA_AUTHORIZE_URI = "games.platform.sdk.activity.EXTRA_AUTHORIZE_URI";
  private static final String EXTRA_INTENT_LAUNCHED = "games.platform.sdk.activity.EXTRA_INTENT_LAUNCHED";
  private static final String TAG = "AuthenticationActivity";
  private AppBrowser appBrowser;
  private boolean authenticationDelivered = false;
  private boolean intentLaunched;

  public static void authenticate(Context context, Uri authorizeUri) {
    Intent intent = new Intent(context, AuthenticationActivity.class);
    intent.putExtra(EXTRA_AUTHORIZE_URI, authorizeUri);
    // CLEAR_TOP removes any activities above an existing instance, so that instance is brought
    // back rather than stacked under them.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
  }

  private void deliverAuthentication(Intent resultIntent) {
    authenticationDelivered = true;
    AuthProvider.deliverAuthentication(resultIntent);
  }

  /**
   * There are three cases. Nothing launched and no extras: finish. Nothing launched with a usable
   * URI: launch. Already launched: deliver the current intent once and finish.
   */
  private void handleResumeIntent(Intent resumeIntent) {
    Bundle extras = resumeIntent.getExtras();
    if (intentLaunched || extras != null) {
      if (!intentLaunched) {
        // Get the authorize URI
        Uri authorizeUri = extras.getParcelable(EXTRA_AUTHORIZE_URI);
        if (authorizeUri == null || authorizeUri.equals(Uri.EMPTY)) {
          finish();
          return;
        }

        intentLaunched = true;
        launchAuthentication(authorizeUri);
      } else {
        // Delivery happens at most once per instance, even if onResume runs again before finish
        // takes effect.
        if (authenticationDelivered)
          return;
        deliverAuthentication(resumeIntent);
        finish();
      }
    } else {
      finish();
    }
  }

  private void launchAuthentication(Uri authorizeUri) {
    appBrowser = AppBrowserHelper.getAppBrowser(this);
    appBrowser.launchUrl(authorizeUri);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restoring this flag stops a recreated activity from reopening the browser while the user is
    // still signing in.
    if (savedInstanceState != null) {
      intentLaunched = savedInstanceState.getBoolean(EXTRA_INTENT_LAUNCHED, false);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (appBrowser != null) {
      appBrowser.destroy();
      appBrowser = null;
    }
  }

  @Override
  protected void onNewIntent(Intent newIntent) {
    super.onNewIntent(newIntent);
    setIntent(newIntent);
  }

  @Override
  protected void onResume() {
    super.onResume();
    handleResumeIntent(getIntent());
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean(EXTRA_INTENT_LAUNCHED, intentLaunched);
  }

}
