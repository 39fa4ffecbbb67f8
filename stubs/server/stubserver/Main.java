/*
 * Stand-in for the app's backend (not the real service): one small in-memory program that
 * answers the HTTP paths, the UDP discovery exchange, the TCP call signalling and the chat
 * socket that the app calls. It starts empty; accounts are made by registering.
 */
package stubserver;

public class Main {
    private static boolean started;

    /** Starts every listener once; tests call this in-process. */
    public static synchronized void start() throws Exception {
        if (started) return;
        HttpServer.start();
        VoipServer.start();
        ChatServer.start();
        started = true;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server running");
        Thread.currentThread().join();
    }
}
