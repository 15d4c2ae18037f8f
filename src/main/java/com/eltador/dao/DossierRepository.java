/*
 * Spring Data JPA repository for Dossier entities whose queries sort records by their lifecycle
 * flags: valide, archive, and whether num, reconnaissement or facture is null. Each filter group
 * appears twice with the same name, once over every dossier and once narrowed with `d.typeDossier
 * IN :types`, so callers choose the overload by passing a TypeDossier list or not. Search methods
 * bind the caller's string directly to LIKE without adding wildcards, so the caller builds the
 * pattern, for example "%ab%". Paged methods apply the given Pageable, and Spring Data derives the
 * count query for each Page from the JPQL. One aggregate query at the end totals containers per
 * consignataire and container type.
 */
package com.eltador.dao;

import com.eltador.model.Dossier;
import com.eltador.model.TypeDossier;
import com.eltador.util.ArmatorStat;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Inherits CRUD, paging and sorting keyed by the Long id; every method below runs through Spring
 * Data's proxy, so no implementation class exists for this interface.
 */
public interface DossierRepository extends JpaRepository<Dossier, Long> {
    /**
     * Derived query on num returning a single entity: null when nothing matches, and Spring Data
     * throws IncorrectResultSizeDataAccessException if more than one row shares the number.
     */
    public Dossier findByNum(String num);
    /**
     * Derived query that sorts by id descending and keeps the first row, giving the dossier with
     * the largest id, or null on an empty table.
     */
    public Dossier findTopByOrderByIdDesc();
    /**
     * Compares the id of the related TypeDossier, so callers pass a Long rather than a loaded
     * entity; the result is unpaged and holds every match.
     */
    @Query("select d from Dossier d where d.typeDossier.id=:id")
    public List<Dossier> searchByTypeDossier(@Param("id") Long id);
    
