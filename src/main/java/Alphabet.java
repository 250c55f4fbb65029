/**
 * Holds the letters A, B and C; the canvas argument isn't stored.
 */
final class Alphabet
{
    char[] letters;
    long stamp;
    byte flag;
    
    Alphabet(final SnowGameCanvas snowGameCanvas) {
        this.letters = new char[] { 'A', 'B', 'C' };
    }
}
