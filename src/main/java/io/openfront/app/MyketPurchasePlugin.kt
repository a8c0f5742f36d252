/*
 * Exposes Myket in-app billing to the web layer as a Capacitor plugin that buys a product,
 * consumes a purchase by its token and lists owned purchases. A single billing helper is built in
 * load and becomes usable only after its asynchronous setup reports success. requireHelper gates
 * every call on that state and on an attached activity. Each call kind keeps at most one pending
 * PluginCall. Consuming and listing both go through queryInventory over the fixed coin product
 * list.
 */
package io.openfront.app

import com.getcapacitor.JSArray
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin

import ir.myket.billingclient.IabHelper
import ir.myket.billingclient.util.IabException
import ir.myket.billingclient.util.IabResult
import ir.myket.billingclient.util.Inventory

@CapacitorPlugin(name = "MyketPurchase")
class MyketPurchasePlugin : Plugin() {
  /**
   * Checked together with setupComplete, because setupComplete stays true after handleOnDestroy
   * nulls the helper.
   */
  private var iabHelper: IabHelper? = null
  private var setupComplete = false

  /**
   * Each slot holds the call awaiting an async billing result and acts as a lock, so a second call
   * of the same kind is rejected.
   */
  private var pendingPurchaseCall: PluginCall? = null
  private var pendingConsumeCall: PluginCall? = null
  private var pendingQueryCall: PluginCall? = null

  override fun load() {
    super.load()
    // Myket public key (base64 RSA) used to verify purchases.
    val publicKey = "MYKET_PUBLIC_KEY_PLACEHOLDER".trim()
    // Without a key no helper exists, so every later call is rejected with connect_failed.
    if (publicKey.isEmpty()) {
      return
    }
    val helper = IabHelper(context.applicationContext, publicKey)
    iabHelper = helper
    // Calls arriving before this callback see setupComplete false and are rejected; on failure the
    // helper is disposed so they keep being rejected.
    helper.startSetup { result ->
      setupComplete = result.isSuccess
      if (!result.isSuccess) {
        iabHelper?.dispose()
        iabHelper = null
      }
    }
  }

  override fun handleOnDestroy() {
    iabHelper?.dispose()
    iabHelper = null
    super.handleOnDestroy()
  }

  /**
   * Rejects the call itself and returns null, so callers just return without settling the call
   * again.
   */
  private fun requireHelper(call: PluginCall): IabHelper? {
    val helper = iabHelper
    if (helper == null || !setupComplete) {
      call.reject("Myket billing is not configured", "connect_failed")
      return null
    }
    if (activity == null) {
      call.reject("Activity is not available", "invalid_activity")
      return null
    }
    return helper
  }

  @PluginMethod
  fun purchaseProduct(call: PluginCall) {
    val productId = call.getString("productId")?.trim()
    if (productId.isNullOrEmpty()) {
      call.reject("productId is required")
      return
    }
    val helper = requireHelper(call) ?: return
    val act = activity ?: return

    // Checked only after validation, so an invalid call never touches an in-flight purchase.
    if (pendingPurchaseCall != null) {
      call.reject("Purchase already in progress", "purchase_failed")
      return
    }
    pendingPurchaseCall = call

    try {
      helper.launchPurchaseFlow(
        act,
        productId,
        { result, purchase ->
          val pending =
            pendingPurchaseCall ?: return@launchPurchaseFlow
          // Clearing before settling lets a new purchase start and makes any later callback return
          // without settling twice.
          pendingPurchaseCall = null
          when {
            // A success result without a purchase object is still reported as a failure.
            result.isFailure || purchase == null -> {
              // -1005: purchase cancelled by the user
              val code =
                if (result.response == -1005) {
                  "canceled"
                } else {
                  "purchase_failed"
                }
              pending.reject(result.message ?: "Purchase failed", code)
            }
            else -> {
              val data = JSObject()
              data.put("purchaseToken", purchase.token)
              data.put("productId", purchase.sku)
              pending.resolve(data)
            }
          }
        },
        "",
      )
    } catch (e: IabException) {
      // The flow did not start, so the slot is freed and the call rejected directly.
      pendingPurchaseCall = null
      call.reject(e.message ?: "Purchase in progress", "purchase_failed")
    }
  }

