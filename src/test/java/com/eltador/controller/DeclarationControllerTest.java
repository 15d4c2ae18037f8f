/*
 * Drives the customs part of the dossier flow through MockMvc. It covers creating and updating a
 * declaration, the BAE with its weights and number, pre-liquidation amounts per transit code, the
 * BAE date with its role-based redirect, and the transit code and dossier type referentials. Tests
 * build dossiers with the WebTest helpers, post as the seed admin or a fresh account, and read the
 * stored rows back through the repositories. That way each test confirms both what the controller
 * saved and what it refused.
 */
package com.eltador.controller;

import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.eltador.WebTest;
import com.eltador.dao.BaeRepository;
import com.eltador.dao.TransitCodeRepository;
import com.eltador.forms.DeclarationForm;
import com.eltador.forms.PreliquidationForm;
import com.eltador.model.Declaration;
import com.eltador.model.Dossier;
import com.eltador.model.TransitCode;
import com.eltador.model.TypeDossier;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

public class DeclarationControllerTest extends WebTest {

	/**
	 * Used to confirm that a refused BAE post stored nothing under its number.
	 */
	@Autowired BaeRepository baeRepository;
	@Autowired TransitCodeRepository transitCodeRepository;

	/**
	 * Shared builder for the declaration form post, signed in as the seed admin with a CSRF token;
	 * callers may add parameters such as id before performing it.
	 */
	private static MockHttpServletRequestBuilder declarationPost(Dossier d, String numero, String bureau) {
		// The dossier id in the path names the dossier the declaration belongs to; without an id
		// parameter the tests expect the number to pick an existing declaration.
		return post("/Declaration/" + d.getId() + "/add").param("numeroEnregistrement", numero).param("bureau", bureau)
				.param("regimeDouanier", "C4").param("proceduire", "P1").param("auComptantOuCreditTransitaire", "traite")
				.param("titreTransport", "BL").param("numeroCredit", "CR").param("repertoire", "R").with(admin()).with(csrf());
	}

	@Test
	public void declarationIsCreatedThenUpdated() throws Exception {
		Dossier d = dossier(true);
		String numero = "D" + uid();
		// The first post creates the declaration, whose id is then read back by its number.
		mvc.perform(declarationPost(d, numero, "Port"));
		Declaration dec = declarationRepository.findByNumeroEnregistrement(numero);
		// A second post with the same number on the same dossier updates the row and redirects to
		// that declaration's pre-liquidation with an empty type parameter.
		assertEquals("/Preliquidation/" + dec.getId() + "/edit?type=",
				mvc.perform(declarationPost(d, numero, "Aéroport")).andReturn().getResponse().getRedirectedUrl());
		// One row for the dossier shows the second post did not add another.
		assertEquals(1, declarationRepository.findByDossier(d).size());
		assertEquals("Aéroport", declarationRepository.findByNumeroEnregistrement(numero).getBureau());

		// With decId the form is filled from the stored declaration, and the model's voie is m for
		// the dossier that dossier() builds.
		DeclarationForm form = (DeclarationForm) mvc.perform(get("/Declaration/" + d.getId() + "/add").param("decId", dec.getId().toString())
				.with(admin())).andExpect(view().name("declaration")).andExpect(model().attribute("voie", "m"))
				.andReturn().getModelAndView().getModel().get("declarationForm");
		assertEquals("Aéroport", form.getBureau());
		assertEquals(dec.getId(), form.getId());

		// The form's id says which declaration changes, even under a new number.
		String renumbered = "D" + uid();
		// Posting with the id and a new number changes that same row's number.
		mvc.perform(declarationPost(d, renumbered, "Port").param("id", dec.getId().toString()));
		assertEquals(1, declarationRepository.findByDossier(d).size());
		assertEquals(renumbered, declarationRepository.findById(dec.getId()).get().getNumeroEnregistrement());
		// Another dossier cannot take it over by its number.
		Dossier other = dossier(true);
		mvc.perform(declarationPost(other, renumbered, "Port"));
		// The declaration stays on the first dossier, and the second dossier has none.
		assertEquals(d.getId(), declarationRepository.findById(dec.getId()).get().getDossier().getId());
		assertEquals(0, declarationRepository.findByDossier(other).size());
	}

