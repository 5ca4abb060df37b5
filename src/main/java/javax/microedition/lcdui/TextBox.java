package javax.microedition.lcdui;

import malik.emulator.application.KeyboardEvent;
import malik.emulator.application.PointerEvent;
import malik.emulator.media.graphics.RasterCanvas;
import malik.emulator.microedition.DeviceManager;
import malik.emulator.microedition.DeviceSettings;
import malik.emulator.microedition.lcdui.CommandOwner;
import malik.emulator.microedition.lcdui.InputStringBuilder;
import malik.emulator.microedition.lcdui.MultilinedStringBuilder;
import malik.emulator.microedition.lcdui.SystemScrollBarStyle;
import malik.emulator.util.Array;

/**
 * Представляет поле ввода текста произвольной длины.
 */
public class TextBox extends ScrollingScreen implements Input {
	
	/**
	 * Every row height, caret offset and hit test in this class is measured with this one font, so
	 * rendering and caret math must use the same one.
	 */
	private static final Font EDITOR_FONT = Font.getFont(Font.FONT_INPUT_TEXT);
	
	private final CommandOwner commandOwner;
	
	private final Input input;
	
	private char[] buffer;
	
	final InputStringBuilder builder;
	
	final Object monitor;
	
	class Helper extends ScrollingScreen.Helper {

		public Helper() { }
		
		@Override
		protected void execute() {
			// The order matters. A size change marks the builder modified, so the text is re-split
			// at the new width before the scroll position is fixed and the screen is painted.
			serviceSizeChanged();
			serviceSplitText();
			serviceScroll();
			servicePaint();
		}

		@SuppressWarnings("synthetic-access")
		protected final void serviceSplitText() {
			synchronized (monitor) {
				// Re-splitting happens only when the builder reports a change, so idle passes skip
				// the wrapping work.
				if (builder.isModified()) {
					correctScrollBar(true);
				}
			}
		}
		
	}
	
	/**
	 * Создает новое текстовое поле с указанным заголовком, определенным текстом
	 * и ограничениями.
	 * @param title  заголовок.
	 * @param inputText  инициализирующий текст.
	 * @param maximumLength  задаваемая максимальная длина.
	 * @param constraints  ограничение ввода.
	 * @throws IllegalArgumentException если содержимое текстового поля не
	 * соответствует ограничению; если длина текста (если он вообще предоставлен)
	 * больше, чем maximumLength; если maximumLength равен нулю или отрицателен; 
	 * если ограничение имеет недозволительное значение.
	 * @see TextField#ANY
	 * @see TextField#EMAILADDR
	 * @see TextField#NUMERIC
	 * @see TextField#PASSWORD
	 * @see TextField#PHONENUMBER
	 * @see TextField#URL
	 * @see TextField#INITIAL_CAPS_WORD
	 * @see TextField#INITIAL_CAPS_SENTENCE
	 */
    public TextBox(String title, String inputText, int maximumLength, int constraints) {
    	this(title, null, false, inputText, maximumLength, constraints);
    }

