/*
 * Spring Data JPA repository that reaches dossiers through their declarations, where every search
 * also requires the dossier to be valide and not archived. The searches come in pairs: one returns
 * Declaration rows grouped by dossier, the other returns the Dossier entities. Each pair is
 * overloaded again with a list of TypeDossier values that limits results to those dossier types.
 * Keywords go straight into JPQL LIKE, so callers must add any % or _ wildcards themselves. Paging
 * and sorting come from the Pageable argument.
 */
package com.eltador.dao;

import com.eltador.model.Declaration;
import com.eltador.model.Dossier;
import com.eltador.model.TypeDossier;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface DeclarationRepository extends JpaRepository<Declaration, Long> {
     /**
      * Derived single-result lookup: Spring Data returns null when no declaration matches and
      * throws when more than one matches.
      */
     Declaration findByNumeroEnregistrement(String numero);
     /**
      * Matches on the Dossier entity itself, while getByDossierId below needs only its identifier.
      */
     List<Declaration> findByDossier(Dossier dossier);
     /**
      * Filters by dossier id through the association, so callers do not have to load the Dossier
      * first.
      */
     @Query("select d from Declaration d where d.dossier.id=:dossierId")
     List<Declaration> getByDossierId(@Param("dossierId") Long dossierId);
     /**
      * Navigating through dossier.client is an inner join, so declarations whose dossier has no
      * client never match. Grouping by dossier aims to return one declaration row for each
      * dossier.
      */
     @Query("select d from Declaration d where (d.dossier.client.nomComplet LIKE :x or d.dossier.client.code LIKE :x) and d.dossier.valide=true and d.dossier.archive=false group by d.dossier")
     public Page<Declaration> searchValideByNomClientOrCode(@Param("x") String motCle, Pageable pageable);
     /**
      * One keyword is tried against four dossier fields. For example, x = "%AB%" matches a dossier
      * whose navire, numVoyage, compagnie or numeroVol contains AB.
      */
     @Query("select d from Declaration d where (d.dossier.navire LIKE :x or d.dossier.numVoyage LIKE :x or d.dossier.compagnie LIKE :x or d.dossier.numeroVol LIKE :x) and d.dossier.valide=true and d.dossier.archive=false group by d.dossier")
     public Page<Declaration> searchValideByNavireOrNumVoyageOrCompagnieOrVol(@Param("x") String motCle, Pageable pageable);
     /**
      * Unlike the other searches, this one matches the keyword against the declaration's own
      * numeroEnregistrement rather than a dossier field.
      */
     @Query("select d from Declaration d where (d.numeroEnregistrement LIKE :x) and d.dossier.valide=true and d.dossier.archive=false group by d.dossier")
     public Page<Declaration> searchValideByNumDeclaration(@Param("x") String motCle, Pageable pageable);
     /**
      * If num contains no wildcard, this LIKE behaves as an exact match on the dossier number.
      */
     @Query("select d from Declaration d where d.dossier.num LIKE :num and d.dossier.valide=true and d.dossier.archive=false group by d.dossier")
     public  Page<Declaration> searchValideByNum(@Param("num") String num, Pageable pageable);
     /**
      * The implicit join on dossier.connaissement drops dossiers that have no connaissement.
      */
     @Query("select d from Declaration d where d.dossier.connaissement.numBl LIKE :num and d.dossier.valide=true and d.dossier.archive=false group by d.dossier")
     public Page<Declaration> searchValideByNumBL(@Param("num") String num, Pageable pageable);
     /**
      * Lists declarations for every valide, non-archived dossier, still grouped by dossier, for
      * paged browsing without a keyword.
      */
     @Query("select d from Declaration d where d.dossier.valide=true and d.dossier.archive=false group by d.dossier")
     public Page<Declaration> getNoArchiveValide(Pageable pageable);
     ///*Dossier
        @Query("select d.dossier from Declaration d where (d.dossier.client.nomComplet LIKE :x or d.dossier.client.code LIKE :x) and d.dossier.valide=true and d.dossier.archive=false")
        public Page<Dossier> searchDossierValideByNomClientOrCode(@Param("x") String motCle, Pageable pageable);
        /**
         * These Dossier-returning forms have no DISTINCT. A dossier with three declarations
         * therefore appears three times and takes three slots in a page.
         */
        @Query("select d.dossier from Declaration d where (d.dossier.navire LIKE :x or d.dossier.numVoyage LIKE :x or d.dossier.compagnie LIKE :x or d.dossier.numeroVol LIKE :x) and d.dossier.valide=true and d.dossier.archive=false")
        public Page<Dossier> searchDossierValideByNavireOrNumVoyageOrCompagnieOrVol(@Param("x") String motCle, Pageable pageable);
        @Query("select d.dossier from Declaration d where (d.dossier.num LIKE :x) and d.dossier.valide=true and d.dossier.archive=false")
        public Page<Dossier> searchDossierValideByNumDeclaration(@Param("x") String motCle, Pageable pageable);
        @Query("select d.dossier from Declaration d where d.dossier.num LIKE :num and d.dossier.valide=true and d.dossier.archive=false")
        public  Page<Dossier> searchDossierValideByNum(@Param("num") String num, Pageable pageable);
        /**
         * Uses the same connaissement join as searchValideByNumBL, so only dossiers that have a
         * bill of lading can match.
         */
        @Query("select d.dossier from Declaration d where d.dossier.connaissement.numBl LIKE :num and d.dossier.valide=true and d.dossier.archive=false")
        public Page<Dossier> searchDossierValideByNumBL(@Param("num") String num, Pageable pageable);
        /**
         * Unfiltered listing that returns dossiers, repeated once per declaration as described
         * above.
         */
        @Query("select d.dossier from Declaration d where d.dossier.valide=true and d.dossier.archive=false")
        public Page<Dossier> getDossierNoArchiveValide(Pageable pageable);
        //avec filter par type dossier
        @Query("select d from Declaration d where d.dossier.id=:dossierId and d.dossier.typeDossier IN :types")
        List<Declaration> getByDossierId(@Param("dossierId") Long dossierId,@Param("types") List<TypeDossier> typeDossiers);
        /**
         * From here on the overloads take a types list. The dossier's typeDossier must be one of
         * the listed values in addition to the valide and archive checks, so passing every type
         * gives the same rows as the untyped form.
         */
        @Query("select d from Declaration d where (d.dossier.client.nomComplet LIKE :x or d.dossier.client.code LIKE :x) and d.dossier.valide=true and d.dossier.archive=false and d.dossier.typeDossier IN :types group by d.dossier")
        public Page<Declaration> searchValideByNomClientOrCode(@Param("x") String motCle,@Param("types") List<TypeDossier> typeDossiers,  Pageable pageable);
        /**
         * Same four-field keyword match as the untyped version, narrowed to the listed dossier
         * types.
         */
        @Query("select d from Declaration d where (d.dossier.navire LIKE :x or d.dossier.numVoyage LIKE :x or d.dossier.compagnie LIKE :x or d.dossier.numeroVol LIKE :x) and d.dossier.valide=true and d.dossier.archive=false and d.dossier.typeDossier IN :types group by d.dossier")
        public Page<Declaration> searchValideByNavireOrNumVoyageOrCompagnieOrVol(@Param("x") String motCle,@Param("types") List<TypeDossier> typeDossiers,  Pageable pageable);
        /**
         * Matches the declaration's numeroEnregistrement, with the result limited to the listed
         * types.
         */
        @Query("select d from Declaration d where (d.numeroEnregistrement LIKE :x) and d.dossier.valide=true  and d.dossier.archive=false and d.dossier.typeDossier IN :types group by d.dossier")
        public Page<Declaration> searchValideByNumDeclaration(@Param("x") String motCle,@Param("types") List<TypeDossier> typeDossiers,  Pageable pageable);
        /**
         * Matches the dossier number with LIKE; the same wildcard rules apply as in the untyped
         * form.
         */
        @Query("select d from Declaration d where d.dossier.num LIKE :num and d.dossier.valide=true and d.dossier.archive=false and d.dossier.typeDossier IN :types group by d.dossier")
        public  Page<Declaration> searchValideByNum(@Param("num") String num,@Param("types") List<TypeDossier> typeDossiers,  Pageable pageable);
        /**
         * Also requires a connaissement, through the inner join on dossier.connaissement.
         */
        @Query("select d from Declaration d where d.dossier.connaissement.numBl LIKE :num and d.dossier.valide=true and d.dossier.archive=false  and d.dossier.typeDossier IN :types group by d.dossier")
        public Page<Declaration> searchValideByNumBL(@Param("num") String num,@Param("types") List<TypeDossier> typeDossiers,  Pageable pageable);
        /**
         * Keyword-free listing restricted to the listed types. For example, a one-element list
         * pages through declarations of a single dossier type.
         */
        @Query("select d from Declaration d where d.dossier.valide=true and d.dossier.archive=false and d.dossier.typeDossier IN :types group by d.dossier")
        public Page<Declaration> getNoArchiveValide(@Param("types") List<TypeDossier> typeDossiers, Pageable pageable);
        ///*Dossier
           @Query("select DISTINCT d.dossier from Declaration d where (d.dossier.client.nomComplet LIKE :x or d.dossier.client.code LIKE :x) and d.dossier.valide=true and d.dossier.archive=false and d.dossier.typeDossier IN :types")
           public Page<Dossier> searchDossierValideByNomClientOrCode(@Param("x") String motCle,@Param("types") List<TypeDossier> typeDossiers,  Pageable pageable);
           /**
            * The typed Dossier searches add DISTINCT, so each matching dossier appears once even
            * when it has several declarations.
            */
           @Query("select DISTINCT d.dossier from Declaration d where (d.dossier.navire LIKE :x or d.dossier.numVoyage LIKE :x or d.dossier.compagnie LIKE :x or d.dossier.numeroVol LIKE :x) and d.dossier.valide=true and d.dossier.archive=false and d.dossier.typeDossier IN :types")
           public Page<Dossier> searchDossierValideByNavireOrNumVoyageOrCompagnieOrVol(@Param("x") String motCle,@Param("types") List<TypeDossier> typeDossiers,  Pageable pageable);
           @Query("select DISTINCT d.dossier from Declaration d where (d.dossier.num LIKE :x) and d.dossier.valide=true and d.dossier.archive=false and d.dossier.typeDossier IN :types")
           public Page<Dossier> searchDossierValideByNumDeclaration(@Param("x") String motCle,@Param("types") List<TypeDossier> typeDossiers,  Pageable pageable);
           /**
            * Same number match as searchDossierValideByNum, returning each matching dossier once.
            */
           @Query("select DISTINCT d.dossier from Declaration d where d.dossier.num LIKE :num and d.dossier.valide=true and d.dossier.archive=false and d.dossier.typeDossier IN :types")
           public  Page<Dossier> searchDossierValideByNum(@Param("num") String num,@Param("types") List<TypeDossier> typeDossiers,  Pageable pageable);
           /**
            * Only dossiers that have a connaissement can match, and each is returned once.
            */
           @Query("select DISTINCT d.dossier from Declaration d where d.dossier.connaissement.numBl LIKE :num and d.dossier.valide=true and d.dossier.archive=false and d.dossier.typeDossier IN :types")
           public Page<Dossier> searchDossierValideByNumBL(@Param("num") String num,@Param("types") List<TypeDossier> typeDossiers, Pageable pageable);
           /**
            * Typed listing of all valide, non-archived dossiers without duplicates, suited to
            * paging over one or more dossier types.
            */
           @Query("select DISTINCT d.dossier from Declaration d where d.dossier.valide=true and d.dossier.archive=false and d.dossier.typeDossier IN :types")
           public Page<Dossier> getDossierNoArchiveValide(@Param("types") List<TypeDossier> typeDossiers,Pageable pageable);
}
