/*
 * Runs the preliquidation step for a declaration: a list page, an edit form that pairs every
 * transit code with an amount, a save that replaces the declaration's preliquidation rows, and a
 * save that records the BAE date. The GET edit view chooses by its type parameter: an empty type
 * gives the amount form, any other value gives the obtention_bae view. Saving the amounts
 * redirects to that same view with type=bae, so the BAE form follows the amounts. After the BAE
 * save, users with the admin, livreur or sadmin role are sent on to the Livraison edit page for
 * the declaration's dossier.
 */
package com.eltador.controller;

import com.eltador.dao.DeclarationRepository;
import com.eltador.dao.DossierRepository;
import com.eltador.dao.PreliquidationRepository;
import com.eltador.dao.TransitCodeRepository;
import com.eltador.forms.PreliquidationForm;
import com.eltador.model.Declaration;
import com.eltador.model.PreLiquidation;
import com.eltador.model.TransitCode;
import com.eltador.service.EltadorService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/Preliquidation")
public class PreliquidationController {

	@Autowired
	DossierRepository dossierRepository;

	@Autowired
	PreliquidationRepository preliquidationRepository;

	@Autowired
	DeclarationRepository declarationRepository;

	@Autowired
	TransitCodeRepository transitCodeRepository;

	@Autowired
	EltadorService eltadorService;

	/**
	 * Only passes the type filter on to the list view; the view itself does the listing.
	 */
	@GetMapping("/")
	public String getList(@RequestParam(name = "type", defaultValue = "") String type, Model model) {
		model.addAttribute("type", type);
		return "dossiers_on_preliquidation";
	}

	@GetMapping("/{declarationId}/edit")
	public String getEditPreliquidationView(@PathVariable("declarationId") Long declarationId,
			@RequestParam(name = "type", defaultValue = "") String type, Model model) {
		try {
			Declaration declaration = declarationRepository.findById(declarationId).orElse(null);
			// A declaration with no dossier is treated like a missing one and sends the user back
			// to the root page.
			if (declaration == null || declaration.getDossier() == null) {
				return "redirect:/";
			}
			PreliquidationForm form = new PreliquidationForm();

			if (type.equals("") || type == null) {

				// The form is built from the list of transit codes, so with no codes defined there
				// is nothing to edit and the request falls through to the list redirect below.
				List<TransitCode> tcodes = transitCodeRepository.findAll();
				if (!tcodes.isEmpty()) {
					Map<String, Double> codesMap = new HashMap<>();
					List<PreLiquidation> preliquidations = preliquidationRepository.findByDeclaration(declaration);

					// Every known transit code starts at zero, then takes the stored value if any
					for (TransitCode tcode : tcodes) {
						codesMap.put(tcode.getCode(), 0.00);

					}

					if (!preliquidations.isEmpty()) {
						for (PreLiquidation preliq : preliquidations) {
							// Stored rows whose code is no longer a transit code are dropped.
							// Example: codes A and B, stored A=150.0 and Z=20.0, give A=150.0 and
							// B=0.0.
							if (codesMap.containsKey(preliq.getCode())) {
								codesMap.replace(preliq.getCode(), preliq.getValue());
							}
						}

					}
					// The two arrays are filled in the HashMap's iteration order, which has no
					// fixed sequence; codes[i] and values[i] stay paired only by their shared
					// index.
					String[] codes = new String[codesMap.size()];
					double[] values = new double[codesMap.size()];

					int i = 0;
					for (Map.Entry<String, Double> entry : codesMap.entrySet()) {
						codes[i] = entry.getKey();
						values[i] = entry.getValue();
						i++;
					}
					form.setCodes(codes);
					form.setValues(values);
					form.setDeclarationId(declaration.getId());

					model.addAttribute("form", form);
					model.addAttribute("declaration", declaration);
					return "preliquidation";

				}

				return "redirect:/Preliquidation/?type=" + type;

			} else {
				model.addAttribute("declaration", declaration);
				return "obtention_bae";
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return "redirect:/Preliquidation/?type=" + type;
	}

	@PostMapping("/{declarationId}/edit")
	public String edit(@Valid @ModelAttribute("form") PreliquidationForm form, Model model) {
		Declaration declaration = null;
		try {
			declaration = declarationRepository.getOne(form.getDeclarationId());
			if (declaration == null) {
				return "redirect:/Preliquidation/";
			}
			List<PreLiquidation> preliquidations = preliquidationRepository.findByDeclaration(declaration);
			// Every existing row for the declaration is deleted before the new ones are inserted,
			// so saving again replaces the amounts instead of adding duplicates.
			if (!preliquidations.isEmpty()) {
				for (PreLiquidation preliq : preliquidations) {
					preliquidationRepository.delete(preliq);
				}
			}

			// Each value is read at the same index as its code, so values must hold at least
			// codes.length entries.
			for (int i = 0; i < form.getCodes().length; i++) {
				PreLiquidation preliq = new PreLiquidation();
				preliq.setCode(form.getCodes()[i]);
				preliq.setValue(form.getValues()[i]);
				preliq.setDeclaration(declaration);
				preliquidationRepository.save(preliq);
			}

			model.addAttribute("successMessage", "Données enregistrées avec succès !");
			model.addAttribute("declaration", declaration);
			// type=bae makes the GET edit handler show the BAE form for the same declaration.
			return "redirect:/Preliquidation/" + declaration.getId() + "/edit?type=bae";

		} catch (Exception e) {
			e.printStackTrace();
		}

		return "redirect:/Preliquidation/";
	}

	/**
	 * Binds a whole Declaration from the request, but only its id and dateBAE are used; every
	 * other posted field is ignored.
	 */
	@PostMapping("/{declarationId}/editBae")
	public String edit(@Valid Declaration form, Model model) {
		Declaration declaration = null;
		try {
			declaration = declarationRepository.getOne(form.getId());
			if (declaration == null) {
				return "redirect:/Preliquidation/";
			}

			// The posted date is copied onto the stored entity so that the rest of the declaration
			// is saved unchanged.
			declaration.setDateBAE(form.getDateBAE());

			Declaration saved_declar = declarationRepository.save(declaration);

			if (saved_declar != null) {
				model.addAttribute("successMessage", "Données enregistrées avec succès !");

				// The current user is fetched again for each role check, and a user with no
				// session goes to the list page.
				if (eltadorService.getLoged() != null && (eltadorService.getLoged().hasRole("admin")
						|| eltadorService.getLoged().hasRole("livreur") || eltadorService.getLoged().hasRole("sadmin"))) {
					return "redirect:/Livraison/" + declaration.getDossier().getId() + "/edit?decId="
							+ declaration.getId();
				} else {
					return "redirect:/Preliquidation/";
				}
			} else {
				model.addAttribute("declaration", declaration);
				model.addAttribute("errorMessage", "Echèc de l'enregistrement, recommencez !");

				return "obtention_bae";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return "redirect:/Preliquidation/";
	}

}
