/*
 * Collects radio and identity readings for one SIM slot through the slot-indexed
 * TelephonyManagerDual calls and turns them into display values. The constructor registers
 * listeners whose callbacks store raw signal numbers in this object and write the shared call and
 * data flags. UpdateState is the refresh step: it reads the network type, runs CellUpdate to fill
 * operator, cell, area and code fields and the LTE neighbour rows, sets the screen captions, flags
 * cell and technology changes, and builds the non-LTE neighbour rows. The getters convert the
 * stored raw values per network type, so each one reflects the last callback and the last refresh.
 */
package com.minevan.gnetworld;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class NetInspectorDual {
	
	TelephonyManagerDual telephonyManager;
	
    /**
     * MyListener, MyListener2 and MyListener3 are registered in the constructor for signal
     * strengths, call state and data activity on this slot; all are instances of the inner
     * listener class, so they write the same fields.
     */
    MyPhoneStateListener MyListener;
    MyPhoneStateListener MyListener2;
    MyPhoneStateListener MyListener3;
    MyPhoneStateListener MyListener4;
    CdmaCellLocation cellLocationCDMA;
    /**
     * Last GSM location read by CellUpdate. If the slot lookup throws
     * GeminiMethodNotFoundException, the location from the previous refresh stays in this field
     * and is used again.
     */
    GsmCellLocation cellLocation;
    SignalStrength signalStrength;
    ServiceState serviceState;
    CellIdentityLte ltecell;
    StringBuilder neiinfoall;

	/**
	 * Decimal text of the raw network type number read by the last refresh, e.g. "13" for LTE.
	 */
	public String networktypenum = "";
	
	/**
	 * Debug text built by CellUpdate as cid-lac-code, sometimes followed by the LTE cell list, or
	 * a note when the location is missing or a read failed.
	 */
	public String cellLocationString = "";
	
	public String allcellinfostring = "";
	
	/**
	 * Up to six neighbour rows, each holding technology label, area code, cell or code id, and
	 * level in dBm. Rows after the last one written are set to null on each refresh, so readers
	 * must expect null entries.
	 */
	public String[][] neiinfoarray = new String[6][4];
	
	/**
	 * toString of the last neighbour list. When the list is null, the call throws inside its try
	 * and the previous text stays.
	 */
	public String neistring = "";
	
	/**
	 * Slot index passed to every TelephonyManagerDual call; it stays -1 only until the constructor
	 * assigns it.
	 */
	int simid = -1;
	
	public String mcc = "";
    private String operatorname = "";

    public String mnc = "";

    public  String cellid = "--";

	/**
	 * Node part of the cell id: the upper bits for long 3G ids, the id divided by 256 for LTE, and
	 * empty for 2G ids.
	 */
	public String rnc = "";
	
	/**
	 * Key mcc+mnc+rnc+cellid stored by the previous UpdateState and compared with the new key to
	 * detect a cell change.
	 */
	private String lastgcellid = "";
	
	/**
	 * Technology label from the previous UpdateState. When it differs from the new label, the two
	 * are joined into techchange.
	 */
	private String lasttech = "";
    
    public String lac = "";
    
    public String lev = "";

    /**
     * Label set by setCellID from the form of the id ("2G", "3G", "4G" or "--"). getRxLev and
     * getQual fall back on it when the type is unknown and discard mode is on.
     */
    public String nettech = "";
    
    public String nettype = "";
    
    public String conntype = "";
    
    public String conninfo = "";

    public String psc = "";


    private String imei = "";

    private String DeviceSoftwareVersion = "";

    /**
     * Tab-separated area, id and level of the stored neighbours. UpdateState compares it with the
     * freshly built string to set neichanged.
     */
    public String neiinfoserial = "";
    
    public String neiaddition = "";
    
    Context mContext;
    
    public boolean neichanged = false;
    
    public boolean cellidchanged = false;
    
    /**
     * Old and new technology labels joined when they differ, e.g. "3G" followed by "4G" gives
     * "3G4G", and empty when they match.
     */
    public String techchange = "";
    
    public int neinumbers = 0;
    
    /**
     * Cleared at the start of each setCellID call and set when the id matches the node and cell
     * filter of GNetWorldMainActivity, or is 0. While it is set, UpdateState reports no cell
     * change.
     */
    public boolean filteredvalue = false;

    private String simoperatorname = "";

    private String Line1Number = "";

    private String NetworkCountryIso = "";

    private String SIMCountryIso = "";

    private String imsi = "";

    /**
     * 99 matches none of the phone type constants, so getPhoneType returns an empty string until
     * the constructor sets GSM.
     */
    private int PhoneType = 99;

    /**
     * 99 is treated as unknown by getNetworkType, getNetworkTech and CellUpdate. The value -10 is
     * shown as no coverage.
     */
    private int NetworkType = 99;

    /**
     * getRxLev treats both 9999 and 99 as unknown. The constructor replaces this default with 0
     * before any callback arrives.
     */
    private int RxLev = 9999;

    private int BER = 9999;

    private int CDMARSSI = 9999;

    private int CDMAECIO = 9999;

    private int EVDORSSI = 9999;

    private int EVDOECIO = 9999;

    private int EVDOSNR = 1111;

    /**
     * 1111 fails the check in getRxLev that the value lies between -200 and -2. Until a callback
     * stores a real reading, the LTE level therefore falls back on RxLev.
     */
    private int LTERSRP = 1111;

    private int LTERSRQ = 1111;

    /**
     * Held as a double so that tenths survive the division of the SNR token; -99 marks an invalid
     * reading, which getSNR shows as "-".
     */
    private double LTESNR = 1111;

    private int LTECQI = 1111;

    private int LTERSSI = 1111;

    public String SignalString = "";


    /**
     * Set when the SignalStrength text contains "gw" and not cleared here. From then on, getRxLev
     * uses CDMARSSI when both the type and the technology are unknown.
     */
    private Boolean tddphone = false;

    private String CallState = "";

    private String CallStateStr = "";

    private String DataActivityStr = "";

    private String isRoamingStr = "";

    private String VMnumber = "";
    
    /**
     * Static, so every instance shares it. The call state listener writes it, and
     * getPhoneStateVoiceData and UpdateState read it.
     */
    public static Boolean phonecall = false;

	
	/**
	 * Creates the listeners and registers them for slot simnum, then reads the SIM identity once.
	 * If creating the listeners throws, the constructor returns before the identity reads. A
	 * failed registration is ignored, and the phone type is still set to GSM.
	 */
	public NetInspectorDual(Context cc, int simnum) {
		
		mContext = cc; 
		simid = simnum;
		try {
        MyListener   = new MyPhoneStateListener();
        MyListener2   = new MyPhoneStateListener();
        MyListener3   = new MyPhoneStateListener();
        MyListener4   = new MyPhoneStateListener();
        // Replaces the 9999 default. Before the first callback, a GPRS or EDGE level therefore
        // reads 0*2-113 = -113 dBm rather than -200.
        RxLev = 0;

        try {

            // The three registrations run in order, and an exception skips the ones after it. Each
            // listener receives only the event kind given here.
            TelephonyManagerDual.listenGemini(simid, MyListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            TelephonyManagerDual.listenGemini(simid, MyListener2, PhoneStateListener.LISTEN_CALL_STATE);
            TelephonyManagerDual.listenGemini(simid, MyListener3, PhoneStateListener.LISTEN_DATA_ACTIVITY);

        } catch (Exception e) {
        }

        // Assume a GSM network.
        setPhoneType(TelephonyManager.PHONE_TYPE_GSM);




    } catch (Exception e) {
        return;
    }

        try {

            // The identity reads run in this order and stop at the first exception, so later
            // fields keep their empty defaults. For example, a null country code throws on
            // toUpperCase and leaves the SIM operator name empty.
            setIMEI(TelephonyManagerDual.getDeviceIdGemini(simid));

            setIMSI(TelephonyManagerDual.getSubscriberIdGemini(simid));

            setLine1Number(TelephonyManagerDual.getLine1NumberGemini(simid));

            setSIMCountryIso(TelephonyManagerDual.getSimCountryIsoGemini(simid).toUpperCase());

            setSIMOperatorName(TelephonyManagerDual.getSimOperatorNameGemini(simid));

        } catch (Exception e) {
        		
        }
        	
        try {
        	 TelephonyManagerDual.getNetworkOperatorGemini(simid);    		
        	 TelephonyManagerDual.getNetworkOperatorNameGemini(simid);     	
        	 TelephonyManagerDual.getNetworkTypeNameGemini(simid);
        	 TelephonyManagerDual.getDeviceIdGemini(simid); 
        	 TelephonyManagerDual.getSubscriberIdGemini(simid);
        	 TelephonyManagerDual.getNetworkCountryIsoGemini(simid);  
        	 TelephonyManagerDual.getSimSerialNumberGemini(simid);  
        	 TelephonyManagerDual.getSimCountryIsoGemini(simid);
        	 TelephonyManagerDual.getCallStateGemini(simid);
        	 TelephonyManagerDual.getDataStateGemini(simid);
        	 TelephonyManagerDual.getPhoneTypeGemini(simid);
        	 TelephonyManagerDual.getSimStateGemini(simid);   	
        	
        } catch (Exception e) {
        		
        }
        
	}

    /************************************************************************/
    /*                                                                      */
    /* Method:      getOperatorName                                         */
    /* Description: retrieves the operator name.                            */
    /* Parameters:  none.                                                   */
    /* Returns:     the operator name.                                      */
    /*                                                                      */
    /************************************************************************/
    public String getOperatorName()
    {
      return operatorname;
    }
    
    /************************************************************************/
    /*                                                                      */
    /* Method:      setOperatorName                                         */
    /* Description: sets the operator name.                                 */
    /* Parameters:  newValue - the value to set.                            */
    /* Returns:     nothing.                                                */
    /*                                                                      */
    /************************************************************************/
    public void setOperatorName(String newValue)
    {
      // An empty name is ignored and the previous one kept. A null name throws on equals and is
      // likewise ignored.
      try {
       if(!newValue.equals(""))
       {
    	   operatorname = newValue;
       }
      } catch (Exception e) {
	}
    }    

    /************************************************************************/
    /*                                                                      */
    /* Method:      getSIMOperatorName                                         */
    /* Description: retrieves the SIM operator name.                        */
    /* Parameters:  none.                                                   */
    /* Returns:     the SIM operator name.                                  */
    /*                                                                      */
    /************************************************************************/
    public String getSIMOperatorName()
    {
      return simoperatorname;
    }
    
    /************************************************************************/
    /*                                                                      */
    /* Method:      setSIMOperatorName                                         */
    /* Description: sets the SIM operator name.                             */
    /* Parameters:  newValue - the value to set.                            */
    /* Returns:     nothing.                                                */
    /*                                                                      */
    /************************************************************************/
    public void setSIMOperatorName(String newValue)
    {
      simoperatorname = newValue;
    }   
    
    /************************************************************************/
    /*                                                                      */
    /* Method:      getMCC                                                  */
    /* Description: retrieves the MCC.                                      */
    /* Parameters:  none.                                                   */
    /* Returns:     the operator mcc.                                       */
    /*                                                                      */
    /************************************************************************/
    public String getMCC()
    {
      return mcc;
    }    

    /************************************************************************/
    /*                                                                      */
    /* Method:      setMCC                                                  */
    /* Description: sets the mcc.                                           */
    /* Parameters:  newValue - the value to set.                            */
    /* Returns:     nothing.                                                */
    /*                                                                      */
    /************************************************************************/
    public void setMCC(String newValue)
    {
      // Takes the first three characters of the operator numeric string, e.g. "26201" gives "262".
      // A shorter or null string throws; mcc then becomes "--" only if nothing was stored before,
      // otherwise the old code stays.
      try {
        mcc = newValue.substring(0, 3);
      } catch (Exception e) {
        if(mcc.equals("")) mcc = "--";
      }
    }

	     

    /************************************************************************/
    /*                                                                      */
    /* Method:      getMNC                                                  */
    /* Description: retrieves the MNC                                       */
    /* Parameters:  none.                                                   */
    /* Returns:     the operator mnc.                                       */
    /*                                                                      */
    /************************************************************************/
    public String getMNC()
    {
      return mnc;
    }
    


    /************************************************************************/
    /*                                                                      */
    /* Method:      setMNC                                                  */
    /* Description: sets the mnc.                                           */
    /* Parameters:  newValue - the value to set.                            */
    /* Returns:     nothing.                                                */
    /*                                                                      */
    /************************************************************************/
    public void setMNC(String newValue)
    {
      // Takes everything after the first three characters and pads a one-character result with a
      // leading zero: "26201" gives "01" and "2621" gives "01". Exactly three characters give "0".
      // A shorter or null string throws, which keeps the old value or sets "--" if none was
      // stored.
      try {
          mnc = newValue.substring(3);
          if(mnc.trim().length()>=2) mnc = mnc.trim();
          else mnc = "0"+mnc.trim();
      } catch (Exception e) {
        if (mnc.equals("")) mnc = "--";
      }
    }
    
    /************************************************************************/
    /*                                                                      */
    /* Method:      getCellID                                                     */
    /* Description: retrieves the Cell ID.                                       */
    /* Parameters:  none.                                                   */
    /* Returns:     the operator cellid.                                    */
    /*                                                                      */
    /************************************************************************/
    public String getCellID()
    {
        // A stored "-9" is shown as "--"; any other stored id is returned unchanged.
        String cellid1 = "--";
        try {
           if(!cellid.equals("-9")) cellid1 = cellid; else cellid1 = "--";
        } catch (Exception e) {
        }
      return cellid1;
    }


    /************************************************************************/
    /*                                                                      */
    /* Method:      setCellID                                                     */
    /* Description: sets the Cell ID..                               */
    /* Parameters:  newValue - the value to set.                            */
    /* Returns:     nothing.                                                */
    /*                                                                      */
    /************************************************************************/
    public void setCellID(int newValue)
    {
      // Reset first, so that only a filter match found on this call marks the reading as filtered.
      filteredvalue = false;
      try {
    	 // -9 is the reset value that UpdateState and CellUpdate pass; it clears node, id and
    	 // technology.
    	 if(newValue==-9) 
    	 {
    		 rnc = "--";
    		 cellid = "--";
    		 nettech = "--";
    	 } else if (NetworkType == TelephonyManager.NETWORK_TYPE_LTE)
    	 {
    		 // LTE ids split into id / 256 and id % 256, e.g. 1000000 gives node 3906 and cell 64,
    		 // since 3906*256 = 999936.
    		 rnc = String.valueOf(newValue / 256);
    		 cellid = String.valueOf(newValue % 256);
    		 nettech = "4G";
    	 } else if(NetworkType == TelephonyManager.NETWORK_TYPE_UNKNOWN)
         {
            rnc = "--";
            cellid = "--";
            nettech = "--";
         } else if(newValue > 65535)
         {
           // Long cell id: the upper bits hold the RNC, the lower 16 bits the cell id
           String cellbin = Integer.toBinaryString(newValue);
           // Example: 1310721 is 20*65536+1, so the node is 20 and the cell is 1. If both equal
           // the node and cell filter, only filteredvalue is set and the previous fields stay.
           String rnc1 = cellbin.substring(0, cellbin.length()-16);
           int cid = Integer.parseInt(cellbin.substring(cellbin.length()-16),2);
           if(String.valueOf(Integer.parseInt(rnc1,2)).equals(GNetWorldMainActivity.filternode) &&
                   String.valueOf(cid).equals(GNetWorldMainActivity.filtercellid))
           {
             filteredvalue = true;
           } else
           {
           rnc = String.valueOf(Integer.parseInt(rnc1,2));
           cellid = String.valueOf(cid);
           nettech = "3G";
           }
         } else if (newValue != 0 && (!"".equals(GNetWorldMainActivity.filternode) ||
                   !String.valueOf(newValue).equals(GNetWorldMainActivity.filtercellid)))
         {
           rnc = "";
           cellid = String.valueOf(newValue);
           nettech = "2G";
         } else
         {
           filteredvalue = true;
         }
      } catch (Exception e) {
        cellid = "--";
        rnc = "";
        nettech = "--";
      }
    } 
    
    /************************************************************************/
    /*                                                                      */
    /* Method:      getCellIDNei                                                     */
    /* Description: retrieves the Cell ID.                                       */
    /* Parameters:  oldcell - the raw neighbour cell id.                    */
    /* Returns:     the lower 16 bits of the cell id.                       */
    /*                                                                      */
    /************************************************************************/
    public int getCellIDNei(int oldcell)
    {
      // Ids above 65535 are cut to their lower 16 bits, e.g. 1310721 gives 1. Smaller and negative
      // ids pass through unchanged, and -9 is returned if the conversion throws.
      int newValue = oldcell;
      try {
         if(newValue > 65535)
         {
           String cellbin = Integer.toBinaryString(newValue);
           newValue = Integer.parseInt(cellbin.substring(cellbin.length()-16),2);
         }
      } catch (Exception e) {
    	  newValue = -9;
      }
      return newValue;
    }
    

    /************************************************************************/
    /*                                                                      */
    /* Method:      getLAC                                                  */
    /* Description: retrieves the LAC                                       */
    /* Parameters:  none.                                                   */
    /* Returns:     lac                                                     */
    /*                                                                      */
    /************************************************************************/
    public String getLAC()
    {
      return lac;
    }

    /************************************************************************/
    /*                                                                      */
    /* Method:      getPSC                                                  */
    /* Description: retrieves the PSC.                                       */
    /* Parameters:  none.                                                   */
    /* Returns:     psc                                                     */
    /*                                                                      */
    /************************************************************************/
    public String getPSC()
    {
      // The code is shown only for UMTS-family and LTE types. On 2G, CDMA or unknown types an
      // empty string is returned, while the stored psc itself is kept.
      String psc1 = "";
      if (NetworkType == TelephonyManager.NETWORK_TYPE_HSDPA ||
              NetworkType == TelephonyManager.NETWORK_TYPE_HSPA   ||
              NetworkType == TelephonyManager.NETWORK_TYPE_HSPAP  ||
              NetworkType == TelephonyManager.NETWORK_TYPE_HSUPA  ||
              NetworkType == TelephonyManager.NETWORK_TYPE_LTE     ||
              NetworkType == TelephonyManager.NETWORK_TYPE_UMTS)
      {
        psc1 = psc;
      }
      return psc1;
    }


    /************************************************************************/
    /*                                                                      */
    /* Method:      setLAC                                                  */
    /* Description: sets the LAC                                       */
    /* Parameters:  newValue - the value to set.                            */
    /* Returns:     nothing                                                 */
    /*                                                                      */
    /************************************************************************/
    public void setLAC(String newValue)
    {
      lac = newValue;
    }
    
    /************************************************************************/
    /*                                                                      */
    /* Method:      setPSC                                                  */
    /* Description: sets the PSC                                       */
    /* Parameters:  newValue - the value to set.                            */
    /* Returns:     nothing                                                 */
    /*                                                                      */
    /************************************************************************/
	public void setPSC(String newValue)
    {
      psc = newValue;
    }



    /**
     * A negative area code, such as -1, becomes an empty string; zero and positive codes become
     * their decimal text.
     */
    public String getLACNei(int oldLac)
    {
      String newValue = "";
      try {
         if(oldLac >= 0)
         {
           newValue = String.valueOf(oldLac);
         }
      } catch (Exception e) {
        // ignore
      }
      return newValue;
    }

    /************************************************************************/
    /*                                                                      */
    /* Method:      getIMEI1                                                */
    /* Description: retrieves the IMEI.                                     */
    /* Parameters:  none.                                                   */
    /* Returns:     the IMEI.                                               */
    /*                                                                      */
    /************************************************************************/
    public String getIMEI1()
    {
      return imei;
    }

    /**
     * Returns an empty string whatever was read. The stored device id is available through
     * getIMEI1.
     */
    public String getIMEI()
    {
      return "";
    }

    /************************************************************************/
    /*                                                                      */
    /* Method:      setIMEI                                                 */
    /* Description: sets the IMEI.                                          */
    /* Parameters:  newValue - the value to set.                            */
    /* Returns:     nothing.                                                */
    /*                                                                      */
    /************************************************************************/
    public void setIMEI(String newValue)
    {
      imei = newValue;
    }
    

    /************************************************************************/
    /*                                                                      */
    /* Method:      getDeviceSoftwareVersion                                */
    /* Description: retrieves the Device Software Version.                  */
    /* Parameters:  none.                                                   */
    /* Returns:     the Device Software Version.                            */
    /*                                                                      */
    /************************************************************************/
    public String getDeviceSoftwareVersion()
    {
      return DeviceSoftwareVersion;
    }

    /************************************************************************/
    /*                                                                      */
    /* Method:      setDeviceSoftwareVersion                                   */
    /* Description: sets the Device Software Version                        */
    /* Parameters:  newValue - the value to set.                            */
    /* Returns:     nothing.                                                */
    /*                                                                      */
    /************************************************************************/
    public void setDeviceSoftwareVersion(String newValue)
    {
      DeviceSoftwareVersion = newValue;
    }
    
    /************************************************************************/
    /*                                                                      */
    /* Method:      getLine1Number1                                         */
    /* Description: retrieves the Line1Number.                              */
    /* Parameters:  none.                                                   */
    /* Returns:     the Line1Number.                                        */
    /*                                                                      */
    /************************************************************************/
    public String getLine1Number1()
    {
      return Line1Number;
    }

    /**
     * Returns an empty string; the number read in the constructor is available through
     * getLine1Number1.
     */
    public String getLine1Number()
    {
      return "";
    }

    /************************************************************************/
    /*                                                                      */
    /* Method:      setLine1Number                                          */
    /* Description: sets the Line1Number                                    */
    /* Parameters:  newValue - the value to set.                            */
    /* Returns:     nothing.                                                */
    /*                                                                      */
    /************************************************************************/
    public void setLine1Number(String newValue)
    {
      Line1Number = newValue;
    }   
    
   
    /************************************************************************/
    /*                                                                      */
    /* Method:      getNetworkCountryIso                                        */
    /* Description: retrieves the NetworkCountryIso.                            */
    /* Parameters:  none.                                                   */
    /* Returns:     the NetworkCountryIso.                                      */
    /*                                                                      */
    /************************************************************************/
    public String getNetworkCountryIso()
    {
      return NetworkCountryIso;
    }

    /************************************************************************/
    /*                                                                      */
    /* Method:      setNetworkCountryIso                                        */
    /* Description: sets the NetworkCountryIso                                      */
    /* Parameters:  newValue - the value to set.                            */
    /* Returns:     nothing.                                                */
    /*                                                                      */
    /************************************************************************/
    public void setNetworkCountryIso(String newValue)
    {
      NetworkCountryIso = newValue;
    }
    
   
    /************************************************************************/
    /*                                                                      */
    /* Method:      getSIMCountryIso                                            */
    /* Description: retrieves the SIMCountryIso.                                */
    /* Parameters:  none.                                                   */
    /* Returns:     the SIMCountryIso.                                          */
    /*                                                                      */
    /************************************************************************/
    public String getSIMCountryIso()
    {
      return SIMCountryIso;
    }
    
    /**
     * Asks the slot for its SIM state on each call and returns -1 when the lookup throws
     * GeminiMethodNotFoundException.
     */
    public int getSimState()
    {
      int simstate1 = -1;
    	try {
    	    	simstate1 = TelephonyManagerDual.getSimStateGemini(simid);
			} catch (TelephonyManagerDual.GeminiMethodNotFoundException e) {
			}
      return simstate1;
    }

    /************************************************************************/
    /*                                                                      */
    /* Method:      setSIMCountryIso                                            */
    /* Description: sets the SIMCountryIso                                          */
    /* Parameters:  newValue - the value to set.                            */
    /* Returns:     nothing.                                                */
    /*                                                                      */
    /************************************************************************/
    public void setSIMCountryIso(String newValue)
    {
      SIMCountryIso = newValue;
    }
    
    /************************************************************************/
    /*                                                                      */
    /* Method:      getIMSI1                                                */
    /* Description: retrieves the imsi.                                     */
    /* Parameters:  none.                                                   */
    /* Returns:     the imsi.                                               */
    /*                                                                      */
    /************************************************************************/
    public String getIMSI1()
    {
      return imsi;
    }

    /**
     * Returns an empty string; the subscriber id read in the constructor is available through
     * getIMSI1.
     */
    public String getIMSI()
    {
      return "";
    }


    /************************************************************************/
    /*                                                                      */
    /* Method:      setIMSI                                                 */
    /* Description: sets the imsi.                                          */
    /* Parameters:  newValue - the value to set.                            */
    /* Returns:     nothing.                                                */
    /*                                                                      */
    /************************************************************************/
    public void setIMSI(String newValue)
    {
      imsi = newValue;
    }




    /************************************************************************/
    /*                                                                      */
    /* Method:      getPhoneType                                            */
    /* Description: retrieves the Phone Type (GSM or CDMA).                 */
    /* Parameters:  none.                                                   */
    /* Returns:     the Phone Type (GSM or CDMA).                           */
    /*                                                                      */
    /************************************************************************/
    public String getPhoneType()
    {
      // Any value outside the four phone type constants gives an empty string. Both the signal
      // callback and CellUpdate then follow their CDMA path.
      String cType1 = "";
    try {
      if (PhoneType == TelephonyManager.PHONE_TYPE_GSM)
      {
       cType1 = "GSM";
      }
      else if (PhoneType == TelephonyManager.PHONE_TYPE_CDMA)
      {
       cType1= "CDMA";
      }
      else if (PhoneType == TelephonyManager.PHONE_TYPE_NONE)
      {
       cType1 = "NONE";
      }
      else if (PhoneType == TelephonyManager.PHONE_TYPE_SIP)
      {
       cType1 = "SIP";
      }
      else
      {
       cType1 = "";
      }
     } catch (Exception e) {
        //ignore
     }
     return cType1;
    }

    /************************************************************************/
    /*                                                                      */
    /* Method:      setPhoneType                                               */
    /* Description: Sets the Phone Type (GSM or CDMA).                      */
    /* Parameters:  newValue - the value to set.                            */
    /* Returns:     nothing.                                                */
    /*                                                                      */
    /************************************************************************/
    public void setPhoneType(int newValue)
    {
      PhoneType = newValue;
    }

    /************************************************************************/
    /*                                                                      */
    /* Method:      getNetworkType                                          */
    /* Description: retrieves the network type name.                        */
    /* Parameters:  none.                                                   */
    /* Returns:     the network type name.                                  */
    /*                                                                      */
    /************************************************************************/
    public String getNetworkType()
    {
      // 0 and the initial 99 give "--" normally and "---" in discard mode. -10 gives "NOCOV", and
      // any other unlisted value gives "NONE".
      String cType1 = "NONE";
      try {
      if (NetworkType == TelephonyManager.NETWORK_TYPE_1xRTT)
      {
       cType1 = "1xRTT";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_CDMA)
      {
       cType1= "CDMA";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_EDGE)
      {
       cType1 = "EDGE";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_EHRPD)
      {
       cType1 = "EHRPD";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_EVDO_0)
      {
       cType1 = "EVDO_0";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_EVDO_A)
      {
       cType1 = "EVDO_A";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_EVDO_B)
      {
       cType1 = "EVDO_B";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_GPRS)
      {
       cType1 = "GPRS";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_HSDPA)
      {
       cType1 = "HSDPA";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_HSUPA)
      {
       cType1 = "HSUPA";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_HSPA)
      {
       cType1 = "HSPA";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_HSPAP)
      {
       cType1 = "HSPA+";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_IDEN)
      {
       cType1 = "iDEN";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_LTE)
      {
       cType1 = "LTE";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_UMTS)
      {
       cType1 = "UMTS";
      }
      else if ((NetworkType == TelephonyManager.NETWORK_TYPE_UNKNOWN || NetworkType == 99) && !GNetWorldMainActivity.discardnetworktypenull1)
      {
        cType1 = "--"; 
      }
      else if ((NetworkType == TelephonyManager.NETWORK_TYPE_UNKNOWN || NetworkType == 99) && GNetWorldMainActivity.discardnetworktypenull1)
      {
        cType1 = "---";
      }
      else  if (NetworkType == -10)
      {
       cType1 = "NOCOV";
      }else cType1 = "NONE";
     } catch (Exception e) {
        //ignore
     }
     return cType1;
    }

    /************************************************************************/
    /*                                                                      */
    /* Method:      setNetworkType                                                */
    /* Description: Sets the network type.                                  */
    /* Parameters:  newValue - the value to set.                            */
    /* Returns:     nothing.                                                */
    /*                                                                      */
    /************************************************************************/
    public void setNetworkType(int newValue)
    {      
    	// A non-zero type is stored directly. A zero type is stored only when discard mode is off;
    	// in discard mode setNetworkTypeAlternative decides, so on API 17 or newer the previous
    	// type stays, e.g. LTE remains LTE during a call.
    	if (newValue != TelephonyManager.NETWORK_TYPE_UNKNOWN) NetworkType = newValue;
    	else
    	{
    		if (GNetWorldMainActivity.discardnetworktypenull1) setNetworkTypeAlternative();
    		else NetworkType = newValue;
    	}
    }
    
    @SuppressLint("NewApi")
	public void setNetworkTypeAlternative()
    {
      try {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
          NetworkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
          return;
        }
      }
      catch (Exception e)
      {
      }
    }

    public int getNetworkTypeNum()
    {
      return NetworkType;
    }

    public String getNetworkTech()
    {
      // Maps the stored type to "2G", "3G" or "4G". Unknown or 99 give "--", or "-" in discard
      // mode, and -10 gives "NO". UpdateState compares this label between refreshes to build
      // techchange.
      String cType1 = "--";
      try {
      if (NetworkType == TelephonyManager.NETWORK_TYPE_1xRTT)
      {
       cType1 = "2G";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_CDMA)
      {
       cType1= "2G";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_EDGE)
      {
       cType1 = "2G";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_EHRPD)
      {
       cType1 = "3G";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_EVDO_0)
      {
       cType1 = "3G";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_EVDO_A)
      {
       cType1 = "3G";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_EVDO_B)
      {
       cType1 = "3G";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_GPRS)
      {
       cType1 = "2G";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_HSDPA)
      {
       cType1 = "3G";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_HSUPA)
      {
       cType1 = "3G";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_HSPA)
      {
       cType1 = "3G";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_HSPAP)
      {
       cType1 = "3G";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_IDEN)
      {
       cType1 = "2G";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_LTE)
      {
       cType1 = "4G";
      }
      else if (NetworkType == TelephonyManager.NETWORK_TYPE_UMTS)
      {
       cType1 = "3G";
      }
      else if ((NetworkType == TelephonyManager.NETWORK_TYPE_UNKNOWN  || NetworkType == 99) && !GNetWorldMainActivity.discardnetworktypenull1)
      {
        cType1 = "--"; 
      }
      else if ((NetworkType == TelephonyManager.NETWORK_TYPE_UNKNOWN  || NetworkType == 99) && GNetWorldMainActivity.discardnetworktypenull1)
      {
        cType1 = "-";
      }
      else  if (NetworkType == -10)
      {
       cType1 = "NO";
      }else cType1 = "--";
      } catch (Exception e) {
        cType1 = "--";
      }
      return cType1;
    }

    /************************************************************************/
    /*                                                                      */
    /* Method:      getRxLev                                                */
    /* Description: retrieves the signal level in dBm.                      */
    /* Parameters:  none.                                                   */
    /* Returns:     the signal level, -200 if unknown.                      */
    /*                                                                      */
    /************************************************************************/
    public int getRxLev()
    {
      // Returns dBm, or -200 when unknown, and chooses the source by network type. GSM ASU values
      // are doubled minus 113, e.g. 20 gives -73, and a negative RxLev is taken as dBm already.
      int lev1 = -200;
      try {
    	  
        if(NetworkType==TelephonyManager.NETWORK_TYPE_GPRS || NetworkType==TelephonyManager.NETWORK_TYPE_EDGE)
      	{
      		if(RxLev==99 || RxLev == 9999) lev1 = -200;
      		else if(RxLev<0)  lev1 = RxLev;
      		else lev1 = RxLev*2 -113;
      		
      	} else if(NetworkType==TelephonyManager.NETWORK_TYPE_HSPA || NetworkType==TelephonyManager.NETWORK_TYPE_HSUPA ||
        			NetworkType==TelephonyManager.NETWORK_TYPE_HSDPA || NetworkType==TelephonyManager.NETWORK_TYPE_HSPAP ||
                      NetworkType==TelephonyManager.NETWORK_TYPE_UMTS)
      	{
      		// On UMTS types, a CDMARSSI from -119 to -32 is preferred. On GSM phones this field
      		// holds getCdmaDbm, or the token parsed from signal text containing "gw".
      		if(CDMARSSI > -120 && CDMARSSI<=-32) lev1 = CDMARSSI;
      		else if(RxLev==99 || RxLev == 9999) lev1 = -200;
      		else if(RxLev<0)  lev1 = RxLev;
      		else lev1 = RxLev*2 -113;
      		
      	} else if(NetworkType==TelephonyManager.NETWORK_TYPE_LTE)
      	{
      		// LTE prefers LTERSRP when it lies strictly between -200 and -2. Otherwise RxLev is
      		// read as an offset from -140, e.g. 40 gives -100.
      		if(LTERSRP < -2 && LTERSRP > -200) lev1 = LTERSRP;
      		else if(RxLev==99 || RxLev == 9999) lev1 = -200;
      		else  lev1 = RxLev - 140;
      	} else if(NetworkType==TelephonyManager.NETWORK_TYPE_CDMA || NetworkType==TelephonyManager.NETWORK_TYPE_1xRTT)
      	{
      		// CDMA types use CDMARSSI unless it is -1 or -120, and EVDO types use EVDORSSI on the
      		// same rule. Otherwise they fall back on the GSM formula.
      		if(CDMARSSI != -1 && CDMARSSI != -120) lev1 = CDMARSSI;
      		else if(RxLev==99 || RxLev == 9999) lev1 = -200;
      		else lev1 = RxLev*2 -113;
      	} else if(NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_0 || NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_A ||
                    NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_B || NetworkType==TelephonyManager.NETWORK_TYPE_EHRPD)
      	{
      		if(EVDORSSI != -1 && EVDORSSI != -120) lev1 = EVDORSSI;
      		else if(RxLev==99 || RxLev == 9999) lev1 = -200;
      		else lev1 = RxLev*2 -113;
      	} else if(NetworkType==TelephonyManager.NETWORK_TYPE_UNKNOWN && GNetWorldMainActivity.discardnetworktypenull1)
        {
          // With an unknown type in discard mode, the technology label left by setCellID picks
          // which of the formulas above to apply.
          if(nettech.equals("2G")) 
      	  {
      		if(RxLev==99 || RxLev == 9999) lev1 = -200;
      		else if(RxLev<0)  lev1 = RxLev;
      		else lev1 = RxLev*2 -113;	  
      	  } else if(nettech.equals("3G")) 
      	  {
          if(CDMARSSI > -120 && CDMARSSI<=-32) lev1 = CDMARSSI;
      	  else if(RxLev==99 || RxLev == 9999) lev1 = -200;
          else if(RxLev<0)  lev1 = RxLev;
          else lev1 = RxLev*2 -113;	  
          } else if(nettech.equals("4G")) 
          {
            if(LTERSRP < -2 && LTERSRP > -200) lev1 = LTERSRP;
            else if(RxLev==99 || RxLev == 9999) lev1 = -200;
            else  lev1 = RxLev - 140;  
          } else
    	  { 
          // With none of the three labels, a phone whose signal text contained "gw" reports
          // CDMARSSI unchanged; any other phone reports -200.
          if(tddphone)
          {
            lev1 = CDMARSSI;


          } else {
            lev1 = -200;
          }

    	  }
        } else if(NetworkType==TelephonyManager.NETWORK_TYPE_UNKNOWN)
        {
          lev1 = -200;
        } else
      	{
      		lev1 = -200;
      	}
      } catch (Exception e) {
    	lev1 = -200;
      }
      return lev1;
    }


    /************************************************************************/
    /*                                                                      */
    /* Method:      getBER                                                  */
    /* Description: retrieves the GSM Bit Error Rate.                       */
    /* Parameters:  none.                                                   */
    /* Returns:     the Gsm Bit Error Rate.                                 */
    /*                                                                      */
    /************************************************************************/
    public int getBER()
    {
      // Starts at -9, which UMTS, LTE, CDMA and EVDO types keep because their branches assign
      // nothing. A rate of 99 gives -200 before the type is checked. GPRS, EDGE and unknown types
      // return the raw rate.
      int BER1 = -9;
      try {
        if (BER == 99)
        {
          BER1 = -200;
        } else if(NetworkType==TelephonyManager.NETWORK_TYPE_GPRS || NetworkType==TelephonyManager.NETWORK_TYPE_EDGE || NetworkType==TelephonyManager.NETWORK_TYPE_UNKNOWN)
      	{
      		BER1 = BER;
      	} else if(NetworkType==TelephonyManager.NETWORK_TYPE_HSPA || NetworkType==TelephonyManager.NETWORK_TYPE_HSUPA ||
        			NetworkType==TelephonyManager.NETWORK_TYPE_HSDPA || NetworkType==TelephonyManager.NETWORK_TYPE_HSPAP ||
                      NetworkType==TelephonyManager.NETWORK_TYPE_UMTS)
      	{

      	} else if(NetworkType==TelephonyManager.NETWORK_TYPE_LTE)
      	{
      	} else if(NetworkType==TelephonyManager.NETWORK_TYPE_CDMA)
      	{
      	} else if(NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_0 || NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_A ||
                    NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_B || NetworkType==TelephonyManager.NETWORK_TYPE_EHRPD)
      	{
      	} else
      	{
      		BER1 = -9;
      	}

      } catch (Exception e) {
        BER1 = -200;
      }
      return BER1;
    }

/************************************************************************/
/*                                                                      */
/* Method:      getQual                                                  */
/* Description: retrieves the signal quality.                           */
/* Parameters:  none.                                                   */
/* Returns:     the signal quality, "-" if unknown.                     */
/*                                                                      */
/************************************************************************/
public String getQual()
{
  // Returns the quality as text, or "-" when unknown. GSM types show the bit error rate unless it
  // is 99 or 255.
  String qual = "-";
  try {
      if (NetworkType==TelephonyManager.NETWORK_TYPE_GPRS || NetworkType==TelephonyManager.NETWORK_TYPE_EDGE )
      {

        qual = (BER != 99 && BER!=255) ? String.valueOf(BER) : "-";

      } else if(NetworkType==TelephonyManager.NETWORK_TYPE_UNKNOWN && !GNetWorldMainActivity.discardnetworktypenull1)
      {
        // Without discard mode, an unknown type is shown like GSM.
        qual = (BER != 99 && BER!=255) ? String.valueOf(BER) : "-";

      } else if(NetworkType==TelephonyManager.NETWORK_TYPE_UNKNOWN && GNetWorldMainActivity.discardnetworktypenull1)
      {
        // In discard mode, the label from setCellID selects the GSM, UMTS or LTE rule; any other
        // label leaves "-".
        if(nettech.equals("2G"))
          qual = (BER != 99 && BER!=255) ? String.valueOf(BER) : "-";
          else if(nettech.equals("3G"))
          qual = (CDMARSSI > -120 && CDMARSSI<=-32) ? (CDMAECIO >= -20 && CDMAECIO<-1) ? String.valueOf(CDMAECIO) : (CDMAECIO >- 200 && CDMAECIO < -20) ? String.valueOf(CDMAECIO/10) : "-" : "-";
          else if(nettech.equals("4G"))
          qual = LTERSRQ < -1 ? String.valueOf(LTERSRQ) : LTERSRQ > 1 && LTERSRQ < 30 ? String.valueOf(-LTERSRQ) : "-";

      }else if(NetworkType==TelephonyManager.NETWORK_TYPE_HSPA || NetworkType==TelephonyManager.NETWORK_TYPE_HSUPA ||
              NetworkType==TelephonyManager.NETWORK_TYPE_HSDPA || NetworkType==TelephonyManager.NETWORK_TYPE_HSPAP ||
              NetworkType==TelephonyManager.NETWORK_TYPE_UMTS)
      {
        // UMTS types need a valid CDMARSSI first. An Ec/Io from -20 to -2 is shown as is, and one
        // from -199 to -21 is divided by ten, e.g. -125 gives -12 because integer division
        // truncates toward zero.
        qual = (CDMARSSI > -120 && CDMARSSI<=-32) ? (CDMAECIO >= -20 && CDMAECIO<-1) ? String.valueOf(CDMAECIO) : (CDMAECIO >- 200 && CDMAECIO < -20) ? String.valueOf(CDMAECIO/10) : "-" : "-";

      } else if(NetworkType==TelephonyManager.NETWORK_TYPE_LTE)
      {
        // An LTE RSRQ below -1 is shown as is, and a positive value from 2 to 29 is negated, e.g.
        // 11 gives -11; anything else gives "-".
        qual = LTERSRQ < -1 ? String.valueOf(LTERSRQ) : LTERSRQ > 1 && LTERSRQ < 30 ? String.valueOf(-LTERSRQ) : "-";
      } else if(NetworkType==TelephonyManager.NETWORK_TYPE_CDMA || NetworkType==TelephonyManager.NETWORK_TYPE_1xRTT)
      {
        // CDMA and EVDO types show the stored Ec/Io without a range check, including a 9999
        // default.
        qual = String.valueOf(CDMAECIO);;
      } else if(NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_0 || NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_A ||
              NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_B || NetworkType==TelephonyManager.NETWORK_TYPE_EHRPD)
      {
        qual = String.valueOf(EVDOECIO);
      } else
      {
        qual = "-";
      }

  } catch (Exception e) {
    qual = "-";
  }
  return qual;
}

    public String getSNR()
    {
      // Only LTE and EVDO yield a value. LTE accepts -50 up to but not including 80, unless the
      // value is -99, and EVDO accepts 0 to 49. For example, an LTESNR of 12.5 is shown as "12.5".
      String snr1 = "-";
      try {
        if (NetworkType==TelephonyManager.NETWORK_TYPE_GPRS || NetworkType==TelephonyManager.NETWORK_TYPE_EDGE || NetworkType==TelephonyManager.NETWORK_TYPE_UNKNOWN)
        {

          snr1 = "-";
        } else if(NetworkType==TelephonyManager.NETWORK_TYPE_HSPA || NetworkType==TelephonyManager.NETWORK_TYPE_HSUPA ||
                NetworkType==TelephonyManager.NETWORK_TYPE_HSDPA || NetworkType==TelephonyManager.NETWORK_TYPE_HSPAP ||
                NetworkType==TelephonyManager.NETWORK_TYPE_UMTS)
        {


          snr1 = "-";

        } else if(NetworkType==TelephonyManager.NETWORK_TYPE_LTE)
        {

          snr1 = LTESNR != -99 && LTESNR>=-50 && LTESNR<80 ? String.valueOf(LTESNR) : "-" ;

        } else if(NetworkType==TelephonyManager.NETWORK_TYPE_CDMA || NetworkType==TelephonyManager.NETWORK_TYPE_1xRTT)
        {
          snr1 = "-";
        } else if(NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_0 || NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_A ||
                NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_B || NetworkType==TelephonyManager.NETWORK_TYPE_EHRPD)
        {
          snr1 = (EVDOSNR > -1 && EVDOSNR <50) ? String.valueOf(EVDOSNR) : "-";
        } else
        {
          snr1 = "-";
        }

      } catch (Exception e) {
        snr1 = "-";
      }
      return snr1;
    }

  public double getSNRdouble()
  {
    // Numeric form of getSNR, with -9999 for no value. A type outside the listed groups gives
    // -9998 instead of -9999.
    double  snr1 = -9999;
    try {
      if (NetworkType==TelephonyManager.NETWORK_TYPE_GPRS || NetworkType==TelephonyManager.NETWORK_TYPE_EDGE || NetworkType==TelephonyManager.NETWORK_TYPE_UNKNOWN)
      {

        snr1 = -9999;
      } else if(NetworkType==TelephonyManager.NETWORK_TYPE_HSPA || NetworkType==TelephonyManager.NETWORK_TYPE_HSUPA ||
              NetworkType==TelephonyManager.NETWORK_TYPE_HSDPA || NetworkType==TelephonyManager.NETWORK_TYPE_HSPAP ||
              NetworkType==TelephonyManager.NETWORK_TYPE_UMTS)
      {


        snr1 = -9999;;

      } else if(NetworkType==TelephonyManager.NETWORK_TYPE_LTE)
      {

        snr1 = LTESNR != -99 && LTESNR>=-50 && LTESNR<80 ? LTESNR : -9999 ;

      } else if(NetworkType==TelephonyManager.NETWORK_TYPE_CDMA || NetworkType==TelephonyManager.NETWORK_TYPE_1xRTT)
      {
        snr1 = -9999;
      } else if(NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_0 || NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_A ||
              NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_B || NetworkType==TelephonyManager.NETWORK_TYPE_EHRPD)
      {
        snr1 = (EVDOSNR > -1 && EVDOSNR <50) ? EVDOSNR : -9999;
      } else
      {
        snr1 = -9998;
      }

    } catch (Exception e) {
      snr1 = -9999;
    }
    return snr1;
  }



  public String getCQI()
    {
      // Only LTE has a channel quality value, accepted from 0 to 99; every other type gives "-".
      String cqi1 = "-";
      try {
        if (NetworkType==TelephonyManager.NETWORK_TYPE_GPRS || NetworkType==TelephonyManager.NETWORK_TYPE_EDGE || NetworkType==TelephonyManager.NETWORK_TYPE_UNKNOWN)
        {

          cqi1 = "-";
        } else if(NetworkType==TelephonyManager.NETWORK_TYPE_HSPA || NetworkType==TelephonyManager.NETWORK_TYPE_HSUPA ||
                NetworkType==TelephonyManager.NETWORK_TYPE_HSDPA || NetworkType==TelephonyManager.NETWORK_TYPE_HSPAP ||
                NetworkType==TelephonyManager.NETWORK_TYPE_UMTS)
        {


          cqi1 = "-";

        } else if(NetworkType==TelephonyManager.NETWORK_TYPE_LTE)
        {

          cqi1 = LTECQI != -1 && LTECQI < 100 && LTECQI >= 0 ? String.valueOf(LTECQI) : "-" ;

        } else if(NetworkType==TelephonyManager.NETWORK_TYPE_CDMA || NetworkType==TelephonyManager.NETWORK_TYPE_1xRTT)
        {
          cqi1 ="-";
        } else if(NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_0 || NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_A ||
                NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_B || NetworkType==TelephonyManager.NETWORK_TYPE_EHRPD)
        {
          cqi1 = "-";
      } else
      {
          cqi1 = "-";
      }

    } catch (Exception e) {
        cqi1 = "-";
    }
    return cqi1;
}

    public String getLTERSSI()
    {
      // Converts an LTE RSSI in ASU to dBm by subtracting 94, e.g. 30 gives -64. A negative value
      // is negated first, so -10 gives -84. The values 99 and -1, and any non-LTE type, give "-".
      String ltersi1 = "-";
      try {
        if(NetworkType==TelephonyManager.NETWORK_TYPE_LTE)
      	{
      		ltersi1 = (LTERSSI != 99 && LTERSSI != -1) ? (LTERSSI >= 0) ? String.valueOf(LTERSSI-94) : String.valueOf(-LTERSSI-94) : "-";
      	}
      } catch (Exception e) {
      }
      return ltersi1;
    }

    public int getRxLevNei(int oldValue)
    {
      int lev1 = -200;
      try {
        // 99 means unknown. GSM neighbours are doubled, then 113 is subtracted: 20 gives -73. On UMTS
        // types a value of -5 or more subtracts 116, so 10 gives -106, and lower values are taken
        // as dBm.
        if (oldValue == 99)
        {
          lev1 = -200;
        } else if(NetworkType==TelephonyManager.NETWORK_TYPE_GPRS || NetworkType==TelephonyManager.NETWORK_TYPE_EDGE)
        {
          lev1 = oldValue*2-113;
        } else if(NetworkType==TelephonyManager.NETWORK_TYPE_HSPA ||
                  NetworkType==TelephonyManager.NETWORK_TYPE_HSDPA || NetworkType==TelephonyManager.NETWORK_TYPE_HSPAP ||
                NetworkType==TelephonyManager.NETWORK_TYPE_UMTS)
        {
          if(oldValue >= -5) lev1 = oldValue-116;
          else lev1 = oldValue;
        } else
        {
          // Other types subtract 113 without doubling, e.g. 20 gives -93.
          lev1 = oldValue-113;
        }

      } catch (Exception e) {
        lev1 = -200;
      }
      return lev1;
    }

    public String getNeiNetworkTech(int NT)
    {
      // Uses the same grouping as getNetworkTech but takes the neighbour's own type. Unknown gives
      // "--" and any unlisted value gives "NONE".
      String cType1 = "NONE";

      if (NT == TelephonyManager.NETWORK_TYPE_1xRTT)
      {
        cType1 = "2G";
      }
      else if (NT == TelephonyManager.NETWORK_TYPE_CDMA)
      {
        cType1= "2G";
      }
      else if (NT == TelephonyManager.NETWORK_TYPE_EDGE)
      {
        cType1 = "2G";
      }
      else if (NT == TelephonyManager.NETWORK_TYPE_EHRPD)
      {
        cType1 = "3G";
      }
      else if (NT == TelephonyManager.NETWORK_TYPE_EVDO_0)
      {
        cType1 = "3G";
      }
      else if (NT == TelephonyManager.NETWORK_TYPE_EVDO_A)
      {
        cType1 = "3G";
      }
      else if (NT == TelephonyManager.NETWORK_TYPE_EVDO_B)
      {
        cType1 = "3G";
      }
      else if (NT == TelephonyManager.NETWORK_TYPE_GPRS)
      {
        cType1 = "2G";
      }
      else if (NT == TelephonyManager.NETWORK_TYPE_HSDPA)
      {
        cType1 = "3G";
      }
      else if (NT == TelephonyManager.NETWORK_TYPE_HSPA)
      {
        cType1 = "3G";
      }
      else if (NT == TelephonyManager.NETWORK_TYPE_HSPAP)
      {
        cType1 = "3G";
      }
      else if (NT == TelephonyManager.NETWORK_TYPE_IDEN)
      {
        cType1 = "2G";
      }
      else if (NT == TelephonyManager.NETWORK_TYPE_LTE)
      {
        cType1 = "4G";
      }
      else if (NT == TelephonyManager.NETWORK_TYPE_UMTS)
      {
        cType1 = "3G";
      }
      else if (NT == TelephonyManager.NETWORK_TYPE_UNKNOWN)
      {
        cType1 = "--";
      }
      else
      {
        cType1 = "NONE";
      }

      return cType1;
    }

    public void setRxLev(int newValue)
    {
      RxLev = newValue;
    }



    public String getCallState()
    {
      return CallState;
    }

    public void setCallState(String newValue)
    {
      CallState = newValue;
    }

    public String getCallStateStr()
    {
      return CallStateStr;
    }

    public void setCallStateStr(String newValue)
    {
      CallStateStr = newValue;
    }

    public String getDataActivityStr()
    {
      return DataActivityStr;
    }

    public void setDataActivityStr(String newValue)
    {
      DataActivityStr = newValue;
    }

    public String getisRoamingStr()
    {
      return isRoamingStr;
    }

    public void setisRoamingStr(String newValue)
    {
      isRoamingStr = newValue;
    }

    public String getVMnumber()
    {
      return VMnumber;
    }

    public void setVMnumber(String newValue)
    {
      VMnumber = newValue;
    }

    
    /**
     * One class serves every registered listener. Each callback writes fields of the enclosing
     * object or static flags, so the latest callback on this slot replaces earlier readings.
     */
    private class MyPhoneStateListener extends PhoneStateListener
    {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength)
        {
        	try {
        	super.onSignalStrengthsChanged(signalStrength);
            // Keeps the platform text without its prefix for display. The same text is split into
            // tokens below.
            SignalString = signalStrength.toString().replace("SignalStrength:", "");
            // Raw values are read from the space separated tokens of the SignalStrength text
            String[] signal = signalStrength.toString().replace(": ", " ").replace(":", " ").replace(",", " ").split(" ");
            // CDMA and unknown phone types take the CDMA and EVDO values from fixed tokens 3 to 7,
            // dividing both Ec/Io tokens by ten. Adjacent separators leave empty tokens, which
            // still count toward these positions.
            if(getPhoneType().equals("CDMA") || getPhoneType().equals("")) {
              
              try {
                  CDMARSSI = Integer.parseInt(signal[3]);
                } catch (Exception e) {
                }
                try {
                  CDMAECIO = Integer.parseInt(signal[4]) / 10;
                } catch (Exception e) {
                }
                try {
                  EVDORSSI = Integer.parseInt(signal[5]);
                } catch (Exception e) {
                }
                try {
                  EVDOECIO = Integer.parseInt(signal[6]) / 10;
                } catch (Exception e) {
                }
                try {
                  EVDOSNR = Integer.parseInt(signal[7]);
                } catch (Exception e) {
                }
              
              
              
            } else
            {
            	
              // GSM phones use the platform getters, and only the EVDO Ec/Io is divided by ten
              // here. The CDMA values are read as well, which feeds the UMTS branch of getRxLev.
              RxLev = signalStrength.getGsmSignalStrength();
              BER = signalStrength.getGsmBitErrorRate();

              CDMARSSI = signalStrength.getCdmaDbm();
              CDMAECIO = signalStrength.getCdmaEcio();
              EVDORSSI = signalStrength.getEvdoDbm();
              EVDOECIO = signalStrength.getEvdoEcio() / 10;
              EVDOSNR = signalStrength.getEvdoSnr();
            }

              // Index of the first LTE token in the SignalStrength text
              int startlte = 8;
              // Text containing lowercase "gw" uses fixed positions: tokens 3 and 4 for RSSI and
              // raw Ec/Io, undivided here, and 10 to 14 for the LTE values. An SNR token that is
              // INVALID_SNR or 10000 or more stores -99, and a smaller SNR is kept unscaled.
              if (signalStrength.toString().contains("gw")) {
                tddphone = true;

                try {
                  CDMARSSI = Integer.parseInt(signal[3]);
                } catch (Exception e) {
                }
                try {
                  CDMAECIO = Integer.parseInt(signal[4]);
                } catch (Exception e) {
                }
                try {
                  LTERSSI = Integer.parseInt(signal[10]);
                } catch (Exception e) {
                }
                try {
                  LTERSRP = Integer.parseInt(signal[11]);
                } catch (Exception e) {
                }
                try {
                  LTERSRQ = Integer.parseInt(signal[12]);
                } catch (Exception e) {
                }
                try {
                  if(!signal[13].equals("INVALID_SNR")) {
                    if(Integer.parseInt(signal[13])<10000) {
                      LTESNR = Double.parseDouble(signal[13]);
                    } else {
                      LTESNR = -99;
                    }
                  } else {
                    LTESNR = -99;
                  }
                } catch (Exception e) {
                }
                try {
                  LTECQI = Integer.parseInt(signal[14]);
                } catch (Exception e) {
                }
              } else {
                try {
                  // Otherwise the LTE block starts at token 8. It starts at 9 when token 4
                  // contains "-120", and at 15 when the text contains GW, CDMA and LTE; the later
                  // test wins.
                  if (signal[4].contains("-120")) {
                    startlte = 9;
                  }
                } catch (Exception e) {
                }
                try {
                  if (signalStrength.toString().contains("GW") && signalStrength.toString().contains("CDMA") && signalStrength.toString().contains("LTE")) {
                    startlte = 15;
                  }
                } catch (Exception e) {
                }

                // Each field is parsed in its own try, so a missing or non-numeric token leaves
                // only that field at its earlier value.
                try {
                  LTERSSI = Integer.parseInt(signal[startlte]);
                } catch (Exception e) {
                }
                try {

                  LTERSRP = Integer.parseInt(signal[startlte + 1]);
                } catch (Exception e) {
                }
                try {
                  LTERSRQ = Integer.parseInt(signal[startlte + 2]);
                } catch (Exception e) {
                }
                try {
                  if (!signal[startlte + 3].equals("INVALID_SNR")) {
                    if (Integer.parseInt(signal[startlte + 3]) < 10000) {
                      // In this layout the SNR token is in tenths, e.g. 125 gives 12.5. A token
                      // with a decimal point fails parseInt and leaves the old value.
                      LTESNR = Double.parseDouble(signal[startlte + 3]) / 10;
                    } else {
                      LTESNR = -99;
                    }
                  } else {
                    LTESNR = -99;
                  }
                } catch (Exception e) {
                }
                try {
                  LTECQI = Integer.parseInt(signal[startlte + 4]);
                } catch (Exception e) {
                }
              }
          } catch (Exception e) {
			}
        }
        
        @Override
        public void onCallForwardingIndicatorChanged(boolean cfi) {
        }
        
        /**
         * Ringing and off-hook both count as a call, and idle clears the flag. Because phonecall
         * is static, a call reported by either slot's listener affects every instance.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber){
        	try {
        	
            switch (state) {
              case TelephonyManager.CALL_STATE_IDLE:
            	  phonecall = false;
              break;
              case TelephonyManager.CALL_STATE_OFFHOOK:
            	phonecall = true;
              break;
              case TelephonyManager.CALL_STATE_RINGING:
            	  phonecall = true;
              break;
            }
        	super.onCallStateChanged(state, incomingNumber);
        	} catch (Exception e) {
    		}
          }
        
        @Override
        @SuppressLint("NewApi")
        public void onCellLocationChanged(CellLocation location)
  	    {
  	    }
        
        @Override
        public void onDataActivity(int direction) {
        	// Traffic in any direction sets the shared phoneon flag to "DATA"; no activity or an
        	// unlisted value sets "IDLE".
        	try {
          switch (direction) {
          case TelephonyManager.DATA_ACTIVITY_NONE:
            GNetWorldMainActivity.phoneon = "IDLE";
            break;
          case TelephonyManager.DATA_ACTIVITY_IN:
        	GNetWorldMainActivity.phoneon = "DATA";
            break;
          case TelephonyManager.DATA_ACTIVITY_OUT:
        	GNetWorldMainActivity.phoneon = "DATA";
            break;
          case TelephonyManager.DATA_ACTIVITY_INOUT:
          GNetWorldMainActivity.phoneon = "DATA";
            break;
          default:
        	GNetWorldMainActivity.phoneon = "IDLE";
            break;
          }
          super.onDataActivity(direction);
        	} catch (Exception e) {
    		}
        }
        
        
        
        
        @Override
        public void onDataConnectionStateChanged(int state) {
        }
        
        @Override
        public void onMessageWaitingIndicatorChanged(boolean mwi) {
        }

        }

/**
 * Combines the two shared flags: "VD" for a call with data, "V" for a call, "D" for data alone and
 * "I" for neither.
 */
public String getPhoneStateVoiceData()
   {
	   String pstate = "I";
   try {
     if(phonecall)
     {
  	   if(GNetWorldMainActivity.phoneon.equals("DATA")) pstate = "VD";
       else pstate = "V";
     } else
     {
 	   if(GNetWorldMainActivity.phoneon.equals("DATA")) pstate = "D";
       else pstate = "I";
     }
   } catch (Exception e) {
	}
   return pstate;
   }
   
   /**
    * Normalizes a reported RSRP to dBm by dividing it by GNetWorldMainActivity.rsrpfactor. It
    * returns -205 when the value fits no range, and values of 1000000 or more are rejected.
    */
   public int getRSRSP(int rsrpshow)
   {
     int rsrp = -205;
     try {
    	 if(rsrpshow<1000000)
    	 {
    		 // Values already in dBm (-140 to -44) imply a factor of 1. In auto mode, the first
    		 // reading that fits a range sets the factor and saves it with auto mode turned off,
    		 // so later readings reuse that factor.
    		 if(rsrpshow>=-140 && rsrpshow<=-44)
    		 {
    			 if(GNetWorldMainActivity.rsrpadjauto) {
    				 GNetWorldMainActivity.rsrpfactor = 1;
    		            SharedPreferences  sp = PreferenceManager.getDefaultSharedPreferences(mContext);
    		            SharedPreferences.Editor  editor = sp.edit();
    		            editor.putString("rsrpfactor", "1");
    					editor.putBoolean("rsrpadjauto", false);
    		            editor.commit();
    				 }
    			 rsrp = rsrpshow/GNetWorldMainActivity.rsrpfactor;
    		 } else if(rsrpshow>560 && rsrpshow<=1500)
    		 {
    			 if(GNetWorldMainActivity.rsrpadjauto) 
    			 {
    			 GNetWorldMainActivity.rsrpfactor = -10;
    	            SharedPreferences  sp = PreferenceManager.getDefaultSharedPreferences(mContext);
    	            SharedPreferences.Editor  editor = sp.edit();
    	            editor.putString("rsrpfactor", "-10");
    				editor.putBoolean("rsrpadjauto", false);
    	            editor.commit();
    			 }
    			 rsrp = rsrpshow/GNetWorldMainActivity.rsrpfactor;
    		 } else if(rsrpshow>=440 && rsrpshow<=560)
    		 {
    			 rsrp = rsrpshow/GNetWorldMainActivity.rsrpfactor;
    		 } else if(rsrpshow>=176 && rsrpshow<440)
    		 {
    			 if(GNetWorldMainActivity.rsrpadjauto) 
    			 {
    			 GNetWorldMainActivity.rsrpfactor = -4;
    	            SharedPreferences  sp = PreferenceManager.getDefaultSharedPreferences(mContext);
    	            SharedPreferences.Editor  editor = sp.edit();
    	            editor.putString("rsrpfactor", "-4");
    				editor.putBoolean("rsrpadjauto", false);
    	            editor.commit();
    			 }
    			 rsrp = rsrpshow/GNetWorldMainActivity.rsrpfactor;
    		 }
    	 }
     } catch (Exception e) {
	}
     return rsrp;
   }
   
    /**
     * Refresh step for this slot. During a call, discard mode is forced on, which keeps
     * setNetworkType from storing an unknown type on API 17 or newer; otherwise the user setting
     * is copied.
     */
    public void UpdateState()
    {
    	try {
         if(getPhoneStateVoiceData().contains("V")) 
         {
         	GNetWorldMainActivity.discardnetworktypenull1 = true;
         } else
         {
    	 GNetWorldMainActivity.discardnetworktypenull1 = GNetWorldMainActivity.discardnetworktypenull;
         }
        
        try {
        	// The type is read here and again inside CellUpdate. nettype holds the name from this
        	// first read.
        	setNetworkType(TelephonyManagerDual.getNetworkTypeGemini(simid));
        	networktypenum = String.valueOf(TelephonyManagerDual.getNetworkTypeGemini(simid));
        	nettype = getNetworkType();
        } catch (Exception e) {
        	
        }

        try {
          
          CellUpdate();
          
        } catch (Exception e) {
        	
        }
        // Captions follow the type stored after CellUpdate; values such as 99 or -10 leave the
        // previous captions in place.
        setCaptions(NetworkType);
        // A level below -300 dBm clears the cell, area, technology and code before the change
        // check.
        if(getRxLev()<-300)
        {
        	setCellID(-9);
            setLAC("--");
            nettech = "--";
        	psc = "";
        }
        // A change is reported when the key differs from the previous one and setCellID did not
        // filter the reading. When no change is reported, techchange keeps its earlier value. The
        // key and label are stored after the check whatever the result.
        if(!lastgcellid.equals(mcc+mnc+rnc+cellid) && !filteredvalue) 
        {
        	try {
				if(!lasttech.equals(getNetworkTech()))
					techchange = lasttech+getNetworkTech();
				else techchange = "";
			} catch (Exception e) {

			}
        	cellidchanged = true;
        } else
        {
        	cellidchanged = false;
        }
        lastgcellid = mcc+mnc+rnc+cellid;
        lasttech = getNetworkTech();
        
        // The list is fetched for every type. For LTE it is only stringified and sorted, because
        // CellUpdate fills the LTE rows.
        List<NeighboringCellInfo> n = TelephonyManagerDual.getNeighboringCellInfoGemini(simid);  	
        try 
        {
        neistring = n.toString(); 
        } catch (Exception e) {
        }
        try {
        
          		if (n != null && n.size() > 0) 
          		{
          			// Strongest first, then by cell id
          			Collections.sort(n, new Comparator<NeighboringCellInfo>() 
          					{
          					@Override
          					public int compare( NeighboringCellInfo one, NeighboringCellInfo other )
          						{
          						// The RSSI difference, weighted by 100000, dominates, then the
          						// lower cell id comes first. For example, RSSI 20 sorts before 15,
          						// and at equal RSSI cid 3 sorts before cid 7.
          						return ( other.getRssi() - one.getRssi()) * 100000 + ( one.getCid() - other.getCid() );
          						}
          					} );
          		}
        } catch (Exception e) {
        }

        // A null list throws here, and the outer catch skips the rest, so the previous rows and
        // counts stay.
        if(TelephonyManagerDual.getNetworkTypeGemini(simid) != TelephonyManager.NETWORK_TYPE_LTE) neinumbers = n.size();
        StringBuilder neiinfoall = new StringBuilder();
        String neiinfo = "";
        String neiinfoserial1 = "";
        int neinum = 0;
        if(TelephonyManagerDual.getNetworkTypeGemini(simid) != TelephonyManager.NETWORK_TYPE_LTE) {

          for (NeighboringCellInfo nci : n) 
          {
          	int ncid;
          	int nrss;
          	String neitype;
          	String nlac;
          	// Unknown and 2G neighbours are identified by cell id, and all others by their
          	// scrambling code.
          	if(nci.getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN  
          		          			|| nci.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS
          		          			|| nci.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE)
          	{
          			ncid = getCellIDNei(nci.getCid());
          			nrss = getRxLevNei(nci.getRssi());
          			neitype = getNeiNetworkTech(nci.getNetworkType()); 
          			nlac = getLACNei(nci.getLac());

          	}
          	else
          	{
          		ncid = getCellIDNei(nci.getPsc());
          		nrss = getRxLevNei(nci.getRssi());
          		neitype = getNeiNetworkTech(nci.getNetworkType());
          		nlac = getLACNei(nci.getLac());
          	}
            // Entries whose id is 0 or negative, such as an unknown code, are left out of both the
            // rows and the count.
            if(ncid>0) {
              // neinum counts the entries with a known id; each takes the next row, and entries
              // past the sixth throw inside the try and are not stored.
              neinum++;
              try {
                neiinfoarray[neinum-1][0] = neitype;
                neiinfoarray[neinum-1][1] = nlac;
                neiinfoarray[neinum-1][2] = String.valueOf(ncid);
                neiinfoarray[neinum-1][3] = String.valueOf(nrss);
              } catch (Exception e) {
              }

              neiinfo = "  neighbors: " + ncid + ", "
                      + nrss + "\n";
              neiinfoall.append(neiinfo);

              // Only the first six stored neighbours go into the serial string, as "lac TAB id TAB
              // level TAB" per neighbour. neichanged compares this string with the previous one.
              if (neinum < 7) {
                neiinfoserial1 = neiinfoserial1 + nlac + "\t" + ncid + "\t" + nrss + "\t";
              }
            }

          }
          // neinumbers ends as the number of valid entries, which can exceed the six stored rows.
          neinumbers = neinum;
          // Clears the rows after the last one written so that neighbours from an earlier scan
          // do not remain.
          for (int nn = neinum; nn < 6; nn++) {
            try {
              neiinfoarray[nn][0] = null;
              neiinfoarray[nn][1] = null;
              neiinfoarray[nn][2] = null;
              neiinfoarray[nn][3] = null;
            } catch (Exception e) {
            }
          }
          // The comparison uses the serial strings, so a change in level alone also sets
          // neichanged.
          if(!neiinfoserial.equals(neiinfoserial1)) neichanged = true; else neichanged = false;
          neiinfoserial = neiinfoserial1;
        }
        } catch (Exception e) {
        }
      }

    @SuppressLint("NewApi")
	public void CellUpdate() {
    	try {
        	setNetworkType(TelephonyManagerDual.getNetworkTypeGemini(simid));
        	networktypenum = String.valueOf(TelephonyManagerDual.getNetworkTypeGemini(simid));
        } catch (Exception e) {
        	
        }
    	try {
    		  if(!getPhoneType().equals("CDMA") && !getPhoneType().equals("")) {
          
            try {
              cellLocation = (GsmCellLocation) TelephonyManagerDual
                    .getCellLocationGemini(simid);
            } catch (TelephonyManagerDual.GeminiMethodNotFoundException e1) {
                  e1.printStackTrace();
                }
          try {
      	    	// MCC and MNC come from the same operator numeric string, which setMCC and setMNC
      	    	// split at the third character.
      	    	setMCC(TelephonyManagerDual.getNetworkOperatorGemini(simid));
      	    	setMNC(TelephonyManagerDual.getNetworkOperatorGemini(simid));
          } catch (Exception e) {
          }

            try {
              setOperatorName(TelephonyManagerDual.getNetworkOperatorNameGemini(simid));
            } catch (Exception e) {
            }

	          if (cellLocation != null && cellLocation.getCid() != -1) {
	        	  
	            if(NetworkType == TelephonyManager.NETWORK_TYPE_HSDPA ||
	            		NetworkType == TelephonyManager.NETWORK_TYPE_HSPA ||
	            		NetworkType == TelephonyManager.NETWORK_TYPE_HSPAP ||
	            		NetworkType == TelephonyManager.NETWORK_TYPE_HSUPA ||
	            		NetworkType == TelephonyManager.NETWORK_TYPE_UMTS)
	            { 
	            try {
	            	setCellID(cellLocation.getCid());
		            setLAC(String.valueOf(cellLocation.getLac()));
		          } catch (Exception e) {
		          }
			      // From Gingerbread on, the code is read as well and accepted from 0 to 512.
			      // Outside that range the code is cleared, and the debug text ends after the area
			      // code.
			      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			      {
			        try {
			        	cellLocationString = String.valueOf(cellLocation.getCid())+"-"+String.valueOf(cellLocation.getLac()) + "-" + String.valueOf(cellLocation.getPsc());
			    	  } catch (Exception e) {}
			      if(cellLocation.getPsc() >= 0 && cellLocation.getPsc() <= 512) { setPSC(String.valueOf(cellLocation.getPsc())); } else
			      { try {
			    	  cellLocationString = String.valueOf(cellLocation.getCid()) + "-" + String.valueOf(cellLocation.getLac()) + "-";
			      } catch (Exception e) {}
			      setPSC("");} }
			      else
			      {
			    	  cellLocationString = String.valueOf(cellLocation.getCid())+"-"+String.valueOf(cellLocation.getLac()) + "-";
			      }
	            }	else 
	            
	            if(NetworkType == TelephonyManager.NETWORK_TYPE_LTE)
	            {
                  List<CellInfo> cellinfolistnei = null;
                  try {
                    // Below API 17, the LTE cell is taken from the GSM location and the method
                    // returns, which skips the HTC lookup at the end.
                    if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                      setCellID(cellLocation.getCid());
                      setLAC(String.valueOf(cellLocation.getLac()));
                      setPSC("");
                      cellLocationString = String.valueOf(cellLocation.getCid()) + "-" + String.valueOf(cellLocation.getLac()) + "-";
                      return;
                    }
                      // Entries that are not LTE are removed, leaving only LTE cells for the
                      // serving cell and the neighbours.
                      cellLocationString = "";
                      try {
                        Iterator<CellInfo> iterator = cellinfolistnei.iterator();
                        while (iterator.hasNext()) {
                          CellInfo value = iterator.next();
                          if (!(value instanceof CellInfoLte)) {
                            iterator.remove();
                          }
                        }
                      } catch (Exception e) {
                      }

                      try {
                        // The first remaining entry is taken as the serving cell. Its MCC, MNC and
                        // TAC replace the values set from the operator string.
                        CellInfo cellinfo = cellinfolistnei.get(0);

                        if (cellinfo instanceof CellInfoLte) {
                          CellInfoLte LTEinfo = (CellInfoLte) cellinfo;
                          CellIdentityLte cilte = LTEinfo.getCellIdentity();

                          try {
                            mcc = String.valueOf(cilte.getMcc());
                            mnc = String.valueOf(cilte.getMnc());

                            setLAC(String.valueOf(cilte.getTac()));

                            cellLocationString = String.valueOf(cellLocation.getCid()) + "-" + String.valueOf(cellLocation.getLac()) + "-" + psc + " cells:" + String.valueOf(cellinfolistnei.size()) + cellinfolistnei.toString();
                          } catch (Exception e) {
                          }
                          try {
                            // The full cell identity goes through setCellID, which splits it by
                            // 256 under the LTE type.
                            int ci = cilte.getCi();
                            setCellID(ci);
                          } catch (Exception e) {
                          }

                          // A physical cell id from 0 to 503 is stored as the code; otherwise the
                          // code is cleared.
                          if(cilte.getPci()>=0 && cilte.getPci()<=503)
                          {
                            psc = String.valueOf(cilte.getPci());
                            setPSC(psc);
                            cellLocationString = String.valueOf(cellLocation.getCid()) + "-" + String.valueOf(cellLocation.getLac()) + "-" + psc + " cells:" + String.valueOf(cellinfolistnei.size()) + cellinfolistnei.toString();
                          } else {
                            setPSC("");
                            cellLocationString = String.valueOf(cellLocation.getCid()) + "-" + String.valueOf(cellLocation.getLac()) + "-";
                          }


                        }
                      } catch (Exception e) {
                        // If reading the serving entry fails, the GSM location supplies cell and
                        // area with an empty code, and the error message leads the debug string.
                        setPSC("");
                        setCellID(cellLocation.getCid());
                        setLAC(String.valueOf(cellLocation.getLac()));
                        cellLocationString = e.getMessage() + ": " + String.valueOf(cellLocation.getCid()) + "-" + String.valueOf(cellLocation.getLac()) + "-";
                      }

                  } catch (NoSuchMethodError e ){
                      // On a platform without these cell info methods, the GSM location supplies
                      // the cell and the method returns.
                      setPSC("");
                      setCellID(cellLocation.getCid());
                      setLAC(String.valueOf(cellLocation.getLac()));
                      cellLocationString = "No such method: " + String.valueOf(cellLocation.getCid()) + "-" + String.valueOf(cellLocation.getLac()) + "-";
                      return;
                  }

                  try {
                    // The first entry is the serving cell, the rest are neighbours
                    cellinfolistnei.remove(0);
                    if (cellinfolistnei.size() > 0)
                    {
            	try
            	{
          	    Collections.sort(cellinfolistnei, 
          	    		new Comparator<CellInfo>() 
          					{
                          @Override
                          public int compare( CellInfo one, CellInfo other )
          						{
                            CellInfoLte cione = (CellInfoLte)one;
                            CellInfoLte ciother = (CellInfoLte)other;
          						// Neighbours are ordered by normalized RSRP, strongest first.
          						return (getRSRSP(ciother.getCellSignalStrength().getDbm()) - getRSRSP(cione.getCellSignalStrength().getDbm()));
          						}
          					} );
            	} catch (Exception e) {}
          		neiinfoserial = "";
          		int realnumnei = cellinfolistnei.size();
          		int row = 0; // valid neighbours fill the rows from the top
          		for(int nc=0; nc<cellinfolistnei.size(); nc++)
          		{
          			CellInfo cellinfonei = cellinfolistnei.get(nc);
          			if (cellinfonei instanceof CellInfoLte) 
          			{
          				CellInfoLte LTEinfo = (CellInfoLte)cellinfonei;
          		        CellIdentityLte ciltenei = LTEinfo.getCellIdentity();
          		        String tac = "";
          		        // TAC, CI and PCI are kept only inside fixed ranges, and an out-of-range
          		        // value becomes an empty string. The id column holds "CI/PCI", e.g.
          		        // "1234/56", or just the PCI when the CI is empty.
          		        if(ciltenei.getTac()>=0 && ciltenei.getTac()<100000000) tac = String.valueOf(ciltenei.getTac());

          		        String ci = "";
                        if(ciltenei.getCi()>=0 && ciltenei.getCi()<1000000) ci = String.valueOf(ciltenei.getCi());

                        String pci = "";
                        if(ciltenei.getPci()>=0 && ciltenei.getPci()<1000) pci = String.valueOf(ciltenei.getPci());
                        int rsrp = getRSRSP(((CellInfoLte) cellinfonei).getCellSignalStrength().getDbm());
                       // Only levels from -140 up to but not including 0 fill a row. Any other
                       // level drops the entry and lowers the count.
                       if(rsrp>=-140 && rsrp<0)
                       {
                         try {
                           neiinfoarray[row][0] = "4G";
                           neiinfoarray[row][1] = tac;
                           neiinfoarray[row][2] = ci.equals("") ? pci : ci+"/"+pci;
                           neiinfoarray[row][3] = String.valueOf(rsrp);
                         } catch (Exception e) {
                         }
                         row++;
                         // The test uses the list position, not the row, so the serial string
                         // covers the valid entries among the first six in sort order.
                         if (nc < 6) {
                           neiinfoserial = neiinfoserial + tac + "\t" + pci + "\t" + String.valueOf(rsrp) + "\t";
                         }
                        } else realnumnei--;



          			}
          		}
          		neinumbers = realnumnei;
          		for(int nn=neinumbers; nn<6; nn++)
          		{
              try {
                neiinfoarray[nn][0] = null;
                neiinfoarray[nn][1] = null;
                neiinfoarray[nn][2] = null;
                neiinfoarray[nn][3] = null;
              } catch (Exception e) {}
          		}
                    } else
                    {
          		// With no neighbours left, the serial string and all six rows are cleared.
          		neiinfoserial = "";
          		for(int nn=0; nn<6; nn++)
          		{
              try {
                neiinfoarray[nn][0] = null;
                neiinfoarray[nn][1] = null;
                neiinfoarray[nn][2] = null;
                neiinfoarray[nn][3] = null;
              } catch (Exception e) {}
          		}
                    }
                  } catch (NoSuchMethodError e) {
                    return;
                  }

                } 
	            else if(NetworkType == TelephonyManager.NETWORK_TYPE_GPRS ||
	            		NetworkType == TelephonyManager.NETWORK_TYPE_EDGE)
	            {
            	try {
            		setCellID(cellLocation.getCid());
            		setLAC(String.valueOf(cellLocation.getLac()));
          	} catch (Exception e) {
          	}	
            	try{
                // 2G types carry no code, so the code is cleared after cell and area are stored.
                setPSC("");
                } catch (Exception e) {};
	            	
	            } else if((NetworkType == TelephonyManager.NETWORK_TYPE_UNKNOWN || NetworkType == 99) &&
	            		GNetWorldMainActivity.discardnetworktypenull1)
	            {
	            	
	            	try {
	            	// In discard mode an unknown type takes cell, area and code like UMTS. With
	            	// type 0, setCellID clears the id fields; with the initial 99, it splits the
	            	// id as 2G or 3G.
	            	setCellID(cellLocation.getCid());
	            	setLAC(String.valueOf(cellLocation.getLac()));
	            	} catch (Exception e) {
	            	}
	                  if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) 
	                  {
	                    try {
	                  	cellLocationString = String.valueOf(cellLocation.getCid())+"-"+String.valueOf(cellLocation.getLac()) + "-" + String.valueOf(cellLocation.getPsc());
	                    } catch (Exception e) {}
	                  if(cellLocation.getPsc() >= 0 && cellLocation.getPsc() <= 512) { setPSC(String.valueOf(cellLocation.getPsc())); } else
	                  { 
	                    try {
	                      cellLocationString = String.valueOf(cellLocation.getCid()) + "-" + String.valueOf(cellLocation.getLac()) + "-";
	                    } catch (Exception e) {}
	                  setPSC("");} } else
	                  {
	                    cellLocationString = String.valueOf(cellLocation.getCid())+"-"+String.valueOf(cellLocation.getLac()) + "-";
	                  }
	            	
	            	
	            } else if(NetworkType == TelephonyManager.NETWORK_TYPE_UNKNOWN || NetworkType == 99)
	            {
              // Outside discard mode, an unknown type clears cell, area and code.
              setCellID(-9);
              setLAC("--");
	            	setPSC("");

	            }

            } else if(cellLocation == null) 
            {
              // A null location resets identity and neighbours. setNetworkType(NETWORK_TYPE_UNKNOWN)
              // then follows the same discard rule as any zero type.
              setCellID(-9);
              setLAC("--"); 
              setPSC("");
            	cellLocationString = "cellLocation is null";

            	// Because the serial string is cleared, the next non-LTE refresh that finds any
            	// neighbour reports neichanged.
            	neiinfoserial = "";	            
	            rnc = "--";
	            nettech = "--";
	            setNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
            	
            }
            
            if(NetworkType == TelephonyManager.NETWORK_TYPE_LTE)
            {
              // Runs only when an HTC manager object exists and the location still reports cid -1.
              // getSectorId(1) is called by reflection, e.g. "1A2B3C" gives 1715004, which
              // setCellID splits into 6699 and 60.
              if(GNetWorldMainActivity.mHTCManager != null)
              {
                if(cellLocation.getCid() == -1)
                {
                  try {
                    // HTC devices report the LTE cell id as a hex sector id
                    Method m = GNetWorldMainActivity.mHTCManager.getClass().getMethod("getSectorId", int.class);
                    String ci =(String) m.invoke(GNetWorldMainActivity.mHTCManager, 1);
                    int cci = Integer.valueOf(ci, 16);

                    setCellID(cci);

                  } catch (Exception e) {
                  }
                }
              }
            }
            
            return;
            
            }
        }catch (Exception e) {
          
        }
      }



