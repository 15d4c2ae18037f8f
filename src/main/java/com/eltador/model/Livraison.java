/*
 * JPA entity mapped to the "livraisons" table that records a delivery: dates, parcel counts,
 * weight deficits and flags for dispute and return, linked to one Declaration. Lombok's @Data
 * generates accessors, equals, hashCode and toString. Two constructors are generated: an empty one
 * for JPA and one that takes every field in order.
 */
package com.eltador.model;

import com.fasterxml.jackson.annotation.JsonBackReference;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;

@Entity
@Table(name = "livraisons")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Livraison implements Serializable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	
	/**
	 * The column default only applies when the schema is generated from this definition; the field
	 * initializer gives the same value to objects built with the no-argument constructor.
	 */
	@Column(columnDefinition = "boolean default true")
	private boolean transPorteurAgree = true;
	
	
	private String instructions;
	
	/**
	 * The pattern governs how Spring binds text request values to this Date, so only
	 * year-month-day strings parse.
	 */
	@DateTimeFormat(pattern = "yyyy-MM-dd")
	private Date dateLivraison;
	
	@DateTimeFormat(pattern = "yyyy-MM-dd")
	private Date  dateRetourLivraison;
	
	@Column(columnDefinition = "boolean default false")
	private boolean dejaLivre = false;
	
	private int nbColisIntacts;
	
	private int nbColisManquants;
	
	private int nbColisEnavarie;
	
	private float deficitePoidsBrut;
	
	private float poidsDeficitNet;
	
	@Column(columnDefinition = "boolean default false")
	private boolean litige = false;
	
	private String observation;
	
	private boolean retour = false;
	
	@DateTimeFormat(pattern = "yyyy-MM-dd")
	private Date dateMagasinage;
	
	/**
	 * Back reference: Jackson leaves this field out when a Livraison is serialized.
	 */
	@OneToOne
	@JsonBackReference
	private Declaration declaration;
	
	private String transporteur;
	
	private int intacts;
	
	private int manquant;
	
	private int avarie;

	
	
	
}
