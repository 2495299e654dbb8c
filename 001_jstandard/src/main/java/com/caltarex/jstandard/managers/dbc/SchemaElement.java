package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.flex.FlexData;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * One field of a parsed flex schema: its name, type, the type as the schema names it, and its
 * length in bytes (-1 = variable). A COMPOSITE element holds the elements of the structure it
 * names and iterates over them.
 */
public class SchemaElement implements Iterable<SchemaElement> {

    private final String name;
    private final FlexData.DATATYPE type;
    private final String rawType;
    private final int length;
    private final List<SchemaElement> elements;

    SchemaElement(String name, FlexData.DATATYPE type, String rawType, int length) {
        this.name = name;
        this.type = type;
        this.rawType = rawType;
        this.length = length;
        this.elements = null;
    }

    /**
     * A COMPOSITE element made of the given elements, which are shared, not copied.
     */
    SchemaElement(String name, List<SchemaElement> elements, String rawType, int length) {
        this.name = name;
        this.type = FlexData.DATATYPE.COMPOSITE;
        this.rawType = rawType;
        this.length = length;
        this.elements = elements;
    }

    public String getName() {
        return name;
    }

    public FlexData.DATATYPE getType() {
        return type;
    }

    public String getRawType() {
        return rawType;
    }

    /**
     * @return the length in bytes, or -1 for a variable length.
     */
    public int getLength() {
        return length;
    }

    /**
     * @return true for a COMPOSITE element, which has nested elements.
     */
    public boolean isIterable() {
        return elements != null;
    }

    @Override
    public Iterator<SchemaElement> iterator() {
        if (elements == null) {
            return Collections.emptyIterator();
        }
        return elements.iterator();
    }

    /**
     * The nested elements are given by name only, as a structure may name itself.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("SchemaElement [name=" + name + ", type=" + type
                + ", rawType=" + rawType + ", length=" + length);
        if (elements != null) {
            sb.append(", elements=[");
            for (int i = 0; i < elements.size(); i++) {
                sb.append(i == 0 ? "" : ", ").append(elements.get(i).getName());
            }
            sb.append("]");
        }
        return sb.append("]").toString();
    }
}
