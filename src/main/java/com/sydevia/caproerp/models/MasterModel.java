/*
 * Serializable record for one invoice-style entry as listed in the user-wise report: party and
 * payment details, who added it and when, parent and return links, and money totals. It does not
 * override equals or hashCode, so two instances are equal only when they are the same object.
 * Names ending in Local are second-language copies of the field before them.
 */
package com.sydevia.caproerp.models;

import java.io.Serializable;

public class MasterModel implements Serializable {
	/**
	 * isReturn, masterStatus and numberOfProducts are longs, so they hold numeric codes or counts
	 * rather than booleans.
	 */
	public long isReturn, masterStatus, addedUserId, payTypeId, categoryId, payMethodId, activityId, partyTypeId,
			partyCountryId, partyStateId, partyId, addedEmployeeId, numberOfProducts;
	public String reqId, masterId, parentId, partyCode, partyName, partyNameLocal, partyState, partyStateLocal, partyCountry,
			partyCountryLocal, partyLocation, partyTaxNo, payTypeName, payTypeNameLocal, payMethodName, payMethodNameLocal,
			currencyCode, addedUserName, addedUserNameLocal, addedUserMobNo, addedDateTime, makedDateTime, makedDate, parentMakedDateTime,
			activityCode, nPurchaseDate, categoryName, tableCode, returnType, returnedInvoiceNo, partyTypeName,
			partyTypeNameLocal, parentPaymentMethodId;
	/**
	 * parentNetTotal and parentPaymentAmount sit beside this entry's own netTotal and paymentAmt,
	 * alongside the parentId, parentInvoiceNo and parentReqId fields.
	 */
	public double netTotal, subTotal, costTotal, taxTotal, discountAmt, paymentAmt, balanceAmt, parentNetTotal,
			parentPaymentAmount, partyBalanceAmt, partyCurrentBalanceAmt;
	/**
	 * isBookmark is a plain boolean, unlike the long-valued flags on this class.
	 */
	public boolean isBookmark;
	public String invoiceNo, parentInvoiceNo, parentReqId;
	public String returnedMasterId, nInvoiceNo, note;
	/**
	 * isSynced is a long, not a boolean, so it holds a numeric code.
	 */
	public long isSynced;
    public boolean isSkip;

	@Override
	public String toString() {
		// Leaves out categoryId, partyCountryId, partyStateId, addedEmployeeId, categoryName,
		// partyTypeName, partyTypeNameLocal, isBookmark and isSynced, so log lines won't show
		// those values.
		return "MasterModel{" +
				"reqId='" + reqId + '\'' +
				", masterId='" + masterId + '\'' +
				", parentId='" + parentId + '\'' +
				", invoiceNo='" + invoiceNo + '\'' +
				", partyCode='" + partyCode + '\'' +
				", partyName='" + partyName + '\'' +
				", partyNameLocal='" + partyNameLocal + '\'' +
				", partyState='" + partyState + '\'' +
				", partyStateLocal='" + partyStateLocal + '\'' +
				", partyCountry='" + partyCountry + '\'' +
				", partyCountryLocal='" + partyCountryLocal + '\'' +
				", partyLocation='" + partyLocation + '\'' +
				", partyTaxNo='" + partyTaxNo + '\'' +
				", payTypeName='" + payTypeName + '\'' +
				", payTypeNameLocal='" + payTypeNameLocal + '\'' +
				", payMethodName='" + payMethodName + '\'' +
				", payMethodNameLocal='" + payMethodNameLocal + '\'' +
				", currencyCode='" + currencyCode + '\'' +
				", addedUserName='" + addedUserName + '\'' +
				", addedUserNameLocal='" + addedUserNameLocal + '\'' +
				", addedUserMobNo='" + addedUserMobNo + '\'' +
				", addedDateTime='" + addedDateTime + '\'' +
				", makedDateTime='" + makedDateTime + '\'' +
				", makedDate='" + makedDate + '\'' +
				", parentMakedDateTime='" + parentMakedDateTime + '\'' +
				", activityCode='" + activityCode + '\'' +
				", nPurchaseDate='" + nPurchaseDate + '\'' +
				", nInvoiceNo='" + nInvoiceNo + '\'' +
				", note='" + note + '\'' +
				", tableCode='" + tableCode + '\'' +
				", returnType='" + returnType + '\'' +
				", returnedInvoiceNo='" + returnedInvoiceNo + '\'' +
				", parentPaymentMethodId='" + parentPaymentMethodId + '\'' +
				", parentInvoiceNo='" + parentInvoiceNo + '\'' +
				", parentReqId='" + parentReqId + '\'' +
				", netTotal=" + netTotal +
				", subTotal=" + subTotal +
				", costTotal=" + costTotal +
				", taxTotal=" + taxTotal +
				", discountAmt=" + discountAmt +
				", paymentAmt=" + paymentAmt +
				", balanceAmt=" + balanceAmt +
				", parentNetTotal=" + parentNetTotal +
				", parentPaymentAmount=" + parentPaymentAmount +
				", partyBalanceAmt=" + partyBalanceAmt +
				", partyCurrentBalanceAmt=" + partyCurrentBalanceAmt +
				", numberOfProducts=" + numberOfProducts +
				", partyId=" + partyId +
				", partyTypeId=" + partyTypeId +
				", payTypeId=" + payTypeId +
				", payMethodId=" + payMethodId +
				", masterStatus=" + masterStatus +
				", addedUserId=" + addedUserId +
				", returnedMasterId=" + returnedMasterId +
				", isReturn=" + isReturn +
				", activityId=" + activityId +
				", isSkip=" + isSkip +
				'}';
	}
}
