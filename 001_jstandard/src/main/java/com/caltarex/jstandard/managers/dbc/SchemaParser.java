package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.flex.FlexData;
import com.caltarex.jstandard.utils.LoggingUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Parses the given json schema and stores the required information about the schema values.
 * The parsed schema should be iterated to locate the raw values in flexfile data.
 */
public class SchemaParser implements Iterable<SchemaElement> {
    private static final Log log = LogFactory.getLog(SchemaParser.class);
    /**
     * Composite nesting deeper than 15 levels fails the parse.
     */
    private static final int MAX_NESTED_LEVEL = 15;

    private static final String NAME = "name";
    private static final String TYPE = "type";
    private static final String LENGTH = "length";

    private static final String STATUS = "Status";
    private static final String BYTE_ORDER = "ByteOrder";

    private static final String STRUCTURES = "Structures";
    private static final String VALUES = "Values";

    private static final String  BYTEORDER_BE = "BE";

    private String jsonSchema;
    /**
     * Little endian unless the schema's Status gives ByteOrder "BE".
     */
    private ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;

    private int totalLength = 0;
    private boolean variableLength = false; // if length of any field found to be -1 (variable), length of the overall parser is set to -1 (variable)
    private List<SchemaElement> elementList = new ArrayList<SchemaElement>();
    private Map<String, List<SchemaElement>> structuresMap = new HashMap<String, List<SchemaElement>>();


    /**
     * Constructs the parser with the given json schema.
     * @param jsonSchema the json schema to be parsed.
     * @throws Exception if parsing fails.
     */
    SchemaParser(String jsonSchema) throws Exception {
        // parse the schema
        this.jsonSchema = jsonSchema;

        // A parser is never left constructed over a schema that failed to parse.
        if(!parseSchema()) {
            throw new Exception("Failed to parse the schema");
        }
    }

    /**
     * @return the json schema string
     */
    public String getSchema() {
        return jsonSchema;
    }

    /**
     * Sets the json schema string and parses it.
     * @param jsonSchema String of json schema to be parsed.
     * @throws Exception - if unable to parse schema
     */
    public void setSchema(String jsonSchema) throws Exception {
        // set the schema only if it is different from the existing schema
        if(!this.jsonSchema.equals(jsonSchema)) {
            // An equal string skips reparsing. If parsing below fails, the new string and the
            // cleared or partly filled lists are kept when the exception is thrown.
            this.jsonSchema = jsonSchema;

            // reset and parse the schema
            elementList.clear();
            structuresMap.clear();
            byteOrder = ByteOrder.LITTLE_ENDIAN;
            totalLength = 0;
            variableLength = false;

            if(!parseSchema()) {
                throw new Exception("Failed to parse the schema");
            }
        }
    }

    /**
     * @return the cumulative length of the parsed schema.
     *          Returns -1 if there is any field with variable length in the schema.
     */
    public int getLength() {
        // Sum of field lengths: fields of 4 and 8 give 12, while 4, -1 and 8 give -1.
        return totalLength;
    }

    /**
     * @return byteOrder of the schema
     */
    public ByteOrder getByteOrder() {
        return byteOrder;
    }

    @Override
    public Iterator<SchemaElement> iterator() {
        if(elementList != null) {
            return elementList.iterator();
        }

        return null;
    }

