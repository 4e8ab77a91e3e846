/*
 * Reacts to Smack connection lifecycle events on behalf of a MessageService. Most events are only
 * logged. A stream error whose message contains "conflict" turns off automatic reconnection. Each
 * reconnection countdown detaches the service's listeners from the current connection and asks the
 * service to connect again.
 */
package com.alvalio.hookup.dating.trans.IM;

import android.util.Log;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.XMPPConnection;

public class ChatConnectionListener implements ConnectionListener {
    private static final String TAG = "XmppConnectionListener";

    private MessageService service;

    public ChatConnectionListener(MessageService service) {
        this.service = service;
    }

    @Override
    public void connected(XMPPConnection connection) {
        Log.i(TAG, "Xmpp connection is connected.");
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {

    }

    @Override
    public void connectionClosed() {
        Log.i(TAG, "Xmpp connection closed.");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Log.i(TAG, "Xmpp connection closed on error: " + e.getMessage());

        //server conflict
        if (e.getMessage() != null && e.getMessage().contains("conflict")) {
            // In XMPP a conflict stream error means the server ended this session because another
            // session took its place, so automatic reconnection is switched off for the underlying
            // connection rather than reopening it.
            ReconnectionManager.getInstanceFor(service.getConnection().getConnection()).disableAutomaticReconnection();
            Log.i(TAG, "stream:error (conflict)" + e.getMessage());
        }
    }

    @Override
    public void reconnectionSuccessful() {
        Log.i(TAG, "Xmpp connection reconnect successfully.");
    }

    @Override
    public void reconnectingIn(int seconds) {
        Log.i(TAG, "Xmpp connection will be reconnected in " + seconds + " seconds.");

        // Listeners are removed first because the service's connect path adds them again after a
        // successful open and authentication. Without this, a connection could end up with two
        // copies. initXMPP only queues the connect on the service's worker thread and returns at
        // once.
        resetConnection();
        service.initXMPP();
    }

    @Override
    public void reconnectionFailed(Exception e) {
        Log.i(TAG, "Xmpp connection reconnect failed.");
    }

    /**
     * Does nothing when the service has no underlying connection yet.
     */
    private void resetConnection() {
        if (service.getConnection().getConnection() != null) {
            service.getConnection().getConnection().removeAsyncStanzaListener(service.getMessageStanzaListener());
            service.getConnection().getConnection().removeAsyncStanzaListener(service.getIqStanzaListener());
            service.getConnection().getConnection().removeConnectionListener(this);
        }
    }
}
