package com.rallelin.boafocus2018.model;

/**
 * One star row of a rating: how many users gave this many stars, out of all who rated.
 */
public class RattingRowModel {

    private String label;
    private int total;
    private int count;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * count as a whole percentage of total, 0 when nobody rated.
     */
    public int getPercent() {
        return total > 0 ? count * 100 / total : 0;
    }
}
