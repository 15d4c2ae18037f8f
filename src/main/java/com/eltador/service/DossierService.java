package com.eltador.service;

import com.eltador.model.Dossier;

import java.util.List;

/**
 * Splits dossiers by whether their declaration paperwork is complete.
 */
public interface DossierService {

    /**
     * List all dossier with declaration
     *
     * @return List of all dossier with declaration
     */
    List<Dossier> dossiersWithDeclaration();

    /**
     * List all dossier with out declaration
     *
     * @return List of all dossier with out declaration
     */
    List<Dossier> dossiersWithOutDeclaration();

}
