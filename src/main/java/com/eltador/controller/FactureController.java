/*
 * Shows and saves the invoice form of a dossier for users with the admin or comptable role.
 * showFactureView fills a FactureForm from the dossier and its existing Facture, or proposes a
 * generated invoice number when there is none, and renders the facturation view. The dossier list
 * view offers only validated dossiers. editFacture finds the dossier again by the dossier number
 * carried in the form and creates or updates its Facture from the form. It then saves the dossier
 * and records a history entry before redirecting to the dossier list.
 */
package com.eltador.controller;

import com.eltador.dao.DossierRepository;
import com.eltador.dao.FactureRepository;
import com.eltador.forms.FactureForm;
import com.eltador.model.Dossier;
import com.eltador.model.Facture;
import com.eltador.service.EltadorService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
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

@Controller
@RequestMapping("/Facture")
public class FactureController {
    
    @Autowired
    DossierRepository dossierRepository;
    
    @Autowired
    FactureRepository factureRepository;
    
    @Autowired
    EltadorService eltadorService;
    
    @Secured({"ROLE_admin","ROLE_comptable"})
    @GetMapping("/{dossierId}/edit")
    public String showFactureView(Model model, @PathVariable(name = "dossierId") Long dossierId) {
        FactureForm factureForm = new FactureForm();
        try {
            // An id of zero or less skips the lookup, so the view gets an empty form carrying only
            // the defaults set below.
            if(dossierId != null && dossierId > 0) {
                Dossier dossier = this.dossierRepository.getOne(dossierId);
                if(dossier != null) {
                    factureForm.setNumDossier(dossier.getNum());
                    // Reads the client and type through the dossier. If either access throws, the
                    // exception is caught, the defaults below are skipped, and the form is shown
                    // with whatever was filled so far.
                    factureForm.setClientId(dossier.getClient().getId());
                    factureForm.setTypeDossierId(dossier.getTypeDossier().getId());
                    
                    // An existing invoice is copied field by field, so the form reopens with its
                    // saved values, including the original edition date.
                    Facture facture = dossier.getFacture();
                    if(facture != null) {
                        factureForm.setNum(facture.getNum());
                        factureForm.setFactureDouane(facture.getFactureDouane());
                        factureForm.setEnCompteOuComptantDouane(facture.getEnCompteOuComptantDouane());
                        factureForm.setFactureInterventions(facture.getFactureInterventions());
                        factureForm.setEnCompteOuComptantIntervention(facture.getEnCompteOuComptantIntervention());
                        factureForm.setMontant(facture.getMontant());
                        factureForm.setTarifaApplique(facture.getTarifaApplique());
                        factureForm.setNumForfait(facture.getNumForfait());
                        factureForm.setNumCota(facture.getNumCota());
                        factureForm.setCommentaire(facture.getCommentaire());
                        factureForm.setRegled(facture.isRegled());
                        factureForm.setDateEdition(facture.getDateEdition());
                    } else {
                        // A dossier without an invoice gets a proposed number, built by
                        // generateNumFacture from its dossier number and today's date.
                        factureForm.setNum(generateNumFacture(dossier.getNum()));
                    }
                }
            }
            // Blank payment modes and tariff default to en compte and tarif général, even when an
            // existing invoice has them empty.
            if(factureForm.getEnCompteOuComptantDouane() == null || factureForm.getEnCompteOuComptantDouane().equals(""))
                factureForm.setEnCompteOuComptantDouane("en compte");
            if(factureForm.getEnCompteOuComptantIntervention() == null || factureForm.getEnCompteOuComptantIntervention().equals(""))
                factureForm.setEnCompteOuComptantIntervention("en compte");
            if(factureForm.getTarifaApplique() == null || factureForm.getTarifaApplique().equals(""))
                factureForm.setTarifaApplique("tarif général");
        } catch(Exception e) {
            e.printStackTrace();
        }
        model.addAttribute("factureForm",factureForm);
        // dossierId is exposed alongside the form whether or not the lookup succeeded.
        model.addAttribute("dossierId", dossierId);
        return "facturation";
    }
    
