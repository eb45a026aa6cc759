/*
 * Purchase record that is assembled through Builder and serialized to JSON in two shapes. build()
 * fills in defaults: the current time when no date was given, "USD" for hard items without a
 * currency code, and the user id from the profile or the string "null". toJson produces a map of
 * string values, while toPluginJson produces numeric codes through PluginJson. Package-private
 * setters let code in the same package attach action and test tokens and discount data after the
 * object is built.
 */
package com.veldetix.sdk.iap;

import com.veldetix.ads.AFUserProfile;
import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AFPurchase {

    public enum DiscountType {

        DISCOUNTED_TYPE_NONE(0),
        DISCOUNTED_TYPE_PRICE(1),
        DISCOUNT_TYPE_RATE(2);

        /**
         * Returns null for any code outside 0–2, so callers must handle a missing value.
         */
        public static DiscountType fromInteger(int value) {
            switch (value) {
                case 0:
                    return DISCOUNTED_TYPE_NONE;
                case 1:
                    return DISCOUNTED_TYPE_PRICE;
                case 2:
                    return DISCOUNT_TYPE_RATE;
            }
            return null;
        }

        private int type;

        private DiscountType(int val) {
            this.type = val;
        }

        public int getType() {
            return this.type;
        }
    }

    /**
     * Gson uses these capitalized field names as the JSON keys, so renaming a field changes the
     * plugin output.
     */
    public static class PluginJson {
        public int PurchaseType;
        public String ItemId;
        public String ItemName;
        public String CurrencyCode;
        public double Price;
        public int PromotionDiscountType;
        public double PromotionDiscountRate;
        public String UserId;
    }

    public static final String CURRENCY_CODE_USD = "USD";

    /**
     * The deprecated constants share codes with the current ones (ACTUAL_ITEM 1, VIRTUAL_ITEM 2).
     * fromInteger returns HARD_ITEM or SOFT_ITEM, so converting ACTUAL_ITEM to its code and back
     * yields HARD_ITEM, and any other code yields null.
     */
    public enum Type {
        @Deprecated
        ACTUAL_ITEM(1),
        @Deprecated
        VIRTUAL_ITEM(2),
        HARD_ITEM(1),
        SOFT_ITEM(2);

        public static Type fromInteger(int value) {
            switch (value) {
                case 1:
                    return HARD_ITEM;
                case 2:
                    return SOFT_ITEM;
            }
            return null;
        }

        private int type;

        private Type(int val) {
            this.type = val;
        }

        public int getType() {
            return this.type;
        }
    }

    public static class Builder {

        /**
         * A builder owns a single instance: build() returns that same object each time, so setter
         * calls made after build() change a purchase that has already been returned.
         */
        private AFPurchase purchase = null;

        public Builder(Type type) {
            this.purchase = new AFPurchase(type);
        }

        public AFPurchase build() {

            // The flag is recorded before the date is defaulted, so it is true only when
            // setPurchaseDate supplied a non-null date.
            this.purchase.isUserSetPurchaseTime = this.purchase.purchaseDate != null;
            if (!this.purchase.isUserSetPurchaseTime) {
                this.purchase.purchaseDate = new Date();
            }

            // ACTUAL_ITEM and HARD_ITEM are distinct constants despite sharing code 1, so both
            // must be checked. A null or empty code becomes "USD", while soft items keep whatever
            // was set, including null.
            if (this.purchase.currencyType == Type.ACTUAL_ITEM
                    || this.purchase.currencyType == Type.HARD_ITEM) {
                if (this.purchase.currencyCode == null || this.purchase.currencyCode.length() == 0) {
                    this.purchase.currencyCode = CURRENCY_CODE_USD;
                }
            }

            // Read at build time, not when the builder is created; a missing id becomes the
            // literal string "null", so userId is never null after build.
            if (AFUserProfile.getInstance().getUserId() != null)
                this.purchase.userId = AFUserProfile.getInstance().getUserId();
            else
                this.purchase.userId = "null";

            return this.purchase;
        }

        public Builder setCurrencyCode(String arg) {
            this.purchase.currencyCode = arg;
            return this;
        }

        public Builder setItemId(String arg) {
            this.purchase.itemId = arg;
            return this;
        }

        public Builder setItemName(String arg) {
            this.purchase.itemName = arg;
            return this;
        }

        public Builder setPrice(double arg) {
            this.purchase.price = arg;
            return this;
        }

        public Builder setPurchaseDate(Date arg) {
            this.purchase.purchaseDate = arg;
            return this;
        }

        /**
         * Calling this again overwrites the same three keys, and null arguments are stored as null
         * values.
         */
        public Builder setReceipt(String orderId, String receiptData, String signature) {
            if (this.purchase.receiptMap == null) {
                this.purchase.receiptMap = new HashMap<String, String>();
            }

            this.purchase.receiptMap.put("order_id", orderId);
            this.purchase.receiptMap.put("receipt_data", receiptData);
            this.purchase.receiptMap.put("signature", signature);
            return this;
        }
    }

    private String actionToken;
    private double discountRate = 0;
    private DiscountType discountType = DiscountType.DISCOUNTED_TYPE_NONE;
    private String testToken;
    /**
     * Starts empty, so without setReceipt getReceipt yields "{}".
     */
    private HashMap<String, String> receiptMap = new HashMap<String, String>();

    private Type currencyType;
    private String currencyCode;
    private String itemId;
    private String itemName;
    private double price;
    private Date purchaseDate;
    private String userId;

    boolean isUserSetPurchaseTime;

    private AFPurchase(Type currencyType) {
        this.currencyType = currencyType;
    }

    public String getActionToken() {
        return this.actionToken;
    }

    public String getCurrencyCode() {
        return this.currencyCode;
    }

    public Type getCurrencyType() {
        return this.currencyType;
    }

    public double getDiscountRate() {
        return this.discountRate;
    }

    public DiscountType getDiscountType() {
        return this.discountType;
    }

    public String getItemId() {
        return this.itemId;
    }

    public String getItemName() {
        return this.itemName;
    }

    public double getPrice() {
        return this.price;
    }

    public Date getPurchaseDate() {
        return this.purchaseDate;
    }

    /**
     * Falls back to "{}" if Gson throws. After setReceipt("A", "B", "C") it yields an object with
     * the keys order_id, receipt_data and signature.
     */
    public String getReceipt() {

        String json = "{}";
        try {
            Gson gson = new Gson();
            json = gson.toJson(receiptMap);
        } catch (Exception e) {
        }
        return json;
    }

    public String getTestToken() {
        return this.testToken;
    }

    public String getUserId() {
        return this.userId;
    }

    void setActionToken(String arg) {
        this.actionToken = arg;
    }

    void setDiscountRate(double arg) {
        this.discountRate = arg;
    }

    void setDiscountType(DiscountType arg) {
        this.discountType = arg;
    }

    void setTestToken(String arg) {
        this.testToken = arg;
    }

    /**
     * Every value is a string. Price goes through Double.toString (4.99 becomes "4.99", 5 becomes
     * "5.0"), the date through Date.toString, and the receipt is embedded as an escaped JSON
     * string. The type is the enum name, such as "HARD_ITEM". purchaseDate must be non-null, which
     * build() guarantees.
     */
    public String toJson() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("type", this.currencyType.toString());
        map.put("itemId", this.itemId);
        map.put("itemName", this.itemName);
        map.put("currencyCode", this.currencyCode);
        map.put("price", Double.toString(this.price));
        map.put("purchaseDate", this.purchaseDate.toString());
        map.put("receipt", this.getReceipt());
        map.put("actionToken", this.getActionToken());
        map.put("testToken", this.getTestToken());
        map.put("userId", this.userId);

        String json = "{}";
        try {
            Gson gson = new Gson();
            json = gson.toJson(map);
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Unlike toJson, this uses numeric codes and includes the discount data, but leaves out the
     * date, receipt and tokens. ACTUAL_ITEM gives PurchaseType 1, the same as HARD_ITEM, and the
     * discount type defaults to 0.
     */
    public String toPluginJson() {

        PluginJson o = new PluginJson();
        o.PurchaseType = this.currencyType.getType();
        o.ItemId = this.itemId;
        o.ItemName = this.itemName;
        o.CurrencyCode = this.currencyCode;
        o.Price = this.price;
        o.PromotionDiscountType = this.discountType.getType();
        o.PromotionDiscountRate = this.discountRate;
        o.UserId = this.userId;

        String json = "{}";
        try {
            Gson gson = new Gson();
            json = gson.toJson(o);
        } catch (Exception e) {
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson();
    }
}
