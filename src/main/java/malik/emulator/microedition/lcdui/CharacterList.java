package malik.emulator.microedition.lcdui;

import javax.microedition.lcdui.CustomSurfaceScreen;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.ScrollBar;

import malik.emulator.application.KeyboardEvent;
import malik.emulator.application.PointerEvent;
import malik.emulator.media.graphics.RasterCanvas;
import malik.emulator.microedition.DeviceManager;
import malik.emulator.microedition.DeviceSettings;
import malik.emulator.util.Array;

/**
 *  Экранная форма для выбора одного символа из списка.
 */
public class CharacterList extends CustomSurfaceScreen {
    /**
     * Clamped to the list bounds on every update. With an empty list the value has no meaning, and
     * getSelectedIndex reports -1.
     */
    private int selected;
    private char[] chars;
    private Font font;
    /**
     * Guards selected, chars and font when they change together. Getters and paint read without it
     * and take local copies instead.
     */
    private final Object monitor;

    /**
     *  Создаёт пустой список символов.
     *
     *  @param title заголовок списка.
     *  @param scrollbar стиль шкалы прокрутки.
     */
    public CharacterList(String title, ScrollBarStyle scrollbar) {
        super(title, 0, true, scrollbar);
        chars = new char[0];
        // This is the same default font that setFont(null) falls back to.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        monitor = new Object();
        correctScrollBarRange(0);
    }

    /**
     *  Создаёт список символов, заданный массивом.
     *
     *  @param title заголовок списка.
     *  @param scrollbar стиль шкалы прокрутки.
     *  @param list изначальный список символов.
     */
    public CharacterList(String title, ScrollBarStyle scrollbar, char[] list) {
        super(title, 0, true, scrollbar);

        // The array is copied, so later changes to the caller's array do not alter the list.
        if (list != null) {
            int len;
            char[] array = new char[len = list.length];
            Array.copy(list, 0, array, 0, len);
            chars = array;
        } else {
            chars = new char[0];
        }

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        monitor = new Object();
        correctScrollBarRange(chars.length);
    }

    /**
     *  Создаёт список символов, заданный строкой.
     *
     *  @param title заголовок списка.
     *  @param scrollbar стиль шкалы прокрутки.
     *  @param list строка, представляющая список символов.
     */
    public CharacterList(String title, ScrollBarStyle scrollbar, String list) {
        super(title, 0, true, scrollbar);
        chars = (list == null) ? new char[0] : list.toCharArray();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        monitor = new Object();
        correctScrollBarRange(chars.length);
    }

    /**
     *  Программно устанавливает выбранный элемент списка.
     *
     *  <p>Если заданное значение <i>index</i> превышает количество вводимых
     *  символов, то выбирается последний элемент списка.</p>
     *
     *  <p>Если заданное значение <i>index</i> меньше нуля, то выбирается
     *  первый элемент списка.</p>
     *
     *  @param index новый выбираемый символ.
     */
    public void setSelectedIndex(int index) {
        synchronized(monitor) {
            char[] list = chars;
            int lim = list.length - 1;

            // On an empty list lim is -1. The index first becomes -1 and is then raised to 0.
            if (index > lim) {
                index = lim;
            }

            if (index < 0) {
                index = 0;
            }

            selected = index;
            correctScrollBarPosition(list, index);
        }
    }

    /**
     *  Устанавливает новый список символов.
     *
     *  @param list список устанавливаемых символов.
     */
    public void setList(char[] list) {
        int len;

        // The copy is made before taking the lock, to keep the lock held briefly.
        if (list != null) {
            char[] array = new char[len = list.length];
            Array.copy(list, 0, array, 0, len);
            list = array;
        } else {
            len = 0;
            list = new char[0];
        }

        synchronized(monitor) {
            int index = selected;
            int lim = len - 1;

            if (index > lim) {
                index = lim;
            }

            if (index < 0) {
                index = 0;
            }

            // The range is recalculated before the position, so the position is adjusted against
            // the new content height.
            correctScrollBarRange(list.length);
            chars = list;
            selected = index;
            correctScrollBarPosition(list, index);
        }
    }

    /**
     *  Устанавливает новый список символов, заданный строкой.
     *
     *  @param list строка, представляющая список символов.
     */
    public void setList(String list) {
        char[] clist = (list == null) ? new char[0] : list.toCharArray();

        synchronized(monitor) {
            int index = selected;
            int lim = clist.length - 1;

            if (index > lim) {
                index = lim;
            }

            if (index < 0) {
                index = 0;
            }

            correctScrollBarRange(clist.length);
            chars = clist;
            selected = index;
            correctScrollBarPosition(clist, index);
        }
    }

