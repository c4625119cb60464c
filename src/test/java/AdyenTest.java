/*
 * JUnit tests that run the Adyen client against a local SOAP server started once for the class,
 * reached through adyen.url with credentials ws/pw. Requests are 1000 BRL card payments with CVC
 * 737 and a RECURRING contract; each modification first authorises a fresh payment so the server
 * knows its pspReference.
 */
import static org.junit.Assert.*;

import br.com.lanbemex.adyen.*;
import com.adyen.payment.*;
import com.adyen.recurring.RecurringDetail;
import com.adyen.recurring.RecurringDetailsRequest;

import java.io.StringWriter;

import org.apache.axis.AxisFault;
import org.apache.log4j.*;
import org.junit.*;

public class AdyenTest {
	private static final String VISA = "4111111111111111";
	private Adyen adyen = new Adyen();

	@BeforeClass
	public static void iniciar() throws Exception {
		// Port 0 lets the OS choose a free port; Environment reads adyen.url when constructed, so
		// the property must be set before one is built.
		System.setProperty("adyen.url", "http://localhost:" + AdyenStandIn.iniciar(0, "ws", "pw").getAddress().getPort());
	}

	private static PaymentRequest pedido(String conta, String numero, String shopper, BrowserInfo browser) {
		return new PaymentRequest(conta, null, new Amount("BRL", 1000), new Card(numero, "737"), shopper, new Recurring("RECURRING"), browser);
	}

	private static PaymentResult autorizar(String numero, String shopper, BrowserInfo browser) throws AxisFault {
		return Adyen.authorise(pedido("Loja", numero, shopper, browser), false, "ws", "pw");
	}

	private static ModificationRequest modificacao() throws AxisFault {
		return new ModificationRequest("Loja", autorizar(VISA, null, null).getPspReference(), null);
	}

	@Test
	public void authorise() throws Exception {
		StringWriter log = new StringWriter();
		Logger.getLogger(Adyen.class).addAppender(new WriterAppender(new SimpleLayout(), log));
		PaymentResult result = autorizar(VISA, null, null);
		assertEquals("Authorised", result.getResultCode());
		// The server derives the code as counter % 900000 + 100000, so any counter gives 100000 to
		// 999999, always six digits.
		assertEquals(6, result.getAuthCode().length());
		// The number must be logged only masked; neither the full number nor the CVC may appear.
		assertTrue(log.toString().contains("<number>**OMITIDO**</number>") && !log.toString().contains(VISA) && !log.toString().contains("<cvc>737"));
		// The changed last digit fails the Luhn check, so the server refuses rather than faulting.
		assertEquals("Refused", autorizar("4111111111111112", null, null).getResultCode());
		assertEquals("Authorised", Adyen.authoriseRetry(pedido("Loja", VISA, null, null), false, "ws", "pw").getResultCode());
	}

	@Test
	public void authorise3DS() throws Exception {
		PaymentResult redirect = autorizar(VISA, null, new BrowserInfo("text/html", "Firefox"));
		assertEquals("RedirectShopper", redirect.getResultCode());
		// The server consumes the md from the redirect, and any non-empty PaRes then authorises.
		assertEquals("Authorised", Adyen.authorise3DS(new PaymentRequest3D("Loja", redirect.getMd(), "paRes"), false, "ws", "pw").getResultCode());
	}

	@Test
	public void modificacoes() throws Exception {
		assertEquals("[cancel-received]", adyen.cancel(modificacao(), false, "ws", "pw").getResponse());
		assertEquals("[refund-received]", adyen.refund(modificacao(), false, "ws", "pw").getResponse());
		assertEquals("[refund-received]", adyen.refused(modificacao(), false, "ws", "pw").getResponse());
		assertEquals("[cancelOrRefund-received]", adyen.cancelOrRefund(modificacao(), false, "ws", "pw").getResponse());
	}

	@Test
	public void recuperacao() throws Exception {
		autorizar(VISA, "cliente-1", null);
		autorizar("5555555555554444", "cliente-1", null);
		RecurringDetail[] detalhes = Adyen.recuperacao(new RecurringDetailsRequest("Loja", "cliente-1", null), false, "ws", "pw").getDetails();
		assertEquals(2, detalhes.length);
		// Details are appended per shopper in authorisation order: the card starting with 4 is
		// visa, the one starting with 5 is mc.
		assertEquals("visa mc", detalhes[0].getVariant() + " " + detalhes[1].getVariant());
	}

	@Test
	public void erros() throws Exception {
		try {
			Adyen.authorise(pedido("Loja", VISA, null, null), false, "ws", "errada");
			fail();
		} catch (AxisFault e) {
			// With a wrong password the server answers 401; authorise is expected to throw
			// AxisFault, while recuperacao returns null.
			assertNull(Adyen.recuperacao(new RecurringDetailsRequest("Loja", "cliente-1", null), false, "ws", "errada"));
		}
		try {
			Adyen.authorise(pedido("", VISA, null, null), false, "ws", "pw");
			fail();
		} catch (AxisFault e) {
			assertEquals("Required field 'merchantAccount' is not provided.", e.getFaultString());
		}
		// An unknown original reference makes the server fault, yet refund is expected to return
		// null.
		assertNull(adyen.refund(new ModificationRequest("Loja", "8800000000009999", null), false, "ws", "pw"));
		// Ambiente 1 ignores adyen.url.
		assertEquals("https://pal-live.adyen.com/pal/servlet/soap/Payment", Environment.getPaymentEnviroment(1).getEndpoint());
	}
}
