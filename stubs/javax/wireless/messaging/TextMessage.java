// Stand-in for the phone's Wireless Messaging API (JSR 120): only the members that the game calls.
package javax.wireless.messaging;

public interface TextMessage extends Message
{
    void setPayloadText(String text);
}
