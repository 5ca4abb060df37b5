package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import malik.emulator.util.Array;

public class TiledLayer extends Layer
{
	/**
	 * Создаёт новый объект двумерной сетки.
	 * Сетка представляет собой прямоугольную решётку равных по размеру ячеек. Каждая ячейка содержит одну плитку, которая выбирается из указанного набора плиток.
	 * Путём расстановки плиток в ячейках сетки, например плиток, которые представляют части ландшафта, можно получить фон. В процессе игры можно динамически изменять плитки в ячейках.
	 * Все плитки в наборе имеют одинаковую ширину и высоту.
	 * Индексы ячеек начинаются с 0, индексы плиток начинаются с 1. Значение 0 зарезервировано для пустой плитки.
	 * Ячейки, помеченные пустой плиткой, не отображаются.
	 * 
	 * @param columns Число колонок в сетке. Минимум 1, максимум 32767.
	 * @param rows Число строк в сетке. Минимум 1, максимум 32767.
	 * @param image Набор статических плиток. Нельзя указывать нулевую ссылку.
	 * @param tileWidth Ширина каждой плитки. Минимум 1, максимум 32767.
	 * @param tileHeight Высота каждой плитки. Минимум 1, максимум 32767.
	 * @exception IllegalArgumentException Если columns или rows имеют значение, меньшее 1 или большее 32767.
	 * @exception IllegalArgumentException Если tileWidth или tileHeight имеют значение, меньшее 1 или большее 32767. Или если tileWidth и tileHeight не являются делителями размеров image.
	 * @exception NullPointerException Если image = null.
	 */
	public TiledLayer(int columns, int rows, Image image, int tileWidth, int tileHeight)
	{
		if(columns <= 0 || columns > MAX_SIZE)throw new IllegalArgumentException("TiledLayer: аргумент cols не может быть меньше 1 или больше 32767.");
		if(rows <= 0 || rows > MAX_SIZE)throw new IllegalArgumentException("TiledLayer: аргумент rows не может быть меньше 1 или больше 32767."); 
		if(image == null)throw new NullPointerException("TiledLayer: аргумент tileSet равен нулевой ссылке.");
		if(tileWidth <= 0 || tileWidth > MAX_SIZE)throw new IllegalArgumentException("TiledLayer: аргумент cellWidth не может быть меньше 1 или больше 32767.");
		if(tileHeight <= 0 || tileHeight > MAX_SIZE)throw new IllegalArgumentException("TiledLayer: аргумент cellHeight не может быть меньше 1 или больше 32767.");
		final int width = image.getWidth();
		final int height = image.getHeight();
		// The tile set must split exactly into whole tiles. For example, a 64x32 image with 16x16
		// tiles gives 4 tiles per row and 8 in total.
		if(width % tileWidth != 0 || height % tileHeight != 0)throw new IllegalArgumentException("TiledLayer: размеры ячеек оба должны быть делителями размеров набора плиток.");
		// Both factors are capped at 32767, so the pixel size of the layer stays within int range.
		this.width = columns * tileWidth;
		this.height = rows * tileHeight;
		this.cols = columns;
		this.rows = rows;
		tileSetCellWidth = tileWidth;
		tileSetCellHeight = tileHeight;
		tileSetCellsPerRow = width / tileWidth;
		// Tiles are numbered row by row across the image starting at 1, so the largest valid
		// static index equals this count.
		tileSetCellsCount = tileSetCellsPerRow * (height / tileHeight);
		// Every cell starts as 0, the empty tile.
		staticTiles = new int[columns * rows];
		tileSet = image;
	}

