/*
 * Implements an LCDUI choice group with three modes. In MULTIPLE and EXCLUSIVE mode every element
 * is drawn as a checkbox row; in POPUP mode only the chosen element is drawn, and a separate
 * ChoiceList screen opens to pick another. Elements live in a growable ChoiceElement array that
 * holds count live entries. selected is the cursor row, or the chosen item in popup mode, and
 * checked is the single checked element in exclusive mode. Public mutators and readers lock on the
 * monitor viewer, change the array and indices, then either forward the change to the popup list
 * if it is shown or request a repaint or relayout. Keyboard, pointer, command and focus callbacks
 * move the cursor, track a pressed row and commit checks, calling notifyStateChanged when the user
 * changes state.
 */
package javax.microedition.lcdui;

import malik.emulator.application.KeyboardEvent;
import malik.emulator.application.PointerEvent;
import malik.emulator.media.graphics.RasterCanvas;
import malik.emulator.microedition.DeviceManager;
import malik.emulator.microedition.DeviceSettings;
import malik.emulator.microedition.lcdui.ChoiceList;
import malik.emulator.microedition.lcdui.MultilinedStringBuilder;
import malik.emulator.microedition.lcdui.TextMenu;
import malik.emulator.util.Array;

public class ChoiceGroup extends InteractiveItem implements Choice 
{

	/**
	 * Icons are always stretched into this fixed box whatever their own size, and the box is
	 * package-visible so other classes in the package can use the same size.
	 */
	static final int ICON_WIDTH = 24, ICON_HEIGHT = 24;
	private static final int MARGIN = 3;
	private static final int POPUP_ARROW_SIZE = 9;
	private static final String DEFAULT_EMPTY_LABEL = "(пусто)";

	/**
	 * These layout offsets are all derived once in the static block from the checkbox size and the
	 * largest system font, so every row of every instance has the same geometry.
	 */
	private static final int MARGIN1;	// 2 * MARGIN + CHECKBOX_WIDTH
	private static final int MARGIN2;	// MARGIN1 + MARGIN + ICON_WIDTH
	private static final int MARGIN3;	// 2 * MARGIN + ICON_WIDTH
	private static final int ICON_TOP;	// (ELEMENT_HEIGHT - ICON_HEIGHT) / 2
	private static final int CHECKBOX_TOP;	// (ELEMENT_HEIGHT - CHECKBOX_HEIGHT) / 2
	private static final int CHECKBOX_WIDTH;
	private static final int CHECKBOX_HEIGHT;
	private static final int ELEMENT_HEIGHT;

	/**
	 * The three bulk commands are attached only to MULTIPLE groups and are told apart in
	 * onCommandAction by identity, so these exact instances must be reused.
	 */
	private static final Command[] MULTIPLE_ACTIONS;
	private static final Command CHECK_COMMAND;
	private static final Command SELECT_COMMAND;

	static {
		// Calculate checkbox dimensions.
		int cb = RasterCanvas.getGUIElementSize(15, 0, 0);

		// The returned int packs width in the low 16 bits, read as a signed short, and height in
		// the high bits. For example 0x00140012 gives width 18 and height 20. Each is forced to 16
		// when not positive and capped at 24.
		int cb_width = (short)cb;
		if (cb_width <= 0) cb_width = 16;
		else if (cb_width > 24) cb_width = 24;

		int cb_height = cb >> 16;
		if (cb_height <= 0) cb_height = 16;
		else if (cb_height > 24) cb_height = 24;

		// Calculate element height.
		int default_font_height = Font.getFont(Font.FACE_SYSTEM, 
		                                       Font.STYLE_PLAIN, 
		                                       Font.SIZE_SMALL).getHeight();
		int medium_font_height  = Font.getFont(Font.FACE_SYSTEM, 
		                                       Font.STYLE_PLAIN, 
		                                       Font.SIZE_MEDIUM).getHeight();
		int large_font_height   = Font.getFont(Font.FACE_SYSTEM, 
		                                       Font.STYLE_PLAIN, 
		                                       Font.SIZE_LARGE).getHeight();

		// A row is tall enough for the tallest of the three system font sizes or an icon,
		// whichever is larger, plus a margin above and below. For example fonts of 14, 16 and 20
		// pixels give max(20, 24) + 6 = 30.
		int element_height = Math.max(Math.max(default_font_height, medium_font_height),
		                              Math.max(large_font_height, ICON_HEIGHT));

		element_height += 2 * MARGIN;

		// With a 16-pixel checkbox and 30-pixel rows this gives MARGIN1 = 22 (text start without
		// icon), MARGIN2 = 49 (text start after icon), MARGIN3 = 30 (popup text after icon),
		// ICON_TOP = 3 and CHECKBOX_TOP = 7.
		MARGIN1 = 2 * MARGIN + cb_width;
		MARGIN2 = MARGIN1 + MARGIN + ICON_WIDTH;
		MARGIN3 = 2 * MARGIN + ICON_WIDTH;
		ICON_TOP = (element_height - ICON_HEIGHT) >> 1;
		CHECKBOX_TOP = (element_height - cb_height) >> 1;
		CHECKBOX_WIDTH = cb_width;
		CHECKBOX_HEIGHT = cb_height;
		ELEMENT_HEIGHT = element_height;

		MULTIPLE_ACTIONS = new Command[] {
			new Command("Отметить все", Command.ITEM, Integer.MAX_VALUE),
			new Command("Снять все", Command.ITEM, Integer.MAX_VALUE),
			new Command("Переключить все", Command.ITEM, Integer.MAX_VALUE)
		};
		CHECK_COMMAND = new Command("✓", Command.OK, 0);
		SELECT_COMMAND = new Command("Выбрать", Command.OK, 0);
	}

