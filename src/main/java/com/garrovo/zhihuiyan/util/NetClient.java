/*
 * Calls the getFoodAdditionalInfo SOAP operation with a food name and table name and returns text
 * cut from the reply. The request goes into the shared static soap field, and post sends it in a
 * SOAP 1.2 .NET-style envelope with a 5000 ms timeout.
 */
package com.garrovo.zhihuiyan.util;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class NetClient {
	private static SoapObject soap;
	/** The food-info service's address: a setting, so a run can point it elsewhere. */
	public static String SOAP_URL = "http://soap.example/Portal/Portal.asmx";
	
	public static String getFoodadditionalinfo(String foodname,String tabname)throws IOException, XmlPullParserException{
		
		soap = new SoapObject("http://webservices.example/","getFoodAdditionalInfo");
		soap.addProperty("TerminalType", "20141215");
		soap.addProperty("foodName", foodname);
		soap.addProperty("tabName", tabname);
		return post(soap);
	}
	
	private static String post(SoapObject soap )
			throws IOException, XmlPullParserException{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.bodyOut = soap;
		envelope.dotNet = true;
		HttpTransportSE hts = new HttpTransportSE(SOAP_URL,5000);

		hts.debug = true;
		hts.call(null, envelope);
	    SoapObject object = (SoapObject)envelope.bodyIn;
		
	   return splitString(object.toString());
	}
	
    /**
     * Keeps the text after the first '=' up to the last ';', so "r{x=abc; }" gives "abc". With no
     * ';' the end index is -1 and substring throws.
     */
    private static String splitString(String str){
    	return str.substring(str.indexOf("=")+1, str.lastIndexOf(";"));
    }
}
