/*
 * Wraps a remote payment service reached through SOAP proxies. It offers recurring-detail listing,
 * card authorisation (plain, retry and 3-D Secure variants), and cancel, refund and
 * cancel-or-refund modifications. Each method follows the same path: it turns the production flag
 * into an environment and endpoint, serialises the request to XML with XStream for logging, builds
 * a new port proxy from the endpoint and credentials, calls one operation, logs the response as
 * XML, and returns it. The only state the methods share is the static logger; proxies and
 * serialisers are created again on every call. On most failures the method returns null, while the
 * authorise methods pass AxisFault on to the caller.
 */
package br.com.lanbemex.adyen;

import com.adyen.payment.ModificationRequest;
import com.adyen.payment.ModificationResult;
import com.adyen.payment.PaymentPortType;
import com.adyen.payment.PaymentRequest;
import com.adyen.payment.PaymentRequest3D;
import com.adyen.payment.PaymentResult;
import com.adyen.recurring.RecurringDetailsRequest;
import com.adyen.recurring.RecurringDetailsResult;
import com.adyen.recurring.RecurringPortType;
import com.thoughtworks.xstream.XStream;

import java.rmi.RemoteException;

import org.apache.axis.AxisFault;
import org.apache.log4j.Logger;

public class Adyen {
	/**
	 * The single logger shared by every method. All request and response dumps go through it at
	 * info level.
	 */
	private static Logger log = Logger.getLogger(Adyen.class);
	
	
	/**
	 * Lists stored recurring details through the recurring port. It catches every exception, so
	 * callers see any failure only as a null result.
	 */
	public static RecurringDetailsResult recuperacao(RecurringDetailsRequest detales, boolean isProducao, String usuario, String senha){
		try {
			
			// The flag becomes an int (true→1, false→0) before the lookup. The recurring
			// environment is separate from the payment environment used by the other methods.
			Environment environment = Environment.getRecurringEnviroment(isProducao ? 1 : 0);
			
			log.info("Endpoint: "+environment.getEndpoint());
			
			XStream xstream = new XStream();
						
			String representacao = xstream.toXML(detales);
			
			log.info("//----------- XML ADYEN RECUPERAÇÃO DETALES-------------");
			// Masks only the logged string, never the request object. For example,
			// "<number>1234</number>" becomes "<number>**OMITIDO**</number>". Because of [^<]*, an
			// element holding nested tags would not match.
			representacao = representacao.replaceAll("<number>([^<]*)</number>", "<number>**OMITIDO**</number>");
			log.info(representacao);
			log.info("--------------------------------------//");
			
			// A new proxy is built per call from the resolved endpoint and the caller's
			// credentials, so no connection or login is reused between calls.
			CustomRecurringPortTypeProxy service = new CustomRecurringPortTypeProxy(
					environment.getEndpoint(), usuario, senha);
			
			RecurringPortType port = service.getRecurringPortType();
			
			// The original, unmasked request object is what gets sent.
			RecurringDetailsResult result = port.listRecurringDetails(detales);
			
			representacao = xstream.toXML(result);
			log.info("//----------- XML REDE RESP-------------");
			log.info(representacao);
			log.info("--------------------------------------//");

			return result;

		} catch (AxisFault e) {
			// AxisFault is a subtype of RemoteException, so its catch has to come first or the
			// later one would not compile.
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only after a caught exception, so null always means the call did not complete.
		return null;
	}

	/**
	 * Authorises a card payment through the payment port. An AxisFault reaches the caller, while
	 * other remote or runtime errors are printed and yield null.
	 */
	public static PaymentResult authorise(PaymentRequest payment, boolean isProducao, String usuario, String senha)  throws AxisFault {
		try {
			
			Environment environment = Environment.getPaymentEnviroment(isProducao ? 1 : 0);

			log.info("Endpoint: "+environment.getEndpoint());

			XStream xstream = new XStream();

			String representacao = xstream.toXML(payment);

			log.info("//----------- XML ADYEN REQ-------------");
			// Masks the security-code element the same way as the card number, again in the logged
			// text only.
			representacao = representacao.replaceAll("<number>([^<]*)</number>", "<number>**OMITIDO**</number>");
			representacao = representacao.replaceAll("<cvc>([^<]*)</cvc>", "<cvc>**OMITIDO**</cvc>");
			log.info(representacao);
			log.info("--------------------------------------//");

			CustomPaymentPortTypeProxy service = new CustomPaymentPortTypeProxy(
					environment.getEndpoint(), usuario, senha);

			PaymentPortType port = service.getPaymentPortType();

			PaymentResult result = port.authorise(payment);

			representacao = xstream.toXML(result);

			log.info("//----------- XML ADYEN RESP-------------");

			log.info(representacao);
			log.info("--------------------------------------//");

			return result;

		} catch (AxisFault e) {
			// Rethrown unchanged so the caller can inspect the SOAP fault, unlike the modification
			// methods, which swallow it.
			throw e;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Follows the same flow as authorise, but takes a boxed Boolean flag and also echoes the
	 * masked request and the response to standard output.
	 */
	public static PaymentResult authoriseRetry(PaymentRequest payment, Boolean isProducao, String user, String senha)  throws AxisFault {
		try {

			// A null flag fails when it is unboxed here. That NullPointerException is not an
			// AxisFault, so it ends in the generic catch and the method returns null.
			Environment environment = Environment.getPaymentEnviroment(isProducao ? 1 : 0);

			log.info("Endpoint: "+environment.getEndpoint());

			XStream xstream = new XStream();

			String representacao = xstream.toXML(payment);

			log.info("//----------- XML ADYEN REQ-------------");
			representacao = representacao.replaceAll("<number>([^<]*)</number>", "<number>**OMITIDO**</number>");
			representacao = representacao.replaceAll("<cvc>([^<]*)</cvc>", "<cvc>**OMITIDO**</cvc>");
			log.info(representacao);
			// Prints the already-masked string, so card number and security code are hidden here
			// too.
			System.out.println(representacao);
			log.info("--------------------------------------//");

			CustomPaymentPortTypeProxy service = new CustomPaymentPortTypeProxy(
					environment.getEndpoint(), user, senha);

			PaymentPortType port = service.getPaymentPortType();

			PaymentResult result = port.authorise(payment);

			representacao = xstream.toXML(result);

			log.info("//----------- XML ADYEN RESP-------------");

			log.info(representacao);
			System.out.println(representacao);
			log.info("--------------------------------------//");

			return result;

		} catch (AxisFault e) {
			throw e;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * An instance method, unlike the authorise methods, so it needs an Adyen object. It sends the
	 * modification through the port's refund operation, the same call refund makes; only the
	 * primitive boolean parameter differs.
	 */
	public ModificationResult refused(ModificationRequest modificationRequest, boolean isProducao, String usuario, String senha){
		
		try {
			
			Environment environment = Environment.getPaymentEnviroment(isProducao ? 1 : 0);
			
			log.info("Endpoint: "+environment.getEndpoint());
			
			XStream xstream = new XStream();
						
			// Modification requests are logged without any masking step.
			String representacao = xstream.toXML(modificationRequest);
			
			log.info("//----------- XML ADYEN Cancel or Refund REQ-------------");
			log.info(representacao);
			log.info("--------------------------------------//");
			
			CustomPaymentPortTypeProxy service = new CustomPaymentPortTypeProxy(
					environment.getEndpoint(), usuario, senha);

			
			PaymentPortType port = service.getPaymentPortType();
			
			// Any failure here, including an AxisFault, is printed and turned into a null return.
			ModificationResult result = port.refund(modificationRequest);
			
			representacao = xstream.toXML(result);
			log.info("//----------- XML ADYEN Refund RESP-------------");
			log.info(representacao);
			log.info("--------------------------------------//");
			
			return result;

		} catch (AxisFault e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Sends the modification through the cancel-or-refund operation. It takes a boxed Boolean, so
	 * a null flag also ends in a null result.
	 */
	public ModificationResult cancelOrRefund(ModificationRequest modificationRequest, Boolean isProducao, String usuario, String senha){
		
		try {
			
			Environment environment = Environment.getPaymentEnviroment(isProducao ? 1 : 0);
			
			log.info("Endpoint: "+environment.getEndpoint());
			
			XStream xstream = new XStream();
						
			String representacao = xstream.toXML(modificationRequest);
			
			log.info("//----------- XML ADYEN Cancel_or_Refund REQ-------------");
			log.info(representacao);
			log.info("--------------------------------------//");
			
			CustomPaymentPortTypeProxy service = new CustomPaymentPortTypeProxy(
					environment.getEndpoint(), usuario, senha);

			
			PaymentPortType port = service.getPaymentPortType();
			
			// The response is serialised only after the call returns, so a failed call logs the
			// request but no response.
			ModificationResult result = port.cancelOrRefund(modificationRequest);
			
			representacao = xstream.toXML(result);
			log.info("//----------- XML ADYEN Cancel_or_Refund RESP-------------");
			log.info(representacao);
			log.info("--------------------------------------//");

			return result;

		} catch (AxisFault e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Sends the modification through the cancel operation and echoes both XML dumps to standard
	 * output as well as the log.
	 */
	public ModificationResult cancel(ModificationRequest modificationRequest, boolean isProducao, String usuario, String senha){
		
		try {
			
			Environment environment = Environment.getPaymentEnviroment(isProducao ? 1 : 0);
			
			log.info("Endpoint: "+environment.getEndpoint());
			
			XStream xstream = new XStream();
						
			String representacao = xstream.toXML(modificationRequest);
			
			log.info("//----------- XML ADYEN REQ-------------");
			log.info(representacao);
			System.out.println(representacao);
			log.info("--------------------------------------//");
			
			CustomPaymentPortTypeProxy service = new CustomPaymentPortTypeProxy(
					environment.getEndpoint(), usuario, senha);

			
			PaymentPortType port = service.getPaymentPortType();
			
			// It is the same request type as refund and cancelOrRefund; only the port operation
			// called differs.
			ModificationResult result = port.cancel(modificationRequest);
			
			representacao = xstream.toXML(result);
			log.info("//----------- XML REDE RESP-------------");
			log.info(representacao);
			System.out.println(representacao);
			log.info("--------------------------------------//");
			
			return result;

		} catch (AxisFault e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
/**
 * Sends the modification through the refund operation. Its boxed Boolean flag behaves on null as
 * in cancelOrRefund.
 */
public ModificationResult refund(ModificationRequest modificationRequest, Boolean isProducao, String usuario, String senha){
		
		try {
			
			Environment environment = Environment.getPaymentEnviroment(isProducao ? 1 : 0);
			
			log.info("Endpoint: "+environment.getEndpoint());
			
			XStream xstream = new XStream();
						
			String representacao = xstream.toXML(modificationRequest);
			
			log.info("//----------- XML ADYEN Refund REQ-------------");
			log.info(representacao);
			log.info("--------------------------------------//");
			
			CustomPaymentPortTypeProxy service = new CustomPaymentPortTypeProxy(
					environment.getEndpoint(), usuario, senha);

			
			PaymentPortType port = service.getPaymentPortType();
			
			// Errors of every kind are swallowed below, and the caller receives null.
			ModificationResult result = port.refund(modificationRequest);
			
			representacao = xstream.toXML(result);
			log.info("//----------- XML ADYEN Refund RESP-------------");
			log.info(representacao);
			log.info("--------------------------------------//");

			return result;

		} catch (AxisFault e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	} 
	
	/**
	 * Completes a 3-D Secure authorisation with a PaymentRequest3D. It masks and logs like
	 * authorise, also prints to standard output, and calls the authorise3D operation.
	 */
	public static PaymentResult authorise3DS(PaymentRequest3D paymentRequest3D, boolean isProducao, String usuario, String senha)  throws AxisFault {
		try {

			Environment environment = Environment.getPaymentEnviroment(isProducao ? 1 : 0);

			log.info("Endpoint: "+environment.getEndpoint());

			XStream xstream = new XStream();

			String representacao = xstream.toXML(paymentRequest3D);

			log.info("//----------- XML ADYEN REQ 3DS-------------");
			representacao = representacao.replaceAll("<number>([^<]*)</number>", "<number>**OMITIDO**</number>");
			representacao = representacao.replaceAll("<cvc>([^<]*)</cvc>", "<cvc>**OMITIDO**</cvc>");
			log.info(representacao);
			System.out.println(representacao);
			log.info("--------------------------------------//");

			CustomPaymentPortTypeProxy service = new CustomPaymentPortTypeProxy(
					environment.getEndpoint(), usuario, senha);

			PaymentPortType port = service.getPaymentPortType();

			// Uses the payment environment, not the recurring one, just like the other
			// authorisation calls.
			PaymentResult result = port.authorise3D(paymentRequest3D);

			representacao = xstream.toXML(result);

			log.info("//----------- XML ADYEN RESP 3DS-------------");

			log.info(representacao);
			System.out.println(representacao);
			log.info("--------------------------------------//");

			return result;

		} catch (AxisFault e) {
			// As in authorise, SOAP faults go to the caller and all other errors produce null.
			throw e;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
