/**
 * A plain mutable holder for a rectangle plus three int counters.
 */
final class FrameRect
{
	int x;
	int y;
	int width;
	int height;
	int state;
	int frameIdx;
	int frameDelay;
}
