/*
 * Base class for controller tests. It boots the full application with MockMvc under the test
 * profile and offers helpers that save fixtures through the repositories. Tests sign in with
 * request post-processors instead of the login form, either as the seed admin or as a fresh
 * account with chosen roles. Fixtures are saved for real, so each takes values from uid() that
 * keep it apart from other tests and earlier runs.
 */
package com.eltador;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;

import com.eltador.dao.ClientRepository;
import com.eltador.dao.DeclarationRepository;
import com.eltador.dao.DossierRepository;
import com.eltador.dao.RoleRepository;
import com.eltador.dao.TypeDossierReository;
import com.eltador.dao.UserRepository;
import com.eltador.model.Client;
import com.eltador.model.Connaissement;
import com.eltador.model.Declaration;
import com.eltador.model.Dossier;
import com.eltador.model.Role;
import com.eltador.model.TypeDossier;
import com.eltador.model.User;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.autoconfigure.web.servlet.MockMvcPrint;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

/**
 * The application on the eltador_test database, driven through MockMvc, with helpers that store
 * the data each step of the dossier flow starts from.
 */
@RunWith(SpringRunner.class)
@SpringBootTest
@AutoConfigureMockMvc(print = MockMvcPrint.NONE)
@ActiveProfiles("test")
public abstract class WebTest {

	/**
	 * Seeded with the current time in milliseconds so values differ from those left by earlier
	 * runs on the same database; the atomic counter keeps them distinct across threads.
	 */
	private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());

	@Autowired protected MockMvc mvc;
	@Autowired protected UserRepository userRepository;
	@Autowired protected RoleRepository roleRepository;
	@Autowired protected ClientRepository clientRepository;
	@Autowired protected DossierRepository dossierRepository;
	@Autowired protected TypeDossierReository typeDossierRepository;
	@Autowired protected DeclarationRepository declarationRepository;

	/** A value no other test has used. */
	protected static String uid() {
		// Base 36 in upper case, so 35 becomes Z and 36 becomes 10; a current millisecond count
		// gives a string of about eight characters.
		return Long.toString(SEQ.incrementAndGet(), 36).toUpperCase();
	}

	/** The first account of data.sql, signed in with its roles. */
	protected static RequestPostProcessor admin() {
		// roles() adds the ROLE_ prefix, giving the same authorities UserDetailsServiceImpl would
		// build for the admin and sadmin roles.
		return user("admin@eltador.local").roles("admin", "sadmin");
	}

	protected Role role(String name) {
		// Throws NoSuchElementException when no role has exactly this name; callers rely on seed
		// names such as ouvreur or livreur.
		return roleRepository.findAll().stream().filter(r -> r.getRole().equals(name)).findFirst().get();
	}

	/** A new account, not validated and without roles. */
	protected User inactiveUser(String nom) {
		User u = new User();
		// Lower-cased because uid() is upper case, giving a fresh username each call.
		u.setUsername(uid().toLowerCase() + "@example.com");
		u.setNomComplet(nom);
		// validate stays false and roles is left unset, the state the activation and role tests
		// start from.
		return userRepository.save(u);
	}

	/** A new active account holding these roles, signed in. */
	protected RequestPostProcessor account(String... roles) {
		// Saved first as an inactive user so it gets an id, then enabled, given the matching seed
		// roles and saved again.
		User u = inactiveUser("Agent " + String.join(" ", roles));
		u.setValidate(true);
		u.setRoles(Arrays.stream(roles).map(this::role).collect(Collectors.toList()));
		userRepository.save(u);
		// Signs in under the stored username with ROLE_ plus each name; an unknown role name
		// already fails in role().
		return user(u.getUsername()).roles(roles);
	}

	protected TypeDossier type(String sens, String voie, String slug) {
		// Reuses the type with this slug when one exists, so repeated calls and runs share it;
		// otherwise a new type is saved with a fresh designation code.
		TypeDossier t = typeDossierRepository.findBySlug(slug);
		if (t == null) {
			t = typeDossierRepository.save(new TypeDossier(null, sens, voie, "C" + uid(), slug, null));
		}
		return t;
	}

	protected Client client(String nom) {
		Client c = new Client();
		// Each call gets a new code from uid(), so clients made by different tests do not share
		// one.
		c.setCode("C" + uid());
		c.setNomComplet(nom);
		return clientRepository.save(c);
	}

	/** A sea import dossier with its client and its B/L. */
	protected Dossier dossier(boolean valide) {
		// Sets what the tests read back: a new number, a new client, the shared type with slug im,
		// a vessel, a voyage and the current date.
		Dossier d = new Dossier();
		d.setNum("T" + uid());
		d.setClient(client("Client " + uid()));
		d.setTypeDossier(type("Import", "Maritime", "im"));
		d.setNavire("Navire " + uid());
		d.setNumVoyage("V" + uid());
		d.setDateDossier(new Date());
		// Every caller shown passes true.
		d.setValide(valide);
		Connaissement bl = new Connaissement();
		bl.setNumBl("BL" + uid());
		// The B/L is attached before the single save; declaration() later reads its number from
		// the returned dossier.
		d.setConnaissement(bl);
		return dossierRepository.save(d);
	}

	protected Declaration declaration(Dossier dossier) {
		Declaration dec = new Declaration();
		dec.setNumeroEnregistrement("D" + uid());
		dec.setAuComptantOuCreditTransitaire("traite");
		dec.setRegimeDouanier("C4");
		dec.setProceduire("P1");
		// Uses the dossier's B/L number as the transport title, so the dossier must still hold its
		// connaissement or this throws NullPointerException.
		dec.setTitreTransport(dossier.getConnaissement().getNumBl());
		dec.setNumeroCredit("CR");
		dec.setRepertoire("R");
		dec.setDateDeclaration(new Date());
		dec.setDossier(dossier);
		return declarationRepository.save(dec);
	}
}
