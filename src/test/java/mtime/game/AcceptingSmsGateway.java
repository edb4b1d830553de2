/*
 * Stands in for the SMS connection in tests. install registers it with microemu for the sms
 * scheme, and it plays connection factory, connection and text message at once: every open and
 * newMessage return the same object, address and text are dropped, and send only counts calls in
 * sent. The stream openers throw because an SMS needs none. Only messages opened after install
 * reach it.
 */
package mtime.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

/** For tests alone: an SMS gateway that accepts every message, so the paid branches can be reached. */
final class AcceptingSmsGateway implements ConnectorDelegate, MessageConnection, TextMessage
{
    int sent = 0;

    static AcceptingSmsGateway install()
    {
        AcceptingSmsGateway gateway = new AcceptingSmsGateway();
        ImplFactory.registerGCF("sms", gateway);
        return gateway;
    }

    public Connection open(String name) { return this; }
    public Connection open(String name, int mode) { return this; }
    public Connection open(String name, int mode, boolean timeouts) { return this; }
    public DataInputStream openDataInputStream(String name) { throw new UnsupportedOperationException(); }
    public DataOutputStream openDataOutputStream(String name) { throw new UnsupportedOperationException(); }
    public InputStream openInputStream(String name) { throw new UnsupportedOperationException(); }
    public OutputStream openOutputStream(String name) { throw new UnsupportedOperationException(); }
    public Message newMessage(String type) { return this; }
    public void setAddress(String address) { }
    public void setPayloadText(String text) { }
    /**
     * Synchronized because each sendSms runs its send on a new thread while the test reads the
     * count.
     */
    public synchronized void send(Message message) { this.sent++; }
    public void close() { }
}
