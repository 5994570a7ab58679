/*
 * Polls Android's TelephonyManager and turns the serving cell's identity, the signal readings and
 * the neighbour cells into strings, numbers and flags for GNetWorldMainActivity. The constructor
 * registers four listeners. The signal-strength one fills raw fields such as RxLev, CDMARSSI and
 * the LTE values, while the call and data ones set the static phonecall flag and
 * GNetWorldMainActivity.phoneon. Each UpdateState call sets the effective network type and calls
 * CellUpdate for cell id, LAC, PSC and LTE neighbours. It then sets the screen captions, flags
 * cell and neighbour changes and fills neiinfoarray from the GSM neighbour list. The getters read
 * NetworkType to pick which raw field to report and how to scale it, and return markers such as
 * -200, "--" or "-" when nothing fits.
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

/**
 * One instance is shared by the listener callbacks, which write the raw readings, and by
 * UpdateState and the getters, which read them. Each getter therefore reports whatever the last
 * signal callback and the last UpdateState left behind.
 */
public  class NetInspector {
	TelephonyManager telephonyManager;
	GsmCellLocation cellLocation;
	CdmaCellLocation cellLocationCDMA;
	/**
	 * Four instances of the same listener class, each registered in the constructor for one event
	 * mask, so only the matching override does work in each.
	 */
	MyPhoneStateListener MyListener;
	MyPhoneStateListener MyListener2;
	MyPhoneStateListener MyListener3;
	MyPhoneStateListener MyListener4;
	Context mContext;
	CellIdentityLte ltecell;
	StringBuilder neiinfoall;
	ServiceState serviceState;
	SignalStrength signalStrength;
	/**
	 * Raw TelephonyManager type code as text from the latest poll; it can differ from NetworkType
	 * when setNetworkType swaps an unknown type for the getAllCellInfo estimate.
	 */
	public String networktypenum="";
	/**
	 * Debug text, usually "cid-lac-psc". The LTE paths add the cell count and the full cell list,
	 * and the CDMA path writes base station, network and system ids instead.
	 */
	public String cellLocationString="";
	public String allcellinfostring="";
	/**
	 * Up to six neighbour rows of technology, LAC or TAC, cell id and level; the GSM and LTE
	 * neighbour loops set rows past the count they wrote to null.
	 */
	public String neiinfoarray[][]=new String[6][4];
	public String neistring="";
	public String mcc="";
	public String mnc="";
	private String operatorname="";
	/**
	 * Serving cell id text; setCellID writes "--" when no id is known and leaves the old value in
	 * place when the id is filtered.
	 */
	public String cellid="--";
	public String rnc="";
	/**
	 * Concatenation mcc+mnc+rnc+cellid from the previous UpdateState, compared with the current
	 * one to raise cellidchanged.
	 */
	private String lastgcellid="";
	/**
	 * Technology bucket from the previous UpdateState, used to build techchange.
	 */
	private String lasttech="";
	public String lac="";
	public String lev="";
	public String nettech="";
	public String nettype="";
	public String conntype="";
	public String conninfo="";
	public String psc="";
	private String imei="";
	private String DeviceSoftwareVersion="";
	/**
	 * Tab-separated LAC or TAC, id and level of the first neighbours; the next rebuild compares
	 * its new text with this one to set neichanged.
	 */
	public String neiinfoserial="";
	public String neiaddition="";
	public boolean neichanged=false;
	public boolean cellidchanged=false;
	/**
	 * Previous plus current technology when they differ, for example "3G4G", and empty when they
	 * match. The first poll gives just the current bucket, because lasttech starts empty.
	 */
	public String techchange="";
	/**
	 * Count of valid neighbours from the last rebuild; in the GSM loop it can exceed six, because
	 * counting goes on after the six rows are full.
	 */
	public int neinumbers=0;
	/**
	 * Set by setCellID when the reported id matches the filter held in GNetWorldMainActivity;
	 * UpdateState then reports no cell change for that poll.
	 */
	public boolean filteredvalue=false;
	private String simoperatorname="";
	private String Line1Number="";
	private String NetworkCountryIso="";
	private String SIMCountryIso="";
	private String imsi="";
	private int    PhoneType=99;
	/**
	 * Starts at 99, which getNetworkType and getNetworkTech treat the same as NETWORK_TYPE_UNKNOWN
	 * and which CellUpdate groups with it.
	 */
	private int    NetworkType=99;
	/**
	 * Raw GSM level. getRxLev treats 99 and 9999 as no reading, uses values of 0 and up as ASU and
	 * returns negative values unchanged as dBm. The constructor resets it to 0.
	 */
	private int    RxLev=9999;
	private int    BER=9999;
	/**
	 * In getRxLev's UMTS branch the starting 9999 fails the (-120, -32] test, so the RxLev formula
	 * is used until the listener writes a real value.
	 */
	private int CDMARSSI=9999;
	private int    CDMAECIO=9999;
	private int EVDORSSI=9999;
	private int    EVDOECIO=9999;
	/**
	 * The 1111 starting values fall outside the accepted ranges of getSNR for EVDOSNR and LTESNR,
	 * getCQI for LTECQI, getQual for LTERSRQ and getRxLev for LTERSRP, so each of those gives its
	 * no-value result.
	 */
	private int    EVDOSNR=1111;
	private int LTERSRP=1111;
	private int LTERSRQ=1111;
	private double LTESNR=1111;
	private int LTECQI=1111;
	private int LTERSSI=1111;
	public String SignalString="";
	/**
	 * Set true the first time the raw signal string contains "gw" and never reset. getRxLev then
	 * reports CDMARSSI when the type is unknown and nettech matches no bucket.
	 */
	private Boolean tddphone=false;
	private String CallState="";
	private String CallStateStr="";
	private String DataActivityStr="";
	private String isRoamingStr="";
	private String VMnumber="";
	/**
	 * Static, so it is shared by all instances; set by the call-state listener, true while ringing
	 * or off hook, and read by getPhoneStateVoiceData.
	 */
	public static Boolean phonecall=false;
	/**
	 * Newline-separated signatures of every public TelephonyManager method, rebuilt on each
	 * DualSimSupport call.
	 */
	public static String methodslist="";

