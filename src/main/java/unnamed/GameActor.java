/*
 * Holds one battle unit's state, restores it from a binary stream, advances its timers each frame
 * and draws it with its overlays. readState consumes a fixed sequence of values and derives maxHp
 * from them. update runs updateTimers every frame, and runs tickFlash only while the actor is
 * alive. addHeal and addDamage turn thousandths of hp into whole changes and start a floating
 * number, which updateTimers ages and paintOverlay draws with bubbles, popups, effect icons and
 * status icons. paintSprite picks a living, dying or corpse drawing and then always paints the
 * overlay, and it reads the player from Game2.current() when one is set.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameActor extends Entity {
    /**
     * Horizontal pixel nudge added to x in paintSprite. turnTo sets it to -1 or 1, and tickFlash
     * resets it to 0 when pauseTimer runs out.
     */
    public int moveDir;
    /**
     * Vertical pixel nudge added to y in paintSprite, -2 during a turnTo pause.
     */
    public int offsetY;
    /**
     * Milliseconds left of the turnTo nudge. tickFlash counts it down and clamps it at 0.
     */
    public long pauseTimer;
    /**
     * Used for the floating number when damageValue is positive, that is a heal.
     */
    public static Font fontLight;
    /**
     * Used for the floating number when damageValue is zero or negative, that is a loss.
     */
    public static Font fontDark;
    public int kind;
    public boolean isAlly;
    /**
     * Chooses the body drawing in paintSprite and the offsets from CharRender: 0 draws through
     * CharRender with posX/posY, 1 draws the movement sprite.
     */
    public int state;
    /**
     * Index into Game2.animIds for the projectile that paintTarget draws. A negative value draws
     * nothing.
     */
    public int spriteIndex;
    /**
     * Horizontal offset of the projectile's start from x. It is negated when facing is 1.
     */
    public int offsetX;
    /**
     * Vertical offset of the projectile's start from y, -13 by default.
     */
    public int labelOffset;
    /**
     * hitTime at which the projectile leaves. Before it, paintTarget draws nothing.
     */
    public int startTime;
    public int posX;
    public int posY;
    public boolean isLeader;
    public int teamId;
    public String name;
    /**
     * True draws hp as a 20-pixel coloured bar. False prints hp as a number.
     */
    public boolean barVisible;
    /** Milliseconds left of a jump, during which Game2 slides x from jumpStartX to jumpTargetX. */
    public int jumpTimeLeft;
    /**
     * Kept between 0 and maxHp by addDamage and addHeal.
     */
    public long hp;
    /**
     * readState derives maxHp from this and cooldownB.
     */
    public long baseHp;
    public long maxHp;
    public int level;
    public StatsReader stats;
    public boolean isDead;
    public long animTimer;
    public boolean isMoving;
    /**
     * 0 or 1. It mirrors offsetX, the flash shift and the corpse drawings.
     */
    public byte facing;
    public boolean isLocked;
    public boolean isAttacking;
    public int moveGoalX;
    public int moveGoalY;
    public int moveTargetId;
    public int exp;
    public int gold;
    /**
     * Unit id resolved through Game2.findUnit when the projectile is drawn.
     */
    public int targetIndex;
    /**
     * Elapsed attack time. It drives projectile progress, the attack blink and the attacking
     * animation frame.
     */
    public int hitTime;
    public long timeA;
    public long timeB;
    public long timeC;
    public int turnCount;
    public int turnTimer;
    public int[] rangeBounds;
    public int rangeIndex;
    public int[] pathPoints;
    public int pathIndex;
    public byte direction;
    public boolean isStunned;
    public int stunTimeLeft;
    public int burnStacks;
    public int freezeStacks;
    public int debuffs;
    public int slowStacks;
    public int strengthBonus;
    public int jumpDuration;
    public int jumpStartX;
    public int jumpTargetX;
    /**
     * Each element is int[]{icon id, elapsed ms}. Every access synchronizes on the vector itself.
     */
    public final Vector effects;
    public boolean isShowingDamage;
    public long damageValue;
    /**
     * Age of the floating number, capped at Game2.popupDuration.
     */
    public int damageTimer;
    public int knockback;
    public boolean isDragging;
    public int dragStart;
    public int dragLength;
    public int dragEnd;
    /**
     * Push vector {x, y}. setDragOffset merges new pushes into it.
     */
    public int[] dragOffset;
    /**
     * Leftover thousandths of hp from addDamage, carried into the next call.
     */
    public long damageRemainder;
    /**
     * Leftover thousandths of hp from addHeal, carried into the next call.
     */
    public long healRemainder;
    public int cooldownA;
    public int cooldownB;
    public int cooldownC;
    public int cooldownD;
    public int cooldownE;
    public int cooldownF;
    public int cooldownG;
    /**
     * True while the death animation still plays. After that, paintSprite shows the still corpse
     * image.
     */
    public boolean isDying;
    public int deathTimer;
    public boolean isFlashing;
    public long flashTimer;
    /**
     * RisingSprite rows built by addBubble. They are hidden once the actor is dead.
     */
    public Vector bubbles;
    /**
     * RisingSprite entries drawn beside the damage number, even after death.
     */
    public Vector popups;
    /**
     * Index into Assets.anims of a one-shot animation, or -1 when none is playing.
     */
    public int animId;
    public int animTime;
    public byte animFacing;
    /**
     * Unit id passed to Game2.killUnit. paintSprite also marks the actor whose ownerId equals its
     * n argument.
     */
    public int ownerId;
    /**
     * Compared with the player's allyId to pick the ground mark and the bar thickness.
     */
    public int allyId;
    /**
     * Y of the current bubble row. Each new row moves it up by the previous row's height.
     */
    private int bubbleY;
    /**
     * Height of the tallest image in the current bubble row.
     */
    private int bubbleH;
    /**
     * Width of the current row's first, centred image, which sets the side columns.
     */
    private int bubbleW;
    public Sprite movement;

    /**
     * Every field, including the arrays, stats and movement that readState fills in, is set before
     * readState runs. A null stream leaves the defaults, with x and y at -1 and no animation.
     */
    public GameActor(DataInputStream stream) throws Exception {
        super(-1, -1);
        this.moveDir = 0;
        this.offsetY = 0;
        this.pauseTimer = 0L;
        this.isAlly = false;
        this.offsetX = 0;
        this.labelOffset = -13;
        this.startTime = 0;
        this.stats = new StatsReader();
        this.animTimer = 0L;
        this.isMoving = false;
        this.facing = 0;
        this.rangeBounds = new int[2];
        this.pathPoints = new int[2];
        this.strengthBonus = 0;
        this.jumpDuration = 0;
        this.jumpStartX = 0;
        this.jumpTargetX = 0;
        this.effects = new Vector();
        this.dragOffset = new int[2];
        this.cooldownA = 0;
        this.cooldownB = 0;
        this.cooldownC = 0;
        this.cooldownD = 0;
        this.cooldownE = 0;
        this.cooldownF = 0;
        this.cooldownG = 0;
        this.isFlashing = false;
        this.flashTimer = 0L;
        this.bubbles = new Vector();
        this.popups = new Vector();
        this.animId = -1;
        this.animTime = 0;
        this.animFacing = 0;
        this.x = -1;
        this.y = -1;
        this.isDead = false;
        this.kind = 0;
        this.state = 0;
        this.exp = 0;
        this.gold = 0;
        this.movement = new Sprite();
        this.bubbleY = 0;
        this.bubbleH = 0;
        this.bubbleW = 0;
        this.isStunned = false;
        if (stream != null) {
            this.readState(stream);
        }
    }

    /**
     * A negative id is ignored and any running animation keeps going. Otherwise the clock restarts
     * at 0, and updateTimers clears animId when Assets.anims reports the animation finished.
     */
    public final void setAnimation(final int id, final byte animFacing) {
        if (id < 0) {
            return;
        }
        this.animId = id;
        this.animTime = 0;
        this.animFacing = animFacing;
    }

    /**
     * Takes appearance, state, baseHp and stats from other. hp is only lowered, to fit under the
     * new baseHp. stats becomes the same object as other's, while movement is taken through
     * copy().
     */
    public final void copyFrom(final GameActor other) {
        this.posX = other.posX;
        this.posY = other.posY;
        this.state = other.state;
        this.baseHp = other.baseHp;
        if (this.hp > this.baseHp) {
            this.hp = this.baseHp;
        }
        this.stats = other.stats;
        this.movement = other.movement.copy();
    }

    /**
     * CharRender's top offset for the current body plus n. Callers add it to the feet y, so
     * getSpriteX(-3) places text 3 pixels beyond that top.
     */
    public final int getSpriteX(final int n) {
        return CharRender.getTopOffset(this.state, this.posX, this.posY, this.movement) + n;
    }

    /**
     * paintOverlay adds this to the screen x when it draws the status icons.
     */
    private int getBodyTop() {
        return CharRender.sideOffset(this.state, this.posX, this.posY, this.movement);
    }

    public final void addPopup(final Image image) {
        // Popups start level with the bubbles. paintBubbles later shifts them right by half the
        // damage text's width.
        this.popups.addElement(new RisingSprite(image, this.getSpriteX(-3), 0, 30));
    }

    // Bubbles are laid out in rows of three: centre, left, right.
    public final void addBubble(final Image image) {
        // The first bubble sets the row from its own image, 3 pixels beyond the sprite top.
        if (bubbles.size() == 0) {
            bubbleY = getSpriteX(-3);
            bubbleH = image.getHeight();
            bubbleW = image.getWidth();
        } else if (bubbles.size() % 3 == 0) {
            bubbleY -= bubbleH;
            bubbleH = image.getHeight();
            bubbleW = image.getWidth();
        }
        // The row keeps its tallest image height, so the next row clears all three.
        if (image.getHeight() > bubbleH) {
            bubbleH = image.getHeight();
        }
        RisingSprite el = null;
        // The centre image defines the columns. With a first image 20 wide and a second 16 wide,
        // the second starts at -26 and ends at -10, and the third starts at +10.
        switch (bubbles.size() % 3) {
            case 0: {
                el = new RisingSprite(image, -bubbleW / 2, bubbleY);
                break;
            }
            case 1: {
                el = new RisingSprite(image, -bubbleW / 2 - image.getWidth(), bubbleY);
                break;
            }
            case 2: {
                el = new RisingSprite(image, bubbleW / 2, bubbleY);
                break;
            }
        }
        bubbles.addElement(el);
    }

    /**
     * Ages bubbles and popups by dt and drops those whose advance reports them finished. Walking
     * backwards keeps indices valid after removeElementAt.
     */
    private void removeExpired(final int dt) {
        for (int i = bubbles.size() - 1; i >= 0; --i) {
            final RisingSprite el = (RisingSprite) bubbles.elementAt(i);
            if (el.advance(dt)) {
                bubbles.removeElementAt(i);
            }
        }
        for (int j = popups.size() - 1; j >= 0; --j) {
            final RisingSprite el2 = (RisingSprite) popups.elementAt(j);
            if (el2.advance(dt)) {
                popups.removeElementAt(j);
            }
        }
    }

    private void paintBubbles(final Graphics g, final int n, final int n2) {
        if (!this.isDead) {
            for (int i = bubbles.size() - 1; i >= 0; --i) {
                final RisingSprite risingSprite = (RisingSprite) bubbles.elementAt(i);
                risingSprite.draw(g, n, n2);
            }
        }
        final String damageText = this.getDamageText();
        // Half the damage text's pixel width, so popups sit beside the number. For example, "125"
        // with glyphSize 8 gives 12.
        final int n3 = (damageText == null) ? 0 : (damageText.length() * Game.glyphSize / 2);
        for (int j = popups.size() - 1; j >= 0; --j) {
            final RisingSprite risingSprite2 = (RisingSprite) popups.elementAt(j);
            risingSprite2.draw(g, n + n3, n2);
        }
    }

    /**
     * While flashing, paintSprite shifts the body one pixel. tickFlash ends it after 120 ms.
     */
    public final void startFlash() {
        this.isFlashing = true;
        this.flashTimer = 0L;
    }

    /**
     * true nudges the sprite left and false nudges it right. Both raise it 2 pixels for 300 ms.
     */
    public final void turnTo(final boolean b) {
        this.pauseTimer = 300L;
        this.offsetY = -2;
        this.moveDir = (b ? -1 : 1);
    }

    /**
     * Ends the flash once 120 ms have passed. It then counts down the turnTo pause and clears the
     * nudge when it runs out.
     */
    private void tickFlash(final int n) {
        if (this.isFlashing) {
            this.flashTimer += n;
            if (this.flashTimer >= 120L) {
                this.isFlashing = false;
            }
        }
        this.pauseTimer -= n;
        if (this.pauseTimer <= 0L) {
            this.pauseTimer = 0L;
            this.moveDir = 0;
            this.offsetY = 0;
        }
    }

    // Combines a new push with the one still in progress.
    public final void setDragOffset(final int[] dragOffset, final int n) {
        // dragLength must be non-zero here because it is the divisor. It is first shrunk to the
        // part still to run. For example, offset (40,0) with dragLength 10 and dragStart 4 becomes
        // offset (24,0) with length 6.
        if (this.isDragging) {
            final int dragLength = this.dragLength - this.dragStart;
            final int[] dragOffset2 = this.dragOffset;
            final int n2 = 0;
            dragOffset2[n2] = dragLength * dragOffset2[n2] / this.dragLength;
            this.dragOffset[1] = dragLength * this.dragOffset[1] / this.dragLength;
            this.dragLength = dragLength;
            this.dragStart = 0;
            this.dragEnd = 0;
            // A reversal on either axis, where the current push is positive and the new one
            // negative, adds the vectors. The new length is then the gap between the remaining and
            // the new length. With remaining 6 and n 6 this gives 0, which stops the drag below.
            if ((this.dragOffset[0] > 0 && dragOffset[0] < 0) || (this.dragOffset[1] > 0 && dragOffset[1] < 0)) {
                final int[] dragOffset3 = this.dragOffset;
                final int n3 = 0;
                dragOffset3[n3] += dragOffset[0];
                final int[] dragOffset4 = this.dragOffset;
                final int n4 = 1;
                dragOffset4[n4] += dragOffset[1];
                this.dragLength = Math.abs(this.dragLength - n);
            } else {
                // Pushes in the same direction keep the stronger component on each axis and the
                // longer length.
                this.dragOffset[0] = ((dragOffset[0] < 0) ? Math.min(dragOffset[0], this.dragOffset[0]) : Math.max(dragOffset[0], this.dragOffset[0]));
                this.dragOffset[1] = ((dragOffset[1] < 0) ? Math.min(dragOffset[1], this.dragOffset[1]) : Math.max(dragOffset[1], this.dragOffset[1]));
                this.dragLength = Math.max(n, this.dragLength);
            }
        } else {
            this.dragOffset[0] = dragOffset[0];
            this.dragOffset[1] = dragOffset[1];
            this.dragLength = n;
            this.dragStart = 0;
            this.dragEnd = 0;
        }
        this.isDragging = true;
        this.dragStart = 0;
        this.dragEnd = 0;
        // A zero or negative length leaves no push to run, so dragging ends.
        if (this.dragLength <= 0) {
            this.isDragging = false;
        }
    }

    /**
     * This accumulates thousandths of hp and restores 1 hp for each whole 1000, keeping the rest.
     * For example, 700 plus 2600 gives 3 hp and leaves 300. The gain is shown as a positive popup
     * and capped at maxHp. Dead actors are skipped.
     */
    public final void addHeal(final long n) {
        if (this.isDead) {
            return;
        }
        this.healRemainder += n;
        final long n2;
        // A negative running total yields no whole hp and stays stored in healRemainder.
        if ((n2 = this.healRemainder / 1000L) > 0L) {
            this.healRemainder %= 1000L;
            this.isShowingDamage = true;
            this.damageValue = n2;
            this.damageTimer = 0;
            this.hp += n2;
            if (this.hp > this.maxHp) {
                this.hp = this.maxHp;
            }
        }
    }

    /**
     * Ages every effect by n ms and drops each one once it reaches Game2.popupDuration.
     */
    private void scrollEffects(final int n) {
        synchronized (effects) {
            for (int i = effects.size() - 1; i >= 0; --i) {
                final int[] array = (int[]) effects.elementAt(i);
                array[1] += n;
                if (array[1] >= Game2.popupDuration) {
                    effects.removeElementAt(i);
                }
            }
        }
    }

    /**
     * Only ids 1 to 3 have icons in paintEffects. Other ids age out without drawing anything.
     */
    public final void addEffect(final byte b) {
        synchronized (effects) {
            effects.addElement(new int[]{b, 0});
        }
    }

    private void paintEffects(final Graphics g, final int n, final int n2) {
        synchronized (effects) {
            for (int i = effects.size() - 1; i >= 0; --i) {
                final int[] effect = (int[]) effects.elementAt(i);
                // Rise in pixels, 0 to 30 over popupDuration. For example, halfway gives 15.
                final int n3 = 30 * effect[1] / Game2.popupDuration;
                Image img = null;
                switch (effect[0]) {
                    case 1: {
                        img = Assets.effectIconOne;
                        break;
                    }
                    case 2: {
                        img = Assets.effectIconTwo;
                        break;
                    }
                    case 3: {
                        img = Assets.effectIconThree;
                        break;
                    }
                }
                if (img != null) {
                    final String damageText = this.getDamageText();
                    // With no damage number the icon is centred on n. Otherwise it starts half the
                    // number's width to the right.
                    g.drawImage(img, n + ((damageText == null) ? (-img.getWidth()) : (damageText.length() * Game.glyphSize)) / 2, n2 + this.getSpriteX(-3) - n3, 0);
                }
            }
        }
    }

    /**
     * This is the same stepping as addHeal but removes hp. A loss still on screen is added
     * to, so -2 then 3 more shows -5. It returns true only if the actor is already dead.
     */
    public final boolean addDamage(final long n) {
        if (this.isDead) {
            return true;
        }
        this.damageRemainder += n;
        if (this.damageRemainder < 0L) {
            this.damageRemainder = -this.damageRemainder;
            this.damageRemainder = -this.damageRemainder;
        }
        final long n2 = this.damageRemainder / 1000L;
        // When an ally on the player's team takes positive damage and the player's cooldown is 0
        // or less, the player's addCooldown gets -Game2.defaultCooldown. This happens even when no
        // whole hp is lost.
        if (Game2.current() != null && this.teamId == Game2.current().player.teamId && this.isAlly && n > 0L && Game2.current().player.cooldown <= 0) {
            Game2.current().player.addCooldown(-Game2.defaultCooldown);
        }
        if (n2 > 0L) {
            this.damageRemainder %= 1000L;
            // damageValue is stored negative, so getDamageText and the font choice treat it as a
            // loss.
            this.damageValue = ((this.isShowingDamage ? this.damageValue : 0L) + -n2);
            this.isShowingDamage = true;
            this.damageTimer = 0;
            this.hp -= n2;
            if (this.hp <= 0L) {
                this.hp = 0L;
            }
            // Game2 is told to remove the unit only while it is refreshing. Otherwise hp just
            // rests at 0.
            if (Game2.current() != null && this.hp <= 0L && Game2.current().refreshing) {
                Game2.current().killUnit(this.ownerId);
            }
        }
        return false;
    }

    /**
     * isDead stops tickFlash in update and hides bubbles. isDying keeps the death animation
     * running until updateTimers sees it finish.
     */
    public final void startDying() {
        this.isDead = true;
        this.isDying = true;
        this.deathTimer = 0;
    }

    /**
     * Runs for dead actors too, so popups, the floating number and the death animation keep
     * advancing.
     */
    private void updateTimers(final int n) {
        this.scrollEffects(n);
        this.removeExpired(n);
        if (this.animId >= 0) {
            this.animTime += n;
            if (Assets.anims[this.animId].isFinished(this.animTime)) {
                this.animId = -1;
            }
        }
        if (this.isShowingDamage) {
            // The number stays one frame at its full rise before it is hidden. For example, with
            // popupDuration 1000 and ticks of 400, the timer goes 400, 800, 1000, and the next
            // tick hides it.
            if (this.damageTimer >= Game2.popupDuration) {
                this.isShowingDamage = false;
            } else {
                this.damageTimer += n;
                if (this.damageTimer > Game2.popupDuration) {
                    this.damageTimer = Game2.popupDuration;
                }
            }
        }
        if (this.isDead && this.isDying) {
            this.deathTimer += n;
            // When the death animation reports finished, paintSprite switches to the still corpse
            // image.
            if (Assets.anims[this.getDeathFrame()].isFinished(this.deathTimer)) {
                this.isDying = false;
            }
        }
    }

    public final void update(final int n) {
        this.updateTimers(n);
        if (this.isDead) {
            return;
        }
        this.tickFlash(n);
    }

    private void paintHpBar(final Graphics g, final int n, final int n2, long n3, final boolean b) {
        // The value is clamped to 0..maxHp, so the number and the bar never go past their range.
        n3 = Math.max(0L, Math.min(n3, this.maxHp));
        if (this.barVisible) {
            g.setColor(0);
            // b, true for actors outside the player's alliance, gives a 1-pixel bar instead of 2.
            final int n4 = b ? 1 : 2;
            g.fillRect(n - 10, n2 - n4, 20, n4);
            final long max;
            // Above half, the bar is green with red fading in. For example, hp 75 of 100 gives red
            // 255-191=64. At half or below it is red with green fading out, so hp 25 gives green
            // 127. max is at least 1, which prevents division by zero.
            if (n3 > (max = Math.max(this.maxHp, 1L)) / 2L) {
                g.setColor(Math.max(0, (int) (-n3 * 255L / max + 255L)), 255, 0);
            } else {
                g.setColor(255, Math.max(0, (int) (n3 * 255L * 2L / max)), 0);
            }
            // The width runs from 1 pixel at 0 hp to 20 at full hp.
            g.fillRect(n - 10, n2 - n4, Math.max(0, (int) (1L + 19L * n3 / max)), n4);
        } else {
            Game.numberFont.drawString(g, String.valueOf(n3), n - 10, n2 - Game.glyphSize + 3);
        }
    }

    /**
     * Draws the projectile from the launch point toward the target's mid-height. It advances from
     * 0 to 1 over Game2.hitDuration minus startTime.
     */
    public final void paintTarget(final Graphics g) {
        if (this.spriteIndex < 0) {
            return;
        }
        final int[] array = new int[2];
        final GameActor target;
        if ((target = Game2.findUnit(this.targetIndex)) == null) {
            return;
        }
        if (this.hitTime < this.startTime) {
            return;
        }
        final int n;
        // The travel span. For example, with startTime 100 and hitDuration 500, a hitTime of 300
        // puts the projectile at 200/400, which is halfway.
        if ((n = Game2.hitDuration - this.startTime) <= 0) {
            return;
        }
        final int n2 = this.hitTime - this.startTime;
        int n3 = 0;
        final int n4 = this.labelOffset;
        switch (this.facing) {
            case 0: {
                n3 = this.offsetX;
                break;
            }
            case 1: {
                n3 = -this.offsetX;
                break;
            }
        }
        // array first receives the world delta to the target, then clipToRect overwrites it with
        // the screen position.
        TileMap.computeDelta(this.x + n3, this.y + n4, target.x, target.y + target.getSpriteX(0) / 2, array);
        // True when the target lies in the positive x direction. It is passed to the animation's
        // draw.
        final boolean b = array[0] > 0;
        Game.level.clipToRect(Game.camera, this.x + n3 + array[0] * Math.min(n2, n) / n, this.y + n4 + array[1] * Math.min(n2, n) / n, 0, 0, array);
        final Anim anim;
        (anim = Assets.anims[Game2.animIds[this.spriteIndex]]).draw(g, n2, false, array[0] - anim.anchorX, array[1] - anim.anchorY, b);
    }

    /**
     * The absolute value of damageValue, or null when no number is showing. Callers use null to
     * skip the text offsets.
     */
    private String getDamageText() {
        if (!this.isShowingDamage) {
            return null;
        }
        return Long.toString((this.damageValue <= 0L) ? (-this.damageValue) : this.damageValue);
    }

    private void paintOverlay(final Graphics g, final int n, final int n2) {
        this.paintBubbles(g, n, n2);
        this.paintEffects(g, n, n2);
        if (this.isShowingDamage) {
            // The number rises 30 pixels over popupDuration and is centred on the actor.
            final int n3 = 30 * this.damageTimer / Game2.popupDuration;
            final String damageText = this.getDamageText();
            ((this.damageValue <= 0L) ? GameActor.fontDark : GameActor.fontLight).drawString(g, damageText, n - damageText.length() * Game.glyphSize / 2, n2 + this.getSpriteX(-3) - n3);
        }
        if (!this.isDead) {
            final int iconsHeight = this.getIconsHeight();
            final int bodyTop = this.getBodyTop();
            int n4;
            // Icons stack downward from getSpriteX(3). If the whole stack is taller than that gap,
            // the stack starts higher. For example, a start of -20 with icons 31 tall becomes -31.
            if (-(n4 = this.getSpriteX(3)) < iconsHeight) {
                n4 = -iconsHeight;
            }
            if (this.isStunned) {
                g.drawImage(CharRender.weaponIcon, n + bodyTop, n2 + n4, 0);
                n4 += CharRender.weaponIcon.getHeight();
            }
            if (this.slowStacks > 0) {
                g.drawImage(Assets.slowIcon, n + bodyTop, n2 + n4, 0);
                n4 += Assets.slowIcon.getHeight();
            }
            if (this.burnStacks > 0) {
                g.drawImage(Assets.burnIcon, n + bodyTop, n2 + n4, 0);
                n4 += Assets.burnIcon.getHeight();
            }
            if (this.freezeStacks > 0) {
                g.drawImage(Assets.freezeIcon, n + bodyTop, n2 + n4, 0);
                n4 += Assets.freezeIcon.getHeight();
            }
        }
    }

    /**
     * The sum of the active status icon heights with a 1-pixel gap between each. For example,
     * icons 10 and 12 tall give 23.
     */
    private int getIconsHeight() {
        int i = 0;
        if (this.isStunned) {
            i += CharRender.weaponIcon.getHeight();
            ++i;
        }
        if (this.slowStacks > 0) {
            i += Assets.slowIcon.getHeight();
            ++i;
        }
        if (this.burnStacks > 0) {
            i += Assets.burnIcon.getHeight();
            ++i;
        }
        if (this.freezeStacks > 0) {
            i += Assets.freezeIcon.getHeight();
            ++i;
        }
        if (i > 0) {
            --i;
        }
        return i;
    }

    /**
     * Index into Assets.anims of the death animation, which depends on isAlly.
     */
    private int getDeathFrame() {
        return this.isAlly ? 35 : 4;
    }

    private Image getDeathImage() {
        return this.isAlly ? Assets.allyCorpse : Assets.corpse;
    }

    private void paintDeadFrame(final Graphics g, final int n, final int n2) {
        // Ground mark drawn under the death animation. The animation's bottom sits 9 pixels below
        // the feet.
        Assets.groundMarks[1].drawCentered(g, n, n2, 0);
        final Anim anim;
        (anim = Assets.anims[this.getDeathFrame()]).draw(g, this.deathTimer, false, n - anim.anchorX, n2 - anim.height + 9, this.facing == 0);
    }

    private void paintDeadImage(final Graphics g, final int n, final int n2) {
        final Image deathImage = this.getDeathImage();
        // Transform 2 is the MIDP mirror transform, so facing 0 draws the corpse flipped.
        g.drawRegion(deathImage, 0, 0, deathImage.getWidth(), deathImage.getHeight(), (this.facing == 0) ? 2 : 0, n - deathImage.getWidth() / 2, n2 - deathImage.getHeight() + 9, 0);
    }

    public final void paintSprite(final Graphics g, final Camera camera, final TileMap map, final int n, final int n2) {
        final int[] array = new int[2];
        // Converts the world position, nudged by moveDir/offsetY, into screen coordinates in
        // array.
        map.clipToRect(camera, this.x + this.moveDir, this.y + this.offsetY, CharRender.WIDTH / 2, CharRender.HEIGHT, array);
        final int n3 = array[0];
        final int n4 = array[1];
        if (!this.isDead) {
            if (Game2.current() != null) {
                // The ground mark index depends on relation: own team, same alliance or other.
                if (this.teamId == Game2.current().player.teamId) {
                    Assets.groundMarks[14].drawCentered(g, n3, n4, 0);
                } else if (this.allyId == Game2.current().player.allyId) {
                    Assets.groundMarks[13].drawCentered(g, n3, n4, 0);
                } else {
                    Assets.groundMarks[12].drawCentered(g, n3, n4, 0);
                }
            }
            // Marks the actor whose ownerId equals n.
            if (n == this.ownerId) {
                Assets.groundMarks[6].drawBottomAligned(g, n3, n4 + Assets.groundMarks[14].halfRegionHeight, 0);
            }
            int n5 = 0;
            int n6 = 0;
            if (this.isFlashing) {
                switch (this.facing) {
                    case 0: {
                        n5 = -1;
                        n6 = -1;
                        break;
                    }
                    case 1: {
                        n5 = 1;
                        n6 = -1;
                        break;
                    }
                }
            }
            int n7 = 0;
            switch (this.state) {
                case 0: {
                    int n8 = 0;
                    int blinkFrame = 0;
                    if (this.isAttacking) {
                        // While attacking, the blink frame alternates every 333 ms of hitTime.
                        // While moving, the body bobs 2 pixels every 200 ms.
                        if (this.hitTime / 333 % 2 == 1) {
                            blinkFrame = 1;
                        }
                    } else if (this.isMoving && this.animTimer / 200L % 2L == 0L) {
                        n8 = -2;
                    }
                    CharRender.draw(g, n3 + n5, n4, this.posX, this.posY, this.facing, n8 + n6, blinkFrame);
                    // The third bounds entry is used as the body height for placing the animation
                    // and the action icon above it.
                    n7 = CharRender.getBounds(this.posX, this.posY, this.facing)[2];
                    break;
                }
                case 1: {
                    // The slot follows activity: third while attacking, second while moving, first
                    // when idle. Attacks are timed by hitTime and the others by animTimer.
                    this.movement.draw(g, n3 + n5, n4, this.facing, this.isAttacking ? SpriteData.SLOT_THIRD : (this.isMoving ? SpriteData.SLOT_SECOND : SpriteData.SLOT_FIRST), this.isAttacking ? this.hitTime : this.animTimer, !this.isAttacking, (short) n6);
                    n7 = this.movement.getBounds(this.facing, SpriteData.SLOT_FIRST, false)[2];
                    break;
                }
            }
            if (this.animId >= 0) {
                final Anim anim;
                (anim = Assets.anims[this.animId]).draw(g, this.animTime, false, n3 - anim.anchorX, n4 - n7 / 2 - anim.anchorY, this.animFacing == 0);
            }
            // The bar sits at the sprite top. It is thinner for actors outside the player's
            // alliance.
            this.paintHpBar(g, array[0], array[1] + CharRender.getTopOffset(this.state, this.posX, this.posY, this.movement), this.hp, Game2.current() != null && this.allyId != Game2.current().player.allyId);
            // n2 is an action index shown above the player's allies. It uses actionIcons when
            // present, otherwise the first frame of its animation. Anchor 33 is MIDP's
            // HCENTER|BOTTOM.
            if (Game2.current() != null && this.isAlly && this.teamId == Game2.current().player.teamId && n2 > -1) {
                final Image image;
                if ((image = Assets.actionIcons[n2]) != null) {
                    g.drawImage(image, n3, n4 - n7 - 2, 33);
                } else {
                    final int n9 = Game2.animIds[n2];
                    Assets.anims[n9].drawFrame(g, 0, n3 - Assets.anims[n9].anchorX, n4 - n7 - 2 - Assets.anims[n9].height);
                }
            }
        } else if (this.isDying) {
            this.paintDeadFrame(g, array[0], array[1]);
        } else {
            this.paintDeadImage(g, array[0], array[1]);
        }
        // Runs for living and dead actors alike, so floating numbers and popups stay visible.
        this.paintOverlay(g, array[0], array[1]);
    }

    /**
     * Values must be read in exactly the order the stream holds them. Each read whose result is
     * dropped still advances the position.
     */
    private void readState(final DataInputStream dataInputStream) throws Exception {
        this.ownerId = dataInputStream.readInt();
        this.isAlly = dataInputStream.readBoolean();
        this.allyId = dataInputStream.readInt();
        super.coords[0] = dataInputStream.readInt();
        super.coords[1] = dataInputStream.readInt();
        this.hp = dataInputStream.readLong();
        this.gold = dataInputStream.readInt();
        this.isAttacking = dataInputStream.readBoolean();
        this.exp = dataInputStream.readInt();
        this.isLocked = dataInputStream.readBoolean();
        this.moveTargetId = dataInputStream.readInt();
        this.moveGoalX = dataInputStream.readInt();
        this.moveGoalY = dataInputStream.readInt();
        this.healRemainder = dataInputStream.readLong();
        this.damageRemainder = dataInputStream.readLong();
        this.dragEnd = dataInputStream.readInt();
        this.dragLength = dataInputStream.readInt();
        this.dragStart = dataInputStream.readInt();
        this.isDragging = dataInputStream.readBoolean();
        this.burnStacks = dataInputStream.readInt();
        this.freezeStacks = dataInputStream.readInt();
        this.debuffs = dataInputStream.readInt();
        this.stunTimeLeft = dataInputStream.readInt();
        this.isStunned = dataInputStream.readBoolean();
        this.knockback = dataInputStream.readInt();
        this.dragOffset[0] = dataInputStream.readInt();
        this.dragOffset[1] = dataInputStream.readInt();
        this.slowStacks = dataInputStream.readInt();
        dataInputStream.readInt();
        this.strengthBonus = dataInputStream.readInt();
        this.jumpDuration = dataInputStream.readInt();
        this.jumpStartX = dataInputStream.readInt();
        dataInputStream.readInt();
        this.jumpTargetX = dataInputStream.readInt();
        dataInputStream.readInt();
        this.targetIndex = dataInputStream.readInt();
        this.hitTime = dataInputStream.readInt();
        this.timeA = dataInputStream.readLong();
        this.timeB = dataInputStream.readLong();
        this.timeC = dataInputStream.readLong();
        this.turnCount = dataInputStream.readInt();
        this.turnTimer = dataInputStream.readInt();
        this.rangeBounds[0] = dataInputStream.readInt();
        this.rangeBounds[1] = dataInputStream.readInt();
        this.rangeIndex = dataInputStream.readInt();
        this.pathPoints[0] = dataInputStream.readInt();
        this.pathPoints[1] = dataInputStream.readInt();
        this.pathIndex = dataInputStream.readInt();
        this.direction = dataInputStream.readByte();
        this.x = dataInputStream.readInt();
        this.y = dataInputStream.readInt();
        this.state = dataInputStream.readInt();
        this.spriteIndex = dataInputStream.readInt();
        this.offsetX = dataInputStream.readShort();
        this.labelOffset = dataInputStream.readShort();
        this.startTime = dataInputStream.readShort();
        this.kind = dataInputStream.readInt();
        this.posX = dataInputStream.readInt();
        this.posY = dataInputStream.readInt();
        dataInputStream.readInt();
        this.teamId = dataInputStream.readInt();
        dataInputStream.readInt();
        this.hp = dataInputStream.readLong();
        this.baseHp = dataInputStream.readLong();
        // StatsReader consumes its own section of the stream in sequence here.
        this.stats.read(dataInputStream);
        this.level = dataInputStream.readInt();
        dataInputStream.readInt();
        dataInputStream.readInt();
        this.cooldownA = dataInputStream.readInt();
        this.cooldownB = dataInputStream.readInt();
        this.cooldownC = dataInputStream.readInt();
        this.cooldownD = dataInputStream.readInt();
        this.cooldownE = dataInputStream.readInt();
        this.cooldownF = dataInputStream.readInt();
        this.cooldownG = dataInputStream.readInt();
        this.name = dataInputStream.readUTF();
        this.isLeader = dataInputStream.readBoolean();
        this.barVisible = dataInputStream.readBoolean();
        this.isDead = dataInputStream.readBoolean();
        dataInputStream.readBoolean();
        this.animTimer = dataInputStream.readLong();
        this.isMoving = dataInputStream.readBoolean();
        this.facing = dataInputStream.readByte();
        // The movement sprite's data is the last section of the record.
        this.movement.readFrom(dataInputStream);
        // maxHp is derived from baseHp and cooldownB through Game2.scaleByPercent, so it must
        // follow both reads.
        this.maxHp = Game2.scaleByPercent(this.baseHp, this.cooldownB);
    }
}
