/*
 * Draws one frame of the physics scene on a MIDP Graphics: each body becomes a sprite chosen by
 * its number of world vertices, and each Segment entity becomes a line. The constructor loads the
 * sprites once, and paint re-reads the body and entity arrays from GameBase on every call.
 * Animation counters are shared across all bodies of a kind, so they advance once per body drawn
 * rather than once per frame. The public shocked flag switches the spider sprites.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SceneRenderer
        extends GameBase {
    private int spriteCount;
    private Body[] sprites;
    public int entityCount;
    private World world;
    public Entity[] entities;
    // image variables
    private Image pointImage;
    private Image spiderImage;
    private Image cocoonImage;
    private Image starImage;
    private Image flyImage;
    private Image shockerImage;
    private Image shockerImage1;
    private Image shockerImage3;
    private Image shockerImage4;
    private Image spiderImageAlt;
    private Image shockImage;
    private Image shockImageAlt;
    /**
     * Counters for the two shocker kinds; both rise for every five-vertex body drawn, whatever its
     * kind.
     */
    private int shockerFrameA;
    private int shockerFrameB;
    /**
     * Shared by every movable one-vertex body and reset to 0 whenever it reaches 25.
     */
    private int spiderFrame;
    /**
     * When true, movable one-vertex bodies use the shock sprites instead of the spider sprites,
     * still driven by the same spiderFrame counter.
     */
    public boolean shocked;

    public SceneRenderer(GameBase gameBase) {
        super(gameBase);
        shockerFrameA = 0;
        shockerFrameB = 0;
        spiderFrame = 0;
        shocked = false;
        // All images load inside one try block, so an IOException stops the remaining loads and
        // leaves those fields null.
        try {
            spiderImage = Image.createImage("/image/spider1.png");
            spiderImageAlt = Image.createImage("/image/spider2.png");
            shockImage = Image.createImage("/image/shock1.png");
            shockImageAlt = Image.createImage("/image/shock.png");
            cocoonImage = Image.createImage("/image/spider_cocoon.png");
            pointImage = Image.createImage("/image/Point1.png");
            starImage = Image.createImage("/image/star.png");
            flyImage = Image.createImage("/image/fly.png");
            shockerImage = Image.createImage("/image/shocker.png");
            shockerImage1 = Image.createImage("/image/shocker1.png");
            shockerImage3 = Image.createImage("/image/shocker3.png");
            shockerImage4 = Image.createImage("/image/shocker4.png");
        }
        catch (IOException e) {
            System.out.println(new StringBuffer().append("Problem in loading image -> ").append(e).toString());
        }
    }

    public final void paint(Graphics graphics) {
        // get body count and bodies
        spriteCount = getBodyCount();
        sprites = getBodies();
        // get entity count and entities
        entityCount = getConstraintCount();
        entities = getEntities();
        // set color
        graphics.setColor(16711765);
        // loop through bodies
        for (int i = 0; i < spriteCount; i++) {
            // check if body exists
            if (sprites[i] != null) {
                Body body = sprites[i];
                Graphics gfx = graphics;
                SceneRenderer scene = this;
                
                // get body vertices
                Vec2[] vertices;
                // Any vertex count other than 1, 3, 4, 5 or 6 matches no branch, and the body is
                // not drawn.
                if ((vertices = body.worldVertices()).length == 1) {
                    // active bodies get the spider sprites, others the cocoon
                    if (body.isMovable()) {
                        // increment frame
                        scene.spiderFrame++;
                        
                        // draw appropriate spider image based on frame and shock state
                        if (!scene.shocked) {
                            if (scene.spiderFrame < 25) {
                                // Anchor 3 is HCENTER | VCENTER, so every sprite is centred on the
                                // body position.
                                gfx.drawImage(scene.spiderImage, body.getPosition().getX(), body.getPosition().getY(), 3);
                            } else {
                                gfx.drawImage(scene.spiderImageAlt, body.getPosition().getX(), body.getPosition().getY(), 3);
                                // The counter rises before the test. Values 1 to 24 show the first
                                // image, and the 25th draw shows the alternate once before
                                // resetting, so the alternate appears on one draw in 25.
                                scene.spiderFrame = 0;
                            }
                        }
                        if (scene.shocked) {
                            if (scene.spiderFrame < 25) {
                                // Runs on the same spiderFrame cycle, so switching shocked
                                // mid-cycle keeps the animation phase.
                                gfx.drawImage(scene.shockImage, body.getPosition().getX(), body.getPosition().getY(), 3);
                            } else {
                                gfx.drawImage(scene.shockImageAlt, body.getPosition().getX(), body.getPosition().getY(), 3);
                                scene.spiderFrame = 0;
                            }
                        }
                    } else {
                        // draw cocoon
                        gfx.drawImage(scene.cocoonImage, body.getPosition().getX(), body.getPosition().getY(), 3);
                    }
                } else if (vertices.length == 3) {
                    // 3 vertices = star
                    gfx.drawImage(scene.starImage, body.getPosition().getX(), body.getPosition().getY(), 3);
                } else if (vertices.length == 4) {
                    // 4 vertices = point
                    gfx.setColor(0);
                    gfx.drawImage(scene.pointImage, body.getPosition().getX(), body.getPosition().getY(), 3);
                } else if (vertices.length == 5) {
                    // 5 vertices = shocker
                    scene.shockerFrameA++;
                    scene.shockerFrameB++;
                    gfx.setColor(0);
                    
                    // shocker of kind 1
                    if (body.getInfo().getKind() == 1) {
                        // Trace: after the increment, counts 1 to 34 show shockerImage and 35 to
                        // 50 show shockerImage1. Count 51 shows shockerImage1 and then resets to
                        // 0, giving a 51-draw cycle.
                        if (scene.shockerFrameA < 35) {
                            gfx.drawImage(scene.shockerImage, body.getPosition().getX(), body.getPosition().getY(), 3);
                        } else {
                            gfx.drawImage(scene.shockerImage1, body.getPosition().getX(), body.getPosition().getY(), 3);
                            // reset frame counter
                            if (scene.shockerFrameA > 50) {
                                scene.shockerFrameA = 0;
                            }
                        }
                    }
                    
                    // shocker of kind 2
                    if (body.getInfo().getKind() == 2) {
                        // Kind 2 runs the same 51-draw cycle on shockerFrameB; a five-vertex body
                        // of any other kind advances both counters but draws nothing.
                        if (scene.shockerFrameB < 35) {
                            gfx.drawImage(scene.shockerImage3, body.getPosition().getX(), body.getPosition().getY(), 3);
                        } else {
                            gfx.drawImage(scene.shockerImage4, body.getPosition().getX(), body.getPosition().getY(), 3);
                            // reset frame counter
                            if (scene.shockerFrameB > 50) {
                                scene.shockerFrameB = 0;
                            }
                        }
                    }
                } else if (vertices.length == 6) {
                    // 6 vertices = fly
                    gfx.setColor(0);
                    gfx.drawImage(scene.flyImage, body.getPosition().getX(), body.getPosition().getY(), 3);
                }
            }
        }
        // white color for lines
        graphics.setColor(16777215);
        // draw entities
        for (int i = 0; i < entityCount; i++) {
            // if entity is a segment
            if (entities[i] instanceof Segment) {
                // Only Segment entities are drawn, and lines are drawn after all sprites, so they
                // appear on top of them.
                Segment seg = (Segment)entities[i];
                
                // draw line
                graphics.drawLine(seg.getStartPoint().getX(), seg.getStartPoint().getY(),
                                  seg.getEndPoint().getX(), seg.getEndPoint().getY());
            }
        }
        // The world reference is refreshed each frame, and the colour set last stays current for
        // any later drawing on this Graphics.
        world = getWorld();
        // blue color
        graphics.setColor(255);
    }
}
