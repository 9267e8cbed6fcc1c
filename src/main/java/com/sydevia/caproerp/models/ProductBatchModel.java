/*
 * Serializable record of one product batch, holding its code, product, timestamps and before and
 * after prices.
 */
package com.sydevia.caproerp.models;

import java.io.Serializable;

public class ProductBatchModel implements Serializable {
    public long productBatchId, productId;
    public String productBatchCode, productName, currencyCode, addedDateTime, updatedDateTime;
    public double beforePrice, afterPrice;
}
