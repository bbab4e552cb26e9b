/*
 * Runs the customer flow of one level. The constructor fixes how many customers the level may
 * spawn, the cap on customers present at once and a shuffled list of skeleton names. onAwake
 * generates the food orders and flags some of them, and onCreatedAllObjects parses the stack sizes
 * and starts the opening delay. In update, spawnTimer opens the first stack, customerTimer spaces
 * customers inside a stack, and stackTimer spaces stacks; onCustomerExited starts stackTimer once
 * a stack has fully spawned and left. The level ends through handleDeath, reached from exits,
 * checkLevelEnd or finishSpawning, and the static instance and stopSpawning are shared with other
 * code.
 */
package food;

import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.economy.PlayerSettings;
import app.objects.SkeletonHolder;
import app.screens.GameplayView;
import app.normetia.SpecialCustomers;
import autocomplete.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Bounds;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSettings;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LevelSession;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SaveMeScreen;

import java.util.Collections;

public class CustomerSpawner extends AnimatedGameObject {
    /**
     * Total spawned so far, and also the index into customerNames and the order index for the next
     * customer, so the first customer gets index 0.
     */
    public int customersSpawned;
    public int customersInStack;
    /**
     * Spawned minus exited; compared with customerLimit before the timers tick, and checked for
     * zero to detect an empty floor.
     */
    public int activeCustomers;
    public ObjectArrayList customerNames;
    public FrameTimer spawnTimer;
    public FrameTimer stackTimer;
    public FrameTimer customerTimer;
    /**
     * Number of customers in each stack, parsed in onCreatedAllObjects; it must be set before
     * spawnTimer first fires.
     */
    public int[] customerStack;
    /**
     * Starts at -1 so the first advanceStack call selects element 0.
     */
    public int stackIndex = -1;
    public int currentStackSize;
    public int maxCustomers;
    /**
     * A value of -1 means there is no cap on customers present at once.
     */
    public int customerLimit;
    public static boolean spawnEnabled;
    public static CustomerSpawner instance;
    public int customersExited;
    /**
     * While set, spawnNextCustomer adds one slot instead of stopping at the cap, and checkLevelEnd
     * skips its exit check.
     */
    public boolean finalWaveStarted;
    /**
     * Static, so it outlives a level; the constructor resets it to false.
     */
    public static boolean stopSpawning = false;

    public CustomerSpawner(MapObjectData mapObjectData) {
        super(375, mapObjectData);
        int currentStars = LevelManager.getCurrentStars();
        LevelManager.getCurrentLevel().setMaxStars(currentStars, 5);
        stopSpawning = false;
        spawnTimer = new FrameTimer(5.0F);
        stackTimer = new FrameTimer(2.0F);
        customerTimer = new FrameTimer(2.0F);
        maxCustomers = LevelManager.getCurrentLevel().getSubLevelCount(currentStars);
        // Each multiplication truncates on its own: a base of 7 with a global multiplier of 1.5
        // gives 10, and a difficulty multiplier of 0.9 then gives 9.
        maxCustomers = (int)(maxCustomers * GameSettings.getGlobalObjectivesMultiplier());
        maxCustomers = (int)(maxCustomers * DdaManager.customerCountMultiplier);
        if (LevelManager.isBonusLevel()) {
            // The compound assignment casts the product back to int.
            maxCustomers *= GameSettings.bonusLevelCustomerCountMultiplier;
        }
        customerLimit = LevelManager.getCurrentLevel().getCustomerLimit(currentStars);
        instance = this;
        // Reported after all multipliers, so the session receives the final count.
        LevelSession.setBonusCount(maxCustomers);
        GameAssets.loadCustomerSkeletons();
        SpecialCustomers.load();
        buildCustomerNames();
    }

    public static CustomerSpawner getInstance() {
        return instance;
    }

    /**
     * Capacity is raised first because spawnNextCustomer returns early once customersSpawned
     * reaches maxCustomers outside the final wave.
     */
    public void extendLevel(int time) {
        addCustomerCapacity(time);
        spawnNextCustomer();
    }

    public void addCustomerCapacity(int times) {
        // addStages runs while FoodOrder.setRewardCoins is false, and the flag is set to true
        // afterwards whatever its earlier value was.
        FoodOrder.setRewardCoins(false);
        maxCustomers += times;
        FoodOrder.addStages(times, maxCustomers);
        FoodOrder.setRewardCoins(true);
    }

