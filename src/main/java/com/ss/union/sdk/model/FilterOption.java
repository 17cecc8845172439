/*
 * Converts an SDK FilterWord and its nested options into a tree of FilterOption nodes, so callers
 * can read them without SDK types. The constructor recurses over each child option, so the tree
 * has the same depth as the word. A null word yields a node with null id and name, no selection
 * and no options, which isValid reports as invalid.
 */
package com.ss.union.sdk.model;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.FilterWord;

import java.util.ArrayList;
import java.util.List;

public class FilterOption {

    private String id;
    private String name;
    private boolean selected;
    private List<FilterOption> options;

    public FilterOption(FilterWord word) {
        // The list is created before the null check, so getOptions never returns null.
        options = new ArrayList<>();
        if (word == null) {
            return;
        }
        this.id = word.getId();
        this.name = word.getName();
        this.selected = word.getIsSelected();
        if (word.getOptions() != null) {
            for (FilterWord option : word.getOptions()) {
                options.add(new FilterOption(option));
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public List<FilterOption> getOptions() {
        return options;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(name);
    }

    public boolean hasOptions() {
        return options != null && !options.isEmpty();
    }
}
