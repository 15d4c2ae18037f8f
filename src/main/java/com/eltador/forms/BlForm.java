/*
 * Holds fields bound from a web form for a Bl record and its ECOR details; Lombok generates
 * accessors, equals, hashCode, toString, an empty constructor and an all-fields constructor.
 */
package com.eltador.forms;

import java.util.Date;

import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class BlForm {
    private Long id;
    /**
     * Rejects null, empty or whitespace-only values with this message when the form is validated.
     */
    @NotBlank(message = "Le numéro de BL est obligatoire")
    private String numBl;
    private  String provenance;
    /**
     * Request text must be year-month-day with dashes, or binding of this field fails.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date dateBl;
    private int nombreColis;
    private  String nature;
    private  float poids;
    private String unitePoids;
    private  float volume;
    private String uniteVolume;
    /**
     * Defaults apply only through the no-args constructor; the all-args constructor overwrites
     * them.
     */
    private boolean conteneurComplet = false;
    private  String designation;
    private boolean fretAdestination = true;
    private  double montantFret;
    private boolean estConfirme = false;

    // Caractéristiques ECOR
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date dateEcor;
    private String responsableEcor;
    private String magasin;
    private String lieuStockage;
    private String litigeEcor;
    private  int nombreColisIntacts;
    private float poidsColisIntacts;
    private float volumeColisIntacts;
    private  int nombreColisEnAvarie;
    private int nombreColisManquants;
    private  float poidsColisManquants;
    private  float volumeColisManquants;
    private  String observation;

    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date dateMisEendepotDouane;
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date dateMagasinage;


    /**
     * Dossier referenced by id only, not as an entity.
     */
    private  Long dossierId;
}
