package com.mirabex.tunekast3.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes PNG or JPEG data into a region of an existing Bitmap. Negative results
 * (CONVERT_RESULT_*) come from the Java-side checks. Zero and above come from the decoder, with 0
 * meaning success. The decoder was a native library; it is Android's BitmapFactory now, so there
 * is no library to load.
 */
public class ConvertToBitmap {
  
  /**
   * Shared by all instances. The decoders below need no library, so constructors skip loadLibrary.
   */
  private static boolean libraryLoaded = true;

  // Название библиотеки.
  private static final String LIBRARY_NAME = "mm_jni";

  /**
   * Java-side codes are negative so they never clash with native codes, which run 0 to 10 for PNG
   * and 0 to 6 for JPEG.
   */
  public static final int CONVERT_RESULT_LIBRARY_ERROR = -2;
  public static final int CONVERT_RESULT_NULLOBJ_ERROR = -4;
  public static final int CONVERT_RESULT_PARAMS_ERROR = -3;
  public static final int CONVERT_RESULT_STREAM_ERROR = -1;
  
  public static final int CONVERT_P_RESULT_BMP_FORMAT = 8;
  public static final int CONVERT_P_RESULT_BMP_GET_INFO = 7;
  public static final int CONVERT_P_RESULT_BMP_LOCK_PIXELS = 9;
  public static final int CONVERT_P_RESULT_GET_ARRAY = 2;
  public static final int CONVERT_P_RESULT_NULL = 1;
  public static final int CONVERT_P_RESULT_OK = 0;
  public static final int CONVERT_P_RESULT_PNG_CREATE_INFO = 5;
  public static final int CONVERT_P_RESULT_PNG_CREATE_STRUCT = 4;
  public static final int CONVERT_P_RESULT_PNG_GET_IHDR = 6;
  public static final int CONVERT_P_RESULT_PNG_SIG = 3;
  public static final int CONVERT_P_RESULT_READ_ERROR = 10;
  
  // Результаты преобразования.
  public static final int CONVERT_J_RESULT_BMP_FORMAT = 5;
  /**
   * The PNG and JPEG code sets agree only on 0 OK, 1 NULL and 2 GET_ARRAY. Other stages differ,
   * for example BMP_FORMAT is 8 for PNG but 5 for JPEG, so a native result must be read against
   * the set for its format.
   */
  public static final int CONVERT_J_RESULT_BMP_GET_INFO = 4;
  public static final int CONVERT_J_RESULT_BMP_LOCK_PIXELS = 6;
  public static final int CONVERT_J_RESULT_GET_ARRAY = 2;
  public static final int CONVERT_J_RESULT_JPEG_SIGNAL = 3;
  public static final int CONVERT_J_RESULT_NULL = 1;
  public static final int CONVERT_J_RESULT_OK = 0;
  
  public ConvertToBitmap()
  {
    if(!libraryLoaded)
      {
        try
                {
          System.loadLibrary(LIBRARY_NAME);
          libraryLoaded = true;
                } catch (UnsatisfiedLinkError e)
                {
                  // A missing library is not thrown to the caller. Every convert method then
                  // returns CONVERT_RESULT_LIBRARY_ERROR.
                  libraryLoaded = false;
                  e.printStackTrace();
                }
      }
  }

  /**
   * Reads the stream to its end and returns exactly the bytes read. It returns null when the
   * stream gave none, which the array methods turn into CONVERT_RESULT_NULLOBJ_ERROR. The stream
   * is not closed here.
   */
  private byte[] streamToBytes(InputStream stream) throws IOException
  {
      byte[] result = new byte[2048];
      byte[] buffer = new byte[1024];
      int pos = 0;
      while (true)
      {
          int bytesRead = stream.read(buffer);
          // A read of 0 is treated like end of stream, so any data after it is not read.
          if (bytesRead <= 0)
              break;

          // Growing by half whenever the next chunk would reach the end always leaves room for it.
          // Each growth adds at least 1024 bytes, the largest chunk, so sizes go 2048, 3072, 4608
          // and so on. Growth also happens when the chunk would exactly fill the array.
          if ((pos + bytesRead) >= result.length)
          {
              byte[] temp = new byte[result.length * 3 / 2];
              System.arraycopy(result, 0, temp, 0, pos);
              result = temp;
          }

          System.arraycopy(buffer, 0, result, pos, bytesRead);
          pos += bytesRead;
      }

      byte[] ret;
      if (pos == 0)
          ret = null;
      else
      {
          // Trim to the bytes actually read so the native side gets an array whose length matches
          // bufferSize.
          ret = new byte[pos];
          System.arraycopy(result, 0, ret, 0, pos);
      }

      return ret;
  }
  