    public static void onInput(SkeletonHolder skeletonHolder) {
    }

    /**
     * Gives every order a bonusStages entry set to false, then sets up to
     * DdaManager.noOfLimitedCustomers of them to true. Orders with three stages are taken first,
     * scanning from the end, and any shortfall is filled with two-stage orders, also from the end.
     * With a limit of 2 and stage sizes [2,3,1,2], the first pass finds index 1 and the second
     * finds index 3. The two passes test different sizes, so no index is picked twice.
     */
    public final void initCustomerFlags() {
        ObjectArrayList randomStageCounts = FoodOrder.randomStageCounts;
        ObjectArrayList highStages = new ObjectArrayList();

        for(int i = 0; i < randomStageCounts.size(); ++i) {
            highStages.add(i);
            FoodOrder.bonusStages.add(false);
        }

        ObjectArrayList idxList = new ObjectArrayList();

        int i;
        for(i = randomStageCounts.size() - 1; i >= 0; --i) {
            if (((ObjectArrayList)FoodOrder.orderStages.get(i)).size() == 3) {
                idxList.add(i);
                if (idxList.size() >= DdaManager.noOfLimitedCustomers) {
                    break;
                }
            }
        }

        if (idxList.size() < DdaManager.noOfLimitedCustomers) {
            for(i = randomStageCounts.size() - 1; i >= 0; --i) {
                if (((ObjectArrayList)FoodOrder.orderStages.get(i)).size() == 2) {
                    idxList.add(i);
                    if (idxList.size() >= DdaManager.noOfLimitedCustomers) {
                        break;
                    }
                }
            }
        }

        for(i = 0; i < idxList.size(); ++i) {
            Integer index = (Integer)idxList.get(i);
            // Removing and then inserting at the same index replaces the flag without shifting the
            // other entries.
            FoodOrder.bonusStages.removeAt(index);
            FoodOrder.bonusStages.insert(index, true);
        }

    }

    /**
     * While the final wave runs and death has been handled, it ends the wave and caps maxCustomers
     * at exits plus waiting customers minus one, so 10 exited with 3 waiting gives 12. Otherwise
     * the death handler runs once the save-me screen has started, death is handled and nobody is
     * on the floor. Last, the level ends when exits reach maxCustomers outside the final wave.
     */
    public void checkLevelEnd() {
        if (this.finalWaveStarted) {
            if (GameplayView.getLevel().deathHandled) {
                this.finalWaveStarted = false;
                this.maxCustomers = this.customersExited + WaitingCustomer.activeCustomers.size() - 1;
            }
        } else if (SaveMeScreen.hasStarted && GameplayView.getLevel().deathHandled && this.activeCustomers == 0) {
            GameplayView.getLevel().handleDeath();
        }

        DebugManager.logInfo("totalCustomersExited: " + this.customersExited + ", maxCustomersToSpawnInLevel: " + this.maxCustomers);
        if (this.customersExited >= this.maxCustomers && !this.finalWaveStarted) {
            GameplayView.getLevel().handleDeath();
        }

    }

    /**
     * Goes below zero once checkLevelEnd sets maxCustomers under customersExited: 10 exited with
     * none waiting gives a cap of 9, so this returns -1.
     */
    public int getRemainingCustomers() {
        return this.maxCustomers - this.customersExited;
    }

    /**
     * A range such as "2-4" is passed to randomFloatRange as 2.0 and 5.0, with the upper end
     * raised by one. A single value is read with Integer.parseInt, so a decimal such as "2.5"
     * throws NumberFormatException.
     */
    public final void loadCustomerInterval() {
        int currentStars = LevelManager.getCurrentStars();
        float interval;
        String customerInterval = LevelManager.getCurrentLevel().getCustomerInterval(currentStars);
        if (customerInterval.contains("-")) {
            String[] split = customerInterval.split("-");
            interval = PlatformService2.randomFloatRange(Float.parseFloat(split[0]), Float.parseFloat(split[1]) + 1.0F);
        } else {
            interval = Integer.parseInt(customerInterval);
        }

        this.customerTimer.restartWithDuration(interval);
    }

