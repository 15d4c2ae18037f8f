/*
 * Spring MVC controller under "Declaration" for listing dossiers, creating or updating a customs
 * declaration on a dossier, and attaching a BAE to a dossier. The GET handlers fill the model for
 * the "declaration" and "bae" views. The matching POST handlers validate the bound object, save it
 * through the repositories, and on success redirect onward, storing a history event for
 * declarations. Three JSON endpoints page dossiers or list declarations, picking a repository
 * query from a search field and a transport letter that expands to import and export type slugs.
 * Exceptions are printed and become a redirect, an error message or an empty list, except in the
 * two paged endpoints, which rethrow them.
 */
package com.eltador.controller;

import com.eltador.dao.BaeRepository;
import com.eltador.dao.ConnaissementRepository;
import com.eltador.dao.DeclarationRepository;
import com.eltador.dao.DossierRepository;
import com.eltador.dao.ModePaiementRepository;
import com.eltador.dao.TypeDossierReository;
import com.eltador.forms.DeclarationForm;
import com.eltador.model.BAE;
import com.eltador.model.Declaration;
import com.eltador.model.Dossier;
import com.eltador.model.TypeDossier;
import com.eltador.service.DossierService;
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
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("Declaration")
public class DeclarationController {
  @Autowired
  DeclarationRepository declarationRepository;

  @Autowired
  DossierRepository dossierRepository;

  @Autowired
  DossierService dossierService;

  @Autowired
  ConnaissementRepository blRepository;

  @Autowired
  BaeRepository baeRepository;

  @Autowired
  EltadorService eltadorService;

  @Autowired
  ModePaiementRepository modePaiementRepository;

  @Autowired
  TypeDossierReository typeDossierReository;

  /**
   * Renders the undeclared-dossier list from the service; if the service throws, the view still
   * renders with an empty list.
   */
  @Secured({"ROLE_admin", "ROLE_declarant"})
  @GetMapping("/list/non")
  public String getListDossierWithoutDeclarationView(Model model) {
    List<Dossier> dossiers = new ArrayList<>();
    try {
      dossiers = dossierService.dossiersWithOutDeclaration();
    } catch (Exception e) {
      e.printStackTrace();
    }
    model.addAttribute("dossiers", dossiers);
    return "Liste_dossiers_non_declare";
  }

  /**
   * Fills the declared-list view with every dossier returned by findAll; an exception leaves the
   * list empty.
   */
  @Secured({"ROLE_admin", "ROLE_declarant"})
  @GetMapping("/list")
  public String getListDossierWithDeclarationView(Model model) {
    List<Dossier> dossiers = new ArrayList<>();
    try {
      dossiers = dossierRepository.findAll();
    } catch (Exception e) {
      e.printStackTrace();
    }
    model.addAttribute("dossiers", dossiers);
    return "Liste_dossiers_declare";
  }

  /**
   * Shows the declaration form for a dossier, blank for a new declaration or prefilled when decId
   * names an existing one; success is an optional message shown by the view.
   */
  @Secured({"ROLE_admin", "ROLE_declarant"})
  @GetMapping("/{dossierId}/add")

