// Stand-in for the Trialy trial-licence client (not served by any registry).
package io.trialy.library;

/**
 * Stand-in for the Trialy library's result callback (the library is not served by any
 * registry): gets the trial status code (see the STATUS_ constants of {@link Trialy}), the
 * milliseconds left in the trial and the SKU asked about.
 */
public interface TrialyCallback {

    void onResult(int status, long timeRemaining, String sku);
}
