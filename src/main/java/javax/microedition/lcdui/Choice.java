/*
 * Declares the operations of a list of elements addressed by index, each with a string, an image
 * and a font. The list kind decides how many elements can be selected at once.
 */
package javax.microedition.lcdui;

/**
 * A list of elements, each a string and an image, of which one or more are selected.
 */
public interface Choice {

	/**
	 * The list kinds; EXCLUSIVE and POPUP keep a single selection, and MULTIPLE lets each element
	 * be selected on its own.
	 */
	public static final int EXCLUSIVE = 1;
	public static final int MULTIPLE = 2;
	public static final int IMPLICIT = 3;
	public static final int POPUP = 4;

	/**
	 * Fit policies for how long element text is shown.
	 */
	public static final int TEXT_WRAP_DEFAULT = 0;
	public static final int TEXT_WRAP_ON = 1;
	public static final int TEXT_WRAP_OFF = 2;

	public int size();

	public String getString(int elementIndex);

	public Image getImage(int elementIndex);

	public int append(String stringPart, Image imagePart);

	public void insert(int elementIndex, String stringPart, Image imagePart);

	public void delete(int elementIndex);

	public void deleteAll();

	public void set(int elementIndex, String stringPart, Image imagePart);

	public boolean isSelected(int elementIndex);

	public int getSelectedIndex();

	/**
	 * Fills the array with each element's selection and returns how many are selected.
	 */
	public int getSelectedFlags(boolean[] selectedArray);

	public void setSelectedIndex(int elementIndex, boolean selected);

	public void setSelectedFlags(boolean[] selectedArray);

	public void setFitPolicy(int fitPolicy);

	public int getFitPolicy();

	public void setFont(int elementIndex, Font font);

	public Font getFont(int elementIndex);
}
