/*
 * Turns text into a Data Matrix barcode drawn in a BitMatrix. encode checks its inputs, reads
 * optional shape and size hints, encodes the text, picks a symbol that fits, adds error correction
 * codewords and places the modules into the data regions. encodeMatrix then frames each data
 * region with its solid and alternating borders. placeMatrix scales the framed symbol by a whole
 * factor and centres it in the requested size.
 */
package gedi;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import java.util.Map;

/**
 * This object renders a Data Matrix code as a {@link BitMatrix}.
 */
public final class DataMatrixWriter implements Writer {

	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
		// Null hints leave the shape unforced and the symbol size unbounded.
		return encode(contents, format, width, height, null);
	}

	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {

		if (contents.isEmpty()) {
			throw new IllegalArgumentException("Found empty contents");
		}

		if (format != BarcodeFormat.DATA_MATRIX) {
			throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
		}

		// Zero is allowed, and placeMatrix then returns the symbol at one pixel per module.
		if (width < 0 || height < 0) {
			throw new IllegalArgumentException(
					"Requested dimensions can't be negative: " + width + 'x' + height);
		}

		// These defaults stay when hints are null or lack a key. A hint value of another type
		// fails at the cast with a ClassCastException.
		SymbolShapeHint forceMode = SymbolShapeHint.FORCE_NONE;
		Dimension minSize = null;
		Dimension maxSize = null;
		
		if (hints != null) {
			SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
			if (requestedShape != null) {
				forceMode = requestedShape;
			}
			Dimension requestedMinSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
			if (requestedMinSize != null) {
				minSize = requestedMinSize;
			}
			Dimension requestedMaxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
			if (requestedMaxSize != null) {
				maxSize = requestedMaxSize;
			}
		}

		
		//1. step: Data encodation
		String encoded = FrameUtils.encode(contents, forceMode, minSize, maxSize);

		// The symbol is chosen from the encoded length. With the last argument true, lookup throws
		// when no symbol within the shape and size limits can hold it.
		SymbolInfo symbolInfo = SymbolInfo.lookup(encoded.length(), forceMode, minSize, maxSize, true);

		//2. step: codeword generation
		String codewords = ErrorCorrection.encodeECC200(encoded, symbolInfo);
		
		
		//3. step: Module placement in Matrix
		DefaultPlacement placement = new DefaultPlacement(codewords, symbolInfo.getSymbolDataWidth(), symbolInfo.getSymbolDataHeight());
		
		placement.place();

		//4. step: low-level encoding
		return encodeMatrix(placement, symbolInfo, width, height);
	}
	
	private static BitMatrix encodeMatrix(DefaultPlacement placement, SymbolInfo symbolInfo, int width, int height) {
		
		int symbolWidth = symbolInfo.getSymbolDataWidth();
		int symbolHeight = symbolInfo.getSymbolDataHeight();

		ByteMatrix matrix = new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());
		
		// matrixX and y are write positions in the full symbol. They run ahead of symbolX and
		// symbolY by the border modules already written.
		int matrixX, matrixY;

		int y = 0;
		// Example: a 10 by 10 symbol with one 8 by 8 region gets one alternating row, then eight
		// data rows, each with a leading true and a trailing alternating module, then one solid
		// row, which gives 10 by 10.
		for (int symbolY = 0; symbolY < symbolHeight; symbolY++) {
			// Before each row where symbolY is a multiple of matrixHeight, a row of alternating
			// true and false is written. After each block's last row, a solid true row follows.
			if (symbolY % symbolInfo.matrixHeight == 0) {
				matrixX = 0;
				for (int symbolX = 0; symbolX < symbolInfo.getSymbolWidth(); symbolX++) {
					// The alternating row starts with true at column 0.
					matrix.set(matrixX, y, (symbolX % 2) == 0);
					matrixX++;
				}
				y++;
			}
			matrixX = 0;
			for (int symbolX = 0; symbolX < symbolWidth; symbolX++) {
				// In each row, every group of matrixWidth columns is preceded by a true module and
				// closed by a module that alternates with symbolY.
				if (symbolX % symbolInfo.matrixWidth == 0) {
					matrix.set(matrixX, y, true);
					matrixX++;
				}
				matrix.set(matrixX, y, placement.getBit(symbolX, symbolY));
				matrixX++;
				if (symbolX % symbolInfo.matrixWidth == symbolInfo.matrixWidth - 1) {
					// Even data rows get true here, odd rows false.
					matrix.set(matrixX, y, (symbolY % 2) == 0);
					matrixX++;
				}
			}
			y++;
			if (symbolY % symbolInfo.matrixHeight == symbolInfo.matrixHeight - 1) {
				matrixX = 0;
				for (int symbolX = 0; symbolX < symbolInfo.getSymbolWidth(); symbolX++) {
					matrix.set(matrixX, y, true);
					matrixX++;
				}
				y++;
			}
		}
		
		return placeMatrix(matrix, width, height);
	}
	
	private static BitMatrix placeMatrix(ByteMatrix matrix, int width, int height) {
		
		int symbolWidth = matrix.getWidth();		
		int symbolHeight = matrix.getHeight();		

		// Raising each request to at least the symbol size keeps the scale at 1 or more.
		int scaleX = Math.max(width,symbolWidth);
		int scaleY = Math.max(height,symbolHeight);
		
		// Takes the smaller whole factor of the two axes so modules stay square. For a 10 by 10
		// symbol in 105 by 60, scale is min(10, 6) = 6, padding X is 22 and padding Y is 0.
		int scale = scaleX / symbolWidth;
		if (scale > scaleY / symbolHeight) {
			scale = scaleY / symbolHeight;
		}
		
		int centerPaddingX = ( scaleX - symbolWidth*scale)/2;
		int centerPaddingY = ( scaleY - symbolHeight*scale)/2;
		
		BitMatrix outputBitMatrix = null;
		
		// If either side is too small, the max above already forced scale to 1, so the output is
		// the bare symbol with no padding.
		if (height < symbolHeight || width < symbolWidth) {
			outputBitMatrix = new BitMatrix( symbolWidth, symbolHeight);
			centerPaddingX=0;
			centerPaddingY=0;
		} else {
			outputBitMatrix = new BitMatrix( width, height );			
		}
		outputBitMatrix.clear();
		
		// Each module holding 1 fills a scale by scale square at its offset, and the rest stays
		// false.
		for (int y = 0, outputY = centerPaddingY; y < symbolHeight; y++, outputY += scale) {
			
			for (int x = 0, outputX = centerPaddingX; x < symbolWidth; x++, outputX += scale) {
				
				if (matrix.get(x, y) == 1) {
					
					outputBitMatrix.setRegion(outputX,outputY,scale,scale);
				}
			}
		}
		
		return outputBitMatrix;
	}
}
