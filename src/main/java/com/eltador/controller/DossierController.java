/*
 * Spring MVC controller for shipping files (dossiers) under /Dossier, restricted by role per
 * handler. It first guides the user through choosing a client, a direction and a transport type.
 * It then opens the order form, which is empty for a new file and prefilled from an existing one,
 * and stores it together with its bill of lading. It also stores the later tally record
 * (reconnaissement). Packages added over AJAX are held in the HTTP session under "listColis" and
 * attached to the file only when the form is stored. The selected client is held under "clientOT"
 * between the GET and POST of /add, so the two must run in that order in one session.
 */
package com.eltador.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.eltador.dao.ClientRepository;
import com.eltador.dao.ColisRepository;
import com.eltador.dao.ConnaissementRepository;
import com.eltador.dao.DossierRepository;
import com.eltador.dao.EscaleRepository;
import com.eltador.dao.ReconnaissementRepository;
import com.eltador.dao.TypeDossierReository;
import com.eltador.forms.BlForm;
import com.eltador.forms.ColisForm;
import com.eltador.forms.OTForm;
import com.eltador.forms.ReconnaissementForm;
import com.eltador.forms.UpdateDossierForm;
import com.eltador.model.Client;
import com.eltador.model.Colis;
import com.eltador.model.Connaissement;
import com.eltador.model.Dossier;
import com.eltador.model.Reconnaissement;
import com.eltador.model.TypeDossier;
import com.eltador.service.EltadorService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;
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
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/Dossier")
public class DossierController {
	@Autowired
	DossierRepository dossierRepository;
	@Autowired
	ClientRepository clientRepository;
	@Autowired
	EscaleRepository escaleRepository;
	@Autowired
	TypeDossierReository typeDossierRepository;
	/**
	 * Used here to generate file numbers from a type's designation code, to record history events
	 * with a link, and to read the logged-in user's roles.
	 */
	@Autowired
    EltadorService eltadorService;
	@Autowired
	ColisRepository colisRepository;
	@Autowired
	ConnaissementRepository blRepository;
	@Autowired
	ReconnaissementRepository reconnaissementRepository;

