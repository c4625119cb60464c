/*
 * Builds an Axis client stub for the Payment SOAP service at the stored endpoint, with the stored
 * user and password as its HTTP credentials.
 */
package br.com.lanbemex.adyen;

import com.adyen.payment.PaymentHttpBindingStub;
import com.adyen.payment.PaymentPortType;
import com.adyen.payment.PaymentServiceLocator;

import java.net.URL;

public class CustomPaymentPortTypeProxy {
	private String endpoint;
	private String usuario;
	private String senha;

	public CustomPaymentPortTypeProxy(String endpoint, String usuario, String senha) {
		this.endpoint = endpoint;
		this.usuario = usuario;
		this.senha = senha;
	}

	public PaymentPortType getPaymentPortType() throws Exception {
		// The cast exposes setUsername and setPassword, which PaymentPortType lacks; a malformed
		// endpoint throws MalformedURLException.
		PaymentHttpBindingStub port = (PaymentHttpBindingStub) new PaymentServiceLocator().getPaymentHttpPort(new URL(endpoint));
		port.setUsername(usuario);
		port.setPassword(senha);
		return port;
	}
}
