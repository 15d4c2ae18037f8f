/*
 * Spring Data JPA repository for TypeDossier, queried by designation code or slug.
 */
package com.eltador.dao;

import com.eltador.model.TypeDossier;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TypeDossierReository extends JpaRepository<TypeDossier,Long>{
    /**
     * Throws if several rows match; findAllByDesignationCode returns them instead.
     */
    TypeDossier findByDesignationCode(String code);
    TypeDossier findBySlug(String slug);
	List<TypeDossier> findAllByDesignationCode(String code);
	List<TypeDossier> findAllBySlug(String slug);
	/**
	 * Matches slugs ignoring case against any listed value.
	 */
	public List<TypeDossier> findBySlugIgnoreCaseIn(List<String> slugs);
}
