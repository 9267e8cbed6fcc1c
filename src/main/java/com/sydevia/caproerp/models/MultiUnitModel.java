/*
 * Serializable record of one unit for a product, holding ids, names, barcode, currency, quantity,
 * cost and price. toString leaves out isDefault, barcode and currencyCode.
 */
package com.sydevia.caproerp.models;

import java.io.Serializable;

public class MultiUnitModel implements Serializable {

    /**
     * isDefault is a long, not a boolean.
     */
    public long multiUnitId, productId, unitTypeId, isDefault;
    public String productName, unitTypeName, barcode, currencyCode;
    public double quantity, cost, price;

    @Override
    public String toString() {
        return "MultiUnitModel{" +
                "multiUnitId=" + multiUnitId +
                ", productId=" + productId +
                ", unitTypeId=" + unitTypeId +
                ", productName='" + productName + '\'' +
                ", unitTypeName='" + unitTypeName + '\'' +
                ", quantity=" + quantity +
                ", cost=" + cost +
                ", price=" + price +
                '}';
    }
}
