/* Stand-in for the real-money top-up (billing) service through which the coin packages are paid,
 * which can't be had here. It takes no money: every top-up answers unpaid. */
package stub.billing;

public class TopUp {

	public static final int UNPAID = 0;
	public static final int PAID = 1;

	/** Asks to pay price yuan for the coin package id; no money can be taken here, so UNPAID. */
	public static int pay(String id, String price) {
		return UNPAID;
	}
}
