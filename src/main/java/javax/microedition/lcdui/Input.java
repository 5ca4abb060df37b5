package javax.microedition.lcdui;

/**
 * Интерфейс <code>Input</code> определяет поведение вводимого текста, 
 * отображаемого в полях ввода. 
 * <p>
 * <code>Input</code> вводит шесть публичных констант ограничений ввода, а также 
 * флаги, дополняющие их. Следующие шесть констант используются для определения 
 * ограничения ввода данных.
 * <ul>
 * <li>ANY</li>
 * <li>EMAILADDR</li>
 * <li>NUMERIC</li>
 * <li>PHONENUMBER</li>
 * <li>URL</li>
 * <li>DECIMAL</li>
 * </ul>
 *  
 */
public interface Input
{

  /**
   * Ограничение ввода, разрешающее любое содержимое.
   */
  public static final int ANY = 0;

  /**
   * Ограничение ввода, разрешающее электропочтовый адрес.
   */
  public static final int EMAILADDR = 1;

  /**
   * Ограничение ввода, разрешающее целые числа (включая отрицательные 
   * целые).
   */
  public static final int NUMERIC = 2;

  /**
   * Ограничение ввода, разрешающее номер телефона.
   */
  public static final int PHONENUMBER = 3;

  /**
   * Ограничение ввода, разрешающее URL.
   */
  public static final int URL = 4;

  /**
   * Ограничение ввода, разрешающее десятичный номер.
   */
  public static final int DECIMAL = 5;

  /**
   * Маска, используемая для получения значения ограничения ввода без флагов. 
   */
  public static final int CONSTRAINT_MASK = 65535;

  /**
   * Флаг ограничения, указывающий, что вводимый текст представляет собой 
   * конфиденциальную информацию — например пароль.
   */
  public static final int PASSWORD = 65536;

  /**
   * Флаг ограничения <code>UNEDITABLE</code> указывает на то, что пользователь 
   * не может изменить содержимое поля.
   */
  public static final int UNEDITABLE = 131072;

  /**
   * Флаг ограничения <code>SENSITIVE</code> указывает на то, что вводимые данные 
   * являются конфиденциальными.
   */
  public static final int SENSITIVE = 262144;

  /**
   * Флаг указывает на то, что средство ввода текста не должно использовать 
   * словарную помощь, если такая возможность существует.
   */
  public static final int NON_PREDICTIVE = 524288;

  /**
   * Данный флажок указывает, что первая буква каждого слова должна быть 
   * написана заглавной. Реализация может проигнорировать данный флаг.
   */
  public static final int INITIAL_CAPS_WORD = 1048576;

  /**
   * Данный флажок указывает, что первая буква каждого предложения должна быть 
   * написана заглавной. Реализация может проигнорировать данный флаг.
   */
  public static final int INITIAL_CAPS_SENTENCE = 2097152;

  /**
   * Вставляет часть массива символов. Вставляемые символы 
   * <code>data[offset]</code> по <code>data[offset+length-1]</code> 
   * поступают в позицию <code>position</code>.
   * 
   * @param data массив символов
   * @param offset позиция первого вставляемого символа
   * @param length размер вставляемого массива
   * @param position позиция, в которую будет вставлен массив символов
   */
  public void insert(char[] data, int offset, int length, int position);

  /**
   * Вставляет строку. Вставляемый текст поступает в позицию, определяемую
   * <code>position</code>.
   * 
   * @param text текст вставляемой строки
   * @param position позиция, в которую будет вставлена строка
   */
  public void insert(String text, int position);

  /**
   * Удаляет указанные символы.
   * 
   * @param offset позиция первого удаляемого символа
   * @param length количество удаляемых символов
   */
  public void delete(int offset, int length);

  /**
   * Устанавливает ограничения на ввод.
   * @param constraints ограничения на ввод
   */
  public void setConstraints(int constraints);

  /**
   * Устанавливает содержимое элемента как массив символов. 
   * @param data массив символов
   * @param offset смещение
   * @param length Длина массива.
   */
  public void setChars(char[] data, int offset, int length);

  /**
   * Устанавливает содержимое элемента как строку.
   * @param text новая строка
   */
  public void setString(String text);

  /**
   * Устанавливает начальный режим ввода текста.
   * @param characterSubset набор символов, определяющий желаемый режим ввода 
   *             текста.
   */
  public void setInitialInputMode(String characterSubset);

  /**
   * Задает максимальную длину содержимого в символах.
   * @param maxSize максимально допустимая длина строки.
   * @return фактическая максимально допустимая длина.
   */
  public int setMaxSize(int maxSize);

  /**
   * Получает длину содержимого в символах.
   * @return длина содержимого
   */
  public int size();

  /**
   * Получает ограничения на ввод, включая флаги.
   * @return ограничения на ввод
   */
  public int getConstraints();

  /**
   * Получает текущую позицию каретки (курсора).
   * @return позиция курсора
   */
  public int getCaretPosition();

  /**
   * Копирует содержимое в массив символов.
   * @param data массив, в который будет запись.
   * @return количество записанных символов.
   */
  public int getChars(char[] data);

  /**
   * Получает максимальную возможную длину текста.
   * @return максимальный размер
   */
  public int getMaxSize();

  /**
   * Получает содержимое компонента как новую строку.
   * @return содержимое как строка
   */
  public String getString();

}
