/*
 * JPA entity stored in table clients. It holds a customer's identity and contact fields, payment
 * terms, blocking details, dates and account data. It also links to the creating User, to the
 * Dossier rows that point back to it and to its ModePaiement entries. Lombok generates only
 * getters, setters and the two constructors, so equality stays identity-based.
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
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.springframework.format.annotation.DateTimeFormat;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "clients")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class Client implements Serializable{
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	
	@Column(length = 100)
	private String code;
	private String nomComplet;
	private String adresse;
	private String telephone;
	
	private  String modePaiement;
	
	/**
	 * Both the schema default and the field initializer make new clients start without overdraft
	 * permission.
	 */
	@Column(columnDefinition = "boolean default false")
	private boolean decouvertAutorise=false;
	private String raisonBloquage;
	
	private String responsableBloquage;
	
	private String niveauBloquage;
	/**
	 * Kept as dates without a time part, like dateEcheance below.
	 */
	@Temporal(TemporalType.DATE)
	@DateTimeFormat(pattern = "yyy-MM-dd")
	private Date dateCreation;
	@Temporal(TemporalType.DATE)
	@DateTimeFormat(pattern = "yyy-MM-dd")
	private Date dateEcheance;
	

	
	private String numCompte;
	
	private String enCompteOuComptant;
	
	private String pays;
	
	private String ville;
	//Le créateur du client
	@OneToOne
	private User userCreator;

	/**
	 * Inverse side: the foreign key sits on the client field of Dossier, so adding to this list
	 * alone stores no link. Jackson leaves the list out when it serializes a Client.
	 */
	@OneToMany(mappedBy = "client")
	@JsonBackReference
	private List<Dossier> dossiers;
	
	/**
	 * Without mappedBy, JPA maps this by default through a join table. Persisting a client also
	 * persists new payment modes. The lazy list loads on first access and needs an open
	 * persistence session. Jackson serializes it as the managed side.
	 */
	@OneToMany(fetch = FetchType.LAZY, cascade= CascadeType.PERSIST)
	@JsonManagedReference
	private List<ModePaiement> modePaiements;
}
