/*
 * Spring Data JPA repository for Parametre, looked up by slug; null when absent.
 */
package com.eltador.dao;

import com.eltador.model.Parametre;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ParamRepository extends JpaRepository<Parametre, Long>{
	public Parametre findBySlug(String slug);
}
