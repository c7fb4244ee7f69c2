package com.bosch.wdw.push;

/**
 * Registers again once the network is back (started by ConnectivityReceiver on its own thread).
 */
class ReconnectRunnable implements Runnable {
    private final ConnectivityReceiver receiver;

    ReconnectRunnable(ConnectivityReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.registrar.register();
    }
}
