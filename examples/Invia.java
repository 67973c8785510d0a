/*
 * Sends args[1] to host args[0] on port 5000 and prints the returned string.
 */
import com.valtanix.USocket;

import java.io.IOException;

public class Invia {

    public static void main(String[] args) throws IOException {
        // args: <host> <messaggio>
        System.out.println(USocket.writeAndListenString(args[0], 5000, args[1]));
    }

}
