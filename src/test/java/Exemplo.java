/*
 * Command-line example that logs to the console via log4j, authorises a 1000 BRL card payment,
 * then refunds the same amount by its pspReference, printing each result. It needs two arguments,
 * the user and the password; with fewer it throws ArrayIndexOutOfBoundsException.
 */
import br.com.lanbemex.adyen.Adyen;
import com.adyen.payment.*;

import org.apache.log4j.BasicConfigurator;

public class Exemplo {
	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		PaymentResult pagamento = Adyen.authorise(new PaymentRequest("LojaTeste", "pedido-1", new Amount("BRL", 1000), new Card("4111111111111111", "737"), null, null, null), false, args[0], args[1]);
		System.out.println(pagamento.getResultCode() + " " + pagamento.getPspReference());
		ModificationResult estorno = new Adyen().refund(new ModificationRequest("LojaTeste", pagamento.getPspReference(), new Amount("BRL", 1000)), false, args[0], args[1]);
		System.out.println(estorno.getResponse());
	}
}
