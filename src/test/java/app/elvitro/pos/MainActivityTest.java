package app.elvitro.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.Window;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void installWebView() {
        // Capacitor reads the WebView package's version at start, as every device has one.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.6099.230";
        ShadowWebView.setCurrentWebViewPackage(webView);
    }

    @Test
    public void startsTheBridgeWithDarkBarsAndLightIcons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.getBridge());
        Window window = activity.getWindow();
        assertEquals(Color.parseColor("#09090b"), window.getStatusBarColor());
        assertEquals(Color.parseColor("#09090b"), window.getNavigationBarColor());
        assertEquals(0, window.getDecorView().getSystemUiVisibility() & (0x2000 | 0x10));
    }
}
