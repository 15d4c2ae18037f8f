/*
 * Lets the sadmin role maintain transit codes on a single codification page. The GET handler shows
 * the list of codes together with either the code chosen by cid or an empty one, and the POST
 * handler creates or updates a code. A code is matched by its code value rather than by its id,
 * and when it already exists only its label is changed. After a successful save the form is reset
 * to an empty TransitCode and the list is reloaded.
 */
package com.eltador.controller;

import com.eltador.dao.TransitCodeRepository;
import com.eltador.model.TransitCode;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/Transit")
public class TransitCodeConttroller {

	@Autowired
	TransitCodeRepository transitCodeRepository;

	@Secured("ROLE_sadmin")
	@GetMapping("/codification")
	public String getCodificationView(@RequestParam(name = "cid", defaultValue = "0") Long codeId, Model model) {

		TransitCode transitCode = null;

		try {

			// cid defaults to 0, which skips the lookup; a failed lookup is printed and an empty
			// code is shown in its place.
			if (codeId > 0) {
				transitCode = transitCodeRepository.getOne(codeId);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<TransitCode> codes = transitCodeRepository.findAll();

		if (transitCode == null) {
			transitCode = new TransitCode();
		}

		model.addAttribute("transitCode", transitCode);
		model.addAttribute("codes", codes);

		return "codification";
	}

	@Secured("ROLE_sadmin")
	@PostMapping("/codification")
	public String store(@Valid @ModelAttribute("transitCode") TransitCode transitCode, BindingResult bind,
			Model model) {
		boolean isUpdateOp = false;
		// The list is loaded before validation so that the error view can still show it.
		List<TransitCode> codes = transitCodeRepository.findAll();
		if (bind.hasErrors()) {

			model.addAttribute("codes", codes);

			return "codification";
		}
		try {
			// An existing code keeps its own entity and id, and only the label is taken from the
			// form; the posted object is saved only when the code is new.
			TransitCode tCode = transitCodeRepository.findByCode(transitCode.getCode());
			if (tCode != null) {
				tCode.setLabel(transitCode.getLabel());
				isUpdateOp = true;
			} else {
				tCode = transitCode;
			}

			TransitCode tc = transitCodeRepository.save(tCode);

			if (tc != null) {
				if (isUpdateOp) {
					model.addAttribute("successMessage", "Code Transit modifié avec succès !");

				} else {
					model.addAttribute("successMessage", "Code Transit enregistré avec succès !");
				}

				// Reloaded after the save so that a newly added code appears in the list.
				codes = transitCodeRepository.findAll();
				model.addAttribute("transitCode", new TransitCode());
			} else {
				model.addAttribute("errorMessage", "Opération échouée, veuillez recommencer !");

			}

		} catch (Exception e) {
			// On an exception the view falls back to the list that was loaded at the start.
			model.addAttribute("errorMessage", "Erreur fatal, veuillez contacter l'administrateur !");
			e.printStackTrace();

		}

		model.addAttribute("codes", codes);

		return "codification";
	}
}
