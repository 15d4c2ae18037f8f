/*
 * Serves the admin history page and JSON endpoints over HistoryRepository. These return paged
 * lists filtered by the seen flag and optionally by a date range, mark one or all entries as seen,
 * and delete one entry. Opening the page first asks EltadorService to delete expired histories.
 */
package com.eltador.controller;

import com.eltador.dao.HistoryRepository;
import com.eltador.model.History;
import com.eltador.service.EltadorService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/History")
public class HistoryController {
    
    @Autowired
    HistoryRepository historyRepository;
    
    @Autowired
    EltadorService eltadorService;
    
    @Secured("ROLE_admin")
    @GetMapping("/")
    public String history() {
        // Expired entries are purged on each visit, before the view name is returned.
        eltadorService.deleteExpiredHistories();
        return "history";
    }
    
    @GetMapping("/getHistoriesJson")
    @ResponseBody
    public Page<History> getHistoriesJson(@RequestParam(name = "seen", defaultValue = "false") boolean seen,
              @RequestParam(name = "page", defaultValue = "0") int page,
              @RequestParam(name = "size", defaultValue = "20") int size) {
        try {
            // Returns unseen entries by default. Failures are rethrown as IllegalStateException
            // instead of producing null, including PageRequest rejecting a negative page or a size
            // below 1.
            return this.historyRepository.findBySeen(seen, new PageRequest(page, size));
        } catch(Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }
    
    @GetMapping("/getHistoriesBetweenDatesJson")
    @ResponseBody
    public Page<History> getHistoriesBetweenDatesJson(@RequestParam(name = "seen", defaultValue = "false") boolean seen,
              @RequestParam(name = "page", defaultValue = "0") int page,
              @RequestParam(name = "size", defaultValue = "20") int size,
              @RequestParam(name = "firstDate") Date firstDate,
              @RequestParam(name = "lastDate") Date lastDate) {
        try {
            // firstDate and lastDate are required; a failure inside the query is printed and null
            // is returned.
            return this.historyRepository.getBySeenAndBetweenDates(seen, firstDate, lastDate, new PageRequest(page, size));
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    @PostMapping("/setSeenJson")
    @ResponseBody
    public boolean setSeenJson(@RequestParam(name = "historyId", defaultValue = "0") Long historyId) {
        try {
            // A positive id marks that one entry; the default 0, or any id below 1, marks every
            // entry as seen.
            if(historyId > 0) {
                History history = this.historyRepository.getOne(historyId);
                if(history != null) {
                    history.setSeen(true);
                    this.historyRepository.save(history);
                }
            } else {
                // no id given: mark every history as seen
                List<History> histories = this.historyRepository.findAll();
                // Each entry is saved on its own, one repository call per history.
                for(History history : histories) {
                    history.setSeen(true);
                    this.historyRepository.save(history);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            // The result is false only when an exception is thrown.
            return false;
        }
        return true;
    }
    
    @PostMapping("/deleteSeenHistory")
    @ResponseBody
    public boolean deleteSeenHistory(@RequestParam(name = "historyId", defaultValue = "0") Long historyId) {
        try {
            if(historyId > 0) {
                History history = this.historyRepository.getOne(historyId);
                if(history != null) {
                    // The entry is marked seen just before it is deleted.
                    history.setSeen(true);
                    this.historyRepository.delete(history);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // The result is true in every case, including an id below 1 or a printed exception, so it
        // does not signal whether a deletion happened.
        return true;
    }
}
