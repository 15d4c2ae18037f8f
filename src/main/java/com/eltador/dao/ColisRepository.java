/*
 * Spring Data JPA repository for Colis, adding a single-result lookup by numero.
 */
package com.eltador.dao;

import com.eltador.model.Colis;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ColisRepository extends JpaRepository<Colis, Long> {
    public Colis findByNumero(String numero);
}