	private final byte type;
	/**
	 * listWidth and listHeight hold the size from the last paint and are used for hit-testing and
	 * focus rectangles. focused is -1 when no pointer press is active, -2 when the press hit the
	 * body or popup, or a row index when it hit a checkbox column. pressed is the row drawn as
	 * pressed, 0 for the popup, or -1 for none.
	 */
	private int listWidth,listHeight,fitPolicy,selected,checked,focused,pressed,count;
	private ChoiceElement[] elements;
	private final ChoiceList popupMenu;
	private final String emptyLabel;
	/**
	 * This viewer screen doubles as the lock guarding elements, count, selected and checked, and
	 * as the screen that shows one element's full text.
	 */
	private final ChoiceElementViewer monitor;

	// Public methods

	public ChoiceGroup(String label, int choiceType) 
	{
		// An empty group starts with no default command, because the constructor adds one only
		// when there is at least one element.
		this(label,choiceType,null,new String[0],null);
	}

	public ChoiceGroup(String label, int choiceType, String[] stringElements, Image[] imageElements) 
	{
		this(label,choiceType,null,stringElements,imageElements);
	}

	public ChoiceGroup(String label, int choiceType, String emptyLabel, String[] stringElements, Image[] imageElements) 
	{
		super(label);

		switch(choiceType) {
			case MULTIPLE: 
			case EXCLUSIVE: 
			case POPUP: break;
			default: throw new IllegalArgumentException("ChoiceGroup: аргумент type имеет недопустимое значение.");
		}

		if(stringElements == null) {
			throw new NullPointerException("ChoiceGroup: аргумент elements равен нулевой ссылке.");
		}

		// The caller's array is copied before the null scan, so later changes to it by the caller
		// do not affect the validated list.
		int len = stringElements.length;
		String[] list = new String[len];
		Array.copy(stringElements,0,list,0,len);

		if(Array.findf(list,0,null) < len) {
			throw new NullPointerException("ChoiceGroup: аргумент elements содержит элементы, равные нулевой ссылке.");
		}

		if(imageElements != null) {
			if(imageElements.length != len) {
				throw new IllegalArgumentException("ChoiceGroup: длина аргумента icons отличается от длины аргумента elements.");
			}
		}

		// Capacity may exceed len; the unused tail stays null and count marks the live prefix.
		ChoiceElement[] newElements = new ChoiceElement[Displayable.getOptimalLength(len)];

		// Built from the last index down. Only index 0 of an EXCLUSIVE group starts checked, which
		// matches the default value 0 of the checked field.
		for(int j=len; j-->0; ) {
			newElements[j] = new ChoiceElement(choiceType==EXCLUSIVE && j==0,list[j],imageElements != null ? imageElements[j] : null);
		}

		int n = choiceType == MULTIPLE ? MULTIPLE_ACTIONS.length : 0;

		for(int j=0; j<n; j++) {
			super.addCommand(MULTIPLE_ACTIONS[j]);
		}

		// The OK-type default command exists only while the group is non-empty; insert, append,
		// delete and deleteAll add or remove it as count crosses zero.
		if(len > 0) {
			super.setDefaultCommand(choiceType==POPUP ? SELECT_COMMAND : CHECK_COMMAND);
		}

		type = (byte)choiceType;
		fitPolicy = Choice.TEXT_WRAP_DEFAULT;
		focused = -1;
		pressed = -1;
		count = len;
		elements = newElements;
		// The popup screen is created once per POPUP group and reused on every opening; other
		// modes keep it null, which is why setFont and set test it for null.
		popupMenu = choiceType == POPUP ? createPopupMenu() : null;
		this.emptyLabel = emptyLabel != null ? emptyLabel : DEFAULT_EMPTY_LABEL;
		monitor = new ChoiceElementViewer();
	}

	public void insert(int elementIndex, String stringElement, Image imageElement) 
	{

		if(stringElement == null) {
			throw new NullPointerException("ChoiceGroup.insert: аргумент text равен нулевой ссылке.");
		}

		boolean error = false;

		// Bounds are checked under the lock, but the exception is thrown only after the lock is
		// released, using the error flag.
		synchronized(monitor) {
			int len = count;

			// elementIndex may equal count, which appends at the end.
			if(elementIndex >= 0 && elementIndex <= len) {

				ChoiceElement[] list = elements;

				if(len == list.length) {
					// A full array grows to twice its size plus one, so a capacity of 4 becomes 9,
					// and a capacity of 0 still becomes 1.
					ChoiceElement[] newList = new ChoiceElement[(len << 1) + 1];
					Array.copy(list,0,elements=newList,0,len);
					list = newList;
				}

				if(elementIndex < len) {
					Array.copy(list,elementIndex,list,elementIndex+1,len-elementIndex);
				}

				int type = this.type;

				// The new element starts checked only when it is the first one in an EXCLUSIVE
				// group, so exactly one element stays checked.
				list[elementIndex] = new ChoiceElement(type==EXCLUSIVE && len==0,stringElement,imageElement);

				// Any half-finished pointer or key press is dropped, because the row indices it
				// refers to have shifted.
				focused = -1;
				pressed = -1;
				count = ++len;

				// Indices at or after the insertion point move down one. For example with checked
				// 1, inserting at 0 makes checked 2. For the first element both indices are
				// already 0 and only the default command is added.
				if(len > 1) {
					if(type==EXCLUSIVE && checked>=elementIndex) {
						++checked;
					}
					if(selected>=elementIndex) {
						++selected;
					}
				}
				else {
					super.setDefaultCommand(type==POPUP ? SELECT_COMMAND : CHECK_COMMAND);
				}

				// List modes change height, so a relayout is requested. Popup mode mirrors the
				// change into the open menu, or repaints only when the first element has just
				// become the visible choice.
				if(type != POPUP) {
					super.requestInvalidate();
				}
				else {
					ChoiceList screen = popupMenu;

					if(screen.isShown()) {
						screen.insert(elementIndex,stringElement,imageElement);
					}
					else if(len <= 1) {
						super.requestPaint();
					}
				}
			}
			else {
				error = true;
			}
		}

		if(error) {
			throw new IndexOutOfBoundsException("ChoiceGroup.insert: аргумент elementIndex выходит из диапазона.");
		}

	}

