/*
 * Spring Data repository giving CRUD and paging over Escale entities keyed by Long.
 */
package com.eltador.dao;

import com.eltador.model.Escale;

import org.springframework.data.jpa.repository.JpaRepository;

public interface EscaleRepository extends JpaRepository<Escale,Long> {
    
}
