/*
 * Reaches per-SIM telephony methods that exist only on some phones by looking them up on
 * TelephonyManager at run time. Each public wrapper passes a method name and arguments to invoke,
 * which finds the first public method with that name and that number of parameters and calls it on
 * the telephony service of mContext. The SIM index is the last argument to listenGemini and the
 * only argument elsewhere. Each result is cast to the type its wrapper declares. mContext must be
 * set before the first call.
 */
package com.minevan.gnetworld;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Reflection wrapper for the per-SIM "Gemini" methods that dual-SIM phones add to
 * TelephonyManager. Each call finds the method of the same name and argument count on mContext's
 * telephony service; a phone without it raises GeminiMethodNotFoundException.
 */
public class TelephonyManagerDual {
	/**
	 * Shared by all calls; if it is still null, invoke throws NullPointerException before any
	 * lookup.
	 */
	public static Context mContext;

	/**
	 * A checked exception, so every caller has to handle a phone without the method; the message
	 * is the method's name.
	 */
	public static class GeminiMethodNotFoundException extends Exception {
		private static final long serialVersionUID = 1L;
		public GeminiMethodNotFoundException(String name) {
			super(name);
		}
	}

	/**
	 * Matching uses the name and the parameter count only, not the types, so the first overload
	 * with that count wins; Method.invoke unboxes the Integer arguments.
	 */
	private static Object invoke(String name, Object... args) throws GeminiMethodNotFoundException {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		for (Method m : TelephonyManager.class.getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				try {
					// The telephony service is fetched again on every call.
					return m.invoke(tm, args);
				} catch (InvocationTargetException e) {
					// An exception thrown inside the phone's method comes out unchecked with its
					// own cause, so it is never mistaken for a missing method.
					throw new RuntimeException(e.getCause());
				} catch (IllegalAccessException e) {
					// A method that matches but can't be accessed is reported as not found.
					break;
				}
			}
		}
		throw new GeminiMethodNotFoundException(name);
	}

	public static void listenGemini(int simId, PhoneStateListener listener, int events) throws GeminiMethodNotFoundException {
		// The arguments go in the order listener, events, SIM index.
		invoke("listenGemini", listener, events, simId);
	}
	public static String getDeviceIdGemini(int simId) throws GeminiMethodNotFoundException {
		return (String) invoke("getDeviceIdGemini", simId);
	}
	public static String getSubscriberIdGemini(int simId) throws GeminiMethodNotFoundException {
		return (String) invoke("getSubscriberIdGemini", simId);
	}
	public static String getLine1NumberGemini(int simId) throws GeminiMethodNotFoundException {
		return (String) invoke("getLine1NumberGemini", simId);
	}
	public static String getSimCountryIsoGemini(int simId) throws GeminiMethodNotFoundException {
		return (String) invoke("getSimCountryIsoGemini", simId);
	}
	public static String getSimOperatorNameGemini(int simId) throws GeminiMethodNotFoundException {
		return (String) invoke("getSimOperatorNameGemini", simId);
	}
	public static String getNetworkOperatorGemini(int simId) throws GeminiMethodNotFoundException {
		return (String) invoke("getNetworkOperatorGemini", simId);
	}
	public static String getNetworkOperatorNameGemini(int simId) throws GeminiMethodNotFoundException {
		return (String) invoke("getNetworkOperatorNameGemini", simId);
	}
	public static String getNetworkTypeNameGemini(int simId) throws GeminiMethodNotFoundException {
		return (String) invoke("getNetworkTypeNameGemini", simId);
	}
	public static String getNetworkCountryIsoGemini(int simId) throws GeminiMethodNotFoundException {
		return (String) invoke("getNetworkCountryIsoGemini", simId);
	}
	public static String getSimSerialNumberGemini(int simId) throws GeminiMethodNotFoundException {
		return (String) invoke("getSimSerialNumberGemini", simId);
	}
	public static int getCallStateGemini(int simId) throws GeminiMethodNotFoundException {
		// The cast unboxes the Integer result, so a null result would throw NullPointerException.
		return (Integer) invoke("getCallStateGemini", simId);
	}
	public static int getDataStateGemini(int simId) throws GeminiMethodNotFoundException {
		return (Integer) invoke("getDataStateGemini", simId);
	}
	public static int getPhoneTypeGemini(int simId) throws GeminiMethodNotFoundException {
		return (Integer) invoke("getPhoneTypeGemini", simId);
	}
	public static int getSimStateGemini(int simId) throws GeminiMethodNotFoundException {
		return (Integer) invoke("getSimStateGemini", simId);
	}
	public static int getNetworkTypeGemini(int simId) throws GeminiMethodNotFoundException {
		return (Integer) invoke("getNetworkTypeGemini", simId);
	}
	@SuppressWarnings("unchecked")
	public static List<NeighboringCellInfo> getNeighboringCellInfoGemini(int simId) throws GeminiMethodNotFoundException {
		// Unchecked cast: the element type of the list is not verified here.
		return (List<NeighboringCellInfo>) invoke("getNeighboringCellInfoGemini", simId);
	}
	public static CellLocation getCellLocationGemini(int simId) throws GeminiMethodNotFoundException {
		return (CellLocation) invoke("getCellLocationGemini", simId);
	}
}