	/**
	 * Builds the order form for a client and file type; a positive dossierId turns it into an edit
	 * of that file. It stores the client in the session so that store() can read it back on POST.
	 */
	@Secured({ "ROLE_admin", "ROLE_ouvreur" })
	@GetMapping("/add")
	public String getDossierView(Model model, HttpSession session, 
			@RequestParam(value = "clientId") Long clientId,
			@RequestParam(value = "typeId") Long typeDossierId,
			@RequestParam(name = "dossierId", defaultValue = "0") Long dossierId) {
		OTForm otForm=new OTForm();
		
	// Failures outside the two inner blocks are caught here and ignored, so the view still renders
	// with whatever the form holds so far.
	try {
      // Starts the package count from the packages already staged in the session; an edit
      // overwrites it from the bill of lading.
      otForm.setNombreColis(getColisList(session).size());
		Client client =null;
	try {
		// With Spring Data JPA, getOne returns a lazy reference, so a missing client surfaces as
		// an exception when its fields are first read below, and the catch sends the user back to
		// client selection.
		client=clientRepository.getOne(clientId);
		if(client==null)
			return "redirect:/choix_client";
		// Must be set before the form is posted: store() reads the client only from this
		// attribute, not from the form.
		session.setAttribute("clientOT", client);
		otForm.setNomClient(client.getNomComplet());
		otForm.setCodeClient(client.getCode());
	} catch (Exception e) {
		e.printStackTrace();
		return "redirect:/choix_client";
	}
	
	
	try {
		TypeDossier typeDossier=typeDossierRepository.getOne(typeDossierId);
		if(typeDossier==null)
			return "redirect:/Dossier/choix_sens?clientId="+clientId;
		// A fresh number is generated for each new form; the edit branch below replaces it with
		// the existing file's number.
		otForm.setNum(eltadorService.generateNumDossierDesignationCode(typeDossier.getDesignationCode()));
		otForm.setTypeDossierId(typeDossier.getId());
		// derive the transport mode letter from the dossier type slug
		if(typeDossier.getSlug().toLowerCase().equals("em") || typeDossier.getSlug().toLowerCase().equals("im"))
	       model.addAttribute("voie", "m");
		else if(typeDossier.getSlug().toLowerCase().equals("ea") || typeDossier.getSlug().toLowerCase().equals("ia"))
		       model.addAttribute("voie", "a");
		else if(typeDossier.getSlug().toLowerCase().equals("et") || typeDossier.getSlug().toLowerCase().equals("it"))
		       model.addAttribute("voie", "t");
		else
			model.addAttribute("voie", "f");
		
		
		
		// The default of 0 means a new file; only a positive id loads and copies an existing one.
		if(dossierId>0) {
			Dossier dossier=dossierRepository.getOne(dossierId);
			if(dossier!=null) {
				otForm.setDateETA(dossier.getDateETA());
				otForm.setDestinataire(dossier.getDestinataire());
				otForm.setExpediteur(dossier.getExpediteur());
				// Keeping the stored number matters: store() looks the file up by this number, so
				// an edit updates the same row instead of inserting a new one.
				otForm.setNum(dossier.getNum());
				otForm.setNavire(dossier.getNavire());
				otForm.setAcconier(dossier.getAcconier());
				otForm.setNumVoyage(dossier.getNumVoyage());
				// The form's arrival date is paired with the file's ETD field; store() maps it
				// back the same way, so the pairing must stay symmetric.
				otForm.setDateArrive(dossier.getDateETD());
				otForm.setConsignataire(dossier.getConsignataire());
				otForm.setCompagnie(dossier.getCompagnie());
				otForm.setNumeroVol(dossier.getNumeroVol());
				otForm.setNbConteneur(dossier.getNbConteneur());
				otForm.setDegroupeur(dossier.getDegroupeur());
				otForm.setNumOT(dossier.getNumOT());
				otForm.setRefClient(dossier.getRefClient());
				otForm.setDateot(dossier.getDateOT());
				otForm.setTimeOt(dossier.getHourOT());
				otForm.setConventionnel(dossier.isConventionnel());
				otForm.setLieuStockage(dossier.getLieuStockage());
				otForm.setTypeContenteur(dossier.getTypeContenteur());
				
				// Bill of lading fields are copied only when the file has one; otherwise they keep
				// their defaults and the session package count.
				Connaissement connaissement=dossier.getConnaissement();
				if(connaissement!=null) {
					otForm.setNumBl(connaissement.getNumBl());
					otForm.setDateBl(connaissement.getDateBl());
					otForm.setConteneurComplet(connaissement.isConteneurComplet());
					otForm.setDesignation(connaissement.getDesignation());
					otForm.setFretAdestination(connaissement.isFretAdestination());
					otForm.setMontantFret(connaissement.getMontantFret());
					otForm.setNature(connaissement.getNature());
					otForm.setNombreColis(connaissement.getNombreColis());
					otForm.setPoids(connaissement.getPoids());
					otForm.setUnitePoids(connaissement.getUnitePoids());
					otForm.setVolume(connaissement.getVolume());
					otForm.setUniteVolume(connaissement.getUniteVolume());
					otForm.setEstConfirme(connaissement.isEstConfirme());
					otForm.setProvenance(connaissement.getProvenance());
				}
				}
			
				
			}
		
	} catch (Exception e) {
		e.printStackTrace();
		// Any failure while resolving the type or the existing file returns to direction selection
		// for the same client.
		return "redirect:/Dossier/choix_sens?clientId="+clientId;
	}
	
	}catch(Exception e) {
		
	}
	
	model.addAttribute("otForm", otForm);
		return "dossier";
	}

