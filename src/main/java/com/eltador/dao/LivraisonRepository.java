/*
 * Spring Data JPA repository for Livraison entities.
 */
package com.eltador.dao;

import com.eltador.model.Declaration;
import com.eltador.model.Livraison;

import org.springframework.data.jpa.repository.JpaRepository;

public interface LivraisonRepository extends JpaRepository<Livraison,Long>{
    /**
     * Single-result lookup: null when nothing matches, an exception when several do.
     */
    public Livraison findByDeclaration(Declaration declaration);
}
