// Stand-in for Myket's billing client (no registry serves it): a store that answers unpaid unless a
// test has called setNextPurchasePaid(true).
package ir.myket.billingclient;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import ir.myket.billingclient.util.IabException;
import ir.myket.billingclient.util.IabResult;
import ir.myket.billingclient.util.Inventory;
import ir.myket.billingclient.util.Purchase;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    private static boolean nextPurchasePaid;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Purchase> owned = new ArrayList<>();
    private boolean asyncInProgress;
    private boolean disposed;

    /**
     * Both arguments are ignored here, whereas the store's client keeps the key to check purchase
     * signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {}

    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        answer(() -> listener.onIabSetupFinished(new IabResult(0, "Set up")));
    }

    public void dispose() {
        disposed = true;
    }

    public void launchPurchaseFlow(Activity act, String sku, OnIabPurchaseFinishedListener listener, String extraData)
            throws IabException {
        startAsync("launchPurchaseFlow");
        // The outcome comes from setNextPurchasePaid, read once and reset to unpaid, and the
        // activity is unused; the real client opens the store's purchase screen from that activity
        // and reports the user's choice.
        boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        answerAsync(() -> {
            if (!paid) {
                listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled"), null);
                return;
            }
            Purchase purchase = new Purchase(sku, UUID.randomUUID().toString());
            owned.add(purchase);
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        });
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabException {
        startAsync("consume");
        answerAsync(() -> listener.onConsumeFinished(purchase,
                owned.remove(purchase) ? new IabResult(0, "Consumed") : new IabResult(8, "Item not owned")));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            QueryInventoryFinishedListener listener) throws IabException {
        startAsync("refresh inventory");
        answerAsync(() -> {
            List<Purchase> purchases = new ArrayList<>();
            for (Purchase purchase : owned) {
                if (moreSkus.contains(purchase.getSku())) {
                    purchases.add(purchase);
                }
            }
            listener.onQueryInventoryFinished(new IabResult(0, "Queried"), new Inventory(purchases));
        });
    }

    private void startAsync(String operation) throws IabException {
        if (asyncInProgress) {
            throw new IabException("Can't start " + operation + ": another async operation is in progress");
        }
        asyncInProgress = true;
    }

    private void answerAsync(Runnable answer) {
        answer(() -> {
            asyncInProgress = false;
            answer.run();
        });
    }

    private void answer(Runnable answer) {
        mainHandler.post(() -> {
            if (!disposed) {
                answer.run();
            }
        });
    }
}