    /**
     * Derived from the method name; the Page overload and the List overload below use the same
     * valide predicate and differ only in paging.
     */
    public Page<Dossier> findByValide(boolean valide,Pageable p);
    public List<Dossier> findByValide(boolean valide);
    /**
     * One parameter x is bound to both name and code, so a row matches if either column fits the
     * pattern; with x = "%du%" both "Dupont" and code "DU12" qualify. The path through d.client is
     * an inner join, so dossiers without a client never appear. Only dossiers that are neither
     * validated nor archived are searched.
     */
    @Query("select d from Dossier d where (d.client.nomComplet LIKE :x or d.client.code LIKE :x) and d.valide=false and d.archive=false")
    public Page<Dossier> searchByNomClientOrCode(@Param("x") String nc,Pageable p);
    /**
     * The same pattern is tried against navire, numVoyage, compagnie and numeroVol, so one search
     * box covers sea and air fields; a single hit in any of the four is enough.
     */
    @Query("select d from Dossier d where (d.navire LIKE :x or d.numVoyage LIKE :x or d.compagnie LIKE :x or d.numeroVol LIKE :x) and d.valide=false and d.archive=false")
    public Page<Dossier> searchByNavireOrNumVoyageOrCompagnieOrVol(@Param("x") String n,Pageable p);
    /**
     * Matches num against the pattern among dossiers not yet validated and not archived.
     */
    @Query("select d from Dossier d where (d.num LIKE :x) and d.valide=false and d.archive=false")
    public Page<Dossier> searchByNumDeclaration(@Param("x") String n,Pageable p);
    /**
     * Uses the same num predicate and flags as searchByNumDeclaration, so both return the same
     * rows for the same pattern.
     */
    @Query("select d from Dossier d where d.num LIKE :num and d.valide=false and d.archive=false")
    public Page<Dossier> searchByNum(@Param("num") String n,Pageable p);
    /**
     * Navigates to connaissement.numBl through an inner join, so dossiers with no connaissement
     * are left out even when the pattern is "%".
     */
    @Query("select d from Dossier d where d.connaissement.numBl LIKE :num and d.valide=false and d.archive=false")
    public Page<Dossier> searchByNumBL(@Param("num") String n,Pageable p);
    /**
     * Counterpart of searchByNomClientOrCode limited to validated, unarchived dossiers; the query
     * body differs only in valide=true.
     */
    @Query("select d from Dossier d where (d.client.nomComplet LIKE :x or d.client.code LIKE :x) and d.valide=true and d.archive=false")
    public Page<Dossier> searchValideByNomClientOrCode(@Param("x") String nc,Pageable p);
    /**
     * Four-column text search over validated, unarchived dossiers, with the string split across
     * two literals that concatenate into one JPQL query.
     */
    @Query("select d from Dossier d where (d.navire LIKE :x or d.numVoyage LIKE :x or d.compagnie LIKE :x"
            + " or d.numeroVol LIKE :x) and d.valide=true and d.archive=false")
    public Page<Dossier> searchValideByNavireOrNumVoyageOrCompagnieOrVol(@Param("x") String n,Pageable p);
    @Query("select d from Dossier d where (d.num LIKE :x) and d.valide=true and d.archive=false")
    public Page<Dossier> searchValideByNumDeclaration(@Param("x") String n,Pageable p);
    @Query("select d from Dossier d where d.num LIKE :num and d.valide=true and d.archive=false")
    public Page<Dossier> searchValideByNum(@Param("num") String n,Pageable p);
    @Query("select d from Dossier d where d.connaissement.numBl LIKE :num and d.valide=true and d.archive=false")
    public Page<Dossier> searchValideByNumBL(@Param("num") String n,Pageable p);
    /**
     * Lists every validated dossier still outside the archive, with no text filter; the search
     * methods above narrow this same set.
     */
    @Query("select d from Dossier d where d.valide=true and d.archive=false")
    public Page<Dossier> getNoArchiveValide(Pageable p);
    /**
     * Keeps validated, unarchived dossiers whose reconnaissement is null, the base set for the
     * WithOutReconnaissement searches that follow.
     */
    @Query("select d from Dossier d where d.reconnaissement=null and d.valide=true and d.archive=false")
    public Page<Dossier> getWithOutReconnaissement(Pageable p);
    /**
     * Adds the client name or code pattern to the reconnaissement-null, validated, unarchived
     * filter; the client path again drops dossiers without a client.
     */
    @Query("select d from Dossier d where "
            + " d.reconnaissement=null and d.valide=true and (d.client.nomComplet LIKE :x or d.client.code LIKE :x) and d.archive=false")
    public Page<Dossier> searchWithOutReconnaissementByNomClientOrCode(@Param("x") String nc,Pageable p);
    /**
     * Filters on num with the same flags as searchWithOutReconnaissementByNumDeclaration below, so
     * both return identical rows.
     */
    @Query("select d from Dossier d where d.reconnaissement=null and d.valide=true and "
            + " d.num LIKE :num and d.archive=false")
    public Page<Dossier> searchWithOutReconnaissementByNum(@Param("num") String nc,Pageable p);
    /**
     * Requires a connaissement through the numBl path in addition to a null reconnaissement.
     */
    @Query("select d from Dossier d where d.reconnaissement=null and d.valide=true and d.connaissement.numBl LIKE :numBl and d.archive=false")
    public Page<Dossier> searchWithOutReconnaissementByNumBL(@Param("numBl") String nc,Pageable p);
    /**
     * Four-column navire/voyage/company/flight search restricted to validated, unarchived dossiers
     * lacking a reconnaissement.
     */
    @Query("select d from Dossier d where d.reconnaissement=null and (d.navire LIKE :x or d.numVoyage LIKE :x or d.compagnie LIKE :x"
            + " or d.numeroVol LIKE :x) and d.valide=true and d.archive=false")
    public Page<Dossier> searchWithOutReconnaissementByNavireOrNumVoyageOrCompagnieOrVol(@Param("x") String nc,Pageable p);
    @Query("select d from Dossier d where d.reconnaissement=null and d.num LIKE :x"
            + " and d.valide=true and d.archive=false")
    public Page<Dossier> searchWithOutReconnaissementByNumDeclaration(@Param("x") String nc, Pageable p);
    
