package app.elvitro.pos;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import app.elvitro.pos.plugins.POSPaymentPlugin;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The app's own plugin is registered before the bridge is built, so the web layer reaches it
        // as POSPayment.
        registerPlugin(POSPaymentPlugin.class);

        // The base class must create the window and web bridge first; the colour and flag changes
        // below act on that window.
        super.onCreate(savedInstanceState);
        
        // Define a cor da Status Bar e Navigation Bar para Dark (#09090b)
        int darkColor = Color.parseColor("#09090b");
        // The same dark colour is reused for both bars so they match the app background.
        getWindow().setStatusBarColor(darkColor);
        getWindow().setNavigationBarColor(darkColor); // Adiciona cor à barra de navegação (inferior)
        
        // Força ícones claros (desativa SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        
        // Limpa flag de Light Status Bar (SYSTEM_UI_FLAG_LIGHT_STATUS_BAR = 0x2000)
        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        
        // Se for Android 8 (Oreo) ou superior, limpa flag de Light Navigation Bar (SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR = 0x00000010)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        
        // Clearing both light flags keeps bar icons light, which stay readable on the dark bars
        // set above.
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
