/*
 * JPA entity for the "preliquidations" table holding one coded amount. Many of these rows can
 * point to the same Declaration.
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
@Table(name = "preliquidations")
@Getter
@Setter
public class PreLiquidation implements Serializable {
	
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	private String code;
	/**
	 * Stored as a double, so amounts carry binary floating-point rounding.
	 */
	private double value;
	
	/**
	 * Jackson omits this back reference when serializing a PreLiquidation.
	 */
	@ManyToOne
	@JsonBackReference
	private Declaration declaration;

	/**
	 * JPA uses this empty constructor when loading rows.
	 */
	public PreLiquidation() {
		super();
	}

	public PreLiquidation(Long id, String code, double value, Declaration declaration) {
		super();
		this.id = id;
		this.code = code;
		this.value = value;
		this.declaration = declaration;
	}

}
