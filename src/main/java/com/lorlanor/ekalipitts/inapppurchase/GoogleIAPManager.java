/*
 * Singleton wrapping the anjlab BillingProcessor for one Google Play product. setupOnCreate
 * creates and initializes the processor, which must happen before buyNow. When billing is ready,
 * onBillingInitialized looks for an existing purchase, and onProductPurchased handles a new one.
 * Both set the flag isProductPurchased in MyEkalipiPref and pass order id and purchase time to the
 * registered listener; setupOnDestroy releases the processor.
 */
package com.lorlanor.ekalipitts.inapppurchase;

import android.app.Activity;
import android.content.Context;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;

public class GoogleIAPManager implements BillingProcessor.IBillingHandler {
    private final static String TAG = GoogleIAPManager.class.getName();
    private static final String PRODUCT_ID = "com.ked.ekalipi.tts.call";
    private BillingProcessor bp;
    private InAppPurchaseListener inAppPurchaseListener;
    private static GoogleIAPManager  googleIAPManager;

    private GoogleIAPManager() {

    }

    public synchronized static GoogleIAPManager getInstance() {
        if (googleIAPManager == null) {
            googleIAPManager = new GoogleIAPManager();
        }
        return googleIAPManager;
    }

    public void setupOnCreate(Context context) {
        bp = new BillingProcessor(context, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
        bp.initialize();
    }


    /**
     * Dereferences bp, so setupOnCreate must have run; the result arrives through
     * onProductPurchased or onBillingError.
     */
    public void buyNow(Activity context) {

        bp.purchase(context, PRODUCT_ID, null,null);
    }


    public void setupOnDestroy() {
        if (bp != null)
            bp.release();

    }

    @Override
    public void onBillingInitialized() {
        // A non-null result means the product was bought earlier, so the stored flag and the
        // listener are updated at start-up too.
        TransactionDetails transactionDetails =  bp.getPurchaseTransactionDetails(PRODUCT_ID);
        if(transactionDetails != null ) {
            MyEkalipiPref myEkalipiPref = new MyEkalipiPref(App.getInstance().getApplicationContext());
            myEkalipiPref.setBoolValue("isProductPurchased",true);
            if(inAppPurchaseListener != null) {
                inAppPurchaseListener.onCompletePurchase(transactionDetails.purchaseInfo.purchaseData.orderId, transactionDetails.purchaseInfo.purchaseData.purchaseTime);
            }
        }

    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        MyEkalipiPref myEkalipiPref = new MyEkalipiPref(App.getInstance().getApplicationContext());
        myEkalipiPref.setBoolValue("isProductPurchased",true);

        if(inAppPurchaseListener != null) {
            inAppPurchaseListener.onCompletePurchase(details.purchaseInfo.purchaseData.orderId, details.purchaseInfo.purchaseData.purchaseTime);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Errors without a Throwable are not passed on to the listener.
        if(error != null && inAppPurchaseListener != null)
            inAppPurchaseListener.onErrorPurchase(errorCode + " " + error.getLocalizedMessage());

    }

    public InAppPurchaseListener getInAppPurchaseListener() {
        return inAppPurchaseListener;
    }

    public void setInAppPurchaseListener(InAppPurchaseListener inAppPurchaseListener) {
        this.inAppPurchaseListener = inAppPurchaseListener;
    }
}