	@Test
	public void baeNeedsItsWeightsAndAFreeNumber() throws Exception {
		Dossier d = dossier(true);
		String numero = "BAE" + uid();
		// A gross weight of 0 is refused with the weights message.
		mvc.perform(post("/Declaration/" + d.getId() + "/bae").param("numeroDeclaration", numero).param("poidsBruit", "0")
				.param("poidsNet", "10").with(admin()).with(csrf()))
				.andExpect(view().name("bae")).andExpect(model().attribute("errorMessage", "Erreur, Veuillez renseigner tous les poids"));
		// The refused post stored no BAE under this number.
		assertNull(baeRepository.findByNumeroDeclaration(numero));

		// With both weights set, the BAE is saved on the dossier and the user returns to the
		// declaration list.
		mvc.perform(post("/Declaration/" + d.getId() + "/bae").param("numeroDeclaration", numero).param("poidsBruit", "20")
				.param("poidsNet", "18").with(admin()).with(csrf())).andExpect(redirectedUrl("/Declaration/list/non"));
		assertEquals(numero, dossierRepository.findById(d.getId()).get().getBae().getNumeroDeclaration());

		Dossier other = dossier(true);
		// The same number on another dossier is refused, and that dossier keeps no BAE.
		mvc.perform(post("/Declaration/" + other.getId() + "/bae").param("numeroDeclaration", numero).param("poidsBruit", "20")
				.param("poidsNet", "18").with(admin()).with(csrf()))
				.andExpect(model().attribute("errorMessage", "Vous ne pouvez pas utiisé ce numéro de déclaration"));
		assertNull(dossierRepository.findById(other.getId()).get().getBae());
	}

	@Test
	public void preliquidationKeepsOneAmountPerTransitCode() throws Exception {
		// Adds one more transit code so the form has at least one code to fill.
		transitCodeRepository.save(new TransitCode(null, "TC" + uid(), "Droits"));
		Declaration dec = declaration(dossier(true));
		String url = "/Preliquidation/" + dec.getId() + "/edit";
		// The GET builds the form with one entry per transit code; the test reads the codes from
		// it instead of assuming their count or order.
		PreliquidationForm form = (PreliquidationForm) mvc.perform(get(url).with(admin())).andExpect(view().name("preliquidation"))
				.andReturn().getModelAndView().getModel().get("form");
		String[] codes = form.getCodes();
		double[] values = new double[codes.length];
		MockHttpServletRequestBuilder request = post(url).param("declarationId", dec.getId().toString()).with(admin()).with(csrf());
		for (int i = 0; i < codes.length; i++) {
			// Gives each code a distinct amount: index 0 gets 10, index 2 gets 30.
			values[i] = 10 * (i + 1);
			// The indexed names bind to the form's codes and values arrays position by position.
			request.param("codes[" + i + "]", codes[i]).param("values[" + i + "]", String.valueOf(values[i]));
		}
		// Posting the same amounts twice checks that a second save replaces amounts instead of
		// adding more per code; both posts redirect to the BAE step.
		mvc.perform(request).andExpect(redirectedUrl(url + "?type=bae"));
		mvc.perform(request).andExpect(redirectedUrl(url + "?type=bae"));

		form = (PreliquidationForm) mvc.perform(get(url).with(admin())).andReturn().getModelAndView().getModel().get("form");
		for (int i = 0; i < codes.length; i++) {
			// Each code is looked up by its position in the reloaded codes array and must carry
			// the amount it was given.
			assertEquals(values[i], form.getValues()[Arrays.asList(form.getCodes()).indexOf(codes[i])], 0.001);
		}
		// The reloaded codes keep the same order as the first GET.
		assertArrayEquals(codes, form.getCodes());
	}

	@Test
	public void baeDateIsSetAndALivreurGoesOnToTheDelivery() throws Exception {
		Dossier d = dossier(true);
		Declaration dec = declaration(d);
		// type=bae on the pre-liquidation URL shows the BAE date form.
		mvc.perform(get("/Preliquidation/" + dec.getId() + "/edit").param("type", "bae").with(admin())).andExpect(view().name("obtention_bae"));
		// A livreur is sent on to the delivery of this dossier and declaration.
		mvc.perform(post("/Preliquidation/" + dec.getId() + "/editBae").param("id", dec.getId().toString()).param("dateBAE", "2026-12-12")
				.with(account("livreur")).with(csrf()))
				.andExpect(redirectedUrl("/Livraison/" + d.getId() + "/edit?decId=" + dec.getId()));
		// Compared as a yyyy-MM-dd string so the time of day of the stored date does not matter.
		assertEquals("2026-12-12", new SimpleDateFormat("yyyy-MM-dd").format(declarationRepository.findById(dec.getId()).get().getDateBAE()));

		// A declarant without livreur is sent back to the pre-liquidation list instead.
		mvc.perform(post("/Preliquidation/" + dec.getId() + "/editBae").param("id", dec.getId().toString()).param("dateBAE", "2026-12-13")
				.with(account("declarant")).with(csrf())).andExpect(redirectedUrl("/Preliquidation/"));
	}

