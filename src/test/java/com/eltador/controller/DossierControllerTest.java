/*
 * Drives the dossier endpoints through MockMvc and then reads the repositories to check what each
 * request stored. It covers client creation with its payment modes, the numbering service, the
 * transport-order flow, refusal of a duplicate colis number, validating and archiving, and search
 * by client. Each test builds its own data with uid()-suffixed codes and numbers, so rows left by
 * other tests do not change the result. The transport-order test passes one MockHttpSession
 * through the form GET, the colis JSON posts and the final POST. Colis and client are carried in
 * that session until the dossier is saved.
 */
package com.eltador.controller;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.eltador.WebTest;
import com.eltador.dao.ColisRepository;
import com.eltador.dao.ModePaiementRepository;
import com.eltador.forms.OTForm;
import com.eltador.model.Client;
import com.eltador.model.Colis;
import com.eltador.model.Dossier;
import com.eltador.model.ModePaiement;
import com.eltador.model.TypeDossier;
import com.eltador.service.EltadorService;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

public class DossierControllerTest extends WebTest {

	@Autowired ModePaiementRepository modePaiementRepository;
	@Autowired ColisRepository colisRepository;
	@Autowired EltadorService eltadorService;

	/**
	 * Builds the JSON body that /Dossier/loadColisJson accepts, with weight and volume sent as
	 * strings; only numero varies, so two calls with the same numero describe a duplicate colis.
	 */
	private static String colisJson(String numero) {
		return "{\"numero\":\"" + numero + "\",\"marque\":\"MK\",\"poids\":\"12.5\",\"unitePoids\":\"kg\",\"volume\":\"1\",\"uniteVolume\":\"m3\"}";
	}

	@Test
	public void clientIsCreatedWithTwoPaymentModesAndTheTraiteDetail() throws Exception {
		// The uid() suffix keeps the code unique, so findByCode(code).get(0) returns this test's
		// client and no other.
		String code = "C" + uid();
		// Both values go as one multi-valued modePaiements parameter, and avalise is the detail
		// meant for the traite mode; the expected redirect holds the new client's id, looked up by
		// code once the request has run.
		mvc.perform(post("/client").param("code", code).param("nomComplet", "Société Alpha").param("modePaiements", "traite", "virement")
				.param("avalise", "Banque X").with(admin()).with(csrf()))
				.andExpect(redirectedUrl("/Dossier/choix_sens?clientId=" + clientRepository.findByCode(code).get(0).getId()));
		// Two modes are expected, one per posted value.
		List<ModePaiement> modes = modePaiementRepository.findByClient(clientRepository.findByCode(code).get(0));
		assertEquals(2, modes.size());
		for (ModePaiement mode : modes) {
			// Only the traite mode carries "Banque X"; the virement mode must have a null detail.
			assertEquals(mode.getMode().equals("traite") ? "Banque X" : null, mode.getDetail());
		}

		// Another user's change keeps who created the client.
		Client client = clientRepository.findByCode(code).get(0);
		// Sending an id makes the post an edit; it comes from the ouvreur account and sends
		// neither modePaiements nor avalise.
		mvc.perform(post("/client").param("id", client.getId().toString()).param("code", code).param("nomComplet", "Société Alpha SA")
				.with(account("ouvreur")).with(csrf()));
		Client edited = clientRepository.findById(client.getId()).get();
		assertEquals("Société Alpha SA", edited.getNomComplet());
		// The creator stays the admin account that made the first post, not the account that
		// edited.
		assertEquals("admin@eltador.local", edited.getUserCreator().getUsername());
	}

