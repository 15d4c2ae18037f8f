/*
 * Serves the delivery (livraison) screens under /Livraison: a list from getFacturedDossiers, a
 * paged JSON search over dossiers, and two GET/POST form pairs that create or update a Livraison
 * linked to a Declaration. The edit pair records the delivery and, on success, redirects to the
 * retour pair of the same declaration. The retour pair records the outcome of the delivery and
 * sets the retour flag. Every handler catches all exceptions, prints them and still renders a
 * view, so a failure shows as an empty or partial page rather than an error response. Each form
 * also derives a one-letter "voie" from the dossier type slug for its template.
 */
package com.eltador.controller;

import com.eltador.dao.DeclarationRepository;
import com.eltador.dao.DossierRepository;
import com.eltador.dao.LivraisonRepository;
import com.eltador.dao.TypeDossierReository;
import com.eltador.model.Declaration;
import com.eltador.model.Dossier;
import com.eltador.model.Livraison;
import com.eltador.model.TypeDossier;
import com.eltador.model.User;
import com.eltador.service.EltadorService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/Livraison")
public class LivraisonController {
	@Autowired
	DossierRepository dossierRepository;
	
	@Autowired
	EltadorService eltadorService;
	
	@Autowired
	DeclarationRepository declarationRepository;

	@Autowired
	LivraisonRepository livraisonRepository;
	
	@Autowired
	TypeDossierReository typeDossierReository;
	
	
	
	/**
	 * Restricted to the admin and livreur roles; if the query throws, the page still renders with
	 * the initial empty list.
	 */
	@Secured({"ROLE_admin","ROLE_livreur"})
	@GetMapping(value="/list")
	public String getListDossierWithDeclarationView(Model model) {
		List<Dossier> dossiers = new ArrayList<>();
		try {
			dossiers = dossierRepository.getFacturedDossiers();
		}catch (Exception e) {
			e.printStackTrace();
		}
		model.addAttribute("dossiers", dossiers);
		return "livraisons";
	}
	
