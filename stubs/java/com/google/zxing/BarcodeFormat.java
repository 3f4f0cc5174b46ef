// Stand-in for zxing's BarcodeFormat (the one format the tree's DataMatrixWriter encodes).
package com.google.zxing;

public enum BarcodeFormat {
    /**
     * This stub has only this constant, while zxing's BarcodeFormat also has QR_CODE and other
     * formats.
     */
    DATA_MATRIX
}
