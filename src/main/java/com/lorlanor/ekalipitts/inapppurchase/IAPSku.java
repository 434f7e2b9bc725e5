/*
 * Holds the Amazon product SKUs. getAmazonListSku returns a new set of both on each call, which
 * AmazonIAPManager sends when requesting product data.
 */
package com.lorlanor.ekalipitts.inapppurchase;

import java.util.HashSet;
import java.util.Set;

public class IAPSku {
    public interface AmazonSku {
        String ECA001 = "ECA001";
        String ECA002 = "ECA002";

    };

    public static Set<String> getAmazonListSku() {
        final Set<String> productSkus = new HashSet<String>();
        productSkus.add(IAPSku.AmazonSku.ECA001);
        productSkus.add(IAPSku.AmazonSku.ECA002);
        return productSkus;
    }


}
