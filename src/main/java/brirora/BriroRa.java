/*
 * Runs forever as a server on port 5000: each pass waits for one line, greets the sender back and
 * prints the line, or prints the error and listens again.
 */
package brirora;

import com.valtanix.USocket;

import java.io.IOException;

public class BriroRa {

    public static void main(String[] args) {
        while (true) {
            try {
                String messaggio = USocket.listenAndReplyString(5000, "Ciao amico, ho ricevuto il tuo messaggio e ti saluto da Milano");
                System.out.println(messaggio);
            } catch (IOException ex) {
                System.out.println("Problemi: " + ex.getMessage());
            }
        }
    }

}