    /**
     * parses the schema and stores the values in member variables
     */
    protected boolean parseSchema() {
        ObjectMapper mapper = new ObjectMapper();

        try {
            JsonNode rootNode  = mapper.readTree(jsonSchema);
            JsonNode structuresNode  = null;

            if(rootNode.has(STATUS)) {
                JsonNode statusNode = rootNode.get(STATUS);

                // A Status without ByteOrder makes get() return null, and the resulting exception
                // fails the parse. Any value other than "BE" means little endian.
                if(BYTEORDER_BE.equals(statusNode.get(BYTE_ORDER).asText())) {
                    byteOrder = ByteOrder.BIG_ENDIAN;
                } else {
                    byteOrder = ByteOrder.LITTLE_ENDIAN;
                }
            }

            if(rootNode.has(STRUCTURES)) {
                structuresNode = rootNode.get(STRUCTURES);

                // parse all the nodes in structures and add them to the map
                Iterator<Map.Entry<String, JsonNode>> structuresIterator = structuresNode.fields();

                while(structuresIterator.hasNext()) {
                    Map.Entry<String, JsonNode> entry = structuresIterator.next();

                    String structureName = entry.getKey();
                    List<SchemaElement> structureElements = new ArrayList<SchemaElement>();

                    // The list is registered before its fields are parsed, so a field may name its
                    // own structure. A field naming a structure that appears later is not found in
                    // the map yet and stays a plain UNKNOWN element.
                    structuresMap.put(structureName, structureElements);

                    // parse the schema elements and add them to the list
                    JsonNode structureNode = entry.getValue();

                    for(JsonNode node : structureNode) {
                        SchemaElement element = parseNode(node);

                        // A malformed field inside a structure is dropped silently, whereas one in
                        // Values fails the whole parse.
                        if(element != null) {
                            structureElements.add(element);
                        }
                    }
                }
            }

            // parse all the values - at minimum the root node should be Values
            JsonNode valuesNode = rootNode.get(VALUES);

            // A missing Values fails the parse; an empty Values succeeds with length 0.
            if(valuesNode == null) {
                log.error(LoggingUtil.sanitize("no " + VALUES + " were found in the Schema: " + jsonSchema.toString()));
                return false;
            }

            for(JsonNode node : valuesNode) {
                SchemaElement element = parseNode(node);

                if(element != null) {
                    elementList.add(element);

                    // update total length of schema
                    // if length is not variable (-1)
                    // if length is variable (-1) then length of schema is also treated as variable
                    totalLength += element.getLength();

                    if(element.getLength() == -1) {
                        variableLength = true;
                    }
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            // Malformed JSON, a missing ByteOrder and a non-numeric length all end here as a
            // failed parse.
            log.error(LoggingUtil.sanitize("failed to parse JSON schema: " + e.getLocalizedMessage()));
            return false;
        }

        if(variableLength) {
            totalLength = -1;
        }

        return true;
    }

    /**
     * Parses the given node and returns the created element
     * @param node node to be parsed
     * @return SchemaElement created from given node
     */
    private SchemaElement parseNode(JsonNode node) {
        SchemaElement element = null;

        String name = null;
        String rawType = null;
        // -999 is never stored in an element: every path that leaves it unset returns null.
        int length = -999;

        if(node.has(NAME)) {
            name = node.get(NAME).asText();

            if(StringUtils.isBlank(name)) {
                log.error(LoggingUtil.sanitize("Malformed schema, name is blank in node:" + node.toString()));
                return null;
            }

            if(node.has(TYPE)) {
                // textValue() gives null for a non-string type, which is then rejected as blank;
                // the name above uses asText(), so a numeric name is accepted as its text.
                rawType = node.get(TYPE).textValue();

                if(StringUtils.isBlank(rawType)) {
                    log.error(LoggingUtil.sanitize("Malformed schema, type is blank in node:" + node.toString()));
                    return null;
                }

                if(node.has(LENGTH)) {
                    JsonNode lengthNode = node.get(LENGTH);

                    // Length may be a JSON int or a numeric string such as "12". Any other form
                    // throws NumberFormatException, caught in parseSchema.
                    if(lengthNode.isInt()) {
                        length = lengthNode.intValue();
                    } else {
                        String lengthString = node.get(LENGTH).textValue();
                        length = Integer.parseInt(lengthString);
                    }

                    // -1 marks variable length and 0 is allowed; -2 and below are rejected.
                    if(length < -1) {
                        log.error(LoggingUtil.sanitize("Malformed schema, length value is negative in node:" + node.toString()));
                        return null;
                    }

                    // A type name FlexData does not know is looked up as a structure. If no
                    // structure of that name is registered yet, the element keeps type UNKNOWN.
                    FlexData.DATATYPE type = FlexData.DATATYPE.findType(rawType);

                    // if the type was not found, check if it represents another structure and parse it
                    if(type == FlexData.DATATYPE.UNKNOWN) {
                        List<SchemaElement> structureElements = structuresMap.get(rawType);

                        if(structureElements != null) {
                            // found a composite type
                            type = FlexData.DATATYPE.COMPOSITE;
                            element = new SchemaElement(name, structureElements, rawType, length);

                            // Checked when the element is created, so a too-deep or invalid
                            // nesting rejects this node, and inside Values the whole parse.
                            if(!checkNestedDepth(element, 0)) {
                                return null; // fail the parsing if it is too deep
                            }

                            // use the new element
                            return element;
                        }
                    }

                    element = new SchemaElement(name, type, rawType, length);
                } else {
                    log.error(LoggingUtil.sanitize("Malformed schema, length is missing in node:" + node.toString()));
                    return null;
                }
            } else {
                log.error(LoggingUtil.sanitize("Malformed schema, type is missing in node:" + node.toString()));
                return null;
            }
        } else {
            log.error(LoggingUtil.sanitize("Malformed schema, name is missing in node:" + node.toString()));
            return null;
        }

        return element;
    }

    /**
     * Recursively checks for schema parse failure due to elements with variable length inside structure elements
     * @param schemaElement     element to be checked
     * @param currentLevel      current level
     * @return true if the schema is parsed successfully. false otherwise
     */
    private boolean checkNestedDepth(SchemaElement schemaElement, int currentLevel) {
        // The element passed from parseNode is level 1. Reaching level 16 fails.
        currentLevel++;

        // Found nesting deeper than MAX_NESTED_LEVEL, consider it invalid schema
        if(currentLevel > MAX_NESTED_LEVEL) {
            log.error(LoggingUtil.sanitize("Maximum nested level (" + MAX_NESTED_LEVEL +") reached while parsing schema. schema="+ jsonSchema));
            return false;
        }

        if(schemaElement.isIterable()) {
            for (SchemaElement nestedSchemaElement: schemaElement) {
                // A variable-length field may sit only inside an enclosing element whose own
                // length is -1. A -1 field inside a structure declared as 20 fails.
                if(nestedSchemaElement.getLength() == -1) { // found element with variable length inside

                    // only allowed if the enclosing structure has variable length as well
                    if(schemaElement.getLength() != -1) {
                        log.error(LoggingUtil.sanitize("Invalid length specified for nested schema element containing variable length field"));
                        return false;
                    }
                }

                // recursively check the nested element
                if(!checkNestedDepth(nestedSchemaElement, currentLevel)) {
                    return false;
                }
            }
        }

        return true;
    }
}
