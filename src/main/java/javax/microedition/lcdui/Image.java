package javax.microedition.lcdui;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import malik.emulator.fileformats.InputAdapter;
import malik.emulator.fileformats.graphics.ImageDecoder;
import malik.emulator.io.jar.ResourceNotFoundException;
import malik.emulator.media.graphics.RasterBuffer;
import malik.emulator.microedition.DeviceManager;
import malik.emulator.util.Array;

/**
 * Класс <code>Image</code> предназначен для представления изображений, 
 * каждое из которых представляет собой набор цветных пикселей. Изображения 
 * могут быть непрозрачными или прозрачными. 
 * <p>
 * Каждый пиксель в изображении задается с помощью значения самого цвета. Если 
 * изображение прозрачное, то цвет каждого пикселя кроме того имеет компонент 
 * степени непрозрачности альфа. Если компонент равен 0, то пиксель является 
 * полностью прозрачным, если компонент равен 255, то пиксель является 
 * полностью непрозрачным, а любое другое значение определяет пиксель как 
 * полупрозрачный. 
 * <p>
 * Данная реализация поддерживает хранение изображений только в оперативной 
 * памяти, соответственно, доступны только методы модификации непосредственно 
 * в канве.
 *   
 */
public class Image
{

  /**
   * Флаг изменяемости изображения.
   */
  private final boolean mutable;

  /**
   * Ширина изображения (пикселов).
   */
  final int width;
  
  /**
   * Высота изображения (пикселов).
   */
  final int height;

  /**
   * Массив пикселей.
   */
  private final int[] pixels;

  /*
   * Обработчик пикселей изображения.
   */
  final RasterBuffer buffer;

  /**
   * Конструирует изменяемое изображение указанной ширины и высоты. 
   * Все пиксели полученного изображения имеют непрозрачный белый цвет. 
   * 
   * @param width ширина изображения в пикселах.
   * @param height высота изображения в пикселах.
   * @return изменяемое изображение.
   * @throws IllegalArgumentException Если <code>width</code> или 
   *             <code>height</code> равны или меньше нуля.
   */
  public static Image createImage(int width, int height)
  {
    // Sizes must be positive here; the product width * height is not checked for int overflow.
    if (width <= 0)
    {
      throw new IllegalArgumentException(
          "Image.createImage: аргумент width может быть только положительным.");
    }

    if (height <= 0)
    {
      throw new IllegalArgumentException(
				"Image.createImage: аргумент height может быть только " +
				    "положительным.");
    } 
    
    int[] pixels = new int[width * height];
    // 0xffffffff is alpha 255 with R, G and B at 255, so a new mutable image starts fully opaque
    // white.
    Array.fill(pixels, 0, pixels.length, 0xffffffff);
    return new Image(pixels, width, height, true);
  }

  /**
   * Создает изображение из массива данных изображения. Массив данных изображения 
   * содержит данные изображения в одном из поддерживаемых форматов, таких 
   * как PNG.
   * 
   * @param src данные изображения.
   * @param offset смещение в данных изображения.
   * @param length количество байтов данных изображения, используемых с 
   *             <code>смещения</code>.
   * @return созданное неизменяемое изображение.
   * @throws NullPointerException Если <code>src</code> равен 
   *             <code>null</code>.
   * @throws ArrayIndexOutOfBoundsException Если <code>offset</code> и/или 
   *             <code>length</code> выходят за границы массива 
   *             <code>src</code>.
   * @throws IllegalArgumentException Если данные не могут быть декодированы 
   *             в изображение, например если данный формат неизвестен или 
   *             неподдерживаемый.
   */
  public static Image createImage(byte[] src, int offset, int length)
  {
    // Null is rejected before the bounds check so the NullPointerException is not replaced by a
    // failure on src.length.
    if (src == null)
    {
      throw new NullPointerException("Image.createImage: аргумент src " +
    		"равен нулевой ссылке.");
    }

    // This runs outside the try block below, so a bad offset or length reaches the caller as it is
    // thrown and is not turned into IllegalArgumentException.
    Array.checkBound("Image.createImage", src.length, offset, length); 

    ImageDecoder decoder;

    // Any failure while opening or loading the decoder is reported as IllegalArgumentException;
    // the original exception is dropped.
    try
    {
      // The stream covers only src[offset] to src[offset + length - 1].
      InputStream stream = new ByteArrayInputStream(src, offset, length);
      // The decoder must also implement InputAdapter; the cast on the next line depends on it.
      decoder = DeviceManager.getInstance().openImageDecoder(stream);
      ((InputAdapter) decoder).loadFromInputStream(stream);
    }
    catch (Exception exception)
    {
      throw new IllegalArgumentException("Image.createImage: не удалось " +
          "декодировать изображение.");
    }

    int width = decoder.getWidth();
    int height = decoder.getHeight();
    int[] pixels = decoder.getPixels();

    // Without decoder alpha, the top byte is forced to 0xff so every pixel is opaque whatever the
    // decoder left there, e.g. 0x00123456 becomes 0xff123456.
    if (!decoder.alphaSupported())
    {
      // Counts down from width * height - 1 to 0, so the pixel array must hold at least width *
      // height entries.
      for (int i = width * height; i-- > 0; )
      {
        pixels[i] |= 0xff000000;
      }
    }

    return new Image(pixels, width, height, false);
  }