	public void delete(int elementIndex) 
	{

		boolean error = false;

		synchronized(monitor) {
			// len is the count after removal, so a valid index is 0 to len; on an empty group len
			// is -1 and every index fails.
			int len = count - 1;

			if(elementIndex >= 0 && elementIndex <= len) {

				ChoiceElement[] list = elements;

				if(elementIndex < len) {
					Array.copy(list,elementIndex+1,list,elementIndex,len-elementIndex);
				}
				// Clears the now-unused last slot left after the shift.
				list[len] = null;

				focused = -1;
				pressed = -1;
				count = len;

				boolean s = false;
				int type = this.type;

				if(len > 0) {
					if(type == EXCLUSIVE) {
						int c = checked;

						// Deleting the checked element passes the check to the element now at that
						// index, or to the new last one. For example with 3 elements and checked
						// 2, deleting 2 moves the check to 1.
						if(c == elementIndex) {
							if(c >= len) c = len - 1;
							list[c].selected = true;
							checked = c;
						}
						else if(c > elementIndex) {
							checked = c - 1;
						}
					}

					// The cursor follows the same rule. s records that the visible popup choice
					// changed, which decides whether a closed popup needs a repaint.
					int p = selected;

					if(p == elementIndex) {
						if(p >= len) p = len - 1;
						s = true;
						selected = p;
					}
					else if(p > elementIndex) {
						selected = p - 1;
					}
				}
				else {
					// The group became empty, so the default command goes away and the empty label
					// must be drawn.
					s = true;
					super.removeCommand(type==POPUP ? SELECT_COMMAND : CHECK_COMMAND);
				}

				if(type != POPUP) {
					super.requestInvalidate();
				}
				else {
					ChoiceList screen = popupMenu;

					if(screen.isShown()) {
						screen.delete(elementIndex);
					}
					else if(s) {
						super.requestPaint();
					}
				}
			}
			else {
				error = true;
			}
		}

		if(error) {
			throw new IndexOutOfBoundsException("ChoiceGroup.delete: аргумент elementIndex выходит из диапазона.");
		}

	}

	public void deleteAll() 
	{

		synchronized(monitor) {
			int len = count;

			if(len > 0) {
				// Both indices are reset to 0, ready for the next first element. Only the live
				// prefix of the array is cleared.
				selected = checked = 0;
				focused = -1;
				pressed = -1;
				count = 0;
				Array.fill(elements,0,len,null);

				int type = this.type;

				super.removeCommand(type==POPUP ? SELECT_COMMAND : CHECK_COMMAND);

				if(type != POPUP) {
					super.requestInvalidate();
				}
				else {
					ChoiceList screen = popupMenu;

					if(screen.isShown()) {
						screen.deleteAll();
					}
					else {
						super.requestPaint();
					}
				}
			}
		}

	}

	public void setFitPolicy(int fitPolicy) 
	{

		// The policy is only validated and stored here.
		if(fitPolicy == Choice.TEXT_WRAP_DEFAULT
		  || fitPolicy == Choice.TEXT_WRAP_ON
		  || fitPolicy == Choice.TEXT_WRAP_OFF)
		{
			this.fitPolicy = fitPolicy; return;
		}

		throw new IllegalArgumentException("ChoiceGroup.setFitPolicy: аргумент fitPolicy имеет недопустимое значение.");
	}

	public void setSelectedIndex(int elementIndex, boolean selected) 
	{
		boolean error = false;

		synchronized(monitor) {
			if(elementIndex >= 0 && elementIndex < count) {
				ChoiceElement[] list = elements;

				// EXCLUSIVE ignores requests to clear, since one element must stay checked.
				// MULTIPLE sets the flag either way. POPUP moves its single choice.
				switch(type) {
					case EXCLUSIVE: {
						if(selected) {
							int c = checked;
							if(c != elementIndex) {
								// The old checked element is cleared first, so at most one element
								// holds the flag.
								list[c].selected = false;
								list[elementIndex].selected = true;
								checked = elementIndex;
								super.requestPaint();
							}
						}
						break;
					}
					case MULTIPLE: {
						ChoiceElement e = list[elementIndex];
						if(e.selected != selected) {
							e.selected = selected;
							super.requestPaint();
						}
						break;
					}
					default: {
						if(selected) {
							int p = this.selected;
							if(p != elementIndex) {
								this.selected = elementIndex;
								// An open popup is updated in place instead of repainting the
								// closed item.
								ChoiceList screen = popupMenu;
								if(screen.isShown()) {
									screen.setSelectedIndex(elementIndex);
								}
								else {
									super.requestPaint();
								}
							}
						}
						break;
					}
				}
			}
			else {
				error = true;
			}
		}

		if(error) {
			throw new IndexOutOfBoundsException("ChoiceGroup.setSelectedIndex: аргумент elementIndex выходит из диапазона.");
		}

	}

