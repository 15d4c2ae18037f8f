/*
 * Spring Data JPA repository for Role with no queries beyond inherited CRUD.
 */
package com.eltador.dao;

import com.eltador.model.Role;

import org.springframework.data.jpa.repository.JpaRepository;

public interface RoleRepository extends JpaRepository<Role, Long>{

}
