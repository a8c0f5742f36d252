/*
 * Lets the Capacitor web layer check or request the microphone permission, with each call
 * resolving to an object holding a boolean "granted". The "microphone" alias maps to RECORD_AUDIO.
 * A request that is not yet granted goes to the system prompt, and the callback resolves the same
 * call afterwards.
 */
package io.openfront.app;

import android.Manifest;
import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

@CapacitorPlugin(
    name = "VoicePermissions",
    permissions = {
        @Permission(
            alias = "microphone",
            strings = {Manifest.permission.RECORD_AUDIO}
        )
    }
)
public class VoicePermissionsPlugin extends Plugin {
    @PluginMethod
    public void checkMicrophone(PluginCall call) {
        boolean granted = getPermissionState("microphone") == PermissionState.GRANTED;
        JSObject result = new JSObject();
        result.put("granted", granted);
        call.resolve(result);
    }

    @PluginMethod
    public void requestMicrophone(PluginCall call) {
        // Resolving early skips the system dialog when access is already held.
        if (getPermissionState("microphone") == PermissionState.GRANTED) {
            JSObject result = new JSObject();
            result.put("granted", true);
            call.resolve(result);
            return;
        }

        // The last argument must match the callback method's name, since Capacitor looks it up by
        // that string.
        requestPermissionForAlias("microphone", call, "microphonePermsCallback");
    }

    @PermissionCallback
    private void microphonePermsCallback(PluginCall call) {
        // Any state other than GRANTED, such as denied, yields false.
        boolean granted = getPermissionState("microphone") == PermissionState.GRANTED;
        JSObject result = new JSObject();
        result.put("granted", granted);
        call.resolve(result);
    }
}
