/*
 * Maps each supported in-app market to its string id, a factory class name and whether it supports
 * inventory, and resolves an id back to its constant.
 */
package com.milevo.mobill.api.core;

import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;

public enum InAppMarket {

    /**
     * Only TEST has the inventory flag set false.
     */
    TEST("TEST", "com.milevo.mobill.api.local.LocalInAppHandlerFactory", false),
    GG("GG", "com.milevo.mobill.api.google.GoogleInAppHandlerFactory", true),
    TS("TS", "com.milevo.mobill.api.tstore.TStoreInAppHandlerFactory", true),
    ONGATE("ONGATE", "com.milevo.mobill.api.ongate.OnGateInAppHandlerFactory", true);

    private String marketId;
    private String className;
    private boolean isSupportedInventory;

    private InAppMarket(String marketId, String className, boolean isSupportedInventory) {
        this.marketId = marketId;
        this.className = className;
        this.isSupportedInventory = isSupportedInventory;
    }

    public String getMarketId() {
        return marketId;
    }

    /**
     * Package-private, so only code in this package can read the factory class name.
     */
    String getClassName() {
        return className;
    }

    public boolean isSupportedInventory() {
        return isSupportedInventory;
    }

    /**
     * The match is exact and case-sensitive, so "gg" fails while "GG" returns GG. A null id throws
     * NullPointerException, and an unknown id throws UNSUPPORTED_MARKET.
     */
    public static InAppMarket getValue(String marketId) {
        for (InAppMarket ma : InAppMarket.values()) {
            if (marketId.equals(ma.getMarketId())) {
                return ma;
            }
        }
        throw new InAppRuntimeException(InAppExceptionType.UNSUPPORTED_MARKET, marketId);
    }

}
