/*
 * Declares current-user lookup, dossier number generation, and history recording and purging.
 */
package com.eltador.service;

import com.eltador.model.User;

public interface EltadorService {

    User getLoged();

    String generateNumDossierDesignationCode(String designationCode);

    void storeHistory(String event, String link);

    void deleteExpiredHistories();

}
