/*
 * Persists an event log entry in the "histories" table and ties each entry to a User through a
 * many-to-one foreign key. Only getters, setters and constructors are generated, so equality stays
 * identity-based and there is no generated toString that could follow the user.
 */
package com.eltador.model;

import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.springframework.format.annotation.DateTimeFormat;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name="histories")
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class History {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
   
    private String event;
    private String link;
    /**
     * Stored as a DATETIME that keeps the time of day, and bound from text as year-month-day
     * hour:minute:second.
     */
    @DateTimeFormat(pattern="yyyy-MM-dd HH:mm:ss")
    @Column(columnDefinition="DATETIME")
    @Temporal(TemporalType.TIMESTAMP)
    private Date startTime;

    @Column(length=40)
    private String ip;
    
    /**
     * A new entry reads as unseen until the flag is set.
     */
    @Column(columnDefinition="boolean default false")
    private boolean seen=false;
    
    /**
     * Jackson writes the user inside each serialized entry, treating this field as the forward
     * side of a managed/back reference pair.
     */
    @ManyToOne
    @JsonManagedReference
    private User user;
}
