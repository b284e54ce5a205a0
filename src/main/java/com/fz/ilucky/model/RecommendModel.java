/*
 * Plain record pairing an AppModel with a double balance value.
 */
package com.fz.ilucky.model;

public class RecommendModel {
    public AppModel app;
    public double balance;
}
