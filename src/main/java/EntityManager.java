/*
 * Runs and draws a level's enemies, enemy shots, breakable boxes, moving platforms, map items and
 * foreground sprites, each stored as rows of shorts in static arrays and selected through id lists
 * that end at -1. The package-level passes each walk one group, update it and draw it through the
 * GameScreen given to the constructor, reading and writing GameScreen's static player, camera,
 * score and tileMap fields directly. An enemy's behaviour is the state id in its slot 3, stepped
 * by the tick in slot 5; the per-type ids the code names idle, walk, hit, attack and dying come
 * from packed long constants shifted right by type * 8 and cut to a byte. Player contact goes
 * through checkSpriteCollision, which compares sprite boxes from GameScreen.spriteInfo, and
 * checkPlayerOverlap, which compares plain rectangles, while terrain tests read tileMap cells of 8
 * px, where values of 416 and above block.
 */
import com.nokia.mid.sound.Sound;

import java.util.Random;
import javax.microedition.lcdui.Canvas;

final class EntityManager
  {
    /**
     * Indexes of the live rows of enemies, read in order until the first -1; drawEnemies,
     * drawEnemiesStatic and isBlockedByEnemy all stop there, so the list needs a -1 after its last
     * id.
     */
    static byte enemyIds[];
    /**
     * Indexes of the live rows of boxes; updateBreakableBoxes stops at the first negative entry
     * and hitBreakableBoxes at the first -1.
     */
    static byte boxIds[];
    /**
     * Sprite ids per animation, indexed by enemy state: advanceEnemyFrame shows frames[state][slot
     * 7], and row 38 holds the two sprites a breaking box shows.
     */
    static byte frames[][];
    /**
     * One row per enemy: 0 type (0 to 4), 1 base x, 2 y, 3 state, 4 patrol range, 5 tick, 6 sprite
     * shown, 7 frame index, 8 facing (0 or 4), 9 a drawing value that also marks dash-capable
     * enemies when 2, 10 patrol offset, 11 damage taken, 12 skill mask, 13 player-facing flag, 14
     * timer or grab direction, 15 to 17 dash data; the last slot is the alert flag and the one
     * before it a hit count. Position tests use base x plus the absolute patrol offset.
     */
    static short enemies[][];
    /**
     * One row per breakable box: 1 x, 2 y, 3 index of the item it hides (negative for none), 4
     * phase (0 standing, 1 breaking, 2 gone), 5 break tick, 6 linked box (negative for none), 7 to
     * 11 and 13 to 14 the seven map tiles it covers, 12 a flag set while those tiles are restored
     * for a fall.
     */
    static short boxes[][];
    /**
     * Two rows of enemy shots, row 0 fired by type 4 (sprite 160) and row 1 by type 2 (sprite
     * 159): slot 0 counts live shots, 1 to 5 hold each shot's x with 0 meaning free, 6 is one y
     * shared by the whole row, and 7 to 11 the side value each shot was fired with.
     */
    static short bullets[][];
    static Random random;
    /**
     * Exponent for the push at the end of a throw: updateGrabThrow sets it to 0 when a grab starts
     * and to 1 when it finds a blocking tile behind, making the push 8 or 16 px per tick.
     */
    static int knockbackShift;
    /**
     * Set while a box plays its break animation; a struck box only starts breaking when this is
     * false, and it is cleared when a box reaches phase 2.
     */
    boolean boxActive = false;
    /**
     * Index of the last enemy the player hit in player states 26 or 27, or of a type 1 or 3 enemy
     * whose death started player state -12.
     */
    static int whackedIndex = -1;
    /**
     * Damage at which an enemy dies: updateEnemyAI clamps slot 11 to it, and both draw passes call
     * killEnemy once slot 11 reaches it.
     */
    static short maxHealth;
    /**
     * healthBarWidth, healthBarShift and healthColor shape the bar drawn over an enemy in reach;
     * the filled length is (damage * 2) >> healthBarShift.
     */
    static int healthBarWidth;
    static int healthBarShift;
    static int healthColor;
    /**
     * X of the dash echo trail; a single static value, so a dash started by another enemy replaces
     * it.
     */
    static int dashTrailX;
    public static Sound sounds[];
    GameScreen screen;
    /**
     * Indexes into movingObjects for drawMovingObjects, ended by -1.
     */
    static byte movingIds[];
    /**
     * Indexes into items for updateItems, ended by -1; the weapon-item case also scans it to find
     * other weapon items it bumps into.
     */
    static byte itemIds[];
    /**
     * One row per map item: slot 0 is the type that selects a case in updateItems, 1 and 2 the
     * position, and the rest depend on the type. Rows itemCount - 1, - 3, - 4, - 5, - 6 and - 7
     * serve as hint entries, whose slot 5 holds 0 hidden, 1 shown or 2 done.
     */
    static short items[][];
    /**
     * Positions that drawFrontElements draws with sprite 100; slots 1 and 2 are x and y.
     */
    static short frontElements[][];
    /**
     * One row per platform or lift: 0 type, 1 x, 2 y, 3 lift sequence, 4 travel range, 5 current
     * offset, 6 rider state (0 none, 2 near, 1 standing), 7 a hold flag or swing counter depending
     * on type.
     */
    static short movingObjects[][];
    /**
     * Two key slots, 0 meaning empty; a picked key id goes into the first empty slot and a
     * matching locked door clears it.
     */
    static byte collectedKeys[];
    /**
     * Toggles between 0 and 1 for the laser pickup; its x offset laserPhase << laserPhase is then
     * 0 or 2 px.
     */
    static byte laserPhase;
    /**
     * While false, the animation counters of items and the travel offsets of platforms stop
     * advancing, though riders are still moved by 2 px per call.
     */
    static boolean animating;
    /**
     * Counts weapon items taken for the first time and tokens taken.
     */
    static int pickupCount;

    /**
     * Creates the shot table (2 rows of 12: count, five x values, shared y, five sides) and the
     * two empty key slots, and turns animation on; enemies, boxes, items and the id lists are not
     * created here.
     */
    EntityManager(GameScreen screen)
    {
      this.screen = screen;
      bullets = new short[2][12];
      collectedKeys = new byte[2];
      animating = true;
      random = new Random();
     }

    /**
     * Draws each live enemy at its current sprite without moving or animating it; only the death
     * check still runs, so an enemy whose damage reached maxHealth keeps playing its death through
     * killEnemy.
     */
    final void drawEnemiesStatic()
    {
      int i = 0;
      while(enemyIds[i] != -1)
        {
        byte enemy = enemyIds[i];
        i++;
        // Same position advanceEnemyFrame uses: base x plus the absolute patrol offset, 4 px above
        // y.
        screen.drawSprite(enemies[enemy][1] + Math.abs(enemies[enemy][10]), enemies[enemy][2] - 4, enemies[enemy][6], enemies[enemy][9], enemies[enemy][8]);
        if(enemies[enemy][11] >= maxHealth)
          {
          // A dying type 1 enemy outside state 12 sets inputLock back to -1, the value
          // updateGrabThrow restores when a grab ends.
          if(enemies[enemy][0] == 1 && enemies[enemy][12] != 12)
            GameScreen.inputLock = -1;
          killEnemy(enemy);
         }
       }
    }

    /**
     * Runs one step for every live enemy: death check, health bar, sight test, per-type behaviour
     * and drawing, then the shots. Any exception ends the whole pass, so the enemies after it and
     * updateBullets are skipped for that call.
     */
    final void drawEnemies()
    {
      try
        {
          for(int i = 0; enemyIds[i] != -1; i++)
            {
            byte enemy = enemyIds[i];
            if(enemies[enemy][11] >= maxHealth)
              {
              if(enemies[enemy][0] == 1 && enemies[enemy][12] != 12)
                GameScreen.inputLock = -1;
              killEnemy(enemy);
             } else
              {
              int hit;
              // The bar shows while the attack reach touches: pad weaponType * (32 >>
              // weaponType) is 0, 16, 16 and 12 for states 0-3.
              if((hit = checkSpriteCollision(enemies[enemy][1] + Math.abs(enemies[enemy][10]), enemies[enemy][2], enemies[enemy][7], enemies[enemy][8], GameScreen.weaponType * (32 >> GameScreen.weaponType), 0)) > 0 && enemies[enemy][3] != 12)
                {
                // Bar layout, 20 to 24 px below the enemy's y: a yellow strip healthBarWidth - 1
                // wide, then black and healthColor strips whose length grows with damage, so the
                // bar fills as damage builds; with damage 6 and healthBarShift 1 the filled part
                // is (6 << 1) >> 1 = 6 px.
                screen.backGraphics.setColor(0xffff00);
                screen.backGraphics.fillRect((enemies[enemy][1] + Math.abs(enemies[enemy][10]) - GameScreen.viewX - 9) - (healthBarShift << 1), (enemies[enemy][2] - GameScreen.viewY) + 21, healthBarWidth - 1, 3);
                screen.backGraphics.setColor(0);
                screen.backGraphics.fillRect((enemies[enemy][1] + Math.abs(enemies[enemy][10]) - GameScreen.viewX - 10) - (healthBarShift << 1), (enemies[enemy][2] - GameScreen.viewY) + 21, (enemies[enemy][11] << 1) >> healthBarShift, 4);
                screen.backGraphics.setColor(healthColor);
                screen.backGraphics.fillRect((enemies[enemy][1] + Math.abs(enemies[enemy][10]) - GameScreen.viewX - 10) - (healthBarShift << 1), (enemies[enemy][2] - GameScreen.viewY) + 21, (enemies[enemy][11] << 1) >> healthBarShift, 2);
                screen.backGraphics.setColor(0xffffff);
                screen.backGraphics.drawRect((enemies[enemy][1] + Math.abs(enemies[enemy][10]) - GameScreen.viewX - 10) - (healthBarShift << 1), (enemies[enemy][2] - GameScreen.viewY) + 20, healthBarWidth, 4);
               }
              // The sight box reaches 100 px past the sprite box on every side; side is 1 to 3
              // when the player is left of or level with it and 4 to 6 when to the right, or 0
              // when out of range.
              int side = checkSpriteCollision(enemies[enemy][1] + Math.abs(enemies[enemy][10]), enemies[enemy][2], enemies[enemy][7], enemies[enemy][8], 100, 100);
              // The chain below clears side in debug mode, when the enemy faces away (facing 0
              // with side 1 to 3, or 4 with side 4 to 6) and the player is out of reach, when the
              // sight line meets a blocking tile, and for enemies in states 7 and 8.
              if(GameScreen.debugMode == 1)
                side = 0;
              else
              if((side <= 3 && enemies[enemy][8] == 0 || side > 3 && enemies[enemy][8] == 4) && hit == 0)
                side = 0;
              else
              if(enemies[enemy][3] != 7 && enemies[enemy][3] != 8)
                {
                // walk a line towards the player and lose sight at the first solid tile
                int px = GameScreen.playerX + GameScreen.offsetX;
                // Both branches of stepX and stepY reduce to (e - p) / 10, since Java division
                // truncates toward zero; with the player at x 100 and the enemy at x 160, stepX is
                // 6 and the loop probes offsets 6, 12, up to 66.
                int py = GameScreen.playerY + GameScreen.offsetY;
                int ex = enemies[enemy][1] + Math.abs(enemies[enemy][10]);
                int ey = enemies[enemy][2] + 4;
                int stepX = px > ex ? -((px - ex) / 10) : (ex - px) / 10;
                int stepY = py > ey ? -((py - ey) / 10) : (ey - py) / 10;
                int tx = 0;
                int ty = 0;
                // In player state 3 the probe line starts 10 px lower.
                if(GameScreen.actorState == 3)
                  ty = 10;
                for(int l = 0; l <= 10; l++)
                  {
                  ty += stepY;
                  if(GameScreen.tileAt(tx += stepX, ty) >= 416)
                    {
                    side = 0;
                    break;
                   }
                 }
               } else
                side = 0;
              // Types 0 and 1 share this branch; type 1's high attack runs the grab in
              // updateGrabThrow.
              switch(enemies[enemy][0])
                {
                // Types 0 and 1 chase, dash or attack when the player is seen and patrol when not.
                case 0:
                case 1:
                  if(side > 0)
                    {
                    // The alert slot records that the player was seen; updateEnemyMovement counts
                    // it up later while the enemy stands.
                    enemies[enemy][enemies[enemy].length - 1] = 1;
                    // Facing turns toward the player: side 1 to 3 gives 4, side 4 to 6 gives 0. It
                    // is held while the player is in state 9 or the enemy in state 12.
                    if(GameScreen.actorState != 9 && enemies[enemy][3] != 12)
                      enemies[enemy][8] = (short)(4 - ((side >> 2) << 2));
                    // near is nonzero when the player is within 40 px to either side of the sprite
                    // box.
                    int near = checkSpriteCollision(enemies[enemy][1] + Math.abs(enemies[enemy][10]), enemies[enemy][2], enemies[enemy][7], enemies[enemy][8], 40, 0);
                    boolean wander = false;
                    if(near > 0)
                      {
                      // Reach pad: 10 px when the player is armed and not in states -1 or -2,
                      // otherwise -5, which shrinks the box so the player must overlap it.
                      if((hit = checkSpriteCollision(enemies[enemy][1] + Math.abs(enemies[enemy][10]), enemies[enemy][2], enemies[enemy][7], enemies[enemy][8], GameScreen.weaponType != 0 && GameScreen.actorState != -1 && GameScreen.actorState != -2 ? 10 : -5, 0)) > 0)
                        updateEnemyAI(enemy, hit);
                      else
                      if(enemies[enemy][9] == 2)
                        {
                        // Dash-capable enemies (slot 9 equal to 2) that are close but out of reach
                        // start a dash with odds of 1 in 64, since nextInt & 0x3f equals 1 in one
                        // case of 64.
                        if((random.nextInt() & 0x3f) == 1)
                          {
                          if(enemies[enemy][3] != 44)
                            {
                            enemies[enemy][3] = 44;
                            // The trail starts at the enemy's own x; updateFlyingObject then moves
                            // the two apart.
                            dashTrailX = enemies[enemy][1] + Math.abs(enemies[enemy][10]);
                            enemies[enemy][15] = 0;
                            // Dash direction: 1 when the player is on side 1 to 3, -1 for 4 to 6;
                            // updateFlyingObject subtracts 4 * direction from x each tick, so the
                            // enemy moves toward the player.
                            enemies[enemy][16] = (short)(1 - ((side >> 2) << 1));
                            enemies[enemy][17] = enemies[enemy][8];
                           }
                         } else
                          wander = true;
                       } else
                        wander = true;
                     } else
                      wander = true;
                    if(wander)
                      {
                      // Losing reach clears the player-facing flag and hands the choice of state
                      // to chooseEnemyState.
                      enemies[enemy][13] = 0;
                      if(enemies[enemy][0] == 1 && enemies[enemy][12] != 12)
                        GameScreen.inputLock = -1;
                      chooseEnemyState(enemy);
                     }
                   } else
                    {
                    enemies[enemy][13] = 0;
                    if(enemies[enemy][0] == 1 && enemies[enemy][12] != 12)
                      GameScreen.inputLock = -1;
                    // An enemy that does not see the player patrols.
                    updateEnemyMovement(enemy);
                   }
                  // Runs for seen and unseen enemies alike: gravity, knockback and any attack
                  // whose hit tick is now.
                  enemyAttackPlayer(enemy, side);
                  // Each state picks its own stepper and drawer; state 12 draws nothing here.
                  switch(enemies[enemy][3])
                    {
                    case 7:
                      updateEnemyJump(enemy);
                      break;

                    case 8:
                      updateEnemyFall(enemy);
                      break;

                    case 12:
                      break;

                    case 44:
                      // Only the sprite 61 form of the dash moves; other sprites in state 44 just
                      // animate.
                      if(enemies[enemy][6] == 61)
                        updateFlyingObject(enemy);
                      advanceEnemyFrame(enemy);
                      break;

                    default:
                      advanceEnemyFrame(enemy);
                      break;
                    }
                  break;

                // Type 2 shoots from a distance; slot 14 is a cooldown that drops by 4 per call
                // while the player is near but out of reach.
                case 2:
                  if(side > 0)
                    {
                    enemies[enemy][enemies[enemy].length - 1] = 1;
                    if(GameScreen.actorState != 9)
                      enemies[enemy][8] = (short)(4 - ((side >> 2) << 2));
                    if(checkSpriteCollision(enemies[enemy][1] + Math.abs(enemies[enemy][10]), enemies[enemy][2], enemies[enemy][7], enemies[enemy][8], 40, 0) > 0)
                      {
                      if((hit = checkSpriteCollision(enemies[enemy][1] + Math.abs(enemies[enemy][10]), enemies[enemy][2], enemies[enemy][7], enemies[enemy][8], GameScreen.weaponType != 0 && GameScreen.actorState != -1 && GameScreen.actorState != -2 ? 10 : -5, 0)) > 0)
                        updateEnemyAI(enemy, hit);
                      else
                        {
                        enemies[enemy][13] = 0;
                        if(enemies[enemy][14] > 0)
                          {
                          enemies[enemy][14] -= 4;
                          chooseEnemyState(enemy);
                         } else
                        if(enemies[enemy][3] != 19 && GameScreen.actorState != 9)
                          {
                          // Starts the shot state 19 with a new cooldown of 100 to 355, from 100
                          // plus the low byte of nextInt.
                          enemies[enemy][3] = 19;
                          enemies[enemy][5] = 0;
                          enemies[enemy][7] = 0;
                          enemies[enemy][14] = (short)(100 + (0xff & random.nextInt()));
                         } else
                          chooseEnemyState(enemy);
                       }
                     } else
                      {
                      enemies[enemy][13] = 0;
                      chooseEnemyState(enemy);
                     }
                   } else
                    {
                    enemies[enemy][13] = 0;
                    updateEnemyMovement(enemy);
                   }
                  // The shot leaves on tick 12 of state 19 and takes the first free slot 1 to 5 of
                  // row 1; with all five busy no shot is fired.
                  if(enemies[enemy][3] == 19 && enemies[enemy][5] == 12)
                    {
                    for(int slot = 1; slot <= 5; slot++)
                      if(bullets[1][slot] == 0)
                        {
                        // Spawn x is 16 px toward the player's side of the enemy; side is stored
                        // so updateBullets knows the direction.
                        bullets[1][slot] = (short)(enemies[enemy][1] + Math.abs(enemies[enemy][10]) + (side > 3 ? 16 : -16));
                        bullets[1][6 + slot] = (short)side;
                        // The row shares one y, so each new shot sets the height at which the
                        // whole row flies and is drawn.
                        bullets[1][6] = (short)(enemies[enemy][2] + 2);
                        bullets[1][0]++;
                        break;
                       }
                   }
                  enemyAttackPlayer(enemy, side);
                  advanceEnemyFrame(enemy);
                  break;

                // Type 4 stands still (state 32 when unseen) and fires row 0 shots.
                case 4:
                  if(side > 0)
                    {
                    if(GameScreen.actorState != 9)
                      enemies[enemy][8] = (short)(4 - ((side >> 2) << 2));
                    enemies[enemy][enemies[enemy].length - 1] = 1;
                    if((hit = checkSpriteCollision(enemies[enemy][1] + Math.abs(enemies[enemy][10]), enemies[enemy][2], enemies[enemy][7], enemies[enemy][8], GameScreen.weaponType != 0 && GameScreen.actorState != -1 && GameScreen.actorState != -2 ? 10 : -5, 0)) > 0)
                      updateEnemyAI(enemy, hit);
                    else
                      {
                      enemies[enemy][13] = 0;
                      // The cooldown counts down by 3 per call; at 0 or below a shot starts if the
                      // enemy is within screenWidth of viewX, row 0 holds fewer than 6 shots and
                      // the player is not in state 9, and the cooldown restarts at 100 to 115.
                      if(enemies[enemy][14] <= 0)
                        {
                        if(Math.abs(GameScreen.viewX - (enemies[enemy][1] + Math.abs(enemies[enemy][10]))) < GameScreen.screenWidth && bullets[0][0] < 6 && GameScreen.actorState != 9 && enemies[enemy][3] != 33)
                          {
                          enemies[enemy][3] = 33;
                          enemies[enemy][5] = 0;
                          enemies[enemy][7] = 0;
                          enemies[enemy][14] = (short)(100 + (0xf & random.nextInt()));
                          System.out.println("shoot : " + Math.abs(GameScreen.viewX - (enemies[enemy][1] + Math.abs(enemies[enemy][10]))));
                         }
                       } else
                        enemies[enemy][14] -= 3;
                     }
                   } else
                    {
                    enemies[enemy][13] = 0;
                    enemies[enemy][3] = 32;
                   }
                  enemyAttackPlayer(enemy, side);
                  // The shot leaves on tick 4 of state 33 from the enemy's own x and y, into the
                  // first free slot of row 0.
                  if(enemies[enemy][3] == 33 && enemies[enemy][5] == 4)
                    {
                    for(int slot = 1; slot <= 5; slot++)
                      if(bullets[0][slot] == 0)
                        {
                        bullets[0][slot] = (short)(enemies[enemy][1] + Math.abs(enemies[enemy][10]));
                        bullets[0][6 + slot] = (short)side;
                        bullets[0][6] = enemies[enemy][2];
                        bullets[0][0]++;
                        break;
                       }
                   }
                  advanceEnemyFrame(enemy);
                  break;

                // Type 3 only attacks within 10 px; near but out of reach it takes state 27 with
                // odds of 1 in 32, otherwise chooseEnemyState decides.
                case 3:
                  if(side > 0)
                    {
                    enemies[enemy][enemies[enemy].length - 1] = 1;
                    if(GameScreen.actorState != 9)
                      enemies[enemy][8] = (short)(4 - ((side >> 2) << 2));
                    if(checkSpriteCollision(enemies[enemy][1] + Math.abs(enemies[enemy][10]), enemies[enemy][2], enemies[enemy][7], enemies[enemy][8], 10, 0) > 0)
                      {
                      // The reach pad here is 0 rather than -5 when the player is unarmed.
                      if((hit = checkSpriteCollision(enemies[enemy][1] + Math.abs(enemies[enemy][10]), enemies[enemy][2], enemies[enemy][7], enemies[enemy][8], GameScreen.weaponType != 0 && GameScreen.actorState != -1 && GameScreen.actorState != -2 ? 10 : 0, 0)) > 0)
                        updateEnemyAI(enemy, hit);
                      else
                        {
                        enemies[enemy][13] = 0;
                        if((random.nextInt() & 0x1f) == 1)
                          enemies[enemy][3] = 27;
                        else
                          chooseEnemyState(enemy);
                       }
                     } else
                      {
                      enemies[enemy][13] = 0;
                      chooseEnemyState(enemy);
                     }
                   } else
                    {
                    enemies[enemy][13] = 0;
                    updateEnemyMovement(enemy);
                   }
                  enemyAttackPlayer(enemy, side);
                  advanceEnemyFrame(enemy);
                  // weapon overlay for the frames that hold one
                  switch(enemies[enemy][6])
                    {
                    // Sprites 111, 113 and 120 get a separate weapon sprite drawn beside them,
                    // placed by the enemy's facing.
                    case 111:
                      screen.drawSprite(enemies[enemy][1] + Math.abs(enemies[enemy][10]) - (enemies[enemy][8] != 0 ? -14 : 14), enemies[enemy][2] - 21, 147, enemies[enemy][9], enemies[enemy][8]);
                      break;

                    case 113:
                      screen.drawSprite(enemies[enemy][1] + Math.abs(enemies[enemy][10]) + (enemies[enemy][8] != 0 ? -19 : 19), enemies[enemy][2] - 19, 112, enemies[enemy][9], enemies[enemy][8]);
                      break;

                    case 120:
                      screen.drawSprite(enemies[enemy][1] + Math.abs(enemies[enemy][10]) - (enemies[enemy][8] != 0 ? -22 : 22), enemies[enemy][2] - 4, 147, enemies[enemy][9], enemies[enemy][8]);
                      break;
                    }
                  break;
                }
             }
            // The debug view prints a skill level (mask 15 gives 0, 7 gives 1, 3 gives 2, any
            // other 3) and the enemy index next to each enemy.
            if(GameScreen.debugMode == 1)
              {
              byte skill = (byte)(enemies[enemy][12] != 15 ? enemies[enemy][12] != 7 ? enemies[enemy][12] != 3 ? 3 : 2 : 1 : 0);
              screen.backGraphics.setColor(0xff00);
              screen.backGraphics.drawString(Integer.toString(skill), enemies[enemy][1] + Math.abs(enemies[enemy][10]) - GameScreen.viewX, enemies[enemy][2] - GameScreen.viewY, 20);
              screen.backGraphics.drawString(Integer.toString(enemy), (enemies[enemy][1] + Math.abs(enemies[enemy][10]) - GameScreen.viewX) + 20, enemies[enemy][2] - GameScreen.viewY, 20);
             }
           }
          // Shots move only if every enemy ran without an exception.
          updateBullets();
         }
      catch(Exception exception)
        {
          System.out.println("error in drawEnemy " + exception);
         }
     }

    // The long constants below hold one state id per enemy type, one byte each.
    private void updateEnemyAI(int id, int side)
    {
      // Works out what the player's current state and frame do to an enemy in reach, given side
      // from the reach test. Some player states set the enemy state directly; otherwise hitType is
      // taken from the player's frame and applied as damage and a hit state, or, with no hit, the
      // enemy may start its own attack. Damage goes to slot 11 and the hit count to the slot
      // before the alert slot.
      int state = GameScreen.actorState;
      byte facing = GameScreen.facing;
      int frame = GameScreen.actorFrame;
      // Slot 13 is 1 for side 1 to 3 with player facing 0, and side 4 to 6 with facing 4; frame
      // hits below count only then.
      if(side <= 3 && facing == 0 || side > 3 && facing == 4)
        enemies[id][13] = 1;
      else
        enemies[id][13] = 0;
      // Cases that break out of resolve skip the frame-based hit and attack code and go straight
      // to the final clamp; a plain break continues into it.
      resolve:
        {
        switch(state)
          {
          // During player states -7, -6 and 28 the enemy drops to its type's idle state once,
          // resetting tick and frame.
          case -7:
          case -6:
          case 28:
            {
            byte idleState = (byte)(137842657536L >> (enemies[id][0] << 3));
            if(enemies[id][3] != idleState)
              {
              enemies[id][3] = idleState;
              enemies[id][5] = 0;
              enemies[id][7] = 0;
              return;
             }
            break resolve;
           }

          // For player states -1 and -2: when attackMove is 0 or the level is 6, and the player
          // overlaps the enemy closely, an enemy not in a hit state enters its pushed state and
          // moves 4 px away from the player, unless a wall or missing floor is behind it or it is
          // type 4.
          case -2:
          case -1:
            {
            int push;
            if(GameScreen.attackMove != 0 && GameScreen.level != 6 || (push = checkSpriteCollision(enemies[id][1] + Math.abs(enemies[id][10]), enemies[id][2], enemies[id][7], enemies[id][8], -8, 100)) <= 0 || isInHitState(id))
              break;
            enemies[id][3] = (short)(byte)(137876678406L >> (enemies[id][0] << 3));
            if(!hasWallAt(id, (byte)(enemies[id][8] ^ 4)) && !isPathBlocked(id, 0, (byte)(enemies[id][8] ^ 4)) && enemies[id][0] != 4)
              enemies[id][1] += 4 - ((push >> 2) << 3);
            break;
           }

          // Player state 9 resolves nothing.
          case 9:
            break resolve;

          // Player state 21 pushes the enemy the same way, once, when it first enters its pushed
          // state.
          case 21:
            {
            byte pushedState = (byte)(137876678406L >> (enemies[id][0] << 3));
            if(enemies[id][3] != pushedState)
              {
              enemies[id][3] = pushedState;
              if(!hasWallAt(id, enemies[id][8] ^ 4) && !isPathBlocked(id, 0, enemies[id][8] ^ 4) && enemies[id][0] != 4)
                enemies[id][1] += 4 - ((side >> 2) << 3);
             }
            break resolve;
           }

          // Player state 26: frames 21 and 34 give a light hit of 1 damage; frame 18 gives a heavy
          // hit of 1 + (skill & 2), added again for skill masks above 3. With mask 7 the first
          // heavy call adds 3 + 3 = 6.
          case 26:
            if(enemies[id][13] == 1)
              {
              byte hitState = (byte)(150828485892L >> (enemies[id][0] << 3));
              byte heavyHitState = (byte)(155140296197L >> (enemies[id][0] << 3));
              if(frame != 21 && frame != 34)
                {
                if(frame == 18)
                  {
                  int damage = 1 + (enemies[id][12] & 2);
                  if(enemies[id][12] > 3)
                    enemies[id][11] += damage;
                  if(enemies[id][3] != heavyHitState)
                    {
                    enemies[id][3] = heavyHitState;
                    enemies[id][11] += damage;
                    enemies[id][5] = 0;
                    enemies[id][7] = 0;
                   }
                 }
               } else
              if(enemies[id][3] != hitState)
                {
                enemies[id][3] = hitState;
                enemies[id][11] += 1;
                enemies[id][5] = 0;
                enemies[id][7] = 0;
               }
              whackedIndex = id;
             }
            break resolve;

          // Player state 27 works the same with frame 34 as the heavy hit and frames 26, 21, 18
          // and 31 as light hits.
          case 27:
            if(enemies[id][13] == 1)
              {
              byte hitState = (byte)(150828485892L >> (enemies[id][0] << 3));
              byte heavyHitState = (byte)(155140296197L >> (enemies[id][0] << 3));
              if(frame != 26 && frame != 21 && frame != 18 && frame != 31)
                {
                if(frame == 34)
                  {
                  int damage = 1 + (enemies[id][12] & 2);
                  if(enemies[id][12] > 3)
                    enemies[id][11] += damage;
                  if(enemies[id][3] != heavyHitState)
                    {
                    enemies[id][3] = heavyHitState;
                    enemies[id][11] += damage;
                    enemies[id][5] = 0;
                    enemies[id][7] = 0;
                   }
                 }
               } else
              if(enemies[id][3] != hitState)
                {
                enemies[id][3] = hitState;
                enemies[id][11] += 1;
                enemies[id][5] = 0;
                enemies[id][7] = 0;
               }
              whackedIndex = id;
             }
            break resolve;

          default:
            break;
          }
        // hitType 0 is a light hit, 1 a heavy hit and 2 none. It is read from the player's current
        // frame (actorFrame) and counts only while slot 13 is 1.
        int hitType = 2;
        // Light hits come from frames 14, 16, 21, 23 and 45, heavy hits from 18, 26, 31 and 34;
        // frame 27 is light only in player state -1.
        switch(frame)
          {
          case 14:
          case 16:
          case 21:
          case 23:
          case 45:
            if(enemies[id][13] == 1)
              hitType = 0;
            break;

          case 18:
          case 26:
          case 31:
          case 34:
            if(enemies[id][13] == 1)
              hitType = 1;
            break;

          case 27:
            if(enemies[id][13] == 1)
              {
              if(state == -1)
                {
                hitType = 0;
                break;
               }
              hitType = 1;
             }
            break;

          // Frame 172 lands a heavy hit only within 21 px vertically; otherwise it cancels
          // attackMove.
          case 172:
            if(Math.abs(GameScreen.playerY + GameScreen.offsetY - enemies[id][2]) <= 21)
              {
              hitType = 1;
              break;
             }
            GameScreen.attackMove = 0;
            break;

          // No attacking frame: if the player overlaps the enemy closely the enemy may strike
          // back, and if not, chooseEnemyState picks its next state.
          default:
            hitType = 2;
            if((side = checkSpriteCollision(enemies[id][1] + Math.abs(enemies[id][10]), enemies[id][2], enemies[id][7], enemies[id][8], -5, 0)) > 0)
              {
              // The enemy may only attack when it is not in a hit state and the player is outside
              // states 26 to 28; a walking enemy stops first.
              if(!isInHitState(id) && (state < 26 || state > 28))
                {
                byte idleState = (byte)(137842657536L >> (enemies[id][0] << 3));
                if(enemies[id][3] == ((142154467841L >> (enemies[id][0] << 3)) & 0xffL))
                  enemies[id][3] = idleState;
                // nextInt & skill equals 1 with odds of 1 in 16 for mask 15, 1 in 8 for 7 and 1 in
                // 4 for 3, so a smaller mask attacks more often; only an idle enemy attacks.
                byte roll = (byte)(random.nextInt() & enemies[id][12]);
                if(roll == 1 && enemies[id][3] == idleState)
                  {
                  byte lowAttack = (byte)(146483055363L >> (enemies[id][0] << 3));
                  byte highAttack = (byte)(159401774082L >> (enemies[id][0] << 3));
                  // Attack choice: player states 3 and 5 draw the high attack; player state -1, or
                  // side 1 or 4, the low one; side 2 or 5 the high one; side 3 or 6 a random pick
                  // per type.
                  if(state != 3 && state != 5)
                    {
                    if(state == -1)
                      enemies[id][3] = lowAttack;
                    else
                    if(side == 1 || side == 4)
                      enemies[id][3] = lowAttack;
                    else
                    if(side == 2 || side == 5)
                      enemies[id][3] = highAttack;
                    else
                      switch(enemies[id][0])
                        {
                        case 0:
                          enemies[id][3] = (short)((random.nextInt() & 1) + 2);
                          break;

                        case 1:
                          enemies[id][3] = (short)((random.nextInt() & 1) + 11);
                          break;

                        case 2:
                          enemies[id][3] = (short)((random.nextInt() & 1) * 4 + 18);
                          break;

                        // For type 3, (nextInt & 3) % 3 maps 0, 1, 2, 3 to 0, 1, 2, 0, so state 27
                        // comes up twice as often as 28 or 29.
                        case 3:
                          enemies[id][3] = (short)((random.nextInt() & 3) % 3 + 27);
                          break;

                        case 4:
                          enemies[id][3] = (short)((random.nextInt() & 1) * 3 + 34);
                          break;

                        default:
                          break;
                        }
                   } else
                    enemies[id][3] = highAttack;
                  // A new attack starts from tick 0 and frame 0.
                  enemies[id][5] = 0;
                  enemies[id][7] = 0;
                 }
               }
              break;
             }
            chooseEnemyState(id);
            break;
          }
        if(hitType == 0)
          {
          byte hitState = (byte)(150828485892L >> (enemies[id][0] << 3));
          byte heavyHitState = (byte)(155140296197L >> (enemies[id][0] << 3));
          // Type 4 takes 4 more damage while the player's weaponType is above 0.
          if(enemies[id][0] == 4 && GameScreen.weaponType > 0)
            enemies[id][11] += 4;
          // A light hit lands only when the enemy is in neither hit state; the state becomes
          // hitState plus 0 or 1 at random, costing 2 damage when that sum equals the heavy-hit id
          // and 1 otherwise.
          if(enemies[id][3] != hitState && enemies[id][3] != heavyHitState)
            {
            // Counts hits taken; killEnemy sets flashing when this is exactly 1 at death.
            enemies[id][enemies[id].length - 2]++;
            enemies[id][3] = (short)((random.nextInt() & 1) + hitState);
            if(enemies[id][3] == heavyHitState)
              enemies[id][11] += 2;
            else
              enemies[id][11] += 1;
            // effectId picks the hit effect: 2 for frame 21, 3 for frame 31, 1 otherwise.
            GameScreen.effectId = frame == 21 ? (byte)2 : frame == 31 ? (byte)3 : (byte)1;
            if(GameScreen.weaponType != 0)
              {
              // Each landed hit while powered adds 2 to weaponWear. Starting from 0, the power ends
              // on the sixth hit, when weaponWear reaches 12.
              GameScreen.weaponWear += 2;
              if(GameScreen.weaponWear >= 12)
                GameScreen.weaponType = 0;
              GameScreen.dirty = true;
             }
            enemies[id][5] = 0;
            enemies[id][7] = 0;
           }
         } else
        if(hitType == 1)
          {
          byte heavyHitState = (byte)(155140296197L >> (enemies[id][0] << 3));
          // Masks 15, 7 and 3 all have bit 1 set, so damage is 3 for them; above mask 3 it is
          // added twice more, so a fresh heavy hit on mask 7 adds 9 in one call, while on mask 3
          // it adds 3.
          int damage = 1 + (enemies[id][12] & 2);
          if(enemies[id][12] > 3)
            enemies[id][11] += damage;
          if(enemies[id][3] != heavyHitState)
            {
            if(enemies[id][12] > 3)
              enemies[id][11] += damage;
            enemies[id][enemies[id].length - 2]++;
            enemies[id][3] = heavyHitState;
            enemies[id][11] += damage;
            enemies[id][5] = 0;
            enemies[id][7] = 0;
            // Frame 27 throws the enemy 12 px away unless blocked; from player state 29 it also
            // ends the player's move in state -11 and kills a type 4 outright, and from -8 it
            // throws 12 px more and kills any type.
            if(frame == 27)
              {
              if(!hasWallAt(id, enemies[id][8] ^ 4) && !isPathBlocked(id, 0, enemies[id][8] ^ 4))
                enemies[id][1] += 12 - (side >> 2) * 24;
              if(state == 29)
                {
                GameScreen.actorState = -11;
                GameScreen.animStep = 0;
                if(enemies[id][0] == 4)
                  enemies[id][11] = maxHealth;
               } else
              if(state == -8)
                {
                if(!hasWallAt(id, enemies[id][8] ^ 4) && !isPathBlocked(id, 0, enemies[id][8] ^ 4))
                  enemies[id][1] += 12 - (side >> 2) * 24;
                enemies[id][11] = maxHealth;
               }
             } else
            if(frame == 34)
              {
              // Frame 34 uses effect 4, the other heavy frames effect 1.
              GameScreen.effectId = 4;
              System.out.println("whack 4");
             } else
              {
              System.out.println("whack 1");
              GameScreen.effectId = 1;
             }
            if(GameScreen.weaponType != 0)
              {
              GameScreen.weaponWear += 2;
              if(GameScreen.weaponWear >= 12)
                GameScreen.weaponType = 0;
              GameScreen.dirty = true;
             }
           }
         }
       }
      // Clamping also clears the alert slot and progress; killEnemy sets the dying state
      // once and then marks the alert slot.
      if(enemies[id][11] >= maxHealth)
        {
        enemies[id][11] = maxHealth;
        enemies[id][enemies[id].length - 1] = 0;
        GameScreen.progress = 0;
       }
    }

    /**
     * Picks an idle, walk, jump or special state for an enemy the player is not hitting, checking
     * in order: heavy-hit lock, another enemy ahead, player states that stop walking, the
     * attackMove 8, frame 27 or state 29 trigger, a wall ahead, no floor ahead, and else walking
     * toward the player. Each branch returns unchanged when the enemy already holds the target
     * state, so tick and frame are only reset on a real change.
     */
    private void chooseEnemyState(int id)
    {
      byte idleState = (byte)(137842657536L >> (enemies[id][0] << 3));
      byte walkState = (byte)(142154467841L >> (enemies[id][0] << 3));
      byte heavyHitState = (byte)(155140296197L >> (enemies[id][0] << 3));
      byte pushedState = (byte)(137876678406L >> (enemies[id][0] << 3));
      int state = GameScreen.actorState;
      if(enemies[id][3] == heavyHitState)
        return;
      // Another enemy ahead: type 0 jumps over it (state 7); other types stop if walking.
      if(isBlockedByEnemy(id))
        {
        if(enemies[id][0] == 0)
          {
          if(enemies[id][3] == 7)
            return;
          enemies[id][3] = 7;
          enemies[id][5] = 0;
         } else
          {
          if(enemies[id][3] != walkState)
            return;
          enemies[id][3] = idleState;
         }
       } else
      if(state >= 6 && state <= 12 || state == 17 || state == 18)
        {
        // During player states 6 to 12, 17 and 18 a walking enemy stops.
        if(enemies[id][3] != walkState)
          return;
        enemies[id][3] = idleState;
       } else
      if(GameScreen.attackMove == 8 || GameScreen.actorFrame == 27 || state == 29)
        {
        // Only dash-capable enemies (slot 9 equal to 2) react here, by entering state 41.
        if(enemies[id][9] != 2 || enemies[id][3] == 41)
          return;
        enemies[id][3] = 41;
        enemies[id][5] = 0;
        enemies[id][7] = 0;
       } else
      if(hasWallAt(id, enemies[id][8]) && enemies[id][3] != 7)
        {
        if(enemies[id][0] == 0)
          {
          // With a wall ahead, type 0 checks the tile 30 px up and 8 px ahead (+8 for facing 0, -8
          // for 4); if that also blocks it stays in state 0, else it jumps.
          if(getEnemyTile((1 - (enemies[id][8] >> 2)) * 8, -30, id) >= 416)
            {
            if(enemies[id][3] == 0)
              return;
            enemies[id][3] = 0;
            enemies[id][5] = 0;
            enemies[id][7] = 0;
           } else
            {
            if(enemies[id][3] == 7)
              return;
            enemies[id][3] = 7;
            enemies[id][5] = 0;
            enemies[id][7] = 0;
           }
         } else
          {
          if(enemies[id][3] != walkState)
            return;
          enemies[id][3] = idleState;
          enemies[id][5] = 0;
          enemies[id][7] = 0;
         }
       } else
      if(isPathBlocked(id, 0, enemies[id][8]) && enemies[id][3] != 7)
        {
        // isPathBlocked mode 0 is true when no blocking floor lies ahead or the floor is tile 478
        // or 479; type 0 then jumps if mode 1 finds a ledge ahead, else it stops in state 0.
        if(enemies[id][0] == 0)
          {
          if(isPathBlocked(id, 1, enemies[id][8]))
            {
            if(enemies[id][3] == 7)
              return;
            enemies[id][3] = 7;
            enemies[id][5] = 0;
            enemies[id][7] = 0;
           } else
            {
            if(enemies[id][3] == 0)
              return;
            enemies[id][3] = 0;
            enemies[id][5] = 0;
            enemies[id][7] = 0;
           }
         } else
          {
          if(enemies[id][3] != walkState)
            return;
          enemies[id][3] = idleState;
          enemies[id][5] = 0;
          enemies[id][7] = 0;
         }
       } else
        {
        // Open ground: an idle, unpushed enemy with an open tile 15 px up and 8 px ahead starts
        // walking.
        if(getEnemyTile((1 - (enemies[id][8] >> 2)) * 8, -15, id) < 416 && enemies[id][3] == idleState && enemies[id][3] != pushedState)
          enemies[id][3] = walkState;
        int side;
        // A walking enemy with the player inside the 100 by 40 px box closes in 2 px per call.
        if(enemies[id][3] != walkState || (side = checkSpriteCollision(enemies[id][1] + Math.abs(enemies[id][10]), enemies[id][2], enemies[id][7], enemies[id][8], 100, 40)) <= 0 || enemies[id][3] == pushedState)
          return;
        // Side 1 to 3 subtracts 2, side 4 to 6 adds 2, so the step is toward the player.
        enemies[id][1] = (short)(enemies[id][1] - (2 - ((side >> 2) << 2)));
       }
    }

    /**
     * Patrol step for an enemy that does not see the player. Slot 10 runs from -range to +range in
     * steps of 2 and x is base + |slot 10|, so the enemy walks from base + range down to base and
     * back. With range 20, offsets -20, -18 through 0 to 20 put it at base + 20, + 18, base, then
     * back to base + 20, where the offset flips to -18.
     */
    private void updateEnemyMovement(int id)
    {
      byte idleState = (byte)(137842657536L >> (enemies[id][0] << 3));
      byte walkState = (byte)(142154467841L >> (enemies[id][0] << 3));
      byte heavyHitState = (byte)(155140296197L >> (enemies[id][0] << 3));
      // Jumping, falling and heavy-hit enemies keep their own motion.
      if(enemies[id][3] == 8 || enemies[id][3] == 7 || enemies[id][3] == heavyHitState)
        return;
      // A set alert slot pauses the patrol.
      if(enemies[id][enemies[id].length - 1] > 0)
        {
        if(enemies[id][9] == 2)
          {
          // Dash-capable enemies set slot 15 to 30 once it is above 4, which makes
          // updateFlyingObject move the trail instead of the enemy; they leave the alert slot as
          // it is here.
          if(enemies[id][15] <= 4)
            return;
          enemies[id][15] = 30;
         } else
          {
          // Other types stand idle and count the alert slot up from 1; past 100 it is cleared and
          // patrolling resumes, about 100 calls later.
          enemies[id][enemies[id].length - 1]++;
          enemies[id][3] = idleState;
          if(enemies[id][enemies[id].length - 1] <= 100)
            return;
          enemies[id][enemies[id].length - 1] = 0;
         }
       } else
      if(!isPathBlocked(id, 0, (byte)enemies[id][8]) && !hasWallAt(id, (byte)enemies[id][8]))
        {
        if(Math.abs(enemies[id][10]) >= enemies[id][4])
          {
          enemies[id][10] = (short)(-enemies[id][10]);
          enemies[id][8] = 4;
          enemies[id][10] += 2;
          enemies[id][3] = idleState;
         } else
          {
          enemies[id][3] = walkState;
          enemies[id][10] += 2;
         }
        // Facing follows the sign of the offset: 4 while negative, with x shrinking toward base,
        // and 0 while zero or positive.
        if(enemies[id][10] < 0)
          enemies[id][8] = 4;
        else
          enemies[id][8] = 0;
       } else
        {
        // Blocked by a wall or missing floor: the current position is folded into base x so the
        // walk can reverse without a jump.
        if(enemies[id][3] == 7 || enemies[id][3] == 8)
          return;
        if(enemies[id][10] < 0)
          {
          // Negative offset: base += |offset| and offset 0; otherwise base -= range - |offset| and
          // offset = range. Either way base + |offset| is unchanged: base 100, range 20, offset 8
          // gives base 88 and offset 20, still at 108.
          enemies[id][1] = (short)(enemies[id][1] + Math.abs(enemies[id][10]));
          enemies[id][10] = 0;
         } else
          {
          enemies[id][1] = (short)(enemies[id][1] - (enemies[id][4] - Math.abs(enemies[id][10])));
          enemies[id][10] = enemies[id][4];
         }
        // Facing flips here and is set again from the offset's sign on the next call.
        enemies[id][8] ^= 4;
        enemies[id][3] = idleState;
       }
    }

    /**
     * Plays an enemy's death; it runs on every call while damage equals maxHealth, with the alert
     * slot marking the first call. The body is thrown clear and drops to the ground, and once the
     * tick reaches the type's death frame count it is moved off the map to x -1000 and scores.
     */
    private void killEnemy(int id)
    {
      byte dyingState = (byte)(155141541637L >> (enemies[id][0] << 3));
      // Pins damage and clears the player-facing flag on every call.
      enemies[id][11] = maxHealth;
      enemies[id][13] = 0;
      if(enemies[id][enemies[id].length - 2] == 1)
        GameScreen.flashing = true;
      // This runs every frame while damage sits at maxHealth. The alert slot is never negative
      // before the first call, which sets the dying state, tick 4 and frame 1 once and marks the
      // slot -1, so another enemy's death does not start this one's again.
      if(enemies[id][enemies[id].length - 1] >= 0)
        {
        enemies[id][enemies[id].length - 1] = -1;
        // Types 1 and 3 put the player in state -12, saving the player's state in cutsceneCounter.
        if(enemies[id][0] == 1 || enemies[id][0] == 3)
          {
          GameScreen.cutsceneCounter = GameScreen.actorState;
          GameScreen.actorState = -12;
          whackedIndex = id;
         }
        enemies[id][3] = dyingState;
        enemies[id][5] = 4;
        enemies[id][7] = 1;
       }
      // progress climbs once per dying call and returns to 0 when the body is removed.
      GameScreen.progress++;
      // Side from the 100 by 40 box sets the direction of each throw below: side 1 to 3 moves the
      // body to larger x, 4 to 6 to smaller x.
      int side = checkSpriteCollision(enemies[id][1] + Math.abs(enemies[id][10]), enemies[id][2], enemies[id][7], enemies[id][8], 100, 40);
      if(enemies[id][3] == dyingState && enemies[id][5] >= 3)
        if(enemies[id][0] != 1)
          {
          // The alert slot was marked -1 above, so here it works as a one-shot flag. The body
          // is lifted 24 px once, then drops 8 px per tick while no ground is under it.
          if(enemies[id][enemies[id].length - 1] == -1)
            {
            enemies[id][2] -= 24;
            enemies[id][enemies[id].length - 1]--;
           }
          // While no ground lies 16 px below, the body falls 8 px and drifts 6 px per call.
          if(snapToGround(id) == 0)
            {
            enemies[id][1] += 6 - ((side >> 2) * 12);
            enemies[id][2] += 8;
           }
         } else
          enemies[id][1] += 6 - ((side >> 2) * 12);
      // Checks boxes against the body; only the heavy-hit state breaks them.
      hitBreakableBoxes(id);
      if(GameScreen.level == 6)
        try
          {
          // On level 6 each dying call blocks the calling thread for 200 ms.
          Thread.sleep(200L);
         }
        catch(Exception exception) { }
      // Even ticks go through advanceEnemyFrame, which also adds 1, and odd ticks just add 1, so
      // the tick grows by 1 per call and frames step when it is a multiple of 4.
      if((enemies[id][5] & 1) == 0)
        advanceEnemyFrame(id);
      else
        enemies[id][5]++;
      if(GameScreen.actorState == -4)
        {
        GameScreen.actorState = 0;
        GameScreen.animStep = 0;
        GameScreen.frameIndex = 0;
       }
      // A body with no wall behind and no ground under it is thrown a further 12 px.
      if(!hasWallAt(id, enemies[id][8] ^ 4) && snapToGround(id) == 0)
        enemies[id][1] += 12 - ((side >> 2) * 24);
      // Death frame count per type, from a packed constant.
      byte deathFrames = (byte)(51741985807L >> (enemies[id][0] << 3));
      if(enemies[id][5] >= deathFrames)
        {
        // On level 2 the enemy at index 16 leaves item 2 where it fell.
        if(GameScreen.level == 2 && id == 16)
          {
          items[2][1] = (short)(enemies[id][1] + Math.abs(enemies[id][10]));
          items[2][2] = enemies[id][2];
         }
        enemies[id][1] = -1000;
        GameScreen.progress = 0;
        // Score per type is the low byte of a packed constant, so 0 to 255.
        GameScreen.currentScore += (int)((755823462500L >> (enemies[id][0] << 3)) & 0xffL);
        // A kill while weaponType is above 0 adds 150 more.
        if(GameScreen.weaponType > 0)
          GameScreen.currentScore += 150;
        if(GameScreen.level == 6)
          {
          // the boss is down: finish the level
          GameScreen.playerX += 2;
          // This block matches the exit item (type 9) in updateItems line for line, except that
          // the boss opens the final scene (-2), which ends in the tally; keep the two in step.
          GameScreen.animStep = 0;
          GameScreen.cutsceneCounter = 10;
          GameScreen.paragraphRow = 1;
          GameScreen.viewLeadY = 0;
          GameScreen.savedX = 0;
          GameScreen.savedY = 0;
          // unlockedLevel only ever rises here, so it keeps the highest level finished.
          if(GameScreen.unlockedLevel < GameScreen.level)
            GameScreen.unlockedLevel = GameScreen.level;
          if(GameScreen.level != 1 && GameScreen.level != 5)
            {
            GameScreen.variant = 1;
            GameScreen.state = -2;
            GameScreen.menuIndex = 0;
            GameScreen.cutsceneCounter = -1;
           } else
            {
            GameScreen.state = 20;
            GameScreen.variant = 2;
           }
          // The weapon carries into the next level through the next* fields.
          GameScreen.nextWeaponType = GameScreen.weaponType;
          GameScreen.nextWeaponWear = GameScreen.weaponWear;
          GameScreen.nextWeaponItem = GameScreen.weaponItem;
         }
       }
    }

    /**
     * Applies gravity and knockback to an enemy and lands any attack whose hit tick is now. Every
     * branch that does not cost the player 8 health returns early, so the closing reset of dirty,
     * pendingKey, animStep and frameIndex only follows such a hit.
     */
    private void enemyAttackPlayer(int id, int side)
    {
      byte idleState = (byte)(137842657536L >> (enemies[id][0] << 3));
      byte pushedState = (byte)(137876678406L >> (enemies[id][0] << 3));
      byte heavyHitState = (byte)(155140296197L >> (enemies[id][0] << 3));
      byte lowAttack = (byte)(146483055363L >> (enemies[id][0] << 3));
      byte highAttack = (byte)(159401774082L >> (enemies[id][0] << 3));
      byte hitState = (byte)(150828485892L >> (enemies[id][0] << 3));
      byte knockedState = (byte)(155140296197L >> (enemies[id][0] << 3));
      // An enemy with no ground 16 px below falls unless in its heavy-hit state: type 0 switches
      // to fall state 8, others drop 4 px per call except between ticks 9 and 14 of state 12.
      if(snapToGround(id) == 0 && enemies[id][3] != heavyHitState)
        {
        if(enemies[id][0] == 0)
          {
          if(enemies[id][3] != 8 && enemies[id][3] != 7)
            {
            enemies[id][3] = 8;
            enemies[id][5] = 0;
            enemies[id][7] = 0;
           }
         } else
        if(enemies[id][3] != 12 || enemies[id][5] < 9 || enemies[id][5] >= 15)
          {
          int tile;
          // Falling over tile 478 or 479 removes the enemy by moving it to x -1000.
          if((tile = getEnemyTile(0, 20, id)) == 478 || tile == 479)
            enemies[id][1] = -1000;
          enemies[id][2] += 4;
         }
       }
      // Hit state: pushed 2 px away from the player on tick 0 only, if no wall is behind.
      if(enemies[id][3] == hitState)
        {
        if(!hasWallAt(id, enemies[id][8] ^ 4) && enemies[id][5] == 0)
          {
          enemies[id][1] += 2 - ((side >> 2) << 2);
          return;
         }
        return;
       }
      // This state is thrown 10 px on tick 4, and after tick 8 it falls 8 px per call with the
      // tick pinned at 9 until ground is found; it can break boxes throughout.
      if(enemies[id][3] == knockedState)
        {
        if(!hasWallAt(id, enemies[id][8] ^ 4))
          {
          if(enemies[id][5] == 4)
            enemies[id][1] += 10 - (side >> 2) * 20;
          if(snapToGround(id) == 0 && enemies[id][5] > 8)
            {
            enemies[id][2] += 8;
            int tile;
            if((tile = getEnemyTile(0, 20, id)) == 478 || tile == 479)
              enemies[id][1] = -1000;
            enemies[id][5] = 9;
           }
         }
        hitBreakableBoxes(id);
        return;
       }
      if(enemies[id][3] == highAttack)
        {
        // Type 1's high attack is the grab: updateGrabThrow runs the sequence, and at tick 36 the
        // player is dropped into state 9 at frame 8 with facing slot 14 ^ 4, and the enemy goes
        // idle.
        if(enemies[id][0] == 1)
          {
          updateGrabThrow(id);
          if(enemies[id][5] >= 36)
            {
            GameScreen.actorState = 9;
            GameScreen.inputLock = -1;
            GameScreen.animStep = 24;
            GameScreen.frameIndex = 8;
            GameScreen.actorFrame = GameScreen.animFrames[GameScreen.actorState][GameScreen.frameIndex];
            GameScreen.facing = (byte)(enemies[id][14] ^ 4);
            enemies[id][3] = idleState;
            return;
           }
          return;
         }
        // Other high attacks land on tick 12, or tick 4 for type 4, from 12 - (type >> 2) * 8.
        if(enemies[id][5] != 12 - (enemies[id][0] >> 2) * 8)
          return;
        if(GameScreen.actorState == -1 || GameScreen.actorState == -2)
          {
          // A blocking player takes no damage; attackMove is set to 18 instead.
          GameScreen.attackMove = 18;
          return;
         }
        // Only a player on the ground (isOnGoal 1) or in state 4 can be hit, and never while
        // already in state 9.
        if(GameScreen.actorState == 9 || GameScreen.isOnGoal() != 1 && GameScreen.actorState != 4)
          return;
        GameScreen.effectId = 6;
        GameScreen.actorState = 9;
        // A landed high attack costs 8 health, floored at 0.
        GameScreen.health -= 8;
        if(GameScreen.health <= 0)
          GameScreen.health = 0;
       } else
      if(enemies[id][3] != lowAttack && enemies[id][3] != 28 || enemies[id][5] != 8)
        {
        // Pushed state: the enemy slides 2 px per call away from the player until a wall, a
        // missing floor or type 4 stops it, then turns idle.
        if(enemies[id][3] == pushedState)
          {
          if(!hasWallAt(id, (byte)(enemies[id][8] ^ 4)) && !isPathBlocked(id, 0, (byte)(enemies[id][8] ^ 4)) && enemies[id][0] != 4)
            {
            enemies[id][1] += 2 - ((side >> 2) << 2);
            return;
           }
          enemies[id][3] = idleState;
          enemies[id][5] = 0;
          enemies[id][7] = 0;
          return;
         }
        // A dash (state 44) that touches the player closely costs 8 health, unless the player is
        // in state 9, 3, 5 or 33.
        if(enemies[id][3] != 44 || checkSpriteCollision(enemies[id][1] + Math.abs(enemies[id][10]), enemies[id][2], enemies[id][7], enemies[id][8], -5, 0) <= 0 || GameScreen.actorState == 9 || GameScreen.actorState == 3 || GameScreen.actorState == 5 || GameScreen.actorState == 33)
          return;
        GameScreen.effectId = 6;
        GameScreen.actorState = 9;
        GameScreen.health -= 8;
        if(GameScreen.health <= 0)
          GameScreen.health = 0;
       } else
        {
        // The low attack and state 28 land on tick 8; player states 9 and 13 and game state -1 are
        // skipped, and a blocking player (-1 or -2) goes to state -11 instead.
        if(GameScreen.actorState == 9 || GameScreen.actorState == 13 || GameScreen.state == -1)
          return;
        if(GameScreen.actorState == -1 || GameScreen.actorState == -2)
          {
          GameScreen.actorState = -11;
          return;
         }
        if(GameScreen.isOnGoal() != 1 && GameScreen.actorState != 4 && GameScreen.actorState != 15)
          return;
        // A hit puts the player in state 9 or 13 at random: (nextInt & 1) << 2 adds 0 or 4.
        GameScreen.actorState = ((random.nextInt() & 1) << 2) + 9;
        GameScreen.effectId = 5;
        GameScreen.health -= 8;
        if(GameScreen.health <= 0)
          GameScreen.health = 0;
       }
      GameScreen.dirty = true;
      GameScreen.pendingKey = 0;
      GameScreen.animStep = 0;
      GameScreen.frameIndex = 0;
    }

    /**
     * Moves, collides and draws both rows of shots. Each live shot moves 4 px per call, is removed
     * on a blocking tile or more than screenWidth from the player, and otherwise hurts the player
     * on contact.
     */
    private void updateBullets()
    {
      for(int row = 0; row <= 1; row++)
        {
        for(byte slot = 1; slot <= 5; slot++)
          {
          int sprite = row == 0 ? 160 : 159;
          if(bullets[row][slot] != 0)
            {
            // The stored side sets the direction: 1 to 3 moves 4 px toward smaller x, 4 to 6
            // toward larger x.
            bullets[row][slot] -= 4 - ((bullets[row][6 + slot] >> 2) << 3);
            // Checked 16 px above the row's y, where the shot is drawn.
            if(getBulletTile(bullets[row][slot], bullets[row][6] - 16, 0, 0) >= 416)
              {
              bullets[row][slot] = 0;
              bullets[row][0]--;
              // When the last shot of a row goes, its shared y resets too.
              if(bullets[row][0] <= 0)
                {
                bullets[row][0] = 0;
                bullets[row][6] = 0;
               }
             } else
            if(GameScreen.actorState != -7 && GameScreen.actorState != 9 && GameScreen.state != -1 && GameScreen.state != -6 && checkSpriteCollision(bullets[row][slot], bullets[row][6] - 16, sprite, (bullets[row][6 + slot] >> 2) << 2, -8, 0) > 0)
              {
              // A shot that reaches the player is spent; a blocking player (-1 or -2) only goes to
              // state -11 but still loses health.
              bullets[row][slot] = 0;
              bullets[row][0]--;
              if(bullets[row][0] <= 0)
                {
                bullets[row][0] = 0;
                bullets[row][6] = 0;
               }
              if(GameScreen.actorState != -1 && GameScreen.actorState != -2)
                {
                GameScreen.effectId = 5;
                GameScreen.actorState = 9;
               } else
                GameScreen.actorState = -11;
              // Row 0 shots (sprite 160) cost 40 health, row 1 shots 20.
              GameScreen.health -= sprite == 160 ? 40 : 20;
              if(GameScreen.health <= 0)
                GameScreen.health = 0;
              GameScreen.dirty = true;
              GameScreen.animStep = 0;
              GameScreen.frameIndex = 0;
              GameScreen.pendingKey = 0;
             }
           }
          // Drawn after moving, so a removed shot is not drawn.
          if(bullets[row][slot] != 0)
            screen.drawSprite(bullets[row][slot], bullets[row][6] - 16, sprite, 1, (bullets[row][6 + slot] >> 2) << 2);
         }
       }
    }

    /**
     * True when the enemy's state lies between two per-type bounds taken from packed constants,
     * both ends included; updateEnemyAI uses it to keep such enemies from being pushed or starting
     * an attack.
     */
    private static boolean isInHitState(int id)
    {
      short type = enemies[id][0];
      short state = enemies[id][3];
      if(state >= (byte)(142188088066L >> (type << 3)) && state <= (byte)(155140361733L >> (type << 3)))
        return true;
      return false;
    }

    /**
     * Steps each breakable box through three phases: standing (hit tests, falling, keeping its
     * tiles blocking), breaking (a 7-call animation) and gone (drops the hidden item and moves
     * off). A caught exception prints and ends the pass for the rest of the list.
     */
    final void updateBreakableBoxes()
    {
      int j = 0;
      try
        {
          while(boxIds[j] >= 0)
            {
              byte box = boxIds[j];
              j++;
              if(boxes[box][4] == 0)
                {
                  // Extra reach by weaponType: 0 gives 5, 1 gives 15, 2 gives 15, 3 gives 20.
                  int reach = GameScreen.weaponType * (10 >> (GameScreen.weaponType >> 1)) + 5;
                  // falling is 1 when the tile 24 px below the box is open (below 416); the cell
                  // index is row (y >> 3) shifted by mapShift plus column x >> 3.
                  int falling = (GameScreen.tileMap[((boxes[box][2] + 24) >> 3 << GameScreen.mapShift) + (boxes[box][1] >> 3)] & 0x7fff) < 416 ? 1 : 0;
                  int side;
                  // Side is kept only for side 1 to 3 with player facing 0, or side 4 to 6 with
                  // facing 4; any other case counts as not touching.
                  if((side = checkSpriteCollision(boxes[box][1], boxes[box][2], 94, 0, reach, -2)) <= 3 && GameScreen.facing != 0 || side > 3 && GameScreen.facing != 4)
                    side = 0;
                  if(side > 0)
                    {
                      boolean boxStruck = false;
                      // A fire or 5 press beside a grounded box starts a strike that fits the
                      // player's state and weapon, and lastAction is cleared so one press starts
                      // one strike.
                      if((GameScreen.lastAction == Canvas.KEY_NUM5 || GameScreen.lastAction == Canvas.FIRE) && falling == 0)
                        {
                          if(GameScreen.actorState == -1)
                            {
                              if(GameScreen.attackMove == 0)
                                GameScreen.attackMove = 20;
                             } else
                            if(GameScreen.weaponType == 1)
                              {
                                GameScreen.actorState = 17;
                                GameScreen.animStep = 9;
                                GameScreen.frameIndex = 3;
                                GameScreen.boxStrike = 1;
                               } else
                              if(GameScreen.weaponType == 2)
                                {
                                  GameScreen.actorState = 32;
                                  GameScreen.animStep = 27;
                                  GameScreen.frameIndex = 9;
                                 } else
                                if(GameScreen.actorState != 19 && GameScreen.actorState != 10)
                                  {
                                    GameScreen.actorState = GameScreen.actorState == 3 ? 19 : 10;
                                    GameScreen.animStep = 0;
                                    GameScreen.actorFrame = 0;
                                   }
                          GameScreen.lastAction = 0;
                         }
                      // The box breaks on the player's strike frames: 31, 45, 16, 21, or 27
                      // outside player state 29 only for boxes below playerY + offsetY - 20, frame
                      // 14 only for boxes above it, and 172 for any box.
                      if(GameScreen.actorFrame == 31 || GameScreen.actorFrame == 45 || GameScreen.actorFrame == 16 || GameScreen.actorFrame == 27 && GameScreen.actorState != 29 || GameScreen.actorFrame == 21)
                        {
                          if(boxes[box][2] > GameScreen.playerY + GameScreen.offsetY - 20)
                            boxStruck = true;
                         } else
                        if(GameScreen.actorFrame == 14)
                          {
                            if(boxes[box][2] < GameScreen.playerY + GameScreen.offsetY - 20)
                              boxStruck = true;
                           } else
                          if(GameScreen.actorFrame == 172)
                            boxStruck = true;
                      // Only a grounded box breaks, and only while no other box is breaking.
                      if(boxStruck && falling == 0 && !boxActive)
                        {
                          boxActive = true;
                          boxes[box][4] = 1;
                          boxes[box][5] = 0;
                         }
                     }
                  // A falling box hands its cells back to the saved tiles once (flag 12) and then
                  // drops 4 px per call; when it stands again the seven cells at its new spot
                  // become 416, which blocks, and the flag is cleared.
                  if(falling != 0)
                    if(boxes[box][12] == 0)
                      {
                        // restore the tiles the box covered
                        GameScreen.tileMap[(boxes[box][2] >> 3 << GameScreen.mapShift) + ((boxes[box][1] - 8) >> 3)] = boxes[box][7];
                        GameScreen.tileMap[(boxes[box][2] >> 3 << GameScreen.mapShift) + (boxes[box][1] >> 3)] = boxes[box][8];
                        GameScreen.tileMap[(boxes[box][2] >> 3 << GameScreen.mapShift) + ((boxes[box][1] + 8) >> 3)] = boxes[box][9];
                        GameScreen.tileMap[((boxes[box][2] + 8) >> 3 << GameScreen.mapShift) + ((boxes[box][1] - 8) >> 3)] = boxes[box][10];
                        GameScreen.tileMap[((boxes[box][2] + 8) >> 3 << GameScreen.mapShift) + ((boxes[box][1] + 8) >> 3)] = boxes[box][11];
                        GameScreen.tileMap[((boxes[box][2] + 16) >> 3 << GameScreen.mapShift) + ((boxes[box][1] - 8) >> 3)] = boxes[box][13];
                        GameScreen.tileMap[((boxes[box][2] + 16) >> 3 << GameScreen.mapShift) + ((boxes[box][1] + 8) >> 3)] = boxes[box][14];
                        // Repaints the box's area so the map change shows.
                        screen.repaintArea(boxes[box][1] - GameScreen.spriteInfo[94][2], boxes[box][2] - GameScreen.spriteInfo[94][3], GameScreen.spriteInfo[94][0], 24);
                        boxes[box][12] = 1;
                       } else
                      boxes[box][2] += 4;
                  else
                    if(boxes[box][12] == 1)
                      {
                        // make the resting box solid
                        GameScreen.tileMap[(boxes[box][2] >> 3 << GameScreen.mapShift) + ((boxes[box][1] - 8) >> 3)] = 416;
                        GameScreen.tileMap[(boxes[box][2] >> 3 << GameScreen.mapShift) + (boxes[box][1] >> 3)] = 416;
                        GameScreen.tileMap[(boxes[box][2] >> 3 << GameScreen.mapShift) + ((boxes[box][1] + 8) >> 3)] = 416;
                        GameScreen.tileMap[((boxes[box][2] + 8) >> 3 << GameScreen.mapShift) + ((boxes[box][1] - 8) >> 3)] = 416;
                        GameScreen.tileMap[((boxes[box][2] + 8) >> 3 << GameScreen.mapShift) + ((boxes[box][1] + 8) >> 3)] = 416;
                        GameScreen.tileMap[((boxes[box][2] + 16) >> 3 << GameScreen.mapShift) + ((boxes[box][1] - 8) >> 3)] = 416;
                        GameScreen.tileMap[((boxes[box][2] + 16) >> 3 << GameScreen.mapShift) + ((boxes[box][1] + 8) >> 3)] = 416;
                        screen.repaintArea(boxes[box][1] - GameScreen.spriteInfo[94][2], boxes[box][2] - GameScreen.spriteInfo[94][3], GameScreen.spriteInfo[94][0], 24);
                        boxes[box][12] = 0;
                       }
                  // A standing box is drawn on every call.
                  screen.drawSprite(boxes[box][1], boxes[box][2], 94, 1, 0);
                  continue;
                }
              if(boxes[box][4] == 1)
                {
                  byte sprite;
                  // Break animation: ticks 0 to 2 show frames[38][0], later ticks frames[38][1];
                  // at tick 2 the saved tiles return so the box stops blocking. Phase 2 begins on
                  // the call with tick 6, 7 calls in all.
                  if(boxes[box][5] < 3)
                    {
                      if(boxes[box][5] == 2)
                        {
                          GameScreen.tileMap[(boxes[box][2] >> 3 << GameScreen.mapShift) + ((boxes[box][1] - 8) >> 3)] = boxes[box][7];
                          GameScreen.tileMap[(boxes[box][2] >> 3 << GameScreen.mapShift) + (boxes[box][1] >> 3)] = boxes[box][8];
                          GameScreen.tileMap[(boxes[box][2] >> 3 << GameScreen.mapShift) + ((boxes[box][1] + 8) >> 3)] = boxes[box][9];
                          GameScreen.tileMap[((boxes[box][2] + 8) >> 3 << GameScreen.mapShift) + ((boxes[box][1] - 8) >> 3)] = boxes[box][10];
                          GameScreen.tileMap[((boxes[box][2] + 8) >> 3 << GameScreen.mapShift) + ((boxes[box][1] + 8) >> 3)] = boxes[box][11];
                          GameScreen.tileMap[((boxes[box][2] + 16) >> 3 << GameScreen.mapShift) + ((boxes[box][1] - 8) >> 3)] = boxes[box][13];
                          GameScreen.tileMap[((boxes[box][2] + 16) >> 3 << GameScreen.mapShift) + ((boxes[box][1] + 8) >> 3)] = boxes[box][14];
                          screen.repaintArea(boxes[box][1] - GameScreen.spriteInfo[94][2], boxes[box][2] - GameScreen.spriteInfo[94][3], GameScreen.spriteInfo[94][0], 24);
                         }
                      sprite = frames[38][0];
                     } else
                      sprite = frames[38][1];
                  if(boxes[box][5] >= 6)
                    boxes[box][4] = 2;
                  boxes[box][5]++;
                  screen.drawSprite(boxes[box][1], boxes[box][2], sprite, 1, 0);
                  continue;
                }
              // A box with a linked box drops its item only once the linked box is gone too; the
              // item appears 10 px below the box's y.
              if(boxes[box][4] == 2)
                {
                  // drop the hidden item once the box (and its linked box) is gone
                  if(boxes[box][6] >= 0 ? boxes[boxes[box][6]][4] == 2 && boxes[box][3] >= 0 : boxes[box][3] >= 0)
                    {
                      items[boxes[box][3]][1] = boxes[box][1];
                      items[boxes[box][3]][2] = (short)(boxes[box][2] + 10);
                     }
                  // x becomes -1000 - x; case 16 of updateItems tests box x below 0.
                  boxes[box][1] = (short)(-1000 - boxes[box][1]);
                  boxActive = false;
                }
            }
         }
      catch(Exception exception)
        {
          System.out.println("Error drawing breakable boxes " + boxIds[j] + " boxCount " + j);
         }
    }

    /**
     * The state 44 attack: slot 16 is the direction, 17 the facing at launch and 15 a tick count.
     * Slot 5 is pinned at 8 and the shared dashTrailX moves apart from the enemy.
     */
    private void updateFlyingObject(int id)
    {
      // Pinning tick 5 at 8 makes advanceEnemyFrame, which runs right after, see a tick divisible
      // by 4 on every call.
      enemies[id][5] = 8;
      // step is 4 or -4 px from the direction in slot 16.
      int step = enemies[id][16] << 2;
      // A wall in the launch facing ends the dash at once: state 0, counter and alert slot
      // cleared.
      if(!hasWallAt(id, enemies[id][17]))
        {
        // Until slot 15 reaches 30 the enemy itself moves. After that dashTrailX moves instead.
        if(enemies[id][15] >= 30)
          dashTrailX -= step;
        else
          enemies[id][1] -= step;
       } else
        {
        enemies[id][3] = 0;
        enemies[id][15] = 0;
        enemies[id][enemies[id].length - 1] = 0;
       }
      // The enemy keeps its launch facing for the whole dash.
      enemies[id][8] = enemies[id][17];
      int distance;
      // The echo count grows with the gap between the enemy and dashTrailX: 8-15 px draws one,
      // 16-23 two, 24-31 three, and under 8 none.
      if((distance = Math.abs((enemies[id][1] + Math.abs(enemies[id][10]) - dashTrailX))) < 32)
        {
        // From launch the enemy moves 4 px per call while the trail stays, so the gap grows 0, 4,
        // 8; at 32 the else branch moves the trail too and counts slot 15, holding the gap; once
        // slot 15 reaches 30 only the trail moves, the gap shrinks through three, two and one
        // echo, and below 8 the dash ends in state 0.
        if(distance >= 8 && distance < 16)
          screen.drawSprite(dashTrailX - step, enemies[id][2] - 4, enemies[id][6], enemies[id][9], enemies[id][8]);
        else
        if(distance >= 16 && distance < 24)
          {
          screen.drawSprite(dashTrailX - step, enemies[id][2] - 4, enemies[id][6], enemies[id][9], enemies[id][8]);
          screen.drawSprite(dashTrailX - (step * 3), enemies[id][2] - 4, enemies[id][6], enemies[id][9], enemies[id][8]);
         } else
        if(distance >= 24 && distance < 32)
          {
          screen.drawSprite(dashTrailX - step, enemies[id][2] - 4, enemies[id][6], enemies[id][9], enemies[id][8]);
          screen.drawSprite(dashTrailX - (step * 3), enemies[id][2] - 4, enemies[id][6], enemies[id][9], enemies[id][8]);
          screen.drawSprite(dashTrailX - (step * 5), enemies[id][2] - 4, enemies[id][6], enemies[id][9], enemies[id][8]);
         } else
        if(enemies[id][15] >= 30)
          {
          enemies[id][3] = 0;
          enemies[id][15] = 0;
          enemies[id][enemies[id].length - 1] = 0;
         }
       } else
        {
        // Gap of 32 or more: count a full-gap tick, pull the trail along, and draw three echoes
        // behind the enemy at 8, 16 and 24 px.
        enemies[id][15]++;
        dashTrailX -= step;
        for(int n = 3; n >= 1; n--)
          screen.drawSprite(enemies[id][1] + Math.abs(enemies[id][10]) + (n * (step << 1)), enemies[id][2] - 4, enemies[id][6], enemies[id][9], enemies[id][8]);
       }
    }

    /**
     * Shows the next frame of the enemy's animation every 4 ticks and draws it. Once every frame
     * of frames[state] has shown and the tick reaches 4 * length, the animation restarts at frame
     * 0 with tick 0, and states 2 and up other than 10 also fall back to their group's base state.
     * For a 3-frame animation, frames change on ticks 0, 4 and 8 and the reset comes on tick 12.
     */
    private void advanceEnemyFrame(int id)
    {
      byte animation[] = frames[enemies[id][3]];
      int length = animation.length;
      int duration = length * 4;
      if(enemies[id][7] < length)
        {
        if((enemies[id][5] & 3) == 0)
          {
          // & 0xff reads the byte sprite id as 0 to 255.
          enemies[id][6] = (short)(animation[enemies[id][7]] & 0xff);
          enemies[id][7]++;
         }
       } else
      if(enemies[id][5] >= duration)
        {
        // States 0, 1 and 10 just loop.
        if(enemies[id][3] >= 2 && enemies[id][3] != 10)
          {
          enemies[id][7] = 0;
          enemies[id][6] = (short)(animation[enemies[id][7]] & 0xff);
          // fall back to the idle state of the enemy type
          switch(enemies[id][3])
            {
            // Groups: 0 to 8, 41 and 44 return to 0; 9 to 15 and 39 to 9; 16 to 23 to 16; 24 to 31
            // and 42 to 24; any other state to 32.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 41:
            case 44:
              enemies[id][3] = 0;
              break;

            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 39:
              enemies[id][3] = 9;
              break;

            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
              enemies[id][3] = 16;
              break;

            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 42:
              enemies[id][3] = 24;
              break;

            default:
              enemies[id][3] = 32;
              break;
            }
         } else
          {
          enemies[id][7] = 0;
          enemies[id][6] = (short)(animation[enemies[id][7]] & 0xff);
         }
        // -1 so the increment below leaves tick 0.
        enemies[id][5] = -1;
       }
      enemies[id][5]++;
      // Drawn 4 px above y at base x plus the absolute patrol offset.
      screen.drawSprite(enemies[id][1] + Math.abs(enemies[id][10]), enemies[id][2] - 4, enemies[id][6], enemies[id][9], enemies[id][8]);
    }

    /**
     * Jump driven by the tick: ticks 0 to 5 crouch on frames 0 and 1; ticks 6 to 8 rise 8 px each;
     * tick 9 rises 8 and ticks 10 to 12 rise 4, 44 px in all; from tick 13 it falls 8 px per call
     * without counting until ground is found, which sets the tick to 18; ticks 18 to 23 land on
     * frames 1 and 0.
     */
    private void updateEnemyJump(int id)
    {
      enemies[id][3] = 7;
      if(enemies[id][5] < 3)
        {
        enemies[id][7] = 0;
        enemies[id][6] = frames[enemies[id][3]][enemies[id][7]];
        enemies[id][5]++;
       } else
      if(enemies[id][5] < 6)
        {
        enemies[id][7] = 1;
        enemies[id][6] = frames[enemies[id][3]][enemies[id][7]];
        enemies[id][5]++;
       } else
      if(enemies[id][5] < 9)
        {
        enemies[id][2] -= 8;
        enemies[id][7] = 2;
        enemies[id][6] = frames[enemies[id][3]][enemies[id][7]];
        enemies[id][5]++;
        // Forward drift per rising call: facing 0 gives +4, facing 4 gives 4 - 8 = -4; the later 2
        // px drift works the same way.
        if(!hasWallAt(id, (byte)enemies[id][8]))
          enemies[id][1] += 4 - ((enemies[id][8] >> 1) << 2);
       } else
      if(enemies[id][5] < 13)
        {
        if(enemies[id][5] == 9)
          enemies[id][2] -= 8;
        else
          enemies[id][2] -= 4;
        if(!hasWallAt(id, (byte)enemies[id][8]))
          enemies[id][1] += 2 - ((enemies[id][8] >> 1) << 1);
        enemies[id][7] = 3;
        enemies[id][6] = frames[enemies[id][3]][enemies[id][7]];
        enemies[id][5]++;
       } else
      if(enemies[id][5] < 16)
        {
        enemies[id][2] += 8;
        if(!hasWallAt(id, (byte)enemies[id][8]))
          enemies[id][1] += 4 - ((enemies[id][8] >> 1) << 2);
        enemies[id][3] = 7;
        enemies[id][6] = frames[enemies[id][3]][enemies[id][7]];
        enemies[id][7] = 4;
        // Landing sets tick 18 directly; the tick does not advance while airborne in this band.
        if(snapToGround(id) == 1)
          enemies[id][5] = 18;
       } else
      if(enemies[id][5] < 21)
        {
        enemies[id][7] = 1;
        enemies[id][6] = frames[enemies[id][3]][enemies[id][7]];
        enemies[id][5]++;
       } else
      if(enemies[id][5] < 24)
        {
        enemies[id][7] = 0;
        enemies[id][6] = frames[enemies[id][3]][enemies[id][7]];
        enemies[id][5]++;
       } else
        {
        int side;
        // After landing, a player within 100 px vertically of the sprite box, with no horizontal
        // padding, puts the enemy in state 3 and moves it 4 px away from the player; otherwise it
        // returns to state 0 with tick 0.
        if((side = checkSpriteCollision(enemies[id][1] + Math.abs(enemies[id][10]), enemies[id][2], enemies[id][7], enemies[id][8], 0, 100)) > 0)
          {
          enemies[id][3] = 3;
          if(!hasWallAt(id, (byte)(enemies[id][8] ^ 4)) && !isPathBlocked(id, 0, (byte)(enemies[id][8] ^ 4)))
            enemies[id][1] += 4 - ((side >> 2) << 3);
         } else
          {
          enemies[id][7] = 0;
          enemies[id][3] = 0;
          enemies[id][5] = 0;
         }
       }
      screen.drawSprite(enemies[id][1] + Math.abs(enemies[id][10]), enemies[id][2] - 2, enemies[id][6], enemies[id][9], enemies[id][8]);
    }

    /**
     * Fall for type 0 (state 8): 8 px down and 4 px forward per call until ground lies 16 px
     * below, then frames 1 and 0 before state 0. Landing lifts the tick to at least 3 so the
     * landing frames play.
     */
    private void updateEnemyFall(int id)
    {
      if(snapToGround(id) == 0)
        {
        enemies[id][6] = frames[enemies[id][3]][enemies[id][7]];
        enemies[id][7] = 0;
        enemies[id][2] += 8;
        if(!hasWallAt(id, (byte)enemies[id][8]))
          enemies[id][1] += 4 - ((enemies[id][8] >> 1) << 2);
       } else
      if(enemies[id][5] < 3)
        enemies[id][5] = 3;
      if(enemies[id][5] >= 3 && enemies[id][5] < 6)
        {
        enemies[id][7] = 1;
        enemies[id][6] = frames[enemies[id][3]][enemies[id][7]];
        enemies[id][5]++;
       } else
      if(enemies[id][5] < 9)
        {
        enemies[id][7] = 0;
        enemies[id][6] = frames[enemies[id][3]][enemies[id][7]];
        enemies[id][5]++;
       } else
        {
        enemies[id][7] = 0;
        enemies[id][3] = 0;
        enemies[id][5] = 0;
       }
      screen.drawSprite(enemies[id][1] + Math.abs(enemies[id][10]), enemies[id][2] - 2, enemies[id][6], enemies[id][9], enemies[id][8]);
    }

    // grab and throw sequence, driven by the tick in enemies[id][5]
    private void updateGrabThrow(int id)
    {
      // While the grab runs the player is held in state -4 and pending input is dropped on every
      // call.
      GameScreen.actorState = -4;
      GameScreen.pendingKey = 0;
      // The tick is counted before the band tests, so each call moves one step.
      enemies[id][5]++;
      if(enemies[id][5] < 3)
        {
        // Slot 14 records where the player is: 0 when at or left of the enemy, 4 when right; it
        // sets the draw offsets and the push direction later.
        if(GameScreen.playerX + GameScreen.offsetX <= enemies[id][1] + Math.abs(enemies[id][10]))
          enemies[id][14] = 0;
        else
          enemies[id][14] = 4;
        knockbackShift = 0;
        int offset = enemies[id][14] << 1;
        enemies[id][7] = 0;
        enemies[id][6] = (short)frames[enemies[id][3]][enemies[id][7]];
        if(enemies[id][5] > 1)
          screen.drawSprite(enemies[id][1] + Math.abs(enemies[id][10]) + offset, enemies[id][2] - 4, GameScreen.actorFrame, 0, GameScreen.facing);
       } else
      if(enemies[id][5] < 6)
        {
        enemies[id][7] = 1;
        if(GameScreen.playerX + GameScreen.offsetX <= enemies[id][1] + Math.abs(enemies[id][10]))
          enemies[id][14] = 0;
        else
          enemies[id][14] = 4;
        int offset = enemies[id][14] << 1;
        screen.drawSprite(enemies[id][1] + Math.abs(enemies[id][10]) + offset, enemies[id][2] - 4, 41, 0, enemies[id][14] + (1 << (enemies[id][14] >> 2)));
       } else
      if(enemies[id][5] < 9)
        {
        // inputLock is 1 from tick 6 until the throw's end or a release sets it back to -1.
        GameScreen.inputLock = 1;
        if(enemies[id][5] == 6)
          {
          // Once, at tick 6, looks for a blocking tile every 4 px up to 44 px at offset -dir *
          // dist, where dir is 1 for slot 14 at 0 and -1 at 4; finding one turns the enemy around
          // and doubles the final push.
          int dir = 1 - (enemies[id][14] >> 1);
          for(int dist = 0; dist < 48; dist += 4)
            if(getEnemyTile(-dir * dist, 4, id) >= 416)
              {
              enemies[id][8] ^= 4;
              enemies[id][14] ^= 4;
              knockbackShift = 1;
              break;
             }
         }
        int offset = 4 - (enemies[id][14] >> 1);
        enemies[id][7] = 3;
        screen.drawSprite(enemies[id][1] + Math.abs(enemies[id][10]) + offset, enemies[id][2] - 8, 39, 0, enemies[id][14] + (1 << (enemies[id][14] >> 2)));
       } else
      if(enemies[id][5] < 12)
        {
        enemies[id][7] = 4;
        enemies[id][2] -= 2;
        int offset = -8 + (enemies[id][14] >> 2) * 22;
        screen.drawSprite(enemies[id][1] + Math.abs(enemies[id][10]) + offset, enemies[id][2] - 32, 39, 0, enemies[id][14] ^ 4);
       } else
      if(enemies[id][5] < 15)
        {
        enemies[id][7] = 4;
        enemies[id][2] -= 2;
        int offset = -8 + (enemies[id][14] << 2);
        screen.drawSprite(enemies[id][1] + Math.abs(enemies[id][10]) + offset, enemies[id][2] - 32, 36, 0, enemies[id][14] ^ 4);
       } else
      if(enemies[id][5] < 18)
        {
        enemies[id][7] = 1;
        int offset = -8 + (enemies[id][14] << 2);
        screen.drawSprite(enemies[id][1] + Math.abs(enemies[id][10]) + offset, enemies[id][2] - 20, 36, 0, enemies[id][14] ^ 4);
       } else
      if(enemies[id][5] < 21)
        {
        int offset = -16 + (enemies[id][14] >> 1) * 19;
        enemies[id][7] = 5;
        screen.drawSprite(enemies[id][1] + Math.abs(enemies[id][10]) + offset, enemies[id][2] - 8, 36, 0, enemies[id][14] ^ 4);
       } else
      if(enemies[id][5] < 24)
        {
        enemies[id][7] = 5;
        if(enemies[id][5] == 21)
          {
          // The throw costs 16 health once, on tick 21.
          GameScreen.health -= 16;
          if(GameScreen.health <= 0)
            GameScreen.health = 0;
          GameScreen.dirty = true;
         }
        int offset = -16 + (enemies[id][14] >> 1) * 19;
        screen.drawSprite(enemies[id][1] + Math.abs(enemies[id][10]) + offset, enemies[id][2] - 8, 36, 0, enemies[id][14] ^ 4);
       } else
      if(enemies[id][5] < 27)
        {
        int offset = -24 + enemies[id][14] * 14;
        enemies[id][7] = 5;
        screen.drawSprite(enemies[id][1] + Math.abs(enemies[id][10]) + offset, enemies[id][2] + 24, 35, 0, enemies[id][14] ^ 4 + (1 << (enemies[id][14] >> 2)));
       } else
      if(enemies[id][5] < 30)
        {
        int offset = -40 + enemies[id][14] * 22;
        enemies[id][7] = 5;
        screen.drawSprite(enemies[id][1] + Math.abs(enemies[id][10]) + offset, enemies[id][2] - 6, 40, 0, enemies[id][14] ^ 4);
       } else
      if(enemies[id][5] < 33)
        {
        int offset = -40 + enemies[id][14] * 22;
        // With no health left the sequence stops here with state 111 and skips the enemy draw
        // at the end.
        if(GameScreen.health <= 0)
          {
          GameScreen.health = 0;
          screen.drawSprite(enemies[id][1] + Math.abs(enemies[id][10]) + offset, enemies[id][2] - 6, 40, 0, enemies[id][14] ^ 4);
          GameScreen.state = 111;
          return;
         }
        enemies[id][7] = 3;
        screen.drawSprite(enemies[id][1] + Math.abs(enemies[id][10]) + offset, enemies[id][2] - 6, 36, 0, enemies[id][14] ^ 4);
       } else
      if(enemies[id][5] <= 36)
        {
        // Ticks 33 to 36 push the player 8 px per call, or 16 when knockbackShift is 1; slot 14 at
        // 0 pushes toward smaller x, at 4 toward larger x.
        GameScreen.playerX -= (1 - (enemies[id][14] >> 1)) << (knockbackShift + 3);
        screen.drawSprite(enemies[id][1] + Math.abs(enemies[id][10]) + (enemies[id][14] == 0 ? -40 + (enemies[id][5] - 35) * 4 : 48 - (enemies[id][5] - 35) * 4), enemies[id][2] - 6, 41, 0, enemies[id][14] ^ 4);
        enemies[id][7] = 0;
       } else
      if(enemies[id][5] < 39)
        {
        if(enemies[id][5] == 36)
          {
          GameScreen.state = 0;
          GameScreen.actorState = 9;
          GameScreen.animStep = 21;
          GameScreen.frameIndex = 7;
          GameScreen.inputLock = -1;
          GameScreen.actorFrame = GameScreen.animFrames[GameScreen.actorState][GameScreen.frameIndex];
          GameScreen.facing = (byte)(enemies[id][14] ^ 4);
         }
       } else
      if(enemies[id][5] == 45)
        {
        // Tick 45 returns the enemy to state 9; ticks 60 to 71 play two flinches, each adding 1
        // damage on its first tick.
        enemies[id][5] = 0;
        enemies[id][7] = 0;
        enemies[id][3] = 9;
       } else
      if(enemies[id][5] >= 60 && enemies[id][5] < 63)
        {
        enemies[id][7] = 2;
        if(enemies[id][5] == 60)
          enemies[id][11]++;
       } else
      if(enemies[id][5] >= 63 && enemies[id][5] < 66)
        {
        enemies[id][7] = 1;
        screen.drawSprite(enemies[id][1] + Math.abs(enemies[id][10]) + (enemies[id][14] == 0 ? 0 : 8), enemies[id][2] - 4, 41, 0, enemies[id][14] == 0 ? 1 : 6);
       } else
      if(enemies[id][5] >= 66 && enemies[id][5] < 69)
        {
        enemies[id][7] = 2;
        if(enemies[id][5] == 66)
          enemies[id][11]++;
       } else
      if(enemies[id][5] >= 69 && enemies[id][5] < 72)
        {
        enemies[id][7] = 1;
        screen.drawSprite(enemies[id][1] + Math.abs(enemies[id][10]) + (enemies[id][14] == 0 ? 0 : 8), enemies[id][2] - 4, 41, 0, enemies[id][14] == 0 ? 1 : 6);
       } else
      if(enemies[id][5] >= 72)
        {
        // From tick 72 the player and enemy are released to states 0 and 9.
        GameScreen.state = 0;
        GameScreen.actorState = 0;
        GameScreen.animStep = 0;
        GameScreen.frameIndex = 0;
        enemies[id][3] = 9;
        GameScreen.inputLock = -1;
       }
      // Every call that ends here shows frames[state][slot 7] and draws the enemy 4 px right of
      // its usual x.
      enemies[id][6] = (short)frames[enemies[id][3]][enemies[id][7]];
      screen.drawSprite(enemies[id][1] + Math.abs(enemies[id][10]) + 4, enemies[id][2] - 4, enemies[id][6], enemies[id][9], enemies[id][8]);
    }

    // Returns 0 when the player's sprite misses the given sprite, else 1..3 (top, bottom, middle), plus 3 when the player is to the right.
    private static int checkSpriteCollision(int x, int y, int sprite, int flip, int padX, int padY)
    {
      // The player's box comes from spriteInfo of actorFrame at playerX + offsetX, playerY +
      // offsetY: entry 0 width, 1 height, 2 and 3 the anchor from the left and top, with the x
      // anchor mirrored to width - anchor when facing is not 0.
      int px = GameScreen.playerX + GameScreen.offsetX;
      int py = GameScreen.playerY + GameScreen.offsetY;
      byte playerInfo[] = GameScreen.spriteInfo[GameScreen.actorFrame];
      byte playerWidth = playerInfo[0];
      byte playerHeight = playerInfo[1];
      int playerLeft = px - (GameScreen.facing == 0 ? playerInfo[2] : playerInfo[0] - playerInfo[2]);
      int playerTop = py - playerInfo[3];
      byte info[] = GameScreen.spriteInfo[sprite];
      byte width = info[0];
      byte height = info[1];
      // The other box uses the same layout, mirrored when flip is not 0; padX and padY widen it on
      // each side, and negative pads shrink it.
      int left = x - (flip == 0 ? info[2] : info[0] - info[2]);
      int top = y - info[3];
      // Strict comparisons, so boxes that only share an edge do not overlap.
      if(playerLeft + playerWidth > left - padX && left + width + padX > playerLeft && playerTop + playerHeight > top - padY && top + height + padY > playerTop)
        {
        int right = 0;
        if(playerLeft > left)
          right = 3;
        // Vertical zone: 1 when the player's bottom is above the other top + 12, 2 when the
        // player's top is below the other bottom - 12, else 3. With the other box top 100 and
        // height 40, a player spanning 80 to 105 and further right returns 1 + 3 = 4.
        if(playerTop + playerHeight < top + 12)
          return 1 + right;
        if(playerTop > top + height - 12)
          return 2 + right;
        return 3 + right;
       }
      return 0;
    }

    /**
     * True when another live enemy's box overlaps this one and lies ahead of it: further right for
     * facing 0, further left for facing 4. Equal left edges never count as blocking. Boxes use
     * each enemy's current sprite at y - 2.
     */
    private boolean isBlockedByEnemy(int id)
    {
      int x = enemies[id][1] + Math.abs(enemies[id][10]);
      int y = enemies[id][2] - 2;
      byte info[] = GameScreen.spriteInfo[enemies[id][6]];
      byte width = info[0];
      byte height = info[1];
      int left = x - (enemies[id][8] == 0 ? info[2] : info[0] - info[2]);
      int top = y - info[3];
      int k = 0;
      while(enemyIds[k] != -1)
        {
        byte other = enemyIds[k];
        k++;
        if(other == id)
          continue;
        short otherX = (short)(enemies[other][1] + Math.abs(enemies[other][10]));
        short otherY = (short)(enemies[other][2] - 2);
        byte otherInfo[] = GameScreen.spriteInfo[enemies[other][6]];
        byte otherWidth = otherInfo[0];
        byte otherHeight = otherInfo[1];
        int otherLeft = otherX - (enemies[other][8] == 0 ? otherInfo[2] : otherInfo[0] - otherInfo[2]);
        int otherTop = otherY - otherInfo[3];
        if(left + width > otherLeft && otherLeft + otherWidth > left && top + height > otherTop && otherTop + otherHeight > top)
          {
          if(enemies[id][8] == 0)
            {
            if(left < otherLeft)
              return true;
            continue;
           }
          if(left > otherLeft)
            return true;
         }
       }
      return false;
    }

    /**
     * Starts the break of each standing box that the enemy's sprite box overlaps while the enemy
     * is in its heavy-hit state. Exceptions are swallowed.
     */
    private void hitBreakableBoxes(int id)
    {
      try
        {
          int x = enemies[id][1] + Math.abs(enemies[id][10]);
          int y = enemies[id][2] - 2;
          byte info[] = GameScreen.spriteInfo[enemies[id][6]];
          byte width = info[0];
          byte height = info[1];
          int left = x - (enemies[id][8] == 0 ? info[2] : info[0] - info[2]);
          int top = y - info[3];
          int k = 0;
          while(boxIds[k] != -1)
            {
            byte box = boxIds[k];
            k++;
            short boxX = boxes[box][1];
            short boxY = boxes[box][2];
            byte boxInfo[] = GameScreen.spriteInfo[94];
            byte boxWidth = boxInfo[0];
            byte boxHeight = boxInfo[1];
            int boxLeft = boxX - boxInfo[2];
            int boxTop = boxY - boxInfo[3];
            if(left + width > boxLeft && boxLeft + boxWidth > left && top + height > boxTop && boxTop + boxHeight > top)
              {
              byte heavyHitState = (byte)(155140296197L >> (enemies[id][0] << 3));
              if(enemies[id][3] == heavyHitState && boxes[box][4] == 0)
                {
                boxes[box][4] = 1;
                boxes[box][5] = 0;
               }
             }
           }
        }
      catch(Exception exception) { }
    }

    /**
     * Tile at a shot's position, masked to the low 15 bits. Beyond screenWidth from the player it
     * reports 416 so updateBullets removes the shot; an index outside the map prints and reports
     * 0, which does not block.
     */
    private int getBulletTile(int x, int y, int dx, int dy)
    {
      try
        {
          if(Math.abs(GameScreen.playerX + GameScreen.offsetX - x) > GameScreen.screenWidth)
            return 416;
          return GameScreen.tileMap[((y + dy) >> 3 << GameScreen.mapShift) + ((x + dx) >> 3)] & 0x7fff;
         }
      catch(Exception exception)
        {
          System.out.println("Error tryin bullet getMapTile");
          return 0;
         }
    }

    /**
     * Tile at an offset from the enemy, masked to 15 bits. The index is (y >> 3) << mapShift plus
     * x >> 3: 8 px cells in rows of 2^mapShift tiles. With mapShift 7, x 100 and y 40 the cell is
     * 5 * 128 + 12 = 652. An out-of-range read prints and gives 0, which never blocks.
     */
    private int getEnemyTile(int dx, int dy, int id)
    {
      try
        {
          return GameScreen.tileMap[((enemies[id][2] + dy) >> 3 << GameScreen.mapShift) + ((enemies[id][1] + Math.abs(enemies[id][10]) + dx) >> 3)] & 0x7fff;
         }
      catch(Exception exception)
        {
          System.out.println("Error tryin to get tile ( " + dx + " , " + dy + " ) for enemy no " + id);
          return 0;
         }
    }

    /**
     * Returns 1 and snaps y down to a multiple of 8 when the tile 16 px below blocks (y 45 becomes
     * 40), except between ticks 9 and 14 of state 12; returns 0 otherwise.
     */
    private int snapToGround(int id)
    {
      int tile = 0;
      try
        {
          tile = getEnemyTile(0, 16, id);
         }
      catch(Exception exception)
        {
          enemies[id][2] += 8;
         }
      if(tile >= 416)
        {
          if(enemies[id][3] != 12 || enemies[id][5] < 9 || enemies[id][5] >= 15)
            enemies[id][2] = (short)((enemies[id][2] >> 3) << 3);
          return 1;
         }
      return 0;
    }

    /**
     * True when any of the eight tiles 8 px ahead, from 20 px above y to 8 px below in 4 px steps,
     * blocks. dir 0 looks to +8 and dir 4 to -8, from (1 - (dir >> 1)) * 8.
     */
    private boolean hasWallAt(int id, int dir)
    {
      for(int dy = -20; dy <= 10; dy += 4)
        {
          if(getEnemyTile((1 - (dir >> 1)) * 8, dy, id) >= 416)
            return true;
         }

      return false;
    }

    /**
     * Mode 0: true when the tile 10 px ahead and 18 px below does not block or is 478 or 479; it
     * also snaps y to a multiple of 8 as snapToGround does. Mode 1: true when a blocking tile with
     * two open tiles above it lies 0 to 56 px below and 16 to 40 px ahead in the enemy's facing.
     */
    private boolean isPathBlocked(int id, int mode, int dir)
    {
      if(mode == 0)
        {
          int tile = getEnemyTile(dir != 0 ? -10 : 10, 18, id);
          if(tile < 416 || tile == 478 || tile == 479)
            {
              if(enemies[id][3] != 12 || enemies[id][5] < 9 || enemies[id][5] >= 15)
                enemies[id][2] = (short)((enemies[id][2] >> 3) << 3);
              return true;
             }
         } else
        {
          // look for a ledge with two free tiles above it
          for(int row = 0; row < 8; row++)
            {
              for(int col = 2; col < 6; col++)
                {
                  int tile = getEnemyTile((enemies[id][8] == 0 ? 1 : -1) * col * 8, row * 8, id);
                  if(tile < 416)
                    continue;
                  int above = getEnemyTile((enemies[id][8] == 0 ? 1 : -1) * col * 8, row * 8 - 8, id);
                  int twoAbove = getEnemyTile((enemies[id][8] == 0 ? 1 : -1) * col * 8, row * 8 - 16, id);
                  if(above < 416 && twoAbove < 416)
                    return true;
                 }

             }

         }
      return false;
    }

    /**
     * Moves, carries and draws each platform in movingIds; a platform with the player on it sets
     * currentObject and moves the player along. Any exception prints and ends the pass.
     */
    final void drawMovingObjects()
    {
      try
        {
          int i = 0;
          while(movingIds[i] != -1)
            {
            byte index = movingIds[i];
            i++;
            short obj[] = movingObjects[index];
            switch(obj[0])
              {
              case 1:
              case 2:
                {
                // Type 1 uses sprite 93 and type 2 sprite 97 (93 + (1 << 2)); lift is 5 px for
                // type 1 and -20 for type 2.
                int sprite = 93 + ((obj[0] >> 1) << obj[0]);
                int lift = (1 - obj[0]) * 25 + 5;
                int left = obj[1] - GameScreen.spriteInfo[sprite][2];
                // The top moves with |slot 5| as an enemy patrol does: from y + range up to y and
                // back.
                int top = obj[2] + Math.abs(obj[5]) + lift;
                int width = GameScreen.spriteInfo[sprite][2] << 1;
                // Rider test in two bands: the 20 px band around the top sets rider state 2, the
                // 10 px band from the top down sets 1. On first standing contact the player leaves
                // state 4 and, when the gap from feet (playerY + offsetY + 20) to top is 2 px or
                // less, is moved by that gap onto it.
                if(checkPlayerOverlap(0, 20, 0, 5, left, top - 10, width, 20) == 1)
                  {
                  GameScreen.currentObject = index;
                  if(obj[6] != 1 && obj[6] != 2)
                    obj[6] = 2;
                  if(checkPlayerOverlap(0, 22, 0, 0, left, top, width, 10) == 1)
                    {
                    if(obj[6] != 1)
                      {
                      obj[6] = 1;
                      if(GameScreen.actorState == 4)
                        GameScreen.actorState = 0;
                      int gap;
                      if((gap = top - (GameScreen.playerY + GameScreen.offsetY + 20)) <= 2)
                        GameScreen.playerY += gap;
                     }
                   } else
                    obj[6] = 0;
                 } else
                  obj[6] = 0;
                // Slot 7 other than 0 holds the platform still.
                if(obj[7] == 0)
                  {
                  // At the end of the range the offset flips sign; a standing rider moves 2 px per
                  // call with the platform.
                  if(Math.abs(obj[5]) >= obj[4])
                    {
                    obj[5] = (short)(-obj[5]);
                    if(animating)
                      obj[5] += 2;
                    if(obj[6] == 1)
                      GameScreen.playerY -= 2;
                   } else
                    {
                    if(obj[6] == 1)
                      GameScreen.playerY = obj[5] < 0 ? GameScreen.playerY - 2 : GameScreen.playerY + 2;
                    if(animating)
                      obj[5] += 2;
                   }
                 }
                // Sprite 93 platforms draw a chain every 128 px of range; its y scrolls with the
                // low 4 bits of the offset, and its flip and start depend on the direction of
                // travel.
                if(sprite == 93)
                  {
                  int chainX = 5;
                  int chainFlip = 2;
                  int chainY = 0;
                  int chainDir = -1;
                  if(obj[5] < 0)
                    {
                    chainX = 3;
                    chainFlip = 0;
                    chainY = 18;
                    chainDir = 1;
                   }
                  screen.backGraphics.setColor(0xff9900);
                  for(int offset = 0; offset < obj[4]; offset += 128)
                    screen.drawSprite(left + chainX, obj[2] + chainY - chainDir * (obj[5] & 0xf) + 6 + offset, 128, 1, chainFlip);
                 }
                screen.drawSprite(obj[1], obj[2] + Math.abs(obj[5]), sprite, 1, 0);
                break;
                }

              case 3:
              case 4:
                {
                // Types 3 and 4 run the same scheme sideways with sprite 93: |slot 5| adds to x
                // and a rider's playerX moves with it.
                int left = obj[1] - GameScreen.spriteInfo[93][2] + Math.abs(obj[5]);
                int top = obj[2] + 5;
                int width = GameScreen.spriteInfo[93][2] << 1;
                if(checkPlayerOverlap(0, 20, 0, 5, left, top - 10, width, 20) == 1)
                  {
                  GameScreen.currentObject = index;
                  if(obj[6] != 1 && obj[6] != 2)
                    obj[6] = 2;
                  if(checkPlayerOverlap(0, 22, 0, 0, left, top, width, 10) == 1)
                    {
                    if(obj[6] != 1)
                      {
                      obj[6] = 1;
                      if(GameScreen.actorState == 4)
                        GameScreen.actorState = 0;
                      int gap;
                      if((gap = top - (GameScreen.playerY + GameScreen.offsetY + 20)) <= 2)
                        GameScreen.playerY += gap;
                     }
                   } else
                    obj[6] = 0;
                 } else
                  obj[6] = 0;
                if(Math.abs(obj[5]) >= obj[4])
                  {
                  obj[5] = (short)(-obj[5]);
                  if(animating)
                    obj[5] += 2;
                  if(obj[6] == 1)
                    GameScreen.playerX -= 2;
                 } else
                  {
                  if(obj[6] == 1)
                    GameScreen.playerX = obj[5] < 0 ? GameScreen.playerX - 2 : GameScreen.playerX + 2;
                  if(animating)
                    obj[5] += 2;
                 }
                screen.drawSprite(obj[1] + Math.abs(obj[5]), obj[2], 93, 1, 0);
                break;
                }

              // Type 7 swings when the player lands on it: slot 7 counts 0 to 8, giving swing 3,
              // 6, 3, 0, -3, -6, -3, 0 px, then parks at -3 until the next landing resets it to 0.
              case 7:
                {
                int swing = 0;
                if(obj[7] >= 0)
                  {
                  // While it swings the camera offset is centred and a rider's offsetX moves by
                  // the swing.
                  GameScreen.offsetX = GameScreen.screenWidth >> 1;
                  if(obj[7] < 2)
                    swing = (obj[7] + 1) * 3;
                  else
                  if(obj[7] < 6)
                    swing = 12 - (obj[7] + 1) * 3;
                  else
                  if(obj[7] < 8)
                    swing = (obj[7] + 1) * 3 - 24;
                  else
                  if(obj[7] >= 8)
                    {
                    obj[7] = -4;
                    GameScreen.inputLock = -1;
                   }
                  if(obj[6] == 1)
                    GameScreen.offsetX += swing;
                  obj[7]++;
                 }
                int left = obj[1] - GameScreen.spriteInfo[92][2] + swing;
                int top = obj[2] + Math.abs(obj[5]) - 4;
                int width = GameScreen.spriteInfo[92][2] << 1;
                if(checkPlayerOverlap(0, 20, 0, 5, left, top - 10, width, 20) == 1)
                  {
                  GameScreen.currentObject = index;
                  if(obj[6] != 1 && obj[6] != 2)
                    obj[6] = 2;
                  if(checkPlayerOverlap(0, 22, 0, 0, left, top, width, 10) == 1)
                    {
                    if(obj[6] != 1)
                      {
                      obj[6] = 1;
                      // Landing clears inputLock and pendingKey; leaving the 10 px band sets
                      // inputLock back to -1.
                      GameScreen.inputLock = 0;
                      GameScreen.pendingKey = 0;
                      if(obj[7] < 0)
                        obj[7] = 0;
                      if(GameScreen.actorState == 4)
                        GameScreen.actorState = 0;
                      int gap;
                      if((gap = top - (GameScreen.playerY + GameScreen.offsetY + 20)) <= 2)
                        GameScreen.playerY += gap;
                      // On level 2, the first landing on platform index 1 shows hint itemCount -
                      // 5.
                      if(GameScreen.level == 2 && items[GameScreen.itemCount - 5][5] == 0 && index == 1)
                        {
                        GameScreen.hintIndex = (short)(GameScreen.itemCount - 5);
                        items[GameScreen.itemCount - 5][5] = 1;
                        GameScreen.dirty = true;
                        GameScreen.dialogLine = 0;
                        GameScreen.pageTimer = GameScreen.pageDelay;
                       }
                     }
                   } else
                    {
                    GameScreen.inputLock = -1;
                    obj[6] = 0;
                   }
                 } else
                  obj[6] = 0;
                if(Math.abs(obj[5]) >= obj[4])
                  {
                  obj[5] = (short)(-obj[5]);
                  if(animating)
                    obj[5] += 2;
                  if(obj[6] == 1)
                    GameScreen.playerY -= 2;
                 } else
                  {
                  if(obj[6] == 1)
                    GameScreen.playerY = obj[5] < 0 ? GameScreen.playerY - 2 : GameScreen.playerY + 2;
                  if(animating)
                    obj[5] += 2;
                 }
                // The rope is two lines from 40 px above y to 20 px above the platform, bent by
                // the swing.
                screen.backGraphics.setColor(0x49382e);
                screen.backGraphics.drawLine(obj[1] - GameScreen.viewX - 1, obj[2] - GameScreen.viewY - 40, obj[1] - GameScreen.viewX - 1 + swing, obj[2] + Math.abs(obj[5]) - GameScreen.viewY - 20);
                screen.backGraphics.setColor(0x755b4a);
                screen.backGraphics.drawLine(obj[1] - GameScreen.viewX, obj[2] - GameScreen.viewY - 40, obj[1] - GameScreen.viewX + swing, obj[2] + Math.abs(obj[5]) - GameScreen.viewY - 20);
                screen.drawSprite(obj[1] + swing, obj[2] + Math.abs(obj[5]), 92, 1, 0);
                break;
                }

              // Type 8 is a lift drawn at y + slot 5 without abs; standing near it shows hint
              // itemCount - 5, and leaving hides it again.
              case 8:
                {
                int left = obj[1] - GameScreen.spriteInfo[97][2];
                int top = obj[2] + obj[5] - 20;
                int width = GameScreen.spriteInfo[97][2] << 1;
                if(checkPlayerOverlap(0, 20, 0, 5, left, top - 10, width, 20) == 1)
                  {
                  GameScreen.currentObject = index;
                  if(obj[6] != 1 && obj[6] != 2)
                    obj[6] = 2;
                  if(items[GameScreen.itemCount - 5][5] == 0)
                    {
                    GameScreen.hintIndex = (short)(GameScreen.itemCount - 5);
                    items[GameScreen.itemCount - 5][5] = 1;
                    GameScreen.dirty = true;
                    GameScreen.dialogLine = 0;
                    GameScreen.pageTimer = GameScreen.pageDelay;
                   }
                  if(checkPlayerOverlap(0, 22, 0, 0, left, top, width, 10) == 1)
                    {
                    if(obj[6] != 1)
                      {
                      obj[6] = 1;
                      int gap;
                      if((gap = top - (GameScreen.playerY + GameScreen.offsetY + 20)) <= 2)
                        GameScreen.playerY += gap;
                     }
                   } else
                    obj[6] = 0;
                 } else
                  {
                  obj[6] = 0;
                  if(items[GameScreen.itemCount - 5][5] == 1)
                    {
                    items[GameScreen.itemCount - 5][5] = 0;
                    GameScreen.dirty = true;
                    GameScreen.dialogLine = 0;
                    GameScreen.pageTimer = GameScreen.pageDelay;
                   }
                 }
                // Lift sequence in obj[3]: it counts to 20 and rises until obj[5] reaches -24
                // (state 21). A rider is carried down 4 px per tick past 100 (22), and the lift
                // climbs back once the rider is off (23). If arcStep is already -1 it resets
                // through 24 instead.
                if(obj[3] != 0)
                  {
                  if(obj[3] < 20)
                    obj[3]++;
                  else
                  if(obj[3] == 20)
                    {
                    obj[5] -= 4;
                    if(obj[5] <= -24)
                      {
                      obj[3] = 21;
                      // items[0][3] is set to 4 when the lift is up and back to 0 when it rests.
                      items[0][3] = 4;
                     }
                   } else
                  if(obj[3] == 21)
                    {
                    if(GameScreen.arcStep != -1)
                      {
                      if(obj[6] == 1)
                        {
                        obj[3] = 22;
                        // Boarding the raised lift sets arcStep -1 and gaugeFrame 8000, as the
                        // column and gate items also do, and marks hint itemCount - 5 done.
                        GameScreen.arcStep = -1;
                        GameScreen.gaugeFrame = 8000;
                        if(items[GameScreen.itemCount - 5][5] == 1)
                          {
                          items[GameScreen.itemCount - 5][5] = 2;
                          GameScreen.dirty = true;
                         }
                       }
                     } else
                      obj[3] = 24;
                   } else
                  if(obj[3] == 22)
                    {
                    obj[5] += 4;
                    if(obj[6] == 1)
                      GameScreen.playerY += 4;
                    if(obj[5] > 100)
                      obj[3] = 23;
                   } else
                  if(obj[3] == 23)
                    {
                    if(obj[6] != 1)
                      {
                      obj[5] -= 4;
                      if(obj[5] <= 0)
                        {
                        obj[5] = 0;
                        items[0][3] = 0;
                        obj[3] = 25;
                       }
                     }
                   } else
                  if(obj[3] == 24)
                    {
                    if(obj[6] == 1)
                      GameScreen.playerY += 2;
                    if(obj[5] != 0)
                      obj[5] += 2;
                    if(obj[5] <= 0)
                      {
                      obj[5] = 0;
                      obj[3] = 0;
                     }
                   }
                 }
                screen.drawSprite(obj[1], obj[2] + obj[5], 97, 1, 0);
                break;
                }

              default:
                break;
              }
            movingObjects[index] = obj;
           }
         }
      catch(Exception exception)
        {
          System.out.println("Error in drawMovingObjects " + exception);
         }
    }

    /**
     * Updates and draws every item in itemIds by type; items leave play by setting x to -1000. The
     * catch is empty, so an exception silently ends the pass for the rest of the list.
     */
    public final void updateItems()
    {
      int i = 0;
      try
        {
          while(itemIds[i] != -1)
            {
            byte index = itemIds[i];
            i++;
            short item[] = items[index];
            switch(item[0])
              {
              // Type 2 moves the player and view to the point in slots 3 and 4 for a while: phase
              // 0 waits for use, 1 moves there, 2 waits 30 ticks, 3 returns and removes the item.
              case 2:
                if(item[5] == 0)
                  {
                  int color = 0xff00;
                  // The marks blink: bit 2 of the counter switches yellow and green every 4 ticks,
                  // and the counter wraps after 100.
                  if((item[10] >> 2 & 1) == 0)
                    color = 0xffff00;
                  if(item[10] < 100)
                    item[10]++;
                  else
                    item[10] = 0;
                  screen.backGraphics.setColor(color);
                  screen.backGraphics.fillRect(item[1] - 2 - GameScreen.viewX, item[2] - 2 - GameScreen.viewY, 4, 3);
                  screen.backGraphics.fillRect(item[1] + 6 - GameScreen.viewX, item[2] - 2 - GameScreen.viewY, 4, 3);
                  // Player close and pressing fire or 5 in state 0 starts state 6; at animStep 4
                  // of it the player's position is stored in slots 6 and 7 and phase 1 begins.
                  if(checkPlayerOverlap(-8, -24, 16, 24, item[1] - 4, item[2] - 20, 16, 24) > 0)
                    {
                    // Level 4 shows hint itemCount - 6 while the player is near, marks it done
                    // when the item is used, and hides it when the player leaves while still
                    // shown.
                    if(GameScreen.level == 4 && items[GameScreen.itemCount - 6][5] == 0)
                      {
                      GameScreen.dirty = true;
                      items[GameScreen.itemCount - 6][5] = 1;
                      GameScreen.hintIndex = (short)(GameScreen.itemCount - 6);
                      GameScreen.dialogLine = 0;
                      GameScreen.pageTimer = GameScreen.pageDelay;
                     }
                    // Starts only on pendingKey 8 or 53 while the player is in state 0.
                    if((GameScreen.pendingKey == Canvas.FIRE || GameScreen.pendingKey == Canvas.KEY_NUM5) && GameScreen.actorState == 0)
                      {
                      if(GameScreen.actorState != 6)
                        {
                        GameScreen.actorState = 6;
                        GameScreen.animStep = 0;
                        GameScreen.frameIndex = 0;
                        GameScreen.pendingKey = 0;
                       }
                      if(GameScreen.level == 4 && items[GameScreen.itemCount - 6][5] == 1)
                        {
                        GameScreen.dirty = true;
                        GameScreen.dialogLine = 0;
                        GameScreen.pageTimer = GameScreen.pageDelay;
                        items[GameScreen.itemCount - 6][5] = 2;
                       }
                     }
                    if(GameScreen.actorState == 6 && GameScreen.animStep == 4)
                      {
                      item[6] = (short)GameScreen.playerX;
                      item[7] = (short)GameScreen.playerY;
                      item[5] = 1;
                      item[10] = 0;
                      GameScreen.actorState = -3;
                     }
                    break;
                   }
                  if(GameScreen.level == 4 && items[GameScreen.itemCount - 6][5] == 1)
                    {
                    GameScreen.dirty = true;
                    GameScreen.dialogLine = 0;
                    GameScreen.pageTimer = GameScreen.pageDelay;
                    items[GameScreen.itemCount - 6][5] = 0;
                   }
                  break;
                 }
                if(item[5] == 1)
                  {
                  GameScreen.actorState = -3;
                  item[5] = 2;
                  // Player and view move to slots 3 and 4; the item's position is saved in 8 and 9
                  // and replaced with the top-left of a screen centred there.
                  GameScreen.playerX = item[3];
                  GameScreen.playerY = item[4];
                  screen.setViewPosition(GameScreen.playerX, GameScreen.playerY);
                  item[8] = item[1];
                  item[1] = (short)(item[3] - (GameScreen.screenWidth >> 1));
                  item[9] = item[2];
                  item[2] = (short)(item[4] - (GameScreen.screenHeight >> 1));
                  break;
                 }
                if(item[5] == 2)
                  {
                  GameScreen.actorState = -3;
                  item[10]++;
                  if(item[10] == 10)
                    {
                    // At tick 10, platform 1 gets slot 7 cleared from 1 so it starts moving; at
                    // tick 30 phase 3 begins.
                    if(movingObjects[1][7] == 1)
                      movingObjects[1][7] = 0;
                   } else
                  if(item[10] == 30)
                    item[5] = 3;
                  if(GameScreen.level == 4 && items[GameScreen.itemCount - 5][5] == 0)
                    {
                    GameScreen.hintIndex = (short)(GameScreen.itemCount - 5);
                    items[GameScreen.itemCount - 5][5] = 1;
                    GameScreen.dirty = true;
                    GameScreen.dialogLine = 0;
                    GameScreen.pageTimer = GameScreen.pageDelay;
                   }
                  break;
                 }
                if(item[5] == 3)
                  {
                  movingObjects[1][6] = 0;
                  item[5] = 4;
                  // Return: the player goes back to slots 6 and 7, platform 1's rider state is
                  // cleared, the item leaves play, and the player resets to state 0.
                  GameScreen.playerX = item[6];
                  GameScreen.playerY = item[7];
                  item[1] = -1000;
                  item[2] = item[9];
                  GameScreen.actorFrame = 0;
                  GameScreen.animStep = 0;
                  GameScreen.frameIndex = 0;
                  GameScreen.actorState = 0;
                  if(item[9] == 0)
                    {
                    GameScreen.arcStep = 0;
                    GameScreen.gaugeFrame = 0;
                   }
                  screen.setViewPosition(GameScreen.playerX, GameScreen.playerY);
                  if(GameScreen.level == 4 && items[GameScreen.itemCount - 7][5] == 1)
                    {
                    items[GameScreen.itemCount - 7][5] = 2;
                    GameScreen.dirty = true;
                   }
                  if(GameScreen.level == 4 && items[GameScreen.itemCount - 5][5] == 1)
                    {
                    items[GameScreen.itemCount - 5][5] = 2;
                    GameScreen.dirty = true;
                   }
                 }
                break;

              // Type 3 is a column: slot 3 counts length (one 8 px segment per 4 counts), 4 is the
              // segment limit, 5 the moving head's offset, 6 the mode (1 grow, 2 shrink, 3 hold, 6
              // grown).
              case 3:
                if(item[6] == 1)
                  {
                  if(GameScreen.level == 4 && items[GameScreen.itemCount - 7][5] == 0)
                    {
                    GameScreen.hintIndex = (short)(GameScreen.itemCount - 7);
                    items[GameScreen.itemCount - 7][5] = 1;
                    GameScreen.dirty = true;
                    GameScreen.dialogLine = 0;
                    GameScreen.pageTimer = GameScreen.pageDelay;
                   }
                  for(byte segment = 0; segment < item[3] >> 2; segment++)
                    screen.drawSprite(item[1], item[2] + segment * 8, 99, 1, 0);
                  // Growing adds 1 to the length and 2 px to the head per call until length >> 2
                  // exceeds the limit; with limit 5 that takes 24 calls, and the next call writes
                  // the grown column into tileMap.
                  if(item[3] >> 2 <= item[4])
                    {
                    screen.drawSprite(item[1], item[2] + item[5] - 4, 99, 1, 0);
                    item[5] += 2;
                    item[3]++;
                   } else
                    {
                    placeColumnTiles(item[1], item[2], item[3]);
                    items[0][3] = 4;
                    item[6] = 6;
                   }
                 } else
                if(item[6] == 2)
                  {
                  // Shrinking restores the base tiles once, when length is 36, and repaints the
                  // column each call until length >> 2 is 0.
                  if(item[3] == 36)
                    placeColumnTiles(item[1], item[2], 0);
                  screen.repaintArea(item[1] - 16, item[2] - 8, 24, (item[4] + 1) * 8);
                  for(byte segment = 0; segment < item[3] >> 2; segment++)
                    screen.drawSprite(item[1], item[2] + segment * 8, 99, 1, 0);
                  if(item[3] >> 2 > 0)
                    {
                    screen.drawSprite(item[1], item[2] + item[5] - 4, 99, 1, 0);
                    item[5] -= 2;
                    item[3]--;
                   } else
                    {
                    item[3] = 0;
                    item[5] = 0;
                    item[6] = 0;
                   }
                 } else
                if(item[6] == 3)
                  {
                  placeColumnTiles(item[1], item[2], item[3]);
                  screen.repaintArea(item[1] - 16, item[2] - 8, 24, item[4] * 8);
                 }
                // Touching the column while arcStep is above 0 sets mode 3, arcStep -1 and
                // gaugeFrame 8000.
                if(checkSpriteCollision(item[1], item[2], 99, 0, 0, 0) > 0 && GameScreen.arcStep > 0)
                  {
                  item[6] = 3;
                  GameScreen.arcStep = -1;
                  GameScreen.gaugeFrame = 8000;
                 }
                break;

              // Type 4 is a key with id in slot 3 and sprite 101 + id; taking it fills the first
              // empty key slot and shows hint itemCount - 4 at the key's place, with 14 + id in
              // its slot 4. With both slots full the id is not stored.
              case 4:
                if(checkSpriteCollision(item[1], item[2], item[3] + 101, 0, 0, 0) > 0)
                  {
                  if(collectedKeys[0] == 0)
                    collectedKeys[0] = (byte)item[3];
                  else
                  if(collectedKeys[1] == 0)
                    collectedKeys[1] = (byte)item[3];
                  GameScreen.dirty = true;
                  GameScreen.hintIndex = (short)(GameScreen.itemCount - 4);
                  GameScreen.dialogLine = 0;
                  GameScreen.pageTimer = GameScreen.pageDelay;
                  items[GameScreen.itemCount - 4][5] = 1;
                  items[GameScreen.itemCount - 4][4] = (short)(14 + item[3]);
                  items[GameScreen.itemCount - 4][1] = (short)(item[1] - items[GameScreen.itemCount - 4][3] / 2);
                  items[GameScreen.itemCount - 4][2] = item[2];
                  item[1] = -1000;
                  System.out.println("Got the keys");
                 }
                screen.drawSprite(item[1], item[2], item[3] + 101, 1, 0);
                break;

              // Type 5 cycles every 50 ticks: sprites 152, 151, 150, 151, 152 over ticks 0-3, 4-6,
              // 7-9, 10-12 and 13-15, hidden from 16 to 49. During ticks 4 to 12 a player in its 8
              // by 40 box loses 5 health per call, is pushed 6 px away and enters state 22 unless
              // in state -6.
              case 5:
                {
                if(item[3] <= 3)
                  item[4] = 152;
                else
                if(item[3] <= 6)
                  item[4] = 151;
                else
                if(item[3] <= 9)
                  item[4] = 150;
                else
                if(item[3] <= 12)
                  item[4] = 151;
                else
                if(item[3] <= 15)
                  item[4] = 152;
                else
                  item[4] = -1;
                if(animating)
                  item[3]++;
                if(item[3] > 3 && item[3] <= 12 && checkPlayerOverlap(-8, -4, 16, 24, item[1] - 4, item[2] - 20, 8, 40) == 1)
                  {
                  if(item[1] >= GameScreen.playerX + GameScreen.offsetX)
                    {
                    GameScreen.facing = 0;
                    GameScreen.playerX = GameScreen.playerX - 6;
                   } else
                    {
                    GameScreen.facing = 4;
                    GameScreen.playerX = GameScreen.playerX + 6;
                   }
                  if(GameScreen.actorState != -6)
                    {
                    GameScreen.actorState = 22;
                    GameScreen.animStep = 0;
                    GameScreen.frameIndex = 0;
                   }
                  GameScreen.actorFrame = 37;
                  GameScreen.health -= 5;
                  GameScreen.dirty = true;
                 }
                if(item[3] >= 50)
                  item[3] = 0;
                if(item[4] > 0)
                  screen.drawSprite(item[1], item[2], item[4], 1, 0);
                break;
                }

              // Type 6 runs the same 50-tick cycle with sprites 132, 133, 134, 154 and 155,
              // without damage, flipped by slot 5.
              case 6:
                {
                if(item[3] <= 3)
                  item[4] = 132;
                else
                if(item[3] <= 6)
                  item[4] = 133;
                else
                if(item[3] <= 9)
                  item[4] = 134;
                else
                if(item[3] <= 12)
                  item[4] = 154;
                else
                if(item[3] <= 15)
                  item[4] = 155;
                else
                  item[4] = -1;
                if(animating)
                  item[3]++;
                if(item[3] >= 50)
                  item[3] = 0;
                if(item[4] > 0)
                  screen.drawSprite(item[1], item[2], item[4], 1, item[5]);
                break;
                }

              // Type 7 is a damage area from slots 1 to 4: 1 health on entry and every 4 calls
              // after while the player stays, never below 0.
              case 7:
                if(checkPlayerOverlap(-4, -18, 8, 8, item[1], item[2], item[3], item[4]) == 1)
                  {
                  if((item[5] & 3) == 0)
                    {
                    item[5] = 0;
                    if(GameScreen.health > 0)
                      GameScreen.health--;
                    GameScreen.dirty = true;
                   }
                  item[5]++;
                 }
                break;

              // Type 8 moves the player elsewhere and back: phase 0 waits with hint itemCount - 3,
              // 1 walks the player 3 px per call until at x - 10 or left of it, 2 follows the
              // entry animation and jumps to slots 5 and 6 at animStep 15, 3 starts the object
              // linked in slot 11, and 4 returns to slots 7 and 8; phase 5 only draws.
              case 8:
                if(item[3] == 0)
                  {
                  item[4] = 162;
                  if(checkPlayerOverlap(-8, -4, 16, 24, item[1] - 4, item[2] - 10, 8, 26) == 1)
                    {
                    if(items[GameScreen.itemCount - 3][5] == 0)
                      {
                      GameScreen.dirty = true;
                      GameScreen.hintIndex = (short)(GameScreen.itemCount - 3);
                      items[GameScreen.itemCount - 3][5] = 1;
                     }
                    if(GameScreen.pendingKey == Canvas.KEY_NUM5 || GameScreen.pendingKey == Canvas.FIRE)
                      {
                      item[3] = 1;
                      if(items[GameScreen.itemCount - 3][5] == 1)
                        {
                        GameScreen.dirty = true;
                        GameScreen.hintIndex = (short)(GameScreen.itemCount - 3);
                        items[GameScreen.itemCount - 3][5] = 0;
                        GameScreen.dialogLine = 0;
                        GameScreen.pageTimer = GameScreen.pageDelay;
                       }
                     }
                   } else
                  if(items[GameScreen.itemCount - 3][5] == 1)
                    {
                    GameScreen.dirty = true;
                    GameScreen.hintIndex = (short)(GameScreen.itemCount - 3);
                    items[GameScreen.itemCount - 3][5] = 0;
                    GameScreen.dialogLine = 0;
                    GameScreen.pageTimer = GameScreen.pageDelay;
                   }
                 } else
                if(item[3] == 1)
                  {
                  if(GameScreen.playerX + GameScreen.offsetX > item[1] - 10)
                    {
                    if(GameScreen.facing == 4)
                      GameScreen.facing = 0;
                    if(GameScreen.actorState == 0)
                      {
                      GameScreen.actorState = 24;
                      GameScreen.entering = false;
                      GameScreen.animStep = 0;
                      GameScreen.frameIndex = 0;
                     }
                    GameScreen.playerX -= 3;
                   } else
                  if(GameScreen.actorState != 23)
                    {
                    GameScreen.facing = 0;
                    GameScreen.actorState = 23;
                    GameScreen.entering = true;
                    GameScreen.animStep = 0;
                    GameScreen.frameIndex = 0;
                    GameScreen.pendingKey = 0;
                    item[3] = 2;
                   }
                 } else
                if(item[3] == 2)
                  {
                  if(GameScreen.animStep == 11)
                    item[4] = 163;
                  if(GameScreen.animStep == 14 && GameScreen.actorState != 9)
                    {
                    GameScreen.actorState = -3;
                    GameScreen.animStep = 15;
                   } else
                  if(GameScreen.animStep == 15 && GameScreen.actorState != 9)
                    {
                    if(GameScreen.level == 4 && items[item[11]][6] == 2)
                      placeColumnTiles(items[item[11]][1], items[item[11]][2], 0);
                    GameScreen.actorState = -3;
                    item[3] = 3;
                    item[7] = (short)GameScreen.playerX;
                    item[8] = (short)GameScreen.playerY;
                    // The return spot goes to slots 7 and 8 and the item's position to 9 and 12,
                    // replaced by a screen centred on the destination.
                    GameScreen.playerX = item[5];
                    GameScreen.playerY = item[6];
                    screen.setViewPosition(GameScreen.playerX, GameScreen.playerY);
                    item[9] = item[1];
                    item[1] = (short)(item[5] - (GameScreen.screenWidth >> 1));
                    item[12] = item[2];
                    item[2] = (short)(item[6] - (GameScreen.screenHeight >> 1));
                    if(GameScreen.level == 2)
                      {
                      if(movingObjects[item[11]][3] == 24)
                        {
                        movingObjects[item[11]][5] = 0;
                        movingObjects[item[11]][3] = 0;
                       }
                      screen.drawSprite(movingObjects[item[11]][1], movingObjects[item[11]][2] + movingObjects[item[11]][5], 97, 1, 0);
                     }
                   }
                 } else
                if(item[3] == 3)
                  {
                  // On level 4 the linked column starts growing; elsewhere the linked lift (level
                  // 2) or item gets slot 3 set to 1 once, and slot 10 counts up to 11 before phase
                  // 5.
                  if(GameScreen.level == 4)
                    {
                    items[item[11]][6] = 1;
                    items[item[11]][3] = 0;
                    items[item[11]][5] = 0;
                    item[3] = 5;
                   } else
                    {
                    if(item[10] == 0)
                      {
                      if(GameScreen.level == 2)
                        movingObjects[item[11]][3] = 1;
                      else
                        {
                        items[item[11]][3] = 1;
                        items[item[11]][4] = 0;
                       }
                     }
                    if(item[10] <= 10)
                      item[10]++;
                    else
                      {
                      item[10] = 0;
                      item[3] = 5;
                     }
                   }
                 } else
                if(item[3] == 4)
                  {
                  item[10] = 0;
                  GameScreen.playerX = item[7];
                  GameScreen.playerY = item[8];
                  screen.setViewPosition(GameScreen.playerX, GameScreen.playerY);
                  GameScreen.state = 0;
                  GameScreen.actorState = 0;
                  GameScreen.actorFrame = 0;
                  item[1] = item[9];
                  item[2] = item[12];
                  GameScreen.arcStep = 0;
                  GameScreen.gaugeFrame = 0;
                  // tickInterval is restored from slot 13.
                  GameScreen.tickInterval = item[13];
                  item[3] = 5;
                 }
                screen.drawSprite(item[1], item[2], item[4], 1, 0);
                break;

              // Type 9: reaching the box in slots 1 to 4 ends the level; levels 1 and 5 go to game
              // state 20, others to 51.
              case 9:
                if(checkPlayerOverlap(-12, -18, 20, 20, item[1], item[2], item[3], item[4]) == 1)
                  {
                  // level exit reached
                  GameScreen.playerX += 2;
                  GameScreen.animStep = 0;
                  GameScreen.cutsceneCounter = 10;
                  GameScreen.paragraphRow = 1;
                  GameScreen.viewLeadY = 0;
                  GameScreen.savedX = 0;
                  GameScreen.savedY = 0;
                  if(GameScreen.unlockedLevel < GameScreen.level)
                    GameScreen.unlockedLevel = GameScreen.level;
                  if(GameScreen.level != 1 && GameScreen.level != 5)
                    {
                    GameScreen.variant = 1;
                    GameScreen.state = 51;
                    GameScreen.menuIndex = 0;
                    GameScreen.cutsceneCounter = 10;
                   } else
                    {
                    GameScreen.state = 20;
                    GameScreen.variant = 2;
                   }
                  GameScreen.nextWeaponType = GameScreen.weaponType;
                  GameScreen.nextWeaponWear = GameScreen.weaponWear;
                  GameScreen.nextWeaponItem = GameScreen.weaponItem;
                 }
                break;

              // Type 10 is a locked door needing the key id in slot 4; whichever key slot holds it
              // is spent and the door opens. Without it, hint itemCount - 1 shows with 18 + id in
              // its slot 4, and that hint's slot 8 remembers the door so the text restarts only
              // for a new door. Id 0 opens with no key.
              case 10:
                if(item[3] == 0)
                  {
                  if(checkPlayerOverlap(GameScreen.facing == 0 ? 14 : -14, 0, 0, 30, item[1], item[2], 8, 40) == 1)
                    {
                    if(collectedKeys[0] == item[4])
                      {
                      collectedKeys[0] = 0;
                      item[3] = 1;
                      GameScreen.dirty = true;
                     } else
                    if(collectedKeys[1] == item[4])
                      {
                      collectedKeys[1] = 0;
                      item[3] = 1;
                      GameScreen.dirty = true;
                     } else
                      {
                      GameScreen.hintIndex = (short)(GameScreen.itemCount - 1);
                      if(items[GameScreen.itemCount - 1][5] == 0 && items[GameScreen.itemCount - 1][8] != index)
                        {
                        GameScreen.dirty = true;
                        GameScreen.dialogLine = 0;
                        GameScreen.pageTimer = GameScreen.pageDelay;
                        items[GameScreen.itemCount - 1][8] = (short)index;
                       }
                      items[GameScreen.itemCount - 1][5] = 1;
                      items[GameScreen.itemCount - 1][4] = (short)(18 + item[4]);
                      if(item[4] == 0)
                        {
                        item[3] = 1;
                        GameScreen.hintIndex = -1;
                       }
                     }
                   } else
                  if(items[GameScreen.itemCount - 1][5] == 1)
                    {
                    // Walking away hides the hint and forgets the door.
                    GameScreen.dirty = true;
                    GameScreen.dialogLine = 0;
                    GameScreen.pageTimer = GameScreen.pageDelay;
                    items[GameScreen.itemCount - 1][5] = 0;
                    items[GameScreen.itemCount - 1][8] = -1;
                   }
                 }
                if(item[3] == 1)
                  {
                  // open the door away from the player
                  int px = GameScreen.playerX + GameScreen.offsetX;
                  byte shift = GameScreen.mapShift;
                  // The open door is drawn 8 px to the side away from the player, chosen by
                  // comparing the player's x with the door's; slot 4 keeps that side.
                  int side = 8;
                  item[4] = 8;
                  if(px > item[1])
                    {
                    side = -8;
                    item[4] = -8;
                   }
                  GameScreen.tileMap[(item[2] >> 3 << shift) + ((item[1] - 8 + side) >> 3)] = 384;
                  GameScreen.tileMap[(item[2] >> 3 << shift) + ((item[1] + side) >> 3)] = 385;
                  // Each right-column value is stored and then shifted left by one bit, the same
                  // pattern placeColumnTiles uses for its right column.
                  GameScreen.tileMap[(item[2] >> 3 << shift) + ((item[1] + 8 + side) >> 3)] = 16576;
                  GameScreen.tileMap[(item[2] >> 3 << shift) + ((item[1] + 8 + side) >> 3)] <<= 1;
                  for(int row = 1; row <= 3; row++)
                    {
                    GameScreen.tileMap[((item[2] + row * 8) >> 3 << shift) + ((item[1] - 8 + side) >> 3)] = (short)(row == 2 && side < 0 ? 362 : 386);
                    GameScreen.tileMap[((item[2] + row * 8) >> 3 << shift) + ((item[1] + side) >> 3)] = 387;
                    GameScreen.tileMap[((item[2] + row * 8) >> 3 << shift) + ((item[1] + 8 + side) >> 3)] = (short)(row == 2 && side > 0 ? 16565 : 16577);
                    GameScreen.tileMap[((item[2] + row * 8) >> 3 << shift) + ((item[1] + 8 + side) >> 3)] <<= 1;
                   }
                  GameScreen.tileMap[((item[2] + 32) >> 3 << shift) + ((item[1] - 8 + side) >> 3)] = 388;
                  GameScreen.tileMap[((item[2] + 32) >> 3 << shift) + ((item[1] + side) >> 3)] = 389;
                  GameScreen.tileMap[((item[2] + 32) >> 3 << shift) + ((item[1] + 8 + side) >> 3)] = 16578;
                  GameScreen.tileMap[((item[2] + 32) >> 3 << shift) + ((item[1] + 8 + side) >> 3)] <<= 1;
                  // Repaints the 24 by 40 px area and sets phase 2, so the tiles are written only
                  // once.
                  screen.repaintArea(item[1] - 8 + side, item[2], 24, 40);
                  item[3] = 2;
                 }
                break;

              // Type 11 is a dropping block at slots 1 and 2, with the drop limit in slot 4, the
              // drop so far in 5, the phase in 3 and the after-hit counter in 6.
              case 11:
                {
                int sprite = 94;
                // Drops 4 px per tick until slot 5 reaches slot 4. Hitting the player costs 8
                // health, or sets attackMove while blocking. Sprites 95, 96 and a gap then show
                // for 3 ticks each, and it resets to the top (slot 6 goes to -1 so the increment
                // makes 0).
                if(item[3] == 0)
                  {
                  if(item[5] >= item[4])
                    item[3] = 1;
                  else
                    item[5] += 4;
                  if(checkSpriteCollision(item[1], item[2] + item[5], 94, 1, -8, -8) > 0)
                    {
                    item[3] = 1;
                    if(GameScreen.actorState != -1 && GameScreen.actorState != -2)
                      {
                      if(GameScreen.actorState != 9)
                        {
                        GameScreen.actorState = 9;
                        GameScreen.health -= 8;
                        GameScreen.dirty = true;
                        GameScreen.pendingKey = 0;
                        GameScreen.animStep = 0;
                        GameScreen.frameIndex = 0;
                       }
                     } else
                      GameScreen.attackMove = 18;
                   }
                 } else
                if(item[3] == 1)
                  {
                  if(item[6] < 3)
                    sprite = 95;
                  else
                  if(item[6] < 6)
                    sprite = 96;
                  else
                  if(item[6] < 9)
                    sprite = -1;
                  else
                  if(item[6] >= 9)
                    {
                    item[3] = 0;
                    item[5] = 0;
                    item[6] = -1;
                   }
                  if(animating)
                    item[6]++;
                 }
                if(sprite > 0)
                  screen.drawSprite(item[1], item[2] + item[5], sprite, 1, 0);
                break;
                }

              // Type 12 runs one of three looping sprite sequences by slot 3, with slot 4 as
              // counter, 5 sprite, 6 offset and 7 flip. Mode 0 shows 148, drops it 10 px, then 149
              // with the flip switching every 6 ticks until 42; mode 1 alternates two mirrored 149
              // sprites every 6 ticks; mode 2 shows 148, lowers it 6 px, shows 167, and hides from
              // 18 to 33.
              case 12:
                if(item[3] == 0)
                  {
                  if(item[4] < 6)
                    item[5] = 148;
                  else
                  if(item[4] < 12)
                    {
                    item[6] = 10;
                    item[5] = 148;
                   } else
                  if(item[4] < 18)
                    {
                    item[6] = 0;
                    item[5] = 149;
                   } else
                  if(item[4] < 24)
                    {
                    item[7] = 4;
                    item[5] = 149;
                   } else
                  if(item[4] < 30)
                    {
                    item[7] = 0;
                    item[5] = 149;
                   } else
                  if(item[4] < 36)
                    {
                    item[7] = 4;
                    item[5] = 149;
                   } else
                  if(item[4] < 42)
                    {
                    item[7] = 0;
                    item[5] = 149;
                   } else
                  if(item[4] >= 42)
                    item[4] = -1;
                  if(animating)
                    item[4]++;
                  screen.drawSprite(item[1], item[2] + item[6], item[5], 1, item[7]);
                  break;
                 }
                if(item[3] == 1)
                  {
                  if(item[4] < 6)
                    {
                    item[7] = 0;
                    item[5] = 149;
                   } else
                  if(item[4] < 12)
                    {
                    item[7] = 4;
                    item[5] = 149;
                   } else
                  if(item[4] >= 12)
                    item[4] = -1;
                  if(animating)
                    item[4]++;
                  screen.drawSprite(item[1] + item[6], item[2], item[5], 1, item[7] ^ 4);
                  screen.drawSprite(item[1], item[2], item[5], 1, item[7]);
                  break;
                 }
                if(item[3] == 2)
                  {
                  if(item[4] < 6)
                    item[5] = 148;
                  else
                  if(item[4] < 12)
                    {
                    item[6] = 6;
                    item[5] = 148;
                   } else
                  if(item[4] < 18)
                    item[5] = 167;
                  else
                  if(item[4] >= 34)
                    {
                    item[6] = 0;
                    item[4] = -1;
                   } else
                    item[5] = 0;
                  if(animating)
                    item[4]++;
                  if(item[5] > 0)
                    screen.drawSprite(item[1], item[2] + item[6], item[5], 1, item[7]);
                 }
                break;

              // Type 13 is a gate: mode 0 shows hint itemCount - 1 with 28 in its slot 4 beside
              // it, 1 raises the sprite 4 px per call up to sprite 164's height after writing 154
              // into the 5 cells of its column, 2 waits, and 4 lowers it and writes 420 back.
              case 13:
                if(item[3] == 0)
                  {
                  if(checkPlayerOverlap(GameScreen.facing == 0 ? 18 : -14, 0, 0, 30, item[1], item[2], 8, 40) == 1)
                    {
                    GameScreen.hintIndex = (short)(GameScreen.itemCount - 1);
                    if(items[GameScreen.itemCount - 1][5] == 0 && items[GameScreen.itemCount - 1][8] != index)
                      {
                      GameScreen.dirty = true;
                      items[GameScreen.itemCount - 1][8] = (short)index;
                      items[GameScreen.itemCount - 1][5] = 1;
                      items[GameScreen.itemCount - 1][4] = 28;
                     }
                   } else
                  if(items[GameScreen.itemCount - 1][5] == 1 && items[GameScreen.itemCount - 1][8] == index)
                    {
                    GameScreen.dirty = true;
                    items[GameScreen.itemCount - 1][5] = 0;
                    items[GameScreen.itemCount - 1][8] = -1;
                   }
                 } else
                if(item[3] == 1)
                  {
                  if(items[GameScreen.itemCount - 1][5] == 1)
                    {
                    GameScreen.dirty = true;
                    items[GameScreen.itemCount - 1][5] = 0;
                   }
                  byte height = GameScreen.spriteInfo[164][1];
                  if(item[4] < height)
                    {
                    if(item[4] == 0)
                      {
                      for(int row = -2; row < 3; row++)
                        GameScreen.tileMap[((item[2] + row * 8) >> 3 << GameScreen.mapShift) + (item[1] >> 3)] = 154;
                      screen.repaintArea(item[1], item[2] - 21, 8, 40);
                     }
                    item[4] += 4;
                   } else
                    {
                    item[4] = (short)(height + 2);
                    item[3] = 2;
                    // At the top, the item linked in slot 7 gets slot 3 set to 4.
                    items[item[7]][3] = 4;
                   }
                 } else
                if(item[3] == 2)
                  {
                  // In mode 2, touching the gate sets mode 6, arcStep -1 and gaugeFrame 8000; an
                  // arcStep of -1 in game state 0 instead closes it through mode 4.
                  if(checkSpriteCollision(item[1], item[2], 164, 0, 10, 0) > 0)
                    {
                    item[3] = 6;
                    GameScreen.arcStep = -1;
                    GameScreen.gaugeFrame = 8000;
                   } else
                  if(GameScreen.arcStep == -1 && GameScreen.state == 0)
                    {
                    item[3] = 4;
                    for(int row = -2; row < 3; row++)
                      GameScreen.tileMap[((item[2] + row * 8) >> 3 << GameScreen.mapShift) + (item[1] >> 3)] = 420;
                   }
                 } else
                if(item[3] == 4)
                  {
                  if(item[4] > 0)
                    item[4] -= 4;
                  else
                    {
                    for(int row = -2; row < 3; row++)
                      GameScreen.tileMap[((item[2] + row * 8) >> 3 << GameScreen.mapShift) + (item[1] >> 3)] = 420;
                    item[4] = 0;
                    item[3] = 0;
                   }
                 }
                screen.drawSprite(item[1], item[2] - item[4], 164, 1, 0);
                break;

              // Type 14 blinks: sprite 98 shows for the first half of slot 4's period, then the
              // counter wraps.
              case 14:
                if(item[3] < item[4] >> 1)
                  screen.drawSprite(item[1], item[2], 98, 1, 0);
                else
                if(item[3] >= item[4])
                  item[3] = -1;
                if(animating)
                  item[3]++;
                break;

              case 15:
                if(item[3] > 0)
                  {
                  if(checkPlayerOverlap(-8, -18, 8, 20, item[1] + (GameScreen.facing == 0 ? -8 : 8), (short)(item[2] - 40), 0, 80) == 1)
                    {
                    item[3] = 0;
                    item[1] = -1000;
                    GameScreen.onItemCollected();
                   }
                  screen.backGraphics.setColor(0xff0000);
                  screen.backGraphics.drawLine(item[1] - GameScreen.viewX + 2 + (laserPhase << laserPhase), item[2] - GameScreen.viewY + 4, item[1] - GameScreen.viewX + 2 + (laserPhase << laserPhase), item[2] - GameScreen.viewY + 12);
                  if(item[3] > 3)
                    {
                    laserPhase ^= 1;
                    item[3] = 1;
                    break;
                   }
                  item[3]++;
                 }
                break;

              // Type 16 is a hint zone: inside its box, slot 6 picks the condition that sets slot
              // 5 to 1 shown or 2 done, and hintIndex points at it. The removal at the end only
              // runs for slot 6 equal to 4, inside once slot 8 counts down to 0 or on leaving
              // while shown; it sets slot 8 to 50 and moves the zone to -1000.
              case 16:
                if(checkPlayerOverlap(0, 0, 0, 24, item[1], item[2], item[3], item[7]) == 1)
                  {
                  // Entering with the hint hidden restarts its text.
                  if(item[5] == 0)
                    {
                    GameScreen.dirty = true;
                    GameScreen.dialogLine = 0;
                    GameScreen.pageTimer = GameScreen.pageDelay;
                   }
                  GameScreen.hintIndex = (short)index;
                  // The condition ids read particular boxes, items, tokens, keys, platform 1 or
                  // the weapon; a destroyed box is one whose x is below 0.
                  if(item[6] == 10)
                    {
                    if(GameScreen.weaponType > 0 && item[6] == 10)
                      {
                      GameScreen.dirty = true;
                      item[5] = 2;
                      break;
                     }
                    if(boxes[2][1] < 0 && boxes[3][1] < 0)
                      item[5] = 1;
                    break;
                   }
                  if(item[6] == 11)
                    {
                    if(boxes[6][1] < 0)
                      {
                      item[5] = 2;
                      GameScreen.dirty = true;
                      break;
                     }
                    item[5] = 1;
                    break;
                   }
                  if(item[6] == 2)
                    {
                    if(boxes[5][1] < 0)
                      {
                      item[5] = 2;
                      GameScreen.dirty = true;
                      break;
                     }
                    item[5] = 1;
                    break;
                   }
                  if(item[6] == 131)
                    {
                    if(GameScreen.tokenCount > 0)
                      {
                      item[5] = 2;
                      GameScreen.dirty = true;
                     }
                    if(boxes[4][1] < 0 && item[5] != 2)
                      item[5] = 1;
                    break;
                   }
                  if(item[6] == 132)
                    {
                    if(items[6][1] > 0)
                      {
                      item[5] = 1;
                      break;
                     }
                    item[5] = 2;
                    GameScreen.dirty = true;
                    break;
                   }
                  if(item[6] == 89)
                    {
                    if(collectedKeys[0] > 0)
                      item[5] = 1;
                    break;
                   }
                  // For slot 6 equal to -1 with weaponType 1, slot 8 counts calls down and at 0
                  // the hint is done.
                  if(item[6] == -1 && GameScreen.weaponType == 1)
                    {
                    if(item[8] <= 0)
                      {
                      item[5] = 2;
                      GameScreen.dirty = true;
                      break;
                     }
                    item[5] = 1;
                    item[8]--;
                    break;
                   }
                  if(item[6] == 35)
                    {
                    if(movingObjects[1][6] == 1)
                      {
                      item[5] = 1;
                      GameScreen.dirty = true;
                     }
                    break;
                   }
                  if(item[6] != 4)
                    {
                    if(item[6] != 100 && item[6] != 101 && item[6] != 99 && item[6] != -1)
                      item[5] = 1;
                    break;
                   }
                  if(item[8] > 0)
                    {
                    item[8]--;
                    break;
                   }
                 } else
                  {
                  // Outside the zone only a shown hint changes: some ids hide it again, others
                  // mark it done.
                  if(item[5] != 1)
                    break;
                  if(GameScreen.weaponType > 0 && item[6] == 10)
                    {
                    item[5] = 2;
                    GameScreen.dirty = true;
                    break;
                   }
                  if(item[6] == 1 || item[6] == 10 || item[6] == 132 || item[6] == 11)
                    {
                    item[5] = 0;
                    GameScreen.dirty = true;
                    break;
                   }
                  if(item[6] == 0 || item[6] == 89 || item[6] == 99 || item[6] == 100)
                    {
                    item[5] = 2;
                    GameScreen.dirty = true;
                    break;
                   }
                  if(item[6] == -1 && GameScreen.weaponType == 1)
                    {
                    item[5] = 2;
                    GameScreen.dirty = true;
                    break;
                   }
                  if(item[6] == 35)
                    {
                    item[5] = 2;
                    GameScreen.dirty = true;
                    break;
                   }
                  if(GameScreen.tokenCount > 0 && item[6] == 131)
                    {
                    item[5] = 2;
                    GameScreen.dirty = true;
                    break;
                   }
                  if(item[6] != 4)
                    {
                    GameScreen.dirty = true;
                    break;
                   }
                 }
                item[8] = 50;
                item[5] = 0;
                item[1] = -1000;
                item[2] = -1000;
                GameScreen.dirty = true;
                break;

              // Types 90 and 91 are weapon items. Slot 3 is the phase (0 never taken, 1 thrown, 2
              // landed), slot 4 carries weaponWear, 5 the throw tick, 6 the thrower's facing and 7
              // a flag set after bumping another weapon item.
              case 90:
              case 91:
                if(item[3] != 0 && item[3] != 2)
                  {
                  if(item[3] == 1)
                    {
                    int px = GameScreen.playerX + GameScreen.offsetX;
                    int py = GameScreen.playerY + GameScreen.offsetY;
                    // Throw drift is +1 for facing 0 and -1 for facing 4; tileAt is given the
                    // item's position minus the player's, and a blocking tile 8 px ahead stops the
                    // drift.
                    int drift = 1 - (item[6] >> 1);
                    if(GameScreen.tileAt(item[1] - px + drift * 8, item[2] - py) >= 416)
                      drift = 0;
                    int k = 0;
                    // A weapon item of type 90 or above that overlaps this one stops its drift: it
                    // is set beside the other when a blocking tile is 12 px ahead, else moved 8 px
                    // on unless slot 7 is set.
                    while(itemIds[k] != -1)
                      {
                      byte other = itemIds[k];
                      k++;
                      if(items[other][0] < 90 || other == index)
                        continue;
                      int left = item[1] - GameScreen.spriteInfo[item[0]][2];
                      int otherLeft = items[other][1] - GameScreen.spriteInfo[items[other][0]][2];
                      byte width = GameScreen.spriteInfo[item[0]][0];
                      byte otherWidth = GameScreen.spriteInfo[items[other][0]][0];
                      int top = item[2] - GameScreen.spriteInfo[item[0]][3];
                      int otherTop = items[other][2] - GameScreen.spriteInfo[items[other][0]][3];
                      byte height = GameScreen.spriteInfo[item[0]][1];
                      byte otherHeight = GameScreen.spriteInfo[items[other][0]][1];
                      if(left + width < otherLeft || otherLeft + otherWidth < left || top + height < otherTop || otherTop + otherHeight < top)
                        continue;
                      int dir = 1 - (item[6] >> 1);
                      if(GameScreen.tileAt(item[1] - px + dir * 12, item[2] - py) >= 416)
                        {
                        item[1] = (short)(otherLeft - dir * otherWidth);
                        item[7] = 1;
                       } else
                      if(item[7] == 0)
                        item[1] += dir * 8;
                      drift = 0;
                      break;
                     }
                    // Throw path: ticks 0 to 3 rise 4 px and drift 4 px, reversed when
                    // GameScreen.random(16) returns 1; from tick 4 it falls 4 px per call without
                    // counting until a blocking tile under its height lands it in phase 2. An
                    // out-of-map read sets tick 6, after which it falls 3 more calls and leaves
                    // play.
                    if(item[5] <= 3)
                      {
                      item[2] -= 4;
                      if(GameScreen.random(16) == 1)
                        item[1] = (short)(item[1] - (short)(drift * 4));
                      else
                        item[1] = (short)(item[1] + (short)(drift * 4));
                      item[5]++;
                     } else
                    if(item[5] < 6)
                      {
                      try
                        {
                        item[2] += 4;
                        if(GameScreen.tileAt(item[1] - px, item[2] - py + GameScreen.spriteInfo[item[0]][1]) >= 416)
                          {
                          item[7] = 0;
                          item[3] = 2;
                         }
                        if(GameScreen.random(16) == 1)
                          item[1] -= (short)(drift * 4);
                        else
                          item[1] += (short)(drift * 4);
                       }
                      catch(ArrayIndexOutOfBoundsException exception)
                        {
                        item[5] = 6;
                       }
                     } else
                    if(item[5] < 9)
                      {
                      item[2] += 4;
                      item[5]++;
                     } else
                    if(item[5] >= 9)
                      item[1] = -1000;
                   }
                 } else
                  {
                  // Resting items fall 2 px per call while the tile 15 px below is open.
                  if(GameScreen.tileAt(item[1] - GameScreen.playerX - GameScreen.offsetX, item[2] - GameScreen.playerY - GameScreen.offsetY + 15) < 416)
                    item[2] += 2;
                  int attack = GameScreen.weaponType;
                  // Pickup needs sprite contact in player state 3 on frame 29 or in state 5, and
                  // not during states -7 or -6.
                  if(checkSpriteCollision(item[1], item[2], item[0], 0, 0, 0) > 0 && (GameScreen.actorState == 3 && GameScreen.actorFrame == 29 || GameScreen.actorState == 5) && GameScreen.actorState != -7 && GameScreen.actorState != -6)
                    {
                    // Picking up while already holding one throws the held item from the player's
                    // position, with the current weaponWear stored in its slot 4.
                    if(attack != 0)
                      {
                      // drop the carried item where the player stands
                      items[GameScreen.weaponItem][1] = (short)(GameScreen.playerX + GameScreen.offsetX);
                      items[GameScreen.weaponItem][2] = (short)(GameScreen.playerY + GameScreen.offsetY);
                      items[GameScreen.weaponItem][3] = 1;
                      items[GameScreen.weaponItem][4] = (short)GameScreen.weaponWear;
                      items[GameScreen.weaponItem][5] = 0;
                      items[GameScreen.weaponItem][6] = GameScreen.facing;
                     }
                    // A first pickup (phase 0) scores 50 and counts in pickupCount; a thrown or
                    // landed item taken again does not.
                    if(item[3] == 0)
                      {
                      GameScreen.currentScore += 50;
                      pickupCount++;
                     }
                    GameScreen.weaponItem = index;
                    // weaponWear then comes from the picked item, so the bar value travels with each
                    // item.
                    GameScreen.weaponWear = item[4];
                    // Player state -6 plays the pickup, during which updateEnemyAI sends enemies
                    // in reach to idle.
                    GameScreen.actorState = -6;
                    GameScreen.animStep = 0;
                    GameScreen.pendingKey = 0;
                    item[1] = -1000;
                   }
                 }
                screen.drawSprite(item[1], item[2], item[0], 1, 0);
                break;

              // Types 101 and 131 are taken only while isOnGoal() is 1: 101 starts player state -7
              // when health is under 110 and stays otherwise; 131 adds a token and 50 score.
              case 101:
              case 131:
                if(checkSpriteCollision(item[1], item[2], item[0], 0, 0, 0) > 0 && GameScreen.isOnGoal() == 1 && GameScreen.actorState != -7 && GameScreen.actorState != -6)
                  {
                  if(item[0] == 101 && GameScreen.health < 110)
                    {
                    GameScreen.actorState = -7;
                    GameScreen.animStep = 0;
                    GameScreen.pendingKey = 0;
                    GameScreen.frameIndex = 0;
                    item[1] = -1000;
                   } else
                  if(item[0] == 131)
                    {
                    GameScreen.tokenCount++;
                    GameScreen.dirty = true;
                    GameScreen.currentScore += 50;
                    pickupCount++;
                    item[1] = -1000;
                   }
                 }
                screen.drawSprite(item[1], item[2], item[0], 1, 0);
                break;

              default:
                break;
              }
            items[index] = item;
           }
         }
      catch(Exception exception)
        {
         }
    }

    /**
     * Writes a column's tiles into tileMap, three 8 px cells wide around x. Length 0 writes the
     * base pattern of 10 rows; any other length writes (length >> 2) + 1 rows from y down, with a
     * distinct top row, so length 24 writes rows 0 to 6.
     */
    private void placeColumnTiles(int x, int y, int length)
    {
      if(length == 0)
        {
        GameScreen.tileMap[(y >> 3 << GameScreen.mapShift) + ((x - 8) >> 3)] = 470;
        GameScreen.tileMap[(y >> 3 << GameScreen.mapShift) + (x >> 3)] = 471;
        GameScreen.tileMap[(y >> 3 << GameScreen.mapShift) + ((x + 8) >> 3)] = 469;
        GameScreen.tileMap[((y + 8) >> 3 << GameScreen.mapShift) + ((x - 8) >> 3)] = 418;
        GameScreen.tileMap[((y + 8) >> 3 << GameScreen.mapShift) + (x >> 3)] = 419;
        GameScreen.tileMap[((y + 8) >> 3 << GameScreen.mapShift) + ((x + 8) >> 3)] = 417;
        GameScreen.tileMap[((y + 16) >> 3 << GameScreen.mapShift) + ((x - 8) >> 3)] = 128;
        GameScreen.tileMap[((y + 16) >> 3 << GameScreen.mapShift) + (x >> 3)] = 129;
        GameScreen.tileMap[((y + 16) >> 3 << GameScreen.mapShift) + ((x + 8) >> 3)] = 128;
        GameScreen.tileMap[((y + 24) >> 3 << GameScreen.mapShift) + ((x - 8) >> 3)] = 129;
        GameScreen.tileMap[((y + 24) >> 3 << GameScreen.mapShift) + (x >> 3)] = 161;
        GameScreen.tileMap[((y + 24) >> 3 << GameScreen.mapShift) + ((x + 8) >> 3)] = 129;
        // Rows 4 to 9 repeat a two-row pattern three times.
        for(int row = 4; row <= 8; row += 2)
          {
          GameScreen.tileMap[((y + row * 8) >> 3 << GameScreen.mapShift) + ((x - 8) >> 3)] = 131;
          GameScreen.tileMap[((y + row * 8) >> 3 << GameScreen.mapShift) + (x >> 3)] = 130;
          GameScreen.tileMap[((y + row * 8) >> 3 << GameScreen.mapShift) + ((x + 8) >> 3)] = 131;
          GameScreen.tileMap[((y + (row + 1) * 8) >> 3 << GameScreen.mapShift) + ((x - 8) >> 3)] = 130;
          GameScreen.tileMap[((y + (row + 1) * 8) >> 3 << GameScreen.mapShift) + (x >> 3)] = 66;
          GameScreen.tileMap[((y + (row + 1) * 8) >> 3 << GameScreen.mapShift) + ((x + 8) >> 3)] = 130;
         }
        return;
       }
      for(byte row = 0; row <= length >> 2; row++)
        {
        if(row == 0)
          {
          GameScreen.tileMap[((y + row * 8) >> 3 << GameScreen.mapShift) + ((x - 8) >> 3)] = 474;
          GameScreen.tileMap[((y + row * 8) >> 3 << GameScreen.mapShift) + (x >> 3)] = 475;
          GameScreen.tileMap[((y + row * 8) >> 3 << GameScreen.mapShift) + ((x + 8) >> 3)] = 16621;
         } else
          {
          GameScreen.tileMap[((y + row * 8) >> 3 << GameScreen.mapShift) + ((x - 8) >> 3)] = 414;
          GameScreen.tileMap[((y + row * 8) >> 3 << GameScreen.mapShift) + (x >> 3)] = 415;
          GameScreen.tileMap[((y + row * 8) >> 3 << GameScreen.mapShift) + ((x + 8) >> 3)] = 16591;
         }
        // The right-column value is shifted left one bit after being stored.
        GameScreen.tileMap[((y + row * 8) >> 3 << GameScreen.mapShift) + ((x + 8) >> 3)] <<= 1;
       }
    }

    /**
     * Draws sprite 100 at each front element whose x lies from one screen left of viewX to two
     * screens right of it. Each element has its own try, so a bad row only skips itself.
     */
    final void drawFrontElements()
    {
      int count = frontElements.length;
      for(int i = 0; i < count; i++)
        {
        try
          {
          short element[] = frontElements[i];
          if(element[1] >= GameScreen.viewX - GameScreen.screenWidth && element[1] <= GameScreen.viewX + (GameScreen.screenWidth << 1))
            screen.drawSprite(element[1], element[2], 100, 1, 0);
         }
        catch(Exception exception)
          {
          System.out.println("error in drawing front elements " + i);
         }
       }
    }

    /**
     * Returns 1 when the player's rectangle, at playerX + offsetX + dx and playerY + offsetY + dy
     * with the given width and height, meets the other rectangle; the >= tests count shared edges,
     * so a player box from 100 to 116 and an item from 116 to 124 return 1.
     */
    private static int checkPlayerOverlap(int dx, int dy, int width, int height, int x, int y, int otherWidth, int otherHeight)
    {
      int px = GameScreen.playerX + GameScreen.offsetX + dx;
      int py = GameScreen.playerY + GameScreen.offsetY + dy;
      if(px + width >= x && x + otherWidth >= px && py + height >= y && y + otherHeight >= py)
        return 1;
      return 0;
    }
}