  /** 
   * Создает неизменяемое изображение из потока ввода. 
   * @param stream поток ввода данных.
   * @return созданное неизменяемое изображение.
   * @throws NullPointerException Если <code>stream</code> равен нулевой 
   *             ссылке.
   * @throws IOException Если данные не могут быть прочитаны.
   */
  public static Image createImage(InputStream stream) throws IOException
  {
    if (stream == null)
    {
      throw new NullPointerException("Image.createImage: аргумент stream " +
    		"равен нулевой ссылке.");
    }

    ImageDecoder decoder;
    // Unlike the byte array overload, exceptions from the decoder are not wrapped and reach the
    // caller unchanged.
    decoder = DeviceManager.getInstance().openImageDecoder(stream);
    ((InputAdapter) decoder).loadFromInputStream(stream);

    int width = decoder.getWidth();
    int height = decoder.getHeight();
    int[] pixels = decoder.getPixels();

    if (!decoder.alphaSupported()) 
    {
      for (int i = width * height; i-- > 0; ) 
      {
        pixels[i] |= 0xff000000;
      }
    }
    
    return new Image(pixels, width, height, false);
  }

  /**  
   * Создает изображение, загруженное из ресурса, доступного при помощи 
   * переданного имени. Аргумент <code>resourceName</code> данного метода 
   * представляет собой имя ресурса в смысле метода <code>getResource</code> 
   * класса <code>Class</code>, и данный ресурс, если таковой обнаружится, 
   * загружается так, как это описано для <code>createImage(InputStream)</code>. 
   * Если ресурс не найден, то при помощи данного имени изображение не создается 
   * и не возвращается.
   * 
   * @param resourceName имя ресурса, содержащего данные изображения.
   * @return созданное неизменяемое изображение.
   * @throws NullPointerException Если <code>resourceName</code> равен 
   *             <code>null</code>.
   * @throws IOException Если изображение не может быть загружено.
   * @throws ResourceNotFoundException Если ресурс не найден.
   */
  public static Image createImage(String resourceName) throws IOException 
  {
    if (resourceName == null)
    {
      throw new NullPointerException("Image.createImage: аргумент resourceName " +
          "равен нулевой ссылке.");
    }

    // Image.class finds the resource on the class path; a relative name would be looked up next to
    // javax.microedition.lcdui, so a leading '/' is added to make it absolute: "img/a.png" becomes "/img/a.png",
    // and an empty name becomes "/".
    InputStream stream = Image.class.getResourceAsStream
    (
        (resourceName.length() > 0) && 
        (resourceName.charAt(0) == '/') ? resourceName : "/".concat(resourceName)
    );

    // getResourceAsStream returns null when nothing is found under the name.
    if (stream == null)
    {
      throw new ResourceNotFoundException(new malik.emulator.util.StringBuilder().
          append("Image.createImage: ресурс ").
          append(resourceName).
          append(" не найден.").toString());
    }

    ImageDecoder decoder = DeviceManager.getInstance().openImageDecoder(stream);
    try
    {
      ((InputAdapter) decoder).loadFromInputStream(stream);
    }
    finally
    {
      // The stream was opened here, so it is closed here, whether the decoder succeeded or not.
      stream.close();
    }

    int width = decoder.getWidth();
    int height = decoder.getHeight();
    int[] pixels = decoder.getPixels();

    if (!decoder.alphaSupported()) 
    {
      for (int i = width * height; i-- > 0; ) 
      {
        pixels[i] |= 0xff000000;
      }
    }

    return new Image(pixels, width, height, false);
  }

