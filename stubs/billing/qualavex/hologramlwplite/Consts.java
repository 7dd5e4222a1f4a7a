// Stand-in for the Android Market in-app billing sample's Consts: the states and codes Main reads.
package qualavex.hologramlwplite;

public class Consts {
	public enum PurchaseState { PURCHASED, CANCELED, REFUNDED }

	public enum ResponseCode { RESULT_OK, RESULT_USER_CANCELED }
}
