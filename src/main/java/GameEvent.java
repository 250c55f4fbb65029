/**
 * Holds one pooled pickup or score popup.
 */
final class GameEvent
{
	int type;
	int x;
	int y;
	int age;
	boolean active;
	boolean tracking;
	int targetSlot = -1;
}
