/*
 * Requests each PDF endpoint, pulls the text from every page with iText, and checks that the
 * dossier's data appear in it. One test saves a delivery and its return directly so that both
 * delivery PDFs have content, then checks that an id of 0 gives 404 on all four endpoints. The
 * other sends sixteen sheet requests over eight threads, so several run at once, and checks that
 * every result still holds the dossier number.
 */
package com.eltador.controller;

import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.eltador.WebTest;
import com.eltador.dao.LivraisonRepository;
import com.eltador.model.Declaration;
import com.eltador.model.Dossier;
import com.eltador.model.Livraison;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

public class PDFControllerTest extends WebTest {

	@Autowired LivraisonRepository livraisonRepository;

	/**
	 * Sends a GET as admin with one id parameter, requires an application/pdf response, and joins
	 * the text of pages 1 to getNumberOfPages(), since iText numbers pages from 1.
	 */
	private String pdfText(String url, String param, Long id) throws Exception {
		byte[] pdf = mvc.perform(get(url).param(param, id.toString()).with(admin()))
				.andExpect(content().contentType(MediaType.APPLICATION_PDF)).andReturn().getResponse().getContentAsByteArray();
		PdfReader reader = new PdfReader(pdf);
		StringBuilder text = new StringBuilder();
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			text.append(PdfTextExtractor.getTextFromPage(reader, page));
		}
		return text.toString();
	}

	@Test
	public void everyPdfHoldsTheDossierNumber() throws Exception {
		Dossier d = dossier(true);
		Declaration dec = declaration(d);
		// The delivery is saved straight into the repository with return and already-delivered
		// set, and the return PDF must show the latter as "Oui".
		Livraison livraison = new Livraison();
		livraison.setTransporteur("TransCo");
		livraison.setRetour(true);
		livraison.setDejaLivre(true);
		livraison.setDeclaration(dec);
		livraisonRepository.save(livraison);

		String sheet = pdfText("/dossier", "did", d.getId());
		// Passing the extracted text as the message shows the whole sheet when the check fails.
		assertTrue(sheet, sheet.contains(d.getNum()));
		// Both copies of the sheet name the client.
		String name = d.getClient().getNomComplet();
		// The first and last positions of the name differ only when it appears at least twice.
		assertTrue(sheet, sheet.indexOf(name) != sheet.lastIndexOf(name));
		assertTrue(pdfText("/livraison", "decId", dec.getId()).contains(d.getNum()));
		String retour = pdfText("/livraisonRetour", "decId", dec.getId());
		// No litige value is set on the delivery, and the sheet prints it as "Non"; the double
		// spaces match the layout of the extracted text.
		assertTrue(retour, retour.contains(d.getNum()) && retour.contains("Litige :  Non") && retour.contains("Déjà livré :  Oui"));
		String report = pdfText("/dossierPdf", "did", d.getId());
		assertTrue(report, report.contains(d.getNum()) && report.contains(d.getConnaissement().getNumBl()));
		assertTrue(report, report.contains("N° Voyage : " + d.getNumVoyage()) && report.contains("Navire : " + d.getNavire()));

		// An id of 0 matches no record, and each of the four endpoints must answer 404.
		for (String[] missing : new String[][] {{"/dossier", "did"}, {"/livraison", "decId"}, {"/livraisonRetour", "decId"}, {"/dossierPdf", "did"}}) {
			mvc.perform(get(missing[0]).param(missing[1], "0").with(admin())).andExpect(status().isNotFound());
		}
	}

	@Test
	public void sheetsAskedForAtTheSameTimeAreEachWhole() throws Exception {
		Dossier d = dossier(true);
		ExecutorService pool = Executors.newFixedThreadPool(8);
		// Sixteen copies of the same task share eight threads, so requests overlap.
		List<Callable<String>> sheets = Collections.nCopies(16, () -> pdfText("/dossier", "did", d.getId()));
		// invokeAll waits for every task, and get() rethrows any failure from inside a task, such
		// as a wrong content type.
		for (Future<String> sheet : pool.invokeAll(sheets)) {
			assertTrue(sheet.get().contains(d.getNum()));
		}
		pool.shutdown();
	}
}
