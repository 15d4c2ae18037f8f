/*
 * Maps one dossier row in the dossiers table, holding shipping details (vessel, voyage, ports,
 * dates, parties) and links to its client, colis, escale, type, bills, declarations, BAE and
 * invoice. Lombok builds the accessors, constructors, equals, hashCode and toString, while the
 * Jackson annotations decide which links are written to JSON.
 */
package com.eltador.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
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
@Table(name = "dossiers")
@Data   // setters and getters
// Colis, bills, declarations and the type point back to the dossier, so they stay out of these three methods
@EqualsAndHashCode(exclude = { "listeColis", "typeDossier", "connaissement", "reconnaissement", "declarations" })
@ToString(exclude = { "listeColis", "typeDossier", "connaissement", "reconnaissement", "declarations" })
@AllArgsConstructor // all args constructor
@NoArgsConstructor // empty constructor
@JsonIgnoreProperties({ "hibernateLazyInitializer", "handler" })
public  class Dossier implements Serializable {
    // The database fills this on insert, so it stays null until the entity is saved.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private  Long  id;
    // Required and unique, so saving a second dossier with the same num fails in the database.
    @Column(length = 100,nullable = false,unique = true)
    private String num;

    @Column(length = 100)
    private String numOT;

    private String expediteur;

    private String destinataire;

    @Column(length = 100)
    private String numPort;
    // Only the date part is stored, and web binding reads it in yyyy-MM-dd form.
    @Temporal(TemporalType.DATE)
    @DateTimeFormat(pattern="yyyy-MM-dd")
    private Date dateETA;
    @Temporal(TemporalType.DATE)
    @DateTimeFormat(pattern="yyyy-MM-dd")
    private Date dateDossier;

    // The Java default covers new objects, and the column default covers rows inserted outside
    // JPA.
    @Column(columnDefinition = "boolean default false")
    private boolean valide=false;

    private String navire;

    private String numVoyage;

    private String consignataire;

    private String acconier;
    // Unlike dateETA, this field has no @DateTimeFormat, so the yyyy-MM-dd binding does not apply
    // here.
    @Temporal(TemporalType.DATE)
    private Date dateETD;

    private String manutentionnaire;

    private String codePays;

    private String armement;

    private String quai;

    private String compagnie;

    private String numeroVol;

    // No cascade is set, so the client must already be persisted.
    @ManyToOne
    private Client client;

    // Colis owns the foreign key, so a colis is linked only when its own dossier field is set.
    // Adding it to this list alone does not link it.
    @OneToMany(mappedBy = "dossier",fetch = FetchType.LAZY)
    @JsonManagedReference
    private List<Colis> listeColis;

    @OneToOne
    private Escale escale;

    @ManyToOne
    private TypeDossier typeDossier;

    // Saving a new dossier also saves a new bill, but merges and deletes do not cascade.
    @OneToOne(cascade = CascadeType.PERSIST)
    @JsonManagedReference
    private Connaissement connaissement;

    @OneToOne(cascade = CascadeType.PERSIST)
    @JsonManagedReference
    private Reconnaissement reconnaissement;

    @JsonManagedReference
    @OneToMany(mappedBy="dossier",fetch = FetchType.LAZY,cascade = CascadeType.PERSIST)
    private List<Declaration> declarations;


    // As a back reference, bae is left out when a dossier is written to JSON.
    @OneToOne(cascade = CascadeType.PERSIST)
    @JsonBackReference
    private BAE bae;

    private String note;
    private String degroupeur;
    // As a primitive int it reads 0 when unset, never null.
    private int nbConteneur;

    @Column(columnDefinition = "boolean default false")
    private boolean archive=false;

    @OneToOne(cascade = CascadeType.PERSIST)
    private Facture facture;

    private String refClient;

    @Temporal(TemporalType.DATE)
    @DateTimeFormat(pattern="yyyy-MM-dd")
    private Date dateOT;

    private String hourOT;

    @Column(columnDefinition = "boolean default false")
    private boolean conventionnel=false;

    private String lieuStockage;

    private String typeContenteur;



}
