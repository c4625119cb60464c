/*
 * Builds a new Axis client stub for the Recurring SOAP service on each call, from the stored
 * endpoint, user and password.
 */
package br.com.lanbemex.adyen;

import com.adyen.recurring.RecurringHttpBindingStub;
import com.adyen.recurring.RecurringPortType;
import com.adyen.recurring.RecurringServiceLocator;

import java.net.URL;

public class CustomRecurringPortTypeProxy {
	private String endpoint;
	private String usuario;
	private String senha;

	public CustomRecurringPortTypeProxy(String endpoint, String usuario, String senha) {
		this.endpoint = endpoint;
		this.usuario = usuario;
		this.senha = senha;
	}

	public RecurringPortType getRecurringPortType() throws Exception {
		// The cast is needed because the credentials are set on the stub class, not on
		// RecurringPortType; nothing is cached, so every call makes a new locator and stub.
		RecurringHttpBindingStub port = (RecurringHttpBindingStub) new RecurringServiceLocator().getRecurringHttpPort(new URL(endpoint));
		port.setUsername(usuario);
		port.setPassword(senha);
		return port;
	}
}
