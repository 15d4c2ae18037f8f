/*
 * Exercises the admin screens end to end through MockMvc: creating and renaming profiles,
 * switching an account's active flag with its activation mail, granting and revoking roles, and
 * searching users. Each test builds its own user or role with uid(), posts as the seed admin with
 * a CSRF token, then checks both the HTTP result and the stored rows. Mail goes to an in-process
 * GreenMail SMTP server that the test profile's mail settings are expected to point at.
 */
package com.eltador.controller;

import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.eltador.WebTest;
import com.eltador.model.Role;
import com.eltador.model.User;
import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;

public class AdminControllerTest extends WebTest {

	/**
	 * A JUnit rule on an instance field starts a fresh SMTP server for each test, so the
	 * received-message count starts at zero every time.
	 */
	@Rule
	public GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP);

	@Test
	public void roleIsCreatedThenRenamedAndABlankNameRefused() throws Exception {
		String name = "profil" + uid();
		// A post without an id creates the role and redirects back to the role page.
		mvc.perform(post("/Admin/Role").param("role", name).with(admin()).with(csrf())).andExpect(redirectedUrl("/Admin/Role"));
		// The new role is read back by its unique name because the redirect does not carry the new
		// id.
		Role role = role(name);

		// A GET with an id puts that role in the model as selectedRole; the match uses Lombok's
		// equals on id and name.
		mvc.perform(get("/Admin/Role").param("id", role.getId().toString()).with(admin()))
				.andExpect(view().name("role")).andExpect(model().attribute("selectedRole", role));
		// The same endpoint given an id updates that row in place instead of creating one.
		mvc.perform(post("/Admin/Role").param("id", role.getId().toString()).param("role", name + "x").with(admin()).with(csrf()))
				.andExpect(redirectedUrl("/Admin/Role"));
		assertEquals(name + "x", roleRepository.findById(role.getId()).get().getRole());

		// The count is taken before the blank post so an unchanged count proves nothing was saved.
		long count = roleRepository.count();
		// A single space fails @NotBlank, so the role view comes back with a field error on role.
		mvc.perform(post("/Admin/Role").param("role", " ").with(admin()).with(csrf()))
				.andExpect(view().name("role")).andExpect(model().attributeHasFieldErrors("selectedRole", "role"));
		assertEquals(count, roleRepository.count());
	}

	@Test
	public void activationMailsTheUserAndDeactivationDoesNot() throws Exception {
		User user = inactiveUser("Awa Traoré");
		// The endpoint answers with the text true, and status true sets validate on the stored
		// user.
		mvc.perform(post("/Admin/User/Statut").param("userId", user.getId().toString()).param("status", "true").with(admin()).with(csrf()))
				.andExpect(content().string("true"));
		assertTrue(userRepository.findById(user.getId()).get().isValidate());
		// Exactly one mail is expected, addressed to the username, with a body holding the login
		// link.
		MimeMessage[] mails = greenMail.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals(user.getUsername(), mails[0].getAllRecipients()[0].toString());
		String body = GreenMailUtil.getBody(mails[0]);
		assertTrue(body, body.contains("/login"));

		// Switching the account off still answers true but sends no mail, so the count stays at
		// one.
		mvc.perform(post("/Admin/User/Statut").param("userId", user.getId().toString()).param("status", "false").with(admin()).with(csrf()))
				.andExpect(content().string("true"));
		assertFalse(userRepository.findById(user.getId()).get().isValidate());
		assertEquals(1, greenMail.getReceivedMessages().length);
	}

	@Test
	public void roleIsGrantedThenRevoked() throws Exception {
		User user = inactiveUser("Moussa");
		Role ouvreur = role("ouvreur");
		String id = user.getId().toString();
		// A plain link changes nothing.
		mvc.perform(get("/Admin/User/manageRole").param("userId", id).param("roleId", ouvreur.getId().toString())
				.param("addingOp", "true").with(admin())).andExpect(status().isMethodNotAllowed());
		// A new user starts with no roles, so the list is empty.
		mvc.perform(get("/Admin/User/getRoles").param("userId", id).with(admin())).andExpect(jsonPath("$", hasSize(0)));
		// addingOp true links the role; the same pair with false unlinks it later.
		mvc.perform(post("/Admin/User/manageRole").param("userId", id).param("roleId", ouvreur.getId().toString())
				.param("addingOp", "true").with(admin()).with(csrf())).andExpect(content().string("true"));
		mvc.perform(get("/Admin/User/getRoles").param("userId", id).with(admin())).andExpect(jsonPath("$[0].role", is("ouvreur")));
		// getNoRoles lists every role the user lacks, so with one granted it returns the total
		// minus one, counting roles other tests created.
		mvc.perform(get("/Admin/User/getNoRoles").param("userId", id).with(admin()))
				.andExpect(jsonPath("$", hasSize((int) roleRepository.count() - 1)));

		mvc.perform(post("/Admin/User/manageRole").param("userId", id).param("roleId", ouvreur.getId().toString())
				.param("addingOp", "false").with(admin()).with(csrf())).andExpect(content().string("true"));
		// After revoking, the user is back to an empty list.
		mvc.perform(get("/Admin/User/getRoles").param("userId", id).with(admin())).andExpect(jsonPath("$", hasSize(0)));
	}

	@Test
	public void usersAreSearchedByName() throws Exception {
		String nom = "Nom" + uid();
		User user = inactiveUser(nom);
		inactiveUser("Autre" + uid());
		// Searching with the name minus its first character checks for more than a prefix match.
		// The uid() name makes the result unique, and the returned page shows the username without
		// any password field.
		mvc.perform(get("/Admin/UserJson").param("searchVal", nom.substring(1)).with(admin()))
				.andExpect(jsonPath("$.content", hasSize(1))).andExpect(jsonPath("$.content[0].username", is(user.getUsername())))
				.andExpect(jsonPath("$.content[0].password").doesNotExist());
	}
}