	@Test
	public void dossierNumbersAreYearDesignationCodeAndCounter() throws Exception {
		// A fresh lower-case designation code per run means no earlier dossier shares it, so the
		// counter starts from nothing.
		TypeDossier type = type("Export", "Fluvial", "n" + uid().toLowerCase());
		// The prefix is the last two digits of the four-digit current year followed by the
		// designation code; with code "nx" a first number is those two digits, then "nx", then
		// "001".
		String prefix = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)).substring(2) + type.getDesignationCode();
		// A type that exists but has no dossier yet gets counter 001.
		assertEquals(prefix + "001", eltadorService.generateNumDossierDesignationCode(type.getDesignationCode()));
		// Each pair is the number saved last and the number expected next; 009 to 010 and 099 to
		// 100 check that the counter keeps three zero-padded digits when it gains a digit.
		for (String[] numbers : new String[][] {{"001", "002"}, {"009", "010"}, {"099", "100"}}) {
			Dossier d = new Dossier();
			d.setNum(prefix + numbers[0]);
			d.setTypeDossier(type);
			dossierRepository.save(d);
			assertEquals(prefix + numbers[1], eltadorService.generateNumDossierDesignationCode(type.getDesignationCode()));
		}
		// A last number of an earlier year starts the counter again.
		Dossier old = new Dossier();
		// The year digits "00" differ from the current year's, and the code and counter follow as
		// in a normal number.
		old.setNum("00" + type.getDesignationCode() + "123");
		old.setTypeDossier(type);
		dossierRepository.save(old);
		// The test expects 001 even though prefix plus 100 is still stored, so the dossier the
		// service treats as last is the one saved most recently, not the one with the highest
		// number.
		assertEquals(prefix + "001", eltadorService.generateNumDossierDesignationCode(type.getDesignationCode()));
		// Unlike a known type with no dossier, which got 001 above, a designation code that no
		// type uses gives null.
		assertNull(eltadorService.generateNumDossierDesignationCode("unknown" + uid()));
	}

	@Test
	public void transportOrderStoresTheDossierItsBlAndItsColis() throws Exception {
		Client client = client("Client OT");
		TypeDossier type = type("Import", "Fluvial", "o" + uid().toLowerCase());
		// The same session has to reach the GET, both colis posts and the final POST, since each
		// step reads what the one before left in it.
		MockHttpSession session = new MockHttpSession();
		// The GET renders the dossier view; its otForm supplies the generated num, which is reused
		// as the dossier number in the POST.
		OTForm form = (OTForm) mvc.perform(get("/Dossier/add").param("clientId", client.getId().toString())
				.param("typeId", type.getId().toString()).session(session).with(admin()))
				.andExpect(view().name("dossier")).andReturn().getModelAndView().getModel().get("otForm");
		String[] numeros = {"COL" + uid(), "COL" + uid()};
		for (String numero : numeros) {
			// Each colis must be answered with status success; at this point the colis wait in the
			// session and have no dossier yet.
			mvc.perform(post("/Dossier/loadColisJson").contentType(MediaType.APPLICATION_JSON).content(colisJson(numero))
					.session(session).with(admin()).with(csrf())).andExpect(jsonPath("$.status", is("success")));
		}
		// The POST names no client, which comes from the session filled by the GET; success
		// redirects to the invoice edit page of the dossier just created.
		mvc.perform(post("/Dossier/add").param("num", form.getNum()).param("typeDossierId", type.getId().toString())
				.param("numBl", "BL" + uid()).param("numOT", "OT-1").session(session).with(admin()).with(csrf()))
				.andExpect(redirectedUrl("/Facture/" + dossierRepository.findByNum(form.getNum()).getId() + "/edit"));

		Dossier dossier = dossierRepository.findByNum(form.getNum());
		assertEquals(client.getId(), dossier.getClient().getId());
		assertEquals("OT-1", dossier.getNumOT());
		for (String numero : numeros) {
			// Both colis loaded into the session now point at the saved dossier.
			assertEquals(dossier.getId(), colisRepository.findByNumero(numero).getDossier().getId());
		}
		// The session list of colis is removed once the dossier is saved.
		assertNull(session.getAttribute("listColis"));

		// Without the client of the session, nothing is saved.
		String num = form.getNum() + "X";
		// No session is attached, so there is no client: the dossier view is rendered again with
		// errorMsg instead of a redirect.
		mvc.perform(post("/Dossier/add").param("num", num).param("typeDossierId", type.getId().toString()).param("numBl", "BL" + uid())
				.with(admin()).with(csrf()))
				.andExpect(view().name("dossier")).andExpect(model().attributeExists("errorMsg"));
		assertNull(dossierRepository.findByNum(num));
	}

	@Test
	public void colisNumberAlreadyUsedIsRefused() throws Exception {
		// A colis is stored first under a dossier, and its number is then posted again.
		Colis colis = new Colis(null, "COL" + uid(), "MK", 1, "kg", 1, "m3", dossier(false));
		colisRepository.save(colis);
		// Without a session, the duplicate is refused with status error, and addedColisCpt is the
		// string "0".
		mvc.perform(post("/Dossier/loadColisJson").contentType(MediaType.APPLICATION_JSON).content(colisJson(colis.getNumero()))
				.with(admin()).with(csrf()))
				.andExpect(jsonPath("$.status", is("error"))).andExpect(jsonPath("$.addedColisCpt", is("0")));
	}

	@Test
	public void validatingAndArchivingMoveTheDossierBetweenLists() throws Exception {
		Dossier d = dossier(false);
		String id = d.getId().toString();
		// A page size of 1000 keeps the new dossier on the first page even when the database holds
		// many others.
		mvc.perform(get("/Dossier/list").param("size", "1000").with(admin())).andExpect(view().name("liste_dossiers"))
				.andExpect(model().attribute("dossiers", hasItem(hasProperty("id", is(d.getId())))));

		// Validating takes the dossier out of /Dossier/list, and the next search finds it in the
		// follow-up list instead.
		mvc.perform(post("/Dossier/changeValidateValue").param("dossierId", id).param("status", "true").with(admin()).with(csrf()));
		mvc.perform(get("/Dossier/list").param("size", "1000").with(admin())).andExpect(model().attribute("dossiers", not(hasItem(hasProperty("id", is(d.getId()))))));
		// The id is compared through intValue() because the JSON path reads a small number as an
		// Integer, not a Long.
		mvc.perform(get("/Dossier/suivieJson").param("searchRub", "num").param("searchVal", d.getNum()).with(admin()))
				.andExpect(jsonPath("$.content[0].id", is(d.getId().intValue())));

		// Archiving takes the dossier out of the follow-up search (totalElements 0) and puts it in
		// the archive list.
		mvc.perform(post("/Dossier/archiveJson").param("dossierId", id).param("etat", "true").with(admin()).with(csrf()));
		mvc.perform(get("/Dossier/suivieJson").param("searchRub", "num").param("searchVal", d.getNum()).with(admin()))
				.andExpect(jsonPath("$.totalElements", is(0)));
		mvc.perform(get("/Dossier/getListArchivesJson").param("searchRub", "num").param("searchVal", d.getNum()).with(admin()))
				.andExpect(jsonPath("$.content[0].id", is(d.getId().intValue())));
	}

	@Test
	public void dossierListIsSearchedByClient() throws Exception {
		Dossier d = dossier(false);
		// A second dossier is made only to be left out: the search by the first dossier's client
		// name must return exactly one row, so the two clients need different names.
		dossier(false);
		mvc.perform(get("/Dossier/listJson").param("searchRub", "client").param("searchVal", d.getClient().getNomComplet()).with(admin()))
				.andExpect(jsonPath("$.totalElements", is(1))).andExpect(jsonPath("$.content[0].num", is(d.getNum())));
	}
}
