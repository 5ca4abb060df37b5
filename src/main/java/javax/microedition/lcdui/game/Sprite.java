package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import malik.emulator.util.Array;

/**
 * Класс Sprite является потомком класса Layer и предназначен для отображения спрайтов.
 * Спрайтом называют объект, имеющий произвольную форму и несколько кадров анимации, которые циклически сменяют друг друга.
 */
public class Sprite extends Layer {
    // Положение спрайта задаётся положением его опорной точки.
    // Опорная точка принимает относительное значение, которое задаётся для нулевого кадра,
    // согласно смещению от верхнего левого угла.
    // При отражениях сдвиг опорной точки пересчитывается относительно центра спрайта.
    /** Спрайт не отображается зеркально и не поворачивается. */
    public static final int TRANS_NONE = 0;

    /** Спрайт отображается зеркально относительно горизонтальной оси, проходящей через центр спрайта. */
    public static final int TRANS_MIRROR_ROT180 = 1;

    /** Спрайт отображается зеркально относительно вертикальной оси, проходящей через центр спрайта. */
    public static final int TRANS_MIRROR = 2;

    /** Спрайт поворачивается на 180 градусов. */
    public static final int TRANS_ROT180 = 3;

    /** Спрайт отображается зеркально относительно диагонали левый верхний угол - нижний правый угол. */
    public static final int TRANS_MIRROR_ROT270 = 4;

    /** Спрайт поворачивается на 90 градусов по часовой стрелке. */
    public static final int TRANS_ROT90 = 5;

    /** Спрайт поворачивается на 90 градусов против часовой стрелки. */
    public static final int TRANS_ROT270 = 6;

    /** Спрайт отображается зеркально относительно диагонали левый нижний угол - верхний правый угол. */
    public static final int TRANS_MIRROR_ROT90 = 7;

    /** Максимально возможная ширина и высота спрайта. */
    private static final int MAX_SIZE = 32767;

    /** Относительная координата по оси X опорной точки нулевого кадра.
     * При изменении трансформации спрайта она корректируется координатами трансформированной опорной точки. */
    private int referencePointX;

    /** Относительная координата по оси Y опорной точки нулевого кадра.
     * При изменении трансформации спрайта она корректируется координатами трансформированной опорной точки. */
    private int referencePointY;

    /** Относительная координата по оси X левого верхнего угла прямоугольника для проверки на столкновение. */
    private int collisionRectLeft;

    /** Относительная координата по оси Y левого верхнего угла прямоугольника для проверки на столкновение. */
    private int collisionRectTop;

    /** Ширина прямоугольника для проверки на столкновение. */
    private int collisionRectWidth;

    /** Высота прямоугольника для проверки на столкновение. */
    private int collisionRectHeight;

    /** Относительная координата по оси X левого верхнего угла трансформированного прямоугольника для
     * проверки на столкновение. */
    private int transformedCollisionRectLeft;

    /** Относительная координата по оси Y левого верхнего угла трансформированного прямоугольника для
     * проверки на столкновение. */
    private int transformedCollisionRectTop;

    /** Ширина трансформированного прямоугольника для проверки на столкновение. */
    private int transformedCollisionRectWidth;

    /** Высота трансформированного прямоугольника для проверки на столкновение. */
    private int transformedCollisionRectHeight;

    /** Тип трансформации (поворот и/или зеркальное отображение). */
    private int transformation;

    /** Текущий индекс в последовательности фреймов. */
    private int frameIndex;

    /** Ширина фрейма. */
    private int frameSetFrameWidth;

    /** Высота фрейма. */
    private int frameSetFrameHeight;

    /** Общее количество фреймов в самом изображении, не зависимо от их использования. */
    private int frameSetFramesCount;

    /** Количество фреймов в одной строке изображения набора фреймов. */
    private int frameSetFramesPerRow;

    /** Последовательности фреймов по умолчанию, в порядке их нумерации на изображении. */
    private int[] frameSequenceDefault;

    /** Последовательность фреймов. Это ограниченный набор индексов в изображении.
     * При изменении проверяются все элементы массива. */
    private int[] frameSequence;

    /** Изображение набора фреймов Frame Set Image спрайта. */
    private Image frameSet;

    /**
     * Определение коллизии, если имеется хотя бы одна пара непрозрачных пикселей в прямоугольных массивах пикселей.
     */
    private static boolean isPixelCollision(int width, int height,
                                            Image frameSet1, int displacementX1, int displacementY1, int transformation1,
                                            Image frameSet2, int displacementX2, int displacementY2, int transformation2) {
        // Массивы пикселей областей пересечения.
        int[] frameSetRGB1 = new int[width * height];
        int[] frameSetRGB2 = new int[width * height];

        // Положение первого пикселя и шаг к следующему для двух массивов.
        int startIndex1;
        int columnIncrement1, rowIncrement1;
        int startIndex2;
        int columnIncrement2, rowIncrement2;

        // Расчёт трансформированного положения первого пикселя и его смещений.
        // Бит 4 - перестановка осей, бит 1 - отражение по вертикали, бит 2 - отражение по горизонтали.
        if ((transformation1 & 4) != 0) {
            // A row flip under swapped axes starts at the last source row (length - height) and
            // walks the columns backwards. For width=3, height=2 the start is 6 - 2 = 4.
            if ((transformation1 & 1) != 0) {
                columnIncrement1 = -height;
                startIndex1 = frameSetRGB1.length - height;
            } else {
                columnIncrement1 = height;
                startIndex1 = 0;
            }

            // A column flip under swapped axes moves the start to the end of that source row
            // (+height - 1) and steps backwards within it.
            if ((transformation1 & 2) != 0) {
                rowIncrement1 = -1;
                startIndex1 += height - 1;
            } else {
                rowIncrement1 = 1;
            }

            // With swapped axes the source region is read transposed: height columns by width
            // rows, with scanlength height. For width=3, height=2 the array holds 3 rows of 2
            // pixels. Stepping a column adds height, and stepping a row adds 1, so the walk still
            // covers the screen-space rectangle row by row.
            frameSet1.getRGB(frameSetRGB1, 0, height, displacementX1, displacementY1, height, width);
        } else {
            // Without a swap the row flip starts at the last row (length - width), and each row
            // step goes back by width.
            if ((transformation1 & 1) != 0) {
                rowIncrement1 = -width;
                startIndex1 = frameSetRGB1.length - width;
            } else {
                rowIncrement1 = width;
                startIndex1 = 0;
            }

            // The column flip starts at the row's last pixel (+width - 1) and steps by -1. Both
            // flips together give a start of length - 1.
            if ((transformation1 & 2) != 0) {
                columnIncrement1 = -1;
                startIndex1 += width - 1;
            } else {
                columnIncrement1 = 1;
            }

            frameSet1.getRGB(frameSetRGB1, 0, width, displacementX1, displacementY1, width, height);
        }

        // Расчёт трансформированного положения второго пикселя и его смещений.
        if ((transformation2 & 4) != 0) {
            if ((transformation2 & 1) != 0) {
                columnIncrement2 = -height;
                startIndex2 = frameSetRGB2.length - height;
            } else {
                columnIncrement2 = height;
                startIndex2 = 0;
            }

            if ((transformation2 & 2) != 0) {
                rowIncrement2 = -1;
                startIndex2 += height - 1;
            } else {
                rowIncrement2 = 1;
            }

            frameSet2.getRGB(frameSetRGB2, 0, height, displacementX2, displacementY2, height, width);
        } else {
            if ((transformation2 & 1) != 0) {
                rowIncrement2 = -width;
                startIndex2 = frameSetRGB2.length - width;
            } else {
                rowIncrement2 = width;
                startIndex2 = 0;
            }

            if ((transformation2 & 2) != 0) {
                columnIncrement2 = -1;
                startIndex2 += width - 1;
            } else {
                columnIncrement2 = 1;
            }

            frameSet2.getRGB(frameSetRGB2, 0, width, displacementX2, displacementY2, width, height);
        }

        // Сопоставление пикселей.
        int currentIndex1 = startIndex1, currentIndex2 = startIndex2;

        // Both arrays are walked together over width*height screen pixels. Each row restarts from
        // currentIndex and then adds rowIncrement, so the per-column steps never carry across
        // rows.
        for (int line = height; line-- > 0;) {
            int index1 = currentIndex1, index2 = currentIndex2;

            for (int column = width; column-- > 0;) {
                // Any nonzero alpha counts as opaque, so semi-transparent pixels collide too. Only
                // pixels with alpha 0 are ignored.
                if (((frameSetRGB1[index1] & 0xFF000000) != 0) && ((frameSetRGB2[index2] & 0xFF000000) != 0)) {
                    return true;
                }

                index1 += columnIncrement1;
                index2 += columnIncrement2;
            }

            currentIndex1 += rowIncrement1;
            currentIndex2 += rowIncrement2;
        }

        return false;
    }