	/**
	 * Создает новое текстовое поле со всеми доступными параметрами.
	 * @param title  заголовок.
	 * @param ticker  тикер.
	 * @param fullScreen  использовать ли полноэкранный режим.
	 * @param inputText  инициализирующий текст.
	 * @param maximumLength  задаваемая максимальная длина.
	 * @param constraints  ограничение ввода.
	 * @throws IllegalArgumentException если содержимое текстового поля не
	 * соответствует ограничению; если длина текста (если он вообще предоставлен)
	 * больше, чем maximumLength; если maximumLength равен нулю или отрицателен; 
	 * если ограничение имеет недозволительное значение.
	 * @see TextField#ANY
	 * @see TextField#EMAILADDR
	 * @see TextField#NUMERIC
	 * @see TextField#PASSWORD
	 * @see TextField#PHONENUMBER
	 * @see TextField#URL
	 * @see TextField#INITIAL_CAPS_WORD
	 * @see TextField#INITIAL_CAPS_SENTENCE
     */
    public TextBox(String title, Ticker ticker, boolean fullScreen, String inputText, int maximumLength, int constraints) {
    	super(title, ticker, fullScreen, VERTICAL, new SystemScrollBarStyle());
    	
    	
    	final InputStringBuilder builder = (this.builder = new InputStringBuilder(inputText, maximumLength, constraints));
    	// The builder itself is the lock. The command helper receives the same object, so its
    	// edits and this class's edits exclude each other.
    	final Object monitor = (this.monitor = builder);
    	this.commandOwner = builder.new AdditionalCapabilities(true, monitor) {
    		
    		public void commandAction(Command command, Displayable screen) {
    			super.commandAction(command, screen);
    			synchronized (this.monitor) {
    				// Commands handled by the helper can change the text, so the scroll bar is
    				// re-wrapped and corrected after them as well.
    				if (parentBuilder().isModified()) {
    					correctScrollBar(true);
    				}
    			}
    		}
    		
    	};
    	this.input = builder.newInput();
    	
    	// The builder's own commands are shown on the screen from the start. Null entries are
    	// skipped.
    	final Command[] array = commandOwner.getMyOwnedCommands();
    	for (int i = 0, ii = (array == null) ? 0 : array.length; i < ii; ++i) {
    		final Command c = array[i];
    		if (c != null) {
    			super.addCommand(c);
    		}
    	}
    }
    
	/**
	 * Вставляет указанную подстроку в строку, расположенную в текстовом поле.
	 * @param src  вставляемый массив данных.
	 * @param offset  начальная позиция в массиве вставляемых данных.
	 * @param length  длина вставляемых данных.
	 * @param position  местоположение, где вставить данные.        
	 * @throws NullPointerException если строка src равна нулевой ссылке.
	 * @throws StringIndexOutOfBoundsException если позиция является недопустимой; 
	 * если смещение и длина не определяют подстроку в строке src.
	 * @throws IllegalArgumentException если новый и старый тексты в совокупности 
	 * превысят позволяемую максимальную длину; если новый текст не соответствует
	 * ограничениям.
	 */
    public void insert(char[] src, int offset, int length, int position) {
    	if (src == null) {
    		throw new NullPointerException("TextBox.insert: аргумент src равен нулевой ссылке.");
    	}
    	Array.checkBound("TextBox.insert", src.length, offset, length);
    	// An empty range is a no-op: no exception and no repaint.
    	if (length <= 0) {
    		return;
    	}
    	// Errors are only recorded while monitor is held. The exception is thrown, or the repaint
    	// requested, after the lock is released.
    	int erroneous = 0;
    	synchronized (monitor) {
    		final InputStringBuilder builder = this.builder;
    		final int oldLength;
    		if ((oldLength = builder.length()) + length > builder.getMaximumLength()) {
    			erroneous = 1;
    		} else {
    			input.insert(src, offset, length, position);
    			// The length check was done beforehand, so an unchanged length after the insert
    			// means the builder rejected the text. It is reported as a constraint mismatch.
    			if (oldLength == builder.length()) {
    				erroneous = 2;
    			}
    		}
    	}
    	switch (erroneous) {
    		case 1:
    			throw new IllegalArgumentException("TextBox.insert: попытка превысить максимальную длину.");
    		case 2:
    			throw new IllegalArgumentException("TextBox.insert: текст не соответствует ограничениям.");
    		default:
    			super.requestPaint((byte) 2);
    	}
    }

	/**
	 * Вставляет указанную строку в определенную позицию.
	 * @param text  подстрока для вставки.
	 * @param position  позиция, где будет вставлен текст.       
	 * @throws NullPointerException если строка text равна нулевой ссылке.
	 * @throws StringIndexOutOfBoundsException если позиция является недопустимой.
	 * @throws IllegalArgumentException если новый и старый тексты в совокупности 
	 * превысят максимальную длину; если содержимое не подходит.
	 */
    public void insert(String text, int position) {
    	if (text == null) {
    		throw new NullPointerException("TextBox.insert: аргумент text равен нулевой ссылке.");
    	}
    	final int length;
    	// Inserting an empty string changes nothing and requests no repaint.
    	if ((length = text.length()) <= 0) {
    		return;
    	}
    	int erroneous = 0;
    	synchronized (monitor) {
    		final InputStringBuilder builder = this.builder;
    		final int oldLength;
    		if ((oldLength = builder.length()) + length > builder.getMaximumLength()) {
    			erroneous = 1;
    		} else {
    			input.insert(text, position);
    			if (oldLength == builder.length()) {
    				erroneous = 2;
    			}
    		}
    	}
    	switch (erroneous) {
    		case 1:
    			throw new IllegalArgumentException("TextBox.insert: попытка превысить максимальную длину.");
    		case 2:
    			throw new IllegalArgumentException("TextBox.insert: текст не соответствует ограничениям.");
    		default:
    			super.requestPaint((byte) 2);
    	}
    }

