/*
 * Serves JSON endpoints under /Dossier that page through dossiers, search them, and change their
 * validation, archive and note fields. Each of the four list endpoints turns the short type code
 * into two slugs and loads the matching TypeDossier rows. It then calls either a search query
 * chosen by the searchRub column or a default listing, and DossierRepository answers with a Page.
 * The three update endpoints load a dossier, change one field, save it and record a French history
 * entry through EltadorService. changeValidateValue also stores the dossier id in the HTTP
 * session, and the session-based findDossierForDetail reads it back later.
 */
package com.eltador.controller;

import com.eltador.dao.DossierRepository;
import com.eltador.dao.TypeDossierReository;
import com.eltador.model.Dossier;
import com.eltador.model.TypeDossier;
import com.eltador.service.EltadorService;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/Dossier")
public class DossierCtrl {
    
    @Autowired
    DossierRepository dossierRepository;
    
    @Autowired
    EltadorService eltadorService;
    
    @Autowired
    TypeDossierReository typeDossierReository;
    
    //1.program for acces dossier list with json format
    @GetMapping("/listJson")
    @ResponseBody
    public Page<Dossier> listeDossier(@RequestParam(name="p", defaultValue = "0") int page,
          @RequestParam(name="size", defaultValue = "10") int size,
          @RequestParam(name = "searchRub", defaultValue = "") String searchRub,
          @RequestParam(name = "searchVal", defaultValue = "") String searchVal,
          @RequestParam(name="type", defaultValue = "m") String type) {
        // Stays null if anything in the try block throws, in which case the endpoint answers with
        // null rather than a page.
        Page<Dossier> dossiers = null;
        
        // Falls back to the m code when no type value is bound, so the slugs below do not become
        // inull and enull.
        type = (type == null) ? "m" : type;
        
        // import and export slugs of the requested type
        List<String> typeDossiersSlugs = new ArrayList<String>();
        // With the default type m this yields the list [im, em]. The query compares the slugs
        // ignoring case, so a type of M matches the same rows.
        typeDossiersSlugs.add("i"+type);typeDossiersSlugs.add("e"+type);

        try {
            List<TypeDossier> typeDossiers = typeDossierReository.findBySlugIgnoreCaseIn(typeDossiersSlugs);
            // When neither slug matches a stored type, the filter widens to every TypeDossier, so
            // an unknown type code lists dossiers of all types instead of an empty page.
            if(typeDossiers == null || typeDossiers.isEmpty()) {
                typeDossiers = typeDossierReository.findAll();
            }
                
            // Writes each resolved slug to standard error; the output has no effect on the query.
            typeDossiers.forEach(t-> {
                System.err.println(t.getSlug());
            });
            // A search runs only when both the column and the value are non-empty; if either is
            // missing, the unfiltered listing in the else branch is used.
            if( !searchRub.equals("") && !searchVal.equals("") ) { 
                // The column name is compared in lower case, so Client or NUMBL select the same
                // query as client or numbl.
                if(searchRub.toLowerCase().equals("client")) {
                   
                    // The value is wrapped in % wildcards for a contains-style match: searching
                    // 123 sends %123%, which also matches A1234.
                    dossiers = dossierRepository.searchByNomClientOrCode("%"+searchVal+"%",typeDossiers, PageRequest.of(page, size));
                    
                } else if(searchRub.toLowerCase().equals("numbl")) {
                    
                    dossiers = dossierRepository.searchByNumBL("%"+searchVal+"%",typeDossiers, PageRequest.of(page, size));
                
                } else if(searchRub.toLowerCase().equals("navire")) {
                    
                    dossiers = dossierRepository.searchByNavireOrNumVoyageOrCompagnieOrVol("%"+searchVal+"%",typeDossiers, PageRequest.of(page, size));
                
                } else if(searchRub.toLowerCase().equals("declaration")) {
                    
                    dossiers = dossierRepository.searchByNumDeclaration("%"+searchVal+"%",typeDossiers, PageRequest.of(page, size));
                    
                } else {
                    
                    // Any column name other than the four recognised ones falls back to a search
                    // on the dossier number.
                    dossiers = dossierRepository.searchByNum("%"+searchVal+"%",typeDossiers, PageRequest.of(page, size));
                }
            } else {
                // Without a search, the list holds only dossiers whose valide flag is false,
                // restricted to the resolved types.
                dossiers = dossierRepository.findByValideAndTypeDossierIn(false,typeDossiers,PageRequest.of(page,size));
            } 
        } catch(Exception e) {
            // Any failure is only printed, and the method then returns the still-null page. This
            // includes PageRequest.of rejecting a negative page or a size below 1.
            e.printStackTrace();
        }
        return dossiers;
    }
    