	/**
	 * Registers the listeners, then records device and subscriber details. Everything runs in one
	 * try block, so an exception at any step skips the steps after it and leaves their fields at
	 * the defaults.
	 */
	public NetInspector(Context context)
	{
		mContext = context;
		try
		{
			MyListener   = new MyPhoneStateListener();
			MyListener2   = new MyPhoneStateListener();
			MyListener3   = new MyPhoneStateListener();
			MyListener4   = new MyPhoneStateListener();
			telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// Until the first signal callback, 0 makes getRxLev report 0*2-113 = -113 dBm on GSM
			// types, where 9999 would have given the -200 marker.
			RxLev=0;
			telephonyManager.listen(MyListener ,
					PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			telephonyManager.listen(MyListener2,
					PhoneStateListener.LISTEN_CELL_LOCATION);
			telephonyManager.listen(MyListener3,
					PhoneStateListener.LISTEN_CALL_STATE);
			telephonyManager.listen(MyListener4,
					PhoneStateListener.LISTEN_DATA_ACTIVITY);

			// Default that makes getPhoneType return "GSM" if reading the real type fails below.
			setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
			if (telephonyManager != null)
			{
				setIMEI(telephonyManager.getDeviceId());
				setDeviceSoftwareVersion(telephonyManager.getDeviceSoftwareVersion());
				setIMSI(telephonyManager.getSubscriberId());
				setPhoneType(telephonyManager.getPhoneType());

				setDeviceSoftwareVersion(telephonyManager.getDeviceSoftwareVersion());
				setLine1Number(telephonyManager.getLine1Number());
				// toUpperCase on a null country code throws, which ends the try before the SIM
				// operator name is read.
				setSIMCountryIso(telephonyManager.getSimCountryIso().toUpperCase());
				setSIMOperatorName(telephonyManager.getSimOperatorName());
			}
		}catch(Exception e){

		}
	}

	public String getOperatorName(){
		return operatorname;
	}

	/**
	 * An empty name is ignored and a null one throws inside the try, so in both cases the last
	 * known name is kept.
	 */
	public void setOperatorName(String newValue)
	{
		try {
			if (!newValue.equals("")) {
				operatorname = newValue;
			}
		} catch (Exception e) {

		}
	}

	public String getSIMOperatorName(){
		return simoperatorname;
	}

	public void setSIMOperatorName(String newValue)
	{
		simoperatorname = newValue;
	}

	public String getMCC(){
		return mcc;
	}

	/**
	 * Takes the first three characters of the numeric operator string, so "310260" gives "310". A
	 * null or shorter string throws; the old value is then kept, or "--" is set if nothing was
	 * stored yet.
	 */
	public void setMCC(String newValue)
	{
		try{
			mcc = newValue.substring(0, 3);
		}catch(Exception e){
			if (mcc.equals("")) {
				mcc="--";
			}
		}
	}

	public String getMNC(){
		return mnc;
	}

	/**
	 * Takes everything after the third character, trims it and pads a one-digit result with a
	 * leading zero. "310260" gives "260", "4101" gives "01" and exactly "310" gives "0". Null or
	 * shorter input keeps the old value or sets "--".
	 */
	public void setMNC(String newValue)
	{
		try{
			mnc= newValue.substring(3);
			if (mnc.trim().length()>=2) {
				mnc=mnc.trim();
			} else {
				mnc="0"+mnc.trim();
			}
		}catch(Exception e){
			if (mnc.equals("")) {
				mnc="--";
			}
		}
	}

	/**
	 * Returns the stored id with "-9" mapped to "--"; the body is guarded, so a null id also gives
	 * "--".
	 */
	public String getCellID(){
		String returnstring = "--";
		try {
			if (!cellid.equals("-9")) {
				returnstring = cellid;
			} else {
				returnstring = "--";
			}
		} catch (Exception e) {

		}
		return returnstring;
	}

	/**
	 * Splits a raw cell id into rnc, cellid and nettech by the stored NetworkType, so the stored
	 * type must be current before it is called. -9 clears all three to "--". Any exception resets
	 * cellid and nettech to "--" and rnc to "".
	 */
	public void setCellID(int newValue)
	{
		// Cleared first so the flag describes only this call; a filtered id leaves rnc, cellid and
		// nettech as they were.
		filteredvalue=false;
		try
		{
			if (newValue==-9) {
				rnc="--";
				cellid="--";
				nettech="--";
			} else {
				if (NetworkType==TelephonyManager.NETWORK_TYPE_LTE){
					// LTE ids are split by 256. 1000000 gives rnc "3906" and cellid "64", since
					// 3906*256 = 999936 and the remainder is 64.
					rnc=String.valueOf(newValue/256);
					cellid=String.valueOf(newValue%256);
					nettech="4G";
				} else {
					if (NetworkType!=TelephonyManager.NETWORK_TYPE_UNKNOWN) {
						if (newValue>65535)
						{
							// upper bits are the RNC, lower 16 bits the cell id
							String cellbin=Integer.toBinaryString(newValue);
							// 131075 is 2*65536+3, an 18-digit binary string. The first two digits
							// "10" give rnc 2 and the last sixteen give cell 3.
							String cidnum=cellbin.substring(0, cellbin.length()-16);
							String cidstr=cellbin.substring(cellbin.length()-16);
							int cidint=0;
							cidint=Integer.parseInt(cidstr,2);
							// When both parts match the filter node and cell id, the id is dropped
							// and only filteredvalue changes.
							if	(
									(
											(String.valueOf(Integer.parseInt(cidnum,2)).equals(GNetWorldMainActivity.filternode))
											&&
											(String.valueOf(cidint).equals(GNetWorldMainActivity.filtercellid))
									)
								) {
								filteredvalue=true;
							} else {
								rnc=String.valueOf(Integer.parseInt(cidnum,2));
								cellid=String.valueOf(cidint);
								nettech="3G";
							}
						} else {
							// A zero id, or a match with the filter cell id while the filter node
							// is empty, is dropped the same way. Negative ids other than -9 reach
							// the 2G branch, so -1 becomes cellid "-1".
							if ( (newValue==0) ||
									(
											("").equals(GNetWorldMainActivity.filternode)
											&&
											(String.valueOf(newValue).equals(GNetWorldMainActivity.filtercellid))
									)
								) {
								filteredvalue=true;
							} else {
								rnc="";
								cellid=String.valueOf(newValue);
								nettech="2G";
							}
						}
					} else {
						// An unknown stored type clears the fields even for a valid id.
						// UpdateState calls setNetworkType first, so while the discard flag is on
						// the getAllCellInfo estimate can replace UNKNOWN.
						rnc="--";
						cellid="--";
						nettech="--";
					}
				}
			}
		} catch (Exception e){
			cellid="--";
			rnc="";
			nettech="--";
		}
	}

	/**
	 * Neighbour form of the split, without filtering. Ids above 65535 keep only their low 16 bits,
	 * so 131075 gives 3, and smaller values, including negatives, pass through. UpdateState keeps
	 * only results above 0.
	 */
	public int getCellIDNei(int fullcellid) {
		int result=-9;
		int cidint=0;
		try {
			if (fullcellid>65535)
			{
				String cellbin=Integer.toBinaryString(fullcellid);
				String cidstr=cellbin.substring(cellbin.length()-16);

				cidint=Integer.parseInt(cidstr,2);

				result=cidint;
			} else {
				result=fullcellid;
			}
		} catch (Exception e){
			result=-9;
		}
		return result;
	}

	public String getLAC(){
		return lac;
	}

	/**
	 * Reports the stored psc, which holds the PSC or the PCI, only for the UMTS/HSPA types and
	 * LTE; any other type gets "" even if a value is stored.
	 */
	public String getPSC(){
		String returnstring="";
		try {
			if (NetworkType==TelephonyManager.NETWORK_TYPE_UMTS ||
					NetworkType==TelephonyManager.NETWORK_TYPE_HSDPA ||
					NetworkType==TelephonyManager.NETWORK_TYPE_HSUPA ||
					NetworkType==TelephonyManager.NETWORK_TYPE_HSPA ||
					NetworkType==TelephonyManager.NETWORK_TYPE_HSPAP ||
					NetworkType==TelephonyManager.NETWORK_TYPE_LTE) {
				returnstring = psc;
			} else {
				returnstring="";
			}
		} catch (Exception e) {

		}
		return returnstring;
	}

	public void setLAC(String newValue) {
		lac = newValue;
	}

	public void setPSC(String newValue) {
		psc = newValue;
	}

	/**
	 * Negative input, such as -1, gives ""; anything else gives its decimal text.
	 */
	public String getLACNei(int cellid) {
		String result="";

		if (cellid>=0)
		{
			result=String.valueOf(cellid);
		}

		return result;
	}

	public String getIMEI1(){
		return imei;
	}

	/**
	 * Returns "" whatever IMEI is stored; only getIMEI1 returns the value recorded by the
	 * constructor. getLine1Number and getIMSI follow the same pattern beside getLine1Number1 and
	 * getIMSI1.
	 */
	public String getIMEI(){
		return "";
	}

	public void setIMEI(String newValue)
	{
		imei = newValue;
	}

	public String getDeviceSoftwareVersion(){
		return DeviceSoftwareVersion;
	}

	public void setDeviceSoftwareVersion(String newValue) {
		DeviceSoftwareVersion = newValue;
	}

	public String getLine1Number1(){
		return Line1Number;
	}

	public String getLine1Number(){
		return "";
	}

	public void setLine1Number(String newValue)
	{
		Line1Number = newValue;
	}

	public String getNetworkCountryIso(){
		return NetworkCountryIso;
	}

	public void setNetworkCountryIso(String newValue)
	{
		NetworkCountryIso = newValue;
	}

	public String getSIMCountryIso(){
		return SIMCountryIso;
	}

	public void setSIMCountryIso(String newValue)
	{
		SIMCountryIso = newValue;
	}

	public String getIMSI1(){
		return imsi;
	}

	public String getIMSI(){
		return "";
	}

	public void setIMSI(String newValue)
	{
		imsi = newValue;
	}

	/**
	 * Maps the stored phone type code to a label and gives "" for any code not listed. CellUpdate
	 * and the signal listener send both "CDMA" and "" down their CDMA paths.
	 */
	public String getPhoneType(){
		String phonetypestr="";
		try {
			if (PhoneType==TelephonyManager.PHONE_TYPE_GSM)
			{ phonetypestr="GSM";
			} else {
				if (PhoneType==TelephonyManager.PHONE_TYPE_CDMA) {
					phonetypestr="CDMA";
				} else {
					if (PhoneType==TelephonyManager.PHONE_TYPE_NONE) {
						phonetypestr="NONE";
					} else {
						if (PhoneType==TelephonyManager.PHONE_TYPE_SIP) {
							phonetypestr="SIP";
						} else {
							phonetypestr="";
						}
					}
				}
			}
		} catch (Exception e){

		}
		return phonetypestr;
	}

	public void setPhoneType(int newValue)
	{
		PhoneType = newValue;
	}

	/**
	 * Maps NetworkType to a label. UNKNOWN and the starting 99 give "--", or "---" while the
	 * discard flag is on. -10 gives "NOCOV", any other unlisted code "NONE", and HSPAP shows as
	 * "HSPA+".
	 */
	public String getNetworkType(){
		String returnstring= "NONE";
		try {
			if (NetworkType==TelephonyManager.NETWORK_TYPE_1xRTT) {
				returnstring = "1xRTT";
			} else {
				if (NetworkType==TelephonyManager.NETWORK_TYPE_CDMA) {
					returnstring = "CDMA";
				} else {
					if (NetworkType==TelephonyManager.NETWORK_TYPE_EDGE) {
						returnstring = "EDGE";
					} else {
						if (NetworkType==TelephonyManager.NETWORK_TYPE_EHRPD) {
							returnstring = "EHRPD";
						} else {
							if (NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_0) {
								returnstring = "EVDO_0";
							} else {
								if (NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_A) {
									returnstring = "EVDO_A";
								} else {
									if (NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_B) {
										returnstring = "EVDO_B";
									} else {
										if (NetworkType==TelephonyManager.NETWORK_TYPE_GPRS) {
											returnstring = "GPRS";
										} else {
											if (NetworkType==TelephonyManager.NETWORK_TYPE_HSDPA) {
												returnstring = "HSDPA";
											} else {
												if (NetworkType==TelephonyManager.NETWORK_TYPE_HSUPA) {
													returnstring = "HSUPA";
												} else {
													if (NetworkType==TelephonyManager.NETWORK_TYPE_HSPA) {
														returnstring = "HSPA";
													} else {
														if (NetworkType==TelephonyManager.NETWORK_TYPE_HSPAP) {
															returnstring = "HSPA+";
														} else {
															if (NetworkType==TelephonyManager.NETWORK_TYPE_IDEN) {
																returnstring = "iDEN";
															} else {
																if (NetworkType==TelephonyManager.NETWORK_TYPE_LTE) {
																	returnstring = "LTE";
																} else {
																	if (NetworkType==TelephonyManager.NETWORK_TYPE_UMTS) {
																		returnstring = "UMTS";
																	} else {
																		if (!(NetworkType==TelephonyManager.NETWORK_TYPE_UNKNOWN ||
																				NetworkType==99)) {
																			if (NetworkType==-10) {
																				returnstring = "NOCOV";
																			} else {
																				returnstring = "NONE";
																			}
																		} else {
																			if (GNetWorldMainActivity.discardnetworktypenull1==false) {
																				returnstring = "--";
																			} else {
																				returnstring = "---";
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch(Exception e) {

		}
		return returnstring;
	}

	/**
	 * Stores the type unless it is UNKNOWN and the discard flag is on. In that case
	 * setNetworkTypeAlternative guesses it, and when the guess finds nothing the previous
	 * NetworkType stays.
	 */
	public void setNetworkType(int newValue)
	{
		if (newValue!=TelephonyManager.NETWORK_TYPE_UNKNOWN) {
			NetworkType= newValue;
		} else {
			if (GNetWorldMainActivity.discardnetworktypenull1) {
				setNetworkTypeAlternative();
			} else {
				NetworkType= newValue;
			}
		}
	}

	@SuppressLint("NewApi")
	public void setNetworkTypeAlternative(){
		try {
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
				List<CellInfo> cellinfolistnei = telephonyManager.getAllCellInfo();
				if (cellinfolistnei.toString().contains("CellInfoLte")) {
					NetworkType=TelephonyManager.NETWORK_TYPE_LTE;
					nettech = "4G";
				} else {
					if (cellinfolistnei.toString().contains("CellInfoWcdma")) {
						nettech="3G";
						if (getPhoneType().equals("CDMA")) {
							NetworkType=TelephonyManager.NETWORK_TYPE_EVDO_A;
						} else {
							NetworkType=TelephonyManager.NETWORK_TYPE_UMTS;
						}
					} else {
						if (cellinfolistnei.toString().contains("CellInfoGsm")) {
							nettech = "2G";
							if (getPhoneType().equals("CDMA")) {
								NetworkType=TelephonyManager.NETWORK_TYPE_CDMA;
							} else {
								NetworkType=TelephonyManager.NETWORK_TYPE_GPRS;
							}
						}
					}
				}
			} else {
				NetworkType=TelephonyManager.NETWORK_TYPE_UNKNOWN;
			}
		} catch(Exception e) {

		}
	}

	public int getNetworkTypeNum()
	{
		return NetworkType;
	}

	/**
	 * Buckets NetworkType into "2G", "3G" or "4G" for UpdateState's technology tracking. -10 gives
	 * "NO", UNKNOWN and 99 give "--" or "-" by the discard flag, and other codes give "--".
	 */
	public String getNetworkTech(){
		String returnstring= "--";
		try {
			if (NetworkType==TelephonyManager.NETWORK_TYPE_1xRTT) {
				returnstring = "2G";
			} else {
				if (NetworkType==TelephonyManager.NETWORK_TYPE_CDMA) {
					returnstring = "2G";
				} else {
					if (NetworkType==TelephonyManager.NETWORK_TYPE_EDGE) {
						returnstring = "2G";
					} else {
						if (NetworkType==TelephonyManager.NETWORK_TYPE_EHRPD) {
							returnstring = "3G";
						} else {
							if (NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_0) {
								returnstring = "3G";
							} else {
								if (NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_A) {
									returnstring = "3G";
								} else {
									if (NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_B) {
										returnstring = "3G";
									} else {
										if (NetworkType==TelephonyManager.NETWORK_TYPE_GPRS) {
											returnstring = "2G";
										} else {
											if (NetworkType==TelephonyManager.NETWORK_TYPE_HSDPA) {
												returnstring = "3G";
											} else {
												if (NetworkType==TelephonyManager.NETWORK_TYPE_HSUPA) {
													returnstring = "3G";
												} else {
													if (NetworkType==TelephonyManager.NETWORK_TYPE_HSPA) {
														returnstring = "3G";
													} else {
														if (NetworkType==TelephonyManager.NETWORK_TYPE_HSPAP) {
															returnstring = "3G";
														} else {
															if (NetworkType==TelephonyManager.NETWORK_TYPE_IDEN) {
																returnstring = "2G";
															} else {
																if (NetworkType==TelephonyManager.NETWORK_TYPE_LTE) {
																	returnstring = "4G";
																} else {
																	if (NetworkType==TelephonyManager.NETWORK_TYPE_UMTS) {
																		returnstring = "3G";
																	} else {
																		// Unknown network type
																		if (!(NetworkType==TelephonyManager.NETWORK_TYPE_UNKNOWN ||
																				NetworkType==99)) {
																			if (NetworkType==-10) {
																				returnstring = "NO";
																			} else {
																				returnstring = "--";
																			}
																		} else {
																			if (GNetWorldMainActivity.discardnetworktypenull1==false) {
																				returnstring = "--";
																			} else {
																				returnstring = "-";
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e){

		}
		return returnstring;
	}

	/**
	 * Returns the serving level in dBm chosen by NetworkType, or -200 when no reading passes the
	 * checks. GSM ASU values map as ASU*2-113, so 20 gives -73, while a negative RxLev is already
	 * dBm and is returned as is.
	 */
	public int getRxLev(){
		int result=-200;
		try {
			if (NetworkType==TelephonyManager.NETWORK_TYPE_GPRS || NetworkType==TelephonyManager.NETWORK_TYPE_EDGE) {
				if (RxLev!=99 && RxLev!=9999) {
					if (RxLev>=0) {
						result=RxLev*2-113;
					} else {
						result=RxLev;
					}
				}
			} else {
				// UNKNOWN with the discard flag off keeps -200. With it on, nettech, set by
				// setNetworkTypeAlternative or setCellID, picks the GSM, UMTS or LTE rule.
				if (NetworkType==TelephonyManager.NETWORK_TYPE_UNKNOWN) {
					if (GNetWorldMainActivity.discardnetworktypenull1) {
						if (nettech.equals("2G")) {
							if (RxLev!=99 && RxLev!=9999) {
								if (RxLev>=0) {
									result=RxLev * 2 - 113;
								} else {
									result=RxLev;
								}
							}
						} else {
							if (nettech.equals("3G")) {
								if ((CDMARSSI>-120) && (CDMARSSI<=-32)) {
									result=CDMARSSI;
								} else {
									if (RxLev!=99 && RxLev!=9999) {
										if (RxLev>=0) {
											result=RxLev * 2 - 113;
										} else {
											result=RxLev;
										}
									}
								}
							} else {
								if (nettech.equals("4G")) {
									// RSRP is used when it lies strictly between -200 and -2.
									// Otherwise RxLev is read as an offset from -140, so 40 gives
									// -100.
									if (LTERSRP<-2 && LTERSRP>-200) {
										result=LTERSRP;
									} else {
										if (RxLev!=99 && RxLev!=9999) {
											result=RxLev-140;
										}
									}
								} else {
									// When nettech is none of the three buckets, only a phone that
									// has shown the "gw" signal layout reports CDMARSSI; others
									// keep -200.
									if (tddphone==true) {
										result=CDMARSSI;
									}
								}
							}
						}
					}
				} else {
					if (NetworkType==TelephonyManager.NETWORK_TYPE_UMTS ||
							NetworkType==TelephonyManager.NETWORK_TYPE_HSDPA ||
							NetworkType==TelephonyManager.NETWORK_TYPE_HSUPA ||
							NetworkType==TelephonyManager.NETWORK_TYPE_HSPA ||
							NetworkType==TelephonyManager.NETWORK_TYPE_HSPAP) {
						// UMTS prefers CDMARSSI inside (-120, -32], which the listener fills from
						// getCdmaDbm or the "gw" parse. Outside that range the GSM ASU formula
						// applies.
						if ((CDMARSSI>-120) && (CDMARSSI<=-32)) {
							result=CDMARSSI;
						} else {
							if (RxLev!=99 && RxLev!=9999) {
								if (RxLev>=0) {
									result=RxLev * 2 - 113;
								} else {
									result=RxLev;
								}
							}
						}
					} else {
						if (NetworkType==TelephonyManager.NETWORK_TYPE_CDMA || NetworkType==TelephonyManager.NETWORK_TYPE_1xRTT) {
							// CDMA and 1xRTT accept any CDMARSSI except -1 and -120. Their RxLev
							// fallback applies ASU*2-113 without the negative-value case used on
							// GSM types.
							if (CDMARSSI!=-1 && CDMARSSI!=-120) {
								result=CDMARSSI;
							} else {
								if (RxLev!=99 && RxLev!=9999) {
									result=RxLev*2-113;
								}
							}
						} else {
							if (NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_0 ||
									NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_A ||
									NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_B ||
									NetworkType==TelephonyManager.NETWORK_TYPE_EHRPD) {
								if (EVDORSSI!=-1 && EVDORSSI!=-120) {
									result=EVDORSSI;
								} else {
									if (RxLev!=99 && RxLev!=9999) {
										result=RxLev*2-113;
									}
								}
							} else {
								if (NetworkType==TelephonyManager.NETWORK_TYPE_LTE) {
									if (LTERSRP<-2 && LTERSRP>-200) {
										result=LTERSRP;
									} else {
										if (RxLev!=99 && RxLev!=9999) {
											result=RxLev-140;
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e){

		}
		return result;
	}

	/**
	 * Returns the raw BER for UNKNOWN, GPRS and EDGE, -200 when BER is 99 or on an exception, and
	 * -9 for every other type.
	 */
	public int getBER(){
		int result=-9;
		try {
			if (BER!=99) {
				if (NetworkType==TelephonyManager.NETWORK_TYPE_UNKNOWN ||
						NetworkType==TelephonyManager.NETWORK_TYPE_GPRS ||
						NetworkType==TelephonyManager.NETWORK_TYPE_EDGE) {
					result=BER;
				} else {
					if (NetworkType==TelephonyManager.NETWORK_TYPE_UMTS ||
							NetworkType==TelephonyManager.NETWORK_TYPE_HSDPA ||
							NetworkType==TelephonyManager.NETWORK_TYPE_HSPA ||
							NetworkType==TelephonyManager.NETWORK_TYPE_HSPAP) {
					} else {
					}
				}
			} else {
				result=-200;
			}

		} catch (Exception e){
			result=-200;
		}
		return result;
	}

	/**
	 * Returns the quality figure as text chosen by NetworkType, or "-" when nothing passes. GSM
	 * types show BER unless it is 99 or 255. UMTS shows ECIO only while CDMARSSI is valid: values
	 * in [-20, -1) as they are, values in (-200, -20) divided by 10 with truncation, so -85 gives
	 * "-8".
	 */
	public String getQual(){
		String result="-";
		try {
			if (NetworkType==TelephonyManager.NETWORK_TYPE_GPRS || NetworkType==TelephonyManager.NETWORK_TYPE_EDGE) {
				if (BER!=99 && BER!=255) {
					result=String.valueOf(BER);
				} else {
					result="-";
				}
			} else {
				if (NetworkType==TelephonyManager.NETWORK_TYPE_UNKNOWN) {
					if (!GNetWorldMainActivity.discardnetworktypenull1) {
						if (BER!=99 && BER!=255) {
							result=String.valueOf(BER);
						} else {
							result="-";
						}
					} else {
						if (nettech.equals("2G")) {
							if (BER!=99 && BER!=255) {
								result=String.valueOf(BER);
							} else {
								result="-";
							}
						} else {
							if (nettech.equals("3G")) {
								if ((CDMARSSI>-120) && (CDMARSSI<=-32)) {
									if (CDMAECIO>=-20 && CDMAECIO<-1) {
										result=String.valueOf(CDMAECIO);
									} else {
										if (CDMAECIO>-200 && CDMAECIO<-20) {
											result=String.valueOf(CDMAECIO/10);
										} else {
											result="-";
										}
									}
								} else {
									result="-";
								}
							} else {
								if (nettech.equals("4G")) {
									if (LTERSRQ<-1) {
										result=String.valueOf(LTERSRQ);
									} else {
										if (LTERSRQ>1 && LTERSRQ < 30) {
											result=String.valueOf(-LTERSRQ);
										} else {
											result="-";
										}
									}
								} else {
									result="-";
								}
							}
						}
					}
				} else {
					if (NetworkType==TelephonyManager.NETWORK_TYPE_UMTS ||
							NetworkType==TelephonyManager.NETWORK_TYPE_HSDPA ||
							NetworkType==TelephonyManager.NETWORK_TYPE_HSUPA ||
							NetworkType==TelephonyManager.NETWORK_TYPE_HSPA ||
							NetworkType==TelephonyManager.NETWORK_TYPE_HSPAP) {
						if ((CDMARSSI>-120) && (CDMARSSI<=-32)) {
							if (CDMAECIO>=-20 && CDMAECIO<-1) {
								result=String.valueOf(CDMAECIO);
							} else {
								if (CDMAECIO>-200 && CDMAECIO<-20) {
									result=String.valueOf(CDMAECIO/10);
								} else {
									result="-";
								}
							}
						} else {
							result="-";
						}
					} else {
						if (NetworkType==TelephonyManager.NETWORK_TYPE_CDMA || NetworkType==TelephonyManager.NETWORK_TYPE_1xRTT) {
							// CDMA and 1xRTT show CDMAECIO, and the EVDO types EVDOECIO, without
							// any range test.
							result=String.valueOf(CDMAECIO);
						} else {
							if (NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_0 ||
									NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_A ||
									NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_B ||
									NetworkType==TelephonyManager.NETWORK_TYPE_EHRPD) {
								result=String.valueOf(EVDOECIO);
							} else {
								if (NetworkType==TelephonyManager.NETWORK_TYPE_LTE) {
									// RSRQ below -1 is shown as is. Positive values from 2 to 29
									// are negated, so 11 gives "-11"; -1 to 1 and anything else
									// give "-".
									if (LTERSRQ<-1) {
										result=String.valueOf(LTERSRQ);
									} else {
										if (LTERSRQ>1 && LTERSRQ < 30) {
											result=String.valueOf(-LTERSRQ);
										} else {
											result="-";
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e){

		}
		return result;
	}

	/**
	 * Only EVDO and LTE yield a value: EVDOSNR in 0..49, and LTESNR in [-50, 80) other than -99,
	 * the marker the listener writes for an invalid SNR. LTESNR is a double, so it prints as
	 * "12.5" or "12.0".
	 */
	public String getSNR(){
		String snr="-";
		try {
			if (NetworkType==TelephonyManager.NETWORK_TYPE_GPRS ||
					NetworkType==TelephonyManager.NETWORK_TYPE_EDGE ||
					NetworkType==TelephonyManager.NETWORK_TYPE_UNKNOWN) {
				snr = "-";
			} else {
				if (NetworkType==TelephonyManager.NETWORK_TYPE_UMTS ||
						NetworkType==TelephonyManager.NETWORK_TYPE_HSDPA ||
						NetworkType==TelephonyManager.NETWORK_TYPE_HSUPA ||
						NetworkType==TelephonyManager.NETWORK_TYPE_HSPA ||
						NetworkType==TelephonyManager.NETWORK_TYPE_HSPAP) {
					snr = "-";
				} else {
					if (NetworkType==TelephonyManager.NETWORK_TYPE_CDMA || NetworkType==TelephonyManager.NETWORK_TYPE_1xRTT) {
						snr="-";
					} else {
						if (NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_0 ||
								NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_A ||
								NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_B ||
								NetworkType==TelephonyManager.NETWORK_TYPE_EHRPD) {
							if (EVDOSNR>-1 && EVDOSNR<50) {
								snr=String.valueOf(EVDOSNR);
							} else {
								snr="-";
							}
						} else {
							if (NetworkType==TelephonyManager.NETWORK_TYPE_LTE) {
								if ((LTESNR!=-99) && (LTESNR>=-50) && (LTESNR<80)) {
									snr=String.valueOf(LTESNR);
								} else {
									snr="-";
								}
							} else {
								snr="-";
							}
						}
					}
				}
			}
		} catch (Exception e){

		}

		return snr;
	}

	/**
	 * Numeric twin of getSNR with -9999 for no value. Types outside every listed group, such as
	 * IDEN, 99 or -10, give -9998.
	 */
	public double getSNRdouble(){
		double snr=-9999;
		try {
			if (NetworkType==TelephonyManager.NETWORK_TYPE_GPRS ||
					NetworkType==TelephonyManager.NETWORK_TYPE_EDGE ||
					NetworkType==TelephonyManager.NETWORK_TYPE_UNKNOWN) {
				snr=-9999;
			} else {
				if (NetworkType==TelephonyManager.NETWORK_TYPE_UMTS ||
						NetworkType==TelephonyManager.NETWORK_TYPE_HSDPA ||
						NetworkType==TelephonyManager.NETWORK_TYPE_HSUPA ||
						NetworkType==TelephonyManager.NETWORK_TYPE_HSPA ||
						NetworkType==TelephonyManager.NETWORK_TYPE_HSPAP) {
					snr=-9999;
				} else {
					if (NetworkType==TelephonyManager.NETWORK_TYPE_CDMA || NetworkType==TelephonyManager.NETWORK_TYPE_1xRTT) {
						snr=-9999;
					} else {
						if (NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_0 ||
								NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_A ||
								NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_B ||
								NetworkType==TelephonyManager.NETWORK_TYPE_EHRPD) {
							if (EVDOSNR>-1 && EVDOSNR<50) {
								snr=EVDOSNR;
							} else {
								snr=-9999;
							}
						} else {
							if (NetworkType==TelephonyManager.NETWORK_TYPE_LTE) {
								if ((LTESNR!=-99) && (LTESNR>=-50) && (LTESNR<80)) {
									snr=LTESNR;
								} else {
									snr=-9999;
								}
							} else {
								snr=-9998;
							}
						}
					}
				}
			}
		} catch (Exception e){

		}

		return snr;
	}

	/**
	 * Only LTE yields a CQI, accepted in 0..99; every other type, including CDMA and 1xRTT,
	 * returns the starting "-".
	 */
	public String getCQI(){
		String cqisignal="-";
		try {
			if (NetworkType==TelephonyManager.NETWORK_TYPE_GPRS ||
					NetworkType==TelephonyManager.NETWORK_TYPE_EDGE ||
					NetworkType==TelephonyManager.NETWORK_TYPE_UNKNOWN) {
				cqisignal = "-";
			} else {
				if (NetworkType==TelephonyManager.NETWORK_TYPE_UMTS ||
						NetworkType==TelephonyManager.NETWORK_TYPE_HSDPA ||
						NetworkType==TelephonyManager.NETWORK_TYPE_HSUPA ||
						NetworkType==TelephonyManager.NETWORK_TYPE_HSPA ||
						NetworkType==TelephonyManager.NETWORK_TYPE_HSPAP) {
					cqisignal = "-";
				} else {
					if (NetworkType==TelephonyManager.NETWORK_TYPE_CDMA || NetworkType==TelephonyManager.NETWORK_TYPE_1xRTT) {
					} else {
						if (NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_0 ||
								NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_A ||
								NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_B ||
								NetworkType==TelephonyManager.NETWORK_TYPE_EHRPD) {
							cqisignal = "-";
						} else {
							if (NetworkType==TelephonyManager.NETWORK_TYPE_LTE) {
								cqisignal="-";

								if ((LTECQI!=-1) && (LTECQI<100) && (LTECQI>=0)) {
									cqisignal=String.valueOf(LTECQI);
								} else {
									cqisignal = "-";
								}
							} else {
								cqisignal="-";
							}
						}
					}
				}
			}
		} catch (Exception e){
			cqisignal = "-";
		}
		return cqisignal;
	}

	/**
	 * LTE only. 99 and -1 give "-". Other non-negative values are offset by -94, so 30 gives
	 * "-64", and negative values are negated first, so -20 gives "-74".
	 */
	public String getLTERSSI(){
		String cqisignal="-";
		try {
			if (NetworkType==TelephonyManager.NETWORK_TYPE_GPRS ||
					NetworkType==TelephonyManager.NETWORK_TYPE_EDGE ||
					NetworkType==TelephonyManager.NETWORK_TYPE_UNKNOWN) {
				cqisignal = "-";
			} else {
				if (NetworkType==TelephonyManager.NETWORK_TYPE_UMTS ||
						NetworkType==TelephonyManager.NETWORK_TYPE_HSDPA ||
						NetworkType==TelephonyManager.NETWORK_TYPE_HSUPA ||
						NetworkType==TelephonyManager.NETWORK_TYPE_HSPA ||
						NetworkType==TelephonyManager.NETWORK_TYPE_HSPAP) {
					cqisignal = "-";
				} else {
					if (NetworkType==TelephonyManager.NETWORK_TYPE_CDMA || NetworkType==TelephonyManager.NETWORK_TYPE_1xRTT) {
					} else {
						if (NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_0 ||
								NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_A ||
								NetworkType==TelephonyManager.NETWORK_TYPE_EVDO_B ||
								NetworkType==TelephonyManager.NETWORK_TYPE_EHRPD) {
							cqisignal = "-";
						} else {
							if (NetworkType==TelephonyManager.NETWORK_TYPE_LTE) {
								cqisignal="-";

								if ((LTERSSI!=99) && (LTERSSI!=-1)) {
									if (LTERSSI>=0) {
										cqisignal=String.valueOf(LTERSSI-94);
									} else {
										cqisignal=String.valueOf(-LTERSSI-94);
									}
								} else {
									cqisignal = "-";
								}
							} else {
								cqisignal="-";
							}
						}
					}
				}
			}
		} catch (Exception e){
			cqisignal = "-";
		}
		return cqisignal;
	}

	/**
	 * Neighbour level: 99 gives -200. GSM uses RxLVL*2-113 like the serving cell, so 20 gives -73;
	 * unknown uses RxLVL-113. For types 3,
	 * 8, 10 and 15, values of -5 and above use RxLVL-116 and lower values are taken as dBm.
	 */
	public int getRxLevNei(int RxLVL){
		int result=-200;
		try {
			if (RxLVL!=99) {
				// NETWORK_TYPE_UNKNOWN takes the doubling formula along with GPRS and EDGE, so 20
				// gives -73.
				if (NetworkType==TelephonyManager.NETWORK_TYPE_UNKNOWN ||
						NetworkType==TelephonyManager.NETWORK_TYPE_GPRS ||
						NetworkType==TelephonyManager.NETWORK_TYPE_EDGE) {
					result=RxLVL*2-113;
				} else {
					if (NetworkType==TelephonyManager.NETWORK_TYPE_UMTS ||
							NetworkType==TelephonyManager.NETWORK_TYPE_HSDPA ||
							NetworkType==TelephonyManager.NETWORK_TYPE_HSPA ||
							NetworkType==TelephonyManager.NETWORK_TYPE_HSPAP) {
						if (RxLVL>=-5) {
							result=RxLVL-116;
						} else {
							result=RxLVL;
						}
					} else {
						// HSUPA, LTE, the CDMA family and any other type subtract 113 without
						// doubling, so 30 gives -83.
						result=RxLVL-113;
					}
				}
			} else {
				result=-200;
			}

		} catch (Exception e){
			result=-200;
		}
		return result;
	}

	/**
	 * Buckets a neighbour's own type like getNetworkTech, but it has no HSUPA branch, so HSUPA
	 * gives "NONE"; UNKNOWN gives "--".
	 */
	public String getNeiNetworkTech(int nettypeV){
		String returnstring= "NONE";
		if (nettypeV==TelephonyManager.NETWORK_TYPE_1xRTT) {
			returnstring = "2G";
		} else {
			if (nettypeV==TelephonyManager.NETWORK_TYPE_CDMA) {
				returnstring = "2G";
			} else {
				if (nettypeV==TelephonyManager.NETWORK_TYPE_EDGE) {
					returnstring = "2G";
				} else {
					if (nettypeV==TelephonyManager.NETWORK_TYPE_EHRPD) {
						returnstring = "3G";
					} else {
						if (nettypeV==TelephonyManager.NETWORK_TYPE_EVDO_0) {
							returnstring = "3G";
						} else {
							if (nettypeV==TelephonyManager.NETWORK_TYPE_EVDO_A) {
								returnstring = "3G";
							} else {
								if (nettypeV==TelephonyManager.NETWORK_TYPE_EVDO_B) {
									returnstring = "3G";
								} else {
									if (nettypeV==TelephonyManager.NETWORK_TYPE_GPRS) {
										returnstring = "2G";
									} else {
										if (nettypeV==TelephonyManager.NETWORK_TYPE_HSDPA) {
											returnstring = "3G";
										} else {
											if (nettypeV==TelephonyManager.NETWORK_TYPE_HSPA) {
												returnstring = "3G";
											} else {
												if (nettypeV==TelephonyManager.NETWORK_TYPE_HSPAP) {
													returnstring = "3G";
												} else {
													if (nettypeV==TelephonyManager.NETWORK_TYPE_IDEN) {
														returnstring = "2G";
													} else {
														if (nettypeV==TelephonyManager.NETWORK_TYPE_LTE) {
															returnstring = "4G";
														} else {
															if (nettypeV==TelephonyManager.NETWORK_TYPE_UMTS) {
																returnstring = "3G";
															} else {
																if (nettypeV==TelephonyManager.NETWORK_TYPE_UNKNOWN) {
																	returnstring = "--";
																} else {
																	returnstring = "NONE";
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return returnstring;
	}

	public void setRxLev(int newValue)
	{
		RxLev = newValue;
	}

	public String getCallState(){
		return CallState;
	}

	public void setCallState(String newValue)
	{
		CallState = newValue;
	}

	public String getCallStateStr(){
		return CallStateStr;
	}

	public void setCallStateStr(String newValue)
	{
		CallStateStr = newValue;
	}

	public String getDataActivityStr(){
		return DataActivityStr;
	}

	public void setDataActivityStr(String newValue)
	{
		DataActivityStr = newValue;
	}

	public String getisRoamingStr(){
		return isRoamingStr;
	}

	public void setisRoamingStr(String newValue)
	{
		isRoamingStr = newValue;
	}

	public String getVMnumber(){
		return VMnumber;
	}

	public void setVMnumber(String newValue)
	{
		VMnumber = newValue;
	}

	/**
	 * Combines the call flag with the data state in GNetWorldMainActivity.phoneon: "VD" for a call
	 * with data, "V", "D", or "I" when idle. UpdateState treats any result containing "V" as a
	 * call.
	 */
	public String getPhoneStateVoiceData() {
		String pstate="I";
		try {
			if (phonecall == true ) {
				if (GNetWorldMainActivity.phoneon.equals("DATA")) {
					pstate="VD";
				} else {
					pstate="V";
				}
			} else {
				if (GNetWorldMainActivity.phoneon.equals("DATA")) {
					pstate="D";
				} else {
					pstate="I";
				}
			}
		} catch (Exception e) {

		}
		return pstate;
	}

	/**
	 * Brings an LTE RSRP into dBm by dividing it by GNetWorldMainActivity.rsrpfactor. It returns
	 * -205 for input of 1000000 or more, for values outside every band, or when a zero factor
	 * makes the division throw. While rsrpadjauto is on, the first value in a band that sets a
	 * factor saves that factor with auto off, and is then divided by it.
	 */
	public int getRSRSP(int rsrpshow) {
		int rsrp=-205;
		try {

			if (rsrpshow<1000000) {
				// Already dBm: factor 1, so -95 stays -95. With auto off the stored factor still
				// applies, so -95 under factor -10 gives 9, which the neighbour loops then reject
				// because it is not below 0.
				if (rsrpshow>=-140 && rsrpshow <= -44){

					if (GNetWorldMainActivity.rsrpadjauto) {
						GNetWorldMainActivity.rsrpfactor=1;
						SharedPreferences sp =
								PreferenceManager.getDefaultSharedPreferences(mContext);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("rsrpfactor", "1");
						editor.putBoolean("rsrpadjauto", false);
						// commit writes the preferences synchronously, and this can happen inside
						// the neighbour sort comparator in CellUpdate.
						editor.commit();
					}
					rsrp=rsrpshow/GNetWorldMainActivity.rsrpfactor;
				} else if (rsrpshow>560 && rsrpshow <= 1500) {
					if (GNetWorldMainActivity.rsrpadjauto) {
						GNetWorldMainActivity.rsrpfactor=-10;
						SharedPreferences sp =
								PreferenceManager.getDefaultSharedPreferences(mContext);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("rsrpfactor", "-10");
						editor.putBoolean("rsrpadjauto", false);
						editor.commit();
					}
					rsrp=rsrpshow/GNetWorldMainActivity.rsrpfactor;
				} else if (rsrpshow >= 440 && rsrpshow <= 560) {
					rsrp=rsrpshow/GNetWorldMainActivity.rsrpfactor;
				} else if (rsrpshow >= 176 && rsrpshow <440) {
					if (GNetWorldMainActivity.rsrpadjauto) {
						GNetWorldMainActivity.rsrpfactor=-4;
						SharedPreferences sp =
								PreferenceManager.getDefaultSharedPreferences(mContext);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("rsrpfactor", "-4");
						editor.putBoolean("rsrpadjauto", false);
						editor.commit();
					}
					rsrp=rsrpshow/GNetWorldMainActivity.rsrpfactor;
				}
			}
		} catch (Exception e) {

		}
		return rsrp;
	}

	/**
	 * Main polling step. It updates the effective network type, reads the cell through CellUpdate,
	 * refreshes roaming, country, call, data state and captions, then flags cell and neighbour
	 * changes. The outer try means a failure in any unguarded step skips everything after it.
	 */
	public  void UpdateState() {
		try {
			// During a call the discard flag is forced on, so an UNKNOWN type reported mid-call is
			// replaced by the getAllCellInfo estimate. Otherwise
			// GNetWorldMainActivity.discardnetworktypenull is copied.
			if (getPhoneStateVoiceData().contains("V")) {
				GNetWorldMainActivity.discardnetworktypenull1 = true;
			} else {
				GNetWorldMainActivity.discardnetworktypenull1 = GNetWorldMainActivity.discardnetworktypenull;
			}
			try {
				setNetworkType(telephonyManager.getNetworkType());
				// networktypenum keeps the raw code even when setNetworkType replaced it, while
				// nettype is the label of the stored value.
				networktypenum = String.valueOf(telephonyManager.getNetworkType());
				nettype = getNetworkType();
			} catch (Exception e) {

			}

			try {
				// CellUpdate repeats setNetworkType before reading the cell, with the same discard
				// flag set above.
				CellUpdate();
			} catch (Exception e) {

			}

			setisRoamingStr(String.valueOf(telephonyManager.isNetworkRoaming()));

			setNetworkCountryIso(telephonyManager.getNetworkCountryIso().toUpperCase());

			setCallStateStr(String.valueOf(telephonyManager.getCallState()));
			setDataActivityStr(String.valueOf(telephonyManager.getDataActivity()));
			setCaptions(NetworkType);

			// Clears the cell when the level is below -300; the -200 no-reading marker is above
			// this limit and does not trigger it.
			if (getRxLev() < -300) {
				setCellID(-9);
				setLAC("--");
				nettech = "--";
				psc = "";
			}
			// A change is flagged only when the concatenated ids differ and setCellID did not
			// filter the id. For example mcc "310", mnc "260", rnc "2" and cellid "3" give
			// "31026023".
			if (!lastgcellid.equals(mcc+mnc+rnc+cellid)) {
				if (!filteredvalue) {
					try {
						// lasttech "3G" with a current "4G" gives techchange "3G4G".
						if (!lasttech.equals(getNetworkTech())) {
							techchange = lasttech+getNetworkTech();
						} else {
							techchange = "";
						}
					} catch (Exception e) {

					}
					cellidchanged = true;
				} else {
					cellidchanged = false;
				}
			} else {
				cellidchanged = false;
			}

			// Stored after every poll, so the next comparison uses this poll's ids and bucket.
			lastgcellid = mcc+mnc+rnc+cellid;
			lasttech = getNetworkTech();
			try {
				// Only phones reporting PHONE_TYPE_GSM read the legacy neighbour list here; others
				// get neighbour rows only from CellUpdate's LTE paths.
				if (telephonyManager.getPhoneType()==TelephonyManager.PHONE_TYPE_GSM) {
					List<NeighboringCellInfo> n = telephonyManager.getNeighboringCellInfo();
					try {
						neistring=n.toString();
					} catch (Exception e) {

					}
					try {
						if (n!=null && n.size()>0) {
							Collections.sort(n, new Comparator<NeighboringCellInfo>() {
								// Orders by descending RSSI, then ascending cid, so a neighbour at
								// 20 comes before one at 15 and equal levels list the lower id
								// first.
								@Override
								public int compare(NeighboringCellInfo one, NeighboringCellInfo other) {

									// Assume all are valid.
									return (other.getRssi() - one.getRssi()) * 100000 + (one.getCid() - other.getCid());
								}
							});
						}
					} catch (Exception e) {

					}
					// On LTE the list size is not used; the rows and count written by CellUpdate's
					// LTE path stay in place.
					if (telephonyManager.getNetworkType()!=TelephonyManager.NETWORK_TYPE_LTE) {
						neinumbers=n.size();
					} else {

					}
					StringBuilder neiinfoall = new StringBuilder();
					String neiinfoserial1 = "";
					if (telephonyManager.getNetworkType()!=TelephonyManager.NETWORK_TYPE_LTE) {
						int neinum=0;
						for (NeighboringCellInfo nci : n)
						{
							int ncid;
							int nrss;
							String neitype;
							String nlac;

							// GSM-type and unknown neighbours are identified by cid, all others by
							// their PSC. Both go through getCellIDNei, so an id of 131075 becomes
							// 3.
							if (nci.getNetworkType()==TelephonyManager.NETWORK_TYPE_UNKNOWN ||
									nci.getNetworkType()==TelephonyManager.NETWORK_TYPE_GPRS ||
									nci.getNetworkType()==TelephonyManager.NETWORK_TYPE_EDGE) {
								ncid=getCellIDNei(nci.getCid());
								nrss=getRxLevNei(nci.getRssi());
								neitype=getNeiNetworkTech(nci.getNetworkType());
								nlac=getLACNei(nci.getLac());
							} else {
								ncid=getCellIDNei(nci.getPsc());
								nrss=getRxLevNei(nci.getRssi());
								neitype=getNeiNetworkTech(nci.getNetworkType());
								nlac=getLACNei(nci.getLac());
							}

							// Ids of 0 or less, including the -9 failure marker, are skipped and
							// neither counted nor serialised.
							if (ncid>0) {
								neinum=neinum+1;
								try {
									// Only neighbours with a known id are counted and take a row.
									// Entries past the sixth are dropped by the caught index error.
									neiinfoarray[neinum-1][0]=neitype;
									neiinfoarray[neinum-1][1]=nlac;
									neiinfoarray[neinum-1][2]=String.valueOf(ncid);
									neiinfoarray[neinum-1][3]=String.valueOf(nrss);
								} catch (Exception e) {

								}
								String neiinfo="";
								neiinfo="  neighbors: "+String.valueOf(ncid)+", "+String.valueOf(nrss)+"\n";
								neiinfoall.append(neiinfo);
								// Only the first six counted neighbours go into the serial text,
								// matching the six table rows.
								if (neinum<7) {
									neiinfoserial1=neiinfoserial1+nlac+"\t"+String.valueOf(ncid)+"\t"+String.valueOf(nrss)+"\t";
								}
							}
						}
						// Counts every valid neighbour, so it can be larger than six while only
						// six rows are filled.
						neinumbers=neinum;
						// Rows from neinum up to 5 are nulled so that no neighbours from earlier
						// calls survive past the rows written now.
						for (int nn = neinum; nn < 6; nn++) {
							try {
								neiinfoarray[nn][0]=null;
								neiinfoarray[nn][1]=null;
								neiinfoarray[nn][2]=null;
								neiinfoarray[nn][3]=null;
							} catch (Exception e) {

							}
						}
						// True when the serial text differs from the last poll, including when all
						// neighbours disappear and the text becomes empty.
						if (!neiinfoserial.equals(neiinfoserial1))  {
							neichanged=true;
						} else{
							neichanged=false;
						}
						neiinfoserial=neiinfoserial1;
					} else {

					}
				}
			} catch (Exception e) {

			}

		} catch (Exception e) {

		}
	}

	@SuppressLint("NewApi")
	public void CellUpdate() {
		try {
			try {
				setNetworkType(telephonyManager.getNetworkType());
				networktypenum = String.valueOf(telephonyManager.getNetworkType());
			} catch (Exception e) {

			}
			try {
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
					// Reset to a newline first, so a failing getAllCellInfo call leaves no text
					// from an earlier poll.
					allcellinfostring="\n";
					List<CellInfo> cellinfolistnei = telephonyManager.getAllCellInfo();
					allcellinfostring="\n"+cellinfolistnei.toString();
				}
			} catch (Exception e) {

			}
			// getPhoneType returns "" for unmapped codes, so those phones take the CDMA branch
			// below.
			if (!getPhoneType().equals("CDMA") && !getPhoneType().equals("")) {
				cellLocation = (GsmCellLocation)telephonyManager.getCellLocation();
				try {
					setMCC(telephonyManager.getNetworkOperator());
					setMNC(telephonyManager.getNetworkOperator());
				} catch (Exception e) {

				}
				try {
					setOperatorName(telephonyManager.getNetworkOperatorName());
				} catch (Exception e) {

				}
				// Proceeds when the location holds a cid other than -1, or when the cell info text
				// mentions a CellIdentity; the second test lets the LTE route run even when the
				// legacy location has no id.
				if ((cellLocation!=null && cellLocation.getCid()!=-1) || (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1 && ((telephonyManager.getAllCellInfo()).toString()).contains("CellIdentity"))) {
					if (NetworkType==TelephonyManager.NETWORK_TYPE_UMTS ||
							NetworkType==TelephonyManager.NETWORK_TYPE_HSDPA ||
							NetworkType==TelephonyManager.NETWORK_TYPE_HSUPA ||
							NetworkType==TelephonyManager.NETWORK_TYPE_HSPA ||
							NetworkType==TelephonyManager.NETWORK_TYPE_HSPAP) {
						try {
							setCellID(cellLocation.getCid());
							setLAC(String.valueOf(cellLocation.getLac()));
						} catch (Exception e) {

						}
						try {
							if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) {
								cellLocationString=String.valueOf(cellLocation.getCid())+"-"+String.valueOf(cellLocation.getLac())+"-"
										+String.valueOf(cellLocation.getPsc());
							}
						} catch (Exception e) {

						}
						if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) {
							// PSC values 0 to 512 are kept; others, such as -1, clear psc and drop
							// it from the debug text.
							if (cellLocation.getPsc()>=0 && cellLocation.getPsc()<=512) {
								setPSC(String.valueOf(cellLocation.getPsc()));
							} else {
								try {
									cellLocationString=String.valueOf(cellLocation.getCid())+"-"+String.valueOf(cellLocation.getLac())+"-";
								} catch (Exception e) {

								}
								setPSC("");
							}
						} else {
							try {
								cellLocationString=String.valueOf(cellLocation.getCid())+"-"+String.valueOf(cellLocation.getLac())+"-";
							} catch (Exception e) {

							}
						}
					} else if (NetworkType==TelephonyManager.NETWORK_TYPE_GPRS ||
							NetworkType==TelephonyManager.NETWORK_TYPE_EDGE) {
						try {
							setCellID(cellLocation.getCid());
							setLAC(String.valueOf(cellLocation.getLac()));
						} catch (Exception e) {

						}
						try {
							setPSC("");
						} catch (Exception e) {

						}
					} else if (NetworkType==TelephonyManager.NETWORK_TYPE_LTE){
						try {
							if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
								List<CellInfo> cellinfolistnei = telephonyManager.getAllCellInfo();
								cellLocationString="";
								try {
									// Non-LTE entries are removed, so index 0 is the first LTE
									// cell and the rest are LTE neighbours.
									Iterator<CellInfo> iterator = cellinfolistnei.iterator();
									while (iterator.hasNext()) {
										CellInfo value = iterator.next();
										if (!(value instanceof CellInfoLte)) iterator.remove();
									}
								} catch (Exception e) {

								}
								try {
									// An empty list makes get(0) throw; the catch below then falls
									// back to the legacy cid and LAC.
									CellInfo cellinfo = cellinfolistnei.get(0);
									if(cellinfo instanceof  CellInfoLte) {
										CellInfoLte LTEinfo = (CellInfoLte) cellinfo;
										CellIdentityLte ciltenei=LTEinfo.getCellIdentity();

										try {
											// MCC and MNC come straight from the identity integers
											// and bypass setMCC and setMNC, so an MNC of 1 shows
											// as "1" rather than "01".
											mcc=String.valueOf(ciltenei.getMcc());
											mnc=String.valueOf(ciltenei.getMnc());
											setLAC(String.valueOf(ciltenei.getTac()));
											cellLocationString=""+String.valueOf(cellLocation.getCid())+"-"+String.valueOf(cellLocation.getLac())+"-"
													+psc+" cells:"+String.valueOf(cellinfolistnei.size())+cellinfolistnei.toString();
										} catch (Exception e) {

										}

										try {
											int ltecellid = ciltenei.getCi();
											// NetworkType is LTE here, so setCellID splits the id
											// by 256: 65793 gives eNB "257" and cell "1".
											setCellID(ltecellid);
										} catch (Exception e) {

										}

										// Only PCI values 0 to 503 are stored; others clear the
										// PSC.
										if (ciltenei.getPci()>=0 && ciltenei.getPci()<=503) {
											psc=String.valueOf(ciltenei.getPci());
											setPSC(psc);
											// Without a cell location only this debug text is lost.
											try {
												cellLocationString=""+String.valueOf(cellLocation.getCid())+"-"+String.valueOf(cellLocation.getLac())+"-"
														+psc+" cells:"+String.valueOf(cellinfolistnei.size())+cellinfolistnei.toString();
											} catch (Exception e) {
											}
										} else {
											setPSC("");
											try {
												cellLocationString=""+String.valueOf(cellLocation.getCid())+"-"+String.valueOf(cellLocation.getLac())+"-";
											} catch (Exception e) {
											}
										}
									}
								} catch (Exception error) {
									// Reached when the list is empty or an unguarded call above
									// fails. The legacy location supplies the ids, and a failure
									// there ends CellUpdate through the outer catch.
									psc="";
									setPSC("");
									setCellID(cellLocation.getCid());
									setLAC(String.valueOf(cellLocation.getLac()));
									cellLocationString=""+String.valueOf(error.getMessage())+": "+String.valueOf(cellLocation.getCid())+"-"+String.valueOf(cellLocation.getLac())+"-";
								}
								// remaining LTE cells are neighbours, strongest first
								try {
									// Drops the serving entry. On an empty list this throws, the
									// catch below swallows it, and the neighbour rows and serial
									// from the previous poll stay.
									cellinfolistnei.remove(0);
									if (cellinfolistnei.size()>0) {
										try {
											// Sorts strongest first by normalised RSRP; the
											// comparator calls getRSRSP, so factor calibration can
											// happen during the sort.
											Collections.sort(cellinfolistnei, new Comparator<CellInfo>() {
												@Override
												public int compare(CellInfo one, CellInfo other) {
													CellInfoLte cione = (CellInfoLte) one;
													CellInfoLte ciother = (CellInfoLte) other;
													return getRSRSP(ciother.getCellSignalStrength().getDbm())
															- getRSRSP(cione.getCellSignalStrength().getDbm());
												}
											});
										} catch (Exception e) {

										}
										neiinfoserial="";
										// realnumnei starts at the list size and drops by one for
										// each neighbour whose RSRP is outside -140..-1. Valid
										// neighbours fill the rows from the top, and clearing starts
										// from realnumnei.
										int realnumnei=cellinfolistnei.size();
										int row=0;
										for (int nc=0; nc<cellinfolistnei.size(); nc++) {
											CellInfo cellinfonei = cellinfolistnei.get(nc);
											if (cellinfonei instanceof CellInfoLte) {
												CellInfoLte LTEinfonei = (CellInfoLte) cellinfonei;
												CellIdentityLte cinei = LTEinfonei.getCellIdentity();
												String tac="";
												// TAC is shown only in 0..99999999 and CI only below
												// 1000000. An out-of-range CI leaves just the PCI in
												// the id column, such as "101", while an in-range
												// one gives "12345/101".
												if (cinei.getTac()>=0 && cinei.getTac()<100000000) {
													tac=String.valueOf(cinei.getTac());
												}
												String ci="";
												if (cinei.getCi()>=0 && cinei.getCi()<1000000) {
													ci=String.valueOf(cinei.getCi());
												}
												String pci="";
												if (cinei.getPci()>=0 && cinei.getPci()<1000) {
													pci=String.valueOf(cinei.getPci());
												}
												int rsrp=getRSRSP(LTEinfonei.getCellSignalStrength().getDbm());
												// Only RSRP in [-140, 0) fills a row; row grows only
												// for accepted cells, so rejected ones leave no
												// gaps.
												if (rsrp>=-140 && rsrp<0) {
													try {
														neiinfoarray[row][0]="4G";
														neiinfoarray[row][1]=tac;
														neiinfoarray[row][2]=ci.equals("") ? pci : ci+"/"+pci;
														neiinfoarray[row][3]=String.valueOf(rsrp);
													} catch (Exception e) {

													}
													row++;
													// The serial test uses the list index, not the row,
													// so it covers accepted cells among the first six
													// list positions.
													if (nc<6) {
														neiinfoserial=neiinfoserial+tac+"\t"+pci+"\t"+String.valueOf(rsrp)+"\t";
													}
												} else {
													realnumnei--;
												}
											}
										}
										neinumbers=realnumnei;
										for (int nn=realnumnei; nn<6; nn++) {
											try {
												neiinfoarray[nn][0]=null;
												neiinfoarray[nn][1]=null;
												neiinfoarray[nn][2]=null;
												neiinfoarray[nn][3]=null;
											} catch (Exception e) {

											}
										}
									} else {
										// With no LTE neighbours every row is cleared and the
										// serial emptied.
										neiinfoserial="";
										for (int nn=0; nn<6; nn++) {
											try {
												neiinfoarray[nn][0]=null;
												neiinfoarray[nn][1]=null;
												neiinfoarray[nn][2]=null;
												neiinfoarray[nn][3]=null;
											} catch (Exception e) {

											}
										}
									}
								} catch (NoSuchMethodError e) {

								} catch (Exception e) {

								}
							} else {
								// Before API 17 getAllCellInfo is not called; the legacy location
								// gives cid and LAC, and PSC is cleared.
								setCellID(cellLocation.getCid());
								setLAC(String.valueOf(cellLocation.getLac()));
								setPSC("");

								cellLocationString=String.valueOf(cellLocation.getCid())+"-"+String.valueOf(cellLocation.getLac())+"-";
							}
						} catch (NoSuchMethodError e) {
							// A platform without one of the LTE methods falls back to the legacy
							// cid and LAC, and marks the debug text.
							setPSC("");
							setCellID(cellLocation.getCid());
							setLAC(String.valueOf(cellLocation.getLac()));

							cellLocationString="No such method: "+String.valueOf(cellLocation.getCid())+"-"+String.valueOf(cellLocation.getLac())+"-";
						} catch (Exception e) {

						}

					} else if (NetworkType==TelephonyManager.NETWORK_TYPE_UNKNOWN || NetworkType==99) {
						// With the discard flag on, the legacy cid, LAC and PSC are read as for
						// UMTS; with it off, the cell is cleared to "--".
						if	(GNetWorldMainActivity.discardnetworktypenull1) {
							try {
								setCellID(cellLocation.getCid());
								setLAC(String.valueOf(cellLocation.getLac()));
							} catch (Exception e) {

							}
							if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) {
								try {
									cellLocationString=String.valueOf(cellLocation.getCid())+"-"+String.valueOf(cellLocation.getLac())+"-"
											+String.valueOf(cellLocation.getPsc());
								} catch (Exception e) {

								}
							} else {
								try {
									cellLocationString=String.valueOf(cellLocation.getCid())+"-"+String.valueOf(cellLocation.getLac())+"-";
								} catch (Exception e) {

								}
							}

							if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) {
								if (cellLocation.getPsc()>=0 && cellLocation.getPsc()<=512) {
									setPSC(String.valueOf(cellLocation.getPsc()));
								} else {
									try {
										cellLocationString=String.valueOf(cellLocation.getCid())+"-"+String.valueOf(cellLocation.getLac())+"-";
									} catch (Exception e) {

									}
									setPSC("");
								}
							} else {
								try {
									cellLocationString=String.valueOf(cellLocation.getCid())+"-"+String.valueOf(cellLocation.getLac())+"-";
								} catch (Exception e) {

								}
							}
						} else {
							if ((NetworkType==TelephonyManager.NETWORK_TYPE_UNKNOWN || NetworkType==99)) {
								setCellID(-9);
								setLAC("--");
								setPSC("");
							}
						}
					}
					// Returning here skips the sector-id fallback, which runs only when the entry
					// test above failed.
					return;
				} else if (cellLocation==null) {
					// No location and no CellIdentity in the cell info, so every identity field is
					// cleared.
					setCellID(-9);
					setLAC("--");
					setPSC("");
					cellLocationString="cellLocation is null";
					neiinfoserial="";
					rnc="--";
					nettech="--";
					// Passing NETWORK_TYPE_UNKNOWN through setNetworkType lets the discard flag replace it
					// with the getAllCellInfo estimate.
					setNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
				}
				// fall back to the HTC manager's hex sector id when no cell id is reported
				if (NetworkType==TelephonyManager.NETWORK_TYPE_LTE && GNetWorldMainActivity.mHTCManager!=null && cellLocation.getCid()==-1) {
					// Runs only for LTE with a manager object and a cid of -1. The reflected
					// getSectorId text is parsed as hexadecimal, so "1A2B" gives 6699, which the
					// LTE split turns into eNB "26" and cell "43". A missing method or a null
					// location throws and ends CellUpdate through the outer catch.
					Method m = GNetWorldMainActivity.mHTCManager.getClass().getMethod("getSectorId", int.class);
					String sectorid = (String)m.invoke(GNetWorldMainActivity.mHTCManager, 1);
					int sectorid1 = Integer.valueOf(sectorid,16).intValue();
					setCellID(sectorid1);
				}
			} else {
				// CDMA locations give base station id, network id and system id for the debug
				// text.
				cellLocationCDMA = (CdmaCellLocation)telephonyManager.getCellLocation();
				try {
					cellLocationString=String.valueOf(cellLocationCDMA.getBaseStationId())+"-"+String.valueOf(cellLocationCDMA.getNetworkId())
							+"-"+String.valueOf(cellLocationCDMA.getSystemId());
				} catch (Exception e) {

				}
				try {
					setMCC(telephonyManager.getNetworkOperator());
				} catch (Exception e) {

				}
				try {
					setMNC(telephonyManager.getNetworkOperator());
				} catch (Exception e) {

				}
				try {
					setOperatorName(telephonyManager.getNetworkOperatorName());
				} catch (Exception e) {

				}
				if (cellLocationCDMA!=null) {
					if (NetworkType!=TelephonyManager.NETWORK_TYPE_LTE) {
						try {
							// The base station id becomes the cell id and the network id the LAC.
							// setCellID applies the stored type's rule, so on 1xRTT an id of 1234
							// gives cellid "1234", an empty rnc and nettech "2G".
							setCellID(cellLocationCDMA.getBaseStationId());
							setLAC(String.valueOf(cellLocationCDMA.getNetworkId()));
						} catch (Exception e) {

						}
					} else {
						try {
							if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
								List<CellInfo> cellinfolistnei = telephonyManager.getAllCellInfo();
								cellLocationString="";
								try {
									Iterator<CellInfo> iterator = cellinfolistnei.iterator();
									while (iterator.hasNext()) {
										CellInfo value = iterator.next();
										if (!(value instanceof CellInfoLte)) iterator.remove();
									}
									// Filtering and get(0) share one try here, so an empty list
									// falls straight to the base station fallback.
									CellInfo cellinfo = cellinfolistnei.get(0);
									if(cellinfo instanceof  CellInfoLte) {
										CellInfoLte LTEinfo = (CellInfoLte) cellinfo;
										CellIdentityLte ciltenei=LTEinfo.getCellIdentity();

										try {
											mcc=String.valueOf(ciltenei.getMcc());
											mnc=String.valueOf(ciltenei.getMnc());
											setLAC(String.valueOf(ciltenei.getTac()));
										} catch (Exception e) {

										}

										try {
											int ltecellid = ciltenei.getCi();
											setCellID(ltecellid);
										} catch (Exception e) {

										}

										if (ciltenei.getPci()>=0 && ciltenei.getPci()<=503) {
											psc=String.valueOf(ciltenei.getPci());
											setPSC(psc);
										} else {
											setPSC("");
										}
									}
								} catch (Exception error) {
									setCellID(cellLocationCDMA.getBaseStationId());
									setLAC(String.valueOf(cellLocationCDMA.getNetworkId()));
									psc="";
									setPSC("");
								}
								// remaining LTE cells are neighbours, strongest first
								try {
									// Drops the serving entry; the remaining cells then follow the
									// same row, serial and count rules as the GSM-style LTE path.
									cellinfolistnei.remove(0);
									if (cellinfolistnei.size()>0) {
										try {
											Collections.sort(cellinfolistnei, new Comparator<CellInfo>() {
												@Override
												public int compare(CellInfo one, CellInfo other) {
													CellInfoLte cione = (CellInfoLte) one;
													CellInfoLte ciother = (CellInfoLte) other;
													return getRSRSP(ciother.getCellSignalStrength().getDbm())
															- getRSRSP(cione.getCellSignalStrength().getDbm());
												}
											});
										} catch (Exception e) {

										}
										neiinfoserial="";
										int realnumnei=cellinfolistnei.size();
										int row=0;
										for (int nc=0; nc<cellinfolistnei.size(); nc++) {
											CellInfo cellinfonei = cellinfolistnei.get(nc);
											if (cellinfonei instanceof CellInfoLte) {
												CellInfoLte LTEinfonei = (CellInfoLte) cellinfonei;
												CellIdentityLte cinei = LTEinfonei.getCellIdentity();
												String tac="";
												if (cinei.getTac()>=0 && cinei.getTac()<100000000) {
													tac=String.valueOf(cinei.getTac());
												}
												String ci="";
												if (cinei.getCi()>=0 && cinei.getCi()<1000000) {
													ci=String.valueOf(cinei.getCi());
												}
												String pci="";
												if (cinei.getPci()>=0 && cinei.getPci()<1000) {
													pci=String.valueOf(cinei.getPci());
												}
												int rsrp=getRSRSP(LTEinfonei.getCellSignalStrength().getDbm());
												if (rsrp>=-140 && rsrp<0) {
													try {
														neiinfoarray[row][0]="4G";
														neiinfoarray[row][1]=tac;
														neiinfoarray[row][2]=ci.equals("") ? pci : ci+"/"+pci;
														neiinfoarray[row][3]=String.valueOf(rsrp);
													} catch (Exception e) {

													}
													row++;
													if (nc<6) {
														neiinfoserial=neiinfoserial+tac+"\t"+pci+"\t"+String.valueOf(rsrp)+"\t";
													}
												} else {
													realnumnei--;
												}
											}
										}
										neinumbers=realnumnei;
										for (int nn=realnumnei; nn<6; nn++) {
											try {
												neiinfoarray[nn][0]=null;
												neiinfoarray[nn][1]=null;
												neiinfoarray[nn][2]=null;
												neiinfoarray[nn][3]=null;
											} catch (Exception e) {

											}
										}
									}
								} catch (NoSuchMethodError e) {

								} catch (Exception e) {

								}
							} else {
								setCellID(cellLocationCDMA.getBaseStationId());
								setLAC(String.valueOf(cellLocationCDMA.getNetworkId()));
								setPSC("");
								cellLocationString=""+String.valueOf(cellLocationCDMA.getBaseStationId())+"-"+String.valueOf(cellLocationCDMA.getNetworkId())
										+"-"+String.valueOf(cellLocationCDMA.getSystemId());
							}
						} catch (NoSuchMethodError e) {
							setPSC("");
							cellLocationString=""+String.valueOf(cellLocationCDMA.getBaseStationId())+"-"+String.valueOf(cellLocationCDMA.getNetworkId())
									+"-"+String.valueOf(cellLocationCDMA.getSystemId());
							setCellID(cellLocationCDMA.getBaseStationId());
							setLAC(String.valueOf(cellLocationCDMA.getNetworkId()));
						} catch (Exception e) {

						}
					}
				} else {
					// With no CDMA location the cell id and LAC are cleared, while PSC keeps its
					// last value.
					setCellID(-9);
					setLAC("--");
				}

			}

		} catch(Exception e) {

		}
	}

	/**
	 * Sets the UI labels for the current type. Codes without a branch, such as 99 or -10, keep
	 * the labels from the previous call.
	 */
	public void setCaptions(int ntype) {
		try {
			if (ntype==TelephonyManager.NETWORK_TYPE_UNKNOWN) {
				GNetWorldMainActivity.level_caption="LEVEL";
				GNetWorldMainActivity.qual_caption="QUAL";
				GNetWorldMainActivity.rnc_caption="NODE";
				GNetWorldMainActivity.pc_caption="PSC";
				GNetWorldMainActivity.lac_caption="LAC";
			} else if (ntype==TelephonyManager.NETWORK_TYPE_GPRS) {
				GNetWorldMainActivity.level_caption="RXLEV";
				GNetWorldMainActivity.qual_caption="RXQUAL";
				GNetWorldMainActivity.rnc_caption="BSC";
				GNetWorldMainActivity.lac_caption="LAC";
				GNetWorldMainActivity.pc_caption="PSC";
			} else if (ntype==TelephonyManager.NETWORK_TYPE_EDGE) {
				GNetWorldMainActivity.level_caption="RXLEV";
				GNetWorldMainActivity.qual_caption="RXQUAL";
				GNetWorldMainActivity.rnc_caption="BSC";
				GNetWorldMainActivity.lac_caption="LAC";
				GNetWorldMainActivity.pc_caption="PSC";
			} else if (ntype==TelephonyManager.NETWORK_TYPE_UMTS) {
				GNetWorldMainActivity.level_caption="RSCP";
				GNetWorldMainActivity.qual_caption="ECNO";
				GNetWorldMainActivity.rnc_caption="RNC";
				GNetWorldMainActivity.lac_caption="LAC";
				GNetWorldMainActivity.pc_caption="PSC";
			} else if (ntype==TelephonyManager.NETWORK_TYPE_CDMA) {
				// The CDMA family labels the LAC column NID, matching CellUpdate, which stores the
				// CDMA network id through setLAC.
				GNetWorldMainActivity.level_caption="RSSI";
				GNetWorldMainActivity.qual_caption="ECIO";
				GNetWorldMainActivity.rnc_caption="RNC";
				GNetWorldMainActivity.lac_caption="NID";
				GNetWorldMainActivity.pc_caption="PSC";

			} else if (ntype==TelephonyManager.NETWORK_TYPE_EVDO_0) {
				GNetWorldMainActivity.level_caption="RSSI";
				GNetWorldMainActivity.qual_caption="ECIO";
				GNetWorldMainActivity.rnc_caption="RNC";
				GNetWorldMainActivity.lac_caption="NID";
				GNetWorldMainActivity.pc_caption="PSC";
			} else if (ntype==TelephonyManager.NETWORK_TYPE_EVDO_A) {
				GNetWorldMainActivity.level_caption="RSSI";
				GNetWorldMainActivity.qual_caption="ECIO";
				GNetWorldMainActivity.rnc_caption="RNC";
				GNetWorldMainActivity.lac_caption="NID";
				GNetWorldMainActivity.pc_caption="PSC";
			} else if (ntype==TelephonyManager.NETWORK_TYPE_1xRTT) {
				GNetWorldMainActivity.level_caption="RSSI";
				GNetWorldMainActivity.qual_caption="ECIO";
				GNetWorldMainActivity.rnc_caption="RNC";
				GNetWorldMainActivity.lac_caption="NID";
				GNetWorldMainActivity.pc_caption="PSC";
			} else if (ntype==TelephonyManager.NETWORK_TYPE_HSDPA) {
				GNetWorldMainActivity.level_caption="RSCP";
				GNetWorldMainActivity.qual_caption="ECNO";
				GNetWorldMainActivity.rnc_caption="RNC";
				GNetWorldMainActivity.lac_caption="LAC";
				GNetWorldMainActivity.pc_caption="PSC";
			} else if (ntype==TelephonyManager.NETWORK_TYPE_HSUPA) {
				GNetWorldMainActivity.level_caption="RSCP";
				GNetWorldMainActivity.qual_caption="ECNO";
				GNetWorldMainActivity.rnc_caption="RNC";
				GNetWorldMainActivity.lac_caption="LAC";
				GNetWorldMainActivity.pc_caption="PSC";
			} else if (ntype==TelephonyManager.NETWORK_TYPE_HSPA || ntype==TelephonyManager.NETWORK_TYPE_HSPAP) {
				GNetWorldMainActivity.level_caption="RSCP";
				GNetWorldMainActivity.qual_caption="ECNO";
				GNetWorldMainActivity.rnc_caption="RNC";
				GNetWorldMainActivity.lac_caption="LAC";
				GNetWorldMainActivity.pc_caption="PSC";
			} else if (ntype==TelephonyManager.NETWORK_TYPE_IDEN) {
				GNetWorldMainActivity.level_caption="RSSI";
				GNetWorldMainActivity.qual_caption="ECIO";
				GNetWorldMainActivity.rnc_caption="RNC";
				GNetWorldMainActivity.lac_caption="LAC";
				GNetWorldMainActivity.pc_caption="PSC";
			} else if (ntype==TelephonyManager.NETWORK_TYPE_EVDO_B) {
				GNetWorldMainActivity.level_caption="RSSI";
				GNetWorldMainActivity.qual_caption="ECIO";
				GNetWorldMainActivity.rnc_caption="RNC";
				GNetWorldMainActivity.lac_caption="NID";
				GNetWorldMainActivity.pc_caption="PSC";
			} else if (ntype==TelephonyManager.NETWORK_TYPE_LTE) {
				GNetWorldMainActivity.level_caption="RSRP";
				GNetWorldMainActivity.qual_caption="RSRQ";
				GNetWorldMainActivity.rnc_caption="eNB";
				GNetWorldMainActivity.lac_caption="TAC";
				GNetWorldMainActivity.pc_caption="PCI";
			} else if (ntype==TelephonyManager.NETWORK_TYPE_EHRPD) {
				GNetWorldMainActivity.level_caption="RSSI";
				GNetWorldMainActivity.qual_caption="ECIO";
				GNetWorldMainActivity.rnc_caption="RNC";
				GNetWorldMainActivity.lac_caption="NID";
				GNetWorldMainActivity.pc_caption="PSC";
			}

		} catch (Exception e) {
			// Generic labels are used if assigning any caption throws.
			GNetWorldMainActivity.level_caption="LEVEL";
			GNetWorldMainActivity.qual_caption="QUAL";
			GNetWorldMainActivity.rnc_caption="BSC";
			GNetWorldMainActivity.lac_caption="LAC";
			GNetWorldMainActivity.pc_caption="PSC";
		}
	}

	/**
	 * Scans the public method signatures of TelephonyManager for marker names. The checks run in
	 * order and each later match overwrites the earlier result: "BASIC" for any name containing
	 * "Gemini", "CELL_ONLY" for getCellLocationGemini, "YES" when listenGemini is also present,
	 * else "NO".
	 */
	public static String DualSimSupport() {
		String d = "NO";
		try {
			Class<?> telephonyClass = Class.forName("android.telephony.TelephonyManager");
			Method[] methods = telephonyClass.getMethods();

			// Reset before each scan so that repeated calls do not keep appending to the list.
			methodslist = "";
			for (int idx = 0; idx < methods.length; idx++) {
				methodslist = methodslist + methods[idx].toString()+"\n";
			}
			if (methodslist.contains("Gemini")) {
				d = "BASIC";
			}
			if (methodslist.contains("getCellLocationGemini")) {
				d = "CELL_ONLY";
			}
			if (methodslist.contains("getCellLocationGemini") && methodslist.contains("listenGemini")) {
				d = "YES";
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * Only the data-activity, call-state and signal-strength overrides do work, each writing
	 * shared state that UpdateState and the getters read. The cell-location override is empty, so
	 * the location is read by polling in CellUpdate.
	 */
	private class MyPhoneStateListener
	extends PhoneStateListener {
		@Override
		public void onDataActivity(int direction) {
			try {
				String dataactivityStr = "";
				// Any data direction sets phoneon to "DATA"; none and unknown codes set "IDLE".
				switch (direction) {
				case TelephonyManager.DATA_ACTIVITY_NONE:
					GNetWorldMainActivity.phoneon="IDLE";
					break;
				case TelephonyManager.DATA_ACTIVITY_IN:
					GNetWorldMainActivity.phoneon="DATA";
					break;
				case TelephonyManager.DATA_ACTIVITY_OUT:
					GNetWorldMainActivity.phoneon="DATA";
					break;
				case TelephonyManager.DATA_ACTIVITY_INOUT:
					GNetWorldMainActivity.phoneon="DATA";
					break;
				default:
					dataactivityStr = "UNKNOWN: " + direction;
					GNetWorldMainActivity.phoneon="IDLE";
				}

				super.onDataActivity(direction);
			} catch (Exception e2) {
			}
		}

		@Override
		public void onCallForwardingIndicatorChanged(boolean cfi) {
		}

		@Override
		@SuppressLint("NewApi")
		public void onCellLocationChanged(CellLocation location) {
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			try {
				// Ringing and off hook both count as a call; unlisted states leave phonecall
				// unchanged.
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					phonecall=false;
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					phonecall=true;
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					phonecall=true;
					break;
				}

				super.onCallStateChanged(state, incomingNumber);
			} catch (Exception e) {

			}
		}

		@Override
		public void onDataConnectionStateChanged(int state) {
		}

		@Override
		public void onMessageWaitingIndicatorChanged(boolean mwi) {
		}

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			try {
				super.onSignalStrengthsChanged(signalStrength);

				SignalString = signalStrength.toString().replace("SignalStrength:", "");
				// Colons and commas become spaces before the split on single spaces, so
				// "SignalStrength: 20 99 -120" yields "SignalStrength", "20", "99", "-120" and
				// index 3 is "-120". Double spaces produce empty tokens that shift later indexes.
				String[] signal = signalStrength.toString().replace(": ", " ").replace(":", " ").replace(",", " ").split(" ");

				try {
					if (getPhoneType().equals("CDMA") || getPhoneType().equals("")) {
						try {CDMARSSI=Integer.parseInt(signal[3]); } catch (Exception e) {}
						// ECIO tokens are divided by 10 with truncation, so "-85" gives -8; RxLev
						// and BER are not updated on this path.
						try {CDMAECIO=Integer.parseInt(signal[4])/10; } catch (Exception e) {}
						try {EVDORSSI=Integer.parseInt(signal[5]); } catch (Exception e) {}
						try {EVDOECIO=Integer.parseInt(signal[6])/10; } catch (Exception e) {}
						try {EVDOSNR=Integer.parseInt(signal[7]); } catch (Exception e) {}
					} else {
						RxLev = signalStrength.getGsmSignalStrength();
						BER = signalStrength.getGsmBitErrorRate();
						CDMARSSI=signalStrength.getCdmaDbm();
						CDMAECIO=signalStrength.getCdmaEcio();
						EVDORSSI=signalStrength.getEvdoDbm();

						// Only the EVDO ECIO is divided by 10 here. CDMAECIO keeps the getter's
						// value, which getQual divides when it lies in (-200, -20).
						EVDOECIO=signalStrength.getEvdoEcio()/10;
						EVDOSNR=signalStrength.getEvdoSnr();
					}
				} catch (Exception e) {
					// A failure here skips the LTE parsing below.
					return;
				}

				// LTE values are read from the raw signal string; their positions depend on the device format
				try {
					// Lowercase "gw" marks a layout with fixed positions: CDMARSSI and CDMAECIO
					// are overwritten from tokens 3 and 4 without division, and the LTE values
					// come from tokens 10 to 14.
					if (signalStrength.toString().contains("gw") ) {
						tddphone=true;

						try {CDMARSSI=Integer.parseInt(signal[3]); } catch (Exception e) {}
						try {CDMAECIO=Integer.parseInt(signal[4]); } catch (Exception e) {}
						try {LTERSSI=Integer.parseInt(signal[10]); } catch (Exception e) {}
						try {LTERSRP=Integer.parseInt(signal[11]); } catch (Exception e) {}
						try {LTERSRQ=Integer.parseInt(signal[12]); } catch (Exception e) {}
						try {
							// "INVALID_SNR", or a value of 10000 or more, stores -99, which getSNR
							// rejects; a non-integer token throws and keeps the previous SNR.
							if (!signal[13].equals("INVALID_SNR")) {
								if (Integer.parseInt(signal[13])<10000) {
									LTESNR=Double.parseDouble(signal[13]);
								} else {
									LTESNR=-99;
								}
							} else {
								LTESNR=-99;
							}
						} catch (Exception e) {}
						try {LTECQI=Integer.parseInt(signal[14]); } catch (Exception e) {}
					} else {
						// LTE tokens start at index 8, at 9 when token 4 contains "-120", and at
						// 15 when the text contains uppercase "GW", "CDMA" and "LTE". The last
						// test runs second, so it wins when both match.
						int startlte=8;
						try {
							if (signal[4].contains("-120")) {
								startlte=9;
							}
						} catch (Exception e) {
						}

						try {
							if (signalStrength.toString().contains("GW") && signalStrength.toString().contains("CDMA") && signalStrength.toString().contains("LTE")) {
								startlte=15;
							}
						} catch (Exception e) {
						}
						try {
							LTERSSI=Integer.parseInt(signal[startlte]);
						} catch (Exception e) {
						}
						try {LTERSRP=Integer.parseInt(signal[startlte+1]); } catch (Exception e) {}
						try {LTERSRQ=Integer.parseInt(signal[startlte+2]); } catch (Exception e) {}
						try {
							if (!signal[startlte+3].equals("INVALID_SNR")) {
								if (Integer.parseInt(signal[startlte+3])<10000) {
									// This layout is read as tenths, so 125 becomes 12.5.
									LTESNR=Double.parseDouble(signal[startlte+3])/10;
								} else {
									LTESNR=-99;
								}
							} else {
								LTESNR=-99;
							}
						} catch (Exception e) {}
						try {LTECQI=Integer.parseInt(signal[startlte+4]); } catch (Exception e) {}
					}

				} catch (Exception e) {

				}
			} catch (Exception e) {

			}
		}

	}

}
