/**
 * An abstract base that declares spawn, render, tick, collision, overlap and damage hooks, and
 * keeps shared position and drawing fields that move offsets directly. canTrigger always accepts
 * types 1, 7, 41 and 51. Type 42 needs x in the right half of its tile, and type 52 needs x in the
 * left half. With tileWidth 16 and x 20, tileStart is 16, so 52 passes (16 ≤ 20 < 24) and 42 fails
 * (20 is not above 24).
 */
public abstract class MovableEntity
{

	public abstract void spawn(int x, int y, int type);

	public abstract void render();

	public abstract int tick();

	public abstract int collideWithPlayer();

	public abstract int collideWithSprites();

	public abstract boolean overlaps(int x, int y, int w, int h);

	public abstract void onDamaged(int amount);

	public final void move(int dx, int dy)
	{
		posX += dx;
		posY += dy;
	}

	public boolean canTrigger(int type, int x)
	{
		switch(type)
		{
		case 1: // '\001'
		case 7: // '\007'
		case 41: // ')'
		case 51: // '3'
			return true;

		case 42: // '*'
			int tileStart = (x / game.stageScene.tileWidth) * game.stageScene.tileWidth;
			if(x > tileStart + game.stageScene.tileWidth / 2 && x <= tileStart + game.stageScene.tileWidth)
				return true;
			break;

		case 52: // '4'
			tileStart = (x / game.stageScene.tileWidth) * game.stageScene.tileWidth;
			if(x >= tileStart && x < tileStart + game.stageScene.tileWidth / 2)
				return true;
			break;
		}
		return false;
	}

	SnowGameCanvas game;
	int posX;
	int posY;
	int health;
	int ringPath;
	int typeId;
	boolean finished;
	int effectType;
	int bubbleId;
	int imageIndex;
	int frameOffsetX;
	int frameOffsetY;
	int transform;
	int frameExtra;
	int drawAnchor;
	int drawAlpha;
	int frameNo;
	int imageCount;
	int hitsToBurst;
	boolean hasBonusEvent;
	boolean carriesItem;
}
