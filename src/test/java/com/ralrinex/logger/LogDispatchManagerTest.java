/*
 * Sends the log files from the dashboard's Send logs button to a GreenMail SMTP server on the
 * loopback address, then inspects the received message. Before each test the server starts on a
 * free port, and system properties point the app's mail settings at it, with SSL off and the
 * server's own login. After each test the server stops and the properties are cleared, so no later
 * test inherits them. sendLogs performs the click, waits for the success toast, checks the
 * two-part layout and returns the subject and body text. The tests match that text against the
 * registered and unregistered formats. A third test runs EmailSender directly to see how a failure
 * before sending reaches the listener.
 */
package com.ralrinex.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.TestSupport;
import com.lorlanor.ekalipitts.model.User;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;
import com.lorlanor.ekalipitts.ui.DashboardActivity;
import com.ralrinex.logger.commonHelper.EmailSender;
import com.ralrinex.logger.model.EmailMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.mail.event.TransportAdapter;
import javax.mail.event.TransportEvent;
import javax.mail.event.TransportListener;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/** Mailing the log files from the dashboard's Send logs button to an SMTP server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class LogDispatchManagerTest {

    private GreenMail greenMail;
    private DashboardActivity dashboard;

    @Before
    public void startSmtp() {
        // Port 0 lets the system pick a free port; the real one is read back after start.
        greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        // Creates the account the client logs in with, matching the username and password
        // properties set below.
        greenMail.setUser("admin@mail.example", "admin@mail.example", "run-secret");
        System.setProperty(LogDispatchManager.SMTP_USERNAME_SETTING, "admin@mail.example");
        System.setProperty(LogDispatchManager.SMTP_PASSWORD_SETTING, "run-secret");
        System.setProperty("ekalipi.smtp.host", "127.0.0.1");
        System.setProperty("ekalipi.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
        System.setProperty("ekalipi.smtp.ssl", "false");
        // Storage permission lets the logger write the file that becomes the attachment.
        TestSupport.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopSmtp() {
        greenMail.stop();
        System.clearProperty("ekalipi.smtp.host");
        System.clearProperty("ekalipi.smtp.port");
        System.clearProperty("ekalipi.smtp.ssl");
        System.clearProperty(LogDispatchManager.SMTP_USERNAME_SETTING);
        System.clearProperty(LogDispatchManager.SMTP_PASSWORD_SETTING);
    }

    private String sendLogs() throws Exception {
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Logs one known line so the attachment's content can be checked.
        AppLogger.getInstance().logEvent("CallReceiver", "announced Ravi");
        dashboard.findViewById(R.id.button_send_logs).performClick();
        // Sending finishes after the click returns, so the test idles until the success toast
        // appears.
        TestSupport.idleUntil(() -> ShadowToast.showedToast("Error log sent successfully"));
        // GreenMail creates a user for each address it delivers to, so this user's presence shows
        // the support address was a recipient.
        assertNotNull(greenMail.getUserManager().getUserByEmail("support@mail.example"));
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        MimeMultipart parts = (MimeMultipart) mail.getContent();
        // Part 0 is the text body and part 1 the log attachment.
        assertEquals(2, parts.getCount());
        assertEquals("ecalog.txt", parts.getBodyPart(1).getFileName());
        try (InputStream in = parts.getBodyPart(1).getInputStream()) {
            String log = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(log, log.contains(":: CallReceiver :: announced Ravi"));
        }
        // Line ends are normalised to \n so the tests can match body lines directly.
        return mail.getSubject() + "\n" + parts.getBodyPart(0).getContent().toString().replace("\r\n", "\n");
    }

    @Test
    public void sendLogsMailsTheLogFileForTheRegisteredUser() throws Exception {
        User user = new User();
        user.setName("Asha Rao");
        user.setEmail("asha@mail.example");
        user.setMobile("9876543210");
        // The user is saved before sending, so the subject, details and signature use the
        // registered name and contacts.
        new MyEkalipiPref(App.getInstance()).setUser(user);
        String mail = sendLogs();
        assertTrue(mail, mail.startsWith("Ekalipi Call Announcer log files from Asha Rao\n"));
        assertTrue(mail, mail.contains("\nDescription : Log files sent from the dashboard\nDevice : "));
        assertTrue(mail, mail.contains("\nApp Version : 2.0.1\nUser email : asha@mail.example\nUser mobile no. : 9876543210\n"));
        assertTrue(mail, mail.endsWith("Thanks & Regards.\nAsha Rao"));
    }

    @Test
    public void unregisteredUserMailThenUnreachableServerFails() throws Exception {
        String mail = sendLogs();
        assertTrue(mail, mail.startsWith("App log files from Un-Registered User\n"));
        // Without a saved user, the version, email and mobile all read Undefined.
        assertTrue(mail, mail.contains("\nApp Version : Undefined\nUser email : Undefined\nUser mobile no. : Undefined\n"));
        assertTrue(mail, mail.endsWith("Thanks & Regards.\nUser not registered"));

        // Binding a socket to a free port and closing it again leaves a port where nothing
        // listens. The next send is refused, and the failure toast must appear; the dashboard from
        // sendLogs is reused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("ekalipi.smtp.port", String.valueOf(closed.getLocalPort()));
        }
        dashboard.findViewById(R.id.button_send_logs).performClick();
        TestSupport.idleUntil(() -> ShadowToast.showedToast("Failed to send error log"));
    }

    @Test
    public void failureBeforeTheTransportIsReportedAsNotDelivered() {
        EmailMessage message = new EmailMessage();
        // A sender address that does not parse makes sending fail before the message reaches the
        // server.
        message.setSender("not an address@");
        message.setSubject("logs");
        message.setBody("body");
        message.setRecipients(new String[]{"support@mail.example"});
        List<Integer> events = new ArrayList<>();
        TransportListener listener = new TransportAdapter() {
            @Override
            public void messageNotDelivered(TransportEvent event) {
                events.add(event.getType());
            }
        };
        // run() executes on this thread, so the list is filled before the assertion, which expects
        // exactly one MESSAGE_NOT_DELIVERED event.
        new EmailSender(listener, message, new LogDispatchManager(App.getInstance(), null).getSmtpSettings()).run();
        assertEquals(List.of(TransportEvent.MESSAGE_NOT_DELIVERED), events);
    }
}