	/**
	 * Удаляет указанные символы из этой текстовой строки.
	 * @param offset  смещение к первому удаленному символу.
	 * @param length  количество удаляемых символов.         
	 * @throws StringIndexOutOfBoundsException если смещение и длина не
	 * определяют подстроку текста.
	 * @throws IllegalArgumentException если получившийся текст не соответствует
	 * ограничениям.
	 */
    public void delete(int offset, int length) {
    	int erroneous = 0;
    	synchronized (monitor) {
    		final InputStringBuilder builder;
    		final int oldLength;
    		if (!Array.isBoundValid((oldLength = (builder = this.builder).length()), offset, length)) {
    			erroneous = 1;
    		} else {
    			input.delete(offset, length);
    			// A zero-length delete leaves the length unchanged legitimately, so only a
    			// non-empty delete with no effect counts as a rejection.
    			if ((length > 0) && (oldLength == builder.length())) {
    				erroneous = 2;
    			}
    		}
    	}
    	switch (erroneous) {
    		case 1:
    			throw new StringIndexOutOfBoundsException("TextBox.delete: индекс выходит из диапазона.");
    		case 2:
    			throw new IllegalArgumentException("TextBox.delete: текст не соответствует ограничениям.");
    		default:
    			super.requestPaint((byte) 2);
    	}
    }
	
	/**
	 * Изменяет любые ограничения, относящиеся к набору этого текстового поля.
	 * @param constraints  ограничение ввода.
	 * @throws IllegalArgumentException если ограничение имеет недозволительное значение.
	 */
    public void setConstraints(int constraints) {
    	if (!InputStringBuilder.isConstraintsValid(constraints)) {
			throw new IllegalArgumentException("TextBox.setConstraints: аргумент constraints имеет недопустимое значение.");
    	}
    	synchronized (monitor) {
    		final CommandOwner commandOwner = this.commandOwner;
    		Command[] array = commandOwner.getMyOwnedCommands();
    		// The commands owned for the old constraints are removed first. After the change the
    		// owned set is read again and added back, since it may differ.
    		for (int i = (array == null) ? 0 : array.length; i --> 0; ) {
    			super.removeCommand(array[i]);
    		}
    		input.setConstraints(constraints);
    		array = commandOwner.getMyOwnedCommands();
    		for (int i = 0, ii = (array == null) ? 0 : array.length; i < ii; ++i) {
    			final Command c = array[i];
    			if (c != null) {
    				super.addCommand(c);
    			}
    		}
    	}
		super.requestPaint((byte) 2);
    }

	/**
	 * Устанавливает содержимое поля как массив символов.
	 * @param src  массив символов, который будет содержимым этого объекта,
	 * или нулевая ссылка для очистки поля.
	 * @param offset  начальная позиция в массиве символов.
	 * @param length  длина символов, которые будут сохранены в массиве.
	 * @throws IllegalArgumentException если новый текст не допускается
	 * ограничениями; если длина больше чем максимальная длина.
	 * @throws StringIndexOutOfBoundsException если параметры offset и length 
	 * не определяют действительный диапазон в массиве src.
	 */
    public void setChars(char[] src, int offset, int length) {
    	// The requested range is copied into a private array first, so the builder is never handed
    	// the caller's array. A null src clears the field.
    	if (src != null) {
    		Array.checkBound("TextBox.setChars", src.length, offset, length);
	    	final char[] temp = new char[length];
	    	Array.copy(src, offset, temp, 0, length);
	    	src = temp;
	    	offset = 0;
    	} else {
    		length = offset = 0;
    	}
    	int erroneous = 0;
    	synchronized (monitor) {
    		final InputStringBuilder builder;
    		// Length and constraints are both checked before the builder is touched. On failure
    		// the content is left as it was.
    		if (length > (builder = this.builder).getMaximumLength()) {
    			erroneous = 1;
    		} else if (!InputStringBuilder.isConstraintsMatch(builder.getConstraints(), src, offset, length)) {
    			erroneous = 2;
    		} else {
    			input.setChars(src, offset, length);
    		}
    	}
    	switch (erroneous) {
    		case 1:
    			throw new IllegalArgumentException("TextBox.setChars: попытка превысить максимальную длину.");
    		case 2:
    			throw new IllegalArgumentException("TextBox.setChars: текст не соответствует ограничениям.");
    		default:
    			super.requestPaint((byte) 2);
    	}
    }

