/*
 * Creates and animates short-lived 3D sprite particles in an M3G World. The two-argument
 * constructor must run first: it stores the world and builds two shared sprite images and one
 * alpha-blended appearance in static fields. spawn builds a particle with random drift, spin,
 * growth and decay, then adds its sprite to the world and the particle to the static collection.
 * The static update ages and moves each particle once per frame and removes those whose life falls
 * below 0.05, while removeAll detaches all of them at once.
 */
import java.util.Vector;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.World;

public final class ParticleSystem {

    private float x;
    private float y;
    private float z;
    private float scale;
    private float rotation;
    private float life;
    private float velX;
    private float velY;
    private float velZ;
    private float scaleVel;
    private float spin;
    private float decay;
    private Sprite3D sprite;
    private static Image2D spriteImage;
    private static Image2D spriteImage2;
    private static Appearance spriteAppear;
    private static Vector particleCollection = new Vector();
    private static World world;

    public ParticleSystem() {
    }

    /**
     * Images come from imageName plus "1.png" and "2.png"; any exception here is swallowed and
     * leaves the shared fields unset.
     */
    public ParticleSystem(World curWorld, String imageName) {

        ParticleSystem.world = curWorld;

        //load particle images
        try {
            ParticleSystem.spriteImage = new Image2D(Image2D.RGBA, GameUtil.loadImage(imageName + "1.png"));
            ParticleSystem.spriteImage2 = new Image2D(Image2D.RGBA, GameUtil.loadImage(imageName + "2.png"));
            CompositingMode compMode = new CompositingMode();
            compMode.setBlending(CompositingMode.ALPHA);

            ParticleSystem.spriteAppear = new Appearance();
            ParticleSystem.spriteAppear.setCompositingMode(compMode);

        } catch (Exception err) {
        }
    }

    /**
     * The returned particle is a new object, not this instance, which only serves as the caller's
     * way in.
     */
    protected final ParticleSystem spawn(float x, float y, float z) {
        if (ParticleSystem.particleCollection == null) {
            return null;
        }

        ParticleSystem newPart = createParticle(x, y, z);
        ParticleSystem.particleCollection.addElement(newPart);  //add to collection
        System.out.println("particle created.");

        return newPart;
    }

    private ParticleSystem createParticle(float x, float y, float z) {
        ParticleSystem particle = new ParticleSystem(); //create a new element

        try {
            //set common properties
            particle.x = x;
            particle.y = y;
            particle.z = z;

            particle.rotation = GameUtil.randomInt(360);
            particle.life = 1.0f; //reset lifetime
            // Decay lies in [0.025, 0.05), so with elapsedTime 1 per update life falls from 1.0
            // below 0.05 after about 20 to 39 updates.
            particle.decay = 0.025f + GameUtil.randomFloat(0.025f); //decay rate
            // Each velocity component lies in (-0.025, 0.025], so particles drift in any
            // direction.
            particle.velX = 0.025f - GameUtil.randomFloat(0.05f);
            particle.velY = 0.025f - GameUtil.randomFloat(0.05f);
            particle.velZ = 0.025f - GameUtil.randomFloat(0.05f);
            // randomInt(30) is below 15 for half of its 30 values, so spin is +5 or -5 with even
            // odds.
            particle.spin = (GameUtil.randomInt(30) < 15) ? 5.0f : -5.0f;
            particle.scale = 0.15f;
            particle.scaleVel = 0.01f + GameUtil.randomFloat(0.020f);

            if (GameUtil.randomInt(100) < 50) {
                particle.sprite = new Sprite3D(true, ParticleSystem.spriteImage, ParticleSystem.spriteAppear);
            } else {
                particle.sprite = new Sprite3D(true, ParticleSystem.spriteImage2, ParticleSystem.spriteAppear);
            }

            particle.sprite.setTranslation(particle.x, particle.y, particle.z);
            particle.sprite.setScale(particle.scale, particle.scale, particle.scale);

            ParticleSystem.world.addChild(particle.sprite);

            // Node.NONE on both axes turns off automatic orientation, and align(null) applies that
            // setting.
            particle.sprite.setAlignment(null, Node.NONE, null, Node.NONE);
            particle.sprite.align(null);

        } catch (Exception err) {
        }

        return particle;
    }

    protected static void update(float elapsedTime) {
        if (ParticleSystem.particleCollection == null) {
            return;
        }

        // Any exception ends this pass without notice, leaving the remaining particles unchanged
        // until the next call.
        try {
            ParticleSystem particle = null;

            // Walking from the end keeps removeElement from shifting particles that are still to
            // be visited.
            for (int i = ParticleSystem.particleCollection.size() - 1; i >= 0; i--) {
                particle = (ParticleSystem) ParticleSystem.particleCollection.elementAt(i);

                particle.life -= particle.decay * elapsedTime;

                //if the particle still alive then update it
                if (particle.life < 0.05f) {
                    //do nothing
                } else {
                    // Rotation holds only this frame's angle; postRotate adds it onto the sprite's
                    // existing orientation, so turning builds up in the node.
                    particle.rotation = particle.spin * elapsedTime;

                    //update the particle position
                    particle.x += particle.velX * elapsedTime;
                    particle.y += particle.velY * elapsedTime;
                    particle.z += particle.velZ * elapsedTime;
                    particle.scale += particle.scaleVel * elapsedTime;

                    //apply transformations to particle
                    particle.sprite.postRotate(particle.rotation, 0, 0, 1);
                    particle.sprite.setTranslation(particle.x, particle.y, particle.z);
                    particle.sprite.setScale(particle.scale, particle.scale, particle.scale);
                }

                // Rechecked after the update so a particle that has just expired is detached from
                // the world and dropped from the collection in the same pass.
                if (particle.life < 0.05f) {
                    world.removeChild(particle.sprite);  //remove old particle from scene
                    particleCollection.removeElement(particle);
                    particle.sprite = null;
                }

            }
        } catch (Exception err) {
        }
    }

    /**
     * Removes every particle regardless of remaining life, again walking backwards so that
     * removals do not skip elements.
     */
    protected static void removeAll() {
        try {
            ParticleSystem particle;

            for (int i = particleCollection.size() - 1; i >= 0; i--) {
                particle = (ParticleSystem) particleCollection.elementAt(i);
                world.removeChild(particle.sprite);  //remove old particle from scene
                particleCollection.removeElement(particle);
                particle.sprite = null;
            }
        } catch (Exception err) {
        }
    }
}