    /**
     * Same format as the customer interval but in integers: "3-5" calls randomIntRange(3, 6).
     */
    public final void loadStackInterval() {
        int currentStars = LevelManager.getCurrentStars();
        String stackInterval = LevelManager.getCurrentLevel().getStackInterval(currentStars);
        int interval;
        if (stackInterval.contains("-")) {
            String[] split = stackInterval.split("-");
            interval = PlatformService2.randomIntRange(Integer.parseInt(split[0]), Integer.parseInt(split[1]) + 1);
        } else {
            interval = Integer.parseInt(stackInterval);
        }

        this.stackTimer.restartWithDuration(interval);
    }

    public final boolean hasMoreInStack() {
        return this.customersInStack < this.currentStackSize;
    }

    /**
     * Before the first stack stackIndex is -1, so this is true whenever customerStack has any
     * element.
     */
    public final boolean hasMoreStacks() {
        return this.stackIndex < this.customerStack.length - 1;
    }

    /**
     * Requires hasMoreStacks, or that stackIndex was just decremented; otherwise the array read
     * goes out of bounds.
     */
    public final void advanceStack() {
        this.customersInStack = 0;
        ++this.stackIndex;
        this.currentStackSize = this.customerStack[this.stackIndex];
    }

    /**
     * The checks run in order. Reaching maxCustomers exactly ends the level. After finishSpawning,
     * the level ends when the floor empties. Otherwise, once the current stack has fully spawned
     * and everyone has left, the stack timer starts for the next stack. With stacks [3,2] at index
     * 1, 5 exited and a cap of 8, stackIndex drops to 0, so the next advanceStack rereads the size
     * 2.
     */
    public void onCustomerExited() {
        --this.activeCustomers;
        ++this.customersExited;
        GameplayView.getLevel().notifyCustomerExit();
        if (this.customersExited == this.maxCustomers) {
            GameplayView.getLevel().handleDeath();
        } else if (stopSpawning) {
            if (this.activeCustomers == 0) {
                GameplayView.getLevel().handleDeath();
            }
        } else if (this.activeCustomers == 0 && this.customersInStack >= this.currentStackSize) {
            if (this.hasMoreStacks()) {
                this.loadStackInterval();
                this.stackTimer.start();
            } else if (this.customersExited < this.maxCustomers) {
                // No stacks left: repeat the last stack until enough customers have come
                --this.stackIndex;
                this.loadStackInterval();
                this.stackTimer.start();
            }
        }

    }

