package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

/**
 * Это есть виртуальный дисплей, связанный с соответствующим приложением-мидлетом.
 *  
 */
public class MIDletDisplay extends Display {

  /**
   * Конструирует дисплей для приложения-мидлета, расположенный в начале 
   * координат.
   * @param visibility флаг видимости
   * @param containerWidth ширина дисплея
   * @param containerHeight высота дисплея
   */
  public MIDletDisplay(boolean visibility, int containerWidth, 
                                                 int containerHeight) 
  {
    // The display is placed at the origin (0, 0).
    super(false, visibility, 0, 0, containerWidth, containerHeight);
  }

  /**
   * Конструирует дисплей для приложения-мидлета в заданном местоположении 
   * и размере.
   * @param visibility Флаг видимости.
   * @param initPositionX Стартовая позиция по Х.
   * @param initPositionY Стартовая позиция по У.
   * @param containerWidth Ширина дисплея.
   * @param containerHeight Высота дисплея.
   */
  public MIDletDisplay(boolean visibility, int initPositionX, int initPositionY, 
                                  int containerWidth, int containerHeight) 
  {
    super(false, visibility, initPositionX, initPositionY, containerWidth, 
        containerHeight);
  }

  /**
   * Запускает приложение-мидлет с указанным типом.
   * @param applicationTypeName тип мидлета (имя класса)
   */
  public void applicationStart(String applicationTypeName) {
    // start возвращает код результата: 2 — уже запущен, 3 — имя не задано
    switch (start(applicationTypeName)) {
        // Only results 2 and 3 are turned into exceptions; every other result of start returns
        // normally.
        case 2: {
            throw new IllegalStateException("MIDletDisplay.applicationStart: " +
                                                 "мидлет уже запущен.");
        }
        case 3: {
            throw new NullPointerException("MIDletDisplay.applicationStart: " +
              "аргумент applicationTypeName равен нулевой ссылке.");
        }
        // Results not listed above need no action here.
        default: {
        }
    }
  }
  
  /**
   * Останавливает приложение-мидлет.
   * @param destroyAppInvoke вызывать ли <code>destroyApp</code> мидлета
   */
  public void applicationStop(boolean destroyAppInvoke) {
    // 2 — мидлет не запущен
    if (stop(destroyAppInvoke) == 2)
    {
      // Only result 2 raises an exception; every other result of stop returns normally.
      throw new IllegalStateException("MIDletDisplay.applicationStop: " +
          "мидлет не запущен.");
    }
  }

  /**
   * Получает приложение-мидлет.
   * @return связанное мидлет-приложение.
   */
  public final MIDlet getApplication() 
  {
    return application();
  }

}
