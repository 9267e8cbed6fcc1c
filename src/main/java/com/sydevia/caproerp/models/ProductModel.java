/*
 * Holds one product and its line-level figures: identifiers, display strings, stock, prices, tax
 * and discount amounts, totals, a list of unit variants and per-user temporary values. Fields are
 * public and set directly by callers; no method here computes or checks any of them. Identity
 * rests on productId alone: equals compares only that field and hashCode returns one fixed value,
 * so list and hash lookups match products by id whatever their other fields hold.
 */
package com.sydevia.caproerp.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Serializable, so Java serialization writes every field, including each element of
 * multiUnitsList; it fails at runtime if an element's class is not serializable.
 */
public class ProductModel implements Serializable {
    public long productId;
    public long categoryId;
    public long brandId;
    public long unitTypeId;
    public long statusId;
    public long taxInclude;
    public long haveTax;
    public long isMultiUnit;
    public long selectedMultiUnitId;
    public String productName;
    public String productNameLocal;
    public String productCode;
    public String description;
    public String imageUrl;
    public String nImageUrl;
    public String currencyCode;
    public String barcode;
    public String categoryName;
    public String brandName;
    public String unitTypeName;
    public String unitTypeShortName;
    public String expireDate;
    public String productType;
    public String hsnSacCode;
    public String serialNo;
    public String discountType;
    public String entityType;
    public double stock;
    public double openingStock;
    public double piecesCount;
    public double quantity;
    public double mrp;
    public double buyPrice;
    public double exactPrice;
    public double price;
    public double tax;
    public double discount;
    public double priceTotal;
    public double taxTotal;
    public double buyPriceTotal;
    public double discountTotal;
    public double discountValue;
    public double taxPercentage;
    public double netTotal;
    public double subTotal;
    /**
     * Starts as an empty list rather than null, so callers can add to it or iterate it without a
     * null check; a product with no unit variants has size 0.
     */
    public List<MultiUnitModel> multiUnitsList = new ArrayList<>();

    //temp data
    public double tempStockUserWise;
    public double tempSalePriceUserWise;
    public double tempPurchasePriceUserWise;
    public double tempPartyPrice;

    public ProductModel() {

    }

    /**
     * Matches on productId only: two instances with productId 7 are equal even if one has quantity
     * 2 and price 10.5 and the other quantity 5, so List.contains or indexOf finds a line by its
     * id. A null or non-ProductModel argument fails instanceof, leaves product null and returns
     * false.
     */
    @Override
    public boolean equals(Object obj) {
        ProductModel product = null;
        if (obj instanceof ProductModel) {
            product = (ProductModel) obj;
        }
        return product != null && product.productId == this.productId;
    }

    /**
     * Returns 10101 for every instance, which gives equal products equal hashes as the equals rule
     * requires, but it also puts all products in one hash bucket, so a HashSet or HashMap lookup
     * compares against each stored product.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        {
            hash += 10101;
        }
        return hash;
    }

    /**
     * Prints every field, including the four temporary ones, renders the unit list through its own
     * toString, and prints a null string as the text null.
     */
    @Override
    public String toString() {
        return "ProductModel{" +
                "productId=" + productId +
                ", categoryId=" + categoryId +
                ", brandId=" + brandId +
                ", unitTypeId=" + unitTypeId +
                ", statusId=" + statusId +
                ", taxInclude=" + taxInclude +
                ", haveTax=" + haveTax +
                ", isMultiUnit=" + isMultiUnit +
                ", selectedMultiUnitId=" + selectedMultiUnitId +
                ", productName='" + productName + '\'' +
                ", productNameLocal='" + productNameLocal + '\'' +
                ", productCode='" + productCode + '\'' +
                ", description='" + description + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", nImageUrl='" + nImageUrl + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                ", barcode='" + barcode + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", brandName='" + brandName + '\'' +
                ", unitTypeName='" + unitTypeName + '\'' +
                ", unitTypeShortName='" + unitTypeShortName + '\'' +
                ", expireDate='" + expireDate + '\'' +
                ", productType='" + productType + '\'' +
                ", hsnSacCode='" + hsnSacCode + '\'' +
                ", serialNo='" + serialNo + '\'' +
                ", discountType='" + discountType + '\'' +
                ", entityType='" + entityType + '\'' +
                ", stock=" + stock +
                ", openingStock=" + openingStock +
                ", piecesCount=" + piecesCount +
                ", quantity=" + quantity +
                ", mrp=" + mrp +
                ", buyPrice=" + buyPrice +
                ", exactPrice=" + exactPrice +
                ", price=" + price +
                ", tax=" + tax +
                ", discount=" + discount +
                ", priceTotal=" + priceTotal +
                ", taxTotal=" + taxTotal +
                ", buyPriceTotal=" + buyPriceTotal +
                ", discountTotal=" + discountTotal +
                ", discountValue=" + discountValue +
                ", taxPercentage=" + taxPercentage +
                ", netTotal=" + netTotal +
                ", subTotal=" + subTotal +
                ", multiUnitsList=" + multiUnitsList +
                ", tempStockUserWise=" + tempStockUserWise +
                ", tempSalePriceUserWise=" + tempSalePriceUserWise +
                ", tempPurchasePriceUserWise=" + tempPurchasePriceUserWise +
                ", tempPartyPrice=" + tempPartyPrice +
                '}';
    }
}
