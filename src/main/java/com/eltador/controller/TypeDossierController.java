/*
 * Lets the sadmin role manage dossier types on one page: GET shows the list plus either the type
 * chosen by tid or a blank one. POST validates the form, rejects a designation code or slug
 * already used by another type, then creates or updates the type. takenByAnotherType applies both
 * uniqueness checks and lets a type keep its own code and slug when it is edited. Slug,
 * designation code, sens and voie are copied onto the loaded entity, or onto a new one when the id
 * is not positive.
 */
package com.eltador.controller;

import com.eltador.dao.TypeDossierReository;
import com.eltador.model.TypeDossier;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/TypeDossier")
public class TypeDossierController {

	@Autowired
	TypeDossierReository typeDossierRepository;

	@Secured(value = "ROLE_sadmin")
	@GetMapping("/")
	public String getView(@RequestParam(name = "tid", defaultValue = "0") Long id, Model model) {
		List<TypeDossier> typeDossiers = new ArrayList<TypeDossier>();
		TypeDossier typeDossier = null;
		try {
			if (id > 0) {
				typeDossier = typeDossierRepository.getOne(id);
			}
			if (typeDossier == null) {
				typeDossier = new TypeDossier();
			}

			typeDossiers = typeDossierRepository.findAll();
		} catch (Exception e) {
			e.printStackTrace();
		}

		model.addAttribute("typeDossier", typeDossier);

		model.addAttribute("typeDossiers", typeDossiers);

		return "type_dossier";
	}

	@Secured(value = "ROLE_sadmin")
	@PostMapping("/")
	public String editTypeDossier(@Valid TypeDossier form, BindingResult bind, Model model) {
		List<TypeDossier> typeDossiers = new ArrayList<TypeDossier>();
		try {
			
			System.out.println(form.getId()+"//////////////////////");

			typeDossiers = typeDossierRepository.findAll();
			// The list is added before any check so that each early return to type_dossier still
			// renders it.
			model.addAttribute("typeDossiers", typeDossiers);

			if (bind.hasErrors()) {
				for (ObjectError err : bind.getAllErrors()) {
					System.out.println(err.getDefaultMessage());
				}
				return "type_dossier";
			}

			// Both uniqueness checks run before anything is saved, so a rejected form changes
			// nothing.
			List<TypeDossier> findedTypesDossier = typeDossierRepository.findAllByDesignationCode(form.getDesignationCode());
			if (takenByAnotherType(findedTypesDossier, form.getId())) {
					model.addAttribute("errorMsg", "Erreur : Ce code désignation est utilisé, renseigez un autre");
					return "type_dossier";
			}
			
			findedTypesDossier = typeDossierRepository.findAllBySlug(form.getSlug());
			if (takenByAnotherType(findedTypesDossier, form.getId())) {
				model.addAttribute("errorMsg", "Erreur : Ce slong existe déjà pour un autre type de dossier");
				return "type_dossier";
			}

			TypeDossier typeDossier=null;
			// A null or non-positive id means a new type, while a positive id loads the stored
			// type to update.
			if(form.getId()!=null && form.getId()>0) {
				typeDossier= typeDossierRepository.getOne(form.getId());
			}
			if(typeDossier==null) {
				typeDossier=new TypeDossier();
			}
			typeDossier.setId(form.getId());
			typeDossier.setSlug(form.getSlug());
			typeDossier.setDesignationCode(form.getDesignationCode());
			typeDossier.setSens(form.getSens());
			typeDossier.setVoie(form.getVoie());
			
			typeDossier=typeDossierRepository.save(typeDossier);
			
			if(typeDossier!=null) {
				if(form.getId()!=null && form.getId()>0) {
					model.addAttribute("successMsg", "Type dossier modifié avec succès");
				}else {
					model.addAttribute("successMsg", "Type dossier enrégistré avec succès");
				}
				
				// After a successful save the form is reset to a blank type so that the next
				// submit creates a new one.
				model.addAttribute("typeDossier", new TypeDossier());
			}else {
				model.addAttribute("errorMsg", "Echèc de l'opération veuillez recommencer");
			}
			
			// Reloaded after the save so that the list shows the change.
			typeDossiers = typeDossierRepository.findAll();

		} catch (Exception e) {
			model.addAttribute("errorMsg", "Echèc de l'opération veuillez contacter l'administrateur");
			e.printStackTrace();
		}
		model.addAttribute("typeDossiers", typeDossiers);
		return "type_dossier";
	}

	// True when the types found under a code or slug include one other than the type with this id.
	private static boolean takenByAnotherType(List<TypeDossier> found, Long id) {
		if (found.isEmpty()) {
			return false;
		}
		// A new type, having no positive id, conflicts with any existing match.
		if (id == null || id <= 0) {
			return true;
		}
		// Example: a single match with id 7 gives false when editing type 7 and true when editing
		// type 9; two or more matches give true whatever the id.
		return found.size() > 1 || !found.get(0).getId().equals(id);
	}

}
