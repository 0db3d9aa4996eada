/*
 * Shrinks a bitmap horizontally by keeping one copy of each run of identical adjacent columns, and
 * records in an int map how to widen the stored columns back when drawing. build hashes every
 * column, measures the output width in one pass, then copies columns and fills the map in a second
 * pass with the same transition logic; draw replays the map into the bounds at the original width.
 * save and load persist the narrow bitmap as PNG beside a properties file holding the original
 * width and the comma-separated map. loadSimpleHorizontalCompressionDrawable uses that pair as a
 * disk cache while the md5 kept in SharedPreferences matches.
 */
package com.mirabex.tunekast3.optimization;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.axhive.cache.atlas.ImageDecoder;
import com.axhive.cache.atlas.ImageLoader;
import com.axhive.logging.LogFactory;
import com.axhive.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

/**
 * A drawable that implements lightweight compression scheme for images.
 * It is not a memory efficient as it uses extra Bitmap in memory.
 * The purpose of this drawable is to perform quick compression with 
 * minimum code, preserving image quality.
 */
public class SimpleHorizontalCompressionDrawable extends BitmapDrawable {

	private static final String WIDTH_KEY = "width";
	private static final String MAP_KEY = "map";
	private static final String FIELDS_FILENAME = "fields.properties";
	private static final String IMAGE_FILENAME = "image.png";
	
	/**
	 * Indexed by stored column: only the first column of each segment holds a value, positive for
	 * that many columns copied as they are, negative for one column repeated that many times; the
	 * 0 entries in between are stepped over by draw.
	 */
	private int[] map;
	private int sourceBitmapWidth;
	private int sourceBitmapHeight;
	
	/**
	 * Returns null instead of throwing when the folder, either file, the decoded bitmap or a
	 * parseable width and map is missing; the map length is not checked against the bitmap width.
	 */
	public static SimpleHorizontalCompressionDrawable load(Resources resources,
														   File folder) {
		SimpleHorizontalCompressionDrawable result = null;
		
		File imageFile = new File(folder, IMAGE_FILENAME);
		File fieldsFile = new File(folder, FIELDS_FILENAME);
		
		if (folder.exists() && imageFile.exists() && fieldsFile.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
			if (bitmap != null) {
				Properties properties = new Properties();
				
				try {
					FileInputStream fileInputStream = new FileInputStream(fieldsFile);
					try {
						properties.load(fileInputStream);
						
						// Missing keys default to empty text, which skips construction and leaves
						// the result null.
						String mapAsString = properties.getProperty(MAP_KEY, "");
						String widthAsString = properties.getProperty(WIDTH_KEY, "");
						if (StringUtils.isNotEmpty(mapAsString) &&
							StringUtils.isNotEmpty(widthAsString)) {
							try {
								int width = Integer.parseInt(widthAsString);
								String[] splittedMap = mapAsString.split(",");
								int[] map = new int[splittedMap.length];
								for (int i = 0; i < map.length; i++) {
									map[i] = Integer.parseInt(splittedMap[i]);
								}
								
								result = new SimpleHorizontalCompressionDrawable(resources, bitmap, map, width);
							}
							catch (Exception exception) {
								LogFactory.get().w(SimpleHorizontalCompressionDrawable.class, "can't parse fields", exception);
							}
						}
					}
					finally {
						try {
							fileInputStream.close();
						}
						catch (IOException ioException) {
							LogFactory.get().w(SimpleHorizontalCompressionDrawable.class, "can't close input stream", ioException);
						}
					}
				}
				catch (IOException exception) {
					LogFactory.get().w(SimpleHorizontalCompressionDrawable.class, "can't load properies", exception);
				}
			}
		}		
		
		return result;
	}
	