    /**
     * Selects validated, unarchived dossiers whose num is null, meaning no declaration number has
     * been recorded yet.
     */
    @Query("select d from Dossier d where d.valide=true and d.num=null and d.archive=false")
    public Page<Dossier> getUnDeclaredDossiers(Pageable p);
    /**
     * Applies the client name or code pattern within the num-null, validated, unarchived set.
     */
    @Query("select d from Dossier d where "
            + " d.num=null and d.valide=true and (d.client.nomComplet LIKE :x or d.client.code LIKE :x) and d.archive=false")
    public Page<Dossier> searchUnDeclaredDossiersByNomClientOrCode(@Param("x") String nc,Pageable p);
    @Query("select d from Dossier d where d.num=null and d.valide=true and "
            + " d.num LIKE :num and d.archive=false")
    public Page<Dossier> searchUnDeclaredDossiersByNum(@Param("num") String nc,Pageable p);
    /**
     * Searches the num-null set by bill-of-lading number; dossiers without a connaissement are
     * excluded by the join.
     */
    @Query("select d from Dossier d where d.num=null and d.valide=true and d.connaissement.numBl LIKE :numBl and d.archive=false")
    public Page<Dossier> searchUnDeclaredDossiersByNumBL(@Param("numBl") String nc,Pageable p);
    @Query("select d from Dossier d where d.num=null and (d.navire LIKE :x or d.numVoyage LIKE :x or d.compagnie LIKE :x"
            + " or d.numeroVol LIKE :x) and d.valide=true and d.archive=false")
    public Page<Dossier> searchUnDeclaredDossiersByNavireOrNumVoyageOrCompagnieOrVol(@Param("x") String nc,Pageable p);
    
    /**
     * Unpaged form returning every validated, unarchived dossier with a non-null facture; the Page
     * overload below applies the same filter one page at a time.
     */
    @Query("select d from Dossier d where d.valide=true and d.facture!=null and d.archive=false")
    public List<Dossier> getFacturedDossiers();
    @Query("select d from Dossier d where d.valide=true and d.facture!=null and d.archive=false")
    public Page<Dossier> getFacturedDossiers(Pageable pa);
    /**
     * Client name or code search limited to validated, unarchived dossiers that have a facture.
     */
    @Query("select d from Dossier d where d.facture!=null and d.valide=true and (d.client.nomComplet LIKE :x or d.client.code LIKE :x) and d.archive=false")
    public Page<Dossier> searchFacturedDossiersByNomClientOrCode(@Param("x") String nc,Pageable p);
    @Query("select d from Dossier d where d.facture!=null and d.valide=true and "
            + " d.num LIKE :num and d.archive=false")
    public Page<Dossier> searchFacturedDossiersByNum(@Param("num") String nc,Pageable p);
    /**
     * Bill-of-lading search over invoiced, validated, unarchived dossiers.
     */
    @Query("select d from Dossier d where d.facture!=null and d.valide=true and d.connaissement.numBl LIKE :numBl and d.archive=false")
    public Page<Dossier> searchFacturedDossiersByNumBL(@Param("numBl") String nc,Pageable p);
    /**
     * Four-column text search over invoiced, validated, unarchived dossiers.
     */
    @Query("select d from Dossier d where d.facture!=null and (d.navire LIKE :x or d.numVoyage LIKE :x or d.compagnie LIKE :x"
            + " or d.numeroVol LIKE :x) and d.valide=true and d.archive=false")
    public Page<Dossier> searchFacturedDossiersByNavireOrNumVoyageOrCompagnieOrVol(@Param("x") String nc,Pageable p);
    @Query("select d from Dossier d where d.facture!=null and d.num LIKE :x"
            + " and d.valide=true and d.archive=false")
    public Page<Dossier> searchFacturedDossiersByNumDeclaration(@Param("x") String nc, Pageable p);
    