	/**
	 * Заполняет указанный прямоугольный диапазон ячеек индексом tileIndex.
	 * Любые анимированные плитки не изменяются.
	 * 
	 * @param col Индекс крайней левой колонки прямоугольника. Минимум 0, максимум columns-1
	 * @param row Индекс наивысшей строки прямоугольника. Минимум 0, максимум rows-1
	 * @param numCols Количество колонок в прямоугольнике. Минимум 0, максимум columns-col
	 * @param numRows Количество строк в прямоугольнике. Минимум 0, максимум rows-row
	 * @param tileIndex Новый индекс плитки. Индекс 0 соответствует пустой плитке, отрицательные индексы соответствуют анимированным плиткам, положительные — статическим плиткам набора.
	 * @exception IndexOutOfBoundsException Если указанный диапазон ячеек выходит за пределы сетки.
	 * @exception IndexOutOfBoundsException Если tileIndex выходит за пределы допустимых индексов плиток.
	 * @exception IllegalArgumentException Если numCols или numRows являются отрицательными.
	 */
	public void fillCells(int col, int row, int numCols, int numRows, int tileIndex)
	{
		synchronized(monitor)
		{
			if(numCols < 0)throw new IllegalArgumentException("TiledLayer.fillCells: аргумент numCols не может быть отрицательным.");
			if(numRows < 0)throw new IllegalArgumentException("TiledLayer.fillCells: аргумент numRows не может быть отрицательным.");
			final int width;
			// Both ranges are checked before any write, so a rectangle that spills out of the grid
			// fails without a partial fill.
			if(!Array.isBoundValid(width = cols, col, numCols) || !Array.isBoundValid(rows, row, numRows))throw new IndexOutOfBoundsException("TiledLayer.fillCells: индекс выходит из диапазона.");
			// Valid values run from -animatedTilesCount (animated), through 0 (empty), to
			// tileSetCellsCount (static), matching what paint can resolve.
			if(tileIndex < -animatedTilesCount || tileIndex > tileSetCellsCount)throw new IndexOutOfBoundsException("TiledLayer.fillCells: аргумент tileIndex выходит из диапазона.");
			int[] array = staticTiles;
			// The grid is stored row-major, one int per cell, so each row of the rectangle starts
			// one grid width further on.
			int offset = col + row * width;
			for(int i = numRows;i-- > 0;)
			{
				Array.fill(array, offset, numCols, tileIndex);
				offset += width;
			}
		}
	}

	/**
	 * Изменяет отдельную ячейку в сетке.
	 * 
	 * @param col Индекс колонки ячейки
	 * @param row Индекс строки ячейки
	 * @param tileIndex Индекс плитки
	 * @exception IndexOutOfBoundsException Если col или row выходит за пределы размеров сетки.
	 * @exception IndexOutOfBoundsException Если tileIndex выходит за пределы допустимых индексов плиток.
	 */
	public void setCell(int col, int row, int tileIndex)
	{
		synchronized(monitor)
		{
			final int width;
			if(col < 0 || col >= (width = cols) || row < 0 || row >= rows)throw new IndexOutOfBoundsException("TiledLayer.setCell: индекс выходит из диапазона."); 
			if(tileIndex < -animatedTilesCount || tileIndex > tileSetCellsCount)throw new IndexOutOfBoundsException("TiledLayer.setCell: аргумент tileIndex выходит из диапазона.");
			staticTiles[col + row * width] = tileIndex;
		}
	}

	/**
	 * Задаёт статическую плитку, на которую ссылается анимированная плитка.
	 * 
	 * @param animatedTileIndex Индекс анимированной плитки. Минимум -animatedTilesCount, максимум -1
	 * @param staticTileIndex Индекс статической плитки. Минимум 0 (пустая плитка), максимум tileSetCellsCount.
	 * @exception IndexOutOfBoundsException Если animatedTileIndex выходит за пределы текущих анимированных плиток или если staticTileIndex выходит за пределы набора плиток.
	 */
	public void setAnimatedTile(int animatedTileIndex, int staticTileIndex)
	{
		synchronized(monitor)
		{
			if(animatedTileIndex < -animatedTilesCount || animatedTileIndex >= 0)throw new IndexOutOfBoundsException("TiledLayer.setAnimatedTile: аргумент animatedTileIndex выходит из диапазона.");
			if(staticTileIndex < 0 || staticTileIndex > tileSetCellsCount)throw new IndexOutOfBoundsException("TiledLayer.setAnimatedTile: аргумент staticTileIndex выходит из диапазона.");
			// Animated indices are negative; ~ maps -1 to array slot 0, -2 to slot 1, and so on.
			// The range check above keeps the slot below animatedTilesCount.
			animatedTiles[~animatedTileIndex] = staticTileIndex;
		}
	}

