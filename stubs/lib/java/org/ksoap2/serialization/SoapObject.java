// Stand-in for a library no registry serves: the SOAP element object of the app's SOAP client.
// Written from the app's callers only.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A named element in a namespace with ordered properties (child elements). Property values are
 * Strings or nested SoapObjects. toString gives name{prop=value; prop2=value2; }.
 */
public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> propertyNames = new ArrayList<>();
    private final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public int getPropertyCount() {
        return propertyNames.size();
    }

    public String getPropertyName(int index) {
        return propertyNames.get(index);
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    /** The first property with this name; null when there is none. */
    public Object getProperty(String name) {
        int i = propertyNames.indexOf(name);
        return i < 0 ? null : propertyValues.get(i);
    }

    public boolean hasProperty(String name) {
        return propertyNames.contains(name);
    }

    public String getPropertyAsString(String name) {
        Object v = getProperty(name);
        return v == null ? null : v.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append('{');
        for (int i = 0; i < propertyNames.size(); i++) {
            sb.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        }
        sb.append('}');
        return sb.toString();
    }
}