	public void setSelectedFlags(boolean[] src) 
	{

		if(src == null) {
			throw new NullPointerException("ChoiceGroup.setSelectedFlags: аргумент src равен нулевой ссылке.");
		}

		boolean error = false;

		synchronized(monitor) {
			int len = count;

			// Longer arrays are accepted, and entries past count are ignored.
			if(src.length < len) {
				error = true;
			}
			else {
				ChoiceElement[] list = elements;

				switch(type) {
					case EXCLUSIVE: {
						// EXCLUSIVE and POPUP take the first true entry at or after 0. If none
						// lies within count, the current choice is kept.
						int i = Array.findf(src,0,true);
						if(i < len) {
							int c = checked;
							if(c != i) {
								list[c].selected = false;
								list[i].selected = true;
								checked = i;
								super.requestPaint();
							}
						}
						break;
					}
					case MULTIPLE: {
						boolean r = false;
						// Every flag is copied, but a repaint is requested only if at least one
						// changed.
						for(int j=len; j-->0; ) {
							ChoiceElement e; boolean f;
							if((e = list[j]).selected != (f = src[j])) {
								r = true; e.selected = f;
							}
						}
						if(r) {
							super.requestPaint();
						}
						break;
					}
					default: {
						int i = Array.findf(src,0,true);
						if(i < len) {
							int p = this.selected;
							if(p != i) {
								this.selected = i;
								ChoiceList screen = popupMenu;
								if(screen.isShown()) {
									screen.setSelectedIndex(i);
								}
								else {
									super.requestPaint();
								}
							}
						}
						break;
					}
				}
			}
		}

		if(error) {
			throw new IllegalArgumentException("ChoiceGroup.setSelectedFlags: аргумент src короче списка.");
		}

	}

	public void setFont(int elementIndex, Font font) 
	{

		boolean error = false;

		if(font == null) {
			// A null font means the default font, so getFont never returns null for a set element.
			font = Font.getDefaultFont();
		}

		synchronized(monitor) {
			if(elementIndex < 0 || elementIndex >= count) {
				error = true;
			}
			else {
				elements[elementIndex].font = font;
				ChoiceList screen = popupMenu;
				if(screen != null && screen.isShown()) {
					screen.setFont(elementIndex,font);
				}
				else if(type != POPUP || selected == elementIndex) {
					super.requestPaint();
				}
			}
		}

		if(error) {
			throw new IndexOutOfBoundsException("ChoiceGroup.setFont: аргумент elementIndex выходит из диапазона.");
		}

	}

	public void set(int elementIndex, String stringElement, Image imageElement) 
	{

		if(stringElement == null) {
			throw new NullPointerException("ChoiceGroup.set: аргумент text равен нулевой ссылке.");
		}

		boolean error = false;

		synchronized(monitor) {
			if(elementIndex < 0 || elementIndex >= count) {
				error = true;
			}
			else {
				ChoiceElement e = elements[elementIndex];
				e.text = stringElement;
				e.icon = imageElement;
				ChoiceList screen = popupMenu;
				if(screen != null && screen.isShown()) {
					screen.setString(elementIndex,stringElement,imageElement);
				}
				else if(type != POPUP || selected == elementIndex) {
					super.requestPaint();
				}
			}
		}

		if(error) {
			throw new IndexOutOfBoundsException("ChoiceGroup.set: аргумент elementIndex выходит из диапазона.");
		}

	}

	public boolean isSelected(int elementIndex) 
	{

		boolean error = false, selected = false;

		synchronized(monitor) {
			if(elementIndex < 0 || elementIndex >= count) {
				error = true;
			}
			else {
				// In POPUP mode, element flags are not kept; the answer is whether the index is
				// the current choice.
				selected = type!=POPUP ? elements[elementIndex].selected : elementIndex==this.selected;
			}
		}

		if(error) {
			throw new IndexOutOfBoundsException("ChoiceGroup.isSelected: аргумент elementIndex выходит из диапазона.");
		}

		return selected;
	}

	public int append(String stringElement, Image imageElement) 
	{

		if(stringElement == null) {
			throw new NullPointerException("ChoiceGroup.append: аргумент text равен нулевой ссылке.");
		}

		int len,index;

		synchronized(monitor) {
			ChoiceElement[] list = elements;
			// Appending reuses the same growth and first-element rules as insert, and returns the
			// index the element took.
			if((len = index = count) == list.length) {
				ChoiceElement[] newList = new ChoiceElement[(len << 1) + 1];
				Array.copy(list,0,elements=newList,0,len);
				list = newList;
			}

			int type = this.type;

			list[len] = new ChoiceElement(type==EXCLUSIVE && len==0,stringElement,imageElement);

			focused = -1;
			pressed = -1;
			count = ++len;

			if(len <= 1) {
				super.setDefaultCommand(type==POPUP ? SELECT_COMMAND : CHECK_COMMAND);
			}

			if(type != POPUP) {
				super.requestInvalidate();
			}
			else {
				ChoiceList screen = popupMenu;

				if(screen.isShown()) {
					screen.append(stringElement,imageElement);
				}
				else if(len <= 1) {
					super.requestPaint();
				}
			}
		}

		return index;
	}

