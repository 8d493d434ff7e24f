/*
 * A page hands out its items through getList; both page and items are Serializable.
 */
package com.teldeto.tianyi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One parsed page of a list, cached as a whole by the list fragments.
 */
public interface ListEntity<T extends Entity> extends Serializable {
    List<T> getList();
}
