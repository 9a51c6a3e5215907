/*
 * Lets an object supply a text string on request through getText.
 */
package com.elmetia.data;

public interface TextProvider {

    public String getText();
}
