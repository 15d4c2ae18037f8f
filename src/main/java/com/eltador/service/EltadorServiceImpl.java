/*
 * Provides shared services built on Spring Data repositories and the Spring Security context:
 * finding the logged-in user, building the next dossier number for a dossier type, and writing or
 * purging history records. storeHistory uses getLoged for the user and the injected request for
 * the client IP. Every method catches exceptions and prints the stack trace. It then returns null
 * or does nothing, so callers see a failure only as a null result or a missing record.
 */
package com.eltador.service;

import com.eltador.dao.DossierRepository;
import com.eltador.dao.HistoryRepository;
import com.eltador.dao.TypeDossierReository;
import com.eltador.dao.UserRepository;
import com.eltador.model.Dossier;
import com.eltador.model.History;
import com.eltador.model.TypeDossier;
import com.eltador.model.User;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
public class EltadorServiceImpl implements EltadorService {

    @Autowired
    UserRepository userRepository;

    @Autowired
    DossierRepository dossierRepository;

    @Autowired
    TypeDossierReository typeDossierRepository;

    @Autowired
    HistoryRepository historyRepository;

    @Autowired
    HttpServletRequest request;

    @Override
    public User getLoged() {

        // With no authentication in the context, getName throws, and the catch makes the method
        // return null, as it does for any lookup failure.
        try {
            String username = SecurityContextHolder.getContext().getAuthentication().getName();

            return userRepository.findByUsername(username);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public String generateNumDossierDesignationCode(String designationCode) {
        String dossierNum = null;
        Calendar calendar = Calendar.getInstance();
        String year = calendar.get(Calendar.YEAR) + "";
        // Keeps the last two digits of the year, for example 2024 becomes "24".
        year = year.substring(year.length() - 2, year.length());
        String dossierYear = "";

        try {
            TypeDossier typeDossier = typeDossierRepository.findByDesignationCode(designationCode);

            // An unknown designation code makes this dereference throw, and the outer catch leaves
            // dossierNum null.
            System.err.println("code designation " + typeDossier.getDesignationCode());

            if (typeDossier != null) {
                if (typeDossier.getDesignationCode() != null) {
                    Dossier d = null;

                    try {
                        // A failed lookup is swallowed and leaves d null, so numbering starts
                        // again at 001.
                        d = dossierRepository.findTop1ByTypeDossierOrderByIdDesc(typeDossier);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (d == null) {
                        dossierNum = year + typeDossier.getDesignationCode() + "001";
                        dossierYear = year;
                    } else {
                        // The first two characters of the latest number are taken as its year.
                        dossierYear = d.getNum().substring(0, 2);

                        // Skips the year plus trimmed code prefix to reach the counter digits.
                        String intNumStr = d.getNum().substring(((dossierYear + d.getTypeDossier().getDesignationCode()).trim().length()), d.getNum().length()).trim();
                        if (intNumStr.toLowerCase().startsWith("0")) {
                            intNumStr = intNumStr.substring(intNumStr.indexOf("0") + 1, intNumStr.length());
                        }
                        if (intNumStr.toLowerCase().startsWith("00")) {
                            intNumStr = intNumStr.substring(intNumStr.indexOf("00") + 1, intNumStr.length());
                        }

                        int intNum = Integer.valueOf(intNumStr);

                        if (++intNum >= 10) {
                            if (intNum < 100) {
                                dossierNum = dossierYear + typeDossier.getDesignationCode() + "0" + intNum;
                            } else {
                                dossierNum = dossierYear + typeDossier.getDesignationCode() + intNum;
                            }
                        } else {
                            dossierNum = dossierYear + typeDossier.getDesignationCode() + "00" + intNum;
                        }
                    }

                    // If the latest dossier belongs to an earlier year, the counter restarts at
                    // 001 under the current year. For example, last "24IM057" in 2025 gives
                    // "25IM001".
                    if (!year.trim().toLowerCase().equals(dossierYear.trim().toLowerCase())) {
                        dossierNum = year + typeDossier.getDesignationCode() + "001";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dossierNum;
    }

    @Override
    public void storeHistory(String event, String link) {

        try {

            History history = new History();

            history.setEvent(event);
            history.setLink(link);
            // This is null when nobody is authenticated, because getLoged returns null then.
            history.setUser(this.getLoged());
            history.setStartTime(new Date());
            // The request is the one currently being handled, so this records that caller's
            // address.
            history.setIp(request.getRemoteAddr());

            historyRepository.save(history);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteExpiredHistories() {

        try {

            Date currentDate = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);
            // The cutoff is one calendar month before now, for example 15 March gives 15 February.
            // Matching records are then deleted one by one.
            cal.add(Calendar.MONTH, -1);
            List<History> expiredHistories = historyRepository.getExpiredHistory(cal.getTime());


            for (History history : expiredHistories) {
                historyRepository.delete(history);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
