/*
 * Declares building a filled JasperReports print of one dossier's details.
 */
package com.eltador.service;

import com.eltador.model.Dossier;

import net.sf.jasperreports.engine.JasperPrint;

public interface PdfService {

    JasperPrint printDossierDetail(Dossier dossier);

}