  @PluginMethod
  fun consumePurchase(call: PluginCall) {
    val purchaseToken = call.getString("purchaseToken")?.trim()
    if (purchaseToken.isNullOrEmpty()) {
      call.reject("purchaseToken is required")
      return
    }
    val helper = requireHelper(call) ?: return

    if (pendingConsumeCall != null) {
      call.reject("Consume already in progress", "consume_failed")
      return
    }
    pendingConsumeCall = call

    // Consuming needs the purchase object, so the token is looked up by re-querying the inventory;
    // a token from a product outside COIN_SKUS is reported as not found.
    queryInventory(helper) { result, inventory ->
      if (result.isFailure || inventory == null) {
        val pending = pendingConsumeCall ?: return@queryInventory
        pendingConsumeCall = null
        pending.reject(result.message ?: "Query failed", "consume_failed")
        return@queryInventory
      }
      val purchase = inventory.getAllPurchases().firstOrNull { it.token == purchaseToken }
      if (purchase == null) {
        val pending = pendingConsumeCall ?: return@queryInventory
        pendingConsumeCall = null
        pending.reject("Purchase not found", "consume_failed")
        return@queryInventory
      }
      try {
        helper.consumeAsync(purchase) { _, consumeResult ->
          val pending = pendingConsumeCall ?: return@consumeAsync
          pendingConsumeCall = null
          if (consumeResult.isFailure) {
            pending.reject(consumeResult.message ?: "Consume failed", "consume_failed")
          } else {
            pending.resolve()
          }
        }
      } catch (e: IabException) {
        // Freeing the slot keeps a synchronous consume error from blocking all later consume
        // calls.
        val pending = pendingConsumeCall ?: return@queryInventory
        pendingConsumeCall = null
        pending.reject(e.message ?: "Consume in progress", "consume_failed")
      }
    }
  }

  @PluginMethod
  fun getPurchasedProducts(call: PluginCall) {
    val helper = requireHelper(call) ?: return

    if (pendingQueryCall != null) {
      call.reject("Query already in progress", "query_failed")
      return
    }
    pendingQueryCall = call

    queryInventory(helper) { result, inventory ->
      val pending = pendingQueryCall ?: return@queryInventory
      pendingQueryCall = null
      if (result.isFailure || inventory == null) {
        pending.reject(result.message ?: "Query failed", "query_failed")
        return@queryInventory
      }
      val purchases = JSArray()
      // Example: two owned coin purchases give a purchases array of two entries, each with its
      // token and product id; none gives an empty array.
      for (purchase in inventory.getAllPurchases()) {
        val item = JSObject()
        item.put("purchaseToken", purchase.token)
        item.put("productId", purchase.sku)
        purchases.put(item)
      }
      val data = JSObject()
      data.put("purchases", purchases)
      pending.resolve(data)
    }
  }

  private fun queryInventory(
    helper: IabHelper,
    onFinished: (IabResult, Inventory?) -> Unit,
  ) {
    try {
      // A synchronous IabException becomes a failed IabResult, so callers handle both error routes
      // in one callback.
      helper.queryInventoryAsync(false, COIN_SKUS) { result, inventory ->
        onFinished(result, inventory)
      }
    } catch (e: IabException) {
      // -1008: unknown billing error
      onFinished(
        IabResult(-1008, e.message ?: "Query failed"),
        null,
      )
    }
  }

  companion object {
    private val COIN_SKUS = listOf("coin10k", "coin100k", "coin1M", "coin3M")
  }
}
