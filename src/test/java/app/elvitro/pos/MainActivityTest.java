/*
 * Starts MainActivity under Robolectric and checks that its Capacitor bridge registers the
 * POSPayment plugin. It also checks that the status and navigation bars share one dark colour with
 * both light-bar flags cleared, so the bar icons draw light. The plugin tests reuse the start
 * helper to get a fully set-up activity.
 */
package app.elvitro.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Starts MainActivity as Android does, on a host with a WebView, as every device has. */
    public static MainActivity start() {
        // Capacitor reads the WebView package's version at start.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.6099.230";
        // The shadow's WebView package has to be set before the activity is built, because setup
        // runs onCreate and the bridge starts there.
        ShadowWebView.setCurrentWebViewPackage(webView);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startsTheBridgeWithPOSPaymentAndDarkBarsWithLightIcons() {
        MainActivity activity = start();

        assertNotNull(activity.getBridge().getPlugin("POSPayment"));
        Window window = activity.getWindow();
        assertEquals(Color.parseColor("#09090b"), window.getStatusBarColor());
        assertEquals(Color.parseColor("#09090b"), window.getNavigationBarColor());
        // Masking with both light-bar flags and expecting zero means neither flag is set, since
        // either flag alone would leave a non-zero result.
        assertEquals(0, window.getDecorView().getSystemUiVisibility()
                & (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR));
    }
}
