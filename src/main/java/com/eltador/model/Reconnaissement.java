package com.eltador.model;

import com.fasterxml.jackson.annotation.JsonBackReference;

import java.io.Serializable;
import java.util.Date;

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
import lombok.NoArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;

@Data
@Entity
@AllArgsConstructor
@NoArgsConstructor
@Table(name = "reconnaissements")
public class Reconnaissement implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Only the day is stored (no time), and request values bind from the yyyy-MM-dd pattern.
     */
    @Temporal(TemporalType.DATE)
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date dateEcor; //date de l'ecor

    private String responsableEcor; //nom de la personne devant assurer l'écor

    private String magasin; //le magasina assurant l'écor

    private String litigeEcor;

    /**
     * Primitive counts and measures default to 0, never null, when no value is given.
     */
    private int nombreColisIntacts;

    private float poidsColisIntacts;

    private float volumeColisIntacts;

    private int nombreColisEnAvarie;

    private int nombreColisManquants;

    private float poidsColisManquants;

    private float volumeColisManquants;

    private String observation;

    @Temporal(TemporalType.DATE)
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date dateMisEendepotDouane;

    @Temporal(TemporalType.DATE)
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date dateMagasinage;

    /**
     * The dossier whose reconnaissement column points here. Marked as the back side of the JSON
     * link, so the dossier is left out when this record is serialized.
     */
    @OneToOne(mappedBy = "reconnaissement")
    @JsonBackReference
    private Dossier dossier;
}
