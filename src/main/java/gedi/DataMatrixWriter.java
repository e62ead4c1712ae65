package gedi;

import java.util.Map;

/**
 * This object renders a Data Matrix code as a {@link BitMatrix}.
 */
public final class DataMatrixWriter implements BarcodeWriter {

	@Override
	public BitMatrix decode(String contents, BarcodeFormat2 format, int width, int height, Map<EncodeHintType, ?> hints) {

		// A null contents throws NullPointerException here rather than IllegalArgumentException.
		if (contents.isEmpty()) {
			throw new IllegalArgumentException("Found empty contents");
		}

		if (format != BarcodeFormat2.DATA_MATRIX) {
			throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
		}

		// Zero is allowed; placeMatrix then falls back to the unscaled symbol size.
		if (width < 0 || height < 0) {
			throw new IllegalArgumentException(
					"Requested dimensions can't be negative: " + width + 'x' + height);
		}

		ForceMode forceMode = ForceMode.FORCE_NONE;
		Size minSize = null;
		Size maxSize = null;
		
		if (hints != null) {
			// Hint values are cast directly, so a value of the wrong type throws
			// ClassCastException.
			ForceMode requestedShape = (ForceMode) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
			if (requestedShape != null) {
				forceMode = requestedShape;
			}
			Size requestedMinSize = (Size) hints.get(EncodeHintType.MIN_SIZE);
			if (requestedMinSize != null) {
				minSize = requestedMinSize;
			}
			Size requestedMaxSize = (Size) hints.get(EncodeHintType.MAX_SIZE);
			if (requestedMaxSize != null) {
				maxSize = requestedMaxSize;
			}
		}

		
		//1. step: Data encodation
		String encoded = FrameUtils.encode(contents, forceMode, minSize, maxSize);

		SymbolInfo symbolInfo = SymbolInfo.lookup(encoded.length(), forceMode, minSize, maxSize, true);

		//2. step: codeword generation
		String codewords = HighLevelEncoder.encodeHighLevel(encoded, symbolInfo);
		
		
		//3. step: Module placement in Matrix
		SymbolPlacement placement = new SymbolPlacement(codewords, symbolInfo.f(), symbolInfo.e());
		
		placement.place();

		//4. step: low-level encoding
		return encodeMatrix(placement, symbolInfo, width, height);
	}
	
	private static BitMatrix encodeMatrix(SymbolPlacement placement, SymbolInfo symbolInfo, int width, int height) {
		
		int symbolWidth = symbolInfo.f();
		int symbolHeight = symbolInfo.e();

		BitMatrix2 matrix = new BitMatrix2(symbolInfo.h(), symbolInfo.g());
		
		int matrixX, matrixY;

		int y = 0;
		for (int symbolY = 0; symbolY < symbolHeight; symbolY++) {
			// Before each row where symbolY is a multiple of e, a row of alternating true and
			// false is written. After the last row of each e-block, a solid true row follows.
			if (symbolY % symbolInfo.e == 0) {
				matrixX = 0;
				for (int symbolX = 0; symbolX < symbolInfo.h(); symbolX++) {
					matrix.set(matrixX, y, (symbolX % 2) == 0);
					matrixX++;
				}
				y++;
			}
			matrixX = 0;
			for (int symbolX = 0; symbolX < symbolWidth; symbolX++) {
				// In each row, every group of d columns is preceded by a true module and closed by
				// a module that alternates with symbolY.
				if (symbolX % symbolInfo.d == 0) {
					matrix.set(matrixX, y, true);
					matrixX++;
				}
				matrix.set(matrixX, y, placement.get(symbolX, symbolY));
				matrixX++;
				if (symbolX % symbolInfo.d == symbolInfo.d - 1) {
					matrix.set(matrixX, y, (symbolY % 2) == 0);
					matrixX++;
				}
			}
			y++;
			if (symbolY % symbolInfo.e == symbolInfo.e - 1) {
				matrixX = 0;
				for (int symbolX = 0; symbolX < symbolInfo.h(); symbolX++) {
					matrix.set(matrixX, y, true);
					matrixX++;
				}
				y++;
			}
		}
		
		return placeMatrix(matrix, width, height);
	}
	
	private static BitMatrix placeMatrix(BitMatrix2 matrix, int width, int height) {
		
		int symbolWidth = matrix.getWidth();		
		int symbolHeight = matrix.getHeight();		

		int scaleX = Math.max(width,symbolWidth);
		int scaleY = Math.max(height,symbolHeight);
		
		// scale is the largest whole factor that fits both axes. For a 14x14 matrix at 100x50:
		// scale = min(7, 3) = 3, padding X = (100-42)/2 = 29, padding Y = (50-42)/2 = 4.
		int scale = scaleX / symbolWidth;
		if (scale > scaleY / symbolHeight) {
			scale = scaleY / symbolHeight;
		}
		
		int centerPaddingX = ( scaleX - symbolWidth*scale)/2;
		int centerPaddingY = ( scaleY - symbolHeight*scale)/2;
		
		BitMatrix outputBitMatrix = null;
		
		// If either requested side is smaller than the symbol, the output is the symbol's own size
		// with no padding, and scale is then 1.
		if (height < symbolHeight || width < symbolWidth) {
			outputBitMatrix = new BitMatrix( symbolWidth, symbolHeight);
			centerPaddingX=0;
			centerPaddingY=0;
		} else {
			outputBitMatrix = new BitMatrix( width, height );			
		}
		outputBitMatrix.clear();
		
		// Despite the names, output_x advances with rows and output_y advances with columns.
		for (int y = 0, output_x = centerPaddingY; y < symbolHeight; y++, output_x += scale) {
			
			for (int x = 0, output_y = centerPaddingX; x < symbolWidth; x++, output_y += scale) {
				
				if (matrix.get(x, y) == 1) {
					
					outputBitMatrix.setRegion(output_y,output_x,scale,scale);
				}
			}
		}
		
		return outputBitMatrix;
	}
}
