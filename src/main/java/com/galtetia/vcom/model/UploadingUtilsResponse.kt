/*
 * Holds three read-only nullable fields, status, msg and data, each initialized to null.
 */
package com.galtetia.vcom.model

class UploadingUtilsResponse {
    val status: Int? = null
    val msg: String? = null
    val data: String? = null
}