	/**
	 * Устанавливает содержимое поля как строку.
	 * @param inputText  строка для сохранения, или нулевая ссылка удаления текста 
	 * (объект TextBox будет пустым).
	 * @throws IllegalArgumentException если новый текст не допускается
	 * ограничениями; если длина содержимого превышает число, возвращенное
	 * функцией getMaxSize().
	 */
    public void setString(String inputText) {
    	int erroneous = 0;
    	final int length;
    	synchronized (monitor) {
    		final InputStringBuilder builder;
    		// A null string counts as length 0, which clears the field.
    		if ((length = (inputText == null) ? 0 : inputText.length()) > (builder = this.builder).getMaximumLength()) {
    			erroneous = 1;
    		} else if (!InputStringBuilder.isConstraintsMatch(builder.getConstraints(), inputText)) {
    			erroneous = 2;
    		} else {
    			input.setString(inputText);
    		}
    	}
    	switch (erroneous) {
    		case 1:
    			throw new IllegalArgumentException("TextBox.setString: попытка превысить максимальную длину.");
    		case 2:
    			throw new IllegalArgumentException("TextBox.setString: текст не соответствует ограничениям.");
    		default:
    			super.requestPaint((byte) 2);    		
    	}
    }
    
	/**
	 * Устанавливает начальный набор символов, которые должны быть доступны
	 * для пользователя.
	 * @param characterSubset  множество символов в качестве строки.             
	 */
    public void setInitialInputMode(String characterSubset) {
		input.setInitialInputMode(characterSubset);
    }
    
	/**
	 * Устанавливает максимальную длину символов, которые могут быть предоставлены
	 * для этого текстового поля.
	 * @param maximumSize  желаемый максимальный размер.        
	 * @return  фактический максимальный размер, который был назначен (это может
	 * быть меньше, чем запрошено).
	 * @throws IllegalArgumentException если maximumSize нуль или отрицателен.
	 */
    public int setMaxSize(int maximumSize) {
    	if (maximumSize <= 0) {
			throw new IllegalArgumentException("TextBox.setMaxSize: аргумент maximumSize может быть только положительным.");
    	}
    	final int res;
    	synchronized (monitor) {
    		res = input.setMaxSize(maximumSize);
    	}
    	super.requestPaint((byte) 2);
    	return res;
    }

	/**
	 * Возвращает количество символов, которые в данный момент находятся в строке.
	 */
    public int size() {
    	return input.size();
    }
	
	/**
	 * Возвращает текущее ограничение ввода.
	 * @see #setConstraints(int)
	 */
    public int getConstraints() {
    	return input.getConstraints();
    }
	
	/**
	 * Возвращает позицию каретки.
	 * @see #getString()
	 * @see #size()
	 */
    public int getCaretPosition() {
    	return input.getCaretPosition();
    }

	/**
	 * Извлекает символы, хранящиеся в пределах этого объекта TextBox,
	 * и вставляет их в указанный массив начиная с нулевого индекса.
	 * Если заданный массив слишком мал, выбрасывается
	 * ArrayIndexOutOfBoundsException, и массив не изменяется.
	 * @param dst  куда будет скопировано значение
	 * @return  количество скопированных символов
	 */
    public int getChars(char[] dst) {
    	if (dst == null) {
    		throw new NullPointerException("TextBox.getChars: аргумент dst равен нулевой ссылке.");
    	}
    	int erroneous = 0;
    	final int res;
    	synchronized (monitor) {
    		// The size is checked before copying, so an array that is too small is left
    		// unmodified.
    		if (dst.length < builder.length()) {
				erroneous = 1;
				res = 0;
    		} else {
    			res = input.getChars(dst);
    		}
    	}
    	if (erroneous == 1) {
    		throw new ArrayIndexOutOfBoundsException("TextBox.getChars: индекс массива выходит из диапазона.");
    	} else {
    		return res;
    	}
    }
	
