package uc.payment;

/** Test-only switch for the billing stand-in: answers every payment paid or unpaid. */
public class Billing {
	public static void setPaid(boolean paid) {
		PayPlatform.paid = paid;
	}
}
