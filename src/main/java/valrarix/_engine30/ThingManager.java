/*
 * Keeps up to 64 GameObjects in a fixed array, with count one past the highest slot that may be
 * filled. add fills the first empty slot and sets the object's manager. updateThings steps live
 * objects and drops dead ones by clearing their slot and manager, and drawAll draws every filled
 * slot.
 */
package valrarix._engine30;

public class ThingManager {
    private int count = 0;
    private final Matrix4x4 tempList = new Matrix4x4();

    private volatile GameObject[] things = new GameObject[64];

    public synchronized void update(float dt) {
        updateThings(dt, false);
    }

    /**
     * With update true, objects go through update, which skips inactive or paused ones; update(dt)
     * passes false, so step runs regardless.
     */
    public synchronized void updateThings(float dt, boolean update) {
        for (int i = 0; i < count; ++i) {
            GameObject thing = things[i];
            if (thing != null) {
                if(thing.isDead()) {
                    thing.removeFromManager();
                    things[i]=null;
                    // count only shrinks when the freed slot is the last; with count 5 and slot 2
                    // dead, count stays 5 and the next add reuses slot 2.
                    if(count==i+1){
                        count--;
                    }
                } else {
                    if (update) {
                        thing.update(dt);
                    } else {
                        thing.step(dt);
                    }
                }
            }
        }
    }

    public synchronized void drawAll(RenderState state) {
        for (int i = 0; i < count; i += 1) {
            GameObject thing = things[i];
            if (thing != null) {
                thing.draw(state);
            }
        }
    }

    public synchronized boolean add(GameObject thing) {
        boolean success = false;

        int i = 0;
        while (i < things.length) {
            if (things[i] == null) {
                things[i] = thing;

                thing.manager = this;
                if (i >= count) {
                    count = i + 1;
                    if (count > things.length) {
                        count = things.length;
                    }
                }

                success = true;
                break;
            }
            i++;
        }

        if (!success) {
            EngineLog.info("ERROR: thingManager out of space!");
        }

        return success;
    }
}
