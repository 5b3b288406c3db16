/*
 * Keeps the server's list of barrage types with their coin prices in a lazily created singleton.
 * register asks LiveRoomApi for the list and onListLoaded stores it when it arrives; until then
 * lookups see an empty list and return 0. The integer codes 0, 1 and 2 map to JUNIOR, ADVANCED and
 * LEVEL in both getTypeCount and getTypeName.
 */
package com.cs.glive.app.barrage;

import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.app.callback.ListCallback;
import com.cs.glive.app.barrage.model.BarrageTypeConfig;

import java.util.ArrayList;
import java.util.List;

public class BarrageTypeManager implements ListCallback<BarrageTypeConfig> {
    private List<BarrageTypeConfig> typeConfigs = new ArrayList<BarrageTypeConfig>();

    public static BarrageTypeManager getInstance() {
        return BarrageTypeManager.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final BarrageTypeManager INSTANCE = new BarrageTypeManager();
    }

    public List<BarrageTypeConfig> getTypeConfigs() {
        return typeConfigs;
    }

    public void register() {
        LiveRoomApi.getBarrages(this);
    }

    @Override
    public void onListLoaded(ArrayList<BarrageTypeConfig> list) {
        // The list is swapped, not merged, so each load fully replaces earlier configs.
        typeConfigs = list;
    }

    @Override
    public void onPageChanged(int page) {

    }

    /**
     * Returns the coin price for the code, not a count: for example code 1 looks up ADVANCED, and
     * any code outside 0 to 2 gives 0.
     */
    public int getTypeCount(int type) {
        switch (type) {
            case 0: {
                return getCountByType("JUNIOR");
            }

            case 1: {
                return getCountByType("ADVANCED");
            }

            case 2: {
                return getCountByType("LEVEL");
            }
        }
        return 0;
    }

    // Gold coin price of the given barrage type, 0 when unknown
    private int getCountByType(String type) {
        for (int i = 0; i < getTypeConfigs().size(); i++) {
            BarrageTypeConfig temp = getTypeConfigs().get(i);
            if (type.equals(temp.getType())) {
                return temp.getGoldCoinNum();
            }
        }
        return 0;
    }

    public String getTypeName(int type) {
        switch (type) {
            case 0: {
                return "JUNIOR";
            }

            case 1: {
                return "ADVANCED";
            }

            case 2: {
                return "LEVEL";
            }
        }
        return "";
    }
}
