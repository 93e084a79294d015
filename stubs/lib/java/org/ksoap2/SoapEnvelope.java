// Stand-in for a library no registry serves: the SOAP envelope base of the app's SOAP client.
// Written from the app's callers only.
package org.ksoap2;

/** SOAP versions and their envelope namespaces. */
public class SoapEnvelope {

    public static final int VER10 = 100;
    public static final int VER11 = 110;
    public static final int VER12 = 120;

    public static final String ENV2003 = "http://www.w3.org/2003/05/soap-envelope";
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** The SOAP version, one of VER10, VER11, VER12. */
    public int version;

    /** The outgoing body element (a SoapObject). */
    public Object bodyOut;

    /** The parsed first element of the reply body (a SoapObject), set by the transport. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** The envelope namespace for this version. */
    public String envelopeNamespace() {
        return version >= VER12 ? ENV2003 : ENV;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
