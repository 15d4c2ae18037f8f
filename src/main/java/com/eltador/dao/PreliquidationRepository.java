/*
 * Spring Data JPA repository for PreLiquidation rows, where one Declaration can match several
 * rows, so they come back as a list.
 */
package com.eltador.dao;

import com.eltador.model.Declaration;
import com.eltador.model.PreLiquidation;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface PreliquidationRepository extends JpaRepository<PreLiquidation,Long>{
    public List<PreLiquidation> findByDeclaration(Declaration declaration); 
}
