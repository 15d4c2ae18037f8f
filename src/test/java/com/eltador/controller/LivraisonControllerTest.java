/*
 * Checks invoices, deliveries with their returns, and the history log through MockMvc, reading the
 * repositories after each request to see what was kept. The invoice test posts twice under one
 * number to check that the second amount replaces the first. The delivery test follows the GET,
 * the edit POST and the return POST in order, then changes the return as another account and with
 * a bad value. The history tests save History rows directly with chosen start times, so the
 * pruning done by the history page and the seen-then-delete steps can be checked against known
 * rows.
 */
package com.eltador.controller;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.eltador.WebTest;
import com.eltador.dao.HistoryRepository;
import com.eltador.forms.FactureForm;
import com.eltador.model.Declaration;
import com.eltador.model.Dossier;
import com.eltador.model.History;
import com.eltador.model.Livraison;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class LivraisonControllerTest extends WebTest {

	@Autowired HistoryRepository historyRepository;

	/**
	 * Saves a History directly with only event and start time set, returning the saved entity so
	 * its id can be checked later.
	 */
	private History history(String event, Date start) {
		History h = new History();
		h.setEvent(event);
		h.setStartTime(start);
		return historyRepository.save(h);
	}

	@Test
	public void invoiceIsCreatedThenChanged() throws Exception {
		Dossier d = dossier(true);
		// The GET prepares a factureForm whose number starts with "F" followed by the dossier
		// number.
		FactureForm form = (FactureForm) mvc.perform(get("/Facture/" + d.getId() + "/edit").with(admin())).andExpect(view().name("facturation"))
				.andReturn().getModelAndView().getModel().get("factureForm");
		assertTrue(form.getNum().startsWith("F" + d.getNum()));
		// Both posts use the same invoice number; the stored amount must be the second one, on the
		// same invoice.
		for (String montant : new String[] {"1500", "1750"}) {
			mvc.perform(post("/Facture/" + d.getId() + "/edit").param("num", form.getNum()).param("numDossier", d.getNum())
					.param("montant", montant).with(admin()).with(csrf())).andExpect(redirectedUrl("/Dossier/list"));
		}
		Dossier saved = dossierRepository.findById(d.getId()).get();
		// The amount is compared with a delta of 0.001 because it is read as a floating-point
		// value.
		assertEquals(1750, saved.getFacture().getMontant(), 0.001);
		assertEquals(form.getNum(), saved.getFacture().getNum());

		// An unknown dossier number keeps the user on the page with "Dossier introuvable !"
		// instead of redirecting.
		mvc.perform(post("/Facture/" + d.getId() + "/edit").param("num", "F" + uid()).param("numDossier", "none" + uid())
				.with(admin()).with(csrf())).andExpect(model().attribute("errorMessage", "Dossier introuvable !"));
	}

	@Test
	public void deliveryAndItsReturnAreStored() throws Exception {
		Dossier d = dossier(true);
		Declaration dec = declaration(d);
		// The edit page takes the declaration through decId, and for this dossier the model holds
		// voie "m".
		mvc.perform(get("/Livraison/" + d.getId() + "/edit").param("decId", dec.getId().toString()).with(admin()))
				.andExpect(view().name("livraison")).andExpect(model().attribute("voie", "m"));
		// Saving the delivery redirects to the return form, whose path uses the declaration id
		// instead of the dossier id.
		mvc.perform(post("/Livraison/" + d.getId() + "/edit").param("decId", dec.getId().toString()).param("transporteur", "TransCo")
				.param("instructions", "Livrer vite").with(admin()).with(csrf()))
				.andExpect(redirectedUrl("/Livraison/" + dec.getId() + "/retour"));
		mvc.perform(post("/Livraison/" + dec.getId() + "/retour").param("dejaLivre", "true").param("nbColisIntacts", "3")
				.param("observation", "RAS").with(admin()).with(csrf())).andExpect(redirectedUrl("/Dossier/suivie"));

		Livraison livraison = declarationRepository.findById(dec.getId()).get().getLivraison();
		assertEquals("TransCo", livraison.getTransporteur());
		// The return post sets both the return flag and the dejaLivre value sent with it.
		assertTrue(livraison.isRetour() && livraison.isDejaLivre());
		assertEquals(3, livraison.getNbColisIntacts());
		// Once a return is stored, the return page opens with print set to true.
		mvc.perform(get("/Livraison/" + dec.getId() + "/retour").with(admin())).andExpect(model().attribute("print", true));

		// As livreur, the post renders retourLivraison again instead of redirecting, yet the count
		// 2 is still saved.
		mvc.perform(post("/Livraison/" + dec.getId() + "/retour").param("nbColisIntacts", "2").with(account("livreur")).with(csrf()))
				.andExpect(view().name("retourLivraison"));
		assertEquals(2, declarationRepository.findById(dec.getId()).get().getLivraison().getNbColisIntacts());
		// A count that is not a number renders the form again and leaves the stored 2 as it was.
		mvc.perform(post("/Livraison/" + dec.getId() + "/retour").param("nbColisIntacts", "six").with(admin()).with(csrf()))
				.andExpect(view().name("retourLivraison"));
		assertEquals(2, declarationRepository.findById(dec.getId()).get().getLivraison().getNbColisIntacts());

		// A return with no delivery before it is still the declaration's.
		Declaration other = declaration(dossier(true));
		// This declaration has no delivery yet; the return post still creates one, marked as a
		// return.
		mvc.perform(post("/Livraison/" + other.getId() + "/retour").param("nbColisIntacts", "1").with(admin()).with(csrf()))
				.andExpect(redirectedUrl("/Dossier/suivie"));
		assertTrue(declarationRepository.findById(other.getId()).get().getLivraison().isRetour());
	}

	@Test
	public void actionsAreStoredInTheHistoryAndListed() throws Exception {
		Dossier d = dossier(false);
		// Saving a note writes a history event whose text ends with the dossier id.
		mvc.perform(post("/Dossier/saveNote").param("dossierId", d.getId().toString()).param("note", "urgent").with(admin()).with(csrf()));
		String event = "Edition d'une note du dossier n° " + d.getId();
		// The filter selects every entry with that event text and gathers their usernames into a
		// list, so hasItem is used instead of an exact match.
		mvc.perform(get("/History/getHistoriesJson").param("size", "1000").with(admin()))
				.andExpect(jsonPath("$.content[?(@.event == \"" + event + "\")].user.username", hasItem("admin@eltador.local")));
		// The dates are sent as yyyy/MM/dd followed by a time, and this window covers the whole
		// current day.
		String today = new java.text.SimpleDateFormat("yyyy/MM/dd").format(new Date());
		mvc.perform(get("/History/getHistoriesBetweenDatesJson").param("size", "1000").param("firstDate", today + " 00:00:00")
				.param("lastDate", today + " 23:59:59").with(admin()))
				.andExpect(jsonPath("$.content[?(@.event == \"" + event + "\")].link", hasItem("/Dossier/suivie")));
	}

	@Test
	public void historyOlderThanAMonthIsDroppedOnTheHistoryPage() throws Exception {
		Calendar twoMonthsAgo = Calendar.getInstance();
		// Two months back is past the one-month limit, while the second row is dated now.
		twoMonthsAgo.add(Calendar.MONTH, -2);
		History old = history("ancien", twoMonthsAgo.getTime());
		History recent = history("récent", new Date());
		// Opening the history page deletes the old row as a side effect and keeps the recent one.
		mvc.perform(get("/History/").with(admin())).andExpect(view().name("history"));
		assertFalse(historyRepository.existsById(old.getId()));
		assertTrue(historyRepository.existsById(recent.getId()));
	}

	@Test
	public void historyLinesAreMarkedSeenThenDeleted() throws Exception {
		History h = history("vu", new Date());
		// The endpoint answers a bare JSON true and stores the seen flag.
		mvc.perform(post("/History/setSeenJson").param("historyId", h.getId().toString()).with(admin()).with(csrf()))
				.andExpect(jsonPath("$", is(true)));
		assertTrue(historyRepository.findById(h.getId()).get().isSeen());
		// Once the line is marked seen, this post deletes it.
		mvc.perform(post("/History/deleteSeenHistory").param("historyId", h.getId().toString()).with(admin()).with(csrf()));
		assertFalse(historyRepository.existsById(h.getId()));
	}
}
