/*
 * An enemy on the tile map: load reads its data from a stream, spawnAt places it and sets its
 * state and step timings, update runs its animation and behaviour each frame, and draw renders it
 * with an optional speech bubble or level badge. Each frame update picks a target cell from the
 * state (stand, patrol, wander, flee, chase or return) and steps toward it through the inherited
 * directionTo and move. update returns true when the strategy's position comes within attack
 * range. Tuning values (attack and rearm distances, leashFactor, wander patterns) and the
 * screenPos scratch array are static and shared by all enemies. load must come before spawnAt,
 * which uses the loaded movementType, stepDelay and aggroRange.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Enemy extends Walker
{
    /**
     * One point of a patrol path; waitTime and textDuration count down by TextUtil.deltaTime in
     * update.
     */
    public static final class Waypoint
    {

        public Waypoint()
        {
            position = new int[2];
            waitTime = 0;
            showText = false;
            text = "";
            textDuration = 5000;
            teleport = false;
        }

        public int position[];
        public int waitTime;
        public boolean showText;
        public String text;
        public int textDuration;
        // when set, the enemy is moved straight onto the next waypoint
        public boolean teleport;
    }


    /**
     * While blinking, draw toggles visibility every 200 time units and update never reports an
     * attack.
     */
    public final void startBlinking()
    {
        blinking = true;
        blinkVisible = false;
        blinkTime = TextUtil.now;
    }

    public final void stopBlinking()
    {
        blinking = false;
        blinkVisible = false;
    }

    /**
     * The random choice of facing at the end overrides the earlier value of 1.
     */
    public Enemy()
    {
        super(0, 0, 5, 10, 5, 2);
        levelCode = 0;
        stepDelays = new int[10];
        showingText = false;
        speech = new TextLayout();
        textTimer = 0;
        waitTimer = 0;
        facing = 1;
        blinking = false;
        highlighted = false;
        resetAnimation();
        moveTimer = 0;
        if(movementType == 2)
        {
            pathIndex = -1;
            patternIndex = TextUtil.random(patterns.length);
        } else
        {
            pathIndex = 0;
            patternIndex = 0;
        }
        moving = false;
        onScreen = true;
        armed = true;
        facing = TextUtil.random(2) == 0 ? 1 : 0;
    }

    /**
     * Every state except 0 counts as moving. The animation restarts only when moving flips, so a
     * change between two moving states keeps its current frame.
     */
    private void setState(int newState)
    {
        state = newState;
        boolean wasMoving = moving;
        moving = state != 0;
        moveTimer = 0;
        if(wasMoving != moving)
            resetAnimation();
    }

    public final void draw(Graphics g, Camera viewport, TileMap tilemap, boolean showLevel)
    {
        // Visibility flips when more than 200 units have passed since the last flip, and nothing
        // is drawn during the hidden half.
        if(blinking)
        {
            if(TextUtil.now - blinkTime > 200L)
            {
                blinkTime = TextUtil.now;
                blinkVisible = !blinkVisible;
            }
            if(!blinkVisible)
                return;
        }
        tilemap.clipToRect(viewport, cellX, cellY, CharRender.WIDTH / 2, CharRender.HEIGHT, screenPos);
        if(highlighted)
            Assets.groundMarks[26].drawCentered(g, screenPos[0], screenPos[1], 0);
        int idleFrame = 0;
        int moveFrame = 0;
        // A moving enemy passes its frame negated as the move frame; a standing one passes it as
        // the idle frame.
        if(moving)
            moveFrame = -animFrame;
        else
            idleFrame = animFrame;
        CharRender.draw(g, screenPos[0], screenPos[1], spriteSet, spriteVariant, facing, moveFrame, idleFrame);
        int top = CharRender.getTopOffset(0, spriteSet, spriteVariant, null);
        // A speech bubble replaces the level badge for as long as the text shows.
        if(showingText)
        {
            Assets.groundMarks[5].drawBottomAligned(g, screenPos[0], screenPos[1] + top, 0);
            int textHeight = speech.measureHeight(Game.font);
            // The text is centred in an 18-pixel-high box, e.g. text 12 pixels high is placed 3
            // pixels down.
            speech.drawText(g, screenPos[0] - 63, (screenPos[1] + top) - Assets.groundMarks[5].regionHeight + 1 + (18 - textHeight) / 2, 124, 18, 0, 0, Game.font);
            return;
        }
        if(levelCode > 0 && showLevel)
        {
            // levelCode % 10000 is the level, levelCode / 10000 the grade
            int color = Game.compareLevels(levelCode % 10000, Game.hero.level);
            // compareLevels returns a 1-based colour, hence the minus one when indexing
            // levelIcons.
            Assets.groundMarks[Assets.levelIcons[color - 1]].drawAt(g, screenPos[0] - 12, (screenPos[1] + top) - 19 + 4, 0);
            int level = levelCode % 10000;
            int grade = levelCode / 10000;
            // Grade is clamped to 1..6, e.g. levelCode 30012 draws level 12 with grade 3, and 12
            // alone draws grade 1.
            if(grade <= 0)
                grade = 1;
            if(grade > 6)
                grade = 6;
            Game.font.drawString(g, String.valueOf(level), (screenPos[0] - ((Game.font.stringWidth(Integer.toString(level)) + 9) / 2)) - 1, (screenPos[1] + top) - 19 + 4);
            Assets.groundMarks[Assets.gradeIcons[grade - 1]].drawAt(g, (screenPos[0] + ((Game.font.stringWidth(Integer.toString(level)) - 9) / 2)) + 1, ((screenPos[1] + top) - 21) + 4, 0);
        }
    }

    /**
     * Restarts the back-and-forth frame cycle used by update.
     */
    private void resetAnimation()
    {
        animTimer = 0;
        animForward = true;
        animFrame = 0;
    }

    private void restoreSaved()
    {
        cellX = savedX;
        cellY = savedY;
        setState(savedState);
        // moving is set after setState because setState derives it from the state, and the saved
        // flag must win.
        moving = savedMoving;
    }

    public final boolean update(Camera viewport, Strategy strategy, TileMap tilemap, Level levels[], OverlayType overlays[])
    {
        highlighted = false;
        animTimer = (int)(animTimer + TextUtil.deltaTime);
        int i2 = 0;
        if(moving)
            i2 = 1;
        // Frames run back and forth between 0 and pauseTicks, one step per interval (333 idle, 100
        // moving). For example, moving with 250 accumulated gives two steps, 0 to 1 to 0, leaving
        // 50.
        for(; animTimer >= stepIntervals[i2]; animTimer -= stepIntervals[i2])
        {
            if(animForward)
            {
                animFrame++;
                if(animFrame == pauseTicks[i2])
                    animForward = false;
            } else
            {
                animFrame--;
                if(animFrame == 0)
                    animForward = true;
            }
        }

        int distance = tilemap.distanceSquared(strategy.cellX, strategy.cellY, cellX, cellY);
        // An attack returns at once and skips all movement for this frame.
        if(!blinking && distance <= attackDistanceSq && armed && canAttack)
            return true;
        if(!armed)
            armed = distance >= rearmDistanceSq;
        if(state != 3 && state != 4)
        {
            if(distance <= aggroRangeSq && armed)
            {
                // The position is saved only when not already returning, so a return always heads
                // for the spot held before the first reaction.
                if(state != 5)
                {
                    savedX = cellX;
                    savedY = cellY;
                    savedState = state;
                    savedMoving = moving;
                }
                // Reaction 0 flees and 2 chases; any other reaction changes no state, though the
                // position is still saved.
                if(reaction == 0)
                    setState(3);
                else
                if(reaction == 2)
                    setState(4);
            }
        } else
        if(distance >= aggroRangeSq * leashFactor / 10 || !armed)
            setState(5);
        moveTimer = (int)(moveTimer + TextUtil.deltaTime);
        waitTimer = (int)(waitTimer - TextUtil.deltaTime);
        if(showingText)
        {
            textTimer = (int)(textTimer - TextUtil.deltaTime);
            if(textTimer <= 0)
            {
                textTimer = 0;
                showingText = false;
            }
        }
        int targetX = cellX;
        int targetY = cellY;
        if(state == 1)
        {
            if(waitTimer <= 0)
            {
                moving = true;
                waitTimer = 0;
                int j2;
                // Patrol heads for the waypoint after pathIndex, wrapping to 0 after the last.
                if((j2 = pathIndex + 1) >= waypoints.length)
                    j2 = 0;
                targetX = waypoints[j2].position[0];
                targetY = waypoints[j2].position[1];
            } else
            {
                moving = false;
            }
        } else
        if(state == 2)
        {
            int k2;
            // Each pattern step holds an x offset, a y offset and a delay, and the offsets are
            // relative to the first waypoint.
            if((k2 = pathIndex + 1) >= patterns[patternIndex].length)
                k2 = 0;
            if(!moving)
            {
                // A standing wanderer waits for the delay of its next step, then advances. After
                // the pattern's last step it restarts from -1 with a new random pattern, so the
                // target becomes that pattern's first step.
                if(moveTimer >= patterns[patternIndex][k2][2])
                {
                    resetAnimation();
                    moving = true;
                    moveTimer = 0;
                    if(++pathIndex >= patterns[patternIndex].length - 1)
                    {
                        pathIndex = -1;
                        patternIndex = TextUtil.random(patterns.length);
                    }
                    targetX = waypoints[0].position[0] + patterns[patternIndex][pathIndex + 1][0];
                    targetY = waypoints[0].position[1] + patterns[patternIndex][pathIndex + 1][1];
                }
            } else
            {
                targetX = waypoints[0].position[0] + patterns[patternIndex][k2][0];
                targetY = waypoints[0].position[1] + patterns[patternIndex][k2][1];
            }
        } else
        if(state == 3)
        {
            // Fleeing aims at the player's cell mirrored through the enemy's own, e.g. self
            // (10,10) and player (12,9) give (8,11). Within 90% of the leash distance the enemy
            // stops in place.
            targetX = (cellX + cellX) - strategy.cellX;
            targetY = (cellY + cellY) - strategy.cellY;
            if(distance >= (aggroRangeSq * leashFactor * 9) / 100)
            {
                targetX = cellX;
                targetY = cellY;
            }
        } else
        if(state == 4)
        {
            targetX = strategy.cellX;
            targetY = strategy.cellY;
        } else
        if(state == 5)
        {
            targetX = savedX;
            targetY = savedY;
            // When it and its saved spot are off screen, the enemy jumps back at once, not walking.
            if(!onScreen && !tilemap.overlapsRect(viewport, savedX, savedY, CharRender.WIDTH / 2, CharRender.HEIGHT))
                restoreSaved();
        }
        int dir;
        // When there is no step to take (a result of 8 or more), the timer is cleared so time does
        // not pile up. States 0 and 2 keep it because wandering uses it for its pause.
        if((dir = directionTo(tilemap, targetX, targetY)) >= 8 && state != 0 && state != 2)
            moveTimer = 0;
        if(state == 0)
        {
            int dx;
            if((dx = strategy.cellX - cellX) < 0)
                facing = 1;
            else
            if(dx > 0)
                facing = 0;
        }
        if(dir < 8)
        {
            // One cell is taken per stepDelays[dir] of accumulated time, so a long frame can take
            // several steps; the loop ends when time runs out or the target is reached.
            for(boolean flag = true; moveTimer >= stepDelays[dir] && flag; moveTimer -= stepDelays[dir])
            {
                int oldX = cellX;
                int oldY = cellY;
                move(dir, tilemap);
                if(cellX - oldX < 0)
                    facing = 1;
                else
                if(cellX - oldX > 0)
                    facing = 0;
                dir = directionTo(tilemap, targetX, targetY);
                // A wanderer that did not move but still has a direction is blocked, so it skips
                // to the next pattern step.
                if(state == 2 && dir < 8 && oldX == cellX && oldY == cellY)
                {
                    pathIndex++;
                    if(pathIndex >= patterns[patternIndex].length - 1)
                    {
                        pathIndex = -1;
                        patternIndex = TextUtil.random(patterns.length);
                    }
                }
                if(dir >= 8)
                {
                    flag = false;
                    if(state == 1)
                    {
                        // On arriving, the enemy takes the waypoint's wait and text. A teleport
                        // waypoint places it on the following one, and the loop repeats there, so
                        // a run of teleport waypoints is passed in one frame.
                        do
                        {
                            if(++pathIndex >= waypoints.length)
                                pathIndex = 0;
                            waitTimer = waypoints[pathIndex].waitTime;
                            showingText = waypoints[pathIndex].showText;
                            if(showingText)
                            {
                                MarkupParser textobject;
                                (textobject = new MarkupParser()).parseMarkup(waypoints[pathIndex].text, Game.font);
                                // Wraps the parsed text to 110 pixels for the bubble.
                                speech.wrapTextAligned(textobject, 110, 2, (char)0, 1, Game.font);
                                textTimer = waypoints[pathIndex].textDuration;
                            }
                            if(waypoints[pathIndex].teleport)
                            {
                                int k3;
                                if((k3 = pathIndex + 1) >= waypoints.length)
                                    k3 = 0;
                                cellX = waypoints[k3].position[0];
                                cellY = waypoints[k3].position[1];
                            }
                        } while(waypoints[pathIndex].teleport);
                    } else
                    if(state == 2)
                    {
                        resetAnimation();
                        moving = false;
                    } else
                    if(state == 5)
                    {
                        // On reaching the saved spot the returning enemy resumes its saved state
                        // and moving flag.
                        directionTo(tilemap, targetX, targetY);
                        restoreSaved();
                    }
                }
            }

        }
        return false;
    }

    /**
     * Reads fields in stream order, discarding some values to keep its place. Without withPath the
     * waypoints, movementType, stepDelay and aggroRange are not in the stream. A read error is
     * logged and spawn still runs, which uses waypoints[0].
     */
    public final void load(DataInputStream in, boolean withPath, boolean spawn)
    {
        try
        {
            name = in.readUTF();
            in.readUTF();
            description = in.readUTF();
            if(withPath)
            {
                int i1 = in.readInt();
                if(i1 < 0)
                    throw new IOException("invalid waypoint count " + i1);
                waypoints = new Waypoint[i1];
                for(int j1 = 0; j1 < i1; j1++)
                {
                    waypoints[j1] = new Waypoint();
                    waypoints[j1].position[0] = in.readInt();
                    waypoints[j1].position[1] = in.readInt();
                    waypoints[j1].waitTime = in.readInt();
                    waypoints[j1].textDuration = in.readInt();
                    waypoints[j1].showText = in.readBoolean();
                    waypoints[j1].text = in.readUTF();
                    waypoints[j1].teleport = in.readBoolean();
                }

            }
            canAttack = in.readBoolean();
            if(withPath)
                movementType = in.readInt();
            spriteSet = in.readInt();
            spriteVariant = in.readInt();
            if(withPath)
            {
                stepDelay = in.readInt();
                aggroRange = in.readInt();
            }
            reaction = in.readInt();
            in.readInt();
            levelCode = in.readInt();
            special = in.readBoolean();
            in.readInt();
        }
        catch(IOException ioexception)
        {
            Game.logError("Can't load enemy", false, true, ioexception);
        }
        if(spawn)
            spawnAt(waypoints[0].position[0], waypoints[0].position[1]);
    }

    public final void spawnAt(int i1, int j1)
    {
        setPosition(i1, j1);
        // Movement type 1 stands (state 0), 0 patrols (state 1), and any other value is used as
        // the state itself, e.g. 2 wanders.
        setState(movementType != 1 ? movementType != 0 ? movementType : 1 : 0);
        // Odd directions use stepDelay as is; e.g. with 300 the even directions get 300 * 1404 /
        // 1000 = 421.
        for(int k1 = 1; k1 < 10; k1 += 2)
            stepDelays[k1] = stepDelay;

        // steps in even directions take about sqrt(2) times longer
        for(int l1 = 0; l1 < 10; l1 += 2)
            stepDelays[l1] = (stepDelay * 1404) / 1000;

        if(movementType == 2)
        {
            pathIndex = -1;
            patternIndex = TextUtil.random(patterns.length);
        } else
        {
            pathIndex = 0;
        }
        // Squared once here so update can compare against squared distances.
        aggroRangeSq = aggroRange * aggroRange;
    }

    public int levelCode;
    public int animTimer;
    public int animFrame;
    public boolean animForward;
    public boolean moving;
    public int moveTimer;
    // 0 stands, 1 follows waypoints, 2 wanders by pattern, 3 flees, 4 chases, 5 returns to the saved place
    public int state;
    public int pathIndex;
    public int patternIndex;
    public int stepDelays[];
    public int aggroRangeSq;
    public int gridColumn;
    public int gridRow;
    public boolean onScreen;
    public int savedX;
    public int savedY;
    public int savedState;
    public boolean savedMoving;
    public boolean showingText;
    public TextLayout speech;
    public int textTimer;
    public int waitTimer;
    public String name;
    public String description;
    public Waypoint waypoints[];
    public int movementType;
    public int spriteSet;
    public int spriteVariant;
    public int stepDelay;
    public int aggroRange;
    public int reaction;
    public int facing;
    public boolean canAttack;
    public boolean special;
    public boolean armed;
    /**
     * The leash limit in tenths of the squared aggro range.
     */
    public static int leashFactor;
    /**
     * Indexed by moving: entry 0 for standing, 1 for moving.
     */
    public static final int pauseTicks[] = {
        1, 1
    };
    public static final int stepIntervals[] = {
        333, 100
    };
    public static int attackDistanceSq;
    public static int rearmDistanceSq;
    /**
     * Scratch output of clipToRect, shared by every enemy's draw.
     */
    public static int screenPos[] = new int[2];
    /**
     * Indexed by pattern, then step, then x offset, y offset and delay.
     */
    public static int patterns[][][];
    private boolean blinking;
    private boolean blinkVisible;
    private long blinkTime;
    public boolean highlighted;
    /**
     * Set by the map's enemy state (TileMap load stage 7), after load: only an enemy with active
     * set is updated, drawn and moved between SpatialGrid's buckets. Nothing in the client reads
     * score, behaviour and stationary.
     */
    public boolean active;
    public int score;
    public int behaviour;
    public boolean stationary;

}
