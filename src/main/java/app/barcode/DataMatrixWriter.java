/*
 * Renders a string as a Data Matrix symbol sized to a requested width and height. encode checks
 * its arguments and takes the symbol shape from the hints. It then encodes the text, picks a
 * symbol size from the encoded length, builds codewords and places their bits in a grid that holds
 * only data. placeModules wraps every data region with border rows and columns in a ByteMatrix.
 * scaleMatrix enlarges that by a whole-number factor and centres it in a BitMatrix. Each step
 * consumes the previous one's result, so the order in encode is fixed.
 */
package app.barcode;

import datamatrix.DefaultPlacement;
import datamatrix.HighLevelEncoder;
import datamatrix.SymbolEncoder;
import datamatrix.SymbolInfo;

import androidx.appcompat.app.i_2;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.util.Map;

import bytematrix.ByteMatrix;
import bitmatrix.BitMatrix;

/**
 * This object renders a Data Matrix code as a BitMatrix.
 */
public final class DataMatrixWriter implements Writer {

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format,int width, int height, Map hints){
        // Empty text is rejected. A zero width or height passes and yields an output of the
        // symbol's own size.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got "
                    + format);
        }

        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions can't be negative: "
                    + width + 'x' + height);
        }

        // FORCE_NONE, the enum's no-preference value, is used when the hints give no shape.
        SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;



        if (hints != null) {
            SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
            if (requestedShape != null) {
                shape = requestedShape;
            }

            i_2.a(hints.get(EncodeHintType.MIN_SIZE));

            i_2.a(hints.get(EncodeHintType.MAX_SIZE));

        }


        // The length of this encoded string is what the size lookup below uses to choose the
        // symbol.
        String encodedData = HighLevelEncoder.encodeHighLevel(contents, shape, null, null);

        SymbolInfo symbolInfo = SymbolInfo.lookup(encodedData.length(), shape, null, null, true);

        String codewords =
                SymbolEncoder.encode(encodedData, symbolInfo);


        // The placement grid covers only the data area, without region borders.
        DefaultPlacement placement = new DefaultPlacement(codewords, symbolInfo.getSymbolDataWidth(), symbolInfo.getSymbolDataHeight());
        // place must run before placeModules reads bits through getBit.
        placement.place();


        return placeModules(placement, symbolInfo, width, height);


    }

    // Lays out the placed codewords together with the alignment patterns of every data region
    private static BitMatrix placeModules(DefaultPlacement placement, SymbolInfo symbolInfo
            , int width, int height) {


        // These are data-area sizes; the ByteMatrix uses the full symbol size, which includes the
        // border modules.
        int matrixWidth = symbolInfo.getSymbolDataWidth();
        int matrixHeight = symbolInfo.getSymbolDataHeight();

        ByteMatrix matrix = new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());

        int resultY = 0;

        // Example: data width 16 with regions 8 wide gives each output row 2 x (1 + 8 + 1) = 20
        // modules, and data height 16 with regions 8 high gives 16 + 2 x 2 = 20 rows. resultX and
        // resultY advance past every border module written, so each data bit lands after all
        // borders before it.
        for (int matrixY = 0; matrixY < matrixHeight; matrixY++) {

// 1. Place top timing pattern
            if ((matrixY % symbolInfo.matrixHeight) == 0) {
                int topX = 0;
                for (int matrixX = 0; matrixX < symbolInfo.getSymbolWidth(); matrixX++) {
                    // Across the full symbol width, modules alternate on and off, starting with on
                    // at x = 0.
                    matrix.set(topX, resultY, (matrixX % 2) == 0);
                    topX++;
                }
                resultY++;
            }

// 2. Place left timing pattern
            int resultX = 0;
            for (int matrixX = 0; matrixX < matrixWidth; matrixX++) {
// 3. Place module characters codewords
                if ((matrixX % symbolInfo.matrixWidth) == 0) {
                    // Each region begins with a solid column, written before its first data bit.
                    matrix.set(resultX, resultY, true);
                    resultX++;
                }
                matrix.set(resultX, resultY, placement.getBit(matrixX, matrixY));
                resultX++;
// 4. Place right timing pattern
                if ((matrixX % symbolInfo.matrixWidth) == symbolInfo.matrixWidth - 1) {
                    // The column closing each region alternates by data row and is on for even
                    // matrixY.
                    matrix.set(resultX, resultY, (matrixY % 2) == 0);
                    resultX++;
                }
            }
            resultY++;
// 5. Place bottom solid pattern
            if ((matrixY % symbolInfo.matrixHeight) == symbolInfo.matrixHeight - 1) {
                int bottomX = 0;
                for (int matrixX = 0; matrixX < symbolInfo.getSymbolWidth(); matrixX++) {
                    // The row below each region is solid across the full symbol width.
                    matrix.set(bottomX, resultY, true);
                    bottomX++;
                }
                resultY++;
            }


        }
        return scaleMatrix(matrix, width, height);
    }
    /**
     * Scales the module matrix up to the requested size and centres it.
     */

    private static BitMatrix scaleMatrix(ByteMatrix matrix, int width, int height) {
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int maxWidth = Math.max(width, matrixWidth);
        int maxHeight = Math.max(height, matrixHeight);
        // The scale is the largest whole factor that fits both sides. Example: a 20 x 20 symbol
        // asked at 90 x 70 gives min(4, 3) = 3, with offsets (90 - 60) / 2 = 15 and (70 - 60) / 2
        // = 5.
        int scale = Math.min(maxWidth / matrixWidth, maxHeight / matrixHeight);
        int offsetX = (maxWidth - matrixWidth * scale) / 2;
        int offsetY = (maxHeight - matrixHeight * scale) / 2;

        BitMatrix output;
// Keep the symbol's own size if the requested size is too small
        if (height < matrixHeight || width < matrixWidth) {
            // When either requested side is too small, the scale is already 1, because that side's
            // max equals the symbol size; the symbol is then drawn unscaled from the corner.
            output = new BitMatrix(matrixWidth, matrixHeight);
            offsetX = 0;
            offsetY = 0;
        } else {
            output = new BitMatrix(width, height);
        }
        output.clear();
        for (int matrixY = 0, outputY = offsetY; matrixY < matrixHeight; matrixY++, outputY += scale) {
            for (int matrixX = 0, outputX = offsetX; matrixX < matrixWidth; matrixX++, outputX += scale) {
                if (matrix.get(matrixX, matrixY) == 1) {

                    // Each on module becomes a scale x scale block at its offset position.
                    output.setRegion(outputX, outputY, scale, scale);
                }
            }
        }


        return output;
    }
}
