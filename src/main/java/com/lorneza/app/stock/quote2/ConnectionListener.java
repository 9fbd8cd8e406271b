/*
 * Callback pair telling a listener that a connection was made or lost.
 */
package com.lorneza.app.stock.quote2;

public interface ConnectionListener {

    /**
     * connected
     */
    void onConnected();

    /**
     * disconnected
     */
    void onDisconnected();
}
