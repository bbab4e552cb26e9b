/*
 * Manages the queue of WaitingCustomer plates in front of one placed map object: ten Lane slots
 * per instance, with lane 0 as the front row laid out around customerPosition and lanes 1 to 9
 * chained back from the object's own position. Every instance registers itself in the static
 * instances list, which findNextCustomer scans to choose where a new arrival goes. Each update
 * promotes lane 1 into lane 0 once the front is empty and lane 1 has arrived, then closes gaps
 * among the back lanes, then recomputes every slot coordinate. A lane's plates and positions are
 * parallel lists that addPlate and removePlate keep the same length.
 */
package food;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PropertyMap;
import app.objects.RotatingPlatform;
import app.pathfind.PathNode;
import app.screens.GameplayView;
import autocomplete.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMap;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;

public class Customer extends AnimatedGameObject {

    public float customerScale;


    public boolean flipCustomer;

    /**
     * Created lazily by the first constructor; the non-zero branch of findNextCustomer reads index
     * 0 directly, so at least one instance must be registered before it runs.
     */
    public static ObjectArrayList instances;

    /**
     * Scratch map from lane index to a snapshot list of that lane's plates, filled and read only
     * by shiftPlates.
     */
    public PropertyMap platesByLane;

    public ObjectArrayList lanes;

    /**
     * Negated sign of the map object's x scale; back-lane slots step by direction times 240 or
     * 100, so a positive scale grows the queue toward smaller x.
     */
    public final int direction;

    /**
     * Front-lane anchor, set only in onCreatedAllObjects from the belongsTo entity; update
     * dereferences it whenever lane 0 has positions, so an object without that attribute must not
     * receive front-lane plates.
     */
    public Vector32 customerPosition = null;
    /**
     * Parsed from baseDrawOrder with -999 when absent; update writes drawOrder and baseDrawOrder
     * to 100 without reading it.
     */
    public float drawOrderBase;

    public boolean bottomSpawnPoint;
    public final boolean forceBaseDrawOrder;

    /**
     * One queue position holding plates plus one slot coordinate per plate, with a random debug
     * colour per lane.
     */
    public class Lane {
        public RgbaColor dotImage;
        public float scale;
        public Customer owner;
        public boolean isFirstLane;
        public ObjectArrayList plates;
        public ObjectArrayList positions;

        public Lane(boolean isFirstLane, float scale, Customer customer) {
            this.isFirstLane = isFirstLane;
            this.plates = new ObjectArrayList();
            this.positions = new ObjectArrayList();
            this.dotImage = RgbaColor.randomColor();
            this.scale = scale;
            this.owner = customer;
        }


        /**
         * The slot starts blank; its coordinates are filled the next time Customer.update runs.
         */
        public void addPlate(WaitingCustomer customer2) {
            this.plates.add(customer2);
            this.positions.add(new Vector32());
        }

