/*
 * JPA entity for application accounts. The admin endpoints serialize it to JSON with the password
 * hash and its confirmation left out and Hibernate proxy internals ignored. Roles come through the
 * users_roles join table and are loaded together with the user, which UserDetailsServiceImpl
 * relies on when it builds authorities; hasRole gives the same membership check in code.
 */
package com.eltador.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An account of the application; the username is the user's e-mail address.
 */
@Entity
@Table(name = "users")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class User implements Serializable {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	// Unique, non-null and up to 100 characters; sign-in looks accounts up by this value and the
	// activation mail is sent to it.
	@Column(length = 100, nullable = false, unique = true)
	private String username;

	private String nomComplet;

	// Kept out of JSON so the stored hash does not appear in responses such as the admin user
	// search, which a test checks.
	@JsonIgnore
	private String password;

	// Not a column: it only carries the form's second password entry and is gone once the entity
	// is reloaded.
	@Transient
	@JsonIgnore
	private String passwordConfirm;

	/**
	 * An account that is not validated cannot sign in.
	 */
	@Column(columnDefinition = "boolean default false")
	private boolean validate = false;

	// Loaded eagerly so roles are present when a user is read outside a persistence session, as at
	// sign-in. The unique constraint stops one role being linked twice to the same user.
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "users_roles", joinColumns = @JoinColumn(name = "user_id"), inverseJoinColumns = @JoinColumn(name = "role_id"),
			uniqueConstraints = @UniqueConstraint(columnNames = {"user_id", "role_id"}))
	private Collection<Role> roles;

	// Returns false when roles is null or no name matches exactly, case included. With at least
	// one role present, a null roleName throws NullPointerException.
	public boolean hasRole(String roleName) {
		return roles != null && roles.stream().anyMatch(r -> roleName.equals(r.getRole()));
	}
}
