/*
 * Holds one string, set by the constructor, in a public field.
 */
package com.brarerex.swipegesture;

public class dumpclass {

    public String sampletext;
    public dumpclass(String data){
        sampletext = data;

    }
}