  /**     
   * Создает неизменяемое изображение из существующего изображения. Если аргумент 
   * <code>source</code> изменяем, то по его данным строится неизменяемое 
   * изображение — для этого выполняется копирование хранимых данных. 
   * Если же <code>source</code> сам является неизменяемым изображением, то 
   * возвращается именно он. 
   * 
   * @param source источник изображения.
   * @return созданное неизменяемое изображение.
   * @throws NullPointerException Если <code>source</code> равен <code>null</code>.
   */
  public static Image createImage(Image source)
  {
    if (source == null)
    {
      throw new NullPointerException("Image.createImage: аргумент source " +
          "равен нулевой ссылке.");
    }

    // An immutable image can never change, so it is returned as is; a mutable source is copied so
    // later drawing on it does not reach the result.
    if (!source.mutable)
    {
      return source;
    }

    int width = source.width;
    int height = source.height;
    int[] pixels = new int[width * height];
    Array.copy(source.pixels, 0, pixels, 0, pixels.length);

    return new Image(pixels, width, height, false);
  }

  /**
   * Данный метод позволяет получить часть содержимого указанного 
   * изображения. Преобразование определяется аргументом 
   * <code>transform</code>, имеющим одно из значений, описываемых в 
   * <code>Sprite</code>. Выбираемое место расположено в пределах 
   * прямоугольной области <code>source</code>:
   * <table border="1" cellpadding="3" cellspacing="0">
   * <tr>
   * <td>X координата:</td>
   * <td><code>x</code></td>
   * </tr>
   * <tr>
   * <td>Y координата:</td>
   * <td><code>y</code></td>
   * </tr>
   * <tr>
   * <td>ширина:</td>
   * <td><code>width</code></td>
   * </tr>
   * <tr>
   * <td>высота:</td>
   * <td><code>height</code></td>
   * </tr>
   * </table>
   * <p>
   * Если параметры выбираемого места не расположены внутри прямоугольной 
   * области изображения <code>source</code>, то выбрасывается исключение 
   * <code>IllegalArgumentException</code>.
   * <p>
   * Если аргумент <code>source</code> не является изменяемым, а определяемое 
   * значением инструмента преобразование не осуществляется (то есть объект 
   * является полным изображением и вообще применено преобразующее значение 
   * <code>TRANS_NONE</code>), то возвращается само изображение <code>source</code>, 
   * а не новый объект.
   * 
   * @param source изображение-источник.
   * @param x координата x в выбранном месте.
   * @param y координата y в выбранном месте.
   * @param width ширина выбранного места.
   * @param height высота выбранного места.
   * @param transform инструмент преобразования, применяемый для 
   *        получения изображения.
   * @return изображение, полученное путем преобразования.
   * @throws NullPointerException Если <code>source</code> равен 
   *             <code>null</code>.
   * @throws IllegalArgumentException Если <code>height</code> или 
   *             <code>width</code> равны или меньше нуля.
   * @throws IllegalArgumentException Если выбираемый прямоугольник выходит за 
   *             границы исходного изображения.
   * @throws IllegalArgumentException Если <code>transform</code> не является 
   *             одним из допустимых значений.
   */
  public static Image createImage(Image source, int x, int y, int width, 
      int height, int transform)
  {
    if (source == null)
    {
      throw new NullPointerException("Image.createImage: аргумент source " +
    		"равен нулевой ссылке.");
    }

    // The early return below runs before the argument checks, but it requires the exact source
    // size and transform 0, so no invalid argument can pass through it.
    int srcWidth, srcHeight;
    srcWidth = source.width;
    srcHeight = source.height;

    // 0 — без преобразования
    if (!source.mutable && ((x | y) == 0) && width == srcWidth && 
        height == srcHeight && transform == javax.microedition.lcdui.game.Sprite.TRANS_NONE) 
    {
      // (x | y) == 0 holds only when both x and y are zero.
      return source;
    }

    if (width <= 0)
    {
      throw new IllegalArgumentException(
          "Image.createImage: аргумент width может быть только положительным.");
    }

    if (height <= 0)
    {
      throw new IllegalArgumentException(
          "Image.createImage: аргумент height может быть только " +
          "положительным.");
    } 

    int lim;
    
    // lim < x and lim < y catch int overflow of x + width or y + height, e.g. x = 1 with width =
    // Integer.MAX_VALUE gives a negative lim. Negative x or y is rejected too.
    if (((lim = x + width) > srcWidth || lim < x || x > srcWidth || x < 0) || 
      ((lim = y + height) > srcHeight || lim < y || y > srcHeight || y < 0))
    {
      throw new IllegalArgumentException("Image.createImage: заданный регион " +
        "выходит за пределы изображения.");
    }

    // Only the three low bits may be set, so transform is 0 to 7; each bit is handled on its own
    // below.
    if ((transform & ~7) != 0)
    {
      throw new IllegalArgumentException(
          "Image.createImage: аргумент transform имеет недопустимое значение.");
    }

    int[] rgbData = source.pixels;
    // The region lies inside the source, so width * height is at most the source pixel count and
    // cannot overflow.
    int[] offscreen = new int[width * height];

    // Копируем изначальный прямоугольник "вырезки":

    int sourceIndex = x + y * srcWidth;
    // Source rows are srcWidth apart and the copy packs them width apart; e.g. x = 2, y = 1,
    // srcWidth = 10 starts at source index 12.
    int destinationIndex = 0;
    int rowStep = srcWidth;

    for (int i = height; i-- > 0;)
    {
      Array.copy(rgbData, sourceIndex, offscreen, destinationIndex, width);
      sourceIndex += rowStep;
      destinationIndex += width;
    }

    // Настраиваем параметры преобразования... 

    rgbData = offscreen;
    // From here rgbData holds only the cut region, packed with a row stride of width.
    offscreen = new int[rgbData.length];

    // Бит 1 — отражение по вертикали
    if ((transform & 1) != 0) 
    {
      // Start at the first pixel of the last row and step rows backwards; e.g. width 4, height 3
      // starts at index 8.
      sourceIndex = width * (height - 1);
      rowStep = -width;
    }
    else
    {
      sourceIndex = 0;
      rowStep = width;
    }

    int columnStep;

    // Бит 2 — отражение по горизонтали
    if ((transform & 2) != 0)
    {
      // Start at the last column and step columns backwards.
      sourceIndex += (width - 1);
      columnStep = -1;
    }
    else 
    {
      columnStep = 1;
    }
    
    int n;
    
    // Бит 4 — перестановка строк и столбцов
    if ((transform & 4) != 0) 
    {
      // The outer loop walks columns and the inner loop walks rows, so each source column becomes
      // one result row; a 2x3 region gives a 3x2 image.
      n = 0;
      for (int i = width; i-- > 0;)
      {
        for (int srci = sourceIndex, j = height; j-- > 0;) 
        {
          offscreen[n++] = rgbData[srci];
          srci += rowStep;
        }
        sourceIndex += columnStep;
      }
      
      // Width and height swap because rows and columns were exchanged.
      return new Image(offscreen, height, width, false);
    }
    else 
    {
      // Rows are read in order with steps columnStep and rowStep, so bits 1 and 2 alone keep the
      // size.
      n = 0;
      for (int i = height; i-- > 0;)
      {
        for (int srci = sourceIndex, j = width; j-- > 0;)
        {
          offscreen[n++] = rgbData[srci];
          srci += columnStep;
        }
        sourceIndex += rowStep;
      }
      
      return new Image(offscreen, width, height, false);
    }
  }

