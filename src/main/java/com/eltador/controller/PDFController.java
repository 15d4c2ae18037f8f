/*
 * Serves PDF documents inline for a dossier, for a declaration's delivery and for its delivery
 * return. Each handler looks the entity up by id and answers 404 when it is absent. Otherwise it
 * hands the entity to a generator. /dossierPdf goes through PdfService and JasperReports into a
 * byte array, while the other three endpoints wrap the ByteArrayInputStream returned by
 * PDFGenerator. Every response is sent inline under the file name dossier.pdf.
 */
package com.eltador.controller;

import com.eltador.dao.DeclarationRepository;
import com.eltador.dao.DossierRepository;
import com.eltador.model.Declaration;
import com.eltador.model.Dossier;
import com.eltador.service.PdfService;
import com.eltador.util.PDFGenerator;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JasperExportManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.InputStreamResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class PDFController {

	@Autowired
	DossierRepository dossierRepository;
	
	@Autowired
	PdfService pdfService;

	@Autowired
	DeclarationRepository declarationRepository;
	
	/**
	 * Builds the dossier detail report with JasperReports and returns the whole PDF as bytes.
	 * ResponseEntity extends HttpEntity, so the 404 and 500 builders fit the declared return type.
	 * Any failure during lookup, report filling or export yields a 500 with no body.
	 */
	@GetMapping(value = "/dossierPdf", produces = MediaType.APPLICATION_PDF_VALUE)
	public @ResponseBody HttpEntity<byte[]> getDossiereReportPdf(@RequestParam(name = "did") Long did, final HttpServletResponse response) {
	       try {
	    	   Dossier dossier = dossierRepository.findById(did).orElse(null);
	    	   if(dossier == null) {
	    		   return ResponseEntity.notFound().build();
	    	   }
			   byte[] data = JasperExportManager.exportReportToPdf(pdfService.printDossierDetail(dossier));
			   HttpHeaders header = new HttpHeaders();
		    header.setContentType(MediaType.APPLICATION_PDF);
		    header.set(HttpHeaders.CONTENT_DISPOSITION, "inline; filename=dossier.pdf");
		    // The length is known up front because the whole PDF is already in memory.
		    header.setContentLength(data.length);
		    return new HttpEntity<byte[]>(data, header);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
	          
	   }
	
	/**
	 * Renders the same dossier as /dossierPdf, but through PDFGenerator. An IOException is not
	 * caught here and propagates to Spring's error handling.
	 */
	@RequestMapping(value = "/dossier", method = RequestMethod.GET, produces = MediaType.APPLICATION_PDF_VALUE)
    public @ResponseBody ResponseEntity<InputStreamResource> dossierReport(@RequestParam(name = "did") Long did) throws IOException {
    	Dossier dossier = dossierRepository.findById(did).orElse(null);
    	if(dossier == null) {
    		return ResponseEntity.notFound().build();
    	}
        ByteArrayInputStream bis = PDFGenerator.genereDossierPDf(dossier);

        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Disposition", "inline; filename=dossier.pdf");

        return ResponseEntity
                .ok()
                .headers(headers)
                .contentType(MediaType.APPLICATION_PDF)
                .body(new InputStreamResource(bis));
    }
	
	/**
	 * Returns the delivery document for the declaration given by decId. findById returns an empty
	 * Optional for an unknown id, which gives 404 rather than a lazy reference.
	 */
	@RequestMapping(value = "/livraison", method = RequestMethod.GET, produces = MediaType.APPLICATION_PDF_VALUE)
    public @ResponseBody ResponseEntity<InputStreamResource> livraisonReport(@RequestParam(name = "decId") Long declarationId) throws IOException {
    	Declaration declaration = declarationRepository.findById(declarationId).orElse(null);
    	if(declaration == null) {
    		return ResponseEntity.notFound().build();
    	}
        ByteArrayInputStream bis = PDFGenerator.genereLivraisonPDf(declaration);

        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Disposition", "inline; filename=dossier.pdf");

        return ResponseEntity
                .ok()
                .headers(headers)
                .contentType(MediaType.APPLICATION_PDF)
                .body(new InputStreamResource(bis));
    }
	
	/**
	 * Returns the delivery-return document, built the same way as /livraison from the same
	 * declaration.
	 */
	@RequestMapping(value = "/livraisonRetour", method = RequestMethod.GET, produces = MediaType.APPLICATION_PDF_VALUE)
    public @ResponseBody ResponseEntity<InputStreamResource> retourlivraisonReport(@RequestParam(name = "decId") Long declarationId) throws IOException {
    	Declaration declaration = declarationRepository.findById(declarationId).orElse(null);
    	if(declaration == null) {
    		return ResponseEntity.notFound().build();
    	}
        ByteArrayInputStream bis = PDFGenerator.genereRetourLivraisonPDf(declaration);

        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Disposition", "inline; filename=dossier.pdf");

        return ResponseEntity
                .ok()
                .headers(headers)
                .contentType(MediaType.APPLICATION_PDF)
                .body(new InputStreamResource(bis));
    }
}
