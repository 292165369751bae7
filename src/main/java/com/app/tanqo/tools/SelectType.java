/*
 * One constant per kind of clickable item, such as gender, age or area.
 */
package com.app.tanqo.tools;

/**
 * 点击条目类型对应的类型
 *
 */
public enum SelectType {
    E_gender,
    E_goal,
    E_age,
    E_Area,
    E_Education,
    E_Housing,
    E_Vehicle,
    E_Monthlyincome,
    E_Maritalstatus
}
