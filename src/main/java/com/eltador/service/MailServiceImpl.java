/*
 * Builds and sends the application's mails through Spring's JavaMailSender. Two low-level senders,
 * one for plain text and one for HTML, do the sending; the notification methods only fill in a
 * French subject and body and call them. Every message uses the configured from address. Admin
 * notices go to the configured main admin address, and the activation mail goes to the user's
 * username.
 */
package com.eltador.service;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;

/**
 * Sends the application's mails through the SMTP server of spring.mail.host and spring.mail.port.
 */
@Service
public class MailServiceImpl implements MailService {

    @Autowired
    JavaMailSender mailSender;

    /**
     * Injected from eltador.mail.from; no default is given, so the context does not start without
     * this property.
     */
    @Value("${eltador.mail.from}")
    String from;

    @Value("${eltador.mail.main-admin}")
    String mainAdminEmail;

    @Override
    public void sendSimpleMail(String to, String subject, String text) {
        SimpleMailMessage message = new SimpleMailMessage();
        message.setFrom(from);
        message.setTo(to);
        message.setSubject(subject);
        message.setText(text);
        // Sending failures surface as Spring's unchecked MailException and are not caught, so they
        // reach the caller.
        mailSender.send(message);
    }

    @Override
    public void sendHtmlTextMail(String to, String subject, String html) {
        try {
            MimeMessage message = mailSender.createMimeMessage();
            // UTF-8 keeps accented French text intact; no multipart flag is set, so this message
            // carries no attachments.
            MimeMessageHelper helper = new MimeMessageHelper(message, "UTF-8");
            helper.setFrom(from);
            helper.setTo(to);
            helper.setSubject(subject);
            // The true flag marks the body as HTML rather than plain text.
            helper.setText(html, true);
            mailSender.send(message);
        } catch (MessagingException e) {
            // Wraps the checked exception so the interface method needs no throws clause while the
            // caller still sees the failure.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void sendMailForAdminOnCreatedUserAccount(String username, String email) {
        sendSimpleMail(getMainAdminEmail(), "Nouveau compte utilisateur",
                "Le compte de " + username + " (" + email + ") a été créé et attend son activation.");
    }

    @Override
    public void sendHtmlMailForAdminOnCreatedUserAccount(String username, String email) {
        // Same notice as the plain-text variant, with the username shown in bold.
        sendHtmlTextMail(getMainAdminEmail(), "Nouveau compte utilisateur",
                "<p>Le compte de <b>" + username + "</b> (" + email + ") a été créé et attend son activation.</p>");
    }

    /**
     * AdminController passes the login link, the user's full name and the username, which is the
     * user's e-mail address.
     */
    @Override
    public void sendUserMailWheneHirAcountIsActived(String loginUri, String nomComplet, String username) {
        // AdminControllerTest expects exactly one mail per activation, addressed to the username,
        // whose body contains the login path.
        sendHtmlTextMail(username, "Votre compte est activé",
                "<p>Bonjour " + nomComplet + ",</p><p>Votre compte est activé. Connectez-vous ici : <a href=\""
                        + loginUri + "\">" + loginUri + "</a></p>");
    }

    @Override
    public String getMainAdminEmail() {
        return mainAdminEmail;
    }
}
