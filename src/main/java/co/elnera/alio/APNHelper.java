/*
 * Maps a carrier code to that carrier's MMS center URL and port. The result is a list with at most
 * one entry. Any code other than 1, 2 or 3 gives an empty list, so callers must check for
 * emptiness before reading the first element.
 */
package co.elnera.alio;

import java.util.ArrayList;
import java.util.List;

// 통신사별 MMS APN (1: SK, 2: KT, 3: LG)
public class APNHelper {

	public class APN {
		public String MMSCenterUrl = "";
		/**
		 * No branch sets this field, so it stays empty for every code.
		 */
		public String MMSProxy = "";
		public String MMSPort = "";
	}

	public List<APN> getMMSApns(int netWorkCheck) {
		List<APN> results = new ArrayList<APN>();
		APN apn = new APN();
		if (netWorkCheck == 1) {
			apn.MMSCenterUrl = "http://mms.sk.example:9082/oma_mms";
			apn.MMSPort = "9082";
		} else if (netWorkCheck == 2) {
			apn.MMSCenterUrl = "http://mmsc.kt.example:9082/mms";
			apn.MMSPort = "9082";
		} else if (netWorkCheck == 3) {
			apn.MMSCenterUrl = "http://mms.lg.example:9084/mms";
			apn.MMSPort = "9084";
		} else {
			return results;
		}
		results.add(apn);
		return results;
	}
}