    /**
     * Определение коллизии двух прямоугольников.
     */
    private static boolean isRectIntersection(int rectLeft1, int rectTop1, int rectRight1, int rectBottom1,
                                              int rectLeft2, int rectTop2, int rectRight2, int rectBottom2) {
        // The comparisons are strict because right and bottom are exclusive. Rectangles that only
        // touch edges do not collide, and a rectangle of zero width or height never collides.
        if ((rectLeft1 < rectRight2) && (rectLeft2 < rectRight1) && (rectTop1 < rectBottom2) && (rectTop2 < rectBottom1)) {
            return true;
        }

        return false;
    }

    /**
     * Создаёт новый спрайт, который является полной копией источника sprite.
     */
    public Sprite(Sprite sprite) {
        if (sprite == null) {
            throw new NullPointerException(
                    "Sprite: аргумент source равен нулевой ссылке.");
        }

        // The source is copied under its own monitor so that a concurrent setTransform or setImage
        // cannot leave a mix of old and new fields. The frame arrays and the image are shared by
        // reference, not copied.
        synchronized(sprite.monitor) {

            // Передача параметров слоя.
            this.visibility = sprite.visibility;
            this.left = sprite.left;
            this.top = sprite.top;
            this.width = sprite.width;
            this.height = sprite.height;

            // Передача дополнительных параметров спрайта.
            this.referencePointX = sprite.referencePointX;
            this.referencePointY = sprite.referencePointY;
            this.collisionRectLeft = sprite.collisionRectLeft;
            this.collisionRectTop = sprite.collisionRectTop;
            this.collisionRectWidth = sprite.collisionRectWidth;
            this.collisionRectHeight = sprite.collisionRectHeight;
            this.transformedCollisionRectLeft = sprite.transformedCollisionRectLeft;
            this.transformedCollisionRectTop = sprite.transformedCollisionRectTop;
            this.transformedCollisionRectWidth = sprite.transformedCollisionRectWidth;
            this.transformedCollisionRectHeight = sprite.transformedCollisionRectHeight;
            this.transformation = sprite.transformation;
            this.frameIndex = sprite.frameIndex;
            this.frameSetFrameWidth = sprite.frameSetFrameWidth;
            this.frameSetFrameHeight = sprite.frameSetFrameHeight;
            this.frameSetFramesCount = sprite.frameSetFramesCount;
            this.frameSetFramesPerRow = sprite.frameSetFramesPerRow;
            this.frameSequenceDefault = sprite.frameSequenceDefault;
            this.frameSequence = sprite.frameSequence;
            this.frameSet = sprite.frameSet;
        }
    }

    /**
     * Создаёт спрайт на основе переданного Изображения Image.
     */
    public Sprite(Image image) {
        if (image == null) {
            throw new NullPointerException(
                    "Sprite: аргумент frame равен нулевой ссылке.");
        }

        // Передача параметров слоя.
        this.width = image.getWidth();
        this.height = image.getHeight();

        // Передача параметров спрайта.
        this.collisionRectWidth = this.width;
        this.collisionRectHeight = this.height;
        this.transformedCollisionRectWidth = this.width;
        this.transformedCollisionRectHeight = this.height;

        // Передача параметров используемых в классе спрайта.
        this.frameSetFrameWidth = this.width;
        this.frameSetFrameHeight = this.height;
        this.frameSetFramesCount = 1;
        this.frameSetFramesPerRow = this.frameSetFramesCount;
        // A single frame needs a one-element sequence. Its only entry stays 0 from array
        // initialisation.
        this.frameSequence = this.frameSequenceDefault = new int[this.frameSetFramesCount];
        this.frameSet = image;
    }

