/*
 * Describes one purchasable product without setters; the nested Builder assembles it, and the
 * private constructor copies each field. The three price fields are set together through
 * setPricing: original price, current price and a preformatted display text. Any field not set on
 * the Builder keeps its Java default, so strings are null, prices 0.0 and available false.
 */
package com.cs.glive.common.level;

public class PaymentProduct {

    private String productId;
    private String name;
    private String currency;
    private String description;
    private String imageUrl;
    private String category;
    /**
     * Amounts are doubles, so a value such as 0.1 is not exact; priceText carries the display form
     * separately.
     */
    private double originalPrice;
    private double price;
    private String priceText;
    private String extra;
    private boolean available;

    /**
     * Private, so Builder.build() is the only way to get an instance; the values are copied once,
     * here.
     */
    private PaymentProduct(Builder builder) {
        productId = builder.productId;
        name = builder.name;
        currency = builder.currency;
        description = builder.description;
        imageUrl = builder.imageUrl;
        category = builder.category;
        price = builder.price;
        originalPrice = builder.originalPrice;
        priceText = builder.priceText;
        extra = builder.extra;
        available = builder.available;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCategory() {
        return category;
    }

    public double getPrice() {
        return price;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public String getPriceText() {
        return priceText;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isAvailable() {
        return available;
    }

    public static class Builder {

        private String productId;
        private String name;
        private String currency;
        private String description;
        private String imageUrl;
        private String category;
        private double originalPrice;
        private double price;
        private String priceText;
        private String extra;
        private boolean available;

        /**
         * Public no-arg constructor; every field starts at its Java default.
         */
        public Builder() {

        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }


        /**
         * Sets all three price values in one call and stores them as given, unchecked. For
         * example, setPricing(9.99, 4.99, "$4.99") makes getOriginalPrice 9.99, getPrice 4.99 and
         * getPriceText "$4.99".
         */
        public Builder setPricing(double originalPrice, double price, String priceText) {
            this.originalPrice = originalPrice;
            this.price = price;
            this.priceText = priceText;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        /**
         * A product built without calling this reports isAvailable() as false.
         */
        public Builder setAvailable(boolean available) {
            this.available = available;
            return this;
        }

        /**
         * Each call creates a new product from the builder's current state, so one Builder can
         * produce several variants.
         */
        public PaymentProduct build() {
            return new PaymentProduct(this);
        }
    }

}
