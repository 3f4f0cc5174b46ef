// Stand-in for zxing's EncodeHintType (the Data Matrix hints).
package com.google.zxing;

public enum EncodeHintType {
    /**
     * zxing's EncodeHintType also has other hints, such as MARGIN and CHARACTER_SET.
     */
    DATA_MATRIX_SHAPE,
    MIN_SIZE,
    MAX_SIZE
}