	/**
	 * Возвращает максимальную длину символов, которые могут быть помещены
	 * в объект TextBox.
	 * @see #setMaxSize(int)
	 */
    public int getMaxSize() {
    	return input.getMaxSize();
    }
	
	/**
	 * Получает содержимое поля в виде строки.
	 * @return  строка, содержащая символы содержимого.
	 */
    public String getString() {
    	final String res;
    	synchronized (monitor) {
    		res = input.getString();
    	}
    	return res;
    }
	
	@Override
	void paint(ScreenGraphics render) {
		final Font font;
		// Only rows that meet the clip are drawn. With clipY 25, clip height 30 and a 12-pixel
		// line, rows 2 through 4 are drawn.
		final int srow = render.getClipY() / (font = EDITOR_FONT).getHeight();
		final int erow = (render.getClipY() + render.getClipHeight() - 1) / EDITOR_FONT.getHeight();
		render.setFont(font);
		synchronized (monitor) {
			char[] buffer = this.buffer;
			final InputStringBuilder builder = this.builder;
			render.setColor(
					RasterCanvas.getSystemColor(
							(builder.getConstraints() & Input.UNEDITABLE) == 0
								? 33
								: 35
							)
					);
			final int caret;
			final int crow = builder.lineAt(caret = builder.getCaretPosition());
			final int lines = builder.lines(),
					  lh = EDITOR_FONT.getHeight();
			// Rows past lines() are skipped, even when the clip reaches below the text.
			for (int i = srow, y = i * lh; i <= erow && i < lines; ++i, y += lh) {
				final int lofs = builder.lineOffset(i),
						  llen = builder.lineLength(i);
				if ((buffer == null) || (buffer.length < llen)) {
					buffer = (this.buffer = new char[malik.emulator.util.StringBuilder.optimalCapacity(llen)]);
				}
				builder.copy(lofs, lofs + llen, buffer, 0);
				render.drawChars(buffer, 0, llen, 2, y, Graphics.LEFT | Graphics.TOP);
				if (crow == i) {
					// The caret is drawn one pixel left of the measured text width because the
					// text starts at x = 2. This keeps the caret line just before the character at
					// the caret.
					final int cx = 1 + font.charsWidth(buffer, 0, caret - lofs);
					render.drawLine(cx, y, cx, y + lh - 1);
				}
			}
		}
	}

	@Override
	void paintBackground(ScreenGraphics g, final int w, final int h, final byte visibleElements, final byte paintedElements) {
		int y = 0;
		if ((visibleElements & 8) != 0) {
			int eh = super.getTickerHeight();
			if ((paintedElements & 8) != 0) {
				g.drawElement(13, 0, 0, 0, y, w, eh);
			}
			y += eh;
		}
		if ((visibleElements & 4) != 0) {
			int eh = super.getTitleHeight();
			if ((paintedElements & 4) != 0) {
				g.drawElement(6, 1, 0, 0, y, w, eh);
			}
			y += eh;
		}
		// eh starts as the height left below the ticker and title. The panel height is subtracted
		// from it when the panel is visible.
		int eh = h - y;
		if ((visibleElements & 1) != 0) {
			final int ph = super.getPanelHeight();
			if ((paintedElements & 1) != 0) {
				// The clip limits the panel element to the bottom ph rows, even though it is drawn
				// over the whole remaining area. The full clip is restored afterwards.
				g.setClip(0, h - ph, w, ph);
				g.drawElement(6, 5, 0, 0, y, w, eh);
				g.setClip(0, 0, w, h);
			}
			eh -= ph;
		}
		// The editor background is drawn only when bit 2 is both visible and painted. It extends 2
		// pixels past each side, matching the text margins.
		if (((visibleElements & paintedElements) & 2) != 0 ) {
			g.drawElement(8,
					((builder.getConstraints() & Input.UNEDITABLE) != 0)
							? 3
							: 1,
					0, -2, y, w + 4, eh);
		}
	}