  public String getStoreDeclarationView(Model model,
      @PathVariable(value = "dossierId") Long dossierId,
		  @RequestParam(name = "success", defaultValue = "") String success,
          @RequestParam(name = "decId", defaultValue = "") Long declarationId) {
    try {
      // getOne returns a lazy reference, so an unknown id fails on the first property access
      // below, and the catch then redirects to the root.
      Dossier dossier = dossierRepository.getOne(dossierId);
      model.addAttribute("modePaeiements", modePaiementRepository.findByClient(dossier.getClient()));
      if (dossier == null) {
        return "redirect:/";
      }
      Declaration declaration=null;
      DeclarationForm declarationForm = new DeclarationForm();
      // The transport title defaults to the dossier's bill of lading number, if it has one; a
      // stored declaration overwrites it with its own value below.
      declarationForm.setTitreTransport(dossier.getConnaissement() != null ? dossier.getConnaissement().getNumBl() : null);
      // A new declaration starts with neither BAE obtained nor preliquidation set.
      declarationForm.setObtentionBae(false);
      declarationForm.setPreliquidation(false);
      // A missing, zero or negative decId skips the lookup, so the form stays in creation mode.
      if(declarationId!=null && declarationId>0){
    	  declaration = declarationRepository.getOne(declarationId);
      }
      // Copies the stored values into the form and sets the form id to decId, so the POST that
      // follows updates this declaration instead of creating another.
      if(declaration!=null){
    	  declarationForm.setNumeroEnregistrement(declaration.getNumeroEnregistrement());
    	  declarationForm.setRegimeDouanier(declaration.getRegimeDouanier());
    	  declarationForm.setProceduire(declaration.getProceduire());
    	  declarationForm.setBureau(declaration.getBureau());
    	  declarationForm.setAuComptantOuCreditTransitaire(declaration.getAuComptantOuCreditTransitaire());
    	  declarationForm.setDateDeclaration(declaration.getDateDeclaration());
    	  declarationForm.setDroitEtTaxes(declaration.getDroitEtTaxes());
    	  declarationForm.setTitreTransport(declaration.getTitreTransport());
    	  declarationForm.setNumeroCredit(declaration.getNumeroCredit());
    	  declarationForm.setNombreArticle(declaration.getNombreArticle());
    	  declarationForm.setRepertoire(declaration.getRepertoire());
    	  declarationForm.setDossierId(dossier.getId());
    	  declarationForm.setDateBAE(declaration.getDateBAE());
    	  declarationForm.setId(declarationId);
    	  declarationForm.setPreliquidation(declaration.isPreliquidation());
          declarationForm.setObtentionBae(declaration.isObtentionBae());
      }
      // The "voie" attribute tells the view the transport mode, and "f" is the fallback when the
      // dossier has no type or an unknown slug.
      model.addAttribute("voie", "f");
      TypeDossier typeDossier = dossier.getTypeDossier();
      if (typeDossier != null) {
        // Slugs are compared in lower case, so "IM" or "em" gives "m", "EA" or "ia" gives "a", and
        // "et" or "IT" gives "t".
        if (typeDossier.getSlug().toLowerCase().equals("em") || typeDossier.getSlug().toLowerCase().equals("im")) {
          model.addAttribute("voie", "m");
        } else if (typeDossier.getSlug().toLowerCase().equals("ea") || typeDossier.getSlug().toLowerCase().equals("ia")) {
          model.addAttribute("voie", "a");
        } else if (typeDossier.getSlug().toLowerCase().equals("et") || typeDossier.getSlug().toLowerCase().equals("it")) {
          model.addAttribute("voie", "t");
        } else {
          model.addAttribute("voie", "f");
        }
      }
      model.addAttribute("dossier", dossier);
      model.addAttribute("declarationForm", declarationForm);
      // success is only added when non-empty, so the view can test for its presence.
      if(!success.equals("")) {
    	  model.addAttribute("success", success);
      }
      return "declaration";
    } catch (Exception e) {
      e.printStackTrace();
      return "redirect:/";
    }

  }

