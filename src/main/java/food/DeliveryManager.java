/*
 * Keeps two static lists of Delivery records, pending and finished, and mirrors them into the
 * buildingUpgrades preference as comma-joined serialized records. load must run first: it creates
 * the lists once, parses every stored record as pending and moves those past their end time to
 * finished. addDelivery stores and queues a new record. deliverByName ends one early by moving it
 * to finished and rewriting its stored end time into the past. finishDeliveryByName drops a
 * finished one from both the list and storage. These changes reschedule a local notification for
 * the nearest upcoming end; the remaining methods are lookups by name, type or restaurant.
 */
package food;

import notification.LocalNotificationManager;
import app.collections.ObjectArrayList;
import app.collections.PlatformService2;
import app.collections.PreferencesStore;
import app.restaurant.RestaurantConfig;
import app.restaurant.UpgradeItemInfo;
import app.shop.WelcomeBackRewardInfo;
import app.shop2.DurationFormat;
import com.taltavik.gamemanager.GameUtils;

public abstract class DeliveryManager
{
    /**
     * Deliveries still running when last checked; null until load runs.
     */
    public static ObjectArrayList pendingDeliveries;
    /**
     * Deliveries ready to be claimed, filled by removeExpired and deliverByName and emptied by
     * finishDeliveryByName.
     */
    public static ObjectArrayList finishedDeliveries;

    /**
     * Cancels notification nsw first, so when no message exists for alarmBase, any earlier alarm
     * is simply removed.
     */
    public static void scheduleNextAlarm(int nsw, String alarmBase)
    {
        String msgAlarm = WelcomeBackRewardInfo.getOtherMessage(alarmBase);

        LocalNotificationManager.cancelNotification(nsw);

        if (msgAlarm == null) return;

        // Integer.MAX_VALUE means no candidate yet; if it survives the loop, nothing is scheduled.
        long duration = Integer.MAX_VALUE;
        long currentTimeMillis = PlatformService2.getTimeMillis();

        for (int i = 0; i < pendingDeliveries.size(); i++)
        {
            Delivery delivery = (Delivery) pendingDeliveries.get(i);

            // A meta alarm considers only meta deliveries, while any other alarm considers all of
            // them. In both cases the shortest remaining time above ten seconds wins, so remaining
            // times of 5, 40 and 90 seconds schedule the alarm at 40.
            if (alarmBase.contains("meta"))
            {
                if (!delivery.isMeta()) continue;

                long remainingTimeMillis = delivery.endTime - currentTimeMillis;
                if (remainingTimeMillis > 10000 && remainingTimeMillis < duration)
                {
                    duration = remainingTimeMillis;
                }
            }
            else
            {
                long remainingTimeMillis = delivery.endTime - currentTimeMillis;
                if (remainingTimeMillis > 10000 && remainingTimeMillis < duration)
                {
                    duration = remainingTimeMillis;
                }
            }
        }
        if (duration < Integer.MAX_VALUE) LocalNotificationManager.scheduleNotification(nsw, duration, "Cooking Star Chef", msgAlarm, null, null, null, null, "{}", "");
    }
    
    /**
     * time is a duration added to the current millisecond clock; slot is kept on the record and
     * also used as the notification id.
     */
    public static void addDelivery(String buildingName, int upgradeLevel, long time, String delivery,int slot, String alaramName)
    {
        Delivery deliveryI = new Delivery();
        deliveryI.buildingName = buildingName;
        deliveryI.upgradeLevel = upgradeLevel;
        deliveryI.endTime = PlatformService2.getTimeMillis() + time;
        deliveryI.slot=slot;
        deliveryI.parseItemData(delivery);

        String deliveryString = deliveryI.serialize();
        String existingDeliveries = PreferencesStore.getString("buildingUpgrades", "");
        // Appending with a leading comma leaves an empty first item when storage was empty, which
        // load skips.
        existingDeliveries += "," + deliveryString;
        PreferencesStore.putString("buildingUpgrades", existingDeliveries);
        pendingDeliveries.add(deliveryI);

        scheduleNextAlarm(slot,alaramName);
    }

