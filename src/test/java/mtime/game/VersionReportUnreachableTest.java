/*
 * Opens a server socket only to learn a free port, then closes it so that nothing listens there.
 * The version report sent to that address must show "error 2".
 */
package mtime.game;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.Test;

public class VersionReportUnreachableTest
{
    @Test
    public void anUnreachableServerShowsError2() throws Exception
    {
        ServerSocket free = new ServerSocket(0);
        GameConfig.versionReportUrl = "http://localhost:" + free.getLocalPort() + "/version";
        free.close();
        assertEquals("error 2", VersionReportTest.report(new Phone()));
    }
}
