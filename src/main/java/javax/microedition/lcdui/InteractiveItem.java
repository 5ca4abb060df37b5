package javax.microedition.lcdui;

/**
 * Это есть абстрактный интерактивный элемент, способный получать фокус ввода. 
 * Наследники сами отрисовывают свое содержимое и сообщают его минимальные 
 * размеры.
 * 
 */
public abstract class InteractiveItem extends FocusItem
{
  /**
   * Конструирует интерактивный элемент с указанной меткой.
   * @param label Текстовая метка элемента, или <code>null</code>
   */
  InteractiveItem(String label)
  {
    super(label);
  }

  /**
   * Вызывается, когда элемент должен отрисовать свое содержимое 
   * в заданном графическом контексте.
   * @param g Графический контекст, с которым производится работа
   * @param contentWidth Ширина содержимого, не включая метку
   * @param contentHeight Высота содержимого, не включая метку
   */
  abstract void paint(Graphics g, int contentWidth, int contentHeight);

  /**
   * Аналог <code>getMinimumWidth</code>, но без участия размера метки 
   * элемента.
   * @return минимальная ширина содержимого
   */
  abstract int getMinimumContentWidth();

  /**
   * Аналог <code>getMinimumHeight</code>, но без участия размера метки 
   * элемента. 
   * @return минимальная высота содержимого
   */
  abstract int getMinimumContentHeight();

  /**
   * Определяет, должен ли быть разрыв строки после данного элемента. Разрыв 
   * отменяется только если в верстке установлен бит 0x4000 и реализация 
   * суперкласса разрыва не требует.
   * @param layout верстка элемента
   * @param alignment выравнивание
   * @return <code>true</code> если нужно сделать разрыв строки, <code>false</code> 
   *             в противном случае
   */
  boolean hasRowBreakAfter(int layout, int alignment)
  {
    // The break is dropped only when layout has bit 0x4000 and the superclass sees no break;
    // without that bit the answer is always true, even if the superclass would say false.
    if (((layout & LAYOUT_2) != 0) && 
        !super.hasRowBreakAfter(layout, alignment)) 
    {
      return false;
    }

    return true;
  }

  /**
   * Определяет, должен ли быть разрыв строки перед данным элементом. Разрыв 
   * отменяется только если в верстке установлен бит 0x4000 и реализация 
   * суперкласса разрыва не требует.
   * @param layout верстка элемента
   * @param alignment выравнивание
   * @return <code>true</code> если нужно сделать разрыв строки, <code>false</code> 
   *             в противном случае
   */
  boolean hasRowBreakBefore(int layout, int alignment)
  {
    // The same rule as hasRowBreakAfter: without bit 0x4000 a break before is always required.
    if (((layout & LAYOUT_2) != 0) && 
        !super.hasRowBreakBefore(layout, alignment))
    {
      return false;
    }

    return true;
  }

  /**
   * Возвращает верстку, используемую по умолчанию в отношении интерактивного 
   * элемента.
   */
  int getDefaultLayout()
  {
    // LAYOUT_EXPAND leaves the LAYOUT_2 bit clear, so by default both row break checks return
    // true.
    return LAYOUT_EXPAND;
  }

}
