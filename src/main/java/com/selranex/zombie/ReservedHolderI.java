package com.selranex.zombie;

/**
 * 空占位类
 */
public final class ReservedHolderI {
}
