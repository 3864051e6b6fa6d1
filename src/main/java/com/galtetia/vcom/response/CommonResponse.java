/*
 * Holds a single public status value and has no behavior.
 */
package com.galtetia.vcom.response;

public class CommonResponse {
    public int status;
}
