/*
 * Registers the Myket purchase plugin with the given Capacitor bridge activity.
 */
package io.openfront.app

import com.getcapacitor.BridgeActivity

object BillingPlugins {
  @JvmStatic
  fun register(activity: BridgeActivity) {
    activity.registerPlugin(MyketPurchasePlugin::class.java)
  }
}
