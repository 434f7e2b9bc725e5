// Stand-in for the Amazon Appstore IAP SDK (not served by any registry).
package com.amazon.device.iap.model;

/**
 * Stand-in for an Amazon IAP catalogue item (the Amazon Appstore SDK is not served by any
 * registry).
 */
public final class Product {

    private final String sku;
    private final ProductType productType;
    private final String title;
    private final String description;
    private final String price;

    public Product(String sku, ProductType productType, String title, String description, String price) {
        this.sku = sku;
        this.productType = productType;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** Display price, with currency. */
    public String getPrice() {
        return price;
    }
}
