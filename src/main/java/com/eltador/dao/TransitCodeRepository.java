/*
 * Spring Data JPA repository for TransitCode, looked up by its code string; null when absent.
 */
package com.eltador.dao;

import com.eltador.model.TransitCode;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitCodeRepository extends JpaRepository<TransitCode, Long>{
	public TransitCode findByCode(String code);
}
