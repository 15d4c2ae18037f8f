/*
 * Spring Data JPA repository for Password rows, fetched singly by email or by token.
 */
package com.eltador.dao;

import com.eltador.model.Password;

import org.springframework.data.jpa.repository.JpaRepository;

public interface PasswordRepository extends JpaRepository<Password, Long>{
	public Password findByEmail(String email);
	public Password findByToken(String token);
}
