/*
 * Persistent type of dossier, stored in the type_dossiers table, with required sens and voie
 * values and a designationCode and slug that the mapping declares unique. Dossiers reference it
 * through their typeDossier field.
 */
package com.eltador.model;

import com.fasterxml.jackson.annotation.JsonBackReference;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Entity
@AllArgsConstructor
@NoArgsConstructor
@Table(name = "type_dossiers")
public class TypeDossier implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(length = 50, nullable = false)
    private String sens;

    @Column(length = 50, nullable = false)
    private String voie;

    @Column(length = 50, nullable = false, unique = true)
    private String designationCode;

    /**
     * Capped at 25 characters, half the width of the other text columns.
     */
    @Column(length = 25, nullable = false, unique = true)
    private String slug;

    /**
     * Inverse side: Dossier's typeDossier field owns the link, and this list is omitted from JSON
     * output.
     */
    @OneToMany(mappedBy = "typeDossier")
    @JsonBackReference
    private List<Dossier> dossiers;
}