    /**
     * Derived query on the archive flag alone, ignoring valide, so it pages through either every
     * archived or every unarchived dossier.
     */
    public Page<Dossier> findByArchive(boolean archive,Pageable p);
    /**
     * Unlike the groups above, this family checks only archive=false, so validated and unvalidated
     * dossiers are both searched.
     */
    @Query("select d from Dossier d where (d.client.nomComplet LIKE :x or d.client.code LIKE :x) and d.archive=false")
    public Page<Dossier> searchDossiersByNomClientOrCode(@Param("x") String nc,Pageable p);
    @Query("select d from Dossier d where d.num LIKE :num and d.archive=false")
    public Page<Dossier> searchDossiersByNum(@Param("num") String nc,Pageable p);
    /**
     * Bill-of-lading search over all unarchived dossiers whatever their validation state.
     */
    @Query("select d from Dossier d where d.connaissement.numBl LIKE :numBl and d.archive=false")
    public Page<Dossier> searchDossiersByNumBL(@Param("numBl") String nc,Pageable p);
    @Query("select d from Dossier d where (d.navire LIKE :x or d.numVoyage LIKE :x or d.compagnie LIKE :x"
            + " or d.numeroVol LIKE :x) and d.archive=false")
    public Page<Dossier> searchDossiersByNavireOrNumVoyageOrCompagnieOrVol(@Param("x") String nc,Pageable p);
    @Query("select d from Dossier d where d.num LIKE :x"
            + " and d.archive=false")
    public Page<Dossier> searchDossiersByNumDeclaration(@Param("x") String nc, Pageable p);

    /**
     * Mirror of the unarchived search family with archive=true, used to look through archived
     * dossiers by client name or code.
     */
    @Query("select d from Dossier d where (d.client.nomComplet LIKE :x or d.client.code LIKE :x) and d.archive=true")
    public Page<Dossier> searchArchivesByNomClientOrCode(@Param("x") String nc,Pageable p);
    @Query("select d from Dossier d where d.num LIKE :num and d.archive=true")
    public Page<Dossier> searchArchivesByNum(@Param("num") String nc,Pageable p);
    @Query("select d from Dossier d where d.connaissement.numBl LIKE :numBl and d.archive=true")
    public Page<Dossier> searchArchivesByNumBL(@Param("numBl") String nc,Pageable p);
    /**
     * Four-column text search limited to archived dossiers.
     */
    @Query("select d from Dossier d where (d.navire LIKE :x or d.numVoyage LIKE :x or d.compagnie LIKE :x"
            + " or d.numeroVol LIKE :x) and d.archive=true")
    public Page<Dossier> searchArchivesByNavireOrNumVoyageOrCompagnieOrVol(@Param("x") String nc,Pageable p);
    @Query("select d from Dossier d where d.num LIKE :x "
            + " and d.archive=true")
    public Page<Dossier> searchArchivesByNumDeclaration(@Param("x") String nc, Pageable p);
    
