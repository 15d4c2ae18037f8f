/*
 * Spring Data JPA repository for Reconnaissement using only inherited CRUD and paging methods.
 */
package com.eltador.dao;

import com.eltador.model.Reconnaissement;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ReconnaissementRepository extends JpaRepository<Reconnaissement,Long>{
}
