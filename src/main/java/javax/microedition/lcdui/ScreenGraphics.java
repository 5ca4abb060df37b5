package javax.microedition.lcdui;

import malik.emulator.media.graphics.Clip;
import malik.emulator.media.graphics.RasterBuffer;

/**
 * Этот класс является реализацией графического контекста, используемого 
 * при отрисовке экранов <code>Screen</code>.
 *  
 */

final class ScreenGraphics extends Graphics
{

  /**
   * Левая граница графического контекста.
   */
  private int left;

  /**
   * Верхняя граница графического контекста.
   */
  private int top;

  /**
   * Ширина графического контекста.
   */
  private int width;

  /**
   * Высота графического контекста.
   */
  private int height;
  
  /**
   * Горизонтальная координата начала отрисовки
   */
  private int startX;
  
  /**
   * Вертикальная координата начала отрисовки
   */
  private int startY;

  /**
   * Конструирует графический контекст экрана. 
   * @param target растр дисплея, соответствующий данному контексту.
   */
  ScreenGraphics(RasterBuffer target) 
  {
    super(target);
  }

  /**
   * Этот контекст представляет экран устройства, поэтому копирование 
   * областей не поддерживается и всегда выбрасывается 
   * <code>IllegalStateException</code>.
   * @param x X координата копирования.
   * @param y Y координата копирования.
   * @param width ширина региона.
   * @param height высота региона.
   * @param newX X координата точки назначения.
   * @param newY Y координата точки назначения.
   * @param anchor метка привязки точки назначения.
   */
  public void copyArea(int x, int y, int width, int height, int newX, int newY, 
      int anchor)
  {
    // Always throws, whatever the arguments.
    throw new IllegalStateException("Graphics.copyArea: эта канва " +
        "представляет собой экран устройства.");
  }

  /**
   * Сбрасывает все атрибуты контекста в значения, используемые по умолчанию.
   */
  public void reset()
  {
    left = 0;
    top = 0;
    // The restriction is reset to cover the whole target as sized in Graphics, with no offset and
    // the start point at the origin.
    width = super.width;
    height = super.height;
    startX = 0;
    startY = 0;

    super.reset();
  }
  
  /**
   * Выдает текущее смещение по X относительно точки начала отрисовки.
   */
  public int getTranslateX() 
  {
    // Translation is reported relative to the start point, so drawing code sees the start point as
    // its origin; e.g. a translation of 10 with startX 4 reads as 6.
    return super.getTranslateX() - startX;
  }
  
  /**
   * Выдает текущее смещение по Y относительно точки начала отрисовки.
   */
  public int getTranslateY() 
  {
    return super.getTranslateY() - startY;
  }

  /**
   * Устанавливает границы графического контекста.
   * @param left левая граница.
   * @param top верхняя граница.
   * @param width ширина.
   * @param height высота.
   */
  public void restricts(int left, int top, int width, int height)
  {
    // The values are not validated; check and bound use them as given.
    this.left = left;
    this.top = top;
    this.width = width;
    this.height = height;
  }
  
  /**
   * Устанавливает точку начала отрисовки канвы.
   * @param x смещение по X
   * @param y смещение по Y
   */
  public void setStartPoint(int x, int y) 
  {
    startX = x;
    startY = y;
  }

  /**
   * Получает левую границу графического контекста.
   * @return левая граница.
   */
  public int getRestrictedLeft()
  {
    return left;
  }

  /**
   * Получает верхнюю границу графического контекста.
   * @return верхняя граница.
   */
  public int getRestrictedTop()
  {
    return top;
  }

  /**
   * Получает ширину графического контекста.
   * @return ширина.
   */
  public int getRestrictedWidth()
  {
    return width;
  }

  /**
   * Получает высоту графического контекста.
   * @return высота.
   */
  public int getRestrictedHeight()
  {
    return height;
  }
  
  /**
   * Выдает X координату точки начала отрисовки канвы.
   * @return X координата. 
   */
  public int getStartPointX()
  {
      return startX;
  }
  
  /**
   * Выдает Y координату точки начала отрисовки канвы.
   * @return Y координата. 
   */
  public int getStartPointY()
  {
      return startY;
  }

  /**
   * Суживает область обрезки <code>clip</code> по границе данного графического 
   * контекста.
   * @param clip обрезающий прямоугольник.
   */
  void bound(Clip clip)
  {
    // left and top are absolute, so the clip's translation is subtracted before the rectangle is
    // intersected with the clip.
    clip.clipRect(left - clip.getTranslateX(), top - clip.getTranslateY(), 
        width, height);
  }

  /**
   * Проверяет, что прямоугольник лежит в границах графического контекста. При 
   * нарушении границ выбрасывается исключение 
   * <code>IllegalArgumentException</code>.
   * @param method имя метода, в котором выполняется проверка.
   * @param x X-координата верхнего левого угла.
   * @param y Y-координата верхнего левого угла.
   * @param width ширина.
   * @param height высота.
   * @throws IllegalArgumentException Если проверяемый прямоугольник выходит 
   *             за границы графического контекста.
   */
  void check(String method, int x, int y, int width, int height) 
      throws IllegalArgumentException
  {
    // The rectangle must lie within left to left + width and top to top + height, edges included;
    // e.g. with left 10 and width 100, x 50 with width 60 passes and width 61 fails. (x + width) <
    // x catches int overflow.
    if ((((x + width) > (this.left + this.width)) || 
            ((x + width) < x) || 
            (x > (this.left + this.width)) ||
            (x < this.left)) ||
        (((y + height) > (this.top + this.height)) || 
            ((y + height) < y) || (y > (this.top + this.height)) ||
            (y < this.top)))
    {
      throw new IllegalArgumentException(method.concat(
          ": заданный регион выходит за пределы канвы."));
    }
  }

}
