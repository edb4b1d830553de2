/*
 * Sends the owner's smsText as one text SMS to smsNumber on a worker thread and reports the
 * outcome only through the owner's smsResult field, which reads -1 until the send finishes. The
 * owner must set number and text before starting the thread, since run reads them first, and read
 * smsResult afterwards.
 */
package mtime.game;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSendThread extends Thread
{
    private final GameEngine game;
    private String address;
    private String payload;

    SmsSendThread(final GameEngine game) {
        this.game = game;
        this.address = null;
        this.payload = null;
    }

    // Result codes: -1 pending, 0 sent, 1 interrupted, 2 I/O error, 3 other failure.
    public final void run() {
        this.address = new StringBuffer().append("sms://").append(this.game.smsNumber).toString();
        this.payload = this.game.smsText;
        this.game.smsResult = -1;
        MessageConnection messageConnection = null;
        try {
            final TextMessage newMessage = (TextMessage)(messageConnection = (MessageConnection)Connector.open(this.address)).newMessage("text");
            newMessage.setAddress(this.address);
            newMessage.setPayloadText(this.payload);
            messageConnection.send(newMessage);
            this.game.smsResult = 0;
        }
        catch (InterruptedIOException ex) {
            this.game.smsResult = 1;
        }
        catch (IOException ex) {
            this.game.smsResult = 2;
        }
        catch (Throwable t) {
            this.game.smsResult = 3;
        }
        finally {
            // The connection is null when Connector.open failed; a failed close is only printed
            // and leaves smsResult unchanged.
            if (messageConnection != null) {
                try {
                    messageConnection.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
