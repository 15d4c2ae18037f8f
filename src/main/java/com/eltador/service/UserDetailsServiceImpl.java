/*
 * Lets Spring Security sign users in from the users table. The user is looked up by username and
 * turned into a UserDetails holding the stored hash, an enabled flag and one authority per role.
 */
package com.eltador.service;

import com.eltador.dao.UserRepository;
import com.eltador.model.User;

import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

/**
 * Signs users in from the users table: authorities are ROLE_ + each role name, and an account
 * whose validate flag is false is disabled.
 */
@Service
public class UserDetailsServiceImpl implements UserDetailsService {

    @Autowired
    UserRepository userRepository;

    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        User user = userRepository.findByUsername(username);
        // Spring Security expects an exception rather than null for an unknown user; the login
        // form then reports it like bad credentials.
        if (user == null) {
            throw new UsernameNotFoundException(username);
        }
        // For roles admin and sadmin the authorities are ROLE_admin and ROLE_sadmin. A disabled
        // account is refused even with the right password. A user with no roles can sign in but
        // passes no role check.
        return org.springframework.security.core.userdetails.User.withUsername(user.getUsername())
                .password(user.getPassword())
                .disabled(!user.isValidate())
                .authorities(user.getRoles().stream()
                        .map(role -> new SimpleGrantedAuthority("ROLE_" + role.getRole()))
                        .collect(Collectors.toList()))
                .build();
    }
}
