// Stand-in for ksoap2 (not served by any registry here): the members the app calls, written from its callers.
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

// A SOAP call: the method's namespace and name, and its parameters in order
public class SoapObject {
    public final String namespace;
    public final String name;
    public final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        // A repeated name replaces the earlier value here; ksoap2 keeps both as separate
        // properties.
        properties.put(name, value);
        return this;
    }
}
