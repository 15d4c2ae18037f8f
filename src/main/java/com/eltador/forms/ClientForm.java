/*
 * Holds a client's form fields for Spring data binding: Lombok generates getters, setters, a
 * no-arg constructor and an all-args constructor covering every field in declaration order. Bean
 * Validation checks only the code, capped at 100 characters; dates are parsed from text by their
 * DateTimeFormat patterns.
 */
package com.eltador.forms;

import com.eltador.model.User;

import java.util.Date;

import javax.validation.constraints.Size;

import org.springframework.format.annotation.DateTimeFormat;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor

public class ClientForm{
	
    private Long id;
    @Size(max=100,message="Le code du client ne doit pas contenir plus de 100 caractères !")
	private String code;
	private String nomComplet;
	private String adresse;
	private String telephone;
	private String modePaiement;
	/**
	 * Starts false with the no-arg constructor; the all-args constructor takes the value passed.
	 */
	private boolean decouvertAutorise = false;
	private String raisonBloquage;
	private String responsableBloquage;
	private String niveauBloquage;
	@DateTimeFormat (pattern="yyy-MM-dd")
	private Date dateCreation;
	@DateTimeFormat (pattern="yyy-MM-dd")
	private Date dateEcheance;
	private String numCompte;
	private String enCompteOuComptant;

	private String pays;
	private String ville;

	private User userCreator;

	/**
	 * Multi-valued inputs are kept as arrays and stay null until bound or set.
	 */
	private String[] dossiers;
	private String[] modePaiements;
	private String avalise;
	private String autreMode;

}
