/*
 * Value and display text pair for one approval category option.
 */
package com.galtetia.vcom.model;

public class ApproveCate {
    public String Value;
    public String Text;
}
