/*
 * Builds the dossier detail report. On each call it loads and compiles the classpath template
 * /reports/dossier.jrxml, then fills it over a JDBC connection opened from the spring.datasource
 * properties in the Environment. The template receives the dossier id plus four display labels
 * computed here, and its own query runs on that connection. A null dossier, a JasperReports error
 * or an SQL error yields null. The connection is closed in the finally block however the method
 * exits.
 */
package com.eltador.service;

import com.eltador.model.Dossier;
import com.mysql.cj.jdbc.Driver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
public class PdfServiceImpl implements PdfService {

    @Autowired
    Environment env;

    @Override
    public JasperPrint printDossierDetail(Dossier dossier) {

        Connection connection = null;

        try {

            if (dossier == null) {

                // This early return still passes through finally, where connection is still null,
                // so nothing is closed.
                return null;
            } else {

                String url = env.getProperty("spring.datasource.url");
                String login = env.getProperty("spring.datasource.username");
                String password = env.getProperty("spring.datasource.password");

                // Registers the MySQL driver and opens a separate JDBC connection with the Spring
                // datasource settings, closed in finally; the driver is deregistered once connected.
                Driver monDriver = new Driver();
                DriverManager.registerDriver(monDriver);

                connection = DriverManager.getConnection(url, login, password);
                DriverManager.deregisterDriver(monDriver);

                // The template is read and compiled again on every call; nothing is cached between
                // calls.
                final JasperDesign jasperDesign = JRXmlLoader.load(PdfServiceImpl.class.getResourceAsStream("/reports/dossier.jrxml"));
                final JasperReport jasperReport = JasperCompileManager.compileReport(jasperDesign);
                final Map parameters = new HashMap();

                String navireParam = "";
                String numVoyageParam = "";
                String sensParam = "";
                // Validity is passed as a display label, "Oui" or "Non", not as a boolean.
                String validParam = dossier.isValide() ? "Oui" : "Non";

                // Air types ("ia", "ea") show company and flight number; sea types ("im", "em")
                // show ship and voyage number. Any other slug leaves both labels empty.
                if (dossier.getTypeDossier().getSlug().toLowerCase().equals("ia") || dossier.getTypeDossier().getSlug().toLowerCase().equals("ea")) {

                    // A missing value still prints the label with nothing after it, for example
                    // "Compagnie : ".
                    navireParam = "Compagnie : " + (dossier.getCompagnie() != null ? dossier.getCompagnie() : "");
                    numVoyageParam = "N° Vol : " + (dossier.getNumeroVol() != null ? dossier.getNumeroVol() : "");
                } else if (dossier.getTypeDossier().getSlug().toLowerCase().equals("im") || dossier.getTypeDossier().getSlug().toLowerCase().equals("em")) {

                    navireParam = "Navire : " + (dossier.getNavire() != null ? dossier.getNavire() : "");
                    numVoyageParam = "N° Voyage : " + (dossier.getNumVoyage() != null ? dossier.getNumVoyage() : "");
                }

                if (dossier.getTypeDossier() != null) {
                    sensParam = dossier.getTypeDossier().getSens();
                }

                // These keys must match parameter names declared in dossier.jrxml; a misspelt key
                // is simply not seen by the template.
                parameters.put("dossierId", dossier.getId());
                parameters.put("sensParam", sensParam);
                parameters.put("navireParam", navireParam);
                parameters.put("numVoyageParam", numVoyageParam);
                parameters.put("validParam", validParam);

                // Filling runs the template query on the open connection and completes before
                // finally closes it.
                return JasperFillManager.fillReport(jasperReport, parameters, connection);

            }

        } catch (JRException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {

            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

        // Reached only after a caught JasperReports or SQL error. Other runtime exceptions
        // propagate to the caller once finally has closed the connection.
        return null;
    }

}
