/*
 * Closes the QR scan screen when a dialog it listens to is cancelled, for example with back or an
 * outside tap.
 */
package com.galtetia.vcom.activity;

import android.content.DialogInterface;

class QRCodeCancelListener implements DialogInterface.OnCancelListener {
    final QRCodeScanActivity qrCodeScanActivity;

    QRCodeCancelListener(QRCodeScanActivity activity) {
        this.qrCodeScanActivity=activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        qrCodeScanActivity.finish();
    }
}
