/*
 * Mutable form bean holding a bill of lading, the goods declared on it, the check of goods
 * received and an owning dossier id. Lombok generates accessors, equals, hashCode, toString and
 * both constructors, and the date annotations let yyyy-MM-dd request text bind to the Date fields.
 */
package com.eltador.forms;

import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ReconnaissementForm {

    private Long id;
    private String numBl;
    private String provenance;
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date dateBl;
    //carateristique de la marchandise
    private int nombreColis;
    private String nature;
    private float poids;
    private String unitePoids;
    private float volume;
    private String uniteVolume;
    /**
     * These field defaults apply only through the no-args constructor; the all-args constructor
     * sets every field from its arguments.
     */
    private boolean conteneurComplet = false;
    private String designation;
    /**
     * Starts true, unlike the other flags.
     */
    private boolean fretAdestination = true;
    private double montantFret;
    //caracteristiques des marchandises reçues
    private boolean estConfirme = false;
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date dateEcor;
    private String responsableEcor;
    private String magasin;
    private String litigeEcor;
    private int nombreColisIntacts;
    private float poidsColisIntacts;
    private float volumeColisIntacts;
    private int nombreColisEnAvarie;
    private int nombreColisManquants;
    private float poidsColisManquants;
    private float volumeColisManquants;
    private String observation;
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date dateMisEendepotDouane;
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date dateMagasinage;
    //Dossier Id
    private Long dossierId;
}
