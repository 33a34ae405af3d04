package com.bralatec.scannergenerator.parser;

import java.util.Map;

/**
 * Like Schema, but parseSchema also receives a map of string parameters alongside the raw text.
 */
public abstract class SubSchema {
    /**
     * Parse input string, generate the SubSchema
     *
     * @param data - input data to be parsed
     * @return - the parsed sub schema
     */
    public abstract SubSchema parseSchema(Map<String, String> param, String data);

    /**
     * Generate the string based on set data
     * @return - return the text based on set data
     */
    public abstract String generateString();
}
