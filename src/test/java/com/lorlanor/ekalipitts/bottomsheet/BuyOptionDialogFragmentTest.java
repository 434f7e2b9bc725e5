/*
 * Drives the dashboard's buy sheet from each button to the purchase it starts. A Robolectric
 * shadow of PurchasingService records every SKU passed to purchase and then runs the real method,
 * so the test can see which in-app purchase each button requested. tap opens the sheet, clicks one
 * of its buttons and asserts that the sheet is gone. checkoutTitle goes further and follows the
 * started intent into CCavenuPurchaseActivity, returning its title text.
 */
package com.lorlanor.ekalipitts.bottomsheet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.RequestId;
import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.ui.CCavenuPurchaseActivity;
import com.lorlanor.ekalipitts.ui.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/** Job 15: the buy sheet opened from the dashboard starts each purchase path. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BuyOptionDialogFragmentTest.RecordingPurchases.class)
public class BuyOptionDialogFragmentTest {

    /** Notes the SKU of each purchase, then lets the Amazon stand-in answer. */
    @Implements(PurchasingService.class)
    public static class RecordingPurchases {
        /**
         * Static because Robolectric calls the static shadow method; the list is shared across
         * tests, so the test clears it first.
         */
        static final List<String> skus = new ArrayList<>();

        @Implementation
        protected static RequestId purchase(String sku) {
            skus.add(sku);
            // Shadow.directlyOn calls the unshadowed PurchasingService.purchase, so the library's
            // own code still runs and its RequestId is returned to the app.
            return Shadow.directlyOn(PurchasingService.class, "purchase", ClassParameter.from(String.class, sku));
        }
    }

    private DashboardActivity dashboard;

    /**
     * Each call opens a new sheet. The looper is idled after opening so the fragment transaction
     * commits and findFragmentByTag finds the sheet, and again after the click so the dismissal
     * commits before the null check.
     */
    private void tap(int buttonId) {
        dashboard.findViewById(R.id.button_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BuyOptionDialogFragment sheet = (BuyOptionDialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("buyOption");
        sheet.getView().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag("buyOption"));
    }

    private String checkoutTitle(int buttonId) {
        tap(buttonId);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(CCavenuPurchaseActivity.class.getName(), intent.getComponent().getClassName());
        // The checkout is built from the same intent the dashboard started, so its title reflects
        // the extras the sheet put there.
        CCavenuPurchaseActivity checkout = Robolectric.buildActivity(CCavenuPurchaseActivity.class, intent).setup().get();
        return ((TextView) checkout.findViewById(R.id.typeOfECA)).getText().toString();
    }

    @Test
    public void eachButtonClosesTheSheetAndStartsItsPurchase() {
        RecordingPurchases.skus.clear();
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        tap(R.id.buyEcaBasic);
        tap(R.id.buyEcaWithBoseAr);
        // The basic button requests ECA002 and the AR button ECA001, in the order the buttons were
        // tapped.
        assertEquals(List.of("ECA002", "ECA001"), RecordingPurchases.skus);
        assertEquals("Checkout ECA basic", checkoutTitle(R.id.buyEcaBasicCcavenue));
        assertEquals("Checkout ECA With Bose AR Feature", checkoutTitle(R.id.buyEcaWithBoseArCcavenue));
        tap(R.id.alreadyBrought);
        // The already-bought button closes the sheet without starting an activity or a purchase,
        // so the SKU count stays at two.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertEquals(2, RecordingPurchases.skus.size());
    }
}