	@Test
	public void transitCodeIsRenamedThroughItsCode() throws Exception {
		String code = "TC" + uid();
		// The first post of a new code adds it, and a second post with the same code changes its
		// label.
		mvc.perform(post("/Transit/codification").param("code", code).param("label", "Droits").with(admin()).with(csrf()))
				.andExpect(model().attribute("successMessage", "Code Transit enregistré avec succès !"));
		mvc.perform(post("/Transit/codification").param("code", code).param("label", "Droits de douane").with(admin()).with(csrf()))
				.andExpect(model().attribute("successMessage", "Code Transit modifié avec succès !"));
		assertEquals("Droits de douane", transitCodeRepository.findByCode(code).getLabel());
		// An empty code fails @NotBlank and comes back as a field error on transitCode.
		mvc.perform(post("/Transit/codification").param("code", "").with(admin()).with(csrf()))
				.andExpect(model().attributeHasFieldErrors("transitCode", "code"));
	}

	@Test
	public void dossierTypeWithATakenCodeOrSlugIsRefused() throws Exception {
		String code = "K" + uid();
		String slug = "s" + uid().toLowerCase();
		// The code and slug come from uid(), so they are unused and the first save succeeds.
		mvc.perform(post("/TypeDossier/").param("sens", "Import").param("voie", "Maritime").param("designationCode", code).param("slug", slug)
				.with(admin()).with(csrf())).andExpect(model().attribute("successMsg", "Type dossier enrégistré avec succès"));
		// Reusing the designation code with a new slug is refused.
		mvc.perform(post("/TypeDossier/").param("sens", "Export").param("voie", "Maritime").param("designationCode", code).param("slug", slug + "x")
				.with(admin()).with(csrf()))
				.andExpect(model().attribute("errorMsg", "Erreur : Ce code désignation est utilisé, renseigez un autre"));
		// A new code with a slug already taken is refused.
		mvc.perform(post("/TypeDossier/").param("sens", "Export").param("voie", "Maritime").param("designationCode", code + "X").param("slug", slug)
				.with(admin()).with(csrf()))
				.andExpect(model().attribute("errorMsg", "Erreur : Ce slong existe déjà pour un autre type de dossier"));

		TypeDossier saved = typeDossierRepository.findBySlug(slug);
		// Posting with the saved type's own id, code and slug counts as an update, not a clash, so
		// the new voie is stored.
		mvc.perform(post("/TypeDossier/").param("id", saved.getId().toString()).param("sens", "Import").param("voie", "Aérienne")
				.param("designationCode", code).param("slug", slug).with(admin()).with(csrf()))
				.andExpect(model().attribute("successMsg", "Type dossier modifié avec succès"));
		assertEquals("Aérienne", typeDossierRepository.findBySlug(slug).getVoie());

		// Changing another type to the same code or slug is refused as well.
		TypeDossier other = type("Export", "Aérienne", "s" + uid().toLowerCase());
		// The other type has a code and slug of its own, so taking the first type's code is
		// refused.
		mvc.perform(post("/TypeDossier/").param("id", other.getId().toString()).param("sens", "Export").param("voie", "Aérienne")
				.param("designationCode", code).param("slug", other.getSlug()).with(admin()).with(csrf()))
				.andExpect(model().attribute("errorMsg", "Erreur : Ce code désignation est utilisé, renseigez un autre"));
		// Keeping its own code but taking the first type's slug is refused too.
		mvc.perform(post("/TypeDossier/").param("id", other.getId().toString()).param("sens", "Export").param("voie", "Aérienne")
				.param("designationCode", other.getDesignationCode()).param("slug", slug).with(admin()).with(csrf()))
				.andExpect(model().attribute("errorMsg", "Erreur : Ce slong existe déjà pour un autre type de dossier"));
	}
}
