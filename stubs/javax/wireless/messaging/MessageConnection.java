// Stand-in for the phone's Wireless Messaging API (JSR 120): only the members that the game calls.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection
{
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
