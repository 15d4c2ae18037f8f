/*
 * Tests the B/L and ECOR steps of a dossier through MockMvc. It covers the freight amount check,
 * saving a B/L on its own, where the ECOR post leads depending on the user's roles, and the list
 * of dossiers still waiting for an ECOR. Each test makes its own dossiers, posts with a CSRF
 * token, then reads the stored rows back through the repositories.
 */
package com.eltador.controller;

import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.eltador.WebTest;
import com.eltador.dao.ConnaissementRepository;
import com.eltador.model.Dossier;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class ConnaissementControllerTest extends WebTest {

	@Autowired ConnaissementRepository connaissementRepository;

	/**
	 * dossier() always attaches a B/L, so it is removed and the dossier saved again to start from
	 * the state before the B/L step.
	 */
	private Dossier dossierWithoutBl() {
		Dossier d = dossier(true);
		d.setConnaissement(null);
		return dossierRepository.save(d);
	}

	@Test
	public void blOfADossierNeedsTheFreightAmountWhenPaidAtDestination() throws Exception {
		Dossier d = dossierWithoutBl();
		String numBl = "BL" + uid();
		// Freight payable at destination with an amount of 0 is refused with the freight message.
		mvc.perform(post("/Dossier/" + d.getId() + "/connaissement").param("numBl", numBl).param("fretAdestination", "true")
				.param("montantFret", "0").with(admin()).with(csrf()))
				.andExpect(view().name("connaissement")).andExpect(model().attribute("errorMessage", "Veuillez renseigner le montant du fret"));
		// The refused post stored no B/L under this number.
		assertNull(connaissementRepository.findByNumBl(numBl));

		// With an amount of 150 the B/L is saved, linked to the dossier, and the user returns to
		// the dossier list.
		mvc.perform(post("/Dossier/" + d.getId() + "/connaissement").param("numBl", numBl).param("fretAdestination", "true")
				.param("montantFret", "150").param("nombreColis", "3").with(admin()).with(csrf()))
				.andExpect(redirectedUrl("/Dossier/list"));
		assertEquals(numBl, dossierRepository.findById(d.getId()).get().getConnaissement().getNumBl());
		// Once the dossier has a B/L, opening its B/L page sends the user on to the ECOR step.
		mvc.perform(get("/Dossier/" + d.getId() + "/connaissement").with(admin()))
				.andExpect(redirectedUrl("/Dossier/" + d.getId() + "/reconnaissement"));
	}

	@Test
	public void blOnItsOwnIsSaved() throws Exception {
		String numBl = "BL" + uid();
		// Posted without a dossier, the B/L is stored on its own and the same view is shown again.
		mvc.perform(post("/connaissement").param("numBl", numBl).param("provenance", "Anvers").with(admin()).with(csrf()))
				.andExpect(view().name("connaissement"));
		assertEquals("Anvers", connaissementRepository.findByNumBl(numBl).getProvenance());
	}

	@Test
	public void ecorSendsADeclarantOnToTheDeclaration() throws Exception {
		Dossier d = dossier(true);
		// A user who also holds declarant goes straight on to adding the declaration, and the ECOR
		// keeps the count of intact packages.
		mvc.perform(post("/Dossier/" + d.getId() + "/reconnaissement").param("dateEcor", "2026-12-11").param("responsableEcor", "Kone")
				.param("nombreColisIntacts", "4").with(account("ouvreur", "declarant")).with(csrf()))
				.andExpect(redirectedUrl("/Declaration/" + d.getId() + "/add"));
		assertEquals(4, dossierRepository.findById(d.getId()).get().getReconnaissement().getNombreColisIntacts());

		Dossier other = dossier(true);
		// With ouvreur alone the form is shown again with a success message, and the ECOR is still
		// stored.
		mvc.perform(post("/Dossier/" + other.getId() + "/reconnaissement").param("responsableEcor", "Kone")
				.with(account("ouvreur")).with(csrf()))
				.andExpect(view().name("reconnaissement")).andExpect(model().attributeExists("successMessage"));
		assertNotNull(dossierRepository.findById(other.getId()).get().getReconnaissement());
	}

	@Test
	public void listWithoutEcorLeavesOutADossierThatHasOne() throws Exception {
		Dossier without = dossier(true);
		Dossier with = dossier(true);
		// Gives the second dossier an ECOR; the response of this request is not checked.
		mvc.perform(post("/Dossier/" + with.getId() + "/reconnaissement").param("responsableEcor", "Kone").with(admin()).with(csrf()));
		// Searching on the num field with each unique number isolates one dossier: the one without
		// an ECOR is found once and the other not at all.
		mvc.perform(get("/Dossier/listDossierWithOutReconnaissementJson").param("searchRub", "num").param("searchVal", without.getNum())
				.with(admin())).andExpect(jsonPath("$.totalElements", is(1)));
		mvc.perform(get("/Dossier/listDossierWithOutReconnaissementJson").param("searchRub", "num").param("searchVal", with.getNum())
				.with(admin())).andExpect(jsonPath("$.totalElements", is(0)));
	}
}