  /** 
   * Создает неизменяемое изображение из массива пикселей цветов всех точек 
   * изображения в формате RGB, по 8 битов на цвет. Значение в буфере RGB — это 
   * целое значение в двойном слове, младшим байтом которого является компонент B, 
   * затем идут байты G и R, а старший байт представляет собой альфа-компонент, 
   * игнорируемый, если аргумент <code>processAlpha</code> сообщает, что 
   * информация степени прозрачности не задана. Пиксели с нулевым значением альфа 
   * (0x00RRGGBB) полностью прозрачны, если же на месте альфа-байта стоит 255 
   * (0xFFRRGGBB), то представленный цвет непрозрачен.
   * <p>
   * Значение в элементе <code>rgbData[0]</code> соответствует точке с 
   * координатами (0,0), то есть левому верхнему углу изображения. Индексы 
   * увеличиваются слева направо (по X), а затем — сверху вниз (по Y).
   * <p>
   * Если аргумент <code>processAlpha</code> имеет значение <code>false</code>, то 
   * все пиксели созданного изображения принимаются непрозрачными.
   * 
   * @param rgbData уже записанный массив RGB-значений
   * @param width ширина изображения
   * @param height высота изображения
   * @param processAlpha <code>true</code> если массив <code>rgbData</code> 
   *             содержит информацию альфа
   * @return размещенное изображение
   * @throws NullPointerException Если <code>rgbData</code> равен <code>null</code>.
   * @throws IllegalArgumentException Если <code>height</code> или 
   *             <code>width</code> равны или меньше нуля.
   * @throws ArrayIndexOutOfBoundsException Если длина массива 
   *             <code>rgbData</code> меньше заданной площади.
   */