    /**
     * Ends the level at once if no customers remain; otherwise it sets stopSpawning so
     * onCustomerExited ends the level when the last active customer leaves.
     */
    public void finishSpawning() {
        if (this.getRemainingCustomers() > 0) {
            stopSpawning = true;
        } else {
            GameplayView.getLevel().handleDeath();
        }

    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * Names granted for the meta win count come first, then the level's names for the current
     * stars, each added only once, and then the list is shuffled.
     */
    public final void buildCustomerNames() {
        this.customerNames = new ObjectArrayList();
        int currentStars = LevelManager.getCurrentStars();
        ObjectArrayList customersForLevel = PlayerSettings.getCustomersForLevel(PlayerSettings.getTotalMetaWins());
        if (customersForLevel != null) {
            for(int i = 0; i < customersForLevel.size(); ++i) {
                if (!this.customerNames.contains((String)customersForLevel.get(i))) {
                    this.customerNames.add((String)customersForLevel.get(i));
                }
            }
        }

        String[] customerNames = LevelManager.getCurrentLevel().getCustomerNames(currentStars);

        for(int i = 0; i < customerNames.length; ++i) {
            if (!this.customerNames.contains(customerNames[i])) {
                this.customerNames.add(customerNames[i]);
            }
        }

        Collections.shuffle(this.customerNames.items);
    }

    public final void spawnCustomer(Customer customer, int index) {
        // Past the end of the name list, a null skeleton is passed to WaitingCustomer.spawn.
        boolean customerSpawned = this.customersSpawned < this.customerNames.size();
        WaitingCustomer customer2 = WaitingCustomer.spawn(customer, customerSpawned ? GameAssets.getCustomerSkeleton((String)this.customerNames.get(this.customersSpawned)) : null, index);
        // Orders past the end of bonusStages leave hurried at its default.
        if (index < FoodOrder.bonusStages.size()) {
            customer2.hurried = (Boolean)FoodOrder.bonusStages.get(index);
        }

    }

    /**
     * At the cap it returns, unless the final wave is on, in which case it adds one slot and marks
     * extended so the customer timer restarts even when the stack is full. The customer gets the
     * count before the increment as its index, then the three counters advance together. Without
     * room in the stack or an extension, the next spawn waits for onCustomerExited to start
     * stackTimer.
     */
    public void spawnNextCustomer() {
        boolean extended = false;
        if (this.customersSpawned >= this.maxCustomers) {
            if (!this.finalWaveStarted) {
                return;
            }

            this.addCustomerCapacity(1);
            extended = true;
        }

        Customer customer = Customer.findNextCustomer(this.customersSpawned);
        this.spawnCustomer(customer, this.customersSpawned);
        ++this.customersSpawned;
        ++this.customersInStack;
        ++this.activeCustomers;
        if (this.hasMoreInStack()) {
            this.loadCustomerInterval();
            this.customerTimer.start();
        } else if (extended) {
            this.loadCustomerInterval();
            this.customerTimer.start();
        }

    }

    public void resetSpawnTimer() {
        float spawnDelay = LevelManager.getCurrentLevel().getSpawnDelay();
        this.spawnTimer.restartWithDuration(spawnDelay);
        this.spawnTimer.start();
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean shouldUpdateObject(Bounds bounds) {
        return true;
    }

    @Override
    public void onAwake() {
        super.onAwake();
        // Seeds RandomBounded before generateOrder; initCustomerFlags reads
        // FoodOrder.randomStageCounts and orderStages, so it runs last.
        RandomBounded.setSeed(GameplayView.getInstance().randomSeed);
        FoodOrder.generateOrder((int)(float)this.maxCustomers);
        this.initCustomerFlags();
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        int currentStars = LevelManager.getCurrentStars();
        String customerStackValue = LevelManager.getCurrentLevel().getCustomerStack(currentStars);
        // A value containing '-' is only logged, and the split and parse below still run on it.
        if (customerStackValue.contains("-")) {
            PlatformService2.logError(LevelManager.getCurrentLevel().getLevelNumber() + "-" + currentStars, "INVALID CUSTOMER STACK: " + customerStackValue);
        }

        // Stack sizes are separated by '|'
        String[] split = customerStackValue.split("\\|");
        // For example, "3|2|4" becomes [3, 2, 4].
        this.customerStack = new int[split.length];
        for(int i = 0; i < split.length; ++i) {
            this.customerStack[i] = Integer.parseInt(split[i]);
        }

        // Started last because its firing calls advanceStack, which reads customerStack.
        this.resetSpawnTimer();
    }

    @Override
    public void update() {
        // Reapplied every frame, so it overrides any extension made through addCustomerCapacity.
        if (GameSettings.unlimitedCustomers) {
            maxCustomers = 9999;
            LevelSession.stopTimer();
        }

        // Checked before the stopSpawning gate, so the opening stack starts even after
        // finishSpawning.
        if (this.spawnTimer.tickOnce()) {
            this.spawnTimer.stopTimer();
            this.advanceStack();
            this.spawnNextCustomer();
        }

        if (!stopSpawning) {
            // While the opening delay runs, neither the customer timer nor the stack timer is
            // ticked.
            if (this.spawnTimer.isRunning()) {
                return;
            }

            // At the cap the remaining timers are not ticked this frame, so spawning waits until
            // someone exits.
            if (this.customerLimit != -1 && this.activeCustomers >= this.customerLimit) {
                return;
            }

            // Each tick passes DdaManager.intervalBetweenCustomersMultiplier to FrameTimer.tick.
            if (this.customerTimer.tick(DdaManager.intervalBetweenCustomersMultiplier)) {
                this.customerTimer.stopTimer();
                this.spawnNextCustomer();
            }

            if (this.stackTimer.tickOnce()) {
                this.stackTimer.stopTimer();
                this.advanceStack();
                this.spawnNextCustomer();
            }

            // Once the save-me screen has started and death is handled, all three timers stop.
            if (SaveMeScreen.hasStarted && GameplayView.getLevel().deathHandled) {
                this.stackTimer.stopTimer();
                this.customerTimer.stopTimer();
                this.spawnTimer.stopTimer();
            }
        }

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector32 point) {
    }

    @Override
    public void animationEvent(int i, float v, String s) {
    }

    @Override
    public void animationStateComplete(int i) {
    }
}
