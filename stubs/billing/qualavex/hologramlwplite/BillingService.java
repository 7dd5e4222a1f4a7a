// Stand-in for the Android Market in-app billing service. No store can be reached here, so it
// answers unpaid: billing is supported, a restore finds no purchase, and a purchase request is
// not completed (the buyer cancels).
package qualavex.hologramlwplite;

import android.content.Context;

public class BillingService {
	private Context mContext;

	public class RequestPurchase {
		public final String mProductId;

		public RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	public class RestoreTransactions {
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported() {
		ResponseHandler.checkBillingSupportedResponse(true);
		return true;
	}

	public boolean restoreTransactions() {
		ResponseHandler.responseCodeReceived(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		ResponseHandler.responseCodeReceived(new RequestPurchase(productId),
				Consts.ResponseCode.RESULT_USER_CANCELED);
		return true;
	}

	public void unbind() {
		mContext = null;
	}
}
