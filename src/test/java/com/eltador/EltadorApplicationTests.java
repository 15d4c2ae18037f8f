/*
 * Smoke test that starts the whole application under the test profile and reads the roles table. A
 * broken mapping, a failing query or missing seed data therefore fails here first.
 */
package com.eltador;

import static org.junit.Assert.assertTrue;

import java.util.stream.Collectors;

import com.eltador.dao.RoleRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest
@ActiveProfiles("test")
public class EltadorApplicationTests {

	@Autowired
	RoleRepository roleRepository;

	/**
	 * containsAll tolerates extra rows, such as roles other tests create, so only the six seed
	 * names have to be present.
	 */
	@Test
	public void startsOnMariaDbWithItsSeedRoles() {
		// The context checks every @Query at start; data.sql has run after the schema was made.
		assertTrue(roleRepository.findAll().stream().map(r -> r.getRole()).collect(Collectors.toList())
				.containsAll(java.util.Arrays.asList("admin", "sadmin", "ouvreur", "declarant", "comptable", "livreur")));
	}
}