	public static SimpleHorizontalCompressionDrawable build(Bitmap sourceBitmap,
															Resources resources,
															Bitmap.Config config) {
		int sourceBitmapHeight = sourceBitmap.getHeight();
		int sourceBitmapWidth = sourceBitmap.getWidth();
		
		int[] pixels = new int[sourceBitmapWidth * sourceBitmapHeight];
		sourceBitmap.getPixels(pixels , 0, sourceBitmapWidth, 0, 0, sourceBitmapWidth, sourceBitmapHeight);
		
		// Each column's checksum folds its pixels top to bottom as sum = sum * 13 + pixel with int
		// wraparound; columns count as identical when their checksums match, with no
		// pixel-by-pixel comparison.
		int[] checkSums = new int[sourceBitmapWidth];
		Arrays.fill(checkSums, 0);
		
		int offset = 0;
		for (int j = 0; j < sourceBitmapHeight; j++) {
			for (int i = 0; i < sourceBitmapWidth; i++) {
				checkSums[i] *= 13; 
				checkSums[i] += pixels[offset];
				offset++;
			}
		}
		
		System.gc();
		
		// Reads columns 0 and 1, so the source must be at least two pixels wide.
		boolean prevTheSame = checkSums[1] == checkSums[0];
		int resultWidth = 0;
		int i0 = 0;
		for (int i = 1; i <= sourceBitmapWidth; i++) {
			// At i == width theSame is forced false, so the last iteration always flushes the open
			// segment.
			boolean theSame = (i > 0 && i < sourceBitmapWidth) ? checkSums[i - 1] == checkSums[i] : false;
			if (theSame != prevTheSame || i == sourceBitmapWidth) {
				if (theSame) {
					// A distinct run stops one column early, because column i - 1 is the first
					// column of the repeated run starting here; i0 moves there.
					resultWidth += i - i0 - 1;
					i0 = i - 1;
				}
				else {
					// A closing repeated run costs one stored column, a distinct run one per
					// column.
					resultWidth += prevTheSame ? 1 : i - i0;
					i0 = i;
				}
				
				prevTheSame = theSame;
			}
		}
		
		// The width measured above equals the p0 the second pass reaches, since both passes make
		// the same decisions.
		Bitmap resultBitmap = Bitmap.createBitmap(resultWidth, sourceBitmapHeight, config);
		
		int[] map = new int[resultWidth];
		Arrays.fill(map, 0);
		
		Canvas canvas = new Canvas(resultBitmap);
		
		// map entries: a positive value is a run of columns copied as is,
		// a negative value is a single column stretched to that many columns
		int p0 = 0;
		i0 = 0;
		prevTheSame = checkSums[1] == checkSums[0];
		// Example: columns A B C C C D give stored columns A B C D and map [2, 0, -3, 1]; draw
		// expands them back to 2+3+1 = 6 columns.
		for (int i = 1; i <= sourceBitmapWidth; i++) {
			boolean theSame = (i > 0 && i < sourceBitmapWidth) ? checkSums[i - 1] == checkSums[i] : false;
			
			if (theSame != prevTheSame || i == sourceBitmapWidth) {
				if (theSame) {
					canvas.drawBitmap(sourceBitmap, new Rect(i0, 0, i - 1, sourceBitmapHeight), new Rect(p0, 0, i - i0 - 1 + p0, sourceBitmapHeight), null);
					// A zero-length distinct run, as in A B B C C where the C run follows the B
					// run directly, writes 0 here without advancing p0, and the C run then
					// overwrites that entry with -2.
					map[p0] = i - i0 - 1;
					p0 += i - i0 - 1;
					i0 = i - 1;
				}
				else {
					int n = prevTheSame ? 1 : i - i0;
					canvas.drawBitmap(sourceBitmap, new Rect(i0, 0, i0 + n, sourceBitmapHeight), new Rect(p0, 0, p0 + n, sourceBitmapHeight), null);
					// The negative value is the original run length; i0 = 2 and i = 5 store -3 for
					// three identical columns.
					map[p0] = prevTheSame ? -(i - i0) : n;
					p0 += n;
					i0 = i;
				}
				
				prevTheSame = theSame;
			}
		}

		System.gc();
		
		SimpleHorizontalCompressionDrawable result = new SimpleHorizontalCompressionDrawable(resources, resultBitmap, map, sourceBitmapWidth);
		
		// Byte estimates used only for logging: 2 bytes per pixel for ARGB_4444, 4 otherwise; a
		// 100-wide image stored 40 wide logs profit = 60%.
		int memoryBefore = sourceBitmapWidth * sourceBitmapHeight * (config == Bitmap.Config.ARGB_4444 ? 2 : 4); 
		int memoryNow = resultWidth * sourceBitmapHeight * (config == Bitmap.Config.ARGB_4444 ? 2 : 4);
		LogFactory.get().i(SimpleHorizontalCompressionDrawable.class, "-------------------------------------");
		LogFactory.get().i(SimpleHorizontalCompressionDrawable.class, "size = " + sourceBitmapWidth + "x" + sourceBitmapHeight);
		LogFactory.get().i(SimpleHorizontalCompressionDrawable.class, "memoryOfOriginal = " + memoryBefore);
		LogFactory.get().i(SimpleHorizontalCompressionDrawable.class, "memoryNow = " + memoryNow);
		LogFactory.get().i(SimpleHorizontalCompressionDrawable.class, "profit = " + (100 - (int) ((double) memoryNow / memoryBefore * 100.0)) + "%");
		
		return result;
	}
		
	/**
	 * sourceBitmapWidth is the uncompressed width; the height comes from the bitmap, which keeps
	 * the original height.
	 */
	public SimpleHorizontalCompressionDrawable(Resources resources,
											   Bitmap inputBitmap,
											   int[] map,
											   int sourceBitmapWidth) {
		super(resources, inputBitmap);
		this.map = map;
		this.sourceBitmapWidth = sourceBitmapWidth;
		this.sourceBitmapHeight = inputBitmap.getHeight();
	}
	
