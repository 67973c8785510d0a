/*
 * Runs BriroRa's main on a thread while System.out is captured in uscita, then talks to it on port
 * 5000 of localhost. Each send is retried until the listener accepts, and the test waits for the
 * sent text in the captured output before going on. A send whose sender is not listening must log
 * the refused connection, and a later exchange must still get the greeting.
 */
package brirora;

import static org.junit.Assert.assertEquals;

import com.valtanix.USocket;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.util.concurrent.Callable;
import org.junit.Test;

public class BriroRaTest {

    private static final String SALUTO = "Ciao amico, ho ricevuto il tuo messaggio e ti saluto da Milano";

    private final ByteArrayOutputStream uscita = new ByteArrayOutputStream();

    @Test(timeout = 30000)
    public void rispondeAOgniMittenteAncheDopoUnoCheNonAscolta() throws Exception {
        PrintStream originale = System.out;
        System.setOut(new PrintStream(uscita, true));
        try {
            Thread server = new Thread(() -> BriroRa.main(new String[0]));
            // A daemon thread keeps BriroRa.main from holding the JVM open after the test.
            server.setDaemon(true);
            server.start();
            for (String riga : new String[] {"prima riga", "seconda riga"}) {
                assertEquals(SALUTO, quandoAscolta(() -> USocket.writeAndListenString("127.0.0.1", 5000, riga)));
                // Waits until the reply has gone out before the next send.
                aspetta(riga);
            }
            quandoAscolta(() -> {
                USocket.writeString("127.0.0.1", 5000, "nessuno ascolta");
                return null;
            });
            // Once it has given up on that sender, BriroRa listens again.
            aspetta("Problemi: Connection refused; messaggio ricevuto: nessuno ascolta");
            assertEquals(SALUTO, quandoAscolta(() -> USocket.writeAndListenString("127.0.0.1", 5000, "dopo")));
        } finally {
            // Restored in finally so other tests print normally even after a failed assertion.
            System.setOut(originale);
        }
    }

    /** BriroRa's listener is one-shot: a connect that comes while it answers is refused, so send again. */
    private static String quandoAscolta(Callable<String> invio) throws Exception {
        while (true) {
            try {
                return invio.call();
            } catch (ConnectException ex) {
                Thread.sleep(10);
            }
        }
    }

    /**
     * Polls every 10 ms; only the 30-second test timeout ends a wait for text that never appears.
     */
    private void aspetta(String testo) throws InterruptedException {
        while (!uscita.toString().contains(testo)) {
            Thread.sleep(10);
        }
    }

}
