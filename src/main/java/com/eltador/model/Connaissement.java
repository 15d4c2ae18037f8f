/*
 * JPA entity stored in the connaissements table, one row per record with its number, origin, date,
 * package count, weight and volume with their units, freight amount and status flags. Lombok
 * generates accessors, both constructors, equals/hashCode and toString from the fields, and the
 * row is linked one-to-one to a Dossier whose table holds the foreign key.
 */
package com.eltador.model;

import com.fasterxml.jackson.annotation.JsonBackReference;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.springframework.format.annotation.DateTimeFormat;

@Entity
@Table(name = "connaissements")
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class Connaissement implements Serializable {

    /**
     * The database assigns this key on insert, so it stays null until the entity is first
     * persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Required and capped at 100 characters, but not unique.
     */
    @Column(length = 100, nullable = false)
    private String numBl;

    private String provenance;

    /**
     * Stored as a SQL DATE, so any time of day is dropped; form binding expects year-month-day
     * text.
     */
    @Temporal(TemporalType.DATE)
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date dateBl;

    /**
     * A primitive field, so a value that is never set reads as 0, not null.
     */
    private int nombreColis;

    private String nature;

    private float poids;

    private String unitePoids;

    private float volume;

    private String uniteVolume;

    /**
     * Defaults to false in both the field and the column DDL, so rows inserted without this column
     * also get false.
     */
    @Column(columnDefinition = "boolean default false")
    private boolean conteneurComplet = false;

    private String designation;

    /**
     * Unlike the other flags, this one starts as true.
     */
    @Column(columnDefinition = "boolean default true")
    private boolean fretAdestination = true;

    private double montantFret;

    @Column(columnDefinition = "boolean default false")
    private boolean estConfirme = false;

    /**
     * The dossier whose connaissement column points here. Left out of JSON output so that a
     * serialized Dossier does not loop back through its bills.
     */
    @OneToOne(mappedBy = "connaissement")
    @JsonBackReference
    private Dossier dossier;

}
