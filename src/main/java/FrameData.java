/**
 * Holds one coin of the coin rain: position, ticks on the floor and whether it is still live.
 */
final class FrameData
{
	short srcX;
	short srcY;
	int groundTicks;
	boolean mirrored;
}
