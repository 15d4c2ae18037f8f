/*
 * JPA entity for the "mode_paiements" table: a payment mode with free-text detail, owned by a
 * Client through a many-to-one link.
 */
package com.eltador.model;

import com.fasterxml.jackson.annotation.JsonBackReference;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "mode_paiements")
@Getter
@Setter
public class ModePaiement implements Serializable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	
	private String mode;
	
	private String detail;
	
	/**
	 * Jackson skips this field when serializing, so the client is not written out.
	 */
	@JsonBackReference
	@ManyToOne
	private Client client;

	/**
	 * JPA needs this empty constructor to instantiate rows.
	 */
	public ModePaiement() {
		super();
	}

	public ModePaiement(Long id, String mode, String detail, Client client) {
		super();
		this.id = id;
		this.mode = mode;
		this.detail = detail;
		this.client = client;
	}
	
	
	
}
