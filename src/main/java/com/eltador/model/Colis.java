/*
 * JPA entity for a parcel in table colis. Each parcel belongs to at most one Dossier. It stores a
 * number, a mark, a weight and a volume, each with its own unit string. Bean validation supplies
 * the user-facing messages, and the not-null columns are enforced again in the schema. Jackson
 * skips Hibernate proxy fields, so lazy-loaded instances can be serialized.
 */
package com.eltador.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "colis")
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
@Data
public class Colis implements Serializable{
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	
	// Validation rejects null, empty or whitespace-only numbers. The unique constraint rejects a
	// second parcel with the same number at the database.
	@Column(length = 100, nullable = false, unique = true)
	@NotBlank(message = "Le numéro du colis est obligatoire")
	private String numero;
	
	@Column(length = 100, nullable = false)
	@NotBlank(message = "La marque du colis est obligatoire")
	private String marque;
	
	@Column(nullable = false)
	@NotNull(message = "Rensignez le poids du colis")
	private float poids;
	
	// The weight value and its unit are kept apart, so any conversion between units must read both
	// fields.
	@Column(length = 100, nullable = false)
	@NotBlank(message = "Renseigez l'unité du poids du colis")
	private String unitePoids;
	
	@Column(nullable = false)
	@NotNull(message = "Renseigner le volume du colis")
	private float volume;
	
	@Column(length = 100, nullable = false)
	@NotBlank(message = "Donner l'unité de volume du colis")
	private String uniteVolume;
	
	// Owning side: the foreign key column is in colis. Jackson omits this field when it serializes
	// a Colis.
	@ManyToOne
	@JsonBackReference
	private Dossier dossier;
}
