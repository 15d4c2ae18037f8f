/*
 * Spring Data JPA repository for History rows, offering paged reads filtered by seen flag,
 * start-time window or user, plus an unpaged list of rows started at or before a cutoff.
 */
package com.eltador.dao;

import com.eltador.model.History;
import com.eltador.model.User;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface HistoryRepository extends JpaRepository<History,Long>{
	Page<History> findBySeen(boolean seen, Pageable page);
	/**
	 * JPQL between is inclusive, so rows starting exactly on either bound match.
	 */
	@Query("select h from History h where (h.startTime between :firstDate and :lastDate) and h.seen =:seen")
	Page<History> getBySeenAndBetweenDates(@Param("seen")boolean seen,@Param("firstDate")Date firstDate, @Param("lastDate")Date lastDate, Pageable page);
	@Query("select h from History h where h.startTime <= :paramDate")
	List<History> getExpiredHistory(@Param("paramDate")Date date);
	public Page<History> findByUser(User user, Pageable page);
}
