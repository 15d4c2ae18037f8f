/*
 * Declares mail sending: plain-text and HTML messages, admin notices about new user accounts, user
 * account-activation notices, and the main admin address.
 */
package com.eltador.service;

public interface MailService {

    void sendSimpleMail(String to, String subject, String text);

    void sendHtmlTextMail(String to, String subject, String html);

    void sendMailForAdminOnCreatedUserAccount(String username, String email);

    void sendHtmlMailForAdminOnCreatedUserAccount(String username, String email);

    void sendUserMailWheneHirAcountIsActived(String message, String email, String username);

    String getMainAdminEmail();

}