	@Override
	void onSizeChanged(int w, int h) {
		// Flags the text for re-wrapping; Helper.serviceSplitText performs the split on its next
		// pass.
		builder.setModified(true);
		super.onSizeChanged(w, h);
	}
	
	@Override
	void onCommandAction(Command c) {
		final CommandOwner commandOwner;
		// Commands owned by the builder's helper are handled there; all others go to the screen's
		// usual handling.
		if ((commandOwner = this.commandOwner).isMyOwnedCommand(c)) {
			commandOwner.commandAction(c, this);
		} else {
			super.onCommandAction(c);
		}
	}
	
	@Override
	void onClientKeyboardEvent(KeyboardEvent e) {
		final int key = e.getKey();
		final int action = e.getAction();
		final DeviceSettings settings = DeviceManager.getInstance().getSettings();
		// The keys mapped to 40 and 41 move the caret one character back or forward. Only actions
		// 5 and 6 act on these keys; other actions of them are ignored.
		if (key == settings.getKeyUsedAs(40)) {
			if ((action == 6) || (action == 5)) {
				synchronized (monitor) {
					final InputStringBuilder builder;
					(builder = this.builder).setCaretPosition(builder.getCaretPosition() - 1);
					if (builder.isModified()) {
						// Caret moves do not change the text, so the scroll bar is corrected
						// without re-splitting.
						correctScrollBar(false);
					}
				}
			}
		} else if (key == settings.getKeyUsedAs(41)) {
			if ((action == 6) || (action == 5)) {
				synchronized (monitor) {
					final InputStringBuilder builder;
					(builder = this.builder).setCaretPosition(builder.getCaretPosition() + 1);
					if (builder.isModified()) {
						correctScrollBar(false);
					}
				}
			}
		} else if (key == settings.getKeyUsedAs(38)) {
			if ((action == 6) || (action == 5)) {
				synchronized (monitor) {
					final InputStringBuilder builder;
					int crow;
					if ((crow = (builder = this.builder).lineAt(builder.getCaretPosition())) > 0) {
						// The post-decrement passes the current row as crow and the row above as
						// nrow. The caret's pixel offset is measured on the current row and then
						// matched on the row above.
						moveCaret(builder, crow--, builder.getCaretPosition(), crow);
					}
				}
			}
		} else if (key == settings.getKeyUsedAs(36)) {
			if ((action == 6) || (action == 5)) {
				synchronized (monitor) {
					final InputStringBuilder builder;
					int crow;
					if ((crow = (builder = this.builder).lineAt(builder.getCaretPosition())) < builder.lines() - 1) {
						// Same pattern as moving up: the current row is passed first, then the row
						// below.
						moveCaret(builder, crow++, builder.getCaretPosition(), crow);
					}
				}
			}
		} else {
			synchronized (monitor) {
				final InputStringBuilder builder;
				(builder = this.builder).keyboardEvent(e);
				if (builder.isModified()) {
					correctScrollBar(true);
				}
			}
    	}
	}
	
	@Override
	void onClientPointerEvent(PointerEvent e) {
		final int action = e.getAction();
		if (e.isButtonPressed(0)
				|| (((action == 15) || (action == 11)) &&
				(e.getButton() == 0)) ) {
			synchronized (monitor) {
				// Turns the pointer y into a row index and clamps it to 0 through lines() - 1. A
				// click below the last line therefore moves the caret onto the last line.
				int crow = e.getY() / TextBox.EDITOR_FONT.getHeight();
				final InputStringBuilder builder;
				final int nrow;
				if (crow > (nrow = (builder = this.builder).lines() - 1)) {
					crow = nrow;
				}
				if (crow < 0) {
					crow = 0;
				}
				// Subtracting 2 removes the left margin used by drawChars in paint.
				moveCaret(builder, e.getX() - 2, crow);
			}
		}
	}
	
	@Override
	Displayable.Helper createHelper() {
		return new Helper();
	}
	
