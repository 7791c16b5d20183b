package com.brivirel.sleeptimer.holders;

/**
 * Holds no fields; the public no-argument constructor is its only member.
 */
public class EmptyHolderA {

    public EmptyHolderA() {}
}