	/**
	 * Does nothing if the folder is absent; old files are deleted first and failures are only
	 * logged, so an image written without its fields file is rejected by load, which needs both.
	 */
	public void save(File folder) {
		File imageFile = new File(folder, IMAGE_FILENAME);
		File fieldsFile = new File(folder, FIELDS_FILENAME);
		if (folder.exists()) {
			if (imageFile.exists()) {
				imageFile.delete();
			}
			if (fieldsFile.exists()) {
				fieldsFile.delete();
			}
			
			try {
				FileOutputStream bitmapFileOutput = new FileOutputStream(imageFile);
				try {
					getBitmap().compress(Bitmap.CompressFormat.PNG, 100, bitmapFileOutput);
				}
				finally {
					bitmapFileOutput.close();
				}
			}
			catch (IOException ioException) {
				LogFactory.get().e(SimpleHorizontalCompressionDrawable.class, "can't save image", ioException);
			}
			
			Properties properties = new Properties();
			properties.put(WIDTH_KEY, Integer.toString(sourceBitmapWidth));
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < map.length; i++) {
				builder.append(Integer.toString(map[i]));
				if (i < map.length - 1) {
					builder.append(",");
				}
			}
			properties.put(MAP_KEY, builder.toString());
			
			try {
				FileOutputStream fieldsOutputString = new FileOutputStream(fieldsFile);
				try {
					properties.store(fieldsOutputString, "");
				}
				finally {
					fieldsOutputString.close();
				}
			}
			catch (IOException exception) {
				LogFactory.get().e(SimpleHorizontalCompressionDrawable.class, "can't save fields", exception);
			}
		}
	}
	
	/**
	 * Reports the original size, so layouts treat this drawable as the uncompressed image.
	 */
	@Override
    public int getIntrinsicHeight() {
        return sourceBitmapHeight;
    }
    
    @Override
    public int getIntrinsicWidth() {
        return sourceBitmapWidth;
    }
    
    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        Rect bounds = this.getBounds();
        
        // Scale factors map the original width, not the stored width, onto the bounds.
        float scaleX = (float) bounds.width() / (float) sourceBitmapWidth;
        float scaleY = (float) bounds.height() / (float) sourceBitmapHeight;
        
        canvas.scale(scaleX, scaleY);
        canvas.translate(bounds.left, bounds.top);
        
        int j = 0;
        int rectOffsetRes = 0;
        while (j < map.length) {
        	int value = map[j];
        	// One stored column j is stretched over -value destination columns; -3 widens stored
        	// column 2 to three columns.
        	if (value < 0) {
        		canvas.drawBitmap(getBitmap(),
        				new Rect(j, 0, j + 1, sourceBitmapHeight),
        				new Rect(rectOffsetRes, 0, -value + rectOffsetRes, sourceBitmapHeight),
        				getPaint());
        		j++;
        		rectOffsetRes += -value;
        	}
        	else {
        		canvas.drawBitmap(getBitmap(),
        				new Rect(j, 0, j + value, sourceBitmapHeight),
        				new Rect(rectOffsetRes, 0, rectOffsetRes + value, sourceBitmapHeight),
        				getPaint());
        		// Positive runs copy column for column, so source and destination advance
        		// together.
        		j += value;
        		rectOffsetRes += value;
        	}
        }
        
        canvas.restore();
    }
	
    public static SimpleHorizontalCompressionDrawable loadSimpleHorizontalCompressionDrawable(Context context, String url, String logicalName, String md5, ImageLoader imageLoader, ImageDecoder imageDecoder) {

    	SimpleHorizontalCompressionDrawable result = null;
    	
    	// Holds, per logical name, the md5 whose compressed files were last written.
    	SharedPreferences prefs = context.getSharedPreferences("cachedDrawablesMD5", Context.MODE_PRIVATE);
    	
    	File cacheDir = new File(context.getExternalFilesDir(""), "cachedDrawables");
		cacheDir.mkdirs();
		
		File folder = new File(cacheDir, logicalName);
		folder.mkdirs();
		
		// The "<nomd5>" default keeps a never-saved name from matching; a match still falls back
		// to downloading when load returns null.
		String storedMd5 = prefs.getString(logicalName, "<nomd5>");
		if (StringUtils.equals(storedMd5, md5)) {
			result = SimpleHorizontalCompressionDrawable.load(context.getResources(), folder);
		}
		
		if (result == null) {
			// Returns null if the loader yields nothing; the decoded source is recycled afterwards
			// because build has already copied its columns into a new bitmap.
			ImageLoader.ImageLoaderResult imageLoaderResult = imageLoader.loadImage(url, logicalName, md5, true);
			if (imageLoaderResult != null) {
				Bitmap bitmap = imageDecoder.decode(imageLoaderResult.getRawImage(), false, false, Bitmap.Config.ARGB_8888);
				result = SimpleHorizontalCompressionDrawable.build(bitmap, context.getResources(), Bitmap.Config.ARGB_8888);
				bitmap.recycle();
				System.gc();
				
				result.save(folder);
				
				// The md5 is recorded only after save, so a later call with the same md5 reads the
				// files instead of downloading; commit writes synchronously.
				prefs.edit().putString(logicalName, md5).commit();
			}
		}
		
		return result;
    }
}