	/**
	 * Creates or updates a file from the posted form, attaches staged packages, and moves on to
	 * invoice editing. It needs the "clientOT" session attribute set by the GET of /add.
	 */
	@Secured({ "ROLE_admin", "ROLE_ouvreur" })
	@PostMapping("/add")
	public String store(@Valid @ModelAttribute(value="otForm")OTForm otForm,
	                    BindingResult bind,
	                    Model model,
	                    HttpSession session) {
		Dossier dossier;
		try {
	// On validation errors the form is shown again with its bound values; nothing is saved and the
	// session is left untouched.
	if(bind.hasErrors()) {
		for(ObjectError error:bind.getAllErrors())
               System.out.println(error.getDefaultMessage()); 	
		return "dossier";
	}
	dossier=null;
	Client client=null;
	// The history text assumes an update and is switched to "Enregistrement" below only when no
	// file with this number exists.
	String history_event="Mise à jour du dossier n° "+otForm.getNum();
	try {
		// A lookup failure is only logged and leaves dossier null, which makes this a new file.
		dossier=dossierRepository.findByNum(otForm.getNum());
	}catch (Exception e) {
		e.printStackTrace();
	}
	
	try {
		 client=(Client)session.getAttribute("clientOT");
		 // Saves the session client again to get a managed instance. If the attribute is missing
		 // or the save fails, the user is told to restart with the client.
		 client=clientRepository.save(client);
	}catch (Exception e) {
		model.addAttribute("errorMsg", "Alert : impossible de repertorier le client, veuillez recommencer avec le client !");
		return "dossier";
	}
	
	
	if(dossier==null){
		dossier=new Dossier();
		history_event="Enregistrement du dossier n° "+otForm.getNum();
	}
		
	
	
		// The creation date is set only once, so updating an existing file keeps its original
		// date.
		if(dossier.getDateDossier()==null)
			dossier.setDateDossier(new Date());
		dossier.setDateETA(otForm.getDateETA());
		dossier.setDestinataire(otForm.getDestinataire());
		dossier.setExpediteur(otForm.getExpediteur());
		dossier.setNum(otForm.getNum());
		dossier.setClient(client);
		dossier.setClient(client);
		dossier.setNavire(otForm.getNavire());
		dossier.setAcconier(otForm.getAcconier());
		dossier.setNumVoyage(otForm.getNumVoyage());
		dossier.setDateETD(otForm.getDateArrive());
		dossier.setConsignataire(otForm.getConsignataire());
		dossier.setCompagnie(otForm.getCompagnie());
		dossier.setNumeroVol(otForm.getNumeroVol());
		dossier.setNbConteneur(otForm.getNbConteneur());
		dossier.setDegroupeur(otForm.getDegroupeur());
		dossier.setNumOT(otForm.getNumOT());
		dossier.setRefClient(otForm.getRefClient());
		dossier.setDateOT(otForm.getDateot());
		dossier.setHourOT(otForm.getTimeOt());
		dossier.setConventionnel(otForm.isConventionnel());
		dossier.setLieuStockage(otForm.getLieuStockage());
		dossier.setTypeContenteur(otForm.getTypeContenteur());

		 // The type comes from the hidden id that the GET handler put in the form, not from the
		 // session.
		 TypeDossier typeDossier=typeDossierRepository.getOne(otForm.getTypeDossierId());
		 dossier.setTypeDossier(typeDossier);
		 
		 
			// A new bill of lading is built on every save and replaces the file's previous one, so
			// all its fields must be posted again. A missing BL date defaults to the current time.
			Connaissement connaissement=new Connaissement();
			connaissement.setNumBl(otForm.getNumBl());
			connaissement.setDateBl(otForm.getDateBl()!=null ? otForm.getDateBl() : new Date());
			connaissement.setConteneurComplet(otForm.isConteneurComplet());
			connaissement.setDesignation(otForm.getDesignation());
			connaissement.setFretAdestination(otForm.isFretAdestination());
			connaissement.setMontantFret(otForm.getMontantFret());
			connaissement.setNature(otForm.getNature());
			connaissement.setNombreColis(otForm.getNombreColis());
			connaissement.setPoids(otForm.getPoids());
			connaissement.setUnitePoids(otForm.getUnitePoids());
			connaissement.setVolume(otForm.getVolume());
			connaissement.setUniteVolume(otForm.getUniteVolume());
			connaissement.setEstConfirme(otForm.isEstConfirme());
			connaissement.setProvenance(otForm.getProvenance());
			dossier.setConnaissement(connaissement);         
    
		 // The file is saved before the packages so that each package can reference it through
		 // setDossier.
		 dossier=dossierRepository.save(dossier);
		if(dossier!=null) {
				// Each staged package is linked and saved one by one. Then the list is dropped so
				// the next file starts with zero packages.
				for(Colis colis:getColisList(session)) {
					colis.setDossier(dossier);
					colisRepository.save(colis);
				}
				session.removeAttribute("listColis");
				// Cleanup and history run after the data is stored; a failure here is only logged
				// and does not stop the redirect.
				try {
					session.removeAttribute("clientOT");
					session.removeAttribute("typeDossier");
					eltadorService.storeHistory(history_event,"/Dossier/suivie");
				} catch (Exception e) {
					e.printStackTrace();
				}
			// Success continues to the invoice editor for this file's id.
			return "redirect:/Facture/"+dossier.getId()+"/edit";
			}else {
			model.addAttribute("errorMsg", "Echèc de l'enregistrement, veuillez recommencer !");
			model.addAttribute("dossier", otForm);
			return "dossier";
			 }

	}catch (Exception e) {
		model.addAttribute("errorMsg", "Erreur : Assurez-vous que votre saisie est valide et vous n'avez pas saisi des données plus longue ou de types qui ne correspondent pas !");
        e.printStackTrace();		
		return "dossier";
	}

	}
	
	/**
	 * Shows one page of files whose valid flag is false, 10 per page by default. If the query
	 * fails, the model gets null and the view must handle it.
	 */
	@Secured({ "ROLE_admin","ROLE_ouvreur" })
	@GetMapping("/list")
	public String listeDossier(@RequestParam(name = "p", defaultValue = "0") int page,
			@RequestParam(name = "size", defaultValue = "10") int size, Model model) {
		Page<Dossier> dossiers=null;
		try {
			dossiers=dossierRepository.findByValide(false, new PageRequest(page, size));
		} catch (Exception e) {
			e.printStackTrace();
		}
		model.addAttribute("dossiers", dossiers);
		return "liste_dossiers";
	}
	