  /**
   * Saves the submitted declaration for the dossier in the path, then redirects to the
   * preliquidation edit page of that declaration.
   */
  @Secured({"ROLE_admin", "ROLE_declarant"})
  @PostMapping("/{dossierId}/add")
  public String storeDeclaration(@PathVariable(value = "dossierId") Long dossierId,
      @Valid @ModelAttribute(value = "declarationForm") DeclarationForm form, BindingResult bind,
      Model model) {
    try {
      // The dossier and its client's payment modes go into the model before validation, so a form
      // redisplayed with errors still has them.
      Dossier dossier = dossierRepository.getOne(dossierId);
      model.addAttribute("modePaeiements", modePaiementRepository.findByClient(dossier.getClient()));
      // The history text assumes an update and is replaced when a new declaration is created
      // below.
      String history_event = "Mise à jour de la déclaration du dossier n° " + dossier.getNum();
      model.addAttribute("dossier", dossier);
      if (bind.hasErrors()) {
        return "declaration";
      }
      // With a form id the declaration is looked up by id, otherwise by registration number, so
      // resubmitting a known number without an id updates the existing declaration rather than
      // adding a second one.
      Declaration declaration = form.getId() != null ? declarationRepository.findById(form.getId()).orElse(null)
          : declarationRepository.findByNumeroEnregistrement(form.getNumeroEnregistrement());
      // A match that belongs to another dossier is dropped, so a new declaration is created here
      // instead of moving the other one; for example, a number found on dossier 7 while posting to
      // dossier 9 creates a new declaration for dossier 9.
      if (declaration != null && !dossierId.equals(declaration.getDossier().getId())) {
        declaration = null;
      }
      // A missing declaration date defaults to the time of saving.
      if (form.getDateDeclaration() == null) {
        form.setDateDeclaration(new Date());
      }
      if (declaration == null) {
        declaration = new Declaration();
        history_event = "Enregistrement d'une déclaration du dossier n° " + dossier.getNum();
      }
      declaration.setAuComptantOuCreditTransitaire(form.getAuComptantOuCreditTransitaire());
      declaration.setBureau(form.getBureau());
      declaration.setDateDeclaration(form.getDateDeclaration());
      declaration.setDroitEtTaxes(form.getDroitEtTaxes());
      declaration.setNombreArticle(form.getNombreArticle());
      declaration.setNumeroCredit(form.getNumeroCredit());
      declaration.setNumeroEnregistrement(form.getNumeroEnregistrement());
      declaration.setProceduire(form.getProceduire());
      declaration.setRegimeDouanier(form.getRegimeDouanier());
      declaration.setRepertoire(form.getRepertoire());
      declaration.setTitreTransport(form.getTitreTransport());
      declaration.setObtentionBae(form.isObtentionBae());
      // A BAE date in the form marks the BAE as obtained, whatever the checkbox says.
      if(form.getDateBAE() != null && !form.getDateBAE().equals("")){
          declaration.setObtentionBae(true);
      }
      declaration.setPreliquidation(form.isPreliquidation());
      // The link to the path dossier is set on every save, new or updated.
      declaration.setDossier(dossier);
      // The history event records the form URL. The redirect passes an empty type parameter to the
      // preliquidation page.
      if (declarationRepository.save(declaration) != null) {
        model.addAttribute("modePaeiements", modePaiementRepository.findByClient(dossier.getClient()));
        eltadorService.storeHistory(history_event, "/Declaration/" + dossierId + "/add");
        return "redirect:/Preliquidation/"+declaration.getId()+"/edit?type=";
      } else {
        model.addAttribute("errorMessage", "Echèc de l'enregistrement !");
      }
    } catch (Exception e) {
      e.printStackTrace();
      model.addAttribute("errorMessage", "Erreur, veuillez contacter l'administrateur!");
    }

    return "declaration";
  }

