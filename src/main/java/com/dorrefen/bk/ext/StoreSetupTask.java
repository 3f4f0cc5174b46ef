/*
 * Each call to execute starts a new daemon thread that only calls connect. The call returns at
 * once, and the thread does not keep the process alive.
 */
package com.dorrefen.bk.ext;

import com.dorrefen.bk.pay.StoreConnection;

/**
 * Connects to the app store off the main thread; the connection's listener hears when the setup
 * has finished.
 */
public class StoreSetupTask {

    private final StoreConnection connection;

    public StoreSetupTask(StoreConnection connection) {
        this.connection = connection;
    }

    public void execute() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                connection.connect();
            }
        }, "StoreSetupTask");
        thread.setDaemon(true);
        thread.start();
    }
}
