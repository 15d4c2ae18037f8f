/*
 * Persists a port call record in the "escales" table as a JPA entity. Lombok generates accessors,
 * equals/hashCode, toString, a no-arg constructor for JPA and an all-fields constructor whose
 * parameters follow the field order below. The database assigns the id on insert, so a new
 * instance holds a null id until it is saved.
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
import lombok.ToString;

@Data 
@ToString
@Entity
@Table(name="escales")
@AllArgsConstructor
@NoArgsConstructor
public class Escale implements Serializable {
    /**
     * The identity strategy leaves key generation to the database column, so the id is only known
     * after the row is flushed.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    
    /**
     * These lengths only shape the generated column sizes; nothing in this class checks string
     * length before a save.
     */
    @Column(length=30)
    private String navire;
    
    @Column(length=15)
    private String numVoyage;
    
    @Column(length=30)
    private String consignataire;
    
    @Column(length=30)
    private String acconier;
  
    /**
     * Stored as a date without time of day, and bound from form text in year-month-day order.
     */
    @Temporal(TemporalType.DATE)
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date dateEta;
    
    @Temporal(TemporalType.DATE)
    private Date dateArrive;
    
    @Column(length=30)
    @DateTimeFormat(pattern="yyyy-MM-dd")
    private String manutentionnaire;
    
    @Column(length=15)
    private String codePays;
    
    @Column(length=30)
    private String armement;
    
    @Column(length=30)
    private String quai;
    
    @Column(length=30)
    private String sens;
    
    @Column(length=20)
    private String type;
}
