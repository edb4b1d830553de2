/*
 * report drives a fresh phone from the menu to the map page, skipping the story, and answers yes
 * to the report question. It returns the dialog's message once requestState reaches 2, and the
 * refused and unreachable tests reuse it. Here a real local server replies, so the message must
 * carry the version text. After that the map page shows, and a second visit asks nothing.
 */
package mtime.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import versionserver.VersionServer;

public class VersionReportTest
{
    /** Answers 是 to the loaded map page's question and returns what the dialog then shows. */
    static String report(final Phone phone) throws Exception
    {
        phone.toMenu(Phone.RIGHT_SOFT);
        phone.menuItem(0);
        phone.key(Phone.RIGHT_SOFT);
        phone.waitForScreen(7);
        phone.answerReport(Phone.LEFT_SOFT);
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
        // Port 0 picks a free port; the finally block stops the server even when an assertion
        // fails.
        HttpServer server = VersionServer.start(0);
        GameConfig.versionReportUrl = "http://localhost:" + server.getAddress().getPort() + "/version";
        try {
            Phone phone = new Phone();
            assertEquals("版本报告已收到: " + GameConfig.versionText, report(phone));
            // Once sent, the map shows, and later visits go straight to it.
            phone.key(Phone.LEFT_SOFT);
            phone.waitForMapPage();
            phone.key(Phone.RIGHT_SOFT);
            Phone.waitForField(phone.game.screens[4], "phase", 2);
            phone.action(javax.microedition.lcdui.Canvas.FIRE);
            phone.waitForScreen(7);
            phone.waitForMapPage();
            assertEquals(false, phone.dialogOpen());
        } finally {
            server.stop(0);
        }
    }
}
