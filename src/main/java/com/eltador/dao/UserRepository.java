/*
 * Spring Data JPA repository for User, adding lookup by username and a paged name search.
 */
package com.eltador.dao;

import com.eltador.model.User;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface UserRepository extends JpaRepository<User,Long>{
    User findByUsername(String username);
    
    /**
     * Adds no wildcards, so callers must put % into the argument for partial matches.
     */
    @Query("select u from User u where u.nomComplet like :x")
	Page<User> searchByName(@Param("x")String name, Pageable page);


}