    /**
     * Moves every pending delivery whose end time is strictly before now to finished; i is stepped
     * back after each removal so the element shifted into its place is still checked.
     */
    public static void removeExpired()
    {
        for (int i = 0; pendingDeliveries != null && i < pendingDeliveries.size(); i++)
        {
            Delivery delivery = (Delivery) pendingDeliveries.get(i);
            long currentTimeMillisUTC = PlatformService2.getTimeMillis();

            if (currentTimeMillisUTC > delivery.endTime)
            {
                pendingDeliveries.removeAt(i);
                i--;
                finishedDeliveries.add(delivery);
            }
        }
    }

    /**
     * Setting the end one millisecond in the past makes the stored record load as finished next
     * time.
     */
    public static void expireDelivery(Delivery delivery)
    {

        delivery.endTime = PlatformService2.getTimeMillis() - 1;
        

        String currentUnlocks = "";
        String deliveryString = delivery.serialize();
        // Only the first stored record with the same building name is replaced, and the new record
        // is appended at the end, so record order changes.
        ObjectArrayList existingDeliveries = GameUtils.toStringList(PreferencesStore.getString("buildingUpgrades", "").split(","));
        for (int i = 0; i < existingDeliveries.size(); i++)
        {
            String[] deliveryData = ((String)existingDeliveries.get(i)).split("_");
            String buildingName = deliveryData[0];
            if (delivery.buildingName.equals(buildingName))
            {
                existingDeliveries.removeAt(i);
                break;
            }
        }

        existingDeliveries.add(deliveryString);
        for (int i = 0; i < existingDeliveries.size(); i++)
        {
            currentUnlocks += (String)existingDeliveries.get(i);
            if (i < existingDeliveries.size() - 1)
            {
                currentUnlocks += ",";

            }
        }
        PreferencesStore.putString("buildingUpgrades", currentUnlocks);
    }

    public static void deliverFromItem(UpgradeInfo item)
    {
        DeliveryManager.deliverByName(item.name);
    }

    /**
     * Finishes the first pending delivery with this name at once, both in memory and in storage,
     * then reschedules the alarm using its slot and type; with no match, nothing changes.
     */
    public static void deliverByName(String buildingName)
    {
        Delivery di = null;
        for (int i = 0; i < pendingDeliveries.size(); i++)
        {
            Delivery candidate = (Delivery) pendingDeliveries.get(i);

            if (candidate.buildingName.equals(buildingName))
            {
                di = candidate;
                pendingDeliveries.removeAt(i);
                finishedDeliveries.add(di);

                expireDelivery(di);
                break;
            }
        }

        if(di!=null) scheduleNextAlarm(di.slot,di.isMeta()?"metaDelivery":"kitchenDelivery");
    }

    public static ObjectArrayList getPending()
    {
        return pendingDeliveries;
    }

    /**
     * Returns the first finished delivery of the given type, TYPE_META or TYPE_KITCHEN, or null
     * when there is none.
     */
    public static Delivery findByCode(int type)
    {
        for (int i = 0; finishedDeliveries != null && i < finishedDeliveries.size(); i++)
        {
            Delivery delivery =(Delivery) finishedDeliveries.get(i);
            if (delivery.type == type)
            {
                return delivery;
            }
        }
        return null;
    }

    public static Delivery findByName(String buildingName)
    {
        for (int i = 0; i < finishedDeliveries.size(); i++)
        {
            Delivery delivery = (Delivery) finishedDeliveries.get(i);

            if (delivery.buildingName.equals(buildingName))
            {
                return delivery;
            }
        }
        return null;
    }

    /**
     * Kitchen deliveries match any restaurant; a meta delivery matches only when its restaurant
     * number equals the config's index. Returns the first match in finished order.
     */
    public static Delivery findAvailable(RestaurantConfig config)
    {
        for (int i = 0; finishedDeliveries != null && i < finishedDeliveries.size(); i++)
        {
            Delivery delivery = (Delivery) finishedDeliveries.get(i);

            if (delivery.isMeta())
            {
                if (delivery.restLevel == config.getRestaurantIndex())
                {
                    return delivery;
                }
            }
            else
            {
                return delivery;
            }
        }
        return null;
    }