    /**
     * Создаёт спрайт на основе переданной спрайт-ленты image, содержащей несколько фреймов одинакового размера.
     */
    public Sprite(Image image, int frameWidth, int frameHeight) {
        if (image == null) {
            throw new NullPointerException(
                    "Sprite: аргумент frameSet равен нулевой ссылке.");
        }

        // Frame sizes are limited to 1..MAX_SIZE. A size of zero is rejected here, before it could
        // be used as the divisor in the remainder checks below.
        if ((frameWidth < 1) || (frameWidth > MAX_SIZE)) {
            throw new IllegalArgumentException(
                    "Sprite: аргумент frameWidth не может быть меньше 1 или больше 32767.");
        }

        if ((frameHeight < 1) || (frameHeight > MAX_SIZE)) {
            throw new IllegalArgumentException(
                    "Sprite: аргумент frameHeight не может быть меньше 1 или больше 32767.");
        }

        int frameSetWidth = image.getWidth();

        // The image must split into whole frames. For example, a 64x32 image with 16x16 frames
        // passes, but 15-wide frames do not.
        if ((frameSetWidth % frameWidth) != 0) {
            throw new IllegalArgumentException(
                    "Sprite: размеры кадров оба должны быть делителями размеров набора кадров.");
        }

        int frameSetHeight = image.getHeight();

        if ((frameSetHeight % frameHeight) != 0) {
            throw new IllegalArgumentException(
                    "Sprite: размеры кадров оба должны быть делителями размеров набора кадров.");
        }

        // Передача параметров слоя.
        this.width = frameWidth;
        this.height = frameHeight;

        // Передача параметров спрайта.
        this.collisionRectWidth = frameWidth;
        this.collisionRectHeight = frameHeight;
        this.transformedCollisionRectWidth = frameWidth;
        this.transformedCollisionRectHeight = frameHeight;

        // Передача параметров используемых в классе спрайта.
        this.frameSetFrameWidth = frameWidth;
        this.frameSetFrameHeight = frameHeight;

        int framesPerRow = frameSetWidth / frameWidth;

        // Frames are numbered row by row across the image. A 64x32 image with 16x16 frames gives 4
        // per row and 8 in total, numbered 0..7.
        int framesCount = framesPerRow * (frameSetHeight / frameHeight);

        this.frameSetFramesCount = framesCount;
        this.frameSetFramesPerRow = framesPerRow;
        this.frameSequence = this.frameSequenceDefault = new int[framesCount];
        this.frameSet = image;

        // The loop stops at i == 1 because element 0 is already 0. The default sequence is
        // 0,1,..,count-1, and frameSequence starts out as this same array.
        for (int i = framesCount; i-- > 1;) {
            this.frameSequence[i] = i;
        }
    }

    //-- Методы многоэтапной анимации --

    /**
     * Сдвигает следующий фрейм для отображения.
     */
    public void nextFrame() {
        synchronized(monitor) {
            // This wraps to the first entry after the last one. With a length of 4, index 3 goes
            // to 0.
            frameIndex = ((frameIndex + 1) % frameSequence.length);
        }
    }

    /**
     * Сдвигает предыдущий фрейм для отображения.
     * Эта функция использует длину последовательности фреймов, поэтому гарантируется корректное месторасположение.
     */
    public void prevFrame() {
        synchronized(monitor) {
            int frameSequenceLength = frameSequence.length;

            // Adding the length before subtracting keeps the operand non-negative, so the
            // remainder cannot come out negative. With a length of 4, index 0 goes to (0+4-1)%4 =
            // 3.
            frameIndex = ((frameIndex + frameSequenceLength - 1) % frameSequenceLength);
        }
    }

    /**
     * Задаёт относительно левого верхнего угла нулевого фрейма координату опорной точки.
     * Эта точка используется функцией setRefPixelPosition() для задания положения спрайта и трансформации
     * спрайта методом setTransform().
     */
    public void defineReferencePixel(int referencePixelX, int referencePixelY) {
        // Only the stored point changes. left and top stay as they are, so the sprite does not
        // move on screen, but the value reported by getRefPixelX/Y changes.
        synchronized(monitor) {
            referencePointX = referencePixelX;
            referencePointY = referencePixelY;
        }
    }

    /**
     * Задаёт относительно левого верхнего угла нулевого фрейма позицию левого верхнего угла прямоугольника для
     * проверки на столкновение.
     * Этот прямоугольник используется методом collidesWith() для обнаружения и выполнения проверки на столкновение.
     */
    public void defineCollisionRectangle(int x, int y, int width, int height) {
        // A zero width or height is accepted. Such a rectangle never intersects anything in
        // isRectIntersection, so the sprite never collides.
        if (width < 0) {
            throw new IllegalArgumentException(
                    "Sprite.defineCollisionRectangle: аргумент width не может быть отрицательным.");
        }

        if (height < 0) {
            throw new IllegalArgumentException(
                    "Sprite.defineCollisionRectangle: аргумент height не может быть отрицательным.");
        }

        synchronized(monitor) {
            collisionRectLeft = x;
            collisionRectTop = y;
            collisionRectWidth = width;
            collisionRectHeight = height;
            // The transformed copy must be recomputed with the current transformation, because
            // every collision test reads only the transformed fields.
            computeTransformedBounds(transformation);
        }
    }

    /**
     * Задаёт точное положение опорной точки на экране.
     */
    public void setRefPixelPosition(int x, int y) {
        synchronized(monitor) {
            int transformation = this.transformation;

            // The reference point is given in screen coordinates, so the layer's top-left corner
            // is that point minus the transformed offset inside the frame.
            this.left = x - getTransformedReferencePointX(transformation);
            this.top = y - getTransformedReferencePointY(transformation);
        }
    }

    /**
     * Точным путём устанавливает значение трансформации спрайта.
     */
    public void setTransform(int transformation) {
        // Only values 0..7 pass. Any bit above the low three is rejected before any state is
        // touched.
        if ((transformation & ~0x07) != 0) {
            throw new IllegalArgumentException("Sprite.setTransform: аргумент " +
                    "transform имеет недопустимое значение.");
        }

        synchronized(monitor) {
            int oldTransformation = this.transformation;

            if (transformation != oldTransformation) {
                // left and top are shifted by the difference between the old and new reference
                // offsets, so the reference pixel stays on the same screen point during a flip or
                // rotation.
                this.left += getTransformedReferencePointX(oldTransformation) -
                        getTransformedReferencePointX(transformation);
                this.top += getTransformedReferencePointY(oldTransformation) -
                        getTransformedReferencePointY(transformation);
                // computeTransformedBounds takes the new value as an argument. It can therefore
                // run before this.transformation is assigned, and both run inside the same lock.
                computeTransformedBounds(transformation);
                // The transformation is stored last, after the position and bounds that depend on
                // it have been updated.
                this.transformation = transformation;
            }
        }
    }

