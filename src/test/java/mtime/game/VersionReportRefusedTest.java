/*
 * Points the version report at a one-shot local server that reads one request, answers status 500
 * and keeps the socket open. The dialog must read "error 1". Once the server thread ends, a read
 * on the kept socket must return -1, end of stream, which shows that the game closed its side.
 */
package mtime.game;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class VersionReportRefusedTest
{
    @Test
    public void aStatusOtherThan200ShowsError1AndClosesTheConnection() throws Exception
    {
        final ServerSocket server = new ServerSocket(0);
        final Socket[] accepted = new Socket[1];
        Thread answer = new Thread() {
            public void run() {
                try {
                    Socket socket = server.accept();
                    InputStream in = socket.getInputStream();
                    StringBuffer request = new StringBuffer();
                    // Reads the headers one byte at a time, up to the blank line that ends them.
                    while (request.indexOf("\r\n\r\n") < 0) {
                        request.append((char)in.read());
                    }
                    // The body: the version text.
                    for (int i = 0; i < GameConfig.versionText.length(); i++) {
                        in.read();
                    }
                    socket.getOutputStream().write("HTTP/1.1 500 Server Error\r\nContent-Length: 5\r\n\r\nerror".getBytes());
                    accepted[0] = socket;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        answer.start();
        // Port 0 above let the system choose a free port; the URL is set before the phone starts.
        GameConfig.versionReportUrl = "http://localhost:" + server.getLocalPort() + "/version";
        assertEquals("error 1", VersionReportTest.report(new Phone()));
        answer.join();
        // The phone has hung up: the server reads the end of the stream, not a timeout.
        accepted[0].setSoTimeout(2000);
        assertEquals(-1, accepted[0].getInputStream().read());
    }
}