    public static ObjectArrayList getFinished()
    {
        return finishedDeliveries;
    }

    public static long getRemainingTime(UpgradeInfo item)
    {
        return getRemainingTimeByName(item.name);
    }

    /**
     * Milliseconds left on the first pending match, or -1 when there is none; a pending delivery
     * already past its end also gives a negative value.
     */
    public static long getRemainingTimeByName(String buildingName)
    {
        for (int i = 0; i < pendingDeliveries.size(); i++)
        {
            Delivery di = (Delivery) pendingDeliveries.get(i);

            if (di.buildingName.equals(buildingName))
            {
                return di.endTime - PlatformService2.getTimeMillis();
            }
        }
        return -1;
    }

    /**
     * Fraction of the delivery time already elapsed: with 30000 ms left of a 120000 delivery time,
     * progress is 1 - 0.25 = 0.75. The result is capped at 1 but not floored, and is 0 when no
     * pending delivery matches.
     */
    public static float getProgress(UpgradeItemInfo upgradeItem, int level)
    {
        float progress = 0;
        for (int i = 0; i < pendingDeliveries.size(); i++)
        {
            Delivery delivery = (Delivery) pendingDeliveries.get(i);

            if (delivery.buildingName.equals(upgradeItem.name))
            {
                progress = 1 - (delivery.endTime - PlatformService2.getTimeMillis()) / (float) upgradeItem.getDeliveryTime(level);
                progress = progress > 1 ? 1 : progress;
                break;
            }
        }

        return progress;
    }

    /**
     * Same calculation as getProgress, keyed by an UpgradeInfo name.
     */
    public static float getProgressOf(UpgradeInfo upgradeItem, int level)
    {
        float progress = 0;
        for (int i = 0; i < pendingDeliveries.size(); i++)
        {
            Delivery delivery = (Delivery) pendingDeliveries.get(i);

            if (delivery.buildingName.equals(upgradeItem.name))
            {
                progress = 1 - (delivery.endTime - PlatformService2.getTimeMillis()) / (float) upgradeItem.getDeliveryTime(level);
                progress = progress > 1 ? 1 : progress;
                break;
            }
        }

        return progress;
    }

    public static String getTimeText(UpgradeInfo item)
    {
        return getTimeTextByName(item.name);
    }

    /**
     * Returns the formatted remaining time for the first pending match that still has time left,
     * or null when no match has time left.
     */
    public static String getTimeTextByName(String buildingName)
    {
        for (int i = 0; pendingDeliveries != null && i < pendingDeliveries.size(); i++)
        {
            Delivery deliveryItem = (Delivery) pendingDeliveries.get(i);

            if (deliveryItem.buildingName.equals(buildingName))
            {
                long remainingTime = deliveryItem.endTime - PlatformService2.getTimeMillis();

                if (remainingTime > 0)
                {
                    return DurationFormat.formatWithTenths(remainingTime);
                }
            }
        }
        return null;
    }

    public static boolean containsCode(int type)
    {
        for (int i = 0; pendingDeliveries != null && i < pendingDeliveries.size(); i++)
        {
            Delivery delivery = (Delivery) pendingDeliveries.get(i);
            if (delivery.type == type)
            {
                return true;
            }
        }
        return false;
    }

