/*
 * Holds the form data that Spring binds from a web request, with fields for a case file, its port
 * call, bill of lading, receipt check and customs dates. Lombok generates the accessors, equals,
 * hashCode, toString, an all-fields constructor and an empty one, so the class body declares only
 * fields.
 */
package com.eltador.forms;

import java.io.Serializable;
import java.util.Date;

import javax.validation.constraints.NotBlank;

import org.springframework.format.annotation.DateTimeFormat;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class OTForm implements Serializable {

    private Long id;

    /**
     * Checked only when validation runs on the bound object; a null, empty or whitespace-only
     * value fails with this message.
     */
    @NotBlank(message = "Le numéro du dossier est obligatoire")
    private String num;
    private String expediteur;
    private String destinataire;
    private String codeClient;
    private String numPort;


    /**
     * Text must match four-digit year, month and day joined by dashes; any other layout gives a
     * binding error for this field instead of a date.
     */
    @DateTimeFormat(pattern="yyyy-MM-dd")
    private Date dateETA;


    @DateTimeFormat(pattern="yyyy-MM-dd")
    private Date dateDossier;
    private Long idEscale;
    private String navire;
    private String numVoyage;
    private String consignataire;
    private String acconier;

    @DateTimeFormat(pattern="yyyy-MM-dd")
    private Date dateEtaEscale;


    @DateTimeFormat(pattern="yyyy-MM-dd")
    private Date dateArrive;

    @DateTimeFormat(pattern="yyyy-MM-dd")
    private String manutentionnaire;
    private String codePays;
    private String armement;
    private String quai;
    private String sens;

    private Long typeDossierId;

    private String refClient;

    private String nomClient;
    /**
     * Primitive counts, weights and amounts cannot be null, so one absent from the request keeps
     * its default of 0.
     */
    private int nombreColis;
    private String compagnie;
    private String numeroVol;

    private String numBl;
    private String provenance;

    @DateTimeFormat(pattern="yyyy-MM-dd")
    private Date dateBl;
    private String nature;
    private float poids;
    private String unitePoids;
    private float volume;
    private String uniteVolume;
    /**
     * These false defaults apply with the empty constructor; the all-fields constructor replaces
     * them with its arguments.
     */
    private boolean conteneurComplet=false;
    private String designation;
    private boolean fretAdestination=false;
    private double montantFret;
    private boolean estConfirme=false;

    @DateTimeFormat(pattern="yyyy-MM-dd")
    private Date dateEcor;
    private String responsableEcor;
    private String magasin;
    private String lieuStockage;
    private String litigeEcor;
    private int nombreColisIntacts;
    private float poidsColisIntacts;
    private float volumeColisIntacts;
    private int nombreColisEnAvarie;
    private int nombreColisManquants;
    private float poidsColisManquants;
    private float volumeColisManquants;
    private String observation;

    @DateTimeFormat(pattern="yyyy-MM-dd")
    private Date dateMisEendepotDouane;

    @DateTimeFormat(pattern="yyyy-MM-dd")
    private Date dateMagasinage;

    private Long dossierId;

    private String degroupeur;

    private int nbConteneur=0;

    private String numOT;

    @DateTimeFormat(pattern="yyyy-MM-dd")
    private Date dateot;

    /**
     * Kept as plain text, so no time format is enforced here, unlike the date fields.
     */
    private String timeOt;

    private boolean conventionnel;

    private String typeContenteur;
}
