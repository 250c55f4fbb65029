/**
 * Holds a frame's source position, display time and mirroring.
 */
final class FrameData
{
	short srcX;
	short srcY;
	int frameTime;
	boolean mirrored;
}
