/**
 * Plain holder for a rectangle's left, top, width, height and type.
 */
final class Rect {
    int left;
    int top;
    int width;
    int height;
    int type;

    Rect(SnowGameCanvas stage) {
    }
}
