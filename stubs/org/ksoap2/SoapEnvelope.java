// Stand-in for ksoap2 (not served by any registry here): the members the app calls, written from its callers.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public Object bodyOut;
    public Object bodyIn;

    // only SOAP 1.1 (VER11) is written
    public SoapEnvelope(int version) {
    }
}
