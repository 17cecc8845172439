// Stand-in for the ad SDK's dislike reason (with optional sub-reasons).
package com.bytedance.sdk.openadsdk;

import java.util.ArrayList;
import java.util.List;

public class FilterWord {
    private final String id;
    private final String name;
    private boolean isSelected;
    /**
     * Nothing in the stub fills this list, so no reason has sub-reasons, which the SDK's reasons
     * can carry.
     */
    private final List<FilterWord> options = new ArrayList<>();

    FilterWord(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public List<FilterWord> getOptions() {
        return options;
    }
}
