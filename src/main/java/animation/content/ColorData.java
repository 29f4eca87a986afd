/*
 * An immutable ARGB colour; ColorAnimation builds a new one for each blended value.
 */
package animation.content;

/**
 * A colour value of an animation, as one ARGB int.
 */
public class ColorData {
    private final int color;

    public ColorData(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