    public static boolean hasFinishedCode(int type)
    {
        for (int i = 0; finishedDeliveries != null && i < finishedDeliveries.size(); i++)
        {
            Delivery delivery = (Delivery) finishedDeliveries.get(i);
            if (delivery.type == type)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as Delivery.matches, applied to pending deliveries only; matchesAny also checks
     * finished ones.
     */
    public static boolean hasMatch(UpgradeItemInfo item)
    {
        for (int i = 0; pendingDeliveries != null && i < pendingDeliveries.size(); i++)
        {
            Delivery delivery = (Delivery) pendingDeliveries.get(i);

            if (delivery.isMeta() && delivery.restLevel == item.restaurantId)
            {
                if (item.name.equals(delivery.buildingName))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean containsItem(UpgradeInfo item)
    {
        return containsName(item.name);
    }

    public static boolean containsName(String name)
    {
        for (int i = 0; pendingDeliveries != null && i < pendingDeliveries.size(); i++)
        {
            Delivery delivery = (Delivery) pendingDeliveries.get(i);
            if (delivery.buildingName.equals(name))
            {

                return true;
            }
        }
        return false;
    }

    public static boolean matchesAny(UpgradeItemInfo item)
    {
        for (int i = 0; pendingDeliveries != null && i < pendingDeliveries.size(); i++)
        {
            Delivery delivery = (Delivery) pendingDeliveries.get(i);
            if (delivery.matches(item))
            {
                return true;
            }
        }

        for (int i = 0; finishedDeliveries != null && i < finishedDeliveries.size(); i++)
        {
            Delivery delivery = (Delivery) finishedDeliveries.get(i);
            if (delivery.matches(item))
            {
                return true;
            }
        }
        return false;
    }

    public static boolean isFinished(UpgradeInfo item)
    {
        return isFinishedByName(item.name);
    }

    public static boolean isFinishedByName(String buildingName)
    {
        for (int i = 0; finishedDeliveries != null && i < finishedDeliveries.size(); i++)
        {
            Delivery delivery = (Delivery) finishedDeliveries.get(i);
            if (delivery.buildingName.equals(buildingName))
            {
                return true;
            }
        }
        return false;
    }

    public static void load()
    {
        // Runs only once: later calls keep the in-memory lists even if storage has changed.
        if (pendingDeliveries == null)
        {
            pendingDeliveries = new ObjectArrayList();
            finishedDeliveries = new ObjectArrayList();

            String deliveries = PreferencesStore.getString("buildingUpgrades", "");
            if (!deliveries.equals(""))
            {
                String[] items = deliveries.split(",");
                for (int i = 0; i < items.length; i++)
                {
                    String item = items[i];

                    // Empty items come from the leading comma added by addDelivery.
                    if (item.equals("")) continue;

                    Delivery deliveryItem = new Delivery(item);

                    pendingDeliveries.add(deliveryItem);
                }
            }

            removeExpired();
        }
    }

    public static void finishDelivery(UpgradeInfo item)
    {
        finishDeliveryByName(item.name);
    }

    /**
     * Removes only a finished delivery; a pending one with the same name is left alone. The alarm
     * is then rescheduled for the remaining deliveries.
     */
    public static void finishDeliveryByName(String name)
    {
        Delivery di = null;
        for (int i = 0; i < finishedDeliveries.size(); i++)
        {
            Delivery candidate = (Delivery) finishedDeliveries.get(i);

            if (candidate.buildingName.equals(name))
            {
                di = candidate;
                finishedDeliveries.removeAt(i);
                removeFromStorage(di);

                break;
            }
        }

        if(di!=null) scheduleNextAlarm(di.slot,di.isMeta()?"metaDelivery":"kitchenDelivery");
    }

    /**
     * Drops the first stored record whose building name matches and rewrites the rest
     * comma-joined, with no leading comma.
     */
    public static void removeFromStorage(Delivery delivery)
    {
        String currentUnlocks = "";
        ObjectArrayList existingDeliveries = GameUtils.toStringList(PreferencesStore.getString("buildingUpgrades", "").split(","));
        for (int i = 0; i < existingDeliveries.size(); i++)
        {
            String[] deliveryData = ((String)existingDeliveries.get(i)).split("_");
            String buildingName = deliveryData[0];
            if (delivery.buildingName.equals(buildingName))
            {
                existingDeliveries.removeAt(i);
                break;
            }
        }
        for (int i = 0; i < existingDeliveries.size(); i++)
        {
            currentUnlocks += (String)existingDeliveries.get(i);
            if (i < existingDeliveries.size() - 1)
            {
                currentUnlocks += ",";
            }
        }

        PreferencesStore.putString("buildingUpgrades", currentUnlocks);
    }
}
