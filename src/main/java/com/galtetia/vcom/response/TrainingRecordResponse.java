/*
 * Holds a status, an error string and a record URL string.
 */
package com.galtetia.vcom.response;

public class TrainingRecordResponse {
    public int status;
    public String err;
    public String TrainingRecordUrl;
}
