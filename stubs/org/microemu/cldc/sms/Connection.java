// Stand-in for the phone's SMS gateway, which MicroEmulator opens for "sms://" addresses. It is a
// billing service, so it refuses every message: the player stays unpaid.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection, TextMessage
{
    private String address = null;

    public javax.microedition.io.Connection open(String name) throws IOException
    {
        this.address = name;
        return this;
    }

    public Message newMessage(String type)
    {
        return this;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public void setPayloadText(String text)
    {
    }

    public void send(Message message) throws IOException
    {
        throw new IOException("SMS to " + this.address + " refused: no gateway on this machine");
    }

    public void close()
    {
    }
}