	public int size() 
	{
		return count;
	}

	public int getFitPolicy() 
	{
		return fitPolicy;
	}

	public int getSelectedIndex() 
	{
		int selected = -1;

		switch(type) {
			// EXCLUSIVE reports the checked element, POPUP the chosen one, and MULTIPLE always -1.
			// Both give -1 when empty.
			case EXCLUSIVE: selected = count > 0 ? checked : -1;  break;
			case MULTIPLE: selected = -1;  break;
			default: selected = count > 0 ? this.selected : -1;  break;
		}

		return selected;
	}

	public int getSelectedFlags(boolean[] dst) 
	{

		if(dst == null) {
			throw new NullPointerException("ChoiceGroup.getSelectedFlags: аргумент dst равен нулевой ссылке.");
		}

		int n=0, length=0, len=0;
		boolean error = false;

		synchronized(monitor) {
			if((length = dst.length) < (len = count)) {
				error = true;
			}
			else {
				// The whole array, including entries beyond count, is cleared before flags are
				// written.
				Array.fill(dst,0,length,false);
				ChoiceElement[] list = elements;
				if(type != POPUP) {
					for(int j=len; j-->0; ) {
						// Assignment inside the test copies each flag and counts the true ones.
						// The count is the return value.
						if(dst[j] = list[j].selected) {
							++n;
						}
					}
				}
				else if(len > 0) {
					// POPUP reports exactly one selected entry, the current choice.
					n = 1; dst[selected] = true;
				}
			}
		}

		if(error) {
			throw new IllegalArgumentException("ChoiceGroup.getSelectedFlags: аргумент dst короче списка.");
		}

		return n;
	}

	public Font getFont(int elementIndex) 
	{

		boolean error = false;
		Font font = null;

		synchronized(monitor) {
			if(elementIndex < 0 || elementIndex >= count) {
				error = true;
			}
			else {
				font = elements[elementIndex].font;
			}
		}

		if(error) {
			throw new IndexOutOfBoundsException("ChoiceGroup.getFont: аргумент elementIndex выходит из диапазона.");
		}

		return font;
	}

	public Image getImage(int elementIndex) 
	{

		boolean error = false;
		Image image = null;

		synchronized(monitor) {
			if(elementIndex < 0 || elementIndex >= count) {
				error = true;
			}
			else {
				image = elements[elementIndex].icon;
			}
		}

		if(error) {
			throw new IndexOutOfBoundsException("ChoiceGroup.getImage: аргумент elementIndex выходит из диапазона.");
		}

		return image;
	}

	public String getString(int elementIndex) 
	{

		boolean error = false;
		String text = null;

		synchronized(monitor) {
			if(elementIndex < 0 || elementIndex >= count) {
				error = true;
			}
			else {
				text = elements[elementIndex].text;
			}
		}

		if(error) {
			throw new IndexOutOfBoundsException("ChoiceGroup.getString: аргумент elementIndex выходит из диапазона.");
		}

		return text;
	}

	// Overridden methods

