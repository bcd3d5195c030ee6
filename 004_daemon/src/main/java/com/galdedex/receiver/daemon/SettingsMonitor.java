package com.galdedex.receiver.daemon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class is a thread which listens on a particular port for a message
 * containing settings table name which is updated, and notifies the listeners
 * registered through @code{Settings}
 */
public class SettingsMonitor extends Thread {
    public static final int RECEIVER_LISTEN_PORT = 8888;
    
    private static final Logger log = Logger.getLogger(SettingsMonitor.class);
    // Static Singleton instance of SettingsMonitor
    private static final SettingsMonitor settingsMonitor = 
                                                new SettingsMonitor(RECEIVER_LISTEN_PORT);
    // Static map of all listeners of each settings table
    private static Hashtable<String, List<SettingsChangeListener>> listenersMap 
                    = new Hashtable<String, List<SettingsChangeListener>>();

    // Member variables for non static settings monitor
    private int serverPort = RECEIVER_LISTEN_PORT;
    private ServerSocket receiverSocket = null;
    private Socket clientSocket = null;
    private volatile boolean keepRunning = true;

    /**
     * Start the settings monitor thread 
     */
    public static void startSettingsMonitor() {
        log.info("Starting settings monitor thread..");
        settingsMonitor.start();
    }
    
    /**
     * Request to stop the settings monitor 
     */
    public static void stopSettingsMonitor() {
        log.info("Stopping settings monitor thread..");
        // The flag is checked only between connections, so the loop ends after the next accepted
        // connection or I/O error.
        settingsMonitor.keepRunning = false;
    }
    
    /**
     * Add a listener to the settings monitor for any change to 
     * particular settings table
     */
    public synchronized static void addListener(String settingsTable, SettingsChangeListener listener) {
        log.info("Adding listener for the settings table " + settingsTable);
        // Listeners are keyed by the exact table-name string. The notifying client must send the
        // same spelling, since Hashtable keys are case-sensitive.
        if (!listenersMap.containsKey(settingsTable)) {
            listenersMap.put(settingsTable, new ArrayList<SettingsChangeListener>());
        }
        listenersMap.get(settingsTable).add(listener);
    }
    
    /**
     * Removes a listener, registered for a settings table
     */
    public synchronized static void removeListener(String settingsTable, SettingsChangeListener listener) {
        if (listenersMap.containsKey(settingsTable)) {
            listenersMap.get(settingsTable).remove(listener);
        }
    }

    /**
     * Notify all listeners registered for the given settings table
     */
    private synchronized static void notifyChange(String settingsTable) {
        // Listeners run on the monitor thread while the class lock is held, so addListener and
        // removeListener wait until every listener has returned.
        log.info("Notifying settings change to all listeners for " + settingsTable);
        if (listenersMap.containsKey(settingsTable)) {
            for (SettingsChangeListener listener: listenersMap.get(settingsTable)) {
                listener.onSettingsChange();
            }
        }
    }

    /**
     * A port of zero or below keeps the default 8888.
     */
    public SettingsMonitor(int listenPort) {
        // Make sure the port is valid port
        if (listenPort > 0)
           serverPort = listenPort;     
    }
    
    /**
     * The monitor thread which listens on the configured port
     */
    @Override
    public void run() {
        log.info("Listening for settings update on port " + serverPort);
        // Open a server socket for receiver ui to connect
        try {
            // If the bind fails, keepRunning is cleared, the loop never runs, and the thread ends.
            receiverSocket = new ServerSocket(serverPort);
        } catch (IOException e) {
            keepRunning = false;
            System.out.println("Could not listen on port: " + serverPort);
            e.printStackTrace();
        }
        
        // Keep listening to the settings updation on the port
        // till we get stopped 
        while (keepRunning) {
            log.info("Waiting for settings updates from UI....");
            String settingsTable = null;
            try {
                // Wait for the receiver ui to connect
                clientSocket = receiverSocket.accept();
                log.debug("Received new settings change notification");
                // Got a message from UI, extract it into a string
                BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
                PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
                // Protocol: the client sends one line holding the table name, receives "Bye", and
                // the connection is closed before listeners are notified.
                settingsTable = in.readLine();
                log.info("Received settings update for table : " + settingsTable);
                // Say bye back to the client
                out.println("Bye");
                out.close();
                in.close();
                clientSocket.close();
                if (settingsTable != null) {
                    notifyChange(settingsTable);
                }
            } catch (IOException e) {
                log.warn(String.format("Caught exception: %s", e.getMessage()));
                e.printStackTrace();
                if (clientSocket != null) {
                    try {
                        clientSocket.close();
                    } catch (IOException ce) {
                        log.warn(String.format("Caught exception: %s", ce.getMessage()));
                    }
                }
            }
        }
        if (receiverSocket != null) {
            try {
                receiverSocket.close();
            } catch (IOException e) {
                log.warn(String.format("Caught exception: %s", e.getMessage()));
            }
        }
    }
}