  /**
   * The path variable here is a declaration id, while the matching POST takes a dossier id, so the
   * "bae" view has to post to the dossier's URL.
   */
  @Secured({"ROLE_admin", "ROLE_declarant"})
  @GetMapping("/{declarationId}/bae")
  public String getBAEView(Model model,
      @PathVariable(name = "declarationId") Long declarationId) {
    Declaration declaration = null;
    try {
      declaration = declarationRepository.findById(declarationId).orElse(null);
      if (declaration == null) {
        return "redirect:/";
      }
      // A BAE needs the dossier's bill of lading, so the user is sent to enter it first.
      if (declaration.getDossier().getConnaissement() == null) {
        return "redirect:/Dossier/" + declaration.getDossier().getId() + "/connaissement";
      }
      if (declaration == null) {
        return "redirect:/Declaration/" + declaration.getDossier().getId() + "/add";
      }
      // A dossier that already has a BAE is not offered a second one.
      if (declaration.getDossier().getBae() != null) {
        return "redirect:/";
      }
      model.addAttribute("dossier", declaration.getDossier());
      BAE bae = new BAE();
      model.addAttribute("bae", bae);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // After an exception the "bae" view is still returned, possibly without the dossier and bae
    // attributes.
    return "bae";
  }

  /**
   * Validates and attaches a BAE to a dossier, then returns to the undeclared-dossier list.
   */
  @Secured({"ROLE_admin", "ROLE_declarant"})
  @PostMapping("/{dossierId}/bae")
  public String storeBAE(Model model, @PathVariable(name = "dossierId") Long dossierId,
      @Valid @ModelAttribute(value = "bae") BAE bae, BindingResult bind) {

    try {
      Dossier dossier = dossierRepository.getOne(dossierId);
      model.addAttribute("dossier", dossier);
      if (bind.hasErrors()) {
        return "bae";
      }
      // Both gross and net weight must be strictly positive; a zero in either rejects the form.
      if (bae.getPoidsBruit() <= 0 || bae.getPoidsNet() <= 0) {
        model.addAttribute("errorMessage", "Erreur, Veuillez renseigner tous les poids");
        return "bae";
      }
      // The declaration number on a BAE must not already be used by any stored BAE.
      if (baeRepository.findByNumeroDeclaration(bae.getNumeroDeclaration()) != null) {
        model.addAttribute("errorMessage", "Vous ne pouvez pas utiisé ce numéro de déclaration");
        return "bae";
      }
      // A missing BAE date defaults to the time of saving.
      if (bae.getDateBAE() == null) {
        bae.setDateBAE(new Date());
      }
      // The BAE is stored by saving the dossier it is attached to, not through baeRepository.
      dossier.setBae(bae);
      if (dossierRepository.save(dossier) == null) {
        model.addAttribute("errorMessage", "Echèc de l'enregistrement, veuillez recommancez");
        return "bae";
      }

      return "redirect:/Declaration/list/non";
    } catch (Exception e) {
      e.printStackTrace();
      model.addAttribute("errorMessage", "Erreur fatal, veuillez contacter l'administrateur !");
    }
    return "bae";
  }

  /**
   * Returns one zero-based page of dossiers from dossierRepository's paged queries, filtered to
   * the import and export types of one transport mode.
   */
  @GetMapping("/getUndeclaredDossierJson")
  @ResponseBody
  public Page<Dossier> listeDossierNonDeclare(
      @RequestParam(name = "p", defaultValue = "0") int page,
      @RequestParam(name = "size", defaultValue = "10") int size,
      @RequestParam(name = "searchRub", defaultValue = "") String searchRub,
      @RequestParam(name = "searchVal", defaultValue = "") String searchVal,
      @RequestParam(name = "type", defaultValue = "m") String type) {
    Page<Dossier> dossiers = null;
    type = type == null ? "m" : type;
    // The type letter expands to both directions: for example, "a" gives the slugs "ia" and "ea".
    List<String> typeDossiersSlugs = new ArrayList<>();
    typeDossiersSlugs.add("i" + type);
    typeDossiersSlugs.add("e" + type);
    try {
      List<TypeDossier> typeDossiers = typeDossierReository.findBySlugIgnoreCaseIn(typeDossiersSlugs);
      // When no type matches the slugs, for example type "x", every type is used, so the page
      // covers all dossiers instead of none.
      if (typeDossiers == null || typeDossiers.isEmpty()) {
        typeDossiers = typeDossierReository.findAll();
      }
      // Each selected slug is printed to standard error.
      typeDossiers.forEach(t -> System.err.println(t.getSlug()));
      // A blank field or a blank value gives the unfiltered page; a search needs both.
      if (searchRub == null || searchRub.equals("") || searchVal == null || searchVal.equals("")) {
          dossiers = dossierRepository.getNoArchiveValide(typeDossiers, PageRequest.of(page, size));
      } else {
        // The value is wrapped in % for a substring match, and the field name is compared in lower
        // case: "client", "numbl" and "navire" choose their query, and any other field name
        // searches by dossier number.
        if (searchRub.toLowerCase().equals("client")) {
          dossiers = dossierRepository.searchValideByNomClientOrCode("%" + searchVal + "%", typeDossiers,
              PageRequest.of(page, size));
        } else if (searchRub.toLowerCase().equals("numbl")) {
          dossiers = dossierRepository.searchValideByNumBL("%" + searchVal + "%", typeDossiers,
              PageRequest.of(page, size));
        } else if (searchRub.toLowerCase().equals("navire")) {
          dossiers = dossierRepository.searchValideByNavireOrNumVoyageOrCompagnieOrVol(
              "%" + searchVal + "%",typeDossiers, PageRequest.of(page, size));
        } else {
          dossiers = dossierRepository.searchValideByNum("%" + searchVal + "%", typeDossiers,
              PageRequest.of(page, size));
        }
      }
    } catch (Exception e) {
      // Errors are rethrown, so the caller gets a server error instead of a null page.
      e.printStackTrace();
      throw new IllegalStateException(e);
    }
    return dossiers;
  }

  /**
   * Same paging, type expansion and search dispatch as the undeclared endpoint, but the queries
   * run through declarationRepository and an extra "declaration" field searches by declaration
   * number.
   */
  @GetMapping("/getDeclaredDossierJson")
  @ResponseBody
  public Page<Dossier> listeDossierDeclare(
      @RequestParam(name = "p", defaultValue = "0") int page,
      @RequestParam(name = "size", defaultValue = "10") int size,
      @RequestParam(name = "searchRub", defaultValue = "") String searchRub,
      @RequestParam(name = "searchVal", defaultValue = "") String searchVal,
      @RequestParam(name = "type", defaultValue = "m") String type) {
    Page<Dossier> dossiers = null;
    type = type == null ? "m" : type;
    List<String> typeDossiersSlugs = new ArrayList<>();
    typeDossiersSlugs.add("i" + type);
    typeDossiersSlugs.add("e" + type);
    try {
      List<TypeDossier> typeDossiers = typeDossierReository.findBySlugIgnoreCaseIn(typeDossiersSlugs);
      if (typeDossiers == null || typeDossiers.isEmpty()) {
        typeDossiers = typeDossierReository.findAll();
      }
      typeDossiers.forEach(t -> System.err.println(t.getSlug()));
      // Both parameters have empty-string defaults, so they are never null here.
      if (searchRub.equals("") || searchVal.equals("")) {
        dossiers = declarationRepository.getDossierNoArchiveValide(typeDossiers, PageRequest.of(page, size));
      } else {
        if (searchRub.toLowerCase().equals("client")) {
          dossiers = declarationRepository.searchDossierValideByNomClientOrCode("%" + searchVal + "%",
              typeDossiers, PageRequest.of(page, size));
        } else if (searchRub.toLowerCase().equals("numbl")) {
          dossiers = declarationRepository.searchDossierValideByNumBL("%" + searchVal + "%",
              typeDossiers, PageRequest.of(page, size));
        } else if (searchRub.toLowerCase().equals("navire")) {
          dossiers = declarationRepository.searchDossierValideByNavireOrNumVoyageOrCompagnieOrVol(
              "%" + searchVal + "%",typeDossiers, PageRequest.of(page, size));
        } else if (searchRub.toLowerCase().equals("declaration")) {
         	 // "declaration" searches by declaration number; field names not matched above fall
         	 // through to the dossier number search.
         	 dossiers = declarationRepository.searchDossierValideByNumDeclaration("%" + searchVal + "%",typeDossiers, PageRequest.of(page, size));
         }
          else {
         	 dossiers = declarationRepository.searchDossierValideByNum("%" + searchVal + "%", typeDossiers, PageRequest.of(page, size));
         }
      }
    } catch (Exception e) {
      // As in the undeclared endpoint, failures are rethrown rather than returning a null page.
      e.printStackTrace();
      throw new IllegalStateException(e);
    }
    return dossiers;
  }

  /**
   * Lists the declarations of one dossier as JSON; without dossierId the id 0 is used.
   */
  @GetMapping("/getByDossierJson")
  @ResponseBody
  public List<Declaration> getByDossier(@RequestParam(name = "dossierId", defaultValue = "0") Long dossierId) {
    List<Declaration> declarations = new ArrayList<>();
    try {
      // The lazy reference is only used as a query parameter; any exception returns the empty list
      // instead of an error.
      Dossier dossier = dossierRepository.getOne(dossierId);
      declarations = declarationRepository.findByDossier(dossier);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return declarations;
  }

}
