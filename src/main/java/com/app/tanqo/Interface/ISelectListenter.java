/*
 * Callback through which a clicked item reports its selection type and string value.
 */
package com.app.tanqo.Interface;

import com.app.tanqo.tools.SelectType;

/**
 * 统一接口，用于点击Item之后去显示，它的目的是其他地方想拿到什么类型，在fragment只需要写这个就可以返回
 * 方便调用
 */
public interface ISelectListenter {
    void select(SelectType selectType, String vaule);
}