	/**
	 * Заменяет набор статических плиток, доступных в этом TiledLayer.
	 * Размеры слоя пересчитываются по новым размерам ячеек.
	 * Если в новом наборе плиток меньше, чем в прежнем, анимированные плитки удаляются, а все ячейки сетки становятся пустыми.
	 * 
	 * @param image Новый набор плиток.
	 * @param tileWidth Ширина плитки. Минимум 1, максимум 32767.
	 * @param tileHeight Высота плитки. Минимум 1, максимум 32767.
	 * @exception IllegalArgumentException Если tileWidth или tileHeight имеют значение, меньшее 1 или большее 32767, или если tileWidth и tileHeight не являются делителями размеров image.
	 * @exception NullPointerException Если image = null.
	 */
	public void setStaticTileSet(Image image, int tileWidth, int tileHeight)
	{
		if(image == null)throw new NullPointerException("TiledLayer.setStaticTileSet: аргумент tileSet равен нулевой ссылке.");
		if(tileWidth <= 0 || tileWidth > MAX_SIZE)throw new IllegalArgumentException("TiledLayer.setStaticTileSet: аргумент cellWidth не может быть меньше 1 или больше 32767.");
		if(tileHeight <= 0 || tileHeight > MAX_SIZE)throw new IllegalArgumentException("TiledLayer.setStaticTileSet: аргумент cellHeight не может быть меньше 1 или больше 32767.");
		final int width = image.getWidth();
		final int height = image.getHeight();
		if(width % tileWidth != 0 || height % tileHeight != 0)throw new IllegalArgumentException("TiledLayer.setStaticTileSet: размеры ячеек оба должны быть делителями размеров набора плиток.");
		// Validation runs before the lock, so invalid arguments throw without touching any state.
		synchronized(monitor)
		{
			final int oldTilesCount = tileSetCellsCount;
			// Cell size may change while the grid dimensions stay fixed, so the layer's pixel size
			// is recomputed from the new tile size.
			this.width = cols * tileWidth;
			this.height = rows * tileHeight;
			tileSetCellWidth = tileWidth;
			tileSetCellHeight = tileHeight;
			tileSetCellsPerRow = width / tileWidth;
			tileSetCellsCount = tileSetCellsPerRow * (height / tileHeight);
			tileSet = image;
			// Old cell values could point past the new, smaller tile set, so every cell is cleared
			// and all animated tiles are dropped. A set of equal or larger size keeps both, and
			// existing indices stay in range.
			if(tileSetCellsCount < oldTilesCount)
			{
				animatedTilesCount = 0;
				animatedTiles = null;
				int[] array;
				Array.fill(array = staticTiles, 0, array.length, 0);
			}
		}
	}

	/**
	 * Создаёт и возвращает новый индекс анимированной плитки.
	 * Индексы анимированных плиток отрицательны: -1 (~0), -2 (~1), -3 (~2)…
	 * 
	 * @param staticTileIndex Индекс статической плитки, на которую изначально ссылается анимированная плитка. Минимум 0 (пустая плитка), максимум tileSetCellsCount.
	 * @return Индекс созданной анимированной плитки.
	 * @exception IndexOutOfBoundsException Если staticTileIndex выходит за пределы набора плиток.
	 */
	public int createAnimatedTile(int staticTileIndex)
	{
		int result;
		synchronized(monitor)
		{
			if(staticTileIndex < 0 || staticTileIndex > tileSetCellsCount)throw new IndexOutOfBoundsException("TiledLayer.createAnimatedTile: аргумент staticTileIndex выходит из диапазона.");
			int len = animatedTilesCount;
			// The new index is the bitwise complement of the next free slot: the first call
			// returns -1, the second -2, matching the ~ lookups elsewhere.
			result = ~len;
			int[] array = animatedTiles;
			// The array is created lazily with 7 slots, then grows to 2n+1 when full (7, 15,
			// 31...). Only the first len entries are meaningful.
			if(array == null)array = animatedTiles = new int[7];
			else if(len == array.length)
			{
				int[] old = array;
				array = animatedTiles = new int[(len << 1) + 1];
				Array.copy(old, 0, array, 0, len);
			}
			array[len++] = staticTileIndex;
			animatedTilesCount = len;
		}
		return result;
	}

