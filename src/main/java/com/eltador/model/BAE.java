/*
 * JPA entity stored in table bae. It holds a supplier, a declaration number that must be unique,
 * two weight values and a date. Lombok generates the accessors, equals, hashCode, toString, and
 * the no-argument and all-argument constructors.
 */
package com.eltador.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.springframework.format.annotation.DateTimeFormat;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "bae")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BAE implements Serializable{
	/**
	 * Null on new instances; the database fills it on insert through an identity column.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	
	private String fournisseur;
	/**
	 * The database enforces uniqueness, so saving a second row with the same declaration number
	 * fails on insert or flush.
	 */
	@Column(unique = true, length = 100)
	private String numeroDeclaration;
	
	private double poidsBruit;
	
	private double poidsNet;
	
	/**
	 * Stored as a date with no time part; bound request text must be year-month-day with a
	 * four-digit year.
	 */
	@Temporal(TemporalType.DATE)
	@DateTimeFormat(pattern = "yyyy-MM-dd")
	private Date dateBAE;

}
