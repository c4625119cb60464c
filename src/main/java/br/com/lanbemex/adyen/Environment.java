/*
 * Builds the SOAP endpoint URL for one named service.
 */
package br.com.lanbemex.adyen;

public class Environment {
	private String endpoint;

	private Environment(int ambiente, String servico) {
		// Ambiente 1 selects the live host; any other value reads adyen.url at construction,
		// falling back to the test host, and the service name is appended after
		// /pal/servlet/soap/.
		endpoint = (ambiente == 1 ? "https://pal-live.adyen.com" : System.getProperty("adyen.url", "https://pal-test.adyen.com")) + "/pal/servlet/soap/" + servico;
	}

	public static Environment getPaymentEnviroment(int ambiente) {
		return new Environment(ambiente, "Payment");
	}

	public static Environment getRecurringEnviroment(int ambiente) {
		return new Environment(ambiente, "Recurring");
	}

	public String getEndpoint() {
		return endpoint;
	}
}
