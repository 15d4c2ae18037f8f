/*
 * Serves the administration pages under /Admin, which only admin and super-admin roles may use.
 * One part is a server-rendered role list and edit form. The rest are JSON endpoints that list,
 * search, activate and assign roles to users. Writes go through the role and user repositories,
 * and a history entry is written through the shared service only after the save returns a result.
 * Most handlers catch exceptions, print them and fall back to an empty result, null or false
 * rather than an error response.
 */
package com.eltador.controller;

import com.eltador.dao.RoleRepository;
import com.eltador.dao.UserRepository;
import com.eltador.model.Role;
import com.eltador.model.User;
import com.eltador.service.EltadorService;
import com.eltador.service.MailService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/Admin")
public class AdminController {

    @Autowired
    RoleRepository roleRepository;

    @Autowired
    UserRepository userRepository;

    @Autowired
    MailService mailService;

    @Autowired
    EltadorService eltadorService;

    /**
     * Renders the role page with every role and a form bound to selectedRole. An id of zero or
     * less, which is the default, gives a blank Role, so the form creates a role instead of
     * editing one.
     */
    @GetMapping("/Role")
    @Secured({"ROLE_admin", "ROLE_sadmin"})
    public String getRoleView(Model model, @RequestParam(name = "id", defaultValue = "0") Long roleId) {
        List<Role> roles = new ArrayList<>();
        Role selectedRole = null;
        try {
            if (roleId > 0)
                selectedRole = roleRepository.getOne(roleId);
            if (selectedRole == null)
                selectedRole = new Role();
            roles = roleRepository.findAll();
        } catch (Exception e) {
            // On any failure the page still renders with whatever was gathered, possibly an empty
            // role list.
            e.printStackTrace();
        }
        model.addAttribute("selectedRole", selectedRole);
        model.addAttribute("roles", roles);
        return "role";
    }

    /**
     * The role list is loaded before validation so the same view can be re-rendered with it on
     * validation errors or on a failed save.
     */
    @Secured({"ROLE_admin", "ROLE_sadmin"})
    @PostMapping("/Role")
    public String saveRole(@Valid @ModelAttribute("selectedRole") Role role, BindingResult bind, Model model) {
        List<Role> roles = new ArrayList<>();
        String historie_event_message = "";
        try {
            roles = roleRepository.findAll();
            model.addAttribute("roles", roles);
            if (bind.hasErrors()) {
                return "role";
            } else {
                // A null id means a new role, so the history text says registration; otherwise it
                // says update.
                if (role.getId() != null) {
                    historie_event_message = "Mise à jour du profil : " + role.getRole();
                } else {
                    historie_event_message = "Enregistrement du profil : " + role.getRole();
                }
                // Only a non-null save result counts as success. The history entry is then written
                // and the browser is redirected to the GET page, so a refresh does not repost the
                // form.
                if (roleRepository.save(role) != null) {
                    eltadorService.storeHistory(historie_event_message, "/Admin/Role");
                    return "redirect:/Admin/Role";
                }
                model.addAttribute("errorMessage", "Echèc de l'enregistrement du role");
            }
        } catch (Exception e) {
            e.printStackTrace();
            model.addAttribute("errorMessage", "Echèc de l'enregistrement du role");
        }
        model.addAttribute("roles", roles);
        return "role";
    }

    @Secured({"ROLE_admin", "ROLE_sadmin"})
    @GetMapping("/User")
    public String getUserView() {
        return "user";
    }

