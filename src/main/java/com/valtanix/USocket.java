/*
 * Exchanges single text lines over TCP, one connection per message. A listener opens a server
 * socket, accepts one connection, reads one line and closes it; a writer connects, sends one line
 * and closes. For a round trip both sides swap roles on the same port number: writeAndListenString
 * sends then listens, while listenAndReplyString listens then connects back to the sender's
 * address.
 */
package com.valtanix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

public class USocket {
    
    /**
     * The server socket is closed right after the first accept, so each call takes exactly one
     * connection and releases the port for the next bind; the accepted socket stays open for the
     * caller to close.
     */
    private static Socket initServer(int porta) throws IOException {
        ServerSocket server = new ServerSocket(porta);
	System.out.println("Server in ascolto");
	Socket client = server.accept();
	System.out.println("Ricevuto un pacchetto");
        server.close();
        return client;
    }
    
    public static String listenString(int porta) throws IOException {
        Socket client = initServer(porta);
	BufferedReader r = new BufferedReader(new InputStreamReader(client.getInputStream()));
        String messaggio;
        // readLine gives null if the peer closes before sending a line; the try block closes the
        // accepted socket even when reading fails.
        try (client) {
            messaggio = r.readLine();
        }
        System.out.println("Ottenuto il messaggio lo ritorno");
        return messaggio;
    }
    
    public static String listenAndReplyString(int porta,String risposta) throws IOException {
        Socket client = initServer(porta);
	BufferedReader r = new BufferedReader(new InputStreamReader(client.getInputStream()));
        String messaggio;
        try (client) {
            messaggio = r.readLine();
        }
        // The reply goes over a new connection to the sender's address on this same port, so the
        // sender must itself be listening there, as writeAndListenString does once this connection
        // is closed; a refused connection is tried again for about 2 seconds. If the reply fails,
        // the exception carries the line received.
        String ip = client.getInetAddress().getHostAddress();
        System.out.println("Mi appresto a rispondere a " + ip);
        try {
            for (int tentativi = 20; ; tentativi--) {
                try {
                    writeString(ip,porta,risposta);
                    break;
                } catch (ConnectException ex) {
                    // After the twentieth refusal the last ConnectException reaches the wrapper
                    // below.
                    if (tentativi == 1) throw ex;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag before giving up, so the caller can still
                        // see the interruption.
                        Thread.currentThread().interrupt();
                        throw ex;
                    }
                }
            }
        } catch (IOException ex) {
            throw new IOException(ex.getMessage() + "; messaggio ricevuto: " + messaggio, ex);
        }
        return messaggio;
    }
    
    public static void writeString(String ip,int porta, String messaggio) throws UnknownHostException, IOException {
       Socket client = new Socket(ip, porta);
       BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(client.getOutputStream()));
       PrintWriter out = new PrintWriter(bw,true);
       out.println(messaggio);
       out.close();
       client.close();
       // PrintWriter reports write failures only through checkError instead of throwing; checking
       // after close also catches a failure in the final flush.
       if (out.checkError()) throw new IOException("Messaggio non inviato");
    }
    public static String writeAndListenString(String ip,int porta, String messaggio) throws UnknownHostException, IOException {
       Socket client = new Socket(ip, porta);
       BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(client.getOutputStream()));
       PrintWriter out = new PrintWriter(bw,true);
       out.println(messaggio);
       // The server closes this connection only after its listener, so the port is free below.
       client.getInputStream().read();
       out.close();
       client.close();
       if (out.checkError()) throw new IOException("Messaggio non inviato");
       // Listens on the same port number on this host, so the peer must reply by connecting to
       // this machine's address.
       return listenString(porta);
    }
    
}
