/*
 * Seeds local storage with two sample incident reports. For each, it builds an Incident with
 * title, description, location name, coordinates and the current date, wraps it in a ReportEntity
 * marked REPORT_TYPE_MYREPORT, and passes it to AddReportModel.addPendingReport with a one-element
 * category list. One model instance and one category Vector serve both inserts, so the vector is
 * emptied in between. A failed insert is not retried; the outcome only decides whether a success
 * line is logged.
 */
package com.norvavo.pleasefix.util;

import android.content.Context;
import android.util.Log;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.entities.ReportEntity;
import com.norvavo.pleasefix.models.AddReportModel;
import com.nordevia.java.sdk.api.Incident;

import java.util.Date;
import java.util.Vector;

public class DummyIncident{

	private static boolean isDummyRequired = true;
	
	public static void insertDummyIncidents(Context context) {

		Preferences.loadSettings(context);		
		Log.i("DummyIncident", "=======================  Preparing to insert dummy incidents   ====================================");
		
		// Ready to insert dummy incidents
		
		ReportEntity reportEntity = new ReportEntity();
		Incident incident = new Incident();
		incident.setTitle("Road Potholes");
		incident.setDescription("Many unfortunate events have been occured due to potholes. To fix, this issue is mandatory for the safety of travellers.");
		incident.setMode(0);
		// Only the first sample sets the active flag; the second keeps whatever default Incident
		// starts with.
		incident.setActive(1);
		incident.setLocationName("South Extension I, New Delhi, Delhi.");
		incident.setVerified(1);
		incident.setLongitude(77.20889);
		incident.setLatitude(28.61389);
		incident.setDate(new Date());
		reportEntity.setIncident(incident);
		// Both sample reports are stored with pending value REPORT_TYPE_MYREPORT.
		reportEntity.setPending(Constants.REPORT_TYPE_MYREPORT);
		
		AddReportModel addreport = new AddReportModel();
		Vector<Integer> categories = new Vector<Integer>();
		categories.add(2);
		// The boolean result only controls the log line below; the second insert runs whether or
		// not this one succeeded.
		boolean isAdded = addreport.addPendingReport(reportEntity, categories, null, null, null);
		if (isAdded) {
			Log.i("DummyIncident", "=======================  Add Report Successfully   ====================================");
		}
		
		// Without this, the second report would be stored with categories 2 and 8 instead of 8
		// alone.
		categories.removeAllElements();
		
		// Dummy data two
		ReportEntity reportEntity1 = new ReportEntity();
		Incident incident1 = new Incident();
		incident1.setTitle("Mosquito breading");
		incident1.setDescription("Due to water logging, reported malaria is spreading at the nearby area. On urgent basis, drains must be cleaned .......");
		incident1.setMode(0);
		incident1.setLocationName("Old Delhi Railway Station, Mori Gate, New Delhi, Delhi");
		incident1.setVerified(1);
		incident1.setLongitude(77.22770);
		incident1.setLatitude(28.66100);
		incident1.setDate(new Date());
		reportEntity1.setIncident(incident1);
		reportEntity1.setPending(Constants.REPORT_TYPE_MYREPORT);
		
		categories.add(8);
		isAdded = addreport.addPendingReport(reportEntity1, categories, null, null, null);
		if (isAdded) {
			Log.i("DummyIncident", "=======================  Add Report Successfully   ====================================");
		}
		
		// Finished dummy data
		Log.i("DummyIncident", "=======================  finished to insert dummy incidents   ====================================");
		
	}
}