	/**
	 * Shows one file and remembers its id in the session under "dossierForDetaillId", replacing
	 * any previous id. If the lookup fails, the attribute is left removed.
	 */
	@Secured({ "ROLE_admin", "ROLE_ouvreur" })
	@GetMapping("/{dossierId}/detail")
	public String detailDossier(@PathVariable(value = "dossierId") Long id, Model model,HttpSession session) {
		Dossier dossier=null;
		try {
			dossier=dossierRepository.getOne(id);
			if(session.getAttribute("dossierForDetaillId")!=null)
				session.removeAttribute("dossierForDetaillId");
			if(dossier!=null)
				session.setAttribute("dossierForDetaillId",dossier.getId());
			} catch (Exception e) {
			e.printStackTrace();
		}
		model.addAttribute("dossier", dossier);
		return "detail_dossier";
	}
	/**
	 * First step of opening a file: it checks that the client exists and passes its id to the
	 * direction choice page. An unknown or failing client goes back to client selection.
	 */
	@Secured({ "ROLE_admin", "ROLE_ouvreur" })
	@GetMapping("/choix_sens")
	public String getChoixDossierView(HttpSession session,
			@RequestParam(value = "clientId") Long clientId,
				                      Model model) {
       try {
		Client client=clientRepository.getOne(clientId);
		if(client==null)
			return "redirect:/choix_client";
		model.addAttribute("clientId", client.getId());
		System.out.println("je suis le client "+client);
		return "choix_sens_dossier";
	} catch (Exception e) {
		e.printStackTrace();
		return "redirect:/choix_client";
	}
		
	}
	/**
	 * Second step. A slug that matches a file type skips the choice and goes straight to /add.
	 * Otherwise sens must be E or I, for example "i" is accepted as "I", and the page lists all
	 * types.
	 */
	@Secured({ "ROLE_admin", "ROLE_ouvreur" })
	@GetMapping("/choix_voie")
	public String getChoixVoieDossierView(Model model,HttpSession session,
			                              @RequestParam(name="type",defaultValue="") String slug,
			                              @RequestParam(value="sens",defaultValue="E") String sens,
			                              @RequestParam("clientId") Long clientId) {
		try {
			try {
				// The client id is checked before anything else, so every later redirect carries a
				// valid id.
				if(clientRepository.existsById(clientId))
					model.addAttribute("clientId", clientId);
				else
					return "redirect:/choix_client";
			}catch (Exception e) {
				e.printStackTrace();
				return "redirect:/choix_client";
			}
			
			TypeDossier typeDossier=typeDossierRepository.findBySlug(slug);
			 if(typeDossier!=null) {
				 System.out.println("je suis passé par là");
				return "redirect:/Dossier/add?clientId="+clientId+"&typeId="+typeDossier.getId();
			}
			// Any sens other than E or I, in any case, returns to the direction step.
			if (!sens.toUpperCase().equals("E")&&!sens.toUpperCase().equals("I"))
				return "redirect:/Dossier/choix_sens?clientId="+clientId;
			model.addAttribute("sens", sens.toUpperCase());
			model.addAttribute("typeDossiers", typeDossierRepository.findAll());
			model.addAttribute("clientId", clientId);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "choix_voie_dossier";
	}
	/**
	 * AJAX endpoint that parses a package from the raw JSON body and stages it in the session. The
	 * response always carries status, message and the current staged count.
	 */
	@Secured({ "ROLE_admin", "ROLE_ouvreur" })
	@PostMapping("/loadColisJson")
	@ResponseBody
	public Map<String, String> loadSentByAjaxColisInSession(@RequestBody String colisForm,
			HttpSession session) {
		Map<String, String> results = new HashMap<>();
		
		try {
		ObjectMapper om=new ObjectMapper();
		
		// Jackson maps the JSON onto ColisForm; malformed JSON or unknown fields throw and are
		// reported as the generic error.
		ColisForm colisFrm=om.readValue(colisForm, ColisForm.class);
		
		// Package numbers must be unique across stored and staged packages. If "C1" is already
		// staged, posting "C1" again returns an error and the count stays the same.
		if(colisRepository.findByNumero(colisFrm.getNumero())!=null||findColisInSessionByNum(colisFrm.getNumero(),session)!=null) {
			results.put("status", "error");
			results.put("message", "Un colis existe déjà avec ce numéro !");
		}else {
			Colis colis=new Colis();
			colis.setMarque(colisFrm.getMarque());
			colis.setNumero(colisFrm.getNumero());
			colis.setPoids(colisFrm.getPoids());
			colis.setUnitePoids(colisFrm.getUnitePoids());
			colis.setVolume(colisFrm.getVolume());
			colis.setUniteVolume(colisFrm.getUniteVolume());
			
			// getColisList returns the list object held by the session, so adding to it changes
			// the staged list directly; the attribute is then set again with that same list.
			getColisList(session).add(colis);
			session.setAttribute("listColis", getColisList(session));
			System.out.println(getColisList(session));
			results.put("status", "success");
			results.put("message", "Colis Ajouté avec succès !");
		}
		
		}catch(Exception e) {
			results.put("status", "error");
			results.put("message", "Echèc, veuillez recommencez !");
			e.printStackTrace();
		}
		// The count is read after the attempt, so an error reports the unchanged number of staged
		// packages.
		results.put("addedColisCpt", getColisList(session).size()+"");
		return results;
	}
	
	/**
	 * Returns the list stored under "listColis", creating and storing an empty one on first use.
	 * Callers share that one list, so changes to it persist in the session. If session access
	 * fails, a new empty list that is not stored is returned.
	 */
	@SuppressWarnings("unchecked")
	private List<Colis> getColisList(HttpSession session){
    	List<Colis> lc=new ArrayList<>();
    	try {
    		if(session.getAttribute("listColis")!=null)
			lc=(List<Colis>) session.getAttribute("listColis");
			else
			session.setAttribute("listColis",lc);
    	}catch (Exception e) {
    		System.out.println("erreeur de session ");
		}
    	
		return lc;
    }
	/**
	 * Linear search of the staged packages by exact number. A staged package with a null number
	 * throws inside the loop, and the catch returns null as if nothing matched.
	 */
	private Colis findColisInSessionByNum(String num,HttpSession session) {
		try {
			for(Colis colis:getColisList(session))
				  if(colis.getNumero().equals(num))
					  return  colis;
		}catch (Exception e) {
			return  null;
		}

		return null;
	}
	/**
	 * Shows the bill of lading form only for a file that has none; a file that already has one
	 * goes on to the tally step. If the lookup fails, both model values are null.
	 */
	@Secured({ "ROLE_admin", "ROLE_ouvreur"} )
	@GetMapping("/{dossierId}/connaissement")
	public String getViewConnaissementDossier(
			@PathVariable(value = "dossierId") Long id, Model model) {
		BlForm connaissement=null;
		Dossier dossier=null;
		try {
			dossier=dossierRepository.getOne(id);
			if(dossier!=null) {
				if(dossier.getConnaissement()!=null)
					return "redirect:/Dossier/"+dossier.getId()+"/reconnaissement";
				else {
					connaissement=new BlForm();
					connaissement.setDossierId(dossier.getId());
				}
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		model.addAttribute("connaissement", connaissement);
		model.addAttribute("dossier", dossier);
		return "connaissement";
	}
	
	/**
	 * Stores a new bill of lading for the file, always dated now, and returns to the file list.
	 */
	@Secured({ "ROLE_admin", "ROLE_ouvreur" })
	@PostMapping("/{idDossier}/connaissement")
	public String storeConnaissement(@PathVariable(name = "idDossier") Long idDossier,
			                         @Valid @ModelAttribute(name = "connaissement") BlForm bl,
			                         BindingResult bind,
			                         Model model) {
		Dossier dossier=null;
		try {
           dossier=dossierRepository.getOne(idDossier);
           model.addAttribute("dossier", dossier);
           // The file is put in the model before validation so that the redisplayed form can still
           // show it.
           if(bind.hasErrors())
        	   return "connaissement";
           // Freight payable at destination requires a positive amount. With fretAdestination true
           // and montantFret 0, the form is shown again with this message.
           if(bl.isFretAdestination()&&bl.getMontantFret()<=0) {
			model.addAttribute("errorMessage", "Veuillez renseigner le montant du fret");
			return "connaissement";
		}
			Connaissement connaissement=new Connaissement();
			connaissement.setNumBl(bl.getNumBl());
			connaissement.setDateBl(new Date());
			connaissement.setConteneurComplet(bl.isConteneurComplet());
			connaissement.setDesignation(bl.getDesignation());
			connaissement.setFretAdestination(bl.isFretAdestination());
			connaissement.setMontantFret(bl.getMontantFret());
			connaissement.setNature(bl.getNature());
			connaissement.setNombreColis(bl.getNombreColis());
			connaissement.setPoids(bl.getPoids());
			connaissement.setUnitePoids(bl.getUnitePoids());
			connaissement.setVolume(bl.getVolume());
			connaissement.setUniteVolume(bl.getUniteVolume());
			connaissement.setEstConfirme(bl.isEstConfirme());
			connaissement.setProvenance(bl.getProvenance());   
			 // Replaces any bill of lading already on the file; history is recorded only after a
			 // successful save.
			 dossier.setConnaissement(connaissement);
			 if(dossierRepository.save(dossier)!=null) {
				 eltadorService.storeHistory("Edition du connaissement de dossier n° "+dossier.getNum(), "/Dossier/"+dossier.getId()+"/connaissement");
				  return "redirect:/Dossier/list";
			 }else 
				 model.addAttribute("errorMessage", "Echèc de l'enregistrement du B/L");
        } catch (Exception e) {
			model.addAttribute("errorMessage", "Echèc, veuillez recommencer !");
		}
		return "connaissement";
	}
	/**
	 * Lists one page of files returned by getWithOutReconnaissement. If the query fails or the
	 * page is empty, an empty list is passed instead.
	 */
	@Secured({"ROLE_admin","ROLE_ouvreur"})
	@GetMapping("/list/sans-reconnaissement")
	public String showListeDossierWithOutReconnaissement(@RequestParam(name = "p", defaultValue = "0") int page,
			                                              @RequestParam(name = "size", defaultValue = "10") int size,
			                                              Model model) {
		List<Dossier> dossiers =new ArrayList<>();
		try {
			Page<Dossier> pagesdossiers=dossierRepository.getWithOutReconnaissement(PageRequest.of(page, size));
			if(pagesdossiers.hasContent())
				dossiers=pagesdossiers.getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		model.addAttribute("dossiers", dossiers);
		dossiers.forEach(d -> System.out.println(d.getNum() + "-----------+++++++"));
		return "dossiersSansReconnaissement";
	}
	/**
	 * Builds the tally form for a file. When a tally already exists, the form is prefilled from
	 * both the bill of lading and the tally; otherwise only dossierId is set.
	 */
	@Secured({ "ROLE_admin", "ROLE_ouvreur" })
	@GetMapping("/{dossierId}/reconnaissement")
	public String getViewReconnaissementDossier(
			@PathVariable(value = "dossierId") Long id, Model model) {
		ReconnaissementForm reconnaissement=new ReconnaissementForm();
		Dossier dossier=null;
		try {
			dossier=dossierRepository.getOne(id);
			if(dossier!=null) {
				reconnaissement.setDossierId(dossier.getId());
				// The prefill reads the bill of lading without a null check, so it expects that
				// any file with a tally also has a bill of lading. If not, the exception is logged
				// and the form keeps only dossierId and id.
				if(dossier.getReconnaissement()!=null) {
					reconnaissement.setId(dossier.getReconnaissement().getId());
					reconnaissement.setNumBl(dossier.getConnaissement().getNumBl());
					reconnaissement.setProvenance(dossier.getConnaissement().getProvenance());
					reconnaissement.setDateBl(dossier.getConnaissement().getDateBl());
					reconnaissement.setNombreColis(dossier.getConnaissement().getNombreColis());
					reconnaissement.setNature(dossier.getConnaissement().getNature());
					reconnaissement.setPoids(dossier.getConnaissement().getPoids());
					reconnaissement.setUnitePoids(dossier.getConnaissement().getUnitePoids());
					reconnaissement.setVolume(dossier.getConnaissement().getVolume());
					reconnaissement.setUniteVolume(dossier.getConnaissement().getUniteVolume());
					reconnaissement.setConteneurComplet(dossier.getConnaissement().isConteneurComplet());
					reconnaissement.setDesignation(dossier.getConnaissement().getDesignation());
					reconnaissement.setFretAdestination(dossier.getConnaissement().isFretAdestination());
					reconnaissement.setMontantFret(dossier.getConnaissement().getMontantFret());
					reconnaissement.setEstConfirme(dossier.getConnaissement().isEstConfirme());
					
					reconnaissement.setDateEcor(dossier.getReconnaissement().getDateEcor());
					reconnaissement.setResponsableEcor(dossier.getReconnaissement().getResponsableEcor());
					reconnaissement.setMagasin(dossier.getReconnaissement().getMagasin());
					reconnaissement.setLitigeEcor(dossier.getReconnaissement().getLitigeEcor());
					reconnaissement.setNombreColisIntacts(dossier.getReconnaissement().getNombreColisIntacts());
					reconnaissement.setPoidsColisIntacts(dossier.getReconnaissement().getPoidsColisIntacts());
					reconnaissement.setVolumeColisIntacts(dossier.getReconnaissement().getVolumeColisIntacts());
					reconnaissement.setNombreColisEnAvarie(dossier.getReconnaissement().getNombreColisEnAvarie());
					reconnaissement.setNombreColisManquants(dossier.getReconnaissement().getNombreColisManquants());
					reconnaissement.setPoidsColisManquants(dossier.getReconnaissement().getPoidsColisManquants());
					reconnaissement.setVolumeColisManquants(dossier.getReconnaissement().getVolumeColisManquants());
					reconnaissement.setObservation(dossier.getReconnaissement().getObservation());
					reconnaissement.setDateMisEendepotDouane(dossier.getReconnaissement().getDateMisEendepotDouane());
					reconnaissement.setDateMagasinage(dossier.getReconnaissement().getDateMagasinage());
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		model.addAttribute("reconnaissement", reconnaissement);
		model.addAttribute("dossier", dossier);
		return "reconnaissement";
	}
	
	/**
	 * Saves a new tally on the file, records history, then routes the user by role.
	 */
	@Secured({ "ROLE_admin", "ROLE_ouvreur" })
	@PostMapping("/{idDossier}/reconnaissement")
	public String storeReconnaissement(@PathVariable(name = "idDossier") Long idDossier,
			@Valid @ModelAttribute(name = "reconnaissement") ReconnaissementForm form,
			BindingResult bind, Model model) {
		Dossier dossier=null;
		try {
           dossier=dossierRepository.getOne(idDossier);
           model.addAttribute("dossier", dossier);
           // Reading the id here means a missing file throws before validation and ends at the
           // generic failure message.
           model.addAttribute("dossierId", dossier.getId());
           if(bind.hasErrors()) {
        	   for(ObjectError error:bind.getAllErrors())
        		      System.out.println(error.getDefaultMessage());
        	   return "reconnaissement";
           }
          
			Reconnaissement reconnaissement=new Reconnaissement();
			reconnaissement.setDateEcor(form.getDateEcor());
			reconnaissement.setResponsableEcor(form.getResponsableEcor());
			reconnaissement.setLitigeEcor(form.getLitigeEcor());
			reconnaissement.setMagasin(form.getMagasin());
			reconnaissement.setNombreColisIntacts(form.getNombreColisIntacts());
			reconnaissement.setPoidsColisIntacts(form.getPoidsColisIntacts());
			reconnaissement.setVolumeColisIntacts(form.getVolumeColisIntacts());
			reconnaissement.setNombreColisEnAvarie(form.getNombreColisEnAvarie());
			reconnaissement.setNombreColisManquants(form.getNombreColisManquants());
			reconnaissement.setPoidsColisManquants(form.getPoidsColisManquants());
			reconnaissement.setVolumeColisManquants(form.getVolumeColisManquants());
			reconnaissement.setDateMagasinage(form.getDateMagasinage());
			reconnaissement.setDateMisEendepotDouane(form.getDateMisEendepotDouane());
			reconnaissement.setObservation(form.getObservation());
			
			 // A new Reconnaissement object is attached on every save, replacing the one the file
			 // had.
			 dossier.setReconnaissement(reconnaissement);
			 System.out.println("je viens jusqu'à là-------------");
			 if(dossierRepository.save(dossier)!=null) {
				    model.addAttribute("successMessage", "Reconnaissance éditée avec succès !");
				    eltadorService.storeHistory("Edition du reconnaissement du dossier n° "+dossier.getNum(), "/Dossier/"+dossier.getId()+"/reconnaissement");
				    // only users allowed to declare are sent on to the declaration
				    if(eltadorService.getLoged() != null) {
				    if (eltadorService.getLoged().hasRole("admin") || eltadorService.getLoged().hasRole("declarant") || eltadorService.getLoged().hasRole("sadmin") ) {
				    	return "redirect:/Declaration/"+dossier.getId()+"/add";
				    }
				    } else {
				    	return "reconnaissement";
				    }
			 }else 
				 model.addAttribute("errorMessage", "Echèc de l'enregistrement de la reconnaissance");
        } catch (Exception e) {
        	e.printStackTrace();
			model.addAttribute("errorMessage", "Echèc, veuillez recommencer !");
		}
		return "reconnaissement";
	}
	
	/**
	 * Gathers the client, bill of lading, stopover and tally data of one file into a single edit
	 * form. Each block is copied only when present, and a missing file leaves the form null.
	 */
	@Secured({"ROLE_admin","ROLE_ouvreur"})
	@GetMapping("/{dossierId}/update")
	public String updateDossier(@PathVariable(name = "dossierId") Long dossierId,Model model) {
		UpdateDossierForm dossierForm=null;
		try {
			Dossier dossier=dossierRepository.getOne(dossierId);
			if(dossier!=null) {
				dossierForm=new UpdateDossierForm();
				 dossierForm.setId(dossier.getId());
				 dossierForm.setNum(dossier.getNum());
				 if(dossier.getClient()!=null) {
				 dossierForm.setCodeClient(dossier.getClient().getCode());
				 dossierForm.setNomClient(dossier.getClient().getNomComplet());
				 }
				 dossierForm.setExpeditor(dossier.getExpediteur());
				 dossierForm.setDestinator(dossier.getDestinataire());
				 dossierForm.setDateEta(dossier.getDateETA());
				 
				 
				 if(dossier.getConnaissement()!=null) {
				 dossierForm.setNumBl(dossier.getConnaissement().getNumBl());
				 dossierForm.setDateBl(dossier.getConnaissement().getDateBl());
				 dossierForm.setProvenance(dossier.getConnaissement().getProvenance());
				 dossierForm.setNbColis(dossier.getConnaissement().getNombreColis());
				 dossierForm.setNatureColis(dossier.getConnaissement().getNature());
				 dossierForm.setUnitePoidsColis(dossier.getConnaissement().getUnitePoids());
				 dossierForm.setUniteVolumeColis(dossier.getConnaissement().getUniteVolume());
				 dossierForm.setPoidsColis(dossier.getConnaissement().getPoids());
				 dossierForm.setVolumeColis(dossier.getConnaissement().getVolume());
				 dossierForm.setConteneurComplet(dossier.getConnaissement().isConteneurComplet());
				 dossierForm.setFretAdestination(dossier.getConnaissement().isFretAdestination());
				 dossierForm.setMontantFret(dossier.getConnaissement().getMontantFret());
				 }
             
				// withEscale tells the view whether the stopover fields below were filled from a
				// real stopover.
				dossierForm.setWithEscale(dossier.getEscale() != null);
				if (dossier.getEscale() != null) {
					dossierForm.setNavire(dossier.getEscale().getNavire());
					dossierForm.setConsignataire(dossier.getEscale().getConsignataire());
					dossierForm.setAcconier(dossier.getEscale().getAcconier());
					dossierForm.setNumVoyage(dossier.getEscale().getNumVoyage());
					dossierForm.setDateEscaleEta(dossier.getEscale().getDateEta());
					dossierForm.setDateEscaleArrive(dossier.getEscale().getDateArrive());
				}
				 
				 if(dossier.getReconnaissement()!=null) {
					 dossierForm.setDateEcor(dossier.getReconnaissement().getDateEcor());
					 dossierForm.setResponsableEcore(dossier.getReconnaissement().getResponsableEcor());
					 dossierForm.setMagasin(dossier.getReconnaissement().getMagasin());
					 dossierForm.setLitige(dossier.getReconnaissement().getLitigeEcor());
					 dossierForm.setNbColisIntacts(dossier.getReconnaissement().getNombreColisIntacts());
					 dossierForm.setPoidsColisIntacts(dossier.getReconnaissement().getPoidsColisIntacts());
					 dossierForm.setVolumeColisIntacts(dossier.getReconnaissement().getVolumeColisIntacts());
					 dossierForm.setNbColisEnAvarie(dossier.getReconnaissement().getNombreColisEnAvarie());
					 dossierForm.setNbColisManquants(dossier.getReconnaissement().getNombreColisManquants());
					 dossierForm.setPoidsColisManquants(dossier.getReconnaissement().getPoidsColisManquants());
					 dossierForm.setVolumeColisManquant(dossier.getReconnaissement().getVolumeColisManquants());
					 dossierForm.setDateMagasinage(dossier.getReconnaissement().getDateMagasinage());
					 dossierForm.setDateMiseEnDepot(dossier.getReconnaissement().getDateMisEendepotDouane());
					 dossierForm.setObservation(dossier.getReconnaissement().getObservation());
				 }
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		model.addAttribute("dossierForm",dossierForm);
		return "edit_dossier";
	}
	
	/**
	 * Admin-only follow-up list: files whose archive flag is false, paged with default size 10. A
	 * failed query leaves the model value null.
	 */
	@Secured("ROLE_admin")
	@GetMapping("/suivie")
	public String suivieDossier(@RequestParam(name = "p", defaultValue = "0") int page,
			@RequestParam(name = "size", defaultValue = "10") int size, Model model) {
		Page<Dossier> dossiers=null;
		try {
			dossiers=dossierRepository.findByArchive(false, new PageRequest(page, size));
		} catch (Exception e) {
			e.printStackTrace();
		}
		model.addAttribute("dossiers", dossiers);
		return "suivie";
	}
	
	/**
	 * Same paging as the follow-up list but with the archive flag true, so each file appears in
	 * exactly one of the two lists.
	 */
	@Secured("ROLE_admin")
	@GetMapping("/archive")
	public String archiveDossier(@RequestParam(name = "p", defaultValue = "0") int page,
			@RequestParam(name = "size", defaultValue = "10") int size, Model model) {
		Page<Dossier> dossiers=null;
		try {
			dossiers=dossierRepository.findByArchive(true, new PageRequest(page, size));
		} catch (Exception e) {
			e.printStackTrace();
		}
		model.addAttribute("dossiers", dossiers);
		return "archive";
	}

}