	/**
	 * Извлекает значение с указанными координатами сетки.
	 * 
	 * @param col Индекс колонки сетки. Минимум 0, максимум columns-1
	 * @param row Индекс строки сетки. Минимум 0, максимум rows-1
	 * @return Значение, извлечённое при указанных координатах сетки.
	 * @exception IndexOutOfBoundsException Если col или row выходят за пределы размеров сетки.
	 */
	public int getCell(int col, int row)
	{
		int result;
		synchronized(monitor)
		{
			final int width;
			if(col < 0 || col >= (width = cols) || row < 0 || row >= rows)throw new IndexOutOfBoundsException("TiledLayer.getCell: индекс выходит из диапазона.");
			result = staticTiles[col + row * width];
		}
		return result;
	}

	/**
	 * Возвращает индекс статической плитки, на которую ссылается анимированная плитка.
	 * 
	 * @param animatedTileIndex Индекс анимированной плитки. Минимум -animatedTilesCount, максимум -1
	 * @return Индекс статической плитки.
	 * @exception IndexOutOfBoundsException Если animatedTileIndex выходит за пределы текущих анимированных плиток.
	 */
	public int getAnimatedTile(int animatedTileIndex)
	{
		int result;
		synchronized(monitor)
		{
			if(animatedTileIndex < -animatedTilesCount || animatedTileIndex >= 0)throw new IndexOutOfBoundsException("TiledLayer.getAnimatedTile: аргумент animatedTileIndex выходит из диапазона.");
			result = animatedTiles[~animatedTileIndex];
		}
		return result;
	}

	/**
	 * Рисует часть слоя, попадающую в область отсечения.
	 * Пустые ячейки не рисуются.
	 * 
	 * @param graphics Контекст, через который рисуется слой.
	 * @exception NullPointerException Если graphics = null.
	 */
	public final void paint(Graphics graphics)
	{
		if(graphics == null)throw new NullPointerException("TiledLayer.paint: аргумент render равен нулевой ссылке.");
		// A hidden layer returns before taking the lock and draws nothing.
		if(!visibility)return; 
		synchronized(monitor)
		{
			int clip, tile;
			final int x = left;
			final int y = top;
			final int columns = cols;
			final int rows = this.rows;
			final int cellWidth = tileSetCellWidth;
			final int cellHeight = tileSetCellHeight;
			final int cellsPerRow = tileSetCellsPerRow;
			// First visible column. If the layer starts right of the clip's left edge, drawing
			// starts at column 0; otherwise integer division picks the column that holds the
			// clip's left pixel. With x = 10, clip at 35 and cell width 16, that is (35 - 10) / 16
			// = 1.
			int scol = x > (clip = graphics.getClipX()) ? 0 : (clip - x) / cellWidth;
			// The clip's right edge is taken inclusively, hence the -1. If the layer lies wholly
			// right of the clip, -1 makes the column loop run zero times. The column count bound
			// is checked in the loop, not here.
			int fcol = x > (clip += graphics.getClipWidth() - 1) ? -1 : (clip - x) / cellWidth;
			// Same rule for rows as for columns: the first visible row, or 0 when the layer starts
			// below the top of the clip.
			int srow = y > (clip = graphics.getClipY()) ? 0 : (clip - y) / cellHeight;
			// Last visible row, with the clip's bottom edge taken inclusively; -1 means the layer
			// lies wholly below the clip and no row is drawn.
			int frow = y > (clip += graphics.getClipHeight() - 1) ? -1 : (clip - y) / cellHeight;
			final int[] animTiles = animatedTiles;
			final int[] tiles = staticTiles;
			final Image tset = tileSet;
			// The row and column loops stop at whichever comes first, the clip edge or the grid
			// edge, so a clip larger than the layer never reads past staticTiles.
			for(int row = srow, offset = row * columns, posy = y + row * cellHeight;row <= frow && row < rows;offset += columns, posy += cellHeight, ++row)
				for(int col =scol, posx = x + col * cellWidth;col <= fcol && col < columns;posx += cellWidth, ++col)
				{
					// A negative cell value is an animated tile; ~tile maps -1 to slot 0, -2 to
					// slot 1, so the cell draws whatever static tile that slot currently points
					// at.
					if((tile = tiles[offset + col]) < 0)
						tile = animTiles[~tile];
					// Tile indices start at 1 and 0 means empty, so the post-decrement both skips
					// empty cells and turns the index into a zero-based tile number. With 4 tiles
					// per row, index 6 becomes 5, giving tileset column 1 and row 1.
					if(tile-- > 0)
					{
						final int tx = tile % cellsPerRow * cellWidth;
						final int ty = tile / cellsPerRow * cellHeight;
						graphics.drawRegion(tset, tx, ty, cellWidth, cellHeight, Sprite.TRANS_NONE, posx, posy, 0);
					}
				}
		}
	}
	
