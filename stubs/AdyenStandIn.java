// A stand-in of Adyen's Payment and Recurring SOAP services for runs and tests; not Adyen's code.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.*;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AdyenStandIn {
	private long sequencia = 8800000000000000L;
	private Set<String> autorizados = new HashSet<>();
	private Map<String, Element> pendentes = new HashMap<>();
	private Map<String, String> detalhes = new HashMap<>();

	public static void main(String[] args) throws Exception {
		iniciar(Integer.parseInt(args[0]), args[1], args[2]);
	}

	public static HttpServer iniciar(int porta, String usuario, String senha) throws Exception {
		AdyenStandIn adyen = new AdyenStandIn();
		String credencial = "Basic " + Base64.getEncoder().encodeToString((usuario + ":" + senha).getBytes("UTF-8"));
		HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", porta), 0);
		servidor.createContext("/", t -> {
			int status = credencial.equals(t.getRequestHeaders().getFirst("Authorization")) ? 200 : 401;
			String corpo = "";
			try {
				if (status == 200) corpo = adyen.responder(t.getRequestHeaders().getFirst("SOAPAction").replace("\"", ""), DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(t.getRequestBody()).getDocumentElement());
			} catch (Exception e) {
				status = 500;
				corpo = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + e.getMessage() + "</faultstring></soap:Fault>";
			}
			byte[] resposta = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + corpo + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
			t.getResponseHeaders().set("Content-Type", "text/xml");
			t.sendResponseHeaders(status, resposta.length);
			t.getResponseBody().write(resposta);
			t.close();
		});
		servidor.start();
		return servidor;
	}

	private String responder(String acao, Element req) throws Exception {
		if (valor(req, "merchantAccount").isEmpty()) throw new Exception("Required field 'merchantAccount' is not provided.");
		String psp = String.valueOf(++sequencia), shopper = valor(req, "shopperReference");
		switch (acao) {
		case "authorise":
			if (!luhn(valor(req, "number"))) return pagamento(psp, "Refused", "", "Invalid Card Number", "");
			if (valor(req, "browserInfo").isEmpty()) return autorizar(psp, req);
			pendentes.put("md" + psp, req);
			return pagamento(psp, "RedirectShopper", "", "", "md" + psp);
		case "authorise3D":
			Element pendente = pendentes.remove(valor(req, "md"));
			if (pendente == null) throw new Exception("Invalid MD");
			psp = valor(req, "md").substring(2);
			// Any non-empty paResponse counts as authenticated here, whereas real 3-D Secure has
			// the issuer's PaRes verified.
			return valor(req, "paResponse").isEmpty() ? pagamento(psp, "Refused", "", "3D Not Authenticated", "") : autorizar(psp, pendente);
		case "cancel": case "refund": case "cancelOrRefund":
			if (!autorizados.contains(valor(req, "originalReference"))) throw new Exception("Original pspReference is invalid");
			return "<modificationResult xmlns=\"http://payment.services.adyen.com\">" + campos("pspReference", psp, "response", "[" + acao + "-received]") + "</modificationResult>";
		case "listRecurringDetails":
			return "<recurringDetailsResult xmlns=\"http://recurring.services.adyen.com\">" + campos("shopperReference", shopper) + detalhes.getOrDefault(shopper, "") + "</recurringDetailsResult>";
		}
		throw new Exception("Unknown SOAPAction " + acao);
	}

	private String autorizar(String psp, Element req) {
		autorizados.add(psp);
		String shopper = valor(req, "shopperReference"), numero = valor(req, "number");
		if (!shopper.isEmpty() && !valor(req, "contract").isEmpty()) detalhes.merge(shopper, "<details>" + campos("recurringDetailReference", String.valueOf(++sequencia), "variant", numero.startsWith("4") ? "visa" : numero.startsWith("5") ? "mc" : "card") + "</details>", String::concat);
		return pagamento(psp, "Authorised", String.valueOf(sequencia % 900000 + 100000), "", "");
	}

	private static String pagamento(String psp, String resultado, String authCode, String motivo, String md) {
		return "<paymentResult xmlns=\"http://payment.services.adyen.com\">" + campos("pspReference", psp, "resultCode", resultado, "authCode", authCode, "refusalReason", motivo, "md", md) + "</paymentResult>";
	}

	private static String campos(String... pares) {
		String xml = "";
		for (int i = 0; i < pares.length; i += 2) if (!pares[i + 1].isEmpty()) xml += "<" + pares[i] + ">" + pares[i + 1] + "</" + pares[i] + ">";
		return xml;
	}

	private static String valor(Element e, String nome) {
		Node n = e.getElementsByTagName(nome).item(0);
		return n == null ? "" : n.getTextContent();
	}

	private static boolean luhn(String numero) {
		int soma = 0;
		for (int i = 0; i < numero.length(); i++) {
			int d = (numero.charAt(numero.length() - 1 - i) - '0') * (i % 2 + 1);
			soma += d > 9 ? d - 9 : d;
		}
		return numero.matches("\\d{12,19}") && soma % 10 == 0;
	}
}
