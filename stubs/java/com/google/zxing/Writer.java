// Stand-in for zxing's Writer, returning the tree's relocated bitmatrix.BitMatrix as app.barcode.DataMatrixWriter does.
package com.google.zxing;

import java.util.Map;

import bitmatrix.BitMatrix;

public interface Writer {
    /**
     * Returns bitmatrix.BitMatrix in this stub, unlike zxing, whose Writer returns
     * com.google.zxing.common.BitMatrix and declares WriterException.
     */
    BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints);
}
