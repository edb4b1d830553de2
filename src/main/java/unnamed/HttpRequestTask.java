/*
 * Runs one HTTP GET or POST on its own thread, which the constructor starts, and passes the
 * response text to the game. run() makes the request and repeats it once if the reply contains
 * both <wml> and <head>. It then stores the text in game.responseText, calls handleResponse and
 * sets requestState to 2. A status other than 200 turns into the string "error 1" and any
 * exception into "error 2", so run() always stores a string. Both request methods read a body of
 * known length into one exact array, or read a body of unknown length byte by byte into a buffer
 * that grows in 1024-byte steps, and decode it as UTF-8.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import mtime.game.GameEngine;

public final class HttpRequestTask implements Runnable {
    private GameEngine game;
    private String url;
    private String query;
    private String method;
    private String encoding;

    /**
     * The thread starts only after every field has been set.
     */
    public HttpRequestTask(GameEngine game, String url, String query, String method) {
        this.encoding = "UTF-8";
        this.game = game;
        this.game.responseText = null;
        // requestState is 1 before the thread starts, so a poll right after construction sees the
        // request as pending.
        this.game.requestState = 1;
        this.url = url;
        this.query = query;
        this.method = method;
        (new Thread(this)).start();
    }

    public final void run() {
        String response;
        if (this.method.equals("GET")) {
            response = this.getRequest(new StringBuffer().append(this.url).append("?").append(this.query).toString());
        } else {
            response = this.postRequest(this.url, this.query);
        }

        String lower;
        // A reply holding both <wml> and <head>, in any letter case, is requested once more; the
        // second reply is kept whatever it holds.
        if ((lower = response.toLowerCase()).indexOf("<wml>") >= 0 && lower.indexOf("<head>") >= 0) {
            if (this.method.equals("GET")) {
                response = this.getRequest(new StringBuffer().append(this.url).append("?").append(this.query).toString());
            } else {
                response = this.postRequest(this.url, this.query);
            }
        }

        // responseText is set before handleResponse runs, and requestState becomes 2 only after
        // handleResponse returns.
        this.game.responseText = response;
        this.game.handleResponse();
        this.game.requestState = 2;
    }

    private String postRequest(String url, String body) {
        String result;
        HttpConnection connection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            // The POST body needs READ_WRITE.
            (connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE)).setRequestMethod("POST");
            outputStream = connection.openOutputStream();
            byte[] bytes = body.getBytes(this.encoding);

            for (int i = 0; i < bytes.length; ++i) {
                outputStream.write(bytes[i]);
            }

            outputStream.close();
            byte[] buffer;
            int responseCode;
            // Any status other than 200 gives "error 1" without reading the body; the finally
            // block still closes the connection.
            if ((responseCode = connection.getResponseCode()) != 200) {
                result = "error 1";
            } else {
                inputStream = connection.openInputStream();
                int length;
                // getLength gives -1 when the server sends no length. With a length, the loop
                // reads into an exact-size array until it is full or read returns -1.
                if ((length = (int) connection.getLength()) > 0) {
                    int offset = 0;
                    buffer = new byte[length];

                    for (int count = 0; offset != length && count != -1; offset += count) {
                        count = inputStream.read(buffer, offset, length - offset);
                    }

                    result = new String(buffer, this.encoding);
                } else {
                    // Without a length, bytes are read one at a time into a buffer that grows by
                    // 1024 whenever it is full.
                    int offset = 0;
                    buffer = new byte[1024];

                    int value;
                    while ((value = inputStream.read()) != -1) {
                        if (offset == buffer.length) {
                            buffer = growBuffer(buffer);
                        }

                        buffer[offset++] = (byte) value;
                    }

                    // Only the filled bytes are decoded: after 1500 bytes the buffer is 2048 long,
                    // and only the first 1500 become the string.
                    result = new String(buffer, 0, offset, this.encoding);
                }

                inputStream.close();
                connection.close();
            }
        } catch (Exception e) {
            // Any exception while connecting, writing, reading or decoding becomes "error 2".
            result = "error 2";
        } finally {
            close(outputStream, inputStream, connection);
        }

        return result;
    }

    private String getRequest(String url) {
        String result;
        HttpConnection connection = null;
        InputStream inputStream = null;
        try {
            int responseCode;
            if ((responseCode = (connection = (HttpConnection) Connector.open(url)).getResponseCode()) != 200) {
                result = "error 1";
            } else {
                inputStream = connection.openInputStream();
                int length;
                if ((length = (int) connection.getLength()) > 0) {
                    int offset = 0;
                    byte[] buffer = new byte[length];

                    for (int count = 0; offset != length && count != -1; offset += count) {
                        count = inputStream.read(buffer, offset, length - offset);
                    }

                    result = new String(buffer, this.encoding);
                } else {
                    int offset = 0;
                    byte[] buffer = new byte[1024];

                    int value;
                    while ((value = inputStream.read()) != -1) {
                        if (offset == buffer.length) {
                            buffer = growBuffer(buffer);
                        }

                        buffer[offset++] = (byte) value;
                    }

                    result = new String(buffer, 0, offset, this.encoding);
                }

                inputStream.close();
                connection.close();
            }
        } catch (Exception e) {
            result = "error 2";
        } finally {
            close(null, inputStream, connection);
        }

        return result;
    }

    /**
     * Closes what a request opened, also after a failed status or an exception; a second close
     * has no effect.
     */
    private static void close(OutputStream outputStream, InputStream inputStream, Connection connection) {
        // Each close sits in its own try, so a failure on one does not stop the others.
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (Exception e) {
        }
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
        }
    }

    private static byte[] growBuffer(byte[] buffer) {
        // Returns a copy 1024 bytes longer with the old content at the start, so 1024 becomes
        // 2048.
        byte[] newBuffer = new byte[buffer.length + 1024];
        System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
        return newBuffer;
    }
}
