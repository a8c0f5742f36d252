/*
 * Boots MainActivity under Robolectric and acts as the web page. send posts a JSON message to the
 * bridge's androidBridge interface and waits for the plugin thread. answer steps the main looper
 * until Capacitor evaluates JavaScript that carries that callback id, and call chains the two.
 * Plugin methods run on the bridge's own thread, so waitForPlugins is called after each step that
 * may hand it work.
 */
package io.openfront.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import com.getcapacitor.MessageHandler;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** Starts MainActivity and talks to its plugins the way the web app does, through "androidBridge". */
class WebApp {
    final MainActivity activity;
    private final ShadowWebView webView;
    private final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
    private int lastCallbackId;

    WebApp() {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0";
        // Set before the activity is built, so the bridge, which is created during setup(), gets a
        // WebView package from the shadow.
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = shadowOf(activity.getBridge().getWebView());
        // Runs the work that setup() queued on the main looper, so the bridge is ready before the
        // first send.
        mainLooper.idle();
    }

    /** Sends a call as JavaScript does and returns its callback id once the plugin method has run. */
    String send(String plugin, String method, String options) throws Exception {
        // The pre-increment starts ids at "1" and keeps them unique within this WebApp, which
        // answer relies on to pick the right reply.
        String id = String.valueOf(++lastCallbackId);
        ((MessageHandler) webView.getJavascriptInterface("androidBridge")).postMessage(
                "{\"type\":\"message\",\"callbackId\":\"" + id + "\",\"pluginId\":\"" + plugin
                        + "\",\"methodName\":\"" + method + "\",\"options\":" + options + "}");
        // postMessage only hands the call on; waiting lets the plugin method finish on the bridge
        // thread before the id is returned.
        waitForPlugins();
        return id;
    }

    /** The answer Capacitor sends to window.Capacitor.fromNative for the call, or null when none comes. */
    JSONObject answer(String id) throws Exception {
        while (true) {
            String js = webView.getLastEvaluatedJavascript();
            if (js != null && js.contains("\"callbackId\":\"" + id + "\"")) {
                // The reply is a single-argument call to window.Capacitor.fromNative, so the JSON
                // is the text between the first '(' and the final character.
                return new JSONObject(js.substring(js.indexOf('(') + 1, js.length() - 1));
            }
            // An idle looper with no reply means the call is still pending, as with an open
            // permission prompt.
            if (mainLooper.isIdle()) {
                return null;
            }
            // Runs one task at a time and then drains the plugin thread, since a main-thread task
            // such as a billing callback may hand further work to the plugin.
            mainLooper.runOneTask();
            waitForPlugins();
        }
    }

    JSONObject call(String plugin, String method, String options) throws Exception {
        return answer(send(plugin, method, options));
    }

    private void waitForPlugins() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The plugin thread runs its tasks in order, so this countdown runs only after all work
        // queued before it.
        activity.getBridge().execute(done::countDown);
        // The ten-second bound makes a hung plugin fail the test instead of blocking it.
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("plugin thread did not finish");
        }
    }
}
