// Stand-in for Fortumo's billing SDK (mp): what is to be paid.
package mp;

public class PaymentRequest {
	String serviceId;
	String secret;
	String displayString;
	String productName;
	boolean consumable;

	public static class PaymentRequestBuilder {
		private final PaymentRequest request = new PaymentRequest();

		public void setService(String serviceId, String secret) {
			request.serviceId = serviceId;
			request.secret = secret;
		}

		public void setDisplayString(String displayString) {
			request.displayString = displayString;
		}

		public void setProductName(String productName) {
			request.productName = productName;
		}

		public void setConsumable(boolean consumable) {
			request.consumable = consumable;
		}

		public PaymentRequest build() {
			return request;
		}
	}
}
