/*
 * Sets up web security as one filter chain plus a BCrypt password encoder. The chain sends any
 * unauthenticated request to the login form. @Secured role checks on controllers then apply on top
 * of a successful sign-in.
 */
package com.eltador.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Form login at /login; every page needs a signed-in user, and the @Secured roles of the
 * controllers are enforced by method security.
 */
@Configuration
@EnableWebSecurity
@EnableGlobalMethodSecurity(securedEnabled = true)
public class SecurityConfig extends WebSecurityConfigurerAdapter {

    @Bean
    public PasswordEncoder passwordEncoder() {
        // The encoder checks the password typed at login against the stored hash, so stored
        // passwords are expected to be BCrypt hashes. BCrypt salts each hash, so encoding the same
        // password twice gives different strings.
        return new BCryptPasswordEncoder();
    }

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // anyRequest().authenticated() covers every URL. permitAll on formLogin and logout keeps
        // those pages reachable while signed out. A signed-in user refused by a role check is sent
        // to /403 instead of the default error page.
        http.authorizeRequests().anyRequest().authenticated()
            .and().formLogin().permitAll()
            .and().logout().permitAll()
            .and().exceptionHandling().accessDeniedPage("/403");
    }
}
