/*
 * Declares eight constants; ordinal() follows the listed order, with B1 first.
 */
package com.example.administrator.lc_dvr.base;

public enum VorangeType {
    B1,C1,C5,C6,D1, D2,J1,T7
}
