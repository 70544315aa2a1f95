// Stand-in for ksoap2 (not served by any registry here): the members the app calls, written from its callers.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    // .NET services take the parameters in the method's namespace, as this stand-in always writes them
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    // the text of the method's <name>Result, as HttpTransportSE.call read it
    public Object getResponse() {
        // Returns a String here; ksoap2 returns the first property of bodyIn, a SoapPrimitive for
        // a plain result.
        return bodyIn;
    }
}
