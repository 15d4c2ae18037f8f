/*
 * Checks sign-in, role-based refusals and the armator statistics through MockMvc. The login tests
 * use Spring Security's formLogin with the admin account's credentials. An inactive user is given
 * the admin's stored password hash, so a refusal can only come from the account being inactive.
 * The access test posts forms as livreur with a CSRF token, so each 403 comes from the role rules.
 * The stats test saves two dossiers under one consignataire and reads back its total.
 */
package com.eltador.controller;

import static org.hamcrest.Matchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.authenticated;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.unauthenticated;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.eltador.WebTest;
import com.eltador.model.Dossier;
import com.eltador.model.User;
import com.eltador.util.ArmatorStat;
import com.jayway.jsonpath.JsonPath;

import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

public class PageControllerTest extends WebTest {

	@Test
	public void firstAccountSignsInAndSeesTheAdminHome() throws Exception {
		// formLogin posts the credentials with a CSRF token; the session from that request is
		// reused to open the home page as the signed-in user.
		MockHttpSession session = (MockHttpSession) mvc.perform(formLogin("/login").user("admin@eltador.local").password("eltador"))
				.andExpect(authenticated().withRoles("admin", "sadmin")).andExpect(redirectedUrl("/"))
				.andReturn().getRequest().getSession();
		// This account gets isAdmin true on the home view.
		mvc.perform(get("/").session(session)).andExpect(view().name("index")).andExpect(model().attribute("isAdmin", true));
	}

	@Test
	public void wrongPasswordAndInactiveAccountAreRefused() throws Exception {
		// A failed login redirects to /login?error.
		mvc.perform(formLogin("/login").user("admin@eltador.local").password("wrong"))
				.andExpect(unauthenticated()).andExpect(redirectedUrl("/login?error"));

		User inactive = inactiveUser("Inactif");
		// Copying the admin's encoded password gives the inactive user the known password
		// "eltador", so only inactivity can cause the refusal.
		inactive.setPassword(userRepository.findByUsername("admin@eltador.local").getPassword());
		userRepository.save(inactive);
		mvc.perform(formLogin("/login").user(inactive.getUsername()).password("eltador")).andExpect(unauthenticated());
	}

	@Test
	public void pageOutsideTheRolesEndsOn403() throws Exception {
		// A user without the role is refused with 403 and forwarded to the /403 page.
		mvc.perform(get("/Admin/User").with(account("ouvreur"))).andExpect(status().isForbidden()).andExpect(forwardedUrl("/403"));
		// An anonymous request to the home page is redirected.
		mvc.perform(get("/")).andExpect(status().is3xxRedirection());
		// A form is refused to whoever may not open it.
		RequestPostProcessor livreur = account("livreur");
		for (String url : new String[] {"/connaissement", "/Dossier/add", "/Dossier/1/connaissement", "/Dossier/1/reconnaissement",
				"/Declaration/1/add", "/Declaration/1/bae", "/Facture/1/edit", "/Admin/Role"}) {
			// Every post carries numBl and a CSRF token, so the expected 403 is a role refusal;
			// 403 is expected even for ids that may not exist.
			mvc.perform(post(url).param("numBl", "BL").with(livreur).with(csrf())).andExpect(status().isForbidden());
		}
	}

	@Test
	public void armatorStatsCountAFortyFootContainerTwice() throws Exception {
		String consignataire = "CONS" + uid();
		// Each pair is a container type and a count: three 40-foot containers count 3 × 2 = 6, and
		// two 20-foot ones count 2, so the consignataire's total is 8.
		for (String[] c : new String[][] {{"40", "3"}, {"20", "2"}}) {
			Dossier d = dossier(false);
			d.setConsignataire(consignataire);
			d.setTypeContenteur(c[0]);
			d.setNbConteneur(Integer.parseInt(c[1]));
			dossierRepository.save(d);
		}
		String json = mvc.perform(get("/getarmatorStats").with(admin())).andExpect(jsonPath("$.labels", hasItem(consignataire)))
				.andReturn().getResponse().getContentAsString();
		// labels and data are parallel lists, so the index of the consignataire in labels gives
		// its total in data.
		List<String> labels = JsonPath.read(json, "$.labels");
		List<Integer> data = JsonPath.read(json, "$.data");
		assertEquals(8, (int) data.get(labels.indexOf(consignataire)));
		// A type that is not a number keeps the plain count.
		assertEquals(Long.valueOf(5), new ArmatorStat(consignataire, "LCL", 5L).getTotalConteneur());
	}
}
