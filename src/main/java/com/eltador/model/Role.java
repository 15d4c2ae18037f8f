/*
 * JPA entity for the roles table: a database-generated id and a required name. Lombok supplies
 * accessors, equals, hashCode and both constructors. Users are linked to it through the
 * users_roles join table declared on User.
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
 * A profile granted to users; its name becomes the authority ROLE_ + role.
 */
@Entity
@Table(name = "roles")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Role implements Serializable {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Bean validation rejects blank names, including a single space as AdminControllerTest checks.
	 * The column holds up to 50 characters and nothing here forces names to be unique.
	 */
	@Column(length = 50, nullable = false)
	@NotBlank(message = "Le nom du profil est obligatoire")
	private String role;
}
