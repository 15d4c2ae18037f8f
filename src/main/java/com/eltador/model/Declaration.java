/*
 * JPA entity stored in the declarations table, one row per declaration with its registration
 * number, customs regime, dates, duties and flags. Many declarations can belong to one Dossier.
 * Each declaration holds at most one Livraison and a list of PreLiquidation rows, and both of
 * these point back through their declaration field. Jackson writes the Livraison and the
 * preliquidations inside the declaration but leaves out the Dossier back-link. Lombok generates
 * accessors, constructors, equals/hashCode and toString.
 */
package com.eltador.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.springframework.format.annotation.DateTimeFormat;

@Entity
@Table(name = "declarations")
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class Declaration implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Unique and required, so saving a second declaration with the same number fails on the
     * database constraint.
     */
    @Column(length = 100, nullable = false , unique = true)
    private String numeroEnregistrement;

    @Column(length = 50, nullable = false)
    private String auComptantOuCreditTransitaire;

    @Column(nullable = false)
    private String regimeDouanier;

    @Column(nullable = false)
    private String proceduire;

    private String bureau;

    /**
     * Stored as a SQL DATE without a time part, and parsed from year-month-day text on form
     * binding.
     */
    @Temporal(TemporalType.DATE)
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date dateDeclaration;

    /**
     * A primitive double, so an unset amount reads as 0.
     */
    private double droitEtTaxes;

    @Column(length = 100, nullable = false)
    private String titreTransport;

    @Column(length = 100, nullable = false)
    private String numeroCredit;

    private int nombreArticle;

    @Column(length = 100, nullable = false)
    private String repertoire;

    @Temporal(TemporalType.DATE)
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date dateBAE;

    /**
     * This side owns the link, so this table holds the dossier foreign key; it is skipped in JSON
     * output.
     */
    @ManyToOne
    @JsonBackReference
    private Dossier dossier;

    /**
     * Loaded lazily, and every operation cascades, so saving or deleting a declaration does the
     * same to its Livraison; the Livraison's declaration field must be set for the link to be
     * stored.
     */
    @OneToOne(fetch = FetchType.LAZY, cascade = CascadeType.ALL, mappedBy = "declaration")
    @JsonManagedReference
    private Livraison livraison;

    /**
     * Defaults to false in both the field and the column DDL.
     */
    @Column(columnDefinition = "boolean default false")
    private boolean preliquidation = false;

    @Column(columnDefinition = "boolean default false")
    private boolean obtentionBae = false;
    
    /**
     * Only persist cascades here, so new PreLiquidation objects are inserted with a new
     * declaration, but merges and deletes are not carried over; the list is null until it is set.
     */
    @OneToMany(mappedBy = "declaration", cascade = CascadeType.PERSIST)
	@JsonManagedReference
    private List<PreLiquidation> preliquidations;

}