	final void correctScrollBar(final boolean splitText) {
		final Font font = EDITOR_FONT;
		final InputStringBuilder builder = this.builder;
		if (splitText) {
			// Lines are wrapped to the application width minus 4, leaving a 2-pixel margin on each
			// side of the text drawn at x = 2.
			builder.split(font, super.getApplicationWidth() - 4);
		}
		final int crow = builder.lineAt(builder.getCaretPosition());
		final int lh = font.getHeight();
		final int top = lh * crow,
				  bottom = top + lh;
		final ScrollBar bar;
		(bar = super.vert).setRange(builder.lines() * lh);
		// Scrolls just far enough to show the caret line. If crow is 3 with 12-pixel lines, top is
		// 36 and bottom is 48; with position 0 and page 40, the position becomes 8. When the line
		// is already visible, only a repaint is requested.
		if (top < bar.getPosition()) {
			bar.setPosition(top);
		} else if (bottom > bar.getPosition() + bar.getPage()) {
			bar.setPosition(bottom - bar.getPage());
		} else {
			super.requestPaint((byte) 2);
		}
	}
	
	private void moveCaret(final InputStringBuilder builder, final int crow, final int chofs, final int nrow) {
		int lofs,
			llen;
		lofs = builder.lineOffset(crow);
		final int offset = chofs - lofs;
		char[] buffer;
		// The shared buffer only grows and is touched only while monitor is held. Here it must
		// hold the characters from the line start up to the caret.
		if ((buffer = this.buffer) == null || buffer.length < offset) {
			buffer = (this.buffer = new char[malik.emulator.util.StringBuilder.optimalCapacity(offset)]);
		}
		builder.copy(lofs, chofs, buffer, 0);
		final Font font = TextBox.EDITOR_FONT;
		final int x = font.charsWidth(buffer, 0, offset);
		int left = 0;
		lofs = builder.lineOffset(nrow);
		llen = builder.lineLength(nrow);
		// The same buffer is reused for the target row, so it may need to grow again before that
		// row is copied in.
		if (buffer.length < llen) {
			buffer = (this.buffer = new char[malik.emulator.util.StringBuilder.optimalCapacity(llen)]);
		}
		builder.copy(lofs, lofs + llen, buffer, 0);
		// выбирается граница символа, ближайшая к горизонтальной позиции каретки
		int position = llen;
		for (int i = 1; i <= llen; ++i) {
			final int pos = font.charsWidth(buffer, 0, i);
			if (x >= left && x < pos) {
				// Picks the nearer of the two character edges around x, ties going left. With
				// 5-pixel characters and x = 7, the edges are 5 and 10, so position becomes 1. If
				// x is past the line's end, position stays llen and the caret goes after the last
				// character.
				position = (x - left <= pos - x) ? i - 1 : i;
				break;
			}
			left = pos;
		}
		builder.setCaretPosition(lofs + position);
		if (builder.isModified()) {
			correctScrollBar(false);
		}
	}
	
	private void moveCaret(final InputStringBuilder builder, final int x, final int nrow) {
		int lofs,
			llen;
		lofs = builder.lineOffset(nrow);
		llen = builder.lineLength(nrow);
		final Font font = TextBox.EDITOR_FONT;
		char[] buffer;
		// A click left of the text margin is clamped to 0, which puts the caret at the line start.
		final int x0 = (x >= 0) ? x : 0;
		if ((buffer = this.buffer) == null || buffer.length < llen) {
			buffer = (this.buffer = new char[malik.emulator.util.StringBuilder.optimalCapacity(llen - 1) + 1]);
		}
		builder.copy(lofs, lofs + llen, buffer, 0);
		// выбирается граница символа, ближайшая к x0
		int left = 0;
		int i = 1;
		int position = llen;
		for (; i <= llen; ++i) {
			final int p = font.charsWidth(buffer, 0, i);
			if (x0 >= left && x0 < p) {
				// Same nearest-edge rule as the row-to-row move. The measured x is already shifted
				// by the 2-pixel text margin.
				position = (x0 - left <= p - x0) ? i - 1 : i;
				break;
			}
			left = p;
		}
		builder.setCaretPosition(lofs + position);
		if (builder.isModified()) {
			correctScrollBar(false);
		}
	}

}
