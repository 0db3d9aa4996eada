/*
 * Decodes images for the image cache. The main decode reads the image's size and type, then scales
 * a JPEG or PNG to fit a target rectangle while keeping its width/height ratio. It can center the
 * image and paint the leftover margins with a clear color before drawing into a given bitmap.
 * ConvertToBitmap does the pixel work. The two other methods do a plain BitmapFactory decode and a
 * size-only read.
 */
package com.mirabex.tunekast3.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.axhive.cache.atlas.ImageDecoder;
import com.axhive.cache.atlas.ImageSize;
import com.google.inject.Singleton;

import java.util.EnumSet;

@Singleton
public class TunekastImageDecoder implements ImageDecoder {
	
	
	private ConvertToBitmap mBmpConverter = null;
	
	public TunekastImageDecoder() {
		mBmpConverter = new ConvertToBitmap();
		
	}

	@Override
	public ImageSize decode(byte[] image, Bitmap bmp, Rect rcSize, EnumSet<CenteringOptions> centering, Integer clearColor) {
				
		ImageSize result = null;
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode fills in width, height and MIME type without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(image, 0, image.length, opts);
		
		//save image dimensions
		int image_width = opts.outWidth;
		int image_height = opts.outHeight;
		
		
		// An empty MIME type means the bytes were not recognised; null is returned and nothing is
		// drawn.
		if(!TextUtils.isEmpty(opts.outMimeType)) {
			
			
			//try to retrieve correct image type
			boolean isJpeg = false;
			if (opts.outMimeType.equalsIgnoreCase("image/jpeg"))
				isJpeg = true;
			else if (opts.outMimeType.equalsIgnoreCase("image/png"))
				isJpeg = false;
			else 
				//unsupported image type
				return result;
			
			
			//Calculate new image size, keeping w/h ratio	
			double k = (double)image_width / image_height;
			
			int w = image_width;
			int h = image_height;
			
			int x = 0; //start X to draw image at
			int y = 0; //start Y to draw image at
			
			
			boolean isSmallImage = false;
			
			//if original image is smaller than destination rectangle, draw it unscaled
			if (image_width < rcSize.width() && image_height < rcSize.height()) {
				isSmallImage = true;
			}		
			else {
				
				// Fit scales to the full width first, then shrinks to the height if needed. For
				// example, 800x600 into 400x400 gives w=400, h=300.
				if (centering.contains(CenteringOptions.Fit)) {
					
					w = rcSize.width();
					h = (int)(w / k);
					if (h > rcSize.height()) {
						h = rcSize.height();
						w = (int)(h * k);
					}
				}
				else {
					// Without Fit, a side is shrunk only if it exceeds the rectangle. For example,
					// 300x500 into 400x400 keeps w=300 at first, then clamps h to 400 and sets
					// w=240.
					if (w > rcSize.width()) {
						w = rcSize.width();
						h=(int)((double)w / k);
					}
					if (h > rcSize.height()) {
						h = rcSize.height();
						w = (int)((double)h * k);
					}
				}
						
				// Offsets apply only under Fit. In the 400x300-in-400x400 example, CenterVertical
				// gives y=(400-300)/2=50.
				if (centering.contains(CenteringOptions.Fit)) {
					if (centering.contains(CenteringOptions.CenterVertical))
						y = (rcSize.height() - h) / 2;
					if (centering.contains(CenteringOptions.CenterHorizontal))
						x = (rcSize.width() - w) / 2;	
				}
				
			}
			
			Canvas canvas = new Canvas(bmp);
			
			//fill empty background
			if (clearColor != null) {
				
				Paint pn = new Paint();
				pn.setColor(clearColor);
				
				Rect rcLeft = new Rect(rcSize.left, rcSize.top, rcSize.left + x, rcSize.bottom);
				canvas.drawRect(rcLeft, pn);
				
				
				Rect rcRight = new Rect(rcSize.left + x + w, rcSize.top, rcSize.right, rcSize.bottom);
				canvas.drawRect(rcRight, pn);
				
				Rect rcTop = new Rect(rcSize.left + x, rcSize.top,  
						rcSize.left + x + w, rcSize.top + y);
				canvas.drawRect(rcTop, pn);
				
				Rect rcBottom = new Rect(rcSize.left + x, rcSize.top + y + h,  
						rcSize.left + x + w, rcSize.bottom);
				canvas.drawRect(rcBottom, pn);

				
			} 
			
			boolean converted = false;

			// The converter reports success by returning 0.
			if (isJpeg)
				converted = (0 == mBmpConverter.convertJpegArrayToBitmap(image, bmp, 
						w, h, rcSize.left + x, rcSize.top + y));
			else 
				converted = (0 == mBmpConverter.convertPngArrayToBitmap(image, bmp, 
						w, h, rcSize.left + x, rcSize.top + y));
				
			// Under Fit the whole rectangle size is reported, otherwise the drawn size; a failed
			// conversion leaves the result null.
			if (converted) {	
				if (isSmallImage)
					result = new ImageSize(w, h);
				else
					if (centering.contains(CenteringOptions.Fit)) 
						result = new ImageSize(rcSize.width(), rcSize.height());
					else
						result = new ImageSize(w, h);
			}

		}
		
		return result;
	}

	@Override
	public Bitmap decode(byte[] rawStream, 
			boolean inputShareable, boolean outputPurgeable, Bitmap.Config config) {
    	Bitmap image = null;
        
        // Null or empty input returns null without calling BitmapFactory.
        if (rawStream != null) {
        	if (rawStream.length > 0) {
        		BitmapFactory.Options decoder_options = new BitmapFactory.Options();
        		decoder_options.inInputShareable = inputShareable;
        		decoder_options.inPreferredConfig = config;
        		decoder_options.inPurgeable = outputPurgeable;
        		image = BitmapFactory.decodeByteArray(rawStream, 0, rawStream.length, decoder_options);
        	}
        }
        return image;
	}

	@Override
	public ImageSize getSize(byte[] image) {

		// Reads only the dimensions; no pixel data is decoded.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(image, 0, image.length, opts);
		
		//return image dimensions
		return new ImageSize(opts.outWidth, opts.outHeight);
		
	}

	

}