  public static Image createRGBImage(int[] rgbData, int width, int height,
      boolean processAlpha) 
  {
    // This overload always produces an immutable image.
    return createRGBImage(rgbData, width, height, processAlpha, false);
  }
  
  /** 
   * Создает изображение из массива пикселей цветов всех точек изображения в 
   * формате RGB, по 8 битов на цвет. Основное отличие от предыдущего метода - 
   * аргумент <b>mutable</b> позволяет указать, следует ли построить неизменяемое 
   * изображение, или в изображение допускаются модификации, производимые при 
   * помощи канвы.
   * 
   * @param rgbData уже записанный массив RGB-значений (размер массива должен быть 
   *             равен как минимум <code>width * height</code>)
   * @param width ширина изображения
   * @param height высота изображения
   * @param processAlpha <code>true</code> если массив <code>rgbData</code> 
   *             содержит информацию альфа; иначе все пиксели становятся 
   *             непрозрачными
   * @param mutable <code>true</code> если созданное изображение модифицируемо, 
   *             <code>false</code> в противном случае
   * @return размещенное изображение
   * @throws NullPointerException Если <code>rgbData</code> равен 
   *             <code>null</code>.
   * @throws ArrayIndexOutOfBoundsException Если длина массива 
   *             <code>rgbData</code> меньше заданной площади.
   * @throws IllegalArgumentException Если <code>height</code> или 
   *             <code>width</code> равны или меньше нуля.
   */
  public static Image createRGBImage(int[] rgbData, int width, int height,
      boolean processAlpha, boolean mutable) 
  {

    if (rgbData == null)
    {
      throw new NullPointerException("Image.createRGBImage: аргумент pixels " +
        "равен нулевой ссылке.");
    }

    if (width <= 0)
    {
      throw new IllegalArgumentException(
          "Image.createRGBImage: аргумент width может быть только " +
          "положительным.");
    }

    if (height <= 0)
    {
      throw new IllegalArgumentException(
          "Image.createRGBImage: аргумент height может быть только " +
          "положительным.");
    } 

    // The product is taken as long so an overflowing width * height cannot pass; e.g. 65536 *
    // 65536 wraps to 0 in int arithmetic.
    if (rgbData.length < width * (long) height) 
    {
      throw new ArrayIndexOutOfBoundsException("Image.createRGBImage: " +
        "длина массива pixels меньше заданной площади изображения.");
    }

    // After the check above, width * height is at most rgbData.length, so it fits in an int. The
    // data is copied into a new array, so later changes to rgbData do not reach the image.
    int[] pixels = new int[width * height];
    Array.copy(rgbData, 0, pixels, 0, pixels.length);

    if (!processAlpha)
    {
      for (int i = pixels.length; i-- > 0;)
      {
        // Without alpha processing the top byte of every pixel is set to 0xff.
        pixels[i] |= 0xff000000;
      }
    }

    return new Image(pixels, width, height, mutable);
  }

  /**
   * Создает изображение, являющееся изменяемым либо неизменяемым в зависимости от 
   * значения аргумента.
   * @param pixels уже записанный массив RGB-значений (размер массива должен быть 
   *            равен как минимум <code>width * height</code> для правильной 
   *            работы)
   * @param width ширина изображения.
   * @param height высота изображения.
   * @param mutable <code>true</code> если созданное изображение модифицируемо, 
   *             <code>false</code> в противном случае.
   */
  private Image(int[] pixels, int width, int height, boolean mutable) 
  {
    this.mutable = mutable;
    this.width = width;
    this.height = height;
    this.pixels = pixels;
    // The buffer is created over this same pixel array with offset 0 and a row stride of width;
    // getGraphics draws through it.
    buffer = RasterBuffer.create(pixels, 0, width, width, height, false);
  }

