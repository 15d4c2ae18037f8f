/*
 * Mutable invoice form bean whose accessors, equals, hashCode, toString and both constructors are
 * generated by Lombok; client and file type are referenced by Long ids rather than objects.
 */
package com.eltador.forms;

import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class FactureForm {
	private String num;
	private String factureDouane;
	private String enCompteOuComptantDouane;
	private String factureInterventions;
	private String enCompteOuComptantIntervention;
	private String assigne;
	private double montant;
	private String tarifaApplique;
	private String numForfait;
	private String numCota;
	private String commentaire;
	/**
	 * False on the no-argument constructor; the all-arguments constructor overwrites this default
	 * with its own argument.
	 */
	private boolean regled=false;
	/**
	 * Spring binds request text in year-month-day form into this Date.
	 */
	@DateTimeFormat(pattern="yyyy-MM-dd")
	private Date dateEdition;
	private String numDossier;
	private Long clientId;
	private Long typeDossierId;
}
