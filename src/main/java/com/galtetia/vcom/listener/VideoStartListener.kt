/*
 * Declares a single no-argument callback method for implementers to run when it is invoked.
 */
package com.galtetia.vcom.listener

interface VideoStartListener {
    fun onVideoStart()
}
