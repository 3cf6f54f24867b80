/*
 * Turns each sendMail call into one UTF-8 HTML message, built from the addresses fixed at
 * construction and the current title, and sends it with the stored login.
 */
package pl.zalviren.holidaybot.utils;

import java.io.UnsupportedEncodingException;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends HTML mails through the SMTP server named by the JVM's mail.smtp.host and mail.smtp.port.
 */
public class MailBox {
    private String senderName;
    private String sender;
    private String replyTo;
    private String recipient;
    private String user;
    private String password;
    /**
     * The constructor does not set the title, so one MailBox can send mails with different
     * subjects; it stays null until setTitle is called.
     */
    private String title;

    public MailBox(String senderName, String sender, String replyTo, String recipient, String user, String password) {
        this.senderName = senderName;
        this.sender = sender;
        this.replyTo = replyTo;
        this.recipient = recipient;
        this.user = user;
        this.password = password;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void sendMail(String content) throws MessagingException, UnsupportedEncodingException {
        // A new Session is built from the System properties on every call, so a host or port set
        // before a send applies to that send.
        MimeMessage message = new MimeMessage(Session.getInstance(System.getProperties()));
        message.setFrom(new InternetAddress(sender, senderName, "UTF-8"));
        // InternetAddress.parse reads a comma-separated list, so replyTo and recipient may each
        // hold several addresses; a malformed one throws an AddressException, which is a
        // MessagingException.
        message.setReplyTo(InternetAddress.parse(replyTo));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipient));
        message.setSubject(title, "UTF-8");
        message.setContent(content, "text/html; charset=UTF-8");
        Transport.send(message, user, password);
    }
}