	void paint(Graphics render, int width, int height) 
	{
		int type = this.type;

		// Calculate visible elements.
		int cy = render.getClipY();
		// Only rows that meet the clip are drawn. For example a clip from y 45 of height 60 with
		// 30-pixel rows gives b1 = 1 and b2 = (45 + 60 - 1) / 30 = 3.
		int b1 = cy / ELEMENT_HEIGHT;
		int b2 = (cy + render.getClipHeight() - 1) / ELEMENT_HEIGHT;

		// The painted size is remembered for getFocusedElement and the focus rectangles.
		listWidth = width;
		listHeight = height;

		synchronized(monitor) {
			int count = this.count;

			if(count <= 0) {
				// An empty group draws only the empty label, centred and cut to the item width.
				render.setColor(RasterCanvas.getSystemColor(40));
				Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
				render.setFont(font);
				render.drawString(MultilinedStringBuilder.truncate(emptyLabel,font,width),width>>1,0,Graphics.HCENTER | Graphics.TOP);
			}
			else if(type == POPUP) {
				// super.focused is the inherited focus flag, separate from this class's int
				// focused field. A pressed popup draws everything shifted one pixel.
				final boolean focused = super.focused, pressed = this.pressed==0;
				ChoiceElement e = elements[selected];
				Font font = e.font;
				render.setFont(font);
				render.setColor(RasterCanvas.getSystemColor(focused ? pressed ? 37 : 39 : 36));
				render.drawElement(4,focused?pressed?1:3:0,0,0,0,width,height);
				Image icon = e.icon;
				if(icon != null) {
					int indentX = MARGIN3 + (pressed?1:0);
					int indentY = ((ELEMENT_HEIGHT - font.getHeight()) >> 1) + (pressed?1:0);
					render.drawStretch(icon,MARGIN + (pressed?1:0),ICON_TOP + (pressed?1:0),ICON_WIDTH,ICON_HEIGHT,0);
					// Text is cut to leave room for two margins, the arrow and the icon column.
					// For example a width of 120 gives 120 - (6 + 9 + 30) = 75 pixels.
					render.drawString(MultilinedStringBuilder.truncate(e.text,font,width-(2*MARGIN+POPUP_ARROW_SIZE+MARGIN3)),indentX,indentY,0);
				}
				else {
					int indentX = MARGIN + (pressed?1:0);
					int indentY = ((ELEMENT_HEIGHT - font.getHeight()) >> 1) + (pressed?1:0);
					render.drawString(MultilinedStringBuilder.truncate(e.text,font,width-(3*MARGIN+POPUP_ARROW_SIZE)),indentX,indentY,0);
				}
				// The arrow is an 8-pixel-wide down-pointing triangle near the right edge, moved
				// one pixel right and one further down while pressed.
				int x = width - MARGIN - POPUP_ARROW_SIZE + (pressed?1:0);
				int y = ((ELEMENT_HEIGHT - POPUP_ARROW_SIZE) >> 1) + (pressed?2:1);
				render.fillTriangle(x,y,x+8,y,x+4,y+8);
			}
			else {
				// The cursor row is highlighted only while the item has focus; -1 matches no row.
				int a = super.focused ? selected : -1;
				ChoiceElement[] list = elements;
				int p = this.pressed;

				// The origin is moved to the top of the first visible row, then one row down after
				// each row, so every row draws at local y 0.
				render.translate(0,b1*ELEMENT_HEIGHT);
				render.setColor(RasterCanvas.getSystemColor(40));
				
				for(int j=b1; j<=b2 && j<count; j++) {
					ChoiceElement e = list[j];
					Font font = e.font;
					Image icon = e.icon;
					String text = e.text;
					boolean checked = e.selected;
					int indentY = (ELEMENT_HEIGHT - font.getHeight()) >> 1;

					if(j == a) {
						render.drawElement(1,0,0,0,0,super.width,ELEMENT_HEIGHT);
					}

					render.setFont(font);
					// The kind of checkbox element depends on the mode; its state comes from the
					// element's flag and whether this row is the pressed one.
					render.drawElement(type==EXCLUSIVE ? 12 : 15,checked?1:0,j==p?1:0,MARGIN,CHECKBOX_TOP,CHECKBOX_WIDTH,CHECKBOX_HEIGHT);
					if(icon != null) {
						render.drawStretch(icon,MARGIN1,ICON_TOP,ICON_WIDTH,ICON_HEIGHT,0);
						render.drawString(MultilinedStringBuilder.truncate(text,font,super.width-(MARGIN+MARGIN2)),MARGIN2,indentY,0);
					}
					else {
						render.drawString(MultilinedStringBuilder.truncate(text,font,super.width-(MARGIN+MARGIN1)),MARGIN1,indentY,0);
					}

					render.translate(0,ELEMENT_HEIGHT);
				}
			}
		}

	}

	void onCommandAction(Command command) 
	{

		if(command == SELECT_COMMAND) {
			synchronized(monitor) {
				// The popup is rebuilt and shown under the lock, so elements cannot change while
				// it is copied.
				showPopupMenu();
			}
			return;
		}

		if(command == CHECK_COMMAND) {
			synchronized(monitor) {
				switch(type) {
					case EXCLUSIVE: {
						int p,c;
						// CHECK_COMMAND applies to the cursor row. In EXCLUSIVE mode it moves the
						// check there unless the row is already checked, and only then notifies
						// listeners.
						if((p = selected) >= 0 && p < count && p != (c = checked)) {
							ChoiceElement[] list;
							list = elements;
							list[c].selected = false;
							checked = p;
							list[p].selected = true;
							super.notifyStateChanged();
							super.requestPaint();
						}
						break;
					}
					case MULTIPLE: {
						int p;
						if((p = selected) >= 0 && p < count) {
							ChoiceElement e = elements[p];
							e.selected = !e.selected;
							super.notifyStateChanged();
							super.requestPaint();
						}
						break;
					}
				}
			}
			return;
		}

		// Check-all notifies only if some element was unchecked. Bulk commands are not returned
		// early, so they also reach super.onCommandAction at the end.
		if(command == MULTIPLE_ACTIONS[0]) {
			synchronized(monitor) {
				boolean b = false;
				ChoiceElement[] list = elements;
				for(int j=count; j-->0; ) {
					ChoiceElement e;
					if(!(e = list[j]).selected) {
						b = true; e.selected = true;
					}
				}
				if(b) {
					super.notifyStateChanged();
					super.requestPaint();
				}
			}
		}

		if(command == MULTIPLE_ACTIONS[1]) {
			synchronized(monitor) {
				boolean b = false;
				ChoiceElement[] list = elements;
				for(int j=count; j-->0; ) {
					ChoiceElement e;
					if((e = list[j]).selected) {
						b = true; e.selected = false;
					}
				}
				if(b) {
					super.notifyStateChanged();
					super.requestPaint();
				}
			}
		}

		if(command == MULTIPLE_ACTIONS[2]) {
			synchronized(monitor) {
				int len = count;
				// Toggle-all flips every flag and notifies whenever the group is non-empty.
				if(len > 0) {
					ChoiceElement[] list = elements;
					for(int j=len; j-->0; ) {
						ChoiceElement e;
						(e = list[j]).selected = !e.selected;
					}
					super.notifyStateChanged();
					super.requestPaint();
				}
			}
		}

		super.onCommandAction(command);
	}

