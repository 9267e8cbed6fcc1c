/*
 * Serializable record of one capital entry: ids, codes, dates, note, payment method and amounts.
 */
package com.sydevia.caproerp.models;

import java.io.Serializable;

public class CapitalModel implements Serializable {

	public long capitalId, payMethodId, activityId;
	public String capitalDate, capitalDateTime, capitalCode, capiatlUserId, note, payMethodName, tableCode, currencyCode;
    public double amount, totalAmount;
}