	/**
	 * Returns one page of dossiers as JSON. The type letter builds the slugs searched, "i"+type
	 * and "e"+type, so type=a looks for ia and ea. If anything throws, the method returns null.
	 */
	@GetMapping(value="/getFacturedDossierJson")
	public @ResponseBody Page<Dossier> listeDossierDeclare(
			@RequestParam(name = "p", defaultValue = "0") int page,
			@RequestParam(name = "size", defaultValue = "10") int size,
			@RequestParam(name = "searchRub", defaultValue = "") String searchRub,
			@RequestParam(name = "searchVal", defaultValue = "") String searchVal,
			@RequestParam(name = "type", defaultValue = "m") String type) {
		Page<Dossier> dossiers = null;
		type = (type == null) ? "m" : type;
		List<String> typeDossiersSlugs = new ArrayList<>();
		typeDossiersSlugs.add("i"+type);
		typeDossiersSlugs.add("e"+type);
		try {
			List<TypeDossier> typeDossiers = typeDossierReository.findBySlugIgnoreCaseIn(typeDossiersSlugs);
			// An unknown type letter falls back to every dossier type rather than giving an empty
			// result.
			if(null == typeDossiers || typeDossiers.isEmpty()) {
				typeDossiers = typeDossierReository.findAll();
			}
			typeDossiers.forEach((t) -> {
				System.err.println(t.getSlug());
			});
			// Search applies only when both a column and a value are given. The value is wrapped
			// in % wildcards for a contains match, so searchVal=123 becomes %123%. searchRub is
			// compared case-insensitively, and any value other than client, numbl or navire
			// searches by number.
			if(searchRub != null && !searchRub.equals("") && searchVal != null && !searchVal.equals("")) {
				if(searchRub.toLowerCase().equals("client")) {
					dossiers = declarationRepository.searchDossierValideByNomClientOrCode("%"+searchVal+"%", typeDossiers, PageRequest.of(page, size));
				}else if(searchRub.toLowerCase().equals("numbl")) {
					dossiers = declarationRepository.searchDossierValideByNumBL("%"+searchVal+"%", typeDossiers, PageRequest.of(page, size));
				}else if(searchRub.toLowerCase().equals("navire")) {
					dossiers = declarationRepository.searchDossierValideByNavireOrNumVoyageOrCompagnieOrVol("%"+searchVal+"%", typeDossiers, PageRequest.of(page, size));
				}else {
					dossiers = declarationRepository.searchDossierValideByNum("%"+searchVal+"%", typeDossiers, PageRequest.of(page, size));
				}
			}else {
				// With no search, the unfiltered page for the chosen types comes from
				// getDossierNoArchiveValide.
				dossiers = declarationRepository.getDossierNoArchiveValide(typeDossiers, PageRequest.of(page, size));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return dossiers;
	}
	/**
	 * decId defaults to 0. getOne returns a lazy reference, so an unknown id fails only when a
	 * property is first read. The outer catch swallows that, leaving a null declaration and
	 * dossier and an empty Livraison in the model.
	 */
	@GetMapping(value="/{dossierId}/edit")
	public String showEditLivraisonView(@PathVariable(value ="dossierId") Long dossierId, Model model, @RequestParam(name = "decId", defaultValue = "0") Long declarationId) {
		Declaration declaration = null;
		Dossier dossier = null;
		Livraison livraison = new Livraison();
		String voie = "";
		try {
			declaration = declarationRepository.getOne(declarationId);
			if(declaration != null) {
				// An existing livraison is edited in place; otherwise the form binds to a new
				// empty one.
				if(declaration.getLivraison() != null) {
					try {
						livraison = declaration.getLivraison();
						System.out.println("ok");
					}catch (Exception e) {
						livraison = new Livraison();
						e.printStackTrace();
					}
				}
				// The guard checks the declaration's own dossier, but the type and voie come from
				// the dossier loaded by the path id. Slug pairs map to a voie: ia/ea to a, im/em
				// to m, if/ef to f, anything else to t. For example, slug EM lowercases to em and
				// gives m.
				if(declaration.getDossier() != null && declaration.getDossier().getTypeDossier() != null) {
				     dossier = dossierRepository.getOne(dossierId);
				     if(dossier.getTypeDossier().getSlug().toLowerCase().equals("ia") || dossier.getTypeDossier().getSlug().toLowerCase().equals("ea")) {
				    	 voie= "a";
				     }else if(dossier.getTypeDossier().getSlug().toLowerCase().equals("im") || dossier.getTypeDossier().getSlug().toLowerCase().equals("em")) {
				    	 voie= "m";
				     }else if(dossier.getTypeDossier().getSlug().toLowerCase().equals("if") || dossier.getTypeDossier().getSlug().toLowerCase().equals("ef")) {
				    	 voie= "f";
				     }else {
						voie = "t";
					}
				}
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		// These attributes are added even after an exception, so the template always receives all
		// four names.
		model.addAttribute("dossier", dossier);
		model.addAttribute("livraison", livraison);
		model.addAttribute("voie", voie);
		model.addAttribute("declaration", declaration);
		return "livraison";
	}
	
	/**
	 * Dossier, declaration and voie go into the model before the validation check, so a rejected
	 * form re-renders with the same context.
	 */
	@PostMapping(value="/{dossierId}/edit")
	public String storeLivraison(@PathVariable(value ="dossierId") Long dossierId, Model model, @Valid @ModelAttribute(value = "livraison") Livraison form, BindingResult bind,
			@RequestParam(value = "decId") Long declarationId) {
		Dossier dossier = null;
		Declaration declaration = null;
		try {
			dossier = dossierRepository.getOne(dossierId);
			declaration = declarationRepository.getOne(declarationId);
			model.addAttribute("dossier", dossier);
			model.addAttribute("declaration", declaration);
			String voie = "";
			// Uses the same slug-to-voie mapping as the GET handler, with an extra check on the
			// path dossier's type.
			if(declaration.getDossier() != null && declaration.getDossier().getTypeDossier() != null && dossier.getTypeDossier() != null) {
			     if(dossier.getTypeDossier().getSlug().toLowerCase().equals("ia") || dossier.getTypeDossier().getSlug().toLowerCase().equals("ea")) {
			    	 voie= "a";
			     }else if(dossier.getTypeDossier().getSlug().toLowerCase().equals("im") || dossier.getTypeDossier().getSlug().toLowerCase().equals("em")) {
			    	 voie= "m";
			     }else if(dossier.getTypeDossier().getSlug().toLowerCase().equals("if") || dossier.getTypeDossier().getSlug().toLowerCase().equals("ef")) {
			    	 voie= "f";
			     }else {
					voie = "t";
				}
			}
			model.addAttribute("voie", voie);
			// Validation messages are only printed to the console; the form view is returned with
			// the binding result.
			if(bind.hasErrors()) {
				for (ObjectError error : bind.getAllErrors()) {
					System.out.println(error.getDefaultMessage());
				}
				return "livraison";
			}else {
				if(dossier != null)
				{
					Livraison livraison = null;
					// getOne with a null form id throws, which is caught here and leaves livraison
					// null, so a new record is created. A non-null id yields a reference and takes
					// the update path.
					try {
						livraison = livraisonRepository.getOne(form.getId());
					}catch(Exception e) {
						
					}
					// On update, only instructions, transPorteurAgree and transporteur are copied
					// onto the declaration's current livraison, so its dateLivraison and return
					// fields are kept. A new livraison is stamped with the current date as
					// dateLivraison.
					if(livraison != null) {
						livraison = declaration.getLivraison();
						livraison.setInstructions(form.getInstructions());
						livraison.setTransPorteurAgree(form.isTransPorteurAgree());
						livraison.setTransporteur(form.getTransporteur());
					}else {
						livraison = form;
						livraison.setDateLivraison(new Date());
					}
					// Both sides of the link are set and both entities are saved, so the
					// declaration points back at this livraison.
					livraison.setDeclaration(declaration);
					if(livraisonRepository.save(livraison) != null) {
						declaration.setLivraison(livraison);
						declarationRepository.save(declaration);
						model.addAttribute("successMessage", "Livraison enregistrée avec succès!");
						eltadorService.storeHistory("Edition de la livraison du dossier n°"+dossier.getId(), "/Dossier/suivie");
						// On success, the user is redirected to the return form of the same
						// declaration.
						return "redirect:/Livraison/"+livraison.getDeclaration().getId()+"/retour";
					}else {
						model.addAttribute("errorMessage", "Echèc de l'enregistrement de la livraison !");
					}
				}else {
					model.addAttribute("errorMessage", "Dossier introuvable !");
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// Reached after a failed save, a missing dossier or a caught exception, and renders the
		// form with whatever messages were set.
		return  "livraison";
	}
	
	/**
	 * voie starts as f and is replaced only when the declaration has a livraison and its dossier
	 * has a type.
	 */
	@GetMapping(value = "/{declarationId}/retour")
	public String showEditRetourLivraisonView(@PathVariable(value ="declarationId") Long declarationId, @RequestParam(name = "success", defaultValue = "false") boolean success, Model model) {
		Dossier dossier = null;
		Livraison livraison = new Livraison();
		model.addAttribute("voie", "f");
		try {
			Declaration declaration = declarationRepository.getOne(declarationId);
			// A declaration without a dossier sends the user to the home page.
			if(declaration == null || declaration.getDossier() == null) {
				return "redirect:/";
			}
			dossier = declaration.getDossier();
			// print is set only when a livraison already exists.
			if(dossier != null && declaration.getLivraison() != null) {
				livraison = declaration.getLivraison();
				model.addAttribute("print", true);
				try {
				    TypeDossier typeDossier = dossier.getTypeDossier();
				    if(typeDossier != null) {
				     // This mapping differs from the edit form: et/it give t, and any other slug
				     // gives f. An unknown slug therefore gets f here but t on the edit form.
				     if(typeDossier.getSlug().toLowerCase().equals("em") || typeDossier.getSlug().toLowerCase().equals("im")) {
				    	 model.addAttribute("voie", "m");
				     }else if(typeDossier.getSlug().toLowerCase().equals("ea") || typeDossier.getSlug().toLowerCase().equals("ia")) {
				    	 model.addAttribute("voie","a");
				     }else if(typeDossier.getSlug().toLowerCase().equals("et") || typeDossier.getSlug().toLowerCase().equals("it")) {
				    	 model.addAttribute("voie","t");
				     }else {
				    	 model.addAttribute("voie","f");
					}
				    }
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(success) {
				model.addAttribute("success", true);
			}
			
			model.addAttribute("declaration", declaration);
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Added outside the try so the form always has an object to bind, falling back to an empty
		// Livraison.
		model.addAttribute("livraison", livraison);
		
		return "retourLivraison";
	}
	@PostMapping(value = "/{declarationId}/retour")
	public String storeRetourLivraison(@PathVariable(value ="declarationId") Long declarationId, Model model, @Valid @ModelAttribute(value = "livraison") Livraison form, BindingResult bind) {
		Dossier dossier = null;
		try {
			Declaration declaration = declarationRepository.getOne(declarationId);
			if(declaration != null && declaration.getDossier() != null) {
				dossier = declaration.getDossier();
			}
			// Added before validation, so a rejected form still shows the declaration.
			model.addAttribute("declaration", declaration);
			if(bind.hasErrors())
			{
				for (ObjectError error : bind.getAllErrors()) {
					System.out.println(error.getDefaultMessage());
				}
				return "retourLivraison";
			}else if(dossier == null) {
				model.addAttribute("errorMessage", "Dossier introuvable !");
			}else {
				Livraison livraison = null;
				// An existing livraison keeps its delivery fields and takes only the return fields
				// from the form, such as colis counts, weight deficits, observation and storage
				// date.
				if(declaration.getLivraison() != null)
				{
					livraison = declaration.getLivraison();
					livraison.setDeficitePoidsBrut(form.getDeficitePoidsBrut());
					livraison.setDejaLivre(form.isDejaLivre());
					livraison.setLitige(form.isLitige());
					livraison.setNbColisEnavarie(form.getNbColisEnavarie());
					livraison.setNbColisIntacts(form.getNbColisIntacts());
					livraison.setNbColisManquants(form.getNbColisManquants());
					livraison.setObservation(form.getObservation());
					livraison.setPoidsDeficitNet(form.getPoidsDeficitNet());
					livraison.setDateMagasinage(form.getDateMagasinage());
					livraison.setIntacts(form.getIntacts());
					livraison.setManquant(form.getManquant());
					livraison.setAvarie(form.getAvarie());
				}else {
					// Otherwise the posted form becomes the livraison and is stamped with the
					// current dateRetourLivraison. Unlike the edit handler, this path neither sets
					// the link on the declaration nor saves the declaration.
					livraison = form;
					livraison.setDateRetourLivraison(new Date());
					livraison.setDeclaration(declaration);
				}
				// retour is set on both paths before saving.
				livraison.setRetour(true);
				if(livraisonRepository.save(livraison) != null) {
					model.addAttribute("successMessage","Retroude la livraison enregistrée avec succès!");
					eltadorService.storeHistory("Edition du retour de la livraison du dossier n° "+dossier.getNum(), "/Livraison/"+declarationId+"/retour");
				}else {
					model.addAttribute("errorMessage", "Echèc de l'enregistrement du retour de la livraison !");
					return "retourLivraison";
				}
				// Users with the admin or sadmin role go back to /Dossier/suivie; other users stay
				// on the return form with the success message.
				User loged =  eltadorService.getLoged();
				if( loged != null && (loged.hasRole("admin") || loged.hasRole("sadmin"))) {
					return "redirect:/Dossier/suivie";
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return "retourLivraison";
	}

}
