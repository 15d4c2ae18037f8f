/*
 * Spring Data repository giving CRUD and paging over Facture entities keyed by Long.
 */
package com.eltador.dao;

import com.eltador.model.Facture;

import org.springframework.data.jpa.repository.JpaRepository;

public interface FactureRepository extends JpaRepository<Facture,Long>{
    
}
