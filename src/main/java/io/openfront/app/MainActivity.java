/*
 * Starts the Capacitor app, registering the microphone-permission plugin and the plugins added by
 * BillingPlugins.register before super.onCreate builds the bridge.
 */
package io.openfront.app;

import android.os.Bundle;
import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        registerPlugin(VoicePermissionsPlugin.class);
        BillingPlugins.register(this);
        super.onCreate(savedInstanceState);
    }
}
