/*
 * Blurs the red, green and blue channels of a bitmap in software and keeps each pixel's alpha. All
 * pixels are read into one int array. A horizontal pass runs over every row, and then a vertical
 * pass runs over every column of the already blurred rows. Each pass keeps running sums over a
 * circular stack of 2*radius+1 samples, so each output pixel costs constant work. Samples past an
 * edge repeat the edge pixel.
 */
package com.belmemex.mobile.blur;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

/**
 * Stack blur on the bitmap's pixels, done as a horizontal and then a vertical pass.
 */
final class StackBlur {
	private StackBlur() {
	}

	@SuppressLint("NewApi")
	public static Bitmap blur(Bitmap bitmap, int radius, boolean canReuseInBitmap) {

		// A radius below 1 returns null rather than the unchanged bitmap.
		if (radius < 1) {
			return (null);
		}
		Bitmap result;
		// The bitmap is copied when reuse is off, otherwise it is blurred in place.
		if (!canReuseInBitmap)
			result = bitmap.copy(bitmap.getConfig(), true);
		else
			result = bitmap;

		int width = result.getWidth();
		int height = result.getHeight();
		int widthMinus1 = width - 1;
		int heightMinus1 = height - 1;
		// Window size: radius 3 gives 7 samples.
		int radiusPlus1 = radius + radius + 1;

		// Caches the clamped index of the sample entering the window, filled on the first row or
		// column and reused for all later ones.
		int minXY[] = new int[Math.max(width, height)];
		int div = radiusPlus1 + 1 >> 1;
		// divsum equals the sum of the triangle weights radius+1-|i|; for radius 3 the weights
		// 1,2,3,4,3,2,1 add up to 16 = 4*4.
		int divsum = div * div;
		// lookup table for dividing a weighted sum by divsum
		int dv[] = new int[256 * divsum];
		for (int i = 0; i < 256 * divsum; i++) {
			dv[i] = (i / divsum);
		}

		int stack[][] = new int[radiusPlus1][3];

		int rInSum, gInSum, bInSum;
		int rOutSum, gOutSum, bOutSum;
		int rSum, gSum, bSum;

		int inStackPointer;
		int[] sir;
		int rbs;
		int r1 = radius + 1;
		int p;

		int[] pixels = new int[width * height];
		result.getPixels(pixels, 0, width, 0, 0, width, height);
		int yw = 0;
		int yi = 0;
		for (int y = 0; y < height; y++) {
			rInSum = gInSum = bInSum = rOutSum = gOutSum = bOutSum = rSum = gSum = bSum = 0;
			for (int i = -radius; i <= radius; i++) {
				// Clamps to the row, so offsets left of the first pixel reuse pixel 0.
				p = pixels[yi + Math.min(widthMinus1, Math.max(i, 0))];
				sir = stack[i + radius];
				sir[0] = (p & 0xff0000) >> 16;
				sir[1] = (p & 0x00ff00) >> 8;
				sir[2] = (p & 0x0000ff);
				rbs = r1 - Math.abs(i);
				rSum += sir[0] * rbs;
				gSum += sir[1] * rbs;
				bSum += sir[2] * rbs;
				// The in-sums hold samples right of the centre and the out-sums hold the centre
				// and those left of it, the two halves whose weights rise or fall as the window
				// moves.
				if (i > 0) {
					rInSum += sir[0];
					gInSum += sir[1];
					bInSum += sir[2];
				} else {
					rOutSum += sir[0];
					gOutSum += sir[1];
					bOutSum += sir[2];
				}
			}
			inStackPointer = radius;
			for (int x = 0; x < width; x++) {

				pixels[yi] = dv[rSum] << 16 | dv[gSum] << 8 | dv[bSum] | (pixels[yi] & 0xff000000);

				// Moving right lowers every left-half weight by one, so the out-sum is subtracted
				// once.
				rSum -= rOutSum;
				gSum -= gOutSum;
				bSum -= bOutSum;

				// This slot holds the oldest sample, the one leaving at the left edge; its slot is
				// then refilled with the entering sample.
				rOutSum -= stack[(inStackPointer - radius + radiusPlus1) % radiusPlus1][0];
				gOutSum -= stack[(inStackPointer - radius + radiusPlus1) % radiusPlus1][1];
				bOutSum -= stack[(inStackPointer - radius + radiusPlus1) % radiusPlus1][2];

				if (y == 0) {
					minXY[x] = Math.min(x + radius + 1, widthMinus1);
				}
				p = pixels[yw + minXY[x]];
				sir = stack[(inStackPointer - radius + radiusPlus1) % radiusPlus1];
				sir[0] = (p & 0xff0000) >> 16;
				sir[1] = (p & 0x00ff00) >> 8;
				sir[2] = (p & 0x0000ff);

				rInSum += sir[0];
				gInSum += sir[1];
				bInSum += sir[2];

				rSum += rInSum;
				gSum += gInSum;
				bSum += bInSum;

				// The sample that becomes the new centre moves from the in-sums to the out-sums.
				inStackPointer = (inStackPointer + 1) % radiusPlus1;
				sir = stack[inStackPointer % radiusPlus1];

				rOutSum += sir[0];
				gOutSum += sir[1];
				bOutSum += sir[2];

				rInSum -= sir[0];
				gInSum -= sir[1];
				bInSum -= sir[2];
				yi++;
			}
			yw += width;
		}

		for (int x = 0; x < width; x++) {
			rInSum = gInSum = bInSum = rOutSum = gOutSum = bOutSum = rSum = gSum = bSum = 0;
			int yp = -radius * width;
			for (int i = -radius; i <= radius; i++) {
				// yp starts radius rows above the top, and clamping to 0 makes those samples
				// repeat row 0.
				yi = Math.max(0, yp) + x;

				sir = stack[i + radius];

				p = pixels[yi];
				sir[0] = (p & 0xff0000) >> 16;
				sir[1] = (p & 0x00ff00) >> 8;
				sir[2] = (p & 0x0000ff);

				rbs = r1 - Math.abs(i);

				rSum += sir[0] * rbs;
				gSum += sir[1] * rbs;
				bSum += sir[2] * rbs;

				if (i > 0) {
					rInSum += sir[0];
					gInSum += sir[1];
					bInSum += sir[2];
				} else {
					rOutSum += sir[0];
					gOutSum += sir[1];
					bOutSum += sir[2];
				}
				// Stops yp at the last row, so samples below it repeat that row; with height 2 and
				// radius 3, offsets -3..0 read row 0 and 1..3 read row 1.
				if (i < heightMinus1) {
					yp += width;
				}
			}
			yi = x;
			inStackPointer = radius;
			for (int y = 0; y < height; y++) {

				pixels[yi] = (pixels[yi] & 0xff000000) | (dv[rSum] << 16) | (dv[gSum] << 8) | dv[bSum];

				rSum -= rOutSum;
				gSum -= gOutSum;
				bSum -= bOutSum;

				rOutSum -= stack[(inStackPointer - radius + radiusPlus1) % radiusPlus1][0];
				gOutSum -= stack[(inStackPointer - radius + radiusPlus1) % radiusPlus1][1];
				bOutSum -= stack[(inStackPointer - radius + radiusPlus1) % radiusPlus1][2];
				if (x == 0) {
					minXY[y] = Math.min(y + r1, heightMinus1) * width;
				}
				p = x + minXY[y];

				sir = stack[(inStackPointer - radius + radiusPlus1) % radiusPlus1];

				sir[0] = (pixels[p] & 0xff0000) >> 16;
				sir[1] = (pixels[p] & 0x00ff00) >> 8;
				sir[2] = (pixels[p] & 0x0000ff);

				rInSum += sir[0];
				gInSum += sir[1];
				bInSum += sir[2];

				rSum += rInSum;
				gSum += gInSum;
				bSum += bInSum;

				inStackPointer = (inStackPointer + 1) % radiusPlus1;
				sir = stack[inStackPointer];

				rOutSum += sir[0];
				gOutSum += sir[1];
				bOutSum += sir[2];

				rInSum -= sir[0];
				gInSum -= sir[1];
				bInSum -= sir[2];

				yi += width;
			}
		}

		// The bitmap must be mutable, which holds for the copy but depends on the caller when
		// reuse is on.
		result.setPixels(pixels, 0, width, 0, 0, width, height);

		return (result);
	}
}
