/*
 * Checks that a line sent by writeString on port 5123 is what listenString returns, with the
 * listener in a FutureTask on its own thread.
 */
package com.valtanix;

import static org.junit.Assert.assertEquals;

import java.net.ConnectException;
import java.util.concurrent.FutureTask;
import org.junit.Test;

public class USocketTest {

    @Test(timeout = 10000)
    public void listenStringRiceveLaRigaDiWriteString() throws Exception {
        FutureTask<String> ricevuto = new FutureTask<>(() -> USocket.listenString(5123));
        new Thread(ricevuto).start();
        // Sends again while the thread does not listen yet.
        while (true) {
            try {
                USocket.writeString("127.0.0.1", 5123, "Ciao da Roma");
                break;
            } catch (ConnectException ex) {
                Thread.sleep(10);
            }
        }
        // get blocks until listenString returns; the 10-second timeout fails the test otherwise.
        assertEquals("Ciao da Roma", ricevuto.get());
    }

}
