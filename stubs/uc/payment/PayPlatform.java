// Stand-in for the UC payment platform, which no registry serves. There is no billing here:
// every payment is answered unpaid. Only code in this package (the tests) can set paid.
package uc.payment;

public class PayPlatform {
	static boolean paid = false;

	public static void updatePaidMoney(String payCode, int money) {
	}

	public static boolean launchPay(Object context, Object listener, String text, String subCode, String payType,
			String payCode, String count, int amount) {
		return paid;
	}
}