	/**
	 * Индекс статической плитки в указанной ячейке; анимированные плитки заменяются статическими, на которые они ссылаются.
	 * Значение 0 означает пустую плитку.
	 * @return Индекс статической плитки в ячейке.
	 */
	final int getTileIndex(int col, int row)
	{
		// No bounds or lock checks are done here; the caller must pass a valid column and row.
		int tile = staticTiles[col + row * cols];
		// Animated entries are resolved to their current static tile through the same ~ mapping
		// used in paint.
		if(tile < 0)
			tile = animatedTiles[~tile];
		return tile;
	}

	/**
	 * Текущее число колонок сетки.
	 * @return Текущее число колонок сетки.
	 */
	public final int getColumns(){return cols;}
	
	/**
	 * Текущее число строк сетки.
	 * @return Текущее число строк сетки.
	 */
	public final int getRows()
	{
		return rows;
	}
	
	/**
	 * Ширина ячейки.
	 * @return Ширина ячейки.
	 */
	public final int getCellWidth()
	{
		return tileSetCellWidth;
	}
	
	/**
	 * Высота ячейки.
	 * @return Высота ячейки.
	 */
	public final int getCellHeight()
	{
		return tileSetCellHeight;
	}
	
	/**
	 * Набор плиток, связанный с этим TiledLayer.
	 */
	Image tileSet;
	/**
	 * Ширина плитки в tileSet.
	 */
	int tileSetCellWidth;
	/**
	 * Высота плитки в tileSet.
	 */
	int tileSetCellHeight;
	/**
	 * Общее количество плиток в tileSet.
	 */
	int tileSetCellsCount;
	/**
	 * Число плиток, вмещаемых в одну строку tileSet.
	 */
	int tileSetCellsPerRow;
	/**
	 * Текущее количество анимированных плиток.
	 */
	private int animatedTilesCount;
	/**
	 * Значения анимированных плиток.
	 */
	private int[] animatedTiles;
	/**
	 * Числовые значения для всей сетки с целью обозначения статических плиток.
	 */
	private final int[] staticTiles;
	/**
	 * Число колонок в сетке.
	 */
	private final int cols;
	/**
	 * Число строк в сетке.
	 */
	private final int rows;
	/**
	 * Максимальный размер сеток и наборов плиток.
	 */
	private static final int MAX_SIZE = Short.MAX_VALUE;
}
