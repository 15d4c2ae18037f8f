/*
 * Spring Data JPA repository for Client entities, offering an exact lookup on code that may return
 * several clients and a LIKE search over code or nomComplet.
 */
package com.eltador.dao;

import com.eltador.model.Client;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ClientRepository  extends JpaRepository<Client, Long> {
    public List<Client> findByCode(String code);
    @Query("select c from Client c where c.code LIKE :x or c.nomComplet LIKE : x")
    public List<Client> searchByCodeOrNomcomplet(@Param("x") String motCle);
}
