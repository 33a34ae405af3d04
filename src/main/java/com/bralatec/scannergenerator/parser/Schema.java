package com.bralatec.scannergenerator.parser;

/**
 * Base for a format whose text payload round-trips through parseSchema and generateString.
 */
public abstract class Schema {
    /**
     * Parse input string, generate the Schema
     * @param data - input data to be parsed
     * @return - the parsed schema
     */
    public abstract Schema parseSchema(String data);

    /**
     * Generate the string based on set data
     * @return - return the text based on set data
     */
    public abstract String generateString();
}