	void onKeyboardEvent(KeyboardEvent event) 
	{
		int key = event.getKey();
		final DeviceSettings settings = DeviceManager.getInstance().getSettings();
		// This key shows the full text and font of the cursor element in the viewer screen,
		// scrolled to the top, on the owner's display. It does nothing while the item is not on a
		// displayed screen or the group is empty.
		if(key == settings.getKeyUsedAs(35)) {
			if(event.getAction() == 6) {
				final ChoiceElementViewer screen = monitor;
				String t;
				Font f;
				synchronized(screen) {
					if(count > 0) {
						ChoiceElement e = elements[selected];
						t = e.text;
						f = e.font;
					}
					else {
						t = null;
						f = null;
					}
				}
				Displayable owner;
				Display parent;
				if(t != null && (owner = super.owner) != null && (parent = owner.getParentDisplay()) != null) {
					screen.getScrollBar().setPosition(0);
					screen.setFont(f);
					screen.setText(t);
					parent.setCurrent(screen);
				}
			}
			return;
		}
		// For key 32, action 6 marks a row as pressed (0 for the popup, the cursor row otherwise)
		// and action 7 commits that pressed row, then clears it.
		if(key == 32) {
			switch(event.getAction()) {
				case 6: {
					pressed = type==POPUP ? 0 : selected;
					super.requestPaint();
					break;
				}
				case 7: {
					switch(type) {
						case EXCLUSIVE: {
							synchronized(monitor) {
								int p,c;
								// The pressed index is checked against count again, since the list
								// may have shrunk between the two actions.
								if((p = pressed) >= 0 && p < count && p != (c = checked)) {
									ChoiceElement[] list;
									list = elements;
									list[c].selected = false;
									checked = p;
									list[p].selected = true;
									super.notifyStateChanged();
								}
							}
							break;
						}
						case MULTIPLE: {
							synchronized(monitor) {
								int p;
								if((p = pressed) >= 0 && p < count) {
									ChoiceElement e = elements[p];
									e.selected = !e.selected;
									super.notifyStateChanged();
								}
							}
							break;
						}
						case POPUP: {
							synchronized(monitor) {
								if(count > 0) {
									showPopupMenu();
								}
							}
							break;
						}
					}
					pressed = -1;
					super.requestPaint();
				}
			}
		}
	}

	void onPointerEvent(PointerEvent event) 
	{

		switch(event.getAction()) {
			case 9: {
				// In POPUP mode, while the press that started on the item continues, pressed shows
				// whether the pointer is still over it, so moving off and back toggles the pressed
				// look.
				if(type == POPUP) {
					final int f = focused;
					if(f == -2) {
						final int p0 = pressed;
						final int p = getFocusedElement(event.getX(),event.getY())==-2 ? 0 : -1;
						if(p0 != (pressed = p)) {
							super.requestPaint();
						}
					}
				}
				else {
					int j;
					if((j = focused) >= 0) {
						final int p0 = pressed;
						// For a press that started on a checkbox, the row stays pressed only while
						// the pointer is over that same checkbox.
						final int p = getFocusedElement(event.getX(),event.getY())==j ? j : -1;
						if(p0 != (pressed = p)) {
							super.requestPaint();
						}
					}
					else if(j == -2) {
						synchronized(monitor) {
							int n = count, p;
							if((p = event.getY() / ELEMENT_HEIGHT) >= n) p = n - 1;
							if(p < 0) p = 0;
							if(selected != p) {
								selected = p;
								super.requestInvalidate();
							}
						}
					}
				}
				break;
			}
			case 10: 
			case 14: {
				// Only button 0 starts a press. The hit result from getFocusedElement is kept in
				// focused for the later events of the same gesture.
				if(event.getButton() == 0) {
					if(type == POPUP) {
						focused = getFocusedElement(event.getX(),event.getY());
						if(focused == -2) {
							pressed = 0;
							super.requestPaint();
						}
					}
					else {
						int j = getFocusedElement(event.getX(),event.getY());
						final int f = j;
						focused = j;
						// A checkbox hit both presses the row and moves the cursor to it, clamped
						// into range; the check itself is applied only on release.
						if(j >= 0) {
							pressed = f;
							synchronized(monitor) {
								final int n = count;
								if(f >= n) j = n - 1;
								if(j < 0) j = 0;
								selected = j;
								super.requestInvalidate();
							}
						}
						else if(f == -2) {
							synchronized(monitor) {
								int n = count, p;
								if((p = event.getY() / ELEMENT_HEIGHT) >= n) p = n - 1;
								if(p < 0) p = 0;
								if(selected != p) {
									selected = p;
									super.requestInvalidate();
								}
							}
						}
					}
				}
				break;
			}
			case 11: 
			case 15: {
				if(event.getButton() == 0) {
					final int f = focused;
					// Release ends the gesture whatever it was, clearing focused and pressed
					// before acting.
					if(f != -1) {
						final int p = pressed;
						focused = -1;
						pressed = -1;
						if(type == POPUP) {
							// The popup opens only if the release finishes a press that started on
							// the item and is still over it.
							if(f == -2 && p == 0) {
								synchronized(monitor) {
									if(count > 0) {
										showPopupMenu();
									}
									else {
										super.requestPaint();
									}
								}
							}
						}
						else {
							synchronized(monitor) {
								if(f == -2) {
									int n = count, j;
									if((j = event.getY() / ELEMENT_HEIGHT) >= n) j = n - 1;
									if(j < 0) j = 0;
									if(selected != j) {
										selected = j;
										super.requestInvalidate();
									}
								}
								// A checkbox that is still pressed at release is committed exactly
								// as the keyboard commit does.
								if(p >= 0) {
									int type = this.type;
									switch(type) {
										case EXCLUSIVE: {
											int c;
											if(p < count && p != (c = checked)) {
												ChoiceElement[] list;
												list = elements;
												list[c].selected = false;
												checked = p;
												list[p].selected = true;
												super.notifyStateChanged();
											}
											break;
										}
										case MULTIPLE: {
											if(p < count) {
												ChoiceElement e = elements[p];
												e.selected = !e.selected;
												super.notifyStateChanged();
											}
											break;
										}
									}
								}
							}
							super.requestPaint();
						}
					}
				}
			}
		}

	}