    @Secured({"ROLE_admin","ROLE_comptable"})
    @GetMapping("/dossiers")
    public String getListDossierInFacturation(Model model) {
        List<Dossier> dossiers = new ArrayList<>();
        try {
            // Only dossiers whose valide flag is true are listed; a failed query leaves the list
            // empty instead of null.
            dossiers = this.dossierRepository.findByValide(true);
        } catch(Exception e) {
            e.printStackTrace();
        }
        model.addAttribute("dossiers",dossiers);
        return "liste_dossier_facture";
    }
    
    @Secured({"ROLE_admin","ROLE_comptable"})
    @PostMapping("/{dossierId}/edit")
    public String editFacture(@Valid @ModelAttribute("factureForm") FactureForm factureForm, BindingResult bind, Model model, @PathVariable(name = "dossierId") Long dossierId) {
        try {
            // dossierId is put in the model first, so every return path back to facturation still
            // has it.
            model.addAttribute("dossierId",dossierId);
            // Validation errors are printed to standard output and the form is redisplayed with
            // its binding result, without touching the database.
            if(bind.hasErrors()) {

                for (ObjectError error : bind.getAllErrors()) {
                    System.out.println(error.getDefaultMessage());
                }
                return "facturation";

           }
            
            // The dossier is found by the number in the form, not by the dossierId in the path.
            Dossier dossier = this.dossierRepository.findByNum(factureForm.getNumDossier());
            if(dossier != null) {
                Facture facture = dossier.getFacture();
                // Only a new invoice takes the current date and the form's number. An existing one
                // keeps its stored number and date even if the form carries other values.
                if(facture == null) {
                    facture = new Facture();
                    facture.setDateEdition(new Date()); 
                    facture.setNum(factureForm.getNum());
                }
                facture.setAssigne(factureForm.getAssigne());
                facture.setFactureDouane(factureForm.getFactureDouane());
                facture.setEnCompteOuComptantDouane(factureForm.getEnCompteOuComptantDouane());
                facture.setFactureInterventions(factureForm.getFactureInterventions());
                facture.setEnCompteOuComptantIntervention(factureForm.getEnCompteOuComptantIntervention());
                facture.setMontant(factureForm.getMontant());
                facture.setTarifaApplique(factureForm.getTarifaApplique());
                facture.setNumForfait(factureForm.getNumForfait());
                facture.setNumCota(factureForm.getNumCota());
                facture.setCommentaire(factureForm.getCommentaire());
                facture.setRegled(factureForm.isRegled());
                // The invoice is attached to the dossier and saved through the dossier, with no
                // separate call to FactureRepository.
                dossier.setFacture(facture);
                if(this.dossierRepository.save(dossier) != null) {
                    model.addAttribute("successMessage","Ouverture de dossier terminé avec succès !!");
                    // The history entry names the dossier number rather than its id, unlike the
                    // entries written by DossierCtrl.
                    eltadorService.storeHistory("Facturation du dossier n° "+dossier.getNum(), "/Dossier/suivie");
                    return "redirect:/Dossier/list";
                } else {
                    model.addAttribute("errorMessage","Echèc de l'enregistrement de la facture !");
                }
            } else {
                model.addAttribute("errorMessage","Dossier introuvable !");
            }
        } catch(Exception e) {
            e.printStackTrace();
            model.addAttribute("errorMessage","Echèc de l'enregistrement de la facture !");
        }
        // Every failure path re-renders facturation, with an errorMessage when the dossier was
        // missing, the save returned null or an exception occurred.
        return "facturation";
    }
    
    private String generateNumFacture(String numDossier) {
        Date date = new Date();
        // The deprecated Date getters are zero-based for the month and count years from 1900,
        // hence the +1 and +1900. Day and month are not padded, so for dossier number D1 on day 7
        // of the third month the result starts FD1G73 and ends with the four-digit year.
        return "F"+numDossier+"G"+date.getDate()+(date.getMonth()+1)+(date.getYear()+1900);
    }
}