/**
 * Keyed by the platform network types; HSPAP shares the HSPA branch. Any other value, such as 99
 * or -10, leaves the captions unchanged.
 */
public void setCaptions(int ntype)
{
try {
  if(ntype == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
    GNetWorldMainActivity.level_caption = "LEVEL";
    GNetWorldMainActivity.qual_caption = "QUAL";
    GNetWorldMainActivity.rnc_caption = "NODE";
    GNetWorldMainActivity.pc_caption = "PSC";
    GNetWorldMainActivity.lac_caption = "LAC";
  } else if(ntype == TelephonyManager.NETWORK_TYPE_GPRS) {
    GNetWorldMainActivity.level_caption = "RXLEV";
      GNetWorldMainActivity.qual_caption = "RXQUAL";
    GNetWorldMainActivity.rnc_caption = "BSC";
    GNetWorldMainActivity.lac_caption = "LAC";
      GNetWorldMainActivity.pc_caption = "PSC";
  } else if(ntype == TelephonyManager.NETWORK_TYPE_EDGE) {
    GNetWorldMainActivity.level_caption = "RXLEV";
      GNetWorldMainActivity.qual_caption = "RXQUAL";
    GNetWorldMainActivity.rnc_caption = "BSC";
    GNetWorldMainActivity.lac_caption = "LAC";
      GNetWorldMainActivity.pc_caption = "PSC";
  } else if(ntype == TelephonyManager.NETWORK_TYPE_UMTS) {
    GNetWorldMainActivity.level_caption = "RSCP";
      GNetWorldMainActivity.qual_caption = "ECNO";
    GNetWorldMainActivity.rnc_caption = "RNC";
    GNetWorldMainActivity.lac_caption = "LAC";
      GNetWorldMainActivity.pc_caption = "PSC";
  } else if(ntype == TelephonyManager.NETWORK_TYPE_CDMA) {
    // CDMA-family types label the area field NID, and their level and quality fields RSSI and
    // ECIO.
    GNetWorldMainActivity.level_caption = "RSSI";
      GNetWorldMainActivity.qual_caption = "ECIO";
      GNetWorldMainActivity.rnc_caption = "RNC";
    GNetWorldMainActivity.lac_caption = "NID";
      GNetWorldMainActivity.pc_caption = "PSC";
  } else if(ntype == TelephonyManager.NETWORK_TYPE_EVDO_0) {
    GNetWorldMainActivity.level_caption = "RSSI";
      GNetWorldMainActivity.qual_caption = "ECIO";
      GNetWorldMainActivity.rnc_caption = "RNC";
    GNetWorldMainActivity.lac_caption = "NID";
      GNetWorldMainActivity.pc_caption = "PSC";
  } else if(ntype == TelephonyManager.NETWORK_TYPE_EVDO_A) {
    GNetWorldMainActivity.level_caption = "RSSI";
      GNetWorldMainActivity.qual_caption = "ECIO";
      GNetWorldMainActivity.rnc_caption = "RNC";
    GNetWorldMainActivity.lac_caption = "NID";
      GNetWorldMainActivity.pc_caption = "PSC";
  } else if(ntype == TelephonyManager.NETWORK_TYPE_1xRTT) {
    GNetWorldMainActivity.level_caption = "RSSI";
      GNetWorldMainActivity.qual_caption = "ECIO";
      GNetWorldMainActivity.rnc_caption = "RNC";
    GNetWorldMainActivity.lac_caption = "NID";
      GNetWorldMainActivity.pc_caption = "PSC";
  } else if(ntype == TelephonyManager.NETWORK_TYPE_HSDPA) {
    GNetWorldMainActivity.level_caption = "RSCP";
    GNetWorldMainActivity.qual_caption = "ECNO";
    GNetWorldMainActivity.rnc_caption = "RNC";
    GNetWorldMainActivity.lac_caption = "LAC";
    GNetWorldMainActivity.pc_caption = "PSC";
  } else if(ntype == TelephonyManager.NETWORK_TYPE_HSUPA) {
	    GNetWorldMainActivity.level_caption = "RSCP";
	    GNetWorldMainActivity.qual_caption = "ECNO";
	    GNetWorldMainActivity.rnc_caption = "RNC";
	    GNetWorldMainActivity.lac_caption = "LAC";
	    GNetWorldMainActivity.pc_caption = "PSC";
	  } else if(ntype == TelephonyManager.NETWORK_TYPE_HSPA || ntype == TelephonyManager.NETWORK_TYPE_HSPAP) {
	    GNetWorldMainActivity.level_caption = "RSCP";
	    GNetWorldMainActivity.qual_caption = "ECNO";
	    GNetWorldMainActivity.rnc_caption = "RNC";
	    GNetWorldMainActivity.lac_caption = "LAC";
	    GNetWorldMainActivity.pc_caption = "PSC";
	  } else if(ntype == TelephonyManager.NETWORK_TYPE_IDEN) {
	    // iDEN uses the CDMA level and quality captions but keeps LAC for the area field.
	    GNetWorldMainActivity.level_caption = "RSSI";
	    GNetWorldMainActivity.qual_caption = "ECIO";
      GNetWorldMainActivity.rnc_caption = "RNC";
	    GNetWorldMainActivity.lac_caption = "LAC";
	    GNetWorldMainActivity.pc_caption = "PSC";
	  } else if(ntype == TelephonyManager.NETWORK_TYPE_EVDO_B) {
	    GNetWorldMainActivity.level_caption = "RSSI";
      GNetWorldMainActivity.qual_caption = "ECIO";
      GNetWorldMainActivity.rnc_caption = "RNC";
      GNetWorldMainActivity.lac_caption = "NID";
      GNetWorldMainActivity.pc_caption = "PSC";
	  } else if(ntype == TelephonyManager.NETWORK_TYPE_LTE) {
	    GNetWorldMainActivity.level_caption = "RSRP";
	    GNetWorldMainActivity.qual_caption = "RSRQ";
	    GNetWorldMainActivity.rnc_caption = "eNB";
	    GNetWorldMainActivity.lac_caption = "TAC";
	    GNetWorldMainActivity.pc_caption = "PCI";
	  } else if(ntype == TelephonyManager.NETWORK_TYPE_EHRPD) {
	    GNetWorldMainActivity.level_caption = "RSSI";
      GNetWorldMainActivity.qual_caption = "ECIO";
      GNetWorldMainActivity.rnc_caption = "RNC";
      GNetWorldMainActivity.lac_caption = "NID";
	    GNetWorldMainActivity.pc_caption = "PSC";
	  }
  } catch (Exception e) {
    // If an assignment throws, generic captions are set, with BSC as the node caption.
    GNetWorldMainActivity.level_caption = "LEVEL";
    GNetWorldMainActivity.qual_caption = "QUAL";
    GNetWorldMainActivity.rnc_caption = "BSC";
    GNetWorldMainActivity.lac_caption = "LAC";
    GNetWorldMainActivity.pc_caption = "PSC";
  }
}
      
}
