/*
 * Runs MainController against a local HTTP server that answers /ajax/search/ and against a
 * GreenMail SMTP server. It checks that each filter yields one mail, listing only offers that were
 * not mailed before. System properties point the controller at both servers, and the test waits
 * for the mails.
 */
package pl.zalviren.holidaybot.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

public class MainControllerTest {
    private static final String A = "{\"title\":\"Hotel A\",\"stars\":\"4\",\"destination\":\"Grecja\",\"price\":\"1500\"}";
    /**
     * B gives stars and price as JSON numbers rather than strings, and its price must still appear
     * as 1700zł.
     */
    private static final String B = "{\"title\":\"Hotel B\",\"stars\":3,\"destination\":\"Cypr\",\"price\":1700}";
    private static final String C = "{\"title\":\"Hotel C\",\"stars\":\"5\",\"destination\":\"Maroko\",\"price\":\"1900\"}";
    /**
     * NO_PRICE has no price field, and the last assertion requires that this offer never reach a
     * mail.
     */
    private static final String NO_PRICE = "{\"title\":\"Hotel X\",\"stars\":\"2\",\"destination\":\"Wlochy\"}";

    @Test
    public void mailsNewOffersOfEachFilterOnce() throws Exception {
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/ajax/search/", exchange -> {
            // The all-inclusive query is recognized by the still-encoded text foods%5B%5D=1&,
            // which is foods[]=1 followed by another parameter.
            boolean allInclusive = exchange.getRequestURI().getRawQuery().contains("foods%5B%5D=1&");
            // Hotel B is in both answers, so its absence from the second mail shows that an offer
            // is mailed only once across filters.
            byte[] body = ("{\"data\":[" + (allInclusive ? NO_PRICE + "," + A + "," + B : B + "," + C) + "]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        site.start();
        int smtpPort;
        // Binding port 0 makes the OS pick a free port, and the socket is closed so that GreenMail
        // can take it.
        try (ServerSocket socket = new ServerSocket(0)) {
            smtpPort = socket.getLocalPort();
        }
        GreenMail greenMail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.setUser("notifier@mail.example", "notifier-user", "YOUR_PASSWORD");
        greenMail.start();
        // http.proxyHost sends the controller's plain-http requests to the local server whatever
        // host its URLs name, so only the path has to match.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(smtpPort));
        try {
            Thread poller = new Thread(() -> new MainController().init());
            poller.setDaemon(true);
            poller.start();

            // Waits up to 70 seconds for two mails; the checks below also fix which filter is
            // mailed first.
            greenMail.waitForIncomingEmail(70000, 2);
            MimeMessage[] mails = greenMail.getReceivedMessages();
            assertEquals(2, mails.length);
            assertEquals("Nowe - Itaka, 13-15 dni, All Inclusive, do 2000zł", mails[0].getSubject());
            String first = (String) mails[0].getContent();
            assertTrue(first, first.contains("Link do ofert") && first.contains("last-minute/?duration=long"));
            assertTrue(first, first.contains("<b>Hotel A</b> - Grecja") && first.contains("1500zł"));
            assertTrue(first, first.contains("<b>Hotel B</b> - Cypr") && first.contains("1700zł"));
            assertEquals("Nowe - Itaka, 13-15 dni, 2 posiłki, do 2000zł", mails[1].getSubject());
            String second = (String) mails[1].getContent();
            assertTrue(second, second.contains("<b>Hotel C</b> - Maroko") && second.contains("1900zł"));
            assertFalse(second, second.contains("Hotel B"));
            assertFalse(first + second, (first + second).contains("Hotel X"));
        } finally {
            greenMail.stop();
            site.stop(0);
        }
    }
}