    /**
     * Изменяет Изображение Image спрайта, размер фрейма и текущий фрейм.
     */
    public void setImage(Image image, int frameWidth, int frameHeight) {
        if (image == null) {
            throw new NullPointerException("Sprite.setImage: аргумент frameSet " +
                    "равен нулевой ссылке.");
        }

        if ((frameWidth < 1) || (frameWidth > MAX_SIZE)) {
            throw new IllegalArgumentException(
                    "Sprite.setImage: аргумент frameWidth " +
                            "не может быть меньше 1 или больше 32767.");
        }

        if ((frameHeight < 1) || (frameHeight > MAX_SIZE)) {
            throw new IllegalArgumentException(
                    "Sprite.setImage: аргумент frameHeight " +
                            "не может быть меньше 1 или больше 32767.");
        }

        int frameSetWidth = image.getWidth();

        if ((frameSetWidth % frameWidth) != 0) {
            throw new IllegalArgumentException("Sprite.setImage: размеры кадров " +
                    "оба должны быть делителями размеров набора кадров.");
        }

        int frameSetHeight = image.getHeight();

        if ((frameSetHeight % frameHeight) != 0) {
            throw new IllegalArgumentException("Sprite.setImage: размеры кадров " +
                    "оба должны быть делителями размеров набора кадров.");
        }

        int framesPerRow = frameSetWidth / frameWidth;
        int framesCount = framesPerRow * (frameSetHeight / frameHeight);

        int[] frameSequence;
        int i;

        synchronized(monitor) {
            // A change of frame size resets the collision rectangle to the whole frame. It also
            // keeps the reference pixel fixed on screen by recomputing left and top from its old
            // screen position.
            if ((frameWidth != frameSetFrameWidth) || (frameHeight != frameSetFrameHeight)) {
                int transformation = this.transformation;

                // The reference pixel's screen position must be captured while the old frame size
                // is still stored, because the transformed offset depends on frameSetFrameWidth
                // and frameSetFrameHeight.
                int referencePixelX = this.left + getTransformedReferencePointX(transformation);
                int referencePixelY = this.top + getTransformedReferencePointY(transformation);

                this.collisionRectLeft = 0;
                this.collisionRectTop = 0;
                this.collisionRectWidth = frameWidth;
                this.collisionRectHeight = frameHeight;
                this.transformedCollisionRectLeft = 0;
                this.transformedCollisionRectTop = 0;

                // Бит 4 трансформации меняет местами ширину и высоту.
                if ((transformation & 4) != 0) {
                    this.width = frameHeight;
                    this.transformedCollisionRectWidth = frameHeight;
                    this.height = frameWidth;
                    this.transformedCollisionRectHeight = frameWidth;
                } else {
                    this.width = frameWidth;
                    this.transformedCollisionRectWidth = frameWidth;
                    this.height = frameHeight;
                    this.transformedCollisionRectHeight = frameHeight;
                }

                this.frameSetFrameWidth = frameWidth;
                this.frameSetFrameHeight = frameHeight;

                // This runs after the new layer and frame sizes are set, so the offsets here use
                // the new frame size.
                this.left = referencePixelX - getTransformedReferencePointX(transformation);
                this.top = referencePixelY - getTransformedReferencePointY(transformation);
            }

            int lastFramesCount = this.frameSetFramesCount;

            this.frameSetFramesPerRow = framesPerRow;
            this.frameSetFramesCount = framesCount;

            // A new default sequence is built only when the frame count changes. With an equal
            // count, the existing default array is kept as it is.
            if (lastFramesCount != framesCount) {
                frameSequence = new int[framesCount];

                for (i = framesCount; i-- > 1;) {
                    frameSequence[i] = i;
                }
            } else {
                frameSequence = this.frameSequenceDefault;
            }

            // With fewer frames, any current sequence may refer to frames that no longer exist, so
            // the new default replaces it and the index returns to 0.
            if (framesCount < lastFramesCount) {
                this.frameIndex = 0;
                this.frameSequence = frameSequence;
            } else if ((framesCount > lastFramesCount) &&
                    (this.frameSequence == frameSequenceDefault)) {
                this.frameSequence = frameSequence;
            }

            this.frameSequenceDefault = frameSequence;
            this.frameSet = image;
        }
    }

    /**
     * Устанавливает последовательность фреймов спрайта; null восстанавливает последовательность по умолчанию.
     */
    public void setFrameSequence(int[] sequence) {
        int length;
        int[] frameSequence;

        // A null argument means "restore the default sequence". Unlike an empty array, it is not
        // an error.
        if (sequence == null) {
            frameSequence = null;
            length = 0;
        } else {
            length = sequence.length;

            if (length < 1) {
                throw new IllegalArgumentException(
                        "Sprite.setFrameSequence: аргумент sequence не может иметь " +
                                "длину меньше 1.");
            }

            // The caller's array is copied outside the lock, so later changes by the caller cannot
            // affect the sprite.
            frameSequence = new int[length];
            Array.copy(sequence, 0, frameSequence, 0, length);
        }

        boolean arrayIndexOutOfBoundsException = false;

        synchronized(monitor) {
            if (frameSequence != null) {
                // Entries are checked against the frame count under the same lock that guards it,
                // so a concurrent setImage cannot change the limit during the check.
                int i = length;
                int frameSetFramesCount = this.frameSetFramesCount;

                while (i-- > 0) {
                    int frameNumber = frameSequence[i];

                    if ((frameNumber < 0) || (frameNumber >= frameSetFramesCount)) {
                        arrayIndexOutOfBoundsException = true;
                        break;
                    }
                }
            } else {
                frameSequence = this.frameSequenceDefault;
            }

            // On a bad entry nothing is assigned, so the sprite keeps its previous sequence and
            // frame index.
            if (!arrayIndexOutOfBoundsException) {
                this.frameIndex = 0;
                this.frameSequence = frameSequence;
            }
        }

        // The exception is thrown only after the lock has been released.
        if (arrayIndexOutOfBoundsException) {
            throw new ArrayIndexOutOfBoundsException(
                    "Sprite.setFrameSequence: один из элементов аргумента sequence " +
                            "выходит из диапазона.");
        }
    }

    /**
     * Устанавливает текущий фрейм согласно последовательности фреймов спрайта.
     */
    public void setFrame(int sequenceIndex) {
        boolean indexOutOfRangeException = false;

        synchronized(monitor) {
            // The index refers to a position in the sequence, not to a raw frame number. Valid
            // values are 0..length-1.
            if ((sequenceIndex >= 0) && (sequenceIndex < frameSequence.length)) {
                this.frameIndex = sequenceIndex;
            } else {
                indexOutOfRangeException = true;
            }
        }

        if (indexOutOfRangeException) {
            throw new IndexOutOfBoundsException(
                    "Sprite.setFrame: аргумент frameIndex выходит из диапазона.");
        }
    }

    /**
     * Определяет положение опорной точки спрайта в системе координат формы.
     */
    public int getRefPixelX() {
        synchronized(monitor) {
            // The result is the screen position of the reference pixel: the top-left corner plus
            // the offset under the current transformation.
            return this.left + getTransformedReferencePointX(this.transformation);
        }
    }

    /**
     * Определяет положение опорной точки спрайта в системе координат формы.
     */
    public int getRefPixelY() {
        synchronized(monitor) {
            return this.top + getTransformedReferencePointY(this.transformation);
        }
    }

    /**
     * Получает общее количество фреймов в наборе кадров frameSet,
     * не зависимо от фактического их использования.
     */
    public int getRawFrameCount() {
        // This counts every frame in the image, including frames the current sequence never uses.
        return frameSetFramesCount;
    }

