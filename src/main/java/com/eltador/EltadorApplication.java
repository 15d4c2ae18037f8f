/*
 * Boots the Spring application, with component scanning and auto-configuration rooted at this
 * package.
 */
package com.eltador;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class EltadorApplication {

	public static void main(String[] args) {
		SpringApplication.run(EltadorApplication.class, args);
	}
}