  /**
   * Получает пиксели изображения как массив цветов точек изображения 
   * в формате RGB.
   * @param dst массив, в который будут записываться данные RGB
   * @param offset смещение данных об изображении в массиве RGB-значений
   * @param scanlength расстояние между началами соседних строк в массиве 
   *            <code>dst</code>
   * @param x позиция левого края вырезаемого прямоугольника
   * @param y позиция верхнего края вырезаемого прямоугольника
   * @param width ширина вырезаемого прямоугольника
   * @param height высота вырезаемого прямоугольника
   * @throws NullPointerException Если <code>dst</code> равен <code>null</code>.
   * @throws IllegalArgumentException Если <code>scanlength</code> находится за 
   *             границами допустимых значений. 
   * @throws IllegalArgumentException Если аргументы, определяющие геометрию 
   *             запрашиваемого прямоугольника, лежат вне границ изображения.
   * @throws ArrayIndexOutOfBoundsException Если <code>width</code> и 
   *             <code>height</code> при заданном <code>scanlength</code> и 
   *             <code>offset</code> приводят к выходу за границы значений 
   *             <code>dst</code> при обработке запроса.
   */
  public void getRGB(int[] dst, int offset, int scanlength, int x, int y, 
      int width, int height)
  {

    int srcWidth = this.width;
    int[] pixels = this.pixels;

    // Вычисляем размер требуемого массива...
    int length, start;
    
    // length is the span of dst that will be written. With width 3, height 2 and scanlength 5 the
    // span is 3 + 1 * 5 = 8 starting at offset.
    if (scanlength >= 0)
    {
      start = offset;
      length = width + (height - 1) * scanlength;
    }
    else 
    {
      // With negative scanlength rows go upward from offset, so the span starts at the last row.
      // For offset 10, scanlength -4, height 3 and width 2: start 2, length 10.
      start = offset + (height - 1) * scanlength;
      length = offset + width - start;
    }

    int lim;
    
    if (((lim = x + width) > srcWidth || lim < x || x > srcWidth || x < 0) || 
        ((lim = y + height) > this.height || lim < y || y > this.height || y < 0))
    {
      throw new IllegalArgumentException("Image.getRGB: заданный регион " +
          "выходит за пределы изображения.");
    }

    // The absolute value of scanlength must be at least width so rows in dst do not overlap; zero
    // is always rejected.
    if ((scanlength > -width) && (scanlength < width)) 
    {
      throw new IllegalArgumentException("Image.getRGB: аргумент " +
      		"scanlength выходит из диапазона.");
    }

    // The geometry checks come first, so bad geometry with a null dst gives
    // IllegalArgumentException, not NullPointerException.
    if (dst == null) 
    {
      throw new NullPointerException("Image.getRGB: аргумент pixels равен " +
        "нулевой ссылке.");
    }
    
    Array.checkBound("Image.getRGB", dst.length, start, length);

    // i moves one image row per step and j moves by scanlength, which may be negative and then
    // fills dst upward.
    for (int i = x + (y * srcWidth), j = offset, k = height; k-- > 0;)
    {
      Array.copy(pixels, i, dst, j, width);
      i += srcWidth;
      j += scanlength;
    }
  }

  /**
   * Возвращает значение, указывающее, является ли изображение изменяемым.
   */
  public boolean isMutable()
  {
    return mutable;
  }

  /**
   * Получает ширину изображения (в пикселях).
   */
  public int getWidth()
  {
    return width;
  }

  /**
   * Получает высоту изображения (в пикселях).
   */
  public int getHeight()
  {
    return height;
  }

  /**
   * Выдает графический контекст для данного изображения. Данный метод создает 
   * новый объект графический контекст всякий раз, когда вызывается. 
   * @return графический контекст конкретно для данного изображения.
   * @throws IllegalStateException Если изображение неизменяемо.
   */
  public Graphics getGraphics()
  {
    if (!mutable)
    {
      throw new IllegalStateException("Image.getGraphics: неизменяемое " +
      		"изображение.");
    }

    // Each call returns a new Graphics over the same buffer, so drawing through any of them
    // changes this image.
    return new Graphics(buffer);
  }

}