    /**
     * Exact, not pattern, match on num within the given types; returns null when none matches and
     * throws when several do.
     */
    public Dossier findByNumAndTypeDossierIn(String num,List<TypeDossier> typeDossier);
    /**
     * Dossier with the largest id among the given types, or null if none of those types has any
     * dossier.
     */
    public Dossier findTopByTypeDossierInOrderByIdDesc(List<TypeDossier> typeDossier);
    /**
     * Paged and list forms of the valide filter narrowed to the given types.
     */
    public Page<Dossier> findByValideAndTypeDossierIn(boolean valide,List<TypeDossier> typeDossier,Pageable p);
    public List<Dossier> findByValideAndTypeDossierIn(boolean valide, List<TypeDossier> typeDossier);
    /**
     * Type-restricted overload of the unvalidated client search: the same predicate plus
     * `d.typeDossier IN :types`, so only dossiers whose type is in the list can match.
     */
    @Query("select d from Dossier d where (d.client.nomComplet LIKE :x or d.client.code LIKE :x) and d.valide=false and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> searchByNomClientOrCode(@Param("x") String nc,@Param("types") List<TypeDossier> types,Pageable p);
    /**
     * Same four-column, unvalidated, unarchived search as the untyped overload, narrowed to the
     * given types.
     */
    @Query("select d from Dossier d where (d.navire LIKE :x or d.numVoyage LIKE :x or d.compagnie LIKE :x or d.numeroVol LIKE :x) and d.valide=false and d.archive=false and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> searchByNavireOrNumVoyageOrCompagnieOrVol(@Param("x") String n,@Param("types") List<TypeDossier> types,Pageable p);
    @Query("select d from Dossier d where (d.num LIKE :x) and d.valide=false and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> searchByNumDeclaration(@Param("x") String n,@Param("types") List<TypeDossier> types,Pageable p);
    @Query("select d from Dossier d where d.num LIKE :num and d.valide=false and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> searchByNum(@Param("num") String n,@Param("types") List<TypeDossier> types,Pageable p);
    @Query("select d from Dossier d where d.connaissement.numBl LIKE :num and d.valide=false and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> searchByNumBL(@Param("num") String n,@Param("types") List<TypeDossier> types,Pageable p);
    /**
     * Validated, unarchived client search narrowed to the given types.
     */
    @Query("select d from Dossier d where (d.client.nomComplet LIKE :x or d.client.code LIKE :x) and d.valide=true and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> searchValideByNomClientOrCode(@Param("x") String nc,@Param("types") List<TypeDossier> types,Pageable p);
    @Query("select d from Dossier d where (d.navire LIKE :x or d.numVoyage LIKE :x or d.compagnie LIKE :x"
            + " or d.numeroVol LIKE :x) and d.valide=true and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> searchValideByNavireOrNumVoyageOrCompagnieOrVol(@Param("x") String n,@Param("types") List<TypeDossier> types,Pageable p);
    @Query("select d from Dossier d where (d.num LIKE :x) and d.valide=true and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> searchValideByNumDeclaration(@Param("x") String n, @Param("types") List<TypeDossier> types,Pageable p);
    @Query("select d from Dossier d where d.num LIKE :num and d.valide=true and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> searchValideByNum(@Param("num") String n,@Param("types") List<TypeDossier> types,Pageable p);
    @Query("select d from Dossier d where d.connaissement.numBl LIKE :num and d.valide=true and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> searchValideByNumBL(@Param("num") String n,@Param("types") List<TypeDossier> types,Pageable p);
    /**
     * Type-restricted form of getNoArchiveValide.
     */
    @Query("select d from Dossier d where d.valide=true and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> getNoArchiveValide(@Param("types") List<TypeDossier> types,Pageable p);
    /**
     * Type-restricted form of getWithOutReconnaissement; the typed search overloads that follow
     * add one text filter each.
     */
    @Query("select d from Dossier d where d.reconnaissement=null and d.valide=true and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> getWithOutReconnaissement(@Param("types") List<TypeDossier> types,Pageable p);
    @Query("select d from Dossier d where "
            + " d.reconnaissement=null and d.valide=true and (d.client.nomComplet LIKE :x or d.client.code LIKE :x) and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> searchWithOutReconnaissementByNomClientOrCode(@Param("x") String nc,@Param("types") List<TypeDossier> types,Pageable p);
    @Query("select d from Dossier d where d.reconnaissement=null and d.valide=true and "
            + " d.num LIKE :num and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> searchWithOutReconnaissementByNum(@Param("num") String nc,@Param("types") List<TypeDossier> types,Pageable p);
    /**
     * Requires a connaissement, a null reconnaissement and a type in the list.
     */
    @Query("select d from Dossier d where d.reconnaissement=null and d.valide=true and d.connaissement.numBl LIKE :numBl and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> searchWithOutReconnaissementByNumBL(@Param("numBl") String nc,@Param("types") List<TypeDossier> types,Pageable p);
    @Query("select d from Dossier d where d.reconnaissement=null and (d.navire LIKE :x or d.numVoyage LIKE :x or d.compagnie LIKE :x"
            + " or d.numeroVol LIKE :x) and d.valide=true and d.archive=false  and d.typeDossier IN :types")
    public Page<Dossier> searchWithOutReconnaissementByNavireOrNumVoyageOrCompagnieOrVol(@Param("x") String nc,@Param("types") List<TypeDossier> types,Pageable p);
    @Query("select d from Dossier d where d.reconnaissement=null and d.num LIKE :x"
            + " and d.valide=true and d.archive=false  and d.typeDossier IN :types")
    public Page<Dossier> searchWithOutReconnaissementByNumDeclaration(@Param("x") String nc,@Param("types") List<TypeDossier> types,Pageable p);
    
    /**
     * Type-restricted form of getUnDeclaredDossiers: validated, unarchived, num null, type in the
     * list.
     */
    @Query("select d from Dossier d where d.valide=true and d.num=null and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> getUnDeclaredDossiers(@Param("types") List<TypeDossier> types,Pageable p);
    @Query("select d from Dossier d where "
            + " d.num=null and d.valide=true and (d.client.nomComplet LIKE :x or d.client.code LIKE :x) and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> searchUnDeclaredDossiersByNomClientOrCode(@Param("x") String nc,@Param("types") List<TypeDossier> types,Pageable p);
    @Query("select d from Dossier d where d.num=null and d.valide=true and "
            + " d.num LIKE :num and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> searchUnDeclaredDossiersByNum(@Param("num") String nc,@Param("types") List<TypeDossier> types,Pageable p);
    /**
     * Bill-of-lading search over undeclared dossiers of the given types.
     */
    @Query("select d from Dossier d where d.num=null and d.valide=true and d.connaissement.numBl LIKE :numBl and d.archive=false  and d.typeDossier IN :types")
    public Page<Dossier> searchUnDeclaredDossiersByNumBL(@Param("numBl") String nc,@Param("types") List<TypeDossier> types,Pageable p);
    @Query("select d from Dossier d where d.num=null and (d.navire LIKE :x or d.numVoyage LIKE :x or d.compagnie LIKE :x"
            + " or d.numeroVol LIKE :x) and d.valide=true and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> searchUnDeclaredDossiersByNavireOrNumVoyageOrCompagnieOrVol(@Param("x") String nc,@Param("types") List<TypeDossier> types,Pageable p);
    
    /**
     * Unpaged and paged invoiced-dossier queries narrowed to the given types.
     */
    @Query("select d from Dossier d where d.valide=true and d.facture!=null and d.archive=false and d.typeDossier IN :types")
    public List<Dossier> getFacturedDossiers(@Param("types") List<TypeDossier> types);
    @Query("select d from Dossier d where d.valide=true and d.facture!=null and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> getFacturedDossiers(@Param("types") List<TypeDossier> types,Pageable pa);
    /**
     * Client name or code search over invoiced, validated, unarchived dossiers of the given types.
     */
    @Query("select d from Dossier d where d.facture!=null and d.valide=true and (d.client.nomComplet LIKE :x or d.client.code LIKE :x) and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> searchFacturedDossiersByNomClientOrCode(@Param("x") String nc,@Param("types") List<TypeDossier> types,Pageable p);
    @Query("select d from Dossier d where d.facture!=null and d.valide=true and "
            + " d.num LIKE :num and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> searchFacturedDossiersByNum(@Param("num") String nc,@Param("types") List<TypeDossier> types,Pageable p);
    @Query("select d from Dossier d where d.facture!=null and d.valide=true and d.connaissement.numBl LIKE :numBl and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> searchFacturedDossiersByNumBL(@Param("numBl") String nc,@Param("types") List<TypeDossier> types,Pageable p);
    @Query("select d from Dossier d where d.facture!=null and (d.navire LIKE :x or d.numVoyage LIKE :x or d.compagnie LIKE :x"
            + " or d.numeroVol LIKE :x) and d.valide=true and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> searchFacturedDossiersByNavireOrNumVoyageOrCompagnieOrVol(@Param("x") String nc,@Param("types") List<TypeDossier> types,Pageable p);
    @Query("select d from Dossier d where d.facture!=null and d.num LIKE :x"
            + " and d.valide=true and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> searchFacturedDossiersByNumDeclaration(@Param("x") String nc,@Param("types") List<TypeDossier> types,Pageable p);
    
    /**
     * Derived query combining the archive flag with a type list; valide is not checked.
     */
    public Page<Dossier> findByArchiveAndTypeDossierIn(boolean archive,List<TypeDossier> types,Pageable p);
    /**
     * Type-restricted search of unarchived dossiers, validated or not, by client name or code.
     */
    @Query("select d from Dossier d where (d.client.nomComplet LIKE :x or d.client.code LIKE :x) and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> searchDossiersByNomClientOrCode(@Param("x") String nc,@Param("types") List<TypeDossier> types,Pageable p);
    @Query("select d from Dossier d where d.num LIKE :num and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> searchDossiersByNum(@Param("num") String nc,@Param("types") List<TypeDossier> types,Pageable p);
    @Query("select d from Dossier d where d.connaissement.numBl LIKE :numBl and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> searchDossiersByNumBL(@Param("numBl") String nc,@Param("types") List<TypeDossier> types,Pageable p);
    @Query("select d from Dossier d where (d.navire LIKE :x or d.numVoyage LIKE :x or d.compagnie LIKE :x"
            + " or d.numeroVol LIKE :x) and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> searchDossiersByNavireOrNumVoyageOrCompagnieOrVol(@Param("x") String nc,@Param("types") List<TypeDossier> types,Pageable p);
    @Query("select d from Dossier d where d.num LIKE :x"
            + " and d.archive=false and d.typeDossier IN :types")
    public Page<Dossier> searchDossiersByNumDeclaration(@Param("x") String nc,@Param("types") List<TypeDossier> types,Pageable p);

    /**
     * Type-restricted search of archived dossiers by client name or code.
     */
    @Query("select d from Dossier d where (d.client.nomComplet LIKE :x or d.client.code LIKE :x) and d.archive=true and d.typeDossier IN :types")
    public Page<Dossier> searchArchivesByNomClientOrCode(@Param("x") String nc,@Param("types") List<TypeDossier> types,Pageable p);
    @Query("select d from Dossier d where d.num LIKE :num and d.archive=true and d.typeDossier IN :types")
    public Page<Dossier> searchArchivesByNum(@Param("num") String nc,@Param("types") List<TypeDossier> types,Pageable p);
    @Query("select d from Dossier d where d.connaissement.numBl LIKE :numBl and d.archive=true and d.typeDossier IN :types")
    public Page<Dossier> searchArchivesByNumBL(@Param("numBl") String nc,@Param("types") List<TypeDossier> types,Pageable p);
    /**
     * Four-column text search over archived dossiers of the given types.
     */
    @Query("select d from Dossier d where (d.navire LIKE :x or d.numVoyage LIKE :x or d.compagnie LIKE :x"
            + " or d.numeroVol LIKE :x) and d.archive=true and d.typeDossier IN :types")
    public Page<Dossier> searchArchivesByNavireOrNumVoyageOrCompagnieOrVol(@Param("x") String nc,@Param("types") List<TypeDossier> types,Pageable p);
    @Query("select d from Dossier d where d.num LIKE :x "
            + " and d.archive=true and d.typeDossier IN :types")
    public Page<Dossier> searchArchivesByNumDeclaration(@Param("x") String nc,@Param("types") List<TypeDossier> types, Pageable p);

    
    /*************GESTION DES STATISTIQUES***********/
    public Dossier findTop1ByTypeDossierOrderByIdDesc(TypeDossier typeDossier);
    /**
     * Constructor expression building one ArmatorStat per (consignataire, typeContenteur) pair, so
     * ArmatorStat needs a matching three-argument constructor, and JPA returns SUM over an
     * integral field as Long. Rows with either grouping field null are excluded; archived and
     * unvalidated dossiers are counted. Example: three dossiers for consignataire A with type T
     * and nbConteneur 2, 3 and 1 yield one ArmatorStat(A, T, 6).
     */
    @Query("select new com.eltador.util.ArmatorStat(d.consignataire,d.typeContenteur,sum(d.nbConteneur)) from Dossier d where d.consignataire != null and d.typeContenteur != null group by d.consignataire,d.typeContenteur")
    public List<ArmatorStat> getStaticByArmateur();
    
}