    /**
     * Получает длину последовательности фреймов установленной методом setFrameSequence().
     */
    public int getFrameSequenceLength() {
        return frameSequence.length;
    }

    /**
     * Отображает спрайт в данный момент времени.
     */
    public final void paint(Graphics render) {
        if (render == null) {
            throw new NullPointerException("Sprite.paint: аргумент render равен " +
                    "нулевой ссылке.");
        }

        // An invisible sprite draws nothing. The null check above still applies to it.
        if (!visibility) {
            return;
        }

        int frameSetFrameWidth, frameSetFrameHeight, frameSetFramesPerRow;
        int transformation;
        int frameNumber;
        int left, top;
        Image image;

        // Every field used for drawing is copied under the lock, so the drawRegion call outside it
        // sees one consistent frame, position and transformation.
        synchronized(monitor) {
            left = this.left;
            top = this.top;
            frameNumber = frameSequence[frameIndex];
            transformation = this.transformation;
            frameSetFrameWidth = this.frameSetFrameWidth;
            frameSetFrameHeight = this.frameSetFrameHeight;
            frameSetFramesPerRow = this.frameSetFramesPerRow;
            image = frameSet;
        }

        // A frame number maps to a cell in the image, row by row. For example, with 4 per row and
        // 16x16 frames, frame 6 is at column 2, row 1, that is (32, 16).
        int regionLeft = (frameNumber % frameSetFramesPerRow) * frameSetFrameWidth;
        int regionTop = (frameNumber / frameSetFramesPerRow) * frameSetFrameHeight;

        // drawRegion applies the transformation itself. Anchor 0 places the transformed region's
        // top-left corner at left, top, which matches the layer bounds.
        render.drawRegion(image, regionLeft, regionTop,
                frameSetFrameWidth, frameSetFrameHeight, transformation,
                left, top, 0);
    }

    /**
     * Проверяет на столкновение текущий спрайт и спрайт Sprite.
     */
    public final boolean collidesWith(Sprite sprite, boolean shouldCheckPixels) {
        if (sprite == null) {
            throw new NullPointerException("Sprite.collidesWith: аргумент sprite " +
                    "равен нулевой ссылке.");
        }

        // Invisible sprites never collide. This check is made before any lock is taken.
        if (!visibility || !sprite.visibility) {
            return false;
        }

        // Both monitors are held, so neither sprite can move, change frame or change
        // transformation during the test. They are taken in the same order whichever sprite tests
        // the other, so two threads testing one pair in opposite order never wait on each other.
        boolean thisFirst = System.identityHashCode(monitor) <= System.identityHashCode(sprite.monitor);

        synchronized(thisFirst ? monitor : sprite.monitor) {
            synchronized(thisFirst ? sprite.monitor : monitor) {
                // Определение ограничивающих квадратов спрайтов.
                int thisLeft = this.left;
                int thisTop = this.top;
                int thisRight = thisLeft + this.width;
                int thisBottom = thisTop + this.height;

                int thisCollisionRectLeft = thisLeft + this.transformedCollisionRectLeft;
                int thisCollisionRectTop = thisTop + this.transformedCollisionRectTop;
                int thisCollisionRectRight = thisCollisionRectLeft + this.transformedCollisionRectWidth;
                int thisCollisionRectBottom = thisCollisionRectTop + this.transformedCollisionRectHeight;

                int spriteLeft = sprite.left;
                int spriteTop = sprite.top;
                int spriteRight = spriteLeft + sprite.width;
                int spriteBottom = spriteTop + sprite.height;

                int spriteCollisionRectLeft = spriteLeft + sprite.transformedCollisionRectLeft;
                int spriteCollisionRectTop = spriteTop + sprite.transformedCollisionRectTop;
                int spriteCollisionRectRight = spriteCollisionRectLeft + sprite.transformedCollisionRectWidth;
                int spriteCollisionRectBottom = spriteCollisionRectTop + sprite.transformedCollisionRectHeight;

                // Определение возможности столкновения по квадратам коллизий спрайтов.
                if (!isRectIntersection(thisCollisionRectLeft, thisCollisionRectTop,
                        thisCollisionRectRight, thisCollisionRectBottom,
                        spriteCollisionRectLeft, spriteCollisionRectTop,
                        spriteCollisionRectRight, spriteCollisionRectBottom)) {
                    return false;
                }

                // Если проверка на столкновение на уровне пикселей не требуется,
                // то пересечения квадратов коллизий достаточно для положительного результата.
                if (!shouldCheckPixels) {
                    return true;
                }

                // Нахождение границ квадратов пересечения спрайтов.
                int intersectLeft = Math.max(thisLeft, thisCollisionRectLeft);
                int intersectTop = Math.max(thisTop, thisCollisionRectTop);
                int intersectRight = Math.min(thisRight, thisCollisionRectRight);
                int intersectBottom = Math.min(thisBottom, thisCollisionRectBottom);

                intersectLeft = Math.max(intersectLeft, spriteCollisionRectLeft);
                intersectTop = Math.max(intersectTop, spriteCollisionRectTop);
                intersectRight = Math.min(intersectRight, spriteCollisionRectRight);
                intersectBottom = Math.min(intersectBottom, spriteCollisionRectBottom);

                intersectLeft = Math.max(intersectLeft, spriteLeft);
                intersectTop = Math.max(intersectTop, spriteTop);
                intersectRight = Math.min(intersectRight, spriteRight);
                intersectBottom = Math.min(intersectBottom, spriteBottom);

                // Определение возможности столкновения квадратов пересечения спрайтов.
                int intersectWidth = intersectRight - intersectLeft;
                int intersectHeight = intersectBottom - intersectTop;

                // The rectangles can intersect while their clipped parts do not, for example when
                // the collision rectangle lies outside the frame.
                if ((intersectWidth <= 0) || (intersectHeight <= 0)) {
                    return false;
                }

                // Точки начала фреймов спрайтов в массивах пикселей (frameSet).
                int displacementX1 = getFrameSetLeft(intersectLeft, intersectTop, intersectRight, intersectBottom);
                int displacementY1 = getFrameSetTop(intersectLeft, intersectTop, intersectRight, intersectBottom);

                int displacementX2 = sprite.getFrameSetLeft(intersectLeft, intersectTop, intersectRight, intersectBottom);
                int displacementY2 = sprite.getFrameSetTop(intersectLeft, intersectTop, intersectRight, intersectBottom);

                // Определение коллизии по массивам пикселей спрайтов, с учётом их трансформаций.
                return isPixelCollision(intersectWidth, intersectHeight,
                        this.frameSet, displacementX1, displacementY1, this.transformation,
                        sprite.frameSet, displacementX2, displacementY2, sprite.transformation);
            }
        }
    }