  // Преобразование объекта потока, содержащего данные PNG в растковую карту.
        // Параметры:
        //   @param pngStream Объект потока, предоставляющий доступ к read(), 
        //   содержащий исходные данные в формате PNG.
        //   @param outputBitmap Растровая карта, в которую будут записаны данные.
    //    @param width, @param height Ширина и высота переносимой области из исходной карты в целевую.
        //   @param x, @param y Координаты размещения карты в целевой, относительно последней.
        // Возвращаемые значения:
        //    Возвращает одну из констант CONVERT_RESULT_* или результат нативного преобразования.
        public int convertPngStreamToBitmap(InputStream pngStream, 
                                                                                Bitmap outputBitmap, 
                                                                                int width, 
                                                                                int height, 
                                                                                int x, 
                                                                                int y)
        {

          // Stays STREAM_ERROR only when reading the stream throws.
          int result = CONVERT_RESULT_STREAM_ERROR;
                //  Проверяем наличие загруженной библиотеки.
                if(!libraryLoaded)
                {
                  result = CONVERT_RESULT_LIBRARY_ERROR;
                }
                else
                {
                  //  Проверяем наличие переданных объектов.
                  if(pngStream == null || outputBitmap == null)
                  { 
                    result = CONVERT_RESULT_NULLOBJ_ERROR;
                  }
                  else
                  {
                    byte[] pngArray;
          
                    try
                    {
                      pngArray = this.streamToBytes(pngStream);
                    } 
                    catch (IOException e)
                    {
                      // An IOException is reported as CONVERT_RESULT_STREAM_ERROR, and any bytes
                      // read so far are discarded.
                      return result;
                    }
                    
                    //  Вызываем конвертор для обработки массива данных.
                    result = convertPngArrayToBitmap(pngArray, outputBitmap, width, height, x, y);
                  }
                }
        
                return result;
        }
        
        // Преобразование объекта потока, содержащего данные Jpeg в растковую карту.
        // Параметры:
        //   @param jpegStream Объект потока, предоставляющий доступ к read(), 
        //   содержащий исходные данные в формате Jpeg.
        //   @param outputBitmap Растровая карта, в которую будут записаны данные.
    //    @param width, @param height Ширина и высота переносимой области из исходной карты в целевую.
        //   @param x, @param y Координаты размещения карты в целевой, относительно последней.
        // Возвращаемые значения:
        //    Возвращает одну из констант CONVERT_RESULT_* или результат нативного преобразования.
        public int convertJpegStreamToBitmap(InputStream jpegStream, 
                                                                                 Bitmap outputBitmap, 
                                                                                 int width, 
                                                                                 int height, 
                                                                                 int x, 
                                                                                 int y)
        {
          
          int result = CONVERT_RESULT_STREAM_ERROR;
                //  Проверяем наличие загруженной библиотеки.
                if(!libraryLoaded)
                {
                  result = CONVERT_RESULT_LIBRARY_ERROR;
                }
                else
                {
                  //  Проверяем наличие переданных объектов.
                  if(jpegStream == null || outputBitmap == null)
                  { 
                    result = CONVERT_RESULT_NULLOBJ_ERROR;
                  }
                  else
                  {
                    byte[] jpegArray;

                    try
                    {
                      jpegArray = this.streamToBytes(jpegStream);
                    } 
                    catch (IOException e)
                    {
                      return result;
                    }
                    
                    //  Вызываем конвертор для обработки массива данных.
                    result = convertJpegArrayToBitmap(jpegArray, outputBitmap, width, height, x, y);
                  }
                }
        
                return result;
        }
        
