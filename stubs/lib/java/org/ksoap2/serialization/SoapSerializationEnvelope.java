// Stand-in for a library no registry serves: the serialising SOAP envelope of the app's SOAP
// client. Written from the app's callers only.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/** An envelope whose body is a SoapObject. dotNet only marks .NET-style services here. */
public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }
}