    /**
     * Проверяет на столкновение текущий спрайт и карту тайлов TiledLayer.
     */
    public final boolean collidesWith(TiledLayer tiles, boolean shouldCheckPixels) {
        if (tiles == null) {
            throw new NullPointerException("Sprite.collidesWith: аргумент tiles " +
                    "равен нулевой ссылке.");
        }

        // Only the layer bounds of the tiled layer are used here. Its own collision area is the
        // whole layer.
        if (!visibility || !tiles.visibility) {
            return false;
        }

        synchronized(monitor) {
            synchronized(tiles.monitor) {
                // Определение ограничивающих квадратов спрайта и карты тайлов.
                int spriteLeft = this.left;
                int spriteTop = this.top;
                int spriteRight = spriteLeft + this.width;
                int spriteBottom = spriteTop + this.height;

                int spriteCollisionRectLeft = spriteLeft + this.transformedCollisionRectLeft;
                int spriteCollisionRectTop = spriteTop + this.transformedCollisionRectTop;
                int spriteCollisionRectRight = spriteCollisionRectLeft + this.transformedCollisionRectWidth;
                int spriteCollisionRectBottom = spriteCollisionRectTop + this.transformedCollisionRectHeight;

                int tiledLayerLeft = tiles.left;
                int tiledLayerTop = tiles.top;
                int tiledLayerRight = tiledLayerLeft + tiles.width;
                int tiledLayerBottom = tiledLayerTop + tiles.height;

                // Определение возможности столкновения по квадратам коллизий спрайта и карты тайлов.
                if (!isRectIntersection(spriteCollisionRectLeft, spriteCollisionRectTop,
                        spriteCollisionRectRight, spriteCollisionRectBottom,
                        tiledLayerLeft, tiledLayerTop,
                        tiledLayerRight, tiledLayerBottom)) {
                    return false;
                }

                // Нахождение границ квадратов пересечения спрайта и карты тайлов.
                int intersectLeft = Math.max(spriteLeft, spriteCollisionRectLeft);
                int intersectTop = Math.max(spriteTop, spriteCollisionRectTop);
                int intersectRight = Math.min(spriteRight, spriteCollisionRectRight);
                int intersectBottom = Math.min(spriteBottom, spriteCollisionRectBottom);

                intersectLeft = Math.max(intersectLeft, tiledLayerLeft);
                intersectTop = Math.max(intersectTop, tiledLayerTop);
                intersectRight = Math.min(intersectRight, tiledLayerRight);
                intersectBottom = Math.min(intersectBottom, tiledLayerBottom);

                // Определение возможности столкновения квадратов пересечения спрайта и карты тайлов.
                int intersectWidth = intersectRight - intersectLeft;
                int intersectHeight = intersectBottom - intersectTop;

                if ((intersectWidth <= 0) || (intersectHeight <= 0)) {
                    return false;
                }

                // Диапазон ячеек карты тайлов, попадающих в пересечение.
                int cellColumn, cellRow;
                int beginColumn, beginRow;
                int endColumn, endRow;

                int cellWidth = tiles.tileSetCellWidth;
                int cellHeight = tiles.tileSetCellHeight;

                // Division by the cell size gives the cells covered by the intersection. The right
                // and bottom edges are exclusive, hence the -1. For example, with an offset span
                // of 0..32 and 16-wide cells, columns 0..1 are covered.
                beginColumn = (intersectLeft - tiledLayerLeft) / cellWidth;
                beginRow = (intersectTop - tiledLayerTop) / cellHeight;

                endColumn = (intersectRight - tiledLayerLeft - 1) / cellWidth;
                endRow = (intersectBottom - tiledLayerTop - 1) / cellHeight;

                // Определение коллизии только квадратов коллизии спрайта и ячеек квадратика пересечения
                // данного слоя tiles.
                if (!shouldCheckPixels) {
                    // Without the pixel test, any non-empty cell in the range counts as a hit.
                    // Index 0 means an empty cell.
                    for (cellRow = beginRow; cellRow <= endRow; ++cellRow) {
                        for (cellColumn = beginColumn; cellColumn <= endColumn; ++cellColumn) {
                            if (tiles.getTileIndex(cellColumn, cellRow) != 0) {
                                return true;
                            }
                        }
                    }

                    return false;
                }

                // Определение коллизии всех пикселей пересёкшихся квадратов коллизии спрайта и слоя tiles.

                // Ячеек по оси X набора тайлов.
                int cellsPerRow = tiles.tileSetCellsPerRow;

                // Трансформация спрайта.
                int transformation = this.transformation;

                // Изображение набора фреймов Frame Set Image спрайта.
                Image spriteFrameSetImage = this.frameSet;

                // Изображение набора тайлов Tile Set Image.
                Image tileSetImage = tiles.tileSet;

                // Сопоставление каждого видимого тайла с текущим фреймом спрайта в квадратике пересечения.
                for (cellRow = beginRow; cellRow <= endRow; ++cellRow) {
                    for (cellColumn = beginColumn; cellColumn <= endColumn; ++cellColumn) {
                        // Получение индекса текущей ячейки данной карты тайлов.
                        int index = tiles.getTileIndex(cellColumn, cellRow);

                        // Если он не нулевой, то сопоставление пикселей.
                        if (index != 0) {
                            // Tile indices start at 1, and 0 is reserved for an empty cell.
                            // Subtracting 1 gives the position in the tile image, read row by row.
                            --index;

                            // Точка начала тайла в наборе тайлов Tile Set Image (кадре).
                            int tileSetLeft = (index % cellsPerRow) * cellWidth;
                            int tileSetTop = (index / cellsPerRow) * cellHeight;

                            // Рассчет ограничивающих тайл квадратов.
                            // Начальная точка левого верхнего угла ячейки текущего тайла (кадра).
                            int intersectCellLeft = tiledLayerLeft + (cellColumn * cellWidth);
                            int intersectCellTop = tiledLayerTop + (cellRow * cellHeight);

                            // Each cell is clipped to the intersection on all four sides. A cut on
                            // the left or top also moves the source point in the tile image, but a
                            // cut on the right or bottom only shrinks the size.
                            int intersectCellWidth = cellWidth;
                            int intersectCellHeight = cellHeight;

                            // Левая сторона квадратика пересеченной ячейки слоя tiles.
                            int displacement = intersectLeft - intersectCellLeft;

                            // Если она выходит за левую сторону квадратика пересечения, то сдвигаемся.
                            if (displacement > 0) {
                                tileSetLeft += displacement;
                                intersectCellLeft += displacement;
                                intersectCellWidth -= displacement;
                            }

                            // Если правая сторона квадратика пересеченной ячейки слоя tiles
                            // выходит за правую сторону квадратика пересечения, то сдвигаемся.
                            displacement = (intersectCellLeft + intersectCellWidth) - intersectRight;

                            if (displacement > 0) {
                                intersectCellWidth -= displacement;
                            }

                            // Верхняя сторона квадратика пересеченной ячейки.
                            displacement = intersectTop - intersectCellTop;

                            if (displacement > 0) {
                                tileSetTop += displacement;
                                intersectCellTop += displacement;
                                intersectCellHeight -= displacement;
                            }

                            // Если нижняя сторона квадратика пересеченной ячейки выходит за квадрат пересечения,
                            // то сдвигаемся.
                            displacement = (intersectCellTop + intersectCellHeight) - intersectBottom;

                            if (displacement > 0) {
                                intersectCellHeight -= displacement;
                            }

                            int intersectCellRight = intersectCellLeft + intersectCellWidth;
                            int intersectCellBottom = intersectCellTop + intersectCellHeight;

                            // Точка начала области фрейма спрайта в наборе фреймов.
                            int displacementX1 = getFrameSetLeft(intersectCellLeft, intersectCellTop,
                                    intersectCellRight, intersectCellBottom);
                            int displacementY1 = getFrameSetTop(intersectCellLeft, intersectCellTop,
                                    intersectCellRight, intersectCellBottom);

                            if (isPixelCollision(intersectCellWidth, intersectCellHeight,
                                    spriteFrameSetImage, displacementX1, displacementY1, transformation,
                                    tileSetImage, tileSetLeft, tileSetTop, TRANS_NONE)) {
                                return true;
                            }
                        }
                    }
                }

                return false;
            }
        }
    }

