/*
 * Splits every stored dossier into two lists by loading all of them from the repository and
 * filtering in memory. A dossier counts as having a declaration only when it has a connaissement,
 * a non-empty declaration list and a BAE. The other method keeps dossiers that have a
 * connaissement but fail either of the last two tests, so a dossier without a connaissement
 * appears in neither list.
 */
package com.eltador.service;

import com.eltador.dao.DossierRepository;
import com.eltador.model.Dossier;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DossierServiceImpl implements DossierService {

    @Autowired
    DossierRepository dossierRepository;

    @Override
    public List<Dossier> dossiersWithDeclaration() {

        List<Dossier> dossiers = new ArrayList<>();

        Iterable<Dossier> list = dossierRepository.findAll();

        for (Dossier dossier : list) {

            if (dossier.getConnaissement() == null || dossier.getDeclarations().isEmpty() || dossier.getBae() == null) {
                continue;
            }

            dossiers.add(dossier);
        }

        return dossiers;
    }

    @Override
    public List<Dossier> dossiersWithOutDeclaration() {

        List<Dossier> dossiers = new ArrayList<>();

        Iterable<Dossier> list = dossierRepository.findAll();

        for (Dossier dossier : list) {

            // Inverse of the last two tests above: for example, a dossier with declarations but no
            // BAE lands here.
            if (dossier.getConnaissement() == null || (!dossier.getDeclarations().isEmpty() && dossier.getBae() != null)) {
                continue;
            }

            dossiers.add(dossier);
        }

        return dossiers;
    }

}