        /**
         * True if any plate in the lane has its leaving flag set; an empty lane gives false.
         */
        public boolean hasReadyPlate() {
            for (int i = 0; i < plates.size(); i++) {
                WaitingCustomer plate = (WaitingCustomer) plates.get(i);
                if (plate.leaving) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Drops the last slot rather than the plate's own one: update rewrites slots by index, so
         * only the count has to match plates. isShifting is not read.
         */
        public void removePlate(WaitingCustomer customer2, boolean isShifting) {
            this.plates.removeObject(customer2);
            this.positions.removeAt(this.positions.size() - 1);
        }

        /**
         * Converts the customer's closest waitress point into the walk-area grid node's column and
         * row; if any step throws, the trace is printed and the raw world point is returned
         * instead.
         */
        public Vector32 getWaitressDestination() {
            Vector32 p = Customer.this.getClosestToPlayerWaitressDestPoint();
            try {
                RotatingPlatform area = GameplayView.getLevel().walkArea;
                int i = area.getTileIndex(p.x, p.y);
                PathNode n = area.pathfindingGrid.nodes[i];
                return new Vector32(n.column, n.row);
            } catch (Exception ex) {
                ex.printStackTrace();
                return p;
            }
        }

        /**
         * Relies on plates and positions being index-aligned: the plate's index in plates picks
         * its slot.
         */
        public Vector32 getPositionOf(WaitingCustomer customer2) {
            int i = this.plates.indexOf(customer2);
            return (Vector32) this.positions.get(i);
        }

        public boolean isFlipped() {
            return Customer.this.flipCustomer;
        }

        /**
         * Debug only: draws a dot per slot and a width-2 line coloured 255,0,0,255 from every slot
         * to every plate, so n plates give n times n lines.
         */
        public void drawLane(PolygonSpriteBatch batch, Vector32 cam) {
            if (!DebugManager.topLevelDebug) {
                return;
            }

            for (int i = 0; i < positions.size(); i++) {
                Vector32 pos = (Vector32) positions.get(i);
                Bitmap.drawPointAtColor(batch, pos.x, pos.y, cam, dotImage);
                for (int j = 0; j < plates.size(); j++) {
                    WaitingCustomer entity = (WaitingCustomer) this.plates.get(j);
                    Bitmap.drawLineWithOffset(batch, pos.x, pos.y, entity.position.x, entity.position.y, 2, 255, 0, 0, 255, cam);
                }
            }

        }
    }

    /**
     * Shifts the object 95 units left, reads draw order, scale, spawn and flip flags from string
     * map attributes with inline defaults, builds ten lanes where only index 0 is marked first,
     * and registers the instance.
     */
    public Customer(MapObjectData mapObjectData) {
        super(369, mapObjectData);
        position.x -= 95;
        drawOrderBase = Float.parseFloat((String) mapObjectData.attributes.getOrDefault("baseDrawOrder", "-999"));
        lanes = new ObjectArrayList(10);
        customerScale = Float.parseFloat((String) mapObjectData.attributes.getOrDefault("customerScale", "1"));
        for (int i = 0; i < 10; i++) {
            this.lanes.add(new Lane(i == 0, customerScale, this));
        }
        this.platesByLane = new PropertyMap();
        this.direction = -GameUtils.signWithZero(mapObjectData.scale[0]);
        bottomSpawnPoint = Boolean.parseBoolean((String) mapObjectData.attributes.getOrDefault("bottomSpawnPoint", "false"));
        forceBaseDrawOrder = Boolean.parseBoolean((String) mapObjectData.attributes.getOrDefault("forceUseBaseDrawOrder", "false"));
        if (Customer.instances == null) {
            Customer.instances = new ObjectArrayList();
        }

        Customer.instances.add(this);
        flipCustomer = Boolean.parseBoolean((String) mapObjectData.attributes.getOrDefault("flipCustomer", "false"));
    }

    /**
     * With i equal to 0, picks from customers ordered by ascending y; otherwise picks among the
     * customers with the most empty lanes, preferring the one whose ready plate has the oldest
     * stateStartTime.
     */
    public static Customer findNextCustomer(int i) {
        if (i == 0) {
            try {
                // order all customers by ascending y, then pick one at a random index
                ObjectArrayList candidates = new ObjectArrayList();
                ObjectArrayList sorted = new ObjectArrayList();
                for (int index = 0; index < instances.size(); index++) {
                    Customer customer = (Customer) instances.get(index);
                    sorted.add(customer);
                }
                // Selection sort: repeatedly moves the lowest-y remaining customer into
                // candidates, quadratic in the number of instances.
                while (sorted.size() > 0) {
                    Customer lowestCustomer = lowestCustomer(sorted);
                    candidates.add(lowestCustomer);
                    sorted.removeObject(lowestCustomer);
                }
                // The index comes from randomIntRange(1, 3) over the y-ordered list; if anything
                // here throws, the catch falls back to a uniform pick over all instances.
                return (Customer) candidates.get(PlatformService2.randomIntRange(1, 3));


            } catch (Exception ex) {
                ex.printStackTrace();
                int index = PlatformService2.randomIntBelow(Customer.instances.size());
                return (Customer) instances.get(index);
            }
        } else {
            // Example: empty-lane counts 4, 7, 7 give a maximum of 7, making the second and third
            // customers candidates.
            int maxEmptyLanes = 0;
            maxEmptyLanes = ((Customer) instances.get(0)).countEmptyLanes();
            for (int index = 1; index < Customer.instances.size(); ++index) {
                int countEmptyLanes = ((Customer) instances.get(index)).countEmptyLanes();
                if (countEmptyLanes > maxEmptyLanes) {
                    maxEmptyLanes = countEmptyLanes;
                }
            }
            ObjectArrayList candidateCustomers = new ObjectArrayList();
            for (int index = 0; index < instances.size(); index++) {
                Customer customer = (Customer) instances.get(index);
                if (maxEmptyLanes == customer.countEmptyLanes()) {
                    candidateCustomers.add(customer);
                }
            }

            // A candidate with no leaving plate in any lane is skipped; the map leads from the
            // chosen plate back to its owner.
            ObjectArrayList readyPlates = new ObjectArrayList();
            PropertyMap plateToCustomerMap = new PropertyMap();
            for (int index = 0; index < candidateCustomers.size(); index++) {
                Customer customer = (Customer) candidateCustomers.get(index);
                WaitingCustomer readyPlate = customer.getReadyPlate();
                if (readyPlate != null) {
                    readyPlates.add(readyPlate);
                    plateToCustomerMap.put(readyPlate, customer);
                }
            }
            if (readyPlates.size() > 0) {
                WaitingCustomer finalPlate = null;
                // Starting from Long.MAX_VALUE lets the first ready plate win the first
                // comparison; the strict less-than keeps the earlier candidate on ties.
                long stateStartTime = Long.MAX_VALUE;
                for (int index = 0; index < readyPlates.size(); index++) {
                    WaitingCustomer plate = (WaitingCustomer) readyPlates.get(index);
                    if (plate.stateStartTime < stateStartTime) {
                        stateStartTime = plate.stateStartTime;
                        finalPlate = plate;
                    }
                }
                if (finalPlate != null) {
                    Customer customer = (Customer) plateToCustomerMap.get(finalPlate);
                    if (customer != null) {
                        return customer;
                    }
                }
            }
            // Reached when no candidate has a ready plate: a uniform random choice among the tied
            // candidates.
            return (Customer) candidateCustomers.get(PlatformService2.randomIntBelow(candidateCustomers.size()));
        }
    }

    /**
     * Linear scan for the smallest position.y, keeping the earliest on ties; a single-element list
     * returns at once, and a null first element returns null.
     */
    public static Customer lowestCustomer(ObjectArrayList sorted) {
        if (sorted.size() == 1) {
            return (Customer) sorted.get(0);
        }

        Customer customer = (Customer) sorted.get(0);
        if (customer == null) {
            return null;
        }


        float lowestY = customer.position.y;
        for (int i = 1; i < sorted.size(); ++i) {
            Customer other = (Customer) sorted.get(i);
            float y = other.position.y;
            if (y < lowestY) {
                customer = other;
                lowestY = y;
            }
        }
        return customer;
    }

    /**
     * Counts empties in lanes 1 to 9 only; true when one to eight of those nine are empty, so
     * there is a gap and an occupied back lane. Example: 2 empty gives true; 0 or 9 gives false.
     */
    public final boolean hasEmptyMiddleLane() {
        int emptyLanes = countEmptyLanesFrom(false);
        return emptyLanes != 0 && emptyLanes != this.lanes.size() - 1;
    }

    /**
     * Examines lane index 1, the lane behind the front row: true when every plate there has
     * reached the slot its spawnSlot lane assigns it, and also true for an empty lane.
     */
    public final boolean isFirstLaneSatisfied() {
        Lane lane = (Lane) this.lanes.get(1);
        if (lane == null) {
            return false;
        }

        ObjectArrayList plates = lane.plates;
        if (plates == null) {
            return false;
        }

        for (int i = 0; i < plates.size(); ++i) {
            WaitingCustomer plate = (WaitingCustomer) plates.get(i);
            if (!plate.isAtTarget(plate.spawnSlot.getPositionOf(plate))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scans lanes front to back and, in the first lane containing a leaving plate, returns that
     * lane's first plate, which need not be the leaving one; null if none.
     */
    public final WaitingCustomer getReadyPlate() {
        for (int i = 0; i < this.lanes.size(); ++i) {
            Lane lane = (Lane) this.lanes.get(i);
            if (lane.plates.size() > 0 && lane.hasReadyPlate()) {
                return (WaitingCustomer) lane.plates.get(0);
            }
        }
        return null;
    }

    /**
     * First plate-free lane, lane 0 included, or null when all ten hold plates.
     */
    public Lane getEmptyLane() {
        Lane nextLane;
        for (int i = 0; i < this.lanes.size(); ++i) {
            nextLane = (Lane) this.lanes.get(i);
            if (nextLane.plates.size() == 0) {
                return nextLane;
            }
        }
        return null;
    }

    // counts empty lanes, skipping the first lane unless includeFirstLane is true
    public final int countEmptyLanesFrom(boolean includeFirstLane) {
        int count = 0;
        for (int i = includeFirstLane ? 0 : 1; i < this.lanes.size(); ++i) {
            if (((Lane) this.lanes.get(i)).plates.size() == 0) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Same count as countEmptyLanesFrom(true): all ten lanes.
     */
    public final int countEmptyLanes() {
        int count = 0;
        for (int i = 0; i < this.lanes.size(); ++i) {
            if (((Lane) this.lanes.get(i)).plates.size() == 0) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Moves the whole queue forward one lane in two passes: first snapshots lanes 1 to 9 into
     * platesByLane and empties them, detaching each plate's spawnSlot; then lane i receives the
     * snapshot of lane i+1, re-adding plates so fresh slots exist and spawnSlot points at the new
     * lane. Lane 0 is not cleared, which is why update calls this only when lane 0 is empty.
     */
    public final void shiftPlates() {
        for (int i = 1; i < this.lanes.size(); ++i) {
            Lane lane = (Lane) this.lanes.get(i);
            ObjectArrayList plates = new ObjectArrayList();
            plates.addAllFrom(lane.plates);
            this.platesByLane.put(i, plates);
            for (int j = 0; j < lane.plates.size(); ++j) {
                ((WaitingCustomer) lane.plates.get(j)).spawnSlot = null;
            }
            lane.positions.clear();
            lane.plates.clear();
        }
        // move the plates of each lane one lane forward
        for (int i = 0; i < this.lanes.size(); ++i) {
            ObjectArrayList list = (ObjectArrayList) this.platesByLane.get(i + 1);
            if (list != null) {
                if (list.size() > 0) {
                    Lane lane2 = (Lane) this.lanes.get(i);
                    for (int k = 0; k < list.size(); ++k) {
                        WaitingCustomer pb3 = (WaitingCustomer) list.get(k);
                        lane2.addPlate(pb3);
                        pb3.spawnSlot = lane2;
                    }
                }
            }
        }
    }

    /**
     * Closes one gap: j becomes the first empty lane from index 1, n the first occupied lane after
     * it, and n's plates move into j with new slots and updated spawnSlot. Example: lanes 1 and 4
     * occupied, 2 and 3 empty gives j 2, n 4. With no empty lane, or nothing behind the first gap,
     * n stays 0 and nothing moves. The argument is not read.
     */
    public final void movePlateToEmptyLane(int i) {
        int n = 0;
        int j;
        for (j = 1; j < this.lanes.size(); ++j) {
            Lane lane2 = (Lane) this.lanes.get(j);
            if (lane2.plates.size() == 0) {
                break;
            }
        }
        for (int k = j; k < this.lanes.size(); ++k) {
            Lane lane3 = (Lane) this.lanes.get(k);
            if (lane3.plates.size() > 0) {
                n = k;
                break;
            }
        }

        if (n == 0 || j == 0) {
            return;
        }
        Lane lane4 = (Lane) this.lanes.get(n);
        ObjectArrayList list = new ObjectArrayList();
        list.addAllFrom(lane4.plates);
        for (int l = 0; l < lane4.plates.size(); ++l) {
            ((WaitingCustomer) lane4.plates.get(l)).spawnSlot = null;
        }
        lane4.positions.clear();
        lane4.plates.clear();

        Lane lane2 = (Lane) this.lanes.get(j);
        if (list.size() > 0) {
            for (int k = 0; k < list.size(); k++) {
                WaitingCustomer pb3 = (WaitingCustomer) list.get(k);
                lane2.addPlate(pb3);
                pb3.spawnSlot = lane2;
            }
        }
    }

    public final boolean isFirstLaneEmpty() {
        Lane lane = (Lane) this.lanes.get(0);
        if (lane.plates.size() == 0) {
            return true;
        }
        return false;
    }

    public void animationEvent(int i, float f, String s) {
    }

    public void animationStateComplete(int i) {
    }

    public void delayedUpdate() {
    }

    /**
     * Runs once all map objects exist so the named belongsTo entity can be found; that marker is
     * flagged for removal and its position, shifted 95 left like the constructor's offset, becomes
     * customerPosition. Without the attribute customerPosition stays null.
     */
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        String waitressMarker = (String) entityMapInfo.attributes.get("belongsTo");
        if (waitressMarker != null) {
            GameEntity entity = (GameEntity) GameMap.namedEntities.get(waitressMarker);
            entity.setRemove(true);
            customerPosition = new Vector32(entity.position.x - 95f, entity.position.y);
        }
    }

    /**
     * Only debug drawing, since each drawLane returns at once unless top-level debug is on.
     */
    public void paint(PolygonSpriteBatch g, Vector32 cam) {
        for (int i = 0; i < this.lanes.size(); ++i) {
            ((Lane) this.lanes.get(i)).drawLane(g, cam);
        }

    }

    public void resetGameObject() {
    }

    /**
     * Always updates regardless of the view box, so queue bookkeeping continues off screen.
     */
    public boolean shouldUpdateObject(Bounds viewBox) {
        return true;
    }

    /**
     * Promotion and gap closing change the plate lists first, so the layout passes below size slot
     * positions to the new lists within the same call.
     */
    public void update() {
        if (isFirstLaneEmpty()) {
            if (isFirstLaneSatisfied()) {
                shiftPlates();
            }
        }
        // Each call closes one gap, and nine back lanes hold at most eight gaps, so ten calls
        // fully compact the queue in one update.
        if (hasEmptyMiddleLane()) {
            for (int i = 0; i < this.lanes.size(); ++i) {
                movePlateToEmptyLane(1);
            }
        }

        // Fixed draw order each frame; drawOrderBase and forceBaseDrawOrder are not consulted
        // here.
        drawOrder = 100;
        baseDrawOrder = 100;

        // centre the first lane's positions on customerPosition, 90 apart
        Lane lane = (Lane) this.lanes.get(0);
        // Example: four slots are even, so start is x - 45, loops is 1 and start becomes x - 135,
        // giving x - 135, x - 45, x + 45, x + 135; three slots give x - 90, x, x + 90.
        if (lane.positions.size() > 0) {
            boolean isEven = ((float) lane.positions.size() % 2.0f) == 0;
            float start = this.customerPosition.x;
            if (isEven) {
                start -= 45;
            }
            int loops = lane.positions.size() / 2;
            if (isEven) {
                loops -= 1;
            }
            for (int i = 0; i < loops; i++) {
                start -= 90;
            }
            if (lane.positions.size() == 1) {
                start = customerPosition.x;
            }
            for (int i = 0; i < lane.positions.size(); i++) {
                Vector32 pos = (Vector32) lane.positions.get(i);
                pos.y = this.customerPosition.y;
                pos.x = start + (i * 90);
            }
        }
        // Back lanes form one chain: lane 1 slot 0 sits at position.x, later slots in a lane step
        // direction times 100, and the first slot of the next occupied lane steps direction times
        // 240, so empty lanes add no gap. Example with direction -1, two plates in lane 1 and one
        // in lane 2: x, x - 100, x - 340. lastX starts at 0, so anchoring to position.x needs a
        // plate in lane 1.
        float lastX = 0;
        for (int i = 1; i < this.lanes.size(); ++i) {
            Lane lane2 = (Lane) this.lanes.get(i);
            for (int j = 0; j < lane2.positions.size(); ++j) {
                Vector32 p = (Vector32) lane2.positions.get(j);
                p.y = this.position.y;
                if (i == 1 && j == 0) {
                    p.x = this.position.x;
                } else {
                    p.x = lastX;
                    if (j == 0) {
                        p.x += direction * 240;
                    } else {
                        p.x += direction * 100;
                    }
                }
                lastX = p.x;
            }
        }
    }

    /**
     * A 20 by 20 box centred on position, independent of any sprite.
     */
    public void updateObjectBounds() {
        this.left = this.position.x - 10;
        this.right = this.position.x + 10;
        this.top = this.position.y - 10;
        this.bottom = this.position.y + 10;
    }
}
