/*
 * Spring Data JPA repository for ModePaiement entities, adding a list of those linked to a Client,
 * empty when none.
 */
package com.eltador.dao;

import com.eltador.model.Client;
import com.eltador.model.ModePaiement;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ModePaiementRepository extends JpaRepository<ModePaiement, Long>{
    public List<ModePaiement> findByClient(Client client);
}