    /**
     * Returns one zero-based page of users as JSON. A non-empty search value is wrapped in percent
     * signs, so searchVal=dup becomes %dup% and matches any name containing dup; otherwise all
     * users are paged.
     */
    @Secured({"ROLE_admin", "ROLE_sadmin"})
    @GetMapping("/UserJson")
    public @ResponseBody
    Page<User> getUsers(@RequestParam(name = "page", defaultValue = "0") int page,
                        @RequestParam(name = "size", defaultValue = "10") int size,
                        @RequestParam(name = "searchVal", defaultValue = "") String searchValue) {
        Page<User> users = null;
        try {
            System.out.println("valeur de recherche " + searchValue);
            if (!searchValue.equals("") && searchValue != null) {
                users = userRepository.searchByName("%" + searchValue + "%", new PageRequest(page, size));
            } else {
                users = userRepository.findAll(new PageRequest(page, size));
            }
        } catch (Exception e) {
            // Unlike the other endpoints, a failure here is rethrown, wrapped in
            // IllegalStateException.
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
        return users;
    }

    @Secured({"ROLE_admin", "ROLE_sadmin"})
    @GetMapping("/RoleJson")
    public @ResponseBody
    List<Role> getRoles() {
        List<Role> roles = new ArrayList<>();
        try {
            roles = roleRepository.findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return roles;
    }

    /**
     * Returns true only when the save returns a result and the history entry is written; any
     * exception gives false.
     */
    @Secured({"ROLE_admin", "ROLE_sadmin"})
    @PostMapping("/User/Statut")
    public @ResponseBody
    boolean changeUserStatus(@RequestParam("userId") Long userId, @RequestParam("status") boolean status, HttpServletRequest request) {
        try {
            User user = userRepository.getOne(userId);
            if (user != null) {
                user.setValidate(status);
                // The stored password is copied into the confirmation field so both hold the same
                // value when the entity is saved.
                user.setPasswordConfirm(user.getPassword());
            }
            if (userRepository.save(user) != null) {
                String history_event = "";
                if (status) {
                    // The login link is built from the current request with the http scheme: with
                    // port 8080 and context path /app it ends in :8080/app/login.
                    String appLoginUri = "http://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/login";
                    mailService.sendUserMailWheneHirAcountIsActived(appLoginUri, user.getNomComplet(), user.getUsername());
                    history_event = "Activation du compte de l'utilisateur : " + user.getNomComplet();
                } else {
                    history_event = "Désactivation du compte de l'utilisateur : " + user.getNomComplet();
                }
                eltadorService.storeHistory(history_event, "/Admin/User");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the user for the id as JSON, or null when the lookup throws.
     */
    @Secured({"ROLE_admin", "ROLE_sadmin"})
    @GetMapping("/User/getById")
    public @ResponseBody
    User getUserById(@RequestParam("userId") Long userId) {
        User user = null;
        try {
            user = userRepository.getOne(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Copies the user's roles into a new list for the JSON answer; on any failure the list comes
     * back empty.
     */
    @Secured({"ROLE_admin", "ROLE_sadmin"})
    @GetMapping("/User/getRoles")
    public @ResponseBody
    List<Role> getUserRole(@RequestParam("userId") Long userId) {
        List<Role> roles = new ArrayList<>();
        try {
            User user = userRepository.getOne(userId);
            if (user != null)
                user.getRoles().forEach(role -> {
                    roles.add(role);
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return roles;
    }

    /**
     * Collects the user's role ids, then keeps each role whose id is absent. With roles 1, 2 and 3
     * and a user holding 2, the result is 1 and 3.
     */
    @Secured({"ROLE_admin", "ROLE_sadmin"})
    @GetMapping("/User/getNoRoles")
    public @ResponseBody
    List<Role> getUserNoRole(@RequestParam("userId") Long userId) {
        List<Role> roles = new ArrayList<>();
        List<Long> userRolesID = new ArrayList<>();
        try {
            List<Role> allRoles = roleRepository.findAll();
            User user = userRepository.getOne(userId);
            if (user != null) {
                for (Role userRole : user.getRoles()) {
                    userRolesID.add(userRole.getId());
                }
                allRoles.forEach(role -> {
                    if (!userRolesID.contains(role.getId())) {
                        roles.add(role);
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return roles;
    }

    /**
     * Returns true only when both user and role are found and the save returns a result.
     */
    @Secured({"ROLE_admin", "ROLE_sadmin"})
    @PostMapping("/User/manageRole")
    public @ResponseBody
    boolean addOrRevokRoleForUser(@RequestParam("userId") Long userId, @RequestParam("roleId") Long roleId, @RequestParam("addingOp") boolean addingOp) {
        try {
            User user = userRepository.getOne(userId);
            if (user != null) {
                Role role = roleRepository.getOne(roleId);
                if (role != null) {
                    String history_event = "";
                    if (addingOp) {
                        history_event = " Attribution du profil " + role.getRole() + " à " + user.getNomComplet();
                        // A user without a roles collection gets a fresh list holding just this
                        // role; otherwise the role is appended to the existing collection.
                        if (user.getRoles() == null) {
                            List<Role> userRoles = new ArrayList<Role>();
                            userRoles.add(role);
                            user.setRoles(userRoles);
                        } else {
                            Collection<Role> userRoles = user.getRoles();
                            userRoles.add(role);
                            user.setRoles(userRoles);
                        }
                    } else {
                        history_event = "Enlevement du profil " + role.getRole() + " à " + user.getNomComplet();
                        // Revoking rebuilds the list without that role. Objects.equals compares
                        // the boxed Long ids by value, not by reference.
                        List<Role> userRoles = new ArrayList<Role>();
                        user.getRoles().forEach(r -> {
                            if (!Objects.equals(r.getId(), role.getId())) {
                                userRoles.add(r);
                            }
                        });
                        user.setRoles(userRoles);
                    }
                    // As in the status change, the confirmation field is set from the password
                    // before saving.
                    user.setPasswordConfirm(user.getPassword());
                    if (userRepository.save(user) != null) {
                        eltadorService.storeHistory(history_event, "/Admin/User");
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
