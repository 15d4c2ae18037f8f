/*
 * JPA entity for the parametres table, holding only a database-generated id and a slug. Lombok's
 * @Data and constructors supply accessors, equals, hashCode and both constructors.
 */
package com.eltador.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "parametres")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Parametre implements Serializable {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The column is unique and at most 100 characters long; it is not marked non-null, so a row
	 * may leave the slug empty.
	 */
	@Column(length = 100, unique = true)
	private String slug;
}
