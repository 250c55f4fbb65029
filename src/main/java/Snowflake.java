/**
 * Holds a short X/Y position; the constructor ignores its canvas argument.
 */
final class Snowflake {
    short posX;
    
    short posY;

    Snowflake(SnowGameCanvas canvas) {
    }
}