	void onFocusLost() 
	{
		// An unfinished gesture is dropped so no row stays drawn as pressed after focus leaves.
		focused = -1;
		pressed = -1;
		super.onFocusLost();
	}

	boolean onFocusMove(int dir, int width, int height, int[] focusRectangle) 
	{

		// When the superclass does not handle the move, focus is entering. List modes put the
		// cursor on the last row when moving UP and on the first row otherwise, and the focus
		// rectangle covers that row.
		if(!super.onFocusMove(dir,width,height,focusRectangle)) {
			int a = 0;
			if(type != POPUP) {
				synchronized(monitor) {
					if(dir == Canvas.UP) {
						int n;
						if((n = count) > 0) a = selected = n - 1;
					}
					else {
						selected = a;
					}
				}
			}
			focusRectangle[0] = 0;
			focusRectangle[1] = a * ELEMENT_HEIGHT;
			focusRectangle[2] = listWidth;
			focusRectangle[3] = ELEMENT_HEIGHT;
			return true;
		}
		else if(type == POPUP) {
			return false;
		}

		int a = 0;
		
		// Direction 0 only reports the current row. UP and DOWN move the cursor one row and return
		// false at the first or last row so focus can leave the item.
		switch(dir) {
			case 0: {
				a = selected;
				break;
			}
			case Canvas.UP: {
				boolean s = false;
				synchronized(monitor) {
					if(s = (a = selected) > 0) a = --selected;
				}
				if(!s) return false;
				super.requestPaint();
				break;
			}
			case Canvas.DOWN: {
				boolean s = false;
				synchronized(monitor) {
					if(s = (a = selected) < count - 1) a = ++selected;
				}
				if(!s) return false;
				super.requestPaint();
				break;
			}
			default: return false;
		}

		focusRectangle[0] = 0;
		focusRectangle[1] = a * ELEMENT_HEIGHT;
		focusRectangle[2] = listWidth;
		focusRectangle[3] = ELEMENT_HEIGHT;

		return true;
	}

	int getMinimumContentWidth() 
	{
		// A fixed minimum width of 100 pixels is used regardless of content.
		return 100;
	}

	int getMinimumContentHeight() 
	{
		// POPUP always needs one row. Lists need one row per element, and one row when empty for
		// the label. For example 4 elements with 30-pixel rows give 120.
		return ELEMENT_HEIGHT * (type==POPUP ? 1 : Math.max(1,count));
	}

	// Package-private methods

	final void setSelected(int index) 
	{

		synchronized(monitor) {
			int p;
			// The index is clamped to the last element, then to 0. For example 7 with 3 elements
			// gives 2 and -5 gives 0. Listeners are notified only when the choice really changes.
			if((p = index) > (index = count - 1)) p = index;
			if(p < 0) p = 0;
			if(selected != p) {
				selected = p;
				super.notifyStateChanged();
				super.requestPaint();
			}
		}

	}

	// Private methods

	private void showPopupMenu() 
	{
		// Callers hold the monitor. Nothing happens unless the item belongs to a screen that is on
		// a display.
		int n = count;
		Screen owner;
		Display parent;

		if((owner = super.owner) == null || (parent = owner.getParentDisplay()) == null) {
			return;
		}

		ChoiceList screen = popupMenu;
		ScrollBar scroll = screen.getScrollBar();
		// The menu is emptied and refilled from the current elements on each opening, while its
		// scroll position is saved and restored, so it reopens where it was left.
		int p = scroll.getPosition();

		screen.deleteAll();

		ChoiceElement[] list = elements;
		for(int j=0; j<n; j++) {
			ChoiceElement e = list[j];
			screen.append(e.text,e.icon,e.font);
		}

		if(n > 0) screen.setSelectedIndex(selected);
		scroll.setPosition(p);
		parent.setCurrent(screen);
	}

	private int getFocusedElement(final int x, final int y)
	{
		// Coordinates are local to the item; anything outside the last painted area counts as no
		// hit.
		if(x < 0 || x >= listWidth
		  || y < 0 || y >= listHeight)
		{
			return -1;
		}
		// In list modes a hit left of MARGIN1 is the checkbox column and gives the row. For
		// example x 10 and y 65 with 30-pixel rows gives 2. Any other hit gives -2.
		return type!=POPUP && x < MARGIN1 ? y / ELEMENT_HEIGHT : -2;
	}

	private ChoiceList createPopupMenu()
	{
		final Command select = SELECT_COMMAND;
		final Command back = new Command("Назад",Command.BACK,0);
		ChoiceList screen = new ChoiceList(null,null);
		screen.setCommandListener(new CommandListener() {
			public void commandAction(Command command, Displayable displayable) 
			{
				// The select command applies the menu's highlighted index through setSelected,
				// which clamps and notifies. Both commands then close the menu by hiding the
				// surface screen.
				if(command == select) {
					setSelected(((TextMenu)displayable).getSelectedIndex());
				}
				Display parent;
				if((parent = displayable.getParentDisplay()) != null) {
					parent.hideSurfaceScreen();
				}
			}
		});
		screen.addCommand(select);
		screen.addCommand(back);
		return screen;
	}

}
