/*
 * Carries a parcel's number, brand, weight and volume with their units, for form binding and Bean
 * Validation. Lombok's Data supplies accessors, equals, hashCode and toString, and it is
 * Serializable.
 */
package com.eltador.forms;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Colis
 */
@Data
@NoArgsConstructor
@AllArgsConstructor 			
public class ColisForm implements Serializable {

	/**
	 * No constraint here, so validation accepts a null id.
	 */
	private Long id;

	@NotBlank(message="Le numéro du colis est obligatoire")
	private String numero;

	@NotBlank(message = "La marque du colis est obligatoire")
	private String marque;

	@NotNull(message = "Rensignez le poids du colis")
	private float poids;

	@NotBlank(message = "Renseigez l'unité du poids du colis")
	private String unitePoids;

	/**
	 * Weight and volume are each paired with a separate unit string that is validated as not
	 * blank.
	 */
	@NotNull(message = "Renseigner le volume du colis")
	private float volume;

	@NotBlank(message = "Donner l'unité de volume du colis")
	private String uniteVolume;
}
