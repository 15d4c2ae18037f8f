/*
 * Handles the client entry form and client lookups. A posted ClientForm is copied field by field
 * onto the stored Client with the form's id, or onto a new one. After a successful save, a new
 * client also gets one payment-mode record per selected mode, and the browser is redirected to
 * /Dossier/choix_sens with the client's id. The lookup endpoints return clients as JSON, either by
 * exact code or by a partial match on code or full name.
 */
package com.eltador.controller;

import com.eltador.dao.ClientRepository;
import com.eltador.dao.ModePaiementRepository;
import com.eltador.forms.ClientForm;
import com.eltador.model.Client;
import com.eltador.model.ModePaiement;
import com.eltador.service.EltadorService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpSession;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ClientController {

    @Autowired
    ClientRepository clientRepository;

    @Autowired
    EltadorService eltadorService;

    @Autowired
    ModePaiementRepository modePaiementRepository;

    /**
     * Shows an empty client form. Any non-empty warning parameter, whatever its value, adds the
     * fixed message that a client is required.
     */
    @GetMapping("/client")
    public String getClientView(Model model, HttpSession session, @RequestParam(name = "warning",defaultValue = "") String warningMessage) {
        if(warningMessage!=null && !warningMessage.equals(""))
            model.addAttribute("warningMsg", "Un client est requis !");
        model.addAttribute("client", new ClientForm());
        return "client";
    }

    @PostMapping("/client")
    public String store(@ModelAttribute("client") @Valid ClientForm clientForm, BindingResult bind, Model model, HttpSession session) {
        if (bind.hasErrors()) {
            // Each error overwrites errMsg, so the page shows only the last validation message.
            for (ObjectError error : bind.getAllErrors()) {
                model.addAttribute("errMsg", error.getDefaultMessage());
                System.out.println(error.getDefaultMessage());
            }
            return "client";
        } else {
            try {
                boolean new_client = false;
                Client client = null;
                // Any exception from the lookup is caught and leaves client null, which is then
                // treated as a new client.
                try {
                    client = clientRepository.getOne(clientForm.getId());
                } catch (Exception e) {
                    System.out.println("c'est ici");
                    e.printStackTrace();
                }
                if (client == null) {
                    new_client = true;
                    client = new Client();
                }
                client.setCode(clientForm.getCode());
                client.setNomComplet(clientForm.getNomComplet());
                client.setAdresse(clientForm.getAdresse());
                client.setTelephone(clientForm.getTelephone());
                client.setModePaiement(clientForm.getModePaiement());
                client.setDecouvertAutorise(clientForm.isDecouvertAutorise());
                client.setRaisonBloquage(clientForm.getRaisonBloquage());
                client.setResponsableBloquage(clientForm.getResponsableBloquage());
                client.setNiveauBloquage(clientForm.getNiveauBloquage());
                client.setDateEcheance(clientForm.getDateEcheance());
                client.setNumCompte(clientForm.getNumCompte());
                client.setEnCompteOuComptant(clientForm.getEnCompteOuComptant());
                client.setPays(clientForm.getPays());
                client.setVille(clientForm.getVille());
                // Creator and creation date are set only on creation, so updates keep the original
                // values.
                if (new_client) {
                    client.setUserCreator(eltadorService.getLoged());
                    client.setDateCreation(new Date());
                }
                if (clientRepository.save(client) != null) {
                    // Payment modes are stored only for a new client and only after the client
                    // itself is saved, since each record is linked to it.
                    if (new_client && clientForm.getModePaiements() != null && clientForm.getModePaiements().length > 0) {
                        for (int i = 0; i < clientForm.getModePaiements().length; i++) {
                            ModePaiement mp = new ModePaiement();
                            mp.setMode(clientForm.getModePaiements()[i]);
                            // Mode names are compared in lower case, so Autre takes its detail
                            // from autreMode and Traite from avalise; other modes get no detail.
                            if (clientForm.getModePaiements()[i].toLowerCase().equals("autre")) {
                                mp.setDetail(clientForm.getAutreMode());
                            }
                            if (clientForm.getModePaiements()[i].toLowerCase().equals("traite")) {
                                mp.setDetail(clientForm.getAvalise());
                            }
                            mp.setClient(client);
                            // A failed payment-mode save is printed and skipped; the loop goes on
                            // and the redirect still happens.
                            try {
                                modePaiementRepository.save(mp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return "redirect:/Dossier/choix_sens?clientId=" + client.getId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when the save returns null or throws; the form is shown again without an
            // error message.
            return "client";
        }
    }

    /**
     * Returns null when no client has the code or the query fails. With several matches the loop
     * keeps the last one, so of two clients sharing a code, the later in the list is returned.
     */
    @GetMapping("/findJsonClientByCode")
    public @ResponseBody
    Client findJsonClientByCode(@RequestParam("code") String codeClient) {
        try {
            Client client = null;
            List<Client> clients = clientRepository.findByCode(codeClient);
            if (!clients.isEmpty()) {
                for (Client c : clients) {
                    client = c;
                }
            }
            return client;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Secured({"ROLE_admin", "ROLE_ouvreur"})
    @GetMapping("/choix_client")
    public String getchoixClientView() {
        return "choix_client";
    }

    /**
     * Wraps x in percent signs, so x=12 becomes %12%; any failure gives an empty list.
     */
    @GetMapping("/findJsonClientByCodeOrNom")
    public @ResponseBody
    List<Client> findJsonClientByCodeOrNomComplet(@RequestParam("x") String x) {
        try {
            return clientRepository.searchByCodeOrNomcomplet("%" + x + "%");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<Client>();
    }
}
