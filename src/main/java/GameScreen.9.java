import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

class GameScreen extends FullCanvas implements Runnable, PlayerListener
{
	ShopScreen game2;
	public final String achRecordKey = "ach_r";	
	public final int bthread1 = 0;
	public final int bthread2 = 1;
	public final int bthread3 = 2;
	public final int bthread4 = 3;
	public final int bthread5 = 4;
	public final int target = 5;
	public String[] achievementNames = 
										{
											"L\u1ef1c l\u01b0\u1ee3ng \u0111\u1eb7c bi\u1ec7t",
											"Chi\u1ebfn \u0111\u1ecba tinh anh",
											"Th\u00e2n tr\u1ea3i tr\u0103m tr\u1eadn",
											"BOSS\u514b\u661f",
											"H\u1ed3n \u0111\u1ea5u"
										};
	public final int[] value_tar = {2000,2500,1000,1500,3000};
	public final int value_max = 200000;
	public boolean flagChanged = false;
	public Image backImage;
	public final int maxBlink = 40;
	public boolean honorShowing = false;
	public boolean honorPending = false;
	public boolean honorDirty = false;
	public String lastMessage = null;	
	public int score2;	
	public final int playerWidth = 11 << 1;
	public final int colorBlue = 0x252525;
	public final int colorWhite = 0x373737;

	public final int fieldSizeX = 4800 + 599;
	public final int bodyLimit = 8240;
	public int cursorY;
	
    public final int bulletSpeed = 15;
    public final int gridStepY = 15;
    public final int gridOffset = 45;
    public final int cursorIndex = 19;
	public final int cursorRow = 110;
	public final int cursorColumn = 200;
    