    //2.get dossier used for show dossier details 
    @GetMapping("/findDossierForDetail")
    @ResponseBody
    public Dossier findDossierForDetail(@RequestParam("dossierId") Long dossierId) {
        // The dossier id comes from the required dossierId parameter; a failure during the lookup
        // is printed and null is returned.
        Dossier dossier = null;
        try {
            dossier = this.dossierRepository.getOne(dossierId);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return dossier;
    }
    
    //3.get dossier from session by using dossierForDetaillId
    @GetMapping("/findDossierForDetailInSession")
    @ResponseBody
    public Dossier findDossierForDetail(HttpSession session) {
        Dossier dossier = null;
        try {
            // Reads the id that changeValidateValue stored under dossierForDetaillId. Until that
            // has run in the same session, the endpoint returns null.
            if(session.getAttribute("dossierForDetaillId") != null) {
                // The attribute must hold a Long; any other type makes the cast throw, which is
                // caught and yields null.
                Long dossierId = (Long) session.getAttribute("dossierForDetaillId");
                dossier = this.dossierRepository.getOne(dossierId);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return dossier;
    }
    
    //4.program for changing the state of dossier validate with TRUE or FALSE 
    @PostMapping("/changeValidateValue")
    @ResponseBody
    public boolean changeValidateValue(Long dossierId, boolean status, HttpSession session) {
        // dossierId and status carry no @RequestParam, so Spring binds them from request
        // parameters of the same names.
        try {
            
           Dossier dossier = dossierRepository.getOne(dossierId);
            
            if(dossier == null)
                return false;

                    // Overwrites the validation flag with the given value, so the same endpoint
                    // both validates and unvalidates.
                    dossier.setValide(status);
                    
                    if(dossierRepository.save(dossier) != null) {
                        // The id is stored in the session only after a successful save, which lets
                        // findDossierForDetailInSession reopen this dossier.
                        session.setAttribute("dossierForDetaillId", dossier.getId());
                        // The history message depends on the new status, and both versions link to
                        // /Dossier/suivie. Validating dossier 42 records Validation du dossier n°
                        // 42, and unvalidating it records Non validation du dossier n° 42.
                        if(status)
                            eltadorService.storeHistory("Validation du dossier n° "+dossier.getId(), "/Dossier/suivie");
                        else 
                            eltadorService.storeHistory("Non validation du dossier n° "+dossier.getId(), "/Dossier/suivie");
                        return true;
                    }                    
                
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        // Reached when save returns null or any step throws.
        return false;
    }
    
    
    //5.program for access dossiers list without reconnaissement with json format
    @GetMapping("/listDossierWithOutReconnaissementJson")
    @ResponseBody
    public Page<Dossier> listeDossierWithOutConnaissement(@RequestParam(name="p", defaultValue = "0") int page,
          @RequestParam(name="size", defaultValue = "10") int size,
          @RequestParam(name = "searchRub", defaultValue = "") String searchRub,
          @RequestParam(name = "searchVal", defaultValue = "") String searchVal,
          @RequestParam(name="type", defaultValue = "m") String type) {
        Page<Dossier> dossiers = null;
        
        type = (type == null) ? "m" : type;
        
        List<String> typeDossiersSlugs = new ArrayList<>();
        typeDossiersSlugs.add("i"+type);typeDossiersSlugs.add("e"+type);
        try {
            // Types are resolved and searches dispatched exactly as in listeDossier, but every
            // query here is a WithOutReconnaissement variant of the repository.
            List<TypeDossier> typeDossiers = typeDossierReository.findBySlugIgnoreCaseIn(typeDossiersSlugs);
            if(typeDossiers == null || typeDossiers.isEmpty())
                typeDossiers = typeDossierReository.findAll();
            typeDossiers.forEach(t-> System.err.println(t.getSlug()));
            if( !searchRub.equals("") && !searchVal.equals("") ) { 
                if(searchRub.toLowerCase().equals("client")) {
                    
                    dossiers = dossierRepository.searchWithOutReconnaissementByNomClientOrCode("%"+searchVal+"%",typeDossiers, PageRequest.of(page, size));
                    
                } else if(searchRub.toLowerCase().equals("numbl")) {
                    
                    dossiers = dossierRepository.searchWithOutReconnaissementByNumBL("%"+searchVal+"%",typeDossiers, PageRequest.of(page, size));
                
                } else if(searchRub.toLowerCase().equals("navire")) {
                    
                    dossiers = dossierRepository.searchWithOutReconnaissementByNavireOrNumVoyageOrCompagnieOrVol("%"+searchVal+"%",typeDossiers, PageRequest.of(page, size));
                
                } else if(searchRub.toLowerCase().equals("declaration")) {
                    
                    dossiers = dossierRepository.searchWithOutReconnaissementByNumDeclaration("%"+searchVal+"%",typeDossiers, PageRequest.of(page, size));
                    
                } else {
                    
                    dossiers = dossierRepository.searchWithOutReconnaissementByNum("%"+searchVal+"%",typeDossiers, PageRequest.of(page, size));
                }
            } else  {
                // Without a search, the default listing is getWithOutReconnaissement over the
                // resolved types; unlike listeDossier, it passes no valide flag.
                dossiers = dossierRepository.getWithOutReconnaissement(typeDossiers,PageRequest.of(page,size));
                
            } 
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Prints the number of each dossier on the returned page to standard output before
        // responding.
        dossiers.getContent().forEach(d -> System.out.println(d.getNum()));
        System.out.println("y a quoi ?");
        return dossiers;
    }
    
    //5.program for edit note of each dossier
    @PostMapping("/saveNote")
    @ResponseBody
    public boolean saveNote(@RequestParam("dossierId") Long dossierId, @RequestParam("note") String note) {
        try {
            // The note is replaced in full with the posted text, so an empty string clears it.
            Dossier dossier = dossierRepository.getOne(dossierId);
            if(dossier == null)
               return false;
            
            dossier.setNote(note);
            // A null from save counts as failure. Otherwise a history entry naming the dossier id
            // is recorded before returning true.
            if(dossierRepository.save(dossier) == null)
                return false;
            else {
               eltadorService.storeHistory("Edition d'une note du dossier n° "+dossier.getId(), "/Dossier/suivie");
                return true;
            }    
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    //6.Program for access dossiers list in suivie with json format
    @GetMapping("/suivieJson")
    @ResponseBody
    public Page<Dossier> suivieDossier(@RequestParam(name="p", defaultValue = "0") int page,
          @RequestParam(name="size", defaultValue = "10") int size, 
          @RequestParam(name = "searchRub", defaultValue = "") String searchRub,
          @RequestParam(name = "searchVal", defaultValue = "") String searchVal,
          @RequestParam(name="type", defaultValue = "m") String type) {
        Page<Dossier> dossiers = null;
        type = (type == null) ? "m" : type;
        
        List<String> typeDossiersSlugs = new ArrayList<>();
        typeDossiersSlugs.add("i"+type);typeDossiersSlugs.add("e"+type);
        try {
            // Type resolution matches the other list endpoints; the searches use the
            // searchDossiers variants.
            List<TypeDossier> typeDossiers = typeDossierReository.findBySlugIgnoreCaseIn(typeDossiersSlugs);
            if(typeDossiers == null || typeDossiers.isEmpty())
                typeDossiers = typeDossierReository.findAll();
            typeDossiers.forEach(t-> System.err.println(t.getSlug()));
            if( !searchRub.equals("") && !searchVal.equals("") ) { 
                if(searchRub.toLowerCase().equals("client")) {
                    dossiers = dossierRepository.searchDossiersByNomClientOrCode("%"+searchVal+"%",typeDossiers, PageRequest.of(page, size));
                } else if(searchRub.toLowerCase().equals("numbl")) {
                    dossiers = dossierRepository.searchDossiersByNumBL("%"+searchVal+"%",typeDossiers, PageRequest.of(page, size));
                } else if(searchRub.toLowerCase().equals("navire")) {
                    dossiers = dossierRepository.searchDossiersByNavireOrNumVoyageOrCompagnieOrVol("%"+searchVal+"%",typeDossiers, PageRequest.of(page, size));
                } else if(searchRub.toLowerCase().equals("declaration")) {
                    dossiers = dossierRepository.searchDossiersByNumDeclaration("%"+searchVal+"%",typeDossiers, PageRequest.of(page, size));
                } else {
                    dossiers = dossierRepository.searchDossiersByNum("%"+searchVal+"%",typeDossiers, PageRequest.of(page, size));
                }
            } else {
                // The default follow-up list shows dossiers whose archive flag is false, whatever
                // their valide state.
                dossiers = dossierRepository.findByArchiveAndTypeDossierIn(false,typeDossiers,PageRequest.of(page,size));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return dossiers;
    }
    
    //7.Program for saving state of archive
    @PostMapping("/archiveJson")
    @ResponseBody
    public boolean changeEtatArchive(@RequestParam("dossierId") Long dossierId, @RequestParam("etat") boolean etat) {
        try {
            // Any exception while loading, updating or saving is printed and reported as false.
            Dossier dossier = dossierRepository.getOne(dossierId);
            
            // The etat parameter sets the archive flag directly. True moves the dossier out of the
            // suivieJson listing into the getListArchivesJson listing, and false moves it back.
            dossier.setArchive(etat);
            if(dossierRepository.save(dossier) == null)
                return false;
            
            // The recorded link follows the direction: archiving points to /Dossier/archive,
            // unarchiving to /Dossier/suivie.
            if(etat)
                eltadorService.storeHistory("Archivage du dossier n° "+dossier.getId(), "/Dossier/archive");
            else 
                eltadorService.storeHistory("Désarchivage du dossier n° "+dossier.getId(), "/Dossier/suivie");
            
            return true;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    //8.program for access archive dossier list with json format
    @GetMapping("/getListArchivesJson")
    @ResponseBody
    public Page<Dossier> archiveDossier(@RequestParam(name="p", defaultValue = "0") int page,
          @RequestParam(name="size", defaultValue = "10") int size, 
          @RequestParam(name = "searchRub", defaultValue = "") String searchRub,
          @RequestParam(name = "searchVal", defaultValue = "") String searchVal,
          @RequestParam(name="type", defaultValue = "m") String type) {
        Page<Dossier> dossiers = null;
        type = (type == null) ? "m" : type;
        
        List<String> typeDossiersSlugs = new ArrayList<>();
        typeDossiersSlugs.add("i"+type);typeDossiersSlugs.add("e"+type);
        
        try {
            // Type resolution matches the other list endpoints; the searches use the
            // searchArchives variants.
            List<TypeDossier> typeDossiers = typeDossierReository.findBySlugIgnoreCaseIn(typeDossiersSlugs);
            if(typeDossiers == null || typeDossiers.isEmpty())
                typeDossiers = typeDossierReository.findAll();
            
            typeDossiers.forEach(t-> System.err.println(t.getSlug()));
            if( !searchRub.equals("") && !searchVal.equals("") ) { 
                if(searchRub.toLowerCase().equals("client")) {
                    dossiers = dossierRepository.searchArchivesByNomClientOrCode("%"+searchVal+"%",typeDossiers, PageRequest.of(page, size));
                } else if(searchRub.toLowerCase().equals("numbl")) {
                    dossiers = dossierRepository.searchArchivesByNumBL("%"+searchVal+"%",typeDossiers, PageRequest.of(page, size));
                } else if(searchRub.toLowerCase().equals("navire")) {
                    dossiers = dossierRepository.searchArchivesByNavireOrNumVoyageOrCompagnieOrVol("%"+searchVal+"%",typeDossiers, PageRequest.of(page, size));
                } else if(searchRub.toLowerCase().equals("declaration")) {
                    dossiers = dossierRepository.searchArchivesByNumDeclaration("%"+searchVal+"%",typeDossiers, PageRequest.of(page, size));
                } else {
                    dossiers = dossierRepository.searchArchivesByNum("%"+searchVal+"%",typeDossiers, PageRequest.of(page, size));
                }
            } else {
                // Without a search, only dossiers whose archive flag is true are listed, the
                // mirror of the suivieJson default.
                dossiers = dossierRepository.findByArchiveAndTypeDossierIn(true,typeDossiers,PageRequest.of(page,size));
            } 
        } catch(Exception e) {
            e.printStackTrace();
        }
        return dossiers;
    }
}
