/*
 * Tests the VoicePermissions plugin's RECORD_AUDIO check and request through WebApp. A permission
 * is granted through Robolectric's application shadow, and a prompt is answered by calling the
 * activity's onRequestPermissionsResult with the request the shadow recorded. answerPrompt drives
 * one whole request cycle, and the tests assert on the granted value that the plugin resolves.
 */
package io.openfront.app;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class VoicePermissionsTest {
    private final WebApp app = new WebApp();

    private static boolean granted(JSONObject answer) throws Exception {
        return answer.getJSONObject("data").getBoolean("granted");
    }

    private void grant() {
        // Robolectric's permission checks read this grant list; a prompt result fed to the
        // activity does not add to it.
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Opens a request, checks that it asked for RECORD_AUDIO and is still unresolved, replies with
     * result, and returns the granted value the call resolves with.
     */
    private boolean answerPrompt(int result) throws Exception {
        String id = app.send("VoicePermissions", "requestMicrophone", "{}");
        PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // answer runs every queued main-looper task first, so null means the call is still waiting
        // on the open prompt.
        assertNull(app.answer(id));
        // The grant is recorded before the callback, as the system does, so a plugin that rechecks
        // the permission sees it.
        if (result == PERMISSION_GRANTED) {
            grant();
        }
        // Passing back the prompt's own request code and permissions lets the bridge route the
        // result to this pending call.
        app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
        return granted(app.answer(id));
    }

    @Test
    public void startsWithBothPluginsAnswering() throws Exception {
        assertTrue(app.call("VoicePermissions", "checkMicrophone", "{}").getBoolean("success"));
        // A successful answer from each plugin shows that MainActivity registered both
        // VoicePermissions and MyketPurchase.
        assertTrue(app.call("MyketPurchase", "getPurchasedProducts", "{}").getBoolean("success"));
    }

    @Test
    public void checkMicrophoneFollowsThePermission() throws Exception {
        assertFalse(granted(app.call("VoicePermissions", "checkMicrophone", "{}")));
        grant();
        assertTrue(granted(app.call("VoicePermissions", "checkMicrophone", "{}")));
    }

    @Test
    public void requestMicrophoneResolvesTheUsersAnswer() throws Exception {
        assertTrue(answerPrompt(PERMISSION_GRANTED));
    }

    @Test
    public void requestMicrophoneDeniedResolvesFalse() throws Exception {
        assertFalse(answerPrompt(PERMISSION_DENIED));
    }

    @Test
    public void requestMicrophoneWhenGrantedAsksNothing() throws Exception {
        grant();
        assertTrue(granted(app.call("VoicePermissions", "requestMicrophone", "{}")));
        // This stays null only if the activity never called requestPermissions.
        assertNull(shadowOf(app.activity).getLastRequestedPermission());
    }
}
