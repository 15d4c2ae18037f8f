/*
 * Spring Data JPA repository for Connaissement, looked up either by numBl or by the Dossier it
 * references.
 */
package com.eltador.dao;

import com.eltador.model.Connaissement;
import com.eltador.model.Dossier;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ConnaissementRepository extends JpaRepository<Connaissement, Long> {
    public Connaissement findByNumBl(String numBl);
    public Connaissement  findByDossier(Dossier dossier);
}