    /**
     *  Устанавливает шрифт символов списка.
     *
     *  @param font шрифт.
     */
    public void setFont(Font font) {
        if (font == null) {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        }

        synchronized(monitor) {
            this.font = font;

            // A new font changes the row height, so both the range and the position of the
            // selected row must be recalculated.
            correctScrollBarRange(chars.length);
            correctScrollBarPosition(chars, selected);
        }
    }

    /**
     *  Возвращает символ по заданному индексу.
     *
     *  @param index индекс определяемого элемента списка.
     *
     *  @return символ.
     *
     *  @throws IndexOutOfBoundsException индекс вышел за пределы доступного диапазона.
     */
    public char getChar(int index) {
        // Reading the field once means the bounds check and the access use the same array, even if
        // setList replaces it concurrently.
        char[] list = chars;

        if (index < 0 || index >= list.length) {
            throw new IndexOutOfBoundsException("CharacterList.getChar: аргумент index "
                + "выходит из диапазона.");
        }

        return list[index];
    }

    /**
     *  Возвращает выбранный пользователем символ.
     *
     *  @return выбранный пользователем символ.
     *
     *  @throws IndexOutOfBoundsException список символов пуст.
     */
    public char getSelectedChar() {
        char[] list = chars;
        int lim = list.length - 1;

        if (lim < 0) {
            throw new IndexOutOfBoundsException("CharacterList.getSelectedChar: "
                + "список символов пуст.");
        }

        // selected is read separately from chars and may belong to a list replaced in between. It
        // is clamped again to stay inside this array.
        int index = selected;

        if (index > lim) {
            index = lim;
        }

        if (index < 0) {
            index = 0;
        }

        return list[index];
    }

    /**
     *  Возвращает индекс текущего выбранного символа.
     *
     *  @return индекс текущего выбранного символа или –1, если список символов пустой.
     */
    public int getSelectedIndex() {
        return (chars.length <= 0) ? -1 : selected;
    }

    /**
     *  Возвращает количество символов в списке.
     *
     *  @return количество символов в списке.
     */
    public int getSize() {
        return chars.length;
    }

    /**
     *  Возвращает массив символов.
     *
     *  @return массив символов.
     */
    public char[] getList() {
        char[] list = chars;
        int len;
        char[] array = new char[len = list.length];
        // Returns a copy, so the caller cannot modify the internal list.
        Array.copy(list, 0, array, 0, len);
        return array;
    }

    /**
     *  Возвращает шрифт отображения символов списка.
     *
     *  @return шрифт.
     */
    public Font getFont() {
        return font;
    }

    /**
     *  Перерисовывает список символов.
     *
     *  @param render поверхность рисования.
     */
    @Override
    protected void paint(Graphics render) {
        // Each field is read once, so one repaint uses a single list, selection and font.
        int selected = this.selected;
        char[] chars = this.chars;
        Font font = this.font;

        // Определение количества колонок и строк
        int cols = super.getWidth() / 32;
        int line = font.getHeight() + 8;
        int clipY;
        int srow = (clipY = render.getClipY()) / line;
        int frow = (clipY + render.getClipHeight() - 1) / line;
        int length = chars.length;

        // A surface narrower than 32 pixels still shows one column.
        if (cols < 1) {
            cols = 1;
        }

        // Отображение символов
        render.setFont(font);

        // This is the index of the first character in the first visible row.
        int index = srow * cols;
        int left;
        int top = srow * line;

        for (int row = srow; row <= frow; row++) {
            // Отображение строки символов
            left = 0;

            for (int col = 0; col < cols; col++, index++, left += 32) {
                // Past the last character nothing is left to draw, so the remaining cells and rows
                // are skipped.
                if (index >= length) {
                    return;
                }

                if (index != selected) {
                    render.setColor(RasterCanvas.getSystemColor(7));
                } else {
                    render.setColor(RasterCanvas.getSystemColor(13));
                    render.fillRect(left, top, 32, line);
                    render.setColor(RasterCanvas.getSystemColor(14));
                }

                // The character is centred in its 32-pixel cell, 4 pixels below the row top, which
                // is half of the extra 8.
                render.drawChar(chars[index], left + 16, top + 4,
                    Graphics.HCENTER | Graphics.TOP);
            }

            top += line;
        }
    }