	public final int panelHeight = 15;
	public final int hitRadius = 12;
	public int currentStage = 0;
	public byte[] difficultyTable = {1, 1, 1, 2, 3, 3, 3, 4, 4, 4, 5, 5, 6, 6, 6, 7, 7, 7, 8, 8};
	public String[] labels =
		{
			"Kh\u00f4ng b\u1ecb r\u01a1i xu\u1ed1ng c\u1ea7u",
			"Kh\u00f4ng b\u1eafn   \u0111i t\u1edbi\u0111i\u1ec3m  cu\u1ed1i",
			"Nh\u1eb7t  \u0111\u01b0\u1ee3c  t\u1ea5t c\u1ea3v\u0169 kh\u00ed",
			"Ph\u00eda tr\u00ean hai ph\u00e1o \u0111\u00e0i ti\u00eau di\u1ec7t BOSS",
			"Ti\u00eau di\u1ec7t 3 t\u00ean \u0111\u1ecbch trong th\u00e1c n\u01b0\u1edbc",
			"Kh\u00f4ng b\u1eafn   \u0111i t\u1edbi\u0111i\u1ec3m  cu\u1ed1i",
			"Tr\u1ef1c  ti\u1ebfp  gi\u1ebft  ch\u1ebft  BOSS",
			"Gi\u1ebft ch\u1ebft 30 t\u00ean l\u00ednh",
			"Ph\u00eda tr\u00ean ph\u00e1o \u0111\u00e0i ti\u00eau di\u1ec7t BOSS",
			"Ph\u00e1 h\u1ee7y ph\u00e1o \u0111\u00e0i",
			"Ti\u00eau di\u1ec7t hai t\u00ean \u0111\u1ecbch trong n\u01b0\u1edbc",
			"Kh\u00f4ng d\u00f9ng  l\u1ef1u   \u0111\u1ea1n \u0111i t\u1edbi   \u0111i\u1ec3m  cu\u1ed1i",
			"\u0110\u1ea1t   \u0111\u01b0\u1ee3c  \u0111\u1ea1o c\u1ee5\u1ea9n    th\u00e2n",
			"Kh\u00f4ng b\u1eafn   \u0111i t\u1edbi\u0111i\u1ec3m  cu\u1ed1i",
			"Kh\u00f4ng b\u1ecb l\u1eedal\u00e0m   ch\u1ebft  ch\u00e1y  \u0111i t\u1edbi \u0111i\u1ec3m  cu\u1ed1i",
			"Kh\u00f4ng b\u1ecb b\u1eaft c\u00e2u \u0111\u1ee5ng ph\u1ea3i t\u1edbi \u0111i\u1ec3m cu\u1ed1i",
			"\u0110\u1ea1t   \u0111\u01b0\u1ee3c  \u0111\u1ea1o c\u1ee5\u1ea9n    th\u00e2n",
			"Kh\u00f4ng b\u1eafn   \u0111i t\u1edbi\u0111i\u1ec3m  cu\u1ed1i",
			"Ti\u00eau di\u1ec7t t\u1ea5t c\u1ea3 qu\u00e2n \u0111\u1ecbch",
			"Ti\u00eau di\u1ec7t s\u00e0o huy\u1ec7t BOSS"
		};
	public short[] checkpoints =
		{
			532, 1180, 1444, 2764, 0, 2532, 20, 20, 1552, 672, 1200, 456, 0, 0, 0, 28, 32, 32, 8, 16,
			1588, 2036, 0, 1496, 1196, 1644, 124, 916, 916, 1844, 224, 1300, 1296, 1480,
			144, 700, 652, 1504, 2576, 2576
		};  
	Font font2 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);	
	int fontHeight2 = font2.getHeight();
	int tmp = font2.stringWidth("Ch\u00fang ta") >> 1;
	
	long frameDelay = 70L;
	int	pendingAction = 0;	
	Contra_I midlet2;
	long frameNow;
	long lastFrameEnd = 0;
    int animTick2 = 0;
	boolean paused2 = true;
	boolean isReady = true;
	Graphics bufferGraphics;
	int screenWidth2, screenHeight2;
	int offsetX2, offsetY2;
	boolean flagA = false;
	boolean exiting = false;

	Image[] images2 = new Image[113];
	Image aboutImage = null;
	Image[] iconImages = new Image[4];
	Random rand;
	
	int currentY2;

	int currentScore = 0;

	int gameState;
	boolean stateChanged;

	int cameraX;
	int frame;
	int degree = 0;
	int levelType;
	int hintCounter;
	boolean cheatEnabled = false;

	int executeState = 0;
	int animFrame = 0;
	int animEnd = 0;
	
	int ammoCount = 0;
	int animRow = 0;
	
	boolean isFiring = false;

	int playerIndex = 0;
	/**
	 * Two players with 18 ints each: [14] sprite, [15] sequence, [16] frame, [17] tick.
	 */
	int playerData[][] = new int[2][ 18 ];
	int mapWidth = 0;
	int checkpoint[] = new int[2];
	int continueState = 0;
	/**
	 * Sine in steps of 22.5 degrees, scaled by 256. Index 4 (90 degrees) holds 256, and 98 is
	 * about 256 times sin 22.5.
	 */
	short[] sineTable = { 0, 98, 181, 237, 256, 237, 181, 98, 0, -98, -181, -237, -256, -237, -181, -98 };
	int[] animFrames = { 1, -1, 1, -1, -1, -1, -1, 1 };
	int cursorMode = 1;
	int[] lineTable = { 1376, 1888, 2048, 2208, 2496, 2560 };
	byte[] levelData;
	int[][] slotTable = new int[9][1];
	int[] levelLimits = { 3088, 21, 0, 33, 4528, 3056, 3568, 2576 };
	int[] spawnTableB = { 3120, 1125, 2040, 1125, 4470, 3090, 3570, 2640 };
	int[] bossOffsets = { 108, 84, 112, 112, 140, 144, 272, 124 };
	// effects: 9 shorts each, [5] sprite, [6] sequence, [7] frame, [8] tick
	short actionShorts[] = new short[135];
	// actors: 12 ints each, [8] sprite, [9] sequence, [10] frame, [11] tick
	int actionTable[] = new int[720];
	/**
	 * 720 ints hold 60 actor records and 135 shorts hold 15 effect records.
	 */
	int actionCount = 0;
	int actionDelay = 0;
	int[] actionOffsets =
		{
			0, 16, 16, 16, 16, 16, 16, 16, 0, 8, 11, 12, 13, 13, 14, 14, 0, 4, 8, 10, 
			11, 12, 12, 13, 0, 3, 5, 8, 9, 10, 11, 11, 0, 2, 4, 6, 8, 9, 10, 10, 0, 2, 
			3, 5, 6, 8, 8,  9, 0, 1, 3, 4, 5, 7, 8, 8, 0, 1, 2, 4, 5, 6, 7, 8
		};
	int[] actionLengths =
		{1, 1, 2, 2, 4, 8, 4, 8, 64, 128};
	int lastSound;
	int curSound;
	int nextSound;
	boolean dropping = true;
	
	/**
	 * Both tables are indexed by levelType and pair each level's stage track with its boss track.
	 */
	short[] musicBossTrack = { 4, 5, 6, 5, 7, 8, 4, 9 };
	short[] musicStageTrack = { 13, 14, 15, 14, 16, 17, 13, 18 };	
	boolean paused = false;
	int endTimer = 0;
	int deathTimer = 0;
	
	boolean isShaking = false;
	int altSpeed = 0; 
	int endingPhase = 0;
	int currentLevel = 1;
	int bonusCount = 0;
	boolean bossDefeated[] = { false, false, false, false, false, false };
	boolean bannerShowing = false;
	int alertIndex = 0;
	int frameCounter = 0;
	int animTimer = 0;
	int pendingKey = 0;

	SpriteAtlas actors[] = new SpriteAtlas[67];
	InputStream dataStream;
	Image buffer;
	
    int shakeOffsetX = 0;
	int shakeOffsetY = 0;

	int bossSpeed = -6;
	int flag1 = 8;
	int bossFlags = 0;
	int bossStep = -1;
	int lastRow = 1;
	int animTick = 0;
	int rowStep = 0;

	Player musicPlayer;
	
	/**
	 * Returns null on any failure, which is why every draw and update checks its actors[] slot.
	 * With dec set, every palette is decoded up front and the raw pixel data is dropped to free
	 * heap.
	 */
	public SpriteAtlas loadSprite( String urlString, boolean dec )
    {
        SpriteAtlas le = null;
		
        try
        {
			le = new SpriteAtlas( );
			le.load( openUrl( urlString ), 0 );
			
			if ( dec )
			{
				int i;
				
				for ( i = 0; i < le.getPaletteCount( ); ++i )
				{
					le.decodeFrames( i, -1, -1 );
				}
				
				le.pixelData = null;
				
				System.gc( );
			}
        }
        catch ( Exception e )
        {
            e.printStackTrace( );
            return null;
        }
		
        return le;
    }

	/**
	 * Maps the actor type in slot 0 to an atlas index in actors[] and stores it in slot 8. Types
	 * not listed fall back to atlas 0.
	 */
	public void setReturnState(int index)
	{
		int id = 0;
		
		switch (actionTable[ index * 12 + 0 ])
		{
			case  0 : id = 13; break;
			case  1 : id = 14; break;
			case  2 : id = 12; break;
			case  3 : id =  1; break;
			case  4 : id =  8; break;
			case  7 : id =  2; break;
			case  8 : id = 55; break;
			case  9 : id = 27; break;
			case 10 : id = 15; break;
			case 11 : id = 16; break;
			case 14 : id = 23; break;
			case 15 : id = 26; break;
			case 16 : id =  6; break;
			case 17 : id = 25; break;
			case 18 : id = 43; break;  
			case 19 : id = 44; break; 
			case 20 : id = 45; break;
			case 21 : id = 17; break;
			case 22 : id = 18; break;
			case 23 : id = 46; break;
			case 24 : id = 47; break;  
			case 25 : id = 48; break;
			case 26 : id = 56; break;
			case 27 : id = 20; break;
			case 29 : id = 54; break;
			case 30 : id = 62; break;
			case 31 : id = 63; break;
			case 32 : id = 60; break;
			case 33 : id = 61; break;
			case 34 : id = 66; break;			
			case 35 : id = 64; break;			
			case 36 : id = 65; break;			
			case 38 : id = 49; break;
			case 39 : id = 50; break;
			case 40 : id = 51; break;
			case 41 : id = 53; break;
			case 42 : id = 52; break;
			case 44 : id = 57; break;
			case 46 : id = 58; break;
			case 47 : id = 59; break;
			case 49 : id = 32; break;
			case 50 : id = 33; break;  
			case 52 : id = 31; break;
			case 53 : id = 31; break;
			case 54 : id = 34; break;
			case 55 : id = 34; break;
			case 56 : id = 37; break;
			case 57 : id = 38; break;
			case 58 :  
			case 59 :  
			case 60 : id = 29; break;
			case 62 : id = 31; break;			
			case 63 : id = 39; break;
			case 64 : id = 40; break;
			case 66 : id = 24; break;
			case 67 : id =  7; break;
			case 68 : id = 35; break;
			case 69 : id = 35; break;
			case 70 : id = 19; break;
			case 71 : id = 41; break;
			case 72 : id = 42; break;
			case 73 : id = 9; break;	
			case 74 : id = 11; break;					
		}
		
		actionTable[ index * 12 + 8 ] = id;
		
		SpriteAtlas cont = actors[ id ];
	}
	
	/**
	 * Out-of-range indices are ignored. Setting the sequence already playing does not restart it,
	 * so this can be called every frame.
	 */
	public void setAnimSequence( int index, int animIndex )
	{
		if ( animIndex < 0 || animIndex >= actors[ actionTable[ index * 12 + 8 ] ].getPointTotal( ) )
		{
			return;
		}
		
		if ( animIndex != actionTable[ index * 12 + 9 ] )
		{
			actionTable[ index * 12 + 9 ] = animIndex;
			actionTable[ index * 12 + 10 ] = 0;
			actionTable[ index * 12 + 11 ] = 0;
		}
	}
	
	/**
	 * The palette belongs to the shared atlas in actors[], so the change shows on every record
	 * that uses the same sprite id.
	 */
	public void setAnimFrame( int index, int frameIndex )
	{
		if ( frameIndex < 0 || frameIndex >= actors[ actionTable[ index * 12 + 8 ] ].getPaletteCount( ) )
		{
			return;
		}
		
		actors[ actionTable[ index * 12 + 8 ] ].setPalette( frameIndex );
	}
	
	/**
	 * True only on the sequence's last frame and, for a timed frame, on its final tick (length 4
	 * means tick 3, the highest value updateAnim leaves there). A zero-length last frame counts as
	 * ended at once.
	 */
	public boolean isAnimEnd( int index )
	{
		if ( actionTable[ index * 12 + 10 ] != actors[ actionTable[ index * 12 + 8 ] ].getPartPointCount( actionTable[ index * 12 + 9 ] ) - 1 )
		{
			return false;
		}
		
		int length = actors[ actionTable[ index * 12 + 8 ] ].getPointValue( actionTable[ index * 12 + 9 ], actionTable[ index * 12 + 10 ] );
		
		if ( length != 0 && actionTable[ index * 12 + 11 ] != length - 1 )
		{
			return false;
		}
		
		return true;
	}

	/**
	 * Advances the actor's frame by one tick. A frame whose duration is N stays for N calls, then
	 * moves on; after the last frame the sequence wraps to 0. For example, duration 3 gives ticks
	 * 1, 2, 3, then a reset to 0 with the next frame. A duration of 0 holds the frame forever, and
	 * a negative tick freezes it. Paused, banner or result screens stop every animation.
	 */
	void updateAnim( int index )
	{
		if ( paused || bannerShowing || actors[ actionTable[ index * 12 + 8 ] ] == null || hasResult( ) )
		{
			return;
		}

		if ( actionTable[ index * 12 + 11 ] < 0 )
		{
			return;
		}

		int current = actors[ actionTable[ index * 12 + 8 ] ].getPointValue( actionTable[ index * 12 + 9 ], actionTable[ index * 12 + 10 ] );

		if ( current == 0 )
		{
			return;
		}
		
		actionTable[ index * 12 + 11 ]++;
		
		if ( current <= actionTable[ index * 12 + 11 ] )
		{
			actionTable[ index * 12 + 11 ] = 0;
			actionTable[ index * 12 + 10 ]++;
			
			if ( actionTable[ index * 12 + 10 ] >= actors[ actionTable[ index * 12 + 8 ] ].getPartPointCount( actionTable[ index * 12 + 9 ] ) )
			{
				actionTable[ index * 12 + 10 ] = 0;
			}
		}
	}
	
	/**
	 * Adds the centering offset, so x and y are in 240x320 layout coordinates. The bounds methods
	 * add no offset, so hit boxes stay in layout space.
	 */
	void drawObject( Graphics g, int e, int x, int y, int anchor )
    {
		if ( actors[ actionTable[ e * 12 + 8 ] ] == null )
		{
			return;
		}

		x += offsetX2;
		y += offsetY2;

		actors[ actionTable[ e * 12 + 8 ] ].drawPoint( g, actionTable[ e * 12 + 9 ], actionTable[ e * 12 + 10 ], x, y, anchor );
    }
	
	void drawTriangle( Graphics g, int index, int sprite, int x, int y, int anchor )
    {
		if ( actors[ actionTable[ index * 12 + 8 ] ] == null )
		{
			return;
		}

		x += offsetX2;
		y += offsetY2;

		actors[ actionTable[ index * 12 + 8 ] ].drawFrame( g, sprite, x, y, anchor );
    }

	/**
	 * rect holds two corners, both shifted by x and y. It is left unchanged when the atlas is
	 * missing, so callers should not reuse a stale rect.
	 */
	public void getObjectBounds( int[] rect, int e, int x, int y, int oX, int oY )
	{
		if ( actors[ actionTable[ e * 12 + 8 ] ] == null )
		{
			return;
		}
		
		actors[ actionTable[ e * 12 + 8 ] ].computePointBox( rect, actionTable[ e * 12 + 9 ], actionTable[ e * 12 + 10 ], 0, 0, oX, oY );
		
		rect[ 0 ] += x;
		rect[ 1 ] += y;
		rect[ 2 ] += x;
		rect[ 3 ] += y;
	}

	/**
	 * Measures one given frame of the atlas rather than the actor's current sequence frame.
	 */
	public void getSpriteBounds( int[] rect, int actor, int frame, int x, int y, int oX, int oY )
	{
		if ( actors[ actionTable[ actor * 12 + 8 ] ] == null )
		{
			return;
		}

		actors[ actionTable[ actor * 12 + 8 ] ].computePartBox( rect, frame, 0, 0, oX, 0, 0, oY );

		rect[ 0 ] += x;
		rect[ 1 ] += y;
		rect[ 2 ] += x;
		rect[ 3 ] += y;
	}
	
	public void setEffectSequence( int index, int animIndex )
	{
		if ( animIndex < 0 || animIndex >= actors[ actionShorts[ index * 9 + 5 ] ].getPointTotal( ) )
		{
			return;
		}
		
		if ( animIndex != actionShorts[ index * 9 + 6 ] )
		{
			actionShorts[ index * 9 + 6 ] = (short)animIndex;
			actionShorts[ index * 9 + 7 ] = 0;
			actionShorts[ index * 9 + 8 ] = 0;
		}
	}
	
	public boolean isEffectAnimEnd( int index )
	{
		if ( actionShorts[ index * 9 + 7 ] != actors[ actionShorts[ index * 9 + 5 ] ].getPartPointCount( actionShorts[ index * 9 + 6 ] ) - 1 )
		{
			return false;
		}
		
		int length = actors[ actionShorts[ index * 9 + 5 ] ].getPointValue( actionShorts[ index * 9 + 6 ], actionShorts[ index * 9 + 7 ] );
		
		if ( length != 0 && actionShorts[ index * 9 + 8 ] != length - 1 )
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Advances an effect record's animation by the same rules as updateAnim, using the short
	 * fields 5 to 8.
	 */
	void startPurchase( int index )
	{
		if ( paused || bannerShowing || actors[ actionShorts[ index * 9 + 5 ] ] == null || hasResult( ) )
		{
			return;
		}

		if ( actionShorts[ index * 9 + 8 ] < 0 )
		{
			return;
		}

		int current = actors[ actionShorts[ index * 9 + 5 ] ].getPointValue( actionShorts[ index * 9 + 6 ], actionShorts[ index * 9 + 7 ] );

		if ( current == 0 )
		{
			return;
		}
		
		actionShorts[ index * 9 + 8 ]++;
		
		if ( current <= actionShorts[ index * 9 + 8 ] )
		{
			actionShorts[ index * 9 + 8 ] = 0;
			actionShorts[ index * 9 + 7 ]++;
			
			if ( actionShorts[ index * 9 + 7 ] >= actors[ actionShorts[ index * 9 + 5 ] ].getPartPointCount( actionShorts[ index * 9 + 6 ] ) )
			{
				actionShorts[ index * 9 + 7 ] = 0;
			}
		}
	}

	void drawEffect( Graphics g, int index, int x, int y, int anchor )
    {
		if ( actors[ actionShorts[ index * 9 + 5 ] ] == null )
		{
			return;
		}

		x += offsetX2;
		y += offsetY2;

		actors[ actionShorts[ index * 9 + 5 ] ].drawPoint( g, actionShorts[ index * 9 + 6 ], actionShorts[ index * 9 + 7 ], x, y, anchor );
    }
	
	void drawSprite( Graphics g, int spriteIndex, int spriteFrame, int x, int y, int anchor )
    {
		if ( actors[ spriteIndex ] == null )
		{
			return;
		}

		actors[ spriteIndex ].drawFrame( g, spriteFrame, x + offsetX2, y + offsetY2, anchor );
    }
	
	public void setObjectSequence( int index, int animIndex )
	{
		if ( animIndex < 0 || animIndex >= actors[ playerData[ index ][ 14 ] ].getPointTotal( ) )
		{
			return;
		}
		
		if ( animIndex != playerData[ index ][ 15 ] )
		{
			playerData[ index ][ 15 ] = animIndex;
			playerData[ index ][ 16 ] = 0;
			playerData[ index ][ 17 ] = 0;
		}
	}
	
	/**
	 * Same tick rule as updateAnim, applied to playerData fields 14 to 17.
	 */
	void updateObject( int index )
	{
		if ( paused || bannerShowing || actors[ playerData[ index ][ 14 ] ] == null || hasResult( ) )
		{
			return;
		}

		if ( playerData[ index ][ 17 ] < 0 )
		{
			return;
		}

		int current = actors[ playerData[ index ][ 14 ] ].getPointValue( playerData[ index ][ 15 ], playerData[ index ][ 16 ] );

		if ( current == 0 )
		{
			return;
		}
		
		playerData[ index ][ 17 ]++;
		
		if ( current <= playerData[ index ][ 17 ] )
		{
			playerData[ index ][ 17 ] = 0;
			playerData[ index ][ 16 ]++;
			
			if ( playerData[ index ][ 16 ] >= actors[ playerData[ index ][ 14 ] ].getPartPointCount( playerData[ index ][ 15 ] ) )
			{
				playerData[ index ][ 16 ] = 0;
			}
		}
	}

	void drawObjectFrame( Graphics g, int index, int x, int y, int anchor )
    {
		if ( actors[ playerData[ index ][ 14 ] ] == null )
		{
			return;
		}

		x += offsetX2;
		y += offsetY2;

		actors[ playerData[ index ][ 14 ] ].drawPoint( g, playerData[ index ][ 15 ], playerData[ index ][ 16 ], x, y, anchor );
    }
	
	void drawObjectFrameAt( Graphics g, int index, int spriteIndex, int x, int y, int anchor )
    {
		if ( actors[ playerData[ index ][ 14 ] ] == null )
		{
			return;
		}

		x += offsetX2;
		y += offsetY2;

		actors[ playerData[ index ][ 14 ] ].drawFrame( g, spriteIndex, x, y, anchor );
    }

	public void getObjectBoundsAt( int[] rect, int e, int x, int y, int oX, int oY )
	{
		if ( actors[ playerData[ e ][ 14 ] ] == null )
		{
			return;
		}
		
		actors[ playerData[ e ][ 14 ] ].computePointBox( rect, playerData[ e ][ 15 ], playerData[ e ][ 16 ], 0, 0, oX, oY );
		
		rect[ 0 ] += x;
		rect[ 1 ] += y;
		rect[ 2 ] += x;
		rect[ 3 ] += y;
	}
	
	/**
	 * Unlike the object draw methods, no centering offset is added here; x and y are used as
	 * given.
	 */
	void drawHud( Graphics g, int x, int y )
	{
		if ( actors[ 10 ] == null )
		{
			return;
		}

		actors[ 10 ].drawPoint( g, 0, rowStep, x, y, 0 );
	}

	/**
	 * Animates sequence 0 of atlas 10 with rowStep as the frame and animTick as the tick,
	 * following the same rule as updateAnim.
	 */
	void updateHud( )
	{
		if ( paused || bannerShowing || actors[ 10 ] == null || hasResult( ) )
		{
			return;
		}

		if ( animTick < 0 )
		{
			return;
		}

		int current = actors[ 10 ].getPointValue( 0, rowStep );

		if ( current == 0 )
		{
			return;
		}
		
		animTick++;
		
		if ( current <= animTick )
		{
			animTick = 0;
			rowStep++;
			
			if ( rowStep >= actors[ 10 ].getPartPointCount( 0 ) )
			{
				rowStep = 0;
			}
		}
	}
	
	public void setNextMusic( int nextMusicID )
	{
		nextSound = nextMusicID;
	}

    public void checkMusic( )
    {
        if ( curSound >= 0 )
        {
        	stopMusic( );
        }
    }
	
	/**
	 * Setting curSound to -1 marks that nothing is playing, and checkMusic relies on that. A
	 * realized player is only prefetched here, not stopped.
	 */
	public void stopMusic( )
	{
		try
		{
			if ( curSound != -1 )
			{
				if ( musicPlayer.getState( ) == Player.STARTED )
				{
					musicPlayer.stop( );
					musicPlayer.deallocate( );
				}
				else if ( musicPlayer.getState( ) == Player.REALIZED )
				{
					musicPlayer.prefetch( );
				}
			}
			
			System.gc( );
			
			curSound = -1;
		}
		catch ( Exception e )
		{
			
		}
	}
	
    /**
     * Does nothing but clear nextSound when degree is 0. curSound is taken from nextSound, not
     * from id, so setNextMusic must run first or curSound records the wrong track. Any exception
     * is swallowed, which leaves the previous curSound in place.
     */
    public void playMusic( int id )
    {
    	try
    	{
	        if (degree > 0)
	        {
	            if ( musicPlayer != null )
	            {
	            	if ( musicPlayer.getState( ) == Player.STARTED )
	            	{
	            		musicPlayer.stop( );
	            		musicPlayer.deallocate( );
	            		musicPlayer.close( );

	            		musicPlayer = null;
	            	}	            	
	            	else
	            	{
	            		musicPlayer.close( );

	            		musicPlayer = null;
	            	}
	            }
	            
				System.gc( );

	        	dataStream = this.getClass( ).getResourceAsStream( "/s" + id );
	    		musicPlayer = Manager.createPlayer( dataStream, "audio/midi" );
	        	musicPlayer.realize( );
	            musicPlayer.prefetch( );
	            
	            dataStream.close( );
	            dataStream = null;
	            
	            // these tracks loop; the others report their end
	            if ( ( id >= 4 && id <= 9 ) || id == 19 )
	            {
	                musicPlayer.setLoopCount( -1 );
	            }
	            else
	            {
	            	musicPlayer.addPlayerListener( this );
	            }
	
	            dropping = false;

				// Volume is set before start so the track never begins at the device's default
				// level.
				updateResult( );
	            musicPlayer.start( );
	            
	            curSound = nextSound;
	        }
	        
	        nextSound = -1;
    	}
    	catch ( Exception e )
    	{
    		
    	}
    }
    
    /**
     * Only events from the current player count, because a player replaced in playMusic can still
     * deliver a late END_OF_MEDIA. When a stage track (13 to 18) ends while gameState is 7 and
     * nothing is queued, the boss track for the same levelType is queued. The end of tracks 0, 1,
     * 2 or 11 sets dropping.
     */
    public void playerUpdate( final Player player, final String s, final Object o )
    {
        if ( player != musicPlayer )
        {
            return;
        }
        
    	if ( s == PlayerListener.END_OF_MEDIA )
        {
            if ( curSound >= 13 && curSound <= 18 && nextSound == -1 && gameState == 7 )
            {
            	setNextMusic( musicBossTrack[ levelType ] );
            }
            else if ( curSound == 0 || curSound == 1 || curSound == 2 || curSound == 11 ) 
            {
                dropping = true;
            }
        }
    }

	/**
	 * Maps degree to a percentage: 1 gives 33, 2 gives 66, 3 gives 100. A degree of 0 leaves the
	 * volume untouched, matching playMusic, which plays nothing then.
	 */
	public void updateResult( )
	{
		if ( degree == 0 )
		{
			return;
		}
		
		try
		{
			VolumeControl vc = ( VolumeControl )musicPlayer.getControl( "VolumeControl" );
			vc.setLevel( degree * 100 / 3 );
		}
		catch ( Exception e )
		{
			
		}
	}

    public GameScreen( Contra_I g )
    {
		midlet2 = g;

		screenWidth2 = this.getWidth();
		screenHeight2 = this.getHeight( );
		// The layout is built for 240x320 and centered on larger screens. For example, 360x640
		// gives offsets 60 and 160. Smaller screens get 0 and draw from the corner.
		if(screenWidth2>=240){
			offsetX2=(screenWidth2-240)/2;
		}
		else{offsetX2=0;}
		if(screenHeight2>=320){
			offsetY2=(screenHeight2-320)/2;
		}
		else{offsetY2=0;}
		paused2 = true;
		isReady = true;
		rand = new Random(frameNow);
		game2 = new ShopScreen( g ,this);
    }

    /**
     * Resetting lastFrameEnd keeps the time spent before this reset out of the next frame's
     * timing. The clip is widened back to the full screen, so bufferGraphics must already exist.
     */
    private void releaseResultView()
	{
		lastFrameEnd = System.currentTimeMillis();
		gameState = 0;
		stateChanged = true;
		cameraX = 0;
		frame = 0;
		curSound = -1;
		nextSound = -1;
		bufferGraphics.setClip( 0, 0, screenWidth2, screenHeight2 );
	}
}
