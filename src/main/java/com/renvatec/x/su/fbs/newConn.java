/*
 * Lets the user create, update and delete saved SMB share profiles stored through
 * ConnectionWizard, opening and closing it around each database use. onCreate reads the current
 * Wi-Fi SSID and DHCP address to prefill the form with the network name and the first three octets
 * of the local address. The spinner lists "New Profile" followed by stored Profid values;
 * selecting one loads that row into the fields and records its _id in edtNum for later updates.
 * Saving or deleting rebuilds the spinner, and saving also sets the static PCview.multiProf, which
 * decides whether noNTWK prompts the user.
 */
package com.renvatec.x.su.fbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class newConn extends Activity {
   
	WifiManager wifi;
	WifiInfo wifiInfo;
	DhcpInfo info;
	
	public List<String> savedProfiles;
	ConnectionWizard connLogger = new ConnectionWizard(this);
	private Spinner sharedProfiles;
	private EditText SSID;
	private EditText IPaddress;
	private EditText UID;
	private EditText PWD;
	private Button delete_add;
	private Button manual_add;
	private Button cancel_add;
    public ProgressDialog scanDialog;
    public ProgressDialog toggleDialog;
	private String ipParse = "";
	private String sSID = "";
	private String mHost = "";
	private String subnetUrl = "";
	private String dhcpInfo = "";
	private String sValue = "";
	/**
	 * Last octet of the device address taken from the DHCP info.
	 */
	public int sub0 = 0;
	/**
	 * _id of the profile last loaded by the spinner; AddConn's update path writes to this row.
	 */
	private String edtNum = "";
    private static final int NEW_EDIT = Menu.FIRST;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.new_connection);
        setTitle("New Shared Network Connection");
        savedProfiles = new ArrayList<String>();
        wifi = (WifiManager) this.getSystemService(WIFI_SERVICE);
        wifiInfo = wifi.getConnectionInfo();
        info = wifi.getDhcpInfo();
        sSID = wifiInfo.getSSID();
        dhcpInfo = info.toString();
        
        SSID = (EditText)findViewById(R.id.SSID);
        IPaddress = (EditText)findViewById(R.id.IPaddress);
        UID = (EditText)findViewById(R.id.UID);
        PWD = (EditText)findViewById(R.id.PWD);
        manual_add = (Button) this.findViewById(R.id.manual_add);
        manual_add.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AddConn();
			}

		});
        delete_add = (Button) this.findViewById(R.id.delete_add);
        delete_add.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				DelConn();
			}

		});
        cancel_add = (Button) this.findViewById(R.id.cancel_add);
        cancel_add.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}

		});
        sharedProfiles = (Spinner) findViewById(R.id.shared_host);
        sharedProfiles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View Sv, int position, long id) {
				// The selected view is a TextView because the adapter uses
				// android.R.layout.simple_spinner_item.
				TextView tx = (TextView) Sv;
				Log.i("\n\nid", String.valueOf(tx.getText()));
				sValue = String.valueOf(tx.getText());
				connLogger.open();
				Cursor curNum = connLogger.fetchProfiles(sValue);
				if(curNum.getCount() != 0 && !sValue.matches("New Profile")){
					SSID.setText(curNum.getString(curNum.getColumnIndexOrThrow("SSIDname")));
					IPaddress.setText(curNum.getString(curNum.getColumnIndexOrThrow("SSIDip"))
							.replace("smb://", "").replace("/", ""));
					UID.setText(curNum.getString(curNum.getColumnIndexOrThrow("SSIDid")));
					PWD.setText(curNum.getString(curNum.getColumnIndexOrThrow("SSIDpass")));
					edtNum = "" + curNum.getInt(curNum.getColumnIndexOrThrow("_id"));
				}else{
					// For "New Profile" or an unknown name, prefill with the current network's
					// SSID and address prefix.
					SSID.setText(sSID);
					IPaddress.setText(ipParse);
					UID.setText("");
					PWD.setText("");
				}
				curNum.close();
				connLogger.close();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

        popProfiles();
        
        try{
	        // getSSID may return null, which makes matches throw the NullPointerException caught
	        // below; the literal "null" is also skipped.
	        if(!sSID.matches("null")){  
	          SSID.setText(sSID);
	        }
        }catch(NullPointerException e) {
        }
        
        if(!dhcpInfo.matches("")){
	        String[] subIP = dhcpInfo.substring(7,dhcpInfo.indexOf(" gate")).replace(".", "/").split("/");
	
	        subnetUrl = "smb://"+subIP[0]+"."+subIP[1]+"."+subIP[2]+".";  
	        ipParse = subIP[0]+"."+subIP[1]+"."+subIP[2]+".";
	        sub0 = Integer.parseInt(subIP[3]);
        }
       	noNTWK();
	}

	private void dbAlert(String value){
			
    	Toast.makeText(this, value, Toast.LENGTH_LONG).show();
	}
    /**
     * "New Profile" is always the first entry. The loop reads a row before moving, so it relies on
     * fetchProfiles returning a cursor already on its first row.
     */
    private void popProfiles() {  
        savedProfiles.clear();
        savedProfiles.add("New Profile");
        connLogger.open();
        Cursor curNum = connLogger.fetchProfiles();
		if(curNum.getCount() != 0){
	        do {
	        	savedProfiles.add(curNum.getString(curNum.getColumnIndexOrThrow("Profid")));
	        }while (curNum.moveToNext());
		}
	        curNum.close();
        connLogger.close();
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, savedProfiles);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sharedProfiles.setAdapter(spinnerArrayAdapter);
    }	
	private void noNTWK() {
		// The if controls the whole builder chain, so the dialog appears only when no profile
		// address has been set. Configure just closes it, leaving this form; Toggle restarts
		// Wi-Fi; Device finishes the activity.
		if(PCview.multiProf.matches(""))
		new AlertDialog.Builder(this)
    	.setTitle("No Configuration Found")
    	.setMessage("No configured network or recognizable SSID.  Please press Configure to set one up or Toggle to turn your Wi-Fi off and back on again, else press Device to return to the File Browser.")
    	.setPositiveButton("Configure", new DialogInterface.OnClickListener() {
  		public void onClick(DialogInterface d, int which) {	
    			d.dismiss();
  		}
   		}).setNeutralButton("Toggle", new DialogInterface.OnClickListener() {
  		public void onClick(DialogInterface d, int which) {	
    			EnableWiFi();
  		}
   		}).setNegativeButton("Device", new DialogInterface.OnClickListener() {
  		public void onClick(DialogInterface d, int which) {		
    			proceed();
  		}
    	}).show();
	}

    /**
     * A worker thread turns Wi-Fi off and on, polls every 3 ms until the state is
     * WIFI_STATE_ENABLED, waits a further 10 seconds, then posts back to the UI thread to close
     * the dialog and finish the activity. An interruption skips the remaining waits but the post
     * still happens.
     */
    private void EnableWiFi() {
		final Handler uiThreadCallback = new Handler();
		final Runnable runInUIThread = new Runnable() {
	        public void run() {
	        	toggleDialog.dismiss();
	        	proceed();
	        }
	    };
	
	    toggleDialog = ProgressDialog.show( this, "Please Wait...","Doing Stuff", true);
	    toggleDialog.setIcon(R.drawable.caution);
	    toggleDialog.show();
		
	    Thread toggleThread = new Thread() {
	    @Override
		public void run() {
	    	try {
				sleep(500);
				    wifi.setWifiEnabled(false);
				    wifi.setWifiEnabled(true);
				    
				    while( wifi.getWifiState() != WifiManager.WIFI_STATE_ENABLED )
				    {
				        try {
							sleep(3);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				    }
				    sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}            
		    uiThreadCallback.post(runInUIThread);
	    }
	};
    toggleThread.start();
    }
	private void AddConn() {
		// matches("") is true only for an empty string, so both SSID and address must be filled
		// in.
		if(SSID.getText().toString().matches("") || IPaddress.getText().toString().matches("")){
			dbAlert(sValue + "New Connections must have an SSID & IP Address");
		}else{
			connLogger.open();
			Cursor curNum = connLogger.fetchProfiles(sValue);
	
			if(curNum.getCount() != 0 && !sValue.matches("New Connection")){
				connLogger.replaceSharedIPs(edtNum, sValue, SSID.getText().toString(),
						"smb://" + IPaddress.getText().toString()+"/",
						UID.getText().toString(),PWD.getText().toString());
				 dbAlert(sValue + "\nUpdated Successfully!");
			}else{
				connLogger.createSharedIPs(SSID.getText().toString(),
				"smb://" + IPaddress.getText().toString()+"/",
				UID.getText().toString(), PWD.getText().toString());
				dbAlert(sValue + "\nAdded Successfully!");
			}
			
			// Recording the raw address here stops noNTWK from prompting the next time this screen
			// opens.
			PCview.multiProf = IPaddress.getText().toString();
			curNum.close();
			connLogger.close();
			popProfiles();
		}
	}
	/**
	 * Deletes by the selected profile name only when a row for it exists, then refreshes the
	 * spinner either way.
	 */
	private void DelConn() {
		connLogger.open();
		Cursor curNum = connLogger.fetchProfiles(sValue);

		if(curNum.getCount() != 0){
        	connLogger.DeleteSharedIPs(sValue); 
        	dbAlert(sValue + "\nSuccessfully Deleted!");			
		}else{
			dbAlert("Not Found");
		}
		curNum.close();
        connLogger.close();
        popProfiles();
	}
	private void proceed() {
		finish();
	}

    
}
