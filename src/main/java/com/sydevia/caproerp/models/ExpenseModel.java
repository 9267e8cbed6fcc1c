/*
 * Serializable record of one expense, holding party, employee, category and payment method ids and
 * names, plus amounts, date and codes.
 */
package com.sydevia.caproerp.models;

import java.io.Serializable;

public class ExpenseModel implements Serializable {
	public long expenseId, expPartyId, expEmployeeId, expCategoryId, payMethodId, activityId;
	public String expCategoryName, payMethodName;
	public double amount, totalAmount;
	public String expPartyName, expEmployeeName, Image, expenseDate, expenseDateTime,
			expenseCode, caption, tableCode, currencyCode, expenseUserId;
}
