/**
 * Fields describing one sprite; the class has no methods.
 */
final class SpriteRecord
{
  byte kind;
  short left;
  short top;
  byte state;
  int value;
  byte phase;
  short width;
  byte level;
  short radius;
  short centerX;
  short centerY;
}
