/*
 * Enumerates definition levels, each holding a fixed int read through ordinalValue(): SD through
 * FOUR_K give 1 to 5, ORIGIN gives 100.
 */
package com.yc.video.entity;

public enum DefinitionType {
    /**
     * 标清
     */
    SD(1),
    /**
     * 高清
     */
    HD(2),
    /**
     * 全高清
     */
    FHD(3),
    /**
     * 超高清
     */
    UHD(4),
    /**
     * 4K
     */
    FOUR_K(5),
    /**
     * 原画
     */
    ORIGIN(100);

    private int value;

    DefinitionType(int value) {
        this.value = value;
    }

    public int ordinalValue() {
        return value;
    }
}
