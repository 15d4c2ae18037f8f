/*
 * Holds the data submitted to update a dossier, grouped into shipment, container, stopover, tally,
 * and warehouse details. Lombok generates the accessors, equals, hashCode, toString, a no-argument
 * constructor and a constructor taking every field in declaration order. During binding, Spring
 * parses the annotated dates from yyyy-MM-dd text, and validation rejects a null, empty or
 * whitespace-only codeClient.
 */
package com.eltador.forms;

import java.util.Date;

import javax.validation.constraints.NotBlank;

import org.springframework.format.annotation.DateTimeFormat;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class UpdateDossierForm {

	private Long id;
    private String num;
    @NotBlank(message = "Veuillez renseiger code du client")
    private String codeClient;
    private String nomClient;
    private String expeditor;
    private String destinator;
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date dateEta;
    private String numBl;
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date dateBl;
    private String provenance;
    /**
     * Primitive counts, weights and volumes cannot be null, so they stay at 0 when a request
     * leaves them out.
     */
    private int nbColis;
    private String natureColis;
    private String unitePoidsColis;
    private String uniteVolumeColis;
    private double poidsColis;
    private double volumeColis;

    // Conteneur
    private boolean conteneurComplet;
    /**
     * These flags stay false unless the request sets them.
     */
    private boolean fretAdestination;
    private double montantFret;
    private boolean withEscale;

    // Escale
    private String navire;
    private String consignataire;
    private String acconier;
    private String numVoyage;

    private Date dateEscaleEta;
    private Date dateEscaleArrive;

    // Ecor

    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date dateEcor;
    private String responsableEcore;

    // Magasin
    private String magasin;
    private String litige;
    private int nbColisIntacts;
    private double poidsColisIntacts;
    private double volumeColisIntacts;
    private int nbColisEnAvarie;
    private int nbColisManquants;
    private double poidsColisManquants;
    private double volumeColisManquant;

    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date dateMagasinage;

    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date dateMiseEnDepot;

    private String Observation;
    
    
}