    /**
     * Проверяет на столкновение текущий спрайт и изображение Image.
     */
    public final boolean collidesWith(Image image, int x, int y, boolean shouldCheckPixels) {
        if (image == null) {
            throw new NullPointerException("Sprite.collidesWith: аргумент image " +
                    "равен нулевой ссылке.");
        }

        // Only the sprite's visibility matters. The image has no visibility of its own.
        if (!visibility) {
            return false;
        }

        synchronized(monitor) {
            // Определение ограничивающих квадратов спрайта и изображения.
            int thisLeft = this.left;
            int thisTop = this.top;
            int thisRight = thisLeft + this.width;
            int thisBottom = thisTop + this.height;

            int thisCollisionRectLeft = thisLeft + this.transformedCollisionRectLeft;
            int thisCollisionRectTop = thisTop + this.transformedCollisionRectTop;
            int thisCollisionRectRight = thisCollisionRectLeft + this.transformedCollisionRectWidth;
            int thisCollisionRectBottom = thisCollisionRectTop + this.transformedCollisionRectHeight;

            int imageLeft = x;
            int imageTop = y;
            // The image is placed with its top-left corner at x, y, and its full size is used as
            // its collision area.
            int imageRight = imageLeft + image.getWidth();
            int imageBottom = imageTop + image.getHeight();

            // Определение возможности столкновения спрайта Sprite и изображения Image.
            if (!isRectIntersection(thisCollisionRectLeft, thisCollisionRectTop,
                    thisCollisionRectRight, thisCollisionRectBottom,
                    imageLeft, imageTop,
                    imageRight, imageBottom)) {
                return false;
            }

            // Если проверка на столкновение спрайта и изображения на уровне пикселей не требуется,
            // то пересечения квадратов изображения и спрайта достаточно для положительного результата.
            if (!shouldCheckPixels) {
                return true;
            }

            // Нахождение границ квадратов пересечения.
            int intersectLeft = Math.max(thisLeft, thisCollisionRectLeft);
            int intersectTop = Math.max(thisTop, thisCollisionRectTop);
            int intersectRight = Math.min(thisRight, thisCollisionRectRight);
            int intersectBottom = Math.min(thisBottom, thisCollisionRectBottom);

            intersectLeft = Math.max(intersectLeft, imageLeft);
            intersectTop = Math.max(intersectTop, imageTop);
            intersectRight = Math.min(intersectRight, imageRight);
            intersectBottom = Math.min(intersectBottom, imageBottom);

            // Проверка наличия пересечения по размерам.
            int intersectWidth = intersectRight - intersectLeft;
            int intersectHeight = intersectBottom - intersectTop;

            if ((intersectWidth <= 0) || (intersectHeight <= 0)) {
                return false;
            }

            // Проверка коллизий на уровне пикселей.
            int displacementX1 = getFrameSetLeft(intersectLeft, intersectTop, intersectRight, intersectBottom);
            int displacementY1 = getFrameSetTop(intersectLeft, intersectTop, intersectRight, intersectBottom);
            // The image is untransformed, so its source point is simply the intersection's offset
            // from x, y.
            int displacementX2 = intersectLeft - x;
            int displacementY2 = intersectTop - y;

            return
                    isPixelCollision(intersectWidth, intersectHeight,
                            this.frameSet, displacementX1, displacementY1, this.transformation,
                            image, displacementX2, displacementY2, TRANS_NONE);
        }
    }

    /**
     * Получает индекс текущего фрейма.
     */
    public final int getFrame() {
        // This returns the position in the sequence, not the raw frame number stored at that
        // position.
        return frameIndex;
    }

