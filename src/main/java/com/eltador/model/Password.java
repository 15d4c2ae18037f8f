/*
 * JPA entity for the passwords table that pairs an e-mail with a token under a generated id, with
 * accessors, equals and hashCode from Lombok.
 */
package com.eltador.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "passwords")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Password implements Serializable {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Plain column with JPA defaults: nullable and not unique, so several rows may share an
	 * e-mail.
	 */
	private String email;

	private String token;
}
