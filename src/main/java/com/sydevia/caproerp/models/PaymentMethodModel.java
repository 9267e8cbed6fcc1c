/*
 * Serializable payment method with id, status and names in two languages.
 */
package com.sydevia.caproerp.models;

import java.io.Serializable;

public class PaymentMethodModel implements Serializable {
	public long paymentMethodId, paymentMethodStatus;
	public String paymentMethodName, paymentMethodNameLocal;
}