    /**
     * Обновляет размеры и трансформированные параметры коллизии спрайта.
     */
    private void computeTransformedBounds(int transformation) {
        // For each transformation this sets the layer size, which is swapped for the 90 and 270
        // cases, and maps the collision rectangle into the transformed frame. A value outside 0..7
        // changes nothing, but setTransform already rejects such values.
        switch (transformation) {
            case Sprite.TRANS_NONE:
                width = frameSetFrameWidth;
                height = frameSetFrameHeight;
                transformedCollisionRectLeft = collisionRectLeft;
                transformedCollisionRectTop = collisionRectTop;
                transformedCollisionRectWidth = collisionRectWidth;
                transformedCollisionRectHeight = collisionRectHeight;
                break;

            case Sprite.TRANS_ROT90:
                width = frameSetFrameHeight;
                height = frameSetFrameWidth;
                // For a 90-degree turn the new left edge is measured from the far side of the old
                // vertical extent. For example, with frame height 20, rect top 2 and rect height
                // 5, the new left is 13.
                transformedCollisionRectLeft = frameSetFrameHeight - collisionRectHeight - collisionRectTop;
                transformedCollisionRectTop = collisionRectLeft;
                transformedCollisionRectWidth = collisionRectHeight;
                transformedCollisionRectHeight = collisionRectWidth;
                break;

            case Sprite.TRANS_ROT180:
                width = frameSetFrameWidth;
                height = frameSetFrameHeight;
                // A half turn reflects the rectangle across both axes. For example, with frame
                // width 20, rect left 2 and rect width 5, the new left is 13.
                transformedCollisionRectLeft = frameSetFrameWidth - collisionRectWidth - collisionRectLeft;
                transformedCollisionRectTop = frameSetFrameHeight - collisionRectHeight - collisionRectTop;
                transformedCollisionRectWidth = collisionRectWidth;
                transformedCollisionRectHeight = collisionRectHeight;
                break;

            case Sprite.TRANS_ROT270:
                width = frameSetFrameHeight;
                height = frameSetFrameWidth;
                transformedCollisionRectLeft = collisionRectTop;
                transformedCollisionRectTop = frameSetFrameWidth - collisionRectWidth - collisionRectLeft;
                transformedCollisionRectWidth = collisionRectHeight;
                transformedCollisionRectHeight = collisionRectWidth;
                break;

            case Sprite.TRANS_MIRROR:
                width = frameSetFrameWidth;
                height = frameSetFrameHeight;
                transformedCollisionRectLeft = frameSetFrameWidth - collisionRectWidth - collisionRectLeft;
                transformedCollisionRectTop = collisionRectTop;
                transformedCollisionRectWidth = collisionRectWidth;
                transformedCollisionRectHeight = collisionRectHeight;
                break;

            case Sprite.TRANS_MIRROR_ROT90:
                width = frameSetFrameHeight;
                height = frameSetFrameWidth;
                transformedCollisionRectLeft = frameSetFrameHeight - collisionRectHeight - collisionRectTop;
                transformedCollisionRectTop = frameSetFrameWidth - collisionRectWidth - collisionRectLeft;
                transformedCollisionRectWidth = collisionRectHeight;
                transformedCollisionRectHeight = collisionRectWidth;
                break;

            case Sprite.TRANS_MIRROR_ROT180:
                width = frameSetFrameWidth;
                height = frameSetFrameHeight;
                transformedCollisionRectLeft = collisionRectLeft;
                transformedCollisionRectTop = frameSetFrameHeight - collisionRectHeight - collisionRectTop;
                transformedCollisionRectWidth = collisionRectWidth;
                transformedCollisionRectHeight = collisionRectHeight;
                break;

            case Sprite.TRANS_MIRROR_ROT270:
                width = frameSetFrameHeight;
                height = frameSetFrameWidth;
                // A pure axis swap transposes the rectangle: left and top trade places, and so do
                // width and height.
                transformedCollisionRectLeft = collisionRectTop;
                transformedCollisionRectTop = collisionRectLeft;
                transformedCollisionRectWidth = collisionRectHeight;
                transformedCollisionRectHeight = collisionRectWidth;
                break;
        }
    }

    /**
     * Получает координату по оси X трансформированной опорной точки.
     */
    private int getTransformedReferencePointX(int transformation) {
        switch (transformation) {
            case Sprite.TRANS_MIRROR:
            case Sprite.TRANS_ROT180:
                // Pixel positions reflect with a -1 because a pixel at x maps to width-1-x. For
                // example, with width 16, reference x 0 becomes 15. Rectangles are reflected
                // without the -1.
                return (frameSetFrameWidth - referencePointX - 1);

            case Sprite.TRANS_MIRROR_ROT270:
            case Sprite.TRANS_ROT270:
                // Under an axis swap the X offset comes from the original Y, reflected where the
                // transformation also flips.
                return referencePointY;

            case Sprite.TRANS_ROT90:
            case Sprite.TRANS_MIRROR_ROT90:
                return (frameSetFrameHeight - referencePointY - 1);

            case Sprite.TRANS_NONE:
            case Sprite.TRANS_MIRROR_ROT180:
            default:
                return referencePointX;
        }
    }

    /**
     * Получает координату по оси Y трансформированной опорной точки.
     */
    private int getTransformedReferencePointY(int transformation) {
        switch (transformation) {
            case Sprite.TRANS_ROT90:
            case Sprite.TRANS_MIRROR_ROT270:
                return referencePointX;

            case Sprite.TRANS_MIRROR_ROT90:
            case Sprite.TRANS_ROT270:
                return (frameSetFrameWidth - referencePointX - 1);

            case Sprite.TRANS_ROT180:
            case Sprite.TRANS_MIRROR_ROT180:
                return (frameSetFrameHeight - referencePointY - 1);

            case Sprite.TRANS_NONE:
            case Sprite.TRANS_MIRROR:
            default:
                return referencePointY;
        }
    }

    /**
     * Извлекает координату левой стороны фрейма от левого верхнего угла набора фреймов Frame Set Image.
     */
    private int getFrameSetLeft(int intersectLeft, int intersectTop, int intersectRight, int intersectBottom) {
        int startPointX;

        // This maps the screen intersection back to an X offset in the untransformed frame. For
        // example, under TRANS_MIRROR with left=10, width=16 and intersectRight=20, the frame is
        // read from x=6, since the right edge of the area is 6 in from the mirrored right side.
        switch (transformation) {
            case Sprite.TRANS_MIRROR:
            case Sprite.TRANS_ROT180:
                startPointX = left + width - intersectRight;
                break;

            case Sprite.TRANS_MIRROR_ROT270:
            case Sprite.TRANS_ROT90:
                // Under the swapping cases, source X is measured along the screen Y axis.
                startPointX = intersectTop - top;
                break;

            case Sprite.TRANS_ROT270:
            case Sprite.TRANS_MIRROR_ROT90:
                startPointX = top + height - intersectBottom;
                break;

            case Sprite.TRANS_NONE:
            case Sprite.TRANS_MIRROR_ROT180:
            default:
                startPointX = intersectLeft - left;
        }

        // The current frame's cell column is added so the offset points into the whole frame
        // image. frameSequence and frameIndex are read without their own lock, so callers hold the
        // monitor.
        return startPointX + (frameSequence[frameIndex] % frameSetFramesPerRow) * frameSetFrameWidth;
    }

    /**
     * Извлекает координату верхней стороны фрейма от левого верхнего угла набора фреймов Frame Set Image.
     */
    private int getFrameSetTop(int intersectLeft, int intersectTop, int intersectRight, int intersectBottom) {
        int startPointY;

        // This follows the same mapping as getFrameSetLeft, for the Y axis. Under axis swaps,
        // source Y is measured along the screen X axis.
        switch (transformation) {
            case Sprite.TRANS_MIRROR_ROT270:
            case Sprite.TRANS_ROT270:
                startPointY = intersectLeft - left;
                break;

            case Sprite.TRANS_ROT90:
            case Sprite.TRANS_MIRROR_ROT90:
                startPointY = left + width - intersectRight;
                break;

            case Sprite.TRANS_ROT180:
            case Sprite.TRANS_MIRROR_ROT180:
                startPointY = top + height - intersectBottom;
                break;

            case Sprite.TRANS_NONE:
            case Sprite.TRANS_MIRROR:
            default:
                startPointY = intersectTop - top;
        }

        // The current frame's cell row is added to give a Y offset in the whole frame image.
        return startPointY + (frameSequence[frameIndex] / frameSetFramesPerRow) * frameSetFrameHeight;
    }
}