        // Преобразование объекта массива, содержащего данные PNG в растковую карту.
        // Параметры:
        //   @param pngArray, Массив, содержащий исходные данные в формате PNG.
        //   @param outputBitmap Растровая карта, в которую будут записаны данные.
    //    @param width, @param height Ширина и высота переносимой области из исходной карты в целевую.
        //   @param x, @param y Координаты размещения карты в целевой, относительно последней.
        // Возвращаемые значения:
        //    Возвращает одну из констант CONVERT_RESULT_* или CONVERT_P_RESULT_*.
        public int convertPngArrayToBitmap(byte[] pngArray, 
                                                                           Bitmap outputBitmap, 
                                                                           int width, 
                                                                           int height, 
                                                                           int x, 
                                                                           int y)
        {
          // Start value only; every branch below assigns the result.
          int result = CONVERT_RESULT_LIBRARY_ERROR;
          
          if(!libraryLoaded)
          {
            result = CONVERT_RESULT_LIBRARY_ERROR;
          }
          else
          {
            //  Проверяем на наличие объектов.
            if(pngArray == null || outputBitmap == null)
            {
              result = CONVERT_RESULT_NULLOBJ_ERROR;
            }
            else
            {
              
              // The copy region must lie wholly inside the target bitmap. For a 100x50 bitmap,
              // x=90 with width=10 passes, while width=11 gives CONVERT_RESULT_PARAMS_ERROR. Zero
              // or negative sizes and negative coordinates are rejected too.
              int imageWidth = outputBitmap.getWidth();
              int imageHeight = outputBitmap.getHeight();
              
              //  Выполняем проверку коррекности значений координат 
              //  и размера копируемой области в пределах растровой карты.
              if(x < 0 || y < 0 || width < 1 || height < 1 ||
                 (x + width) > imageWidth || (y + height) > imageHeight)
              {
                result = CONVERT_RESULT_PARAMS_ERROR;
              }
              else
              {
                // The stride passed is four bytes per pixel of the whole bitmap width, not of the
                // copied width. A 100-pixel-wide bitmap gives 400 bytes per row whatever width is
                // copied.
                result = nativeConvertPngToBmp(pngArray, 
                                               pngArray.length, 
                                               outputBitmap, 
                                               width, 
                                               height, 
                                               imageWidth * 4, 
                                               x, 
                                               y);
              }
            }
          }
          return result;
        }
        
        // Преобразование объекта массива, содержащего данные Jpeg в растковую карту.
        // Параметры:
        //   @param jpegArray Массив, содержащий исходные данные в формате Jpeg.
        //   @param outputBitmap Растровая карта, в которую будут записаны данные.
    //    @param width, @param height Ширина и высота переносимой области из исходной карты в целевую.
        //   @param x, @param y Координаты размещения карты в целевой, относительно последней.
        // Возвращаемые значения:
        //    Возвращает одну из констант CONVERT_RESULT_* или CONVERT_J_RESULT_*.
        public int convertJpegArrayToBitmap(byte[] jpegArray, 
                                                                           Bitmap outputBitmap, 
                                                                           int width, 
                                                                           int height, 
                                                                           int x, 
                                                                           int y)
        {
          int result = CONVERT_RESULT_LIBRARY_ERROR;
          
          if(!libraryLoaded)
          {
            result = CONVERT_RESULT_LIBRARY_ERROR;
          }
          else
          {
            //  Проверяем на наличие объектов.
            if(jpegArray == null || outputBitmap == null)
            {
              result = CONVERT_RESULT_NULLOBJ_ERROR;
            }
            else
            {
              
              int imageWidth = outputBitmap.getWidth();
              int imageHeight = outputBitmap.getHeight();
              
              //  Выполняем проверку коррекности значений координат 
              //  и размера копируемой области в пределах растровой карты.
              if(x < 0 || y < 0 || width < 1 || height < 1 ||
                 (x + width) > imageWidth || (y + height) > imageHeight)
              {
                result = CONVERT_RESULT_PARAMS_ERROR;
              }
              else
              {
                // Same checks and stride rule as the PNG path; only the native decoder and its
                // CONVERT_J_RESULT_* codes differ.
                result = nativeConvertJpegToBmp(jpegArray, 
                                               jpegArray.length, 
                                               outputBitmap, 
                                               width, 
                                               height, 
                                               imageWidth * 4, 
                                               x, 
                                               y);
              }
            }
          }
          return result;
        }
        
