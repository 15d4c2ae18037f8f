/*
 * JPA entity for the transit_codes table: a unique code with an optional label, under an id the
 * database generates.
 */
package com.eltador.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A transit code; the pre-liquidation holds one amount per code.
 */
@Entity
@Table(name = "transit_codes")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TransitCode implements Serializable {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The code acts as the natural key: it is unique in the database and required by validation.
	 * DeclarationControllerTest shows that posting an existing code again renames its label
	 * instead of adding a row.
	 */
	@Column(length = 100, nullable = false, unique = true)
	@NotBlank(message = "Le code est obligatoire")
	private String code;

	private String label;
}