    /**
     *  Вызывается при вводе данных с клавиатуры.
     *
     *  @param event объект, содержащий данные события.
     */
    @Override
    protected void keyboardNotify(KeyboardEvent event) {
        int key = event.getKey();
        DeviceSettings settings = DeviceManager.getInstance().getSettings();

        switch (event.getAction()) {
        // Only actions 5 and 6 move the selection. All other keyboard actions are ignored.
        case 5:
        case 6:
            if (settings.getKeyUsedAs(38) == key) {
                // Перемещение на один символ выше
                int cols = super.getWidth() / 32;

                if (cols < 1) {
                    cols = 1;
                }

                synchronized(monitor) {
                    int index = selected;

                    // In the first row the index stays unchanged.
                    if (index >= cols) {
                        index -= cols;
                    }

                    char[] chars = this.chars;
                    selected = index;
                    correctScrollBarPosition(chars, index, cols);
                }
            } else if (settings.getKeyUsedAs(36) == key) {
                // Перемещение на один символ ниже
                int cols = super.getWidth() / 32;

                if (cols < 1) {
                    cols = 1;
                }

                synchronized(monitor) {
                    int index = selected;
                    char[] list = this.chars;

                    // Moves only if a character exists directly below. With 10 characters in 3
                    // columns, index 6 goes to 9, but index 7 stays because 7 < 7 is false.
                    if (index < list.length - cols) {
                        index += cols;
                    }

                    selected = index;
                    correctScrollBarPosition(list, index, cols);
                }
            } else if (settings.getKeyUsedAs(40) == key) {
                // Перемещение на один символ влево
                synchronized(monitor) {
                    int index = selected;

                    if (index > 0) {
                        index--;
                    }

                    char[] chars = this.chars;
                    selected = index;
                    correctScrollBarPosition(chars, index);
                }
            } else if (settings.getKeyUsedAs(41) == key) {
                // Перемещение на один символ вправо
                synchronized(monitor) {
                    int index = selected;
                    char[] list = this.chars;
                    int lim = list.length - 1;

                    // On the last character the selection stays put. On an empty list it becomes
                    // -1.
                    if (index < lim) {
                        index++;
                    } else {
                        index = lim;
                    }

                    selected = index;
                    correctScrollBarPosition(list, index);
                }
            }

            break;
        }
    }

    /**
     *  Вызывается при действии манипулятора.
     *
     *  @param event объект, представляющий событие манипулятора.
     */
    @Override
    protected void pointerNotify(PointerEvent event) {
        int action = event.getAction();

        if (event.isButtonPressed(0)
                || ((action == 15
                     || action == 11)
                    && event.getButton() == 0)) {
            // Выбор элемента
            int cols = super.getWidth() / 32;

            synchronized(monitor) {
                int line = font.getHeight() + 8;
                // Maps the pointer to a cell. For example, x 70 and y 30 with line 24 and 3
                // columns give 2 + 1*3 = 5. The strip right of the last column belongs to it.
                int index = Math.min(event.getX() / 32, (cols = (cols < 1) ? 1 : cols) - 1)
                            + event.getY() / line * cols;
                char[] list;
                int lim;

                // A point past the last character selects the last one. On an empty list lim is
                // -1, and the index ends at 0.
                if (index > (lim = (list = chars).length - 1)) {
                    index = lim;
                }

                if (index < 0) {
                    index = 0;
                }

                selected = index;
                correctScrollBarPosition(list, index);
            }
        }
    }

    // Корректирует шкалу прокрутки
    private void correctScrollBarRange(int count) {
        int cols = super.getWidth() / 32;
        int line = font.getHeight() + 8;
        // Rounds the row count up. For example, 10 characters in 3 columns give 3 + 1 = 4 rows,
        // which is 96 pixels at line 24.
        int rows = count / (cols = (cols < 1) ? 1 : cols)
                   + ((count % cols > 0) ? 1 : 0);
        super.getScrollBar().setRange(rows * line);
    }

    private void correctScrollBarPosition(char[] chars, int selected) {
        // The 3-argument overload turns a column count below 1 into 1.
        correctScrollBarPosition(chars, selected, this.getWidth() / 32);
    }

    private void correctScrollBarPosition(char[] chars, int selected, int cols) {
        int line = font.getHeight() + 8;
        // Pixel span of the selected row. For example, index 7 with 3 columns and line 24 gives
        // top 48 and bottom 72.
        int top = selected / ((cols < 1) ? 1 : cols) * line;
        int bottom = top + line;
        ScrollBar scroll = super.getScrollBar();
        int pos;

        // Если верхняя часть выходит за границы сверху…
        if (top < (pos = scroll.getPosition())) {
            scroll.setPosition(top);
            // Если нижняя часть выходит за границы снизу…
        } else if (bottom > pos + scroll.getPage()) {
            scroll.setPosition(bottom - scroll.getPage());
        } else {
            // The row is already fully visible, so the position stays and a repaint shows the
            // moved highlight.
            repaint();
        }
    }
}
