// Stub (replacement for the ksoap2 library, not served): a SOAP element with a namespace, a
// name and ordered child properties (strings, nested SoapObjects or SoapPrimitives).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    protected String namespace;
    protected String name;
    protected final List<String> propertyNames = new ArrayList<String>();
    protected final List<Object> propertyValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    public String getPropertyName(int index) {
        return propertyNames.get(index);
    }

    public Object getProperty(String name) {
        int i = propertyNames.indexOf(name);
        if (i < 0)
            throw new RuntimeException("illegal property: " + name);
        return propertyValues.get(i);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append("{");
        for (int i = 0; i < propertyNames.size(); i++)
            sb.append(propertyNames.get(i)).append("=").append(propertyValues.get(i)).append("; ");
        return sb.append("}").toString();
    }
}
