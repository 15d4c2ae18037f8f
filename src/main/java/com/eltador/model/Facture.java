/*
 * Persists an invoice in the "factures" table as a JPA entity whose Lombok-generated accessors,
 * equality, toString and constructors cover every field. The invoice number is the only validated
 * field, and the paid flag defaults to false both in a new object and in the database column.
 */
package com.eltador.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotBlank;

import org.springframework.format.annotation.DateTimeFormat;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data 
@ToString
@Entity
@Table(name="factures")
@NoArgsConstructor
@AllArgsConstructor
public class Facture implements Serializable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    
    /**
     * Bean validation rejects null, empty or whitespace-only numbers, while the unique, non-null
     * column keeps duplicates out at the database level.
     */
    @NotBlank(message="Le numéro de facture ne pas pas être manquant")
    @Column(length=100, unique=true, nullable=false)
    private String num;

    private String factureDouane;
    private String enCompteOuComptantDouane;

    private String factureInterventions;
    private String enCompteOuComptantIntervention;

    private String assigne;
    /**
     * A primitive double, so an unset amount reads as 0.0 rather than null.
     */
    private double montant;
    private String tarifaApplique;
    private String numForfait;
  
    private String numCota;
    private String commentaire;
    /**
     * The initializer covers objects built with the no-arg constructor, and the column default
     * covers inserts that omit the column.
     */
    @Column(columnDefinition="boolean default false")
    private boolean regled=false;
    @DateTimeFormat(pattern="yyyy-MM-dd")
    private Date dateEdition;
}
