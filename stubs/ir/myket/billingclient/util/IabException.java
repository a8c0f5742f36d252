// Stand-in for Myket's billing client: thrown when a billing call can't start.
package ir.myket.billingclient.util;

public class IabException extends Exception {
    public IabException(String message) {
        super(message);
    }
}
