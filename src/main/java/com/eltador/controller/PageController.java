/*
 * Serves the home page, the 403 and error views, and chart-shaped JSON of container totals per
 * vessel name. The home page asks EltadorService for the logged user to set the isAdmin flag for
 * the index template.
 */
package com.eltador.controller;

import com.eltador.dao.DossierRepository;
import com.eltador.model.User;
import com.eltador.service.EltadorService;
import com.eltador.util.ArmatorStat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class PageController {
	@Autowired
	DossierRepository dossierRepository;

	@Autowired
	EltadorService eltadorService;
	
	@GetMapping(value ="/")
	public String index(Model model) {
		// isAdmin is true for the admin or sadmin role. If getLoged returns null or throws, the
		// exception is caught and isAdmin stays false.
		boolean isAdmin = false;
		try {
			User loged = eltadorService.getLoged();
			if(loged.hasRole("admin") || loged.hasRole("sadmin")) {
				isAdmin = true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		model.addAttribute("isAdmin", isAdmin);
		return "index"; 
	}
	
	// Any method: a refused form post is forwarded here as a POST.
	@RequestMapping(value = "/403")
	public String error403() {
		return "error/403";
	}

	@GetMapping(value = "/error")
	public String error() {
		return "error";
	}
	
	/*-------------------------------------AJAX-----------------------------------------------*/
	@Secured({"ROLE_admin","ROLE_sadmin"})
	@GetMapping(value = "/getarmatorStats")
	@ResponseBody Map<String, Object> getArmatorStats() {
		// Returns labels, data, backgroundColor and borderColor lists of equal length, one entry
		// per vessel name. If the query fails, the map comes back with no keys at all.
		Map<String, Object> datas = new HashMap<>();
		Map<String, Long> formattedDatas = new HashMap<>();
		try {
			List<ArmatorStat> armatorsStats = dossierRepository.getStaticByArmateur();
			for (ArmatorStat stat : armatorsStats) {
				// Totals are summed per trimmed vessel name, so entries "ALPHA " with 3 and
				// "ALPHA" with 5 give one label worth 8.
				if(null != formattedDatas.get(stat.getNavire().trim()))
				   formattedDatas.put(stat.getNavire().trim(), formattedDatas.get(stat.getNavire().trim()) + stat.getTotalConteneur());
				else {
				   formattedDatas.put(stat.getNavire().trim(), stat.getTotalConteneur());
				}
			}
			
			List<String> labels = new ArrayList<>();
			List<Long> dataSets = new ArrayList<>();
			List<String> backgroundColor = new ArrayList<>();
			List<String> borderColor= new ArrayList<>();
			Random rand = new Random();
			String mainColor = "red";
			int red = 20;
			int green= 50;
			int blue = 50; 
			int bred = 50;
			int bgreen= 5;
			int bblue = 5;
			// Labels follow HashMap iteration order, not any sort. The data and colors stay
			// aligned because all four lists grow in the same loop.
			for (Map.Entry<String, Long> entry : formattedDatas.entrySet()) {
				labels.add(entry.getKey());
				dataSets.add(entry.getValue());
				// The dominant color channel cycles red, green, blue from one entry to the next.
				// On a red turn, red is random in 0..255, green is at most red, and blue is at
				// most green; for example, red 200 allows green 0..200.
				if(mainColor.equals("red")) {
					red = rand.nextInt(256);
					green = rand.nextInt(red + 1);
					blue = rand.nextInt(green + 1);
					bblue = blue + 1;
					bgreen +=3;
					mainColor = "green";
				}else if(mainColor.equals("green")) {
					green = rand.nextInt(256);
					red = rand.nextInt(green + 1);
					bblue = blue + 1;
					bred += 3;
					mainColor = "blue";
				}else {
					blue = rand.nextInt(256);
					red = rand.nextInt(blue + 1);
					green++;
					bblue = blue + red;
					bgreen++;
					bred++;
					mainColor = "red";
				}
				// The background uses alpha 0.3 and the border alpha 0.6. Border channels change
				// by small steps from the start values 50, 5, 5.
				backgroundColor.add("rgba("+red+","+green+","+blue+","+0.3+")");
				borderColor.add("rgba("+bred+","+bgreen+","+bblue+","+0.6+")");
			}
			datas.put("labels", labels);
			datas.put("data", dataSets);
			datas.put("backgroundColor", backgroundColor);
			datas.put("borderColor", borderColor);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}
}
