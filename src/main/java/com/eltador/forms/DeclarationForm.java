/*
 * Holds a customs declaration's form fields, with Lombok generating accessors, equals, hashCode,
 * toString and both constructors. Both dates bind from text in year-month-day form. The related
 * dossier is referenced by its id alone.
 */
package com.eltador.forms;

import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * La déclaration en douane
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DeclarationForm {
    private Long id;
    private String numeroEnregistrement;
    private String regimeDouanier;
    private String proceduire;
    private String bureau; // nom du bureau
    private String auComptantOuCreditTransitaire;
    @DateTimeFormat(pattern="yyyy-MM-dd")
    private Date dateDeclaration;
    /**
     * Duties and taxes amount held as a double.
     */
    private double droitEtTaxes;
    private String titreTransport;
    private String numeroCredit;
    private int nombreArticle;
    /**
     * Les Suspensions de droit et taxes
     */
    private String repertoire; //les suspensions
    private Long dossierId;
    @DateTimeFormat(pattern="yyyy-MM-dd")
    private Date dateBAE;
    private String sensDossier; //import,export,
    /**
     * Both flags start false when the no-arg constructor is used.
     */
    private boolean preliquidation = false;
    private boolean obtentionBae = false;
}