        // Методы преобразования, бывшие JNI методами нативной библиотеки.
        
        // Функция преобразования массива PNG в битовую карту.
        // Параметры:
        //    buffer -  массив, содержащий PNG.
        //    bufferSize - размер массива PNG.
        //    bitmap_host  - растровая карта, в которую будут записаны 
        //    данные.
        //    copyWidth  - ширина копируемой области по горизонтали.
        //    copyHeight - высота копируемой области по вертикали.
        //    stride     - количество байт в одной выравненой строке растра.
        //    xB         - координаты точки, начиная с которой будет вестись запись 
        //    по ширине растровой карты.
        //    yB         - координаты точки, начиная с которой будет вестись запись 
        //    по высоте растровой карты.
        // Возвращаемые значения:
        //    одна из констант CONVERT_P_RESULT_*, в зависимости от условий и этапа ошибки.
        private int nativeConvertPngToBmp(byte[]  buffer,
                                                int     bufferSize, 
                                                Bitmap  bitmap_host, 
                                                int     copyWidth, 
                                                int     copyHeight, 
                                                int     stride,
                                                int     xB, 
                                                int     yB)
        {
          return drawDecoded(buffer, bufferSize, bitmap_host, copyWidth, copyHeight, xB, yB)
              ? CONVERT_P_RESULT_OK : CONVERT_P_RESULT_READ_ERROR;
        }
        
        // Функция преобразования массива Jpeg в битовую карту.
        // Параметры:
        //    buffer -  массив, содержащий Jpeg.
        //    bufferSize - размер массива Jpeg.
        //    bitmap_host  - растровая карта, в которую будут записаны 
        //    данные.
        //    copyWidth  - ширина копируемой области по горизонтали.
        //    copyHeight - высота копируемой области по вертикали.
        //    stride     - количество байт в одной выравненой строке растра.
        //    xB         - координаты точки, начиная с которой будет вестись запись 
        //    по ширине растровой карты.
        //    yB         - координаты точки, начиная с которой будет вестись запись 
        //    по высоте растровой карты.
        // Возвращаемые значения:
        //    одна из констант CONVERT_J_RESULT_*, в зависимости от условий и этапа ошибки.
        private int nativeConvertJpegToBmp(byte[]  buffer,
                                                  int     bufferSize, 
                                                  Bitmap  bitmap_host, 
                                                  int     copyWidth, 
                                                  int     copyHeight, 
                                                  int     stride,
                                                  int     xB, 
                                                  int     yB)
        {
          return drawDecoded(buffer, bufferSize, bitmap_host, copyWidth, copyHeight, xB, yB)
              ? CONVERT_J_RESULT_OK : CONVERT_J_RESULT_JPEG_SIGNAL;
        }

        // Декодирует buffer и рисует его, масштабируя, в область width x height с левым верхним
        // углом (x, y). false, если данные не декодируются.
        private boolean drawDecoded(byte[] buffer, int bufferSize, Bitmap target, int width,
                                    int height, int x, int y)
        {
          Bitmap decoded = BitmapFactory.decodeByteArray(buffer, 0, bufferSize);
          if (decoded == null)
            return false;
          new Canvas(target).drawBitmap(decoded, null, new Rect(x, y, x + width, y + height), null);
          decoded.recycle();
          return true;
        }
}
