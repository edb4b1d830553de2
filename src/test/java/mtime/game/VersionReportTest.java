package mtime.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import versionserver.VersionServer;

public class VersionReportTest
{
    /** Answers yes to the map page's dialog while it loads and returns what the dialog then shows. */
    static String report(final Phone phone) throws Exception
    {
        phone.toMenu(Phone.RIGHT_SOFT);
        phone.menuItem(0);
        phone.key(Phone.RIGHT_SOFT);
        phone.waitForScreen(7);
        assertEquals(0, ((Byte)Phone.field(phone.game.screens[7], "state5")).byteValue());
        phone.game.screens[7].onKey(0);
        Phone.waitFor(new Phone.Check() {
            public Object get() {
                return Boolean.valueOf(phone.game.requestState == 2);
            }
        }, "the reply");
        assertEquals(true, phone.dialogOpen());
        return (String)Phone.field(phone.game.screens[0], "message");
    }

    @Test
    public void theVersionIsPostedToTheServerAndItsReplyShown() throws Exception
    {
        HttpServer server = VersionServer.start(0);
        GameConfig.footerText = "http://localhost:" + server.getAddress().getPort() + "/version";
        try {
            assertEquals("版本报告已收到: " + GameConfig.versionText, report(new Phone()));
        } finally {
            server.stop(0);
        }
    }
}
