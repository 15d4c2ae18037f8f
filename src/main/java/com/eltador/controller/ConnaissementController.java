/*
 * Shows an empty Connaissement form and saves a posted one; both handlers are limited to the admin
 * and ouvreur roles.
 */
package com.eltador.controller;

import com.eltador.dao.ConnaissementRepository;
import com.eltador.model.Connaissement;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;

@Controller
public class ConnaissementController {

    @Autowired
    private ConnaissementRepository connaissementRepository;

    @Secured({"ROLE_admin", "ROLE_ouvreur"})
    @GetMapping("/connaissement")
    public String getconnaissementView(Model model) {
        model.addAttribute("connaissement", new Connaissement());
        return "connaissement";
    }
    /**
     * The posted object is bound without an explicit name, so Spring uses the default attribute
     * name connaissement, the same one the GET handler fills. Validation errors are only printed
     * and the form shown again. Otherwise the entity is saved and the same view is returned rather
     * than a redirect.
     */
    @Secured({"ROLE_admin", "ROLE_ouvreur"})
    @PostMapping("/connaissement")
    public String store(@Valid Connaissement connaisement, BindingResult bind)
    {
        if(bind.hasErrors())
        {
            for(ObjectError error:bind.getAllErrors())
            {
                System.out.println(error.getDefaultMessage());
            }
            return "connaissement";
        }
        else
        {
            connaissementRepository.save(connaisement);
        }
        return "connaissement";
    }
}
