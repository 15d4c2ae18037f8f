/*
 * Spring Data JPA repository for BAE entities, looked up by numeroDeclaration.
 */
package com.eltador.dao;

import com.eltador.model.BAE;

import org.springframework.data.jpa.repository.JpaRepository;

public interface BaeRepository extends JpaRepository<BAE, Long> {
    BAE findByNumeroDeclaration(String numeroDeclaration);
}
