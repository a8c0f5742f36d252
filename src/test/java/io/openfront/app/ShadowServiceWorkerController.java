/*
 * Robolectric shadow that makes ServiceWorkerController.getInstance return a controller whose
 * settings are null and which drops any client it is given, so the bridge can start in tests.
 */
package io.openfront.app;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's WebView service workers, which Robolectric lacks; the bridge only hands them its client. */
@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {
    @Implementation
    protected static ServiceWorkerController getInstance() {
        // A new controller is made on every call, so nothing is kept between getInstance calls.
        return new ServiceWorkerController() {
            @Override
            public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
                return null;
            }

            @Override
            public void setServiceWorkerClient(ServiceWorkerClient client) {}
        };
    }
}
